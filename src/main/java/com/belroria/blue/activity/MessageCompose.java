/*
 * Builds compose intents and runs the compose screen. The static builders put the account uuid,
 * the action, the original message's cluster key, the addresses, subject, text and attachments
 * into an Intent. onCreate reads them back into the fields and the attachment list, and a text
 * watcher marks later edits. handToEngine reads the fields on the main thread, then on the thread
 * pool begins an InfraBridge draft and fills, sends or saves it; every setDraft call needs the id
 * that beginComposition returned, so that call must come first.
 */
package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.misc.Attachment;
import com.belroria.blue.infra.InfraComposeAttachment;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraMessage;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account;
import unnamed.AddressParser;
import unnamed.AppHelper;
import unnamed.InfraBridge;
import unnamed.LocalFolderStore;
import unnamed.Logger;
import unnamed.Localizer;
import unnamed.Message;
import unnamed.MessageBase;
import unnamed.Recipient;
import unnamed.Recipients;
import unnamed.TaskException;

/**
 * The compose screen. Opened with a {@code mailto:} uri, by {@link #composeTo}, or for a reply or a
 * forward ({@link #createReplyIntent}, {@link #createForwardIntent}), it shows the recipients, copies,
 * subject, body and attachments it was given; "focus_subject" puts the cursor in the subject. Send hands
 * the message to the engine as a draft of the account, begun as the action says, and has the engine
 * send it; leaving with changes has the engine keep the draft.
 */
public class MessageCompose extends BlueActivity {

    /**
     * Travels in the intent as a Serializable and is passed unchanged to
     * InfraBridge.beginComposition; COMPOSE is used when the intent has none.
     */
    public enum ComposeAction {
        BLANK_REPLY, REPLY, REPLY_ALL, EDIT_DRAFT, FORWARD, COMPOSE, SEND_AGAIN
    }

    /**
     * Keys shared by the builders, onCreate and handToEngine; EXTRA_ATTACHMENTS also keys the
     * attachments in the saved state.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ADD_ATTACHMENT = "add_attachment";
    public static final String EXTRA_ATTACHMENTS = "attachments";

    /**
     * Bound in onCreate and read again by handToEngine when sending or saving.
     */
    public EditText to;
    public EditText cc;
    public EditText subject;
    public EditText body;
    public TextView attachmentList;
    public Account account;
    public ComposeAction action;
    /**
     * Never null once onCreate has run, so the name loop and onSaveInstanceState need no check.
     */
    public ArrayList<Attachment> attachments;
    /** Set once the user changes the message, here or in a compose web view. */
    public boolean contentChanged;

    /**
     * Opens a new mail of the account to the address.
     */
    public static void composeTo(Activity activity, Account account, String address) {
        // The address goes into the uri as given, and onCreate's MailTo parse puts it back in the
        // to field; no action extra is set, so the screen composes.
        activity.startActivity(new Intent(activity, MessageCompose.class).setData(Uri.parse("mailto:" + address))
                .putExtra(EXTRA_ACCOUNT, account.getUuid()));
    }

    /**
     * A reply to the message's sender, or with replyAll to all its recipients but this account, each once; to
     * and cc, where given, stand in place of those the message gives, and body is put above the quoted message.
     */
    public static Intent createReplyIntent(Context context, Account account, MessageBase message, boolean replyAll,
                                           String body, String to, String cc, int flags) {
        List<Recipient> toList = new ArrayList<>();
        List<Recipient> ccList = new ArrayList<>();
        // Every sender goes into to, with no check against the account's own address.
        for (Recipient r : message.getFrom()) {
            toList.add(r);
        }
        // If reading the recipients throws, the error is logged and the reply keeps what was
        // gathered so far, at least the senders.
        try {
            if (replyAll) {
                addOthers(toList, message.getRecipients(Message.RecipientType.TO), account);
                // cc entries are checked only against the account and the cc list, so an address
                // in both the TO and CC of the message is put in both fields.
                addOthers(ccList, message.getRecipients(Message.RecipientType.CC), account);
            }
        } catch (TaskException e) {
            Logger.error(e);
        }
        // Each address list goes as a one-element array holding one encoded string, which onCreate
        // joins back with ", "; a given to or cc replaces it whole.
        return composeIntent(context, account, replyAll ? ComposeAction.REPLY_ALL : ComposeAction.REPLY, message)
                .putExtra(Intent.EXTRA_EMAIL, new String[]{to != null ? to : Recipients.encode(toList.toArray(new Recipient[0]))})
                .putExtra(Intent.EXTRA_CC, new String[]{cc != null ? cc : Recipients.encode(ccList.toArray(new Recipient[0]))})
                .putExtra(Intent.EXTRA_SUBJECT, prefixed("Re: ", message.getSubject()))
                .putExtra(Intent.EXTRA_TEXT, body)
                .addFlags(flags);
    }

    /**
     * A forward of the message; with addAttachment the engine adds the message's attachments to the draft,
     * and the screen lists those already downloaded.
     */
    public static Intent createForwardIntent(Context context, Account account, MessageBase message, String body,
                                             boolean addAttachment, int flags) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        // Only a LocalMessage yields its engine message; for other messages no attachments are
        // listed, though the add-attachment flag still reaches the engine.
        InfraMessage source = message instanceof LocalFolderStore.LocalMessage
                ? ((LocalFolderStore.LocalMessage) message).getMessage() : null;
        if (addAttachment && source != null) {
            for (InfraAttachment attachment : source.attachments) {
                // Attachments without a localAddress are left off the list.
                if (attachment.localAddress != null) {
                    attachments.add(new InfraComposeAttachment(attachment));
                }
            }
        }
        return composeIntent(context, account, ComposeAction.FORWARD, message)
                .putExtra(Intent.EXTRA_SUBJECT, prefixed("Fwd: ", message.getSubject()))
                .putExtra(Intent.EXTRA_TEXT, body)
                .putExtra(EXTRA_ADD_ATTACHMENT, addAttachment)
                .putParcelableArrayListExtra(EXTRA_ATTACHMENTS, attachments)
                .addFlags(flags);
    }

    /**
     * With a null message EXTRA_MESSAGE is null, and handToEngine then passes an empty id to
     * beginComposition.
     */
    private static Intent composeIntent(Context context, Account account, ComposeAction action, MessageBase message) {
        return new Intent(context, MessageCompose.class)
                .putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putExtra(EXTRA_ACTION, action)
                .putExtra(EXTRA_MESSAGE, message != null ? InfraUtils.clusterKeyOf(message.getUid()) : null);
    }

    private static void addOthers(List<Recipient> list, Recipient[] recipients, Account account) {
        for (Recipient r : recipients) {
            boolean listed = r.getAddress().equalsIgnoreCase(account.getEmail());
            for (Recipient other : list) {
                listed |= r.getAddress().equalsIgnoreCase(other.getAddress());
            }
            if (!listed) {
                list.add(r);
            }
        }
    }

    private static String prefixed(String prefix, String subject) {
        subject = subject != null ? subject : "";
        // The whole prefix, space included, is compared ignoring case: "RE: hi" stays as it is,
        // "Re:hi" becomes "Re: Re:hi", and a null subject becomes "Re: ".
        return subject.regionMatches(true, 0, prefix, 0, prefix.length()) ? subject : prefix + subject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose);
        to = (EditText) findViewById(R.id.to);
        cc = (EditText) findViewById(R.id.cc);
        subject = (EditText) findViewById(R.id.subject);
        body = (EditText) findViewById(R.id.message_content);
        attachmentList = (TextView) findViewById(R.id.attachments);

        Intent intent = getIntent();
        BluePreferences preferences = BluePreferences.getPreferences(this);
        String uuid = intent.getStringExtra(EXTRA_ACCOUNT);
        // Without an account extra the default account is used; account may still end up null,
        // which handToEngine checks before doing anything.
        account = uuid != null ? preferences.getAccount(uuid) : preferences.getDefaultAccount();
        action = intent.hasExtra(EXTRA_ACTION) ? (ComposeAction) intent.getSerializableExtra(EXTRA_ACTION) : ComposeAction.COMPOSE;
        Uri uri = intent.getData();
        // After recreation only the attachments are restored here; the fields' text is left to the
        // views' own saved state.
        if (savedInstanceState != null) {
            attachments = savedInstanceState.getParcelableArrayList(EXTRA_ATTACHMENTS);
        } else if (uri != null && MailTo.isMailTo(uri.toString())) {
            MailTo mailTo = MailTo.parse(uri.toString());
            to.setText(mailTo.getTo());
            cc.setText(mailTo.getCc());
            subject.setText(mailTo.getSubject());
            body.setText(mailTo.getBody());
        } else {
            // joined turns a missing array into null, which leaves the field empty.
            to.setText(joined(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
            cc.setText(joined(intent.getStringArrayExtra(Intent.EXTRA_CC)));
            subject.setText(intent.getStringExtra(Intent.EXTRA_SUBJECT));
            body.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
            attachments = intent.getParcelableArrayListExtra(EXTRA_ATTACHMENTS);
        }
        // Any branch may leave null here: mailto, a missing extra, or a saved state without the
        // key.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (Attachment attachment : attachments) {
            names.add(attachment.name);
        }
        attachmentList.setText(TextUtils.join(", ", names));
        attachmentList.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        if (intent.getBooleanExtra("focus_subject", false)) {
            subject.requestFocus();
        }

        // The watcher is attached only after the fields are filled, so text from the intent does
        // not count as a change; any later edit sets contentChanged, which this class never
        // clears.
        TextWatcher changes = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contentChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        for (EditText field : new EditText[]{to, cc, subject, body}) {
            field.addTextChangedListener(changes);
        }
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handToEngine(true);
            }
        });
    }

    private static String joined(String[] addresses) {
        return addresses != null ? TextUtils.join(", ", addresses) : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Attachments are held by no view, so they are saved here for onCreate to read back.
        outState.putParcelableArrayList(EXTRA_ATTACHMENTS, attachments);
    }

    @Override
    public void onBackPressed() {
        // Only a changed message is saved as a draft; the save runs on the thread pool while super
        // closes the screen at once.
        if (contentChanged) {
            handToEngine(false);
        }
        super.onBackPressed();
    }

    /**
     * Begins the account's draft in the engine (off the main thread: the engine answers later), fills it
     * with what the screen shows, the typed text above what the engine quotes, and has the engine send it,
     * after which the screen closes, or keep it.
     */
    public void handToEngine(final boolean send) {
        // All view text is read here on the main thread into finals, because the pool task below
        // must not touch the views.
        final Recipient[] toList = AddressParser.parseList(to.getText().toString());
        final Recipient[] ccList = AddressParser.parseList(cc.getText().toString());
        final String subjectText = subject.getText().toString();
        // The text is HTML-escaped before newlines become <br>, so typed markup shows as text:
        // "a<b\nc" becomes "a&lt;b<br>c".
        final String html = TextUtils.htmlEncode(body.getText().toString()).replace("\n", "<br>");
        final String messageId = getIntent().getStringExtra(EXTRA_MESSAGE);
        final boolean addAttachment = getIntent().getBooleanExtra(EXTRA_ADD_ATTACHMENT, false);
        // Sending needs an account and at least one recipient the parser accepted; a missing
        // account is reported before missing recipients.
        if (send && (account == null || toList.length == 0)) {
            toast(account == null ? "compose_no_account" : "compose_no_recipients",
                    account == null ? R.string.compose_no_account : R.string.compose_no_recipients);
            return;
        }
        // Saving needs only an account; without one nothing is kept.
        if (account == null) {
            return;
        }
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A new mail has no message key, so an empty string is passed.
                InfraMessage draft = InfraBridge.beginComposition(account.getUuid(), messageId != null ? messageId : "",
                        action, addAttachment, false);
                // A failed begin is reported only when sending; a failed save is dropped silently,
                // as the screen is already closing.
                if (draft == null) {
                    if (send) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast("compose_send_failed", R.string.compose_send_failed);
                            }
                        });
                    }
                    return;
                }
                InfraBridge.setDraftRecipients(draft.id, toList, ccList, new Recipient[0]);
                InfraBridge.setDraftSubject(draft.id, subjectText);
                // The typed HTML goes first and the engine's iframeContent, if any, after it.
                InfraBridge.setDraftContent(draft.id, html + (draft.iframeContent != null ? draft.iframeContent : ""));
                if (send) {
                    InfraBridge.composeSendDraft(draft.id);
                    // finish is posted to the main thread after composeSendDraft returns, so the
                    // screen stays open until the send has been handed over.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    InfraBridge.composeSaveDraft(draft.id);
                }
            }
        });
    }

    private void toast(String key, int resId) {
        // The text is looked up by key through the Localizer, with the resource id passed along.
        AppHelper.makeToast(this, Localizer.getInstance().getString(key, resId), false).show();
    }
}
