package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.belroria.blue.R;

import unnamed.Account2;

/**
 * The compose screen. Opened with a {@code mailto:} uri, it shows the recipients, copies, subject
 * and body the uri gives; "focus_subject" puts the cursor in the subject.
 */
public class MessageCompose extends BlueActivity {

    public enum ComposeAction {
        BLANK_REPLY, REPLY, REPLY_ALL, EDIT_DRAFT, FORWARD, COMPOSE, SEND_AGAIN
    }

    /**
     * Opens a new mail of the account to the address.
     */
    public static void composeTo(Activity activity, Account2 account, String address) {
        activity.startActivity(new Intent(activity, MessageCompose.class).setData(Uri.parse("mailto:" + address))
                .putExtra("account", account.getUuid()));
    }

    public EditText to;
    public EditText cc;
    public EditText subject;
    public EditText body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose);
        to = (EditText) findViewById(R.id.to);
        cc = (EditText) findViewById(R.id.cc);
        subject = (EditText) findViewById(R.id.subject);
        body = (EditText) findViewById(R.id.message_content);

        Uri uri = getIntent().getData();
        if (savedInstanceState == null && uri != null && MailTo.isMailTo(uri.toString())) {
            MailTo mailTo = MailTo.parse(uri.toString());
            to.setText(mailTo.getTo());
            cc.setText(mailTo.getCc());
            subject.setText(mailTo.getSubject());
            body.setText(mailTo.getBody());
        }
        if (getIntent().getBooleanExtra("focus_subject", false)) {
            subject.requestFocus();
        }
    }
}
