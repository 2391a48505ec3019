/*
 * Builds the reply bar under an opened message: the user types text and sends it as iMail or
 * email, as a comment, or as a personal note, and a floating bubble added to the window's decor
 * view offers to switch between mail and comment modes. The constructor calls init, which inflates
 * the layout, finds the child views and wires every listener; setAccount and then setMessage must
 * supply the account and message before sending, hints or recipient labels can work. The current
 * FooterMode drives updateLayout, applyTheme and buildHintText, which move views, pick background
 * drawables and rebuild the hint each time the mode changes. Typing schedules a delayed save or
 * clear of comment payloads on a TaskExecutor, and the send button hands the text to
 * MessagingController, either as a flagged message or as a JSON payload.
 */
package com.belroria.blue.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.BaseContact;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import unnamed.CommentPayloads;
import org.apache.commons.lang.StringUtils;
import unnamed.AppHelper;
import unnamed.MessageListFragment;
import unnamed.Analytics;
import unnamed.AppHolder;
import unnamed.LocalFolderStore;
import unnamed.AvatarLoader;
import unnamed.TaskExecutor;
import unnamed.Recipient;
import unnamed.MessageBase;
import unnamed.MessagingController;
import unnamed.TaskException;
import unnamed.Account;
import unnamed.ContactRepository;
import unnamed.ThemeSettings;
import unnamed.Localizer;

public class IMailFooterView extends RelativeLayout {

    /**
     * Line limits for the edit: the mail layout lets it grow from MIN_LINES to MAX_LINES, while
     * updateLayout pins it at MIN_LINES for comment and note.
     */
    public static int MIN_LINES = 2;
    public static int MAX_LINES = 5;
    /**
     * Child positions of the two radios in the mode group; EMAIL_INDEX is 0 by default.
     * setModeIndex maps 0 to EMAIL and 1 to IMAIL, so these values must match both that switch and
     * the child order in the layout.
     */
    public static int EMAIL_INDEX;
    public static int IMAIL_INDEX = 1;

    /**
     * Used for resources, for MessagingController and for the instanceof MessageList checks that
     * gate the send and reply paths.
     */
    public Context context;
    /**
     * Set by applyMessage when the local message has a sender; together with the mode it decides
     * whether the bubble offers a switch to comment or a switch to iMail.
     */
    public boolean hasConversationThread = false;
    /**
     * Copy of the constructor's showFloating flag; applyMessage and updateLayout show bubble
     * prompts only when it is true.
     */
    public boolean floatingEnabled = false;
    public EditText contentEdit;
    public RadioButton imailRadio;
    public RadioButton emailRadio;
    public RelativeLayout imailSelectLayout;
    public RelativeLayout menuLayout;
    public RelativeLayout commentLayout;
    public RelativeLayout mainLayout;
    public RelativeLayout floatingContainer;
    public RelativeLayout floatingInfoLayout;
    public RelativeLayout floatingInfoExpandLayout;
    public LinearLayout footerLayout;
    public RelativeLayout bubbleLayout;
    public RelativeLayout commentBackLayout;
    public RadioGroup modeGroup;
    public TextView floatingInfoText;
    public ImageView floatingInfoExpandIcon;
    public ImageView commentBackIcon;
    public ImageView menuIcon;
    public ImageView commentIcon;
    public ImageView modeIcon;
    public ImageView sendButton;
    /**
     * Starts true and is replaced in applyMessage by the result of hasMixedDomains. When false,
     * the switch bubble is never shown and the comment icon opens note mode instead of comment
     * mode.
     */
    public boolean isSameDomain = true;
    public boolean isDarkTheme = false;
    /**
     * True when the message's extra data carries the iMail marker; only such messages get the
     * comment button back when the edit empties or the mail layout is rebuilt.
     */
    public boolean isImailMessage = false;
    public FooterListener listener;
    public MessageBase message;
    public Account account;
    public TaskExecutor executor;
    /**
     * Read and written only through the synchronized getFooterMode and setFooterMode. It is null
     * until init calls setModeIndex(0), which sets EMAIL.
     */
    public FooterMode mode;
    /**
     * Becomes true on any radio change, comment icon tap, bubble tap or note mode. Once it is
     * true, applyMessage no longer sets the radios from the message type.
     */
    public boolean userInteracted = false;

    /**
     * The edit's own layout params object, fetched again before each width change in the text
     * watcher.
     */
    public RelativeLayout.LayoutParams contentLayoutParams;
    /**
     * Pixels added to the edit width once text is typed into it and taken back when it empties.
     * With a 600 px edit, typing sets 599 and clearing sets 600 again.
     */
    public int widthDelta = -1;
    /**
     * Hidden with INVISIBLE in the comment and note layout, so the row keeps their space.
     */
    public View separatorLeft;
    public View separatorRight;

    /**
     * Called at the end of applyMessage, after the flags derived from the message are updated.
     */
    public interface FooterListener {
        void onUpdate();
    }

    /**
     * isMailMode counts IMAIL and EMAIL as mail modes; COMMENT and NOTE are the private, non-mail
     * modes.
     */
    public enum FooterMode {
        IMAIL,
        EMAIL,
        COMMENT,
        NOTE
    }

    /**
     * The bubble is inflated into decorView, and the cast in inflateFloatingBubble works only when
     * decorView generates RelativeLayout.LayoutParams.
     */
    public IMailFooterView(Context context, boolean showFloating, ViewGroup decorView) {
        super(context);
        this.context = context;

        init(context, showFloating, decorView);
    }

    // Static helpers used by the listeners below.
    public static void sendComment(IMailFooterView view) {
        view.sendCommentText();
    }

    public static boolean isMailModeOf(IMailFooterView view) {
        return view.isMailMode();
    }

    public static void refreshLayout(IMailFooterView view) {
        view.updateLayout();
    }

    public static void refreshFloatingInfo(IMailFooterView view) {
        view.updateFloatingInfo();
    }

    public static boolean isModeFor(IMailFooterView view, FooterMode mode) {
        return view.isMode(mode);
    }

    public static void scheduleSaveOf(IMailFooterView view, boolean save) {
        view.scheduleSave(save);
    }

    public static void showSwitchToComment(IMailFooterView view) {
        view.showFloatingSwitchToComment();
    }

    public static void showSwitchToImail(IMailFooterView view) {
        view.showFloatingSwitchToImail();
    }

    public static void selectModeFromRadio(IMailFooterView view, int checkedId) {
        view.selectMode(checkedId);
    }

    public static void clearTextOf(IMailFooterView view, EditText text) {
        view.clearText(text);
    }

    /**
     * Order matters: the bubble must exist before its click listener is set at the bubble step,
     * setModeIndex(0) runs before the group listener is attached so the initial EMAIL mode does
     * not count as user interaction, and applyTheme comes last because it styles views found
     * throughout this method.
     */
    public final void init(final Context context, final boolean showFloating, ViewGroup decorView) {
        LayoutInflater.from(context).inflate(R.layout.imail_footer_layout, this);

        isDarkTheme = false;
        // The executor must exist before the text watcher can call scheduleSave.
        initScheduler();

        final ThemeSettings themeSettings = ThemeSettings.getInstance();
        if (themeSettings.darkTheme) {
            isDarkTheme = true;
        }

        inflateFloatingBubble(decorView);
        floatingContainer = (RelativeLayout) findViewById(R.id.footer_floating_lyt);
        footerLayout = (LinearLayout) findViewById(R.id.footer_lyt);
        separatorLeft = findViewById(R.id.separator_left);
        separatorRight = findViewById(R.id.separator_right);
        setSeparatorsVisible(true);

        menuLayout = (RelativeLayout) findViewById(R.id.imail_footer_menu_lyt);
        commentLayout = (RelativeLayout) findViewById(R.id.imail_footer_comment_lyt);
        menuIcon = (ImageView) findViewById(R.id.imail_footer_menu);
        commentIcon = (ImageView) findViewById(R.id.comment);

        floatingEnabled = showFloating;
        // The floating strip stays hidden until text is typed or a switch prompt is shown.
        floatingContainer.setVisibility(View.GONE);

        floatingInfoLayout = (RelativeLayout) floatingContainer.findViewById(R.id.floating_info_lyt);
        floatingInfoText = (TextView) floatingInfoLayout.findViewById(R.id.floating_info_tv);
        floatingInfoExpandLayout = (RelativeLayout) floatingInfoLayout.findViewById(R.id.floating_info_expand_lyt);
        floatingInfoExpandIcon = (ImageView) floatingInfoExpandLayout.findViewById(R.id.floating_info_expand);
        // Tapping the expand area sends the typed text as a reply through the hosting MessageList;
        // sendCommentText does nothing unless the context is a MessageList.
        floatingInfoExpandLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(IMailFooterView.this);
            }
        });

        // The bubble switches direction by the current mode, not by its label: from a mail mode it
        // goes to COMMENT, and from any other mode it checks the iMail radio and goes to IMAIL.
        // Either way both floating views are hidden first and the layout is rebuilt.
        bubbleLayout.findViewById(R.id.floating_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userInteracted = true;

                floatingContainer.setVisibility(GONE);
                bubbleLayout.setVisibility(GONE);

                if (isMailModeOf(IMailFooterView.this)) {
                    setFooterMode(FooterMode.COMMENT);
                    refreshLayout(IMailFooterView.this);
                } else {
                    // Checking the iMail radio also fires the group listener, which runs
                    // selectMode and sets IMAIL; the explicit setFooterMode that follows sets the
                    // same mode again.
                    imailRadio.setChecked(true);
                    emailRadio.setChecked(false);
                    setFooterMode(FooterMode.IMAIL);
                    refreshLayout(IMailFooterView.this);
                }

            }
        });

        modeIcon = (ImageView) findViewById(R.id.mail_mode_iv);
        modeGroup = (RadioGroup) findViewById(R.id.mail_mode_rg);
        imailRadio = (RadioButton) modeGroup.findViewById(R.id.mail_mode_imail);
        emailRadio = (RadioButton) modeGroup.findViewById(R.id.mail_mode_email);

        contentEdit = (EditText) findViewById(R.id.email_content);
        contentEdit.setMaxLines(MAX_LINES);
        contentEdit.setMinLines(MIN_LINES);

        // Padding of 5 dp left and 10 dp right, converted to pixels by setPaddingDp.
        setPaddingDp(contentEdit, 5, 0, 10, 0);
        commentLayout.setVisibility(VISIBLE);

        commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment));

        sendButton = (ImageView) findViewById(R.id.send);
        sendButton.setVisibility(GONE);

        commentBackLayout = (RelativeLayout) findViewById(R.id.comment_back);
        commentBackLayout.setVisibility(GONE);
        commentBackIcon = (ImageView) commentBackLayout.findViewById(R.id.comment_back_iv);
        mainLayout = (RelativeLayout) findViewById(R.id.main_element);
        mainLayout.setBackground(context.getResources().getDrawable(R.drawable.imail_footer_button_shape));

        imailSelectLayout = (RelativeLayout) findViewById(R.id.imail_select_mode);
        imailSelectLayout.setVisibility(VISIBLE);

        setPaddingDp(contentEdit, 5, 0, 10, 0);

        // Tapping the selector area flips between the two radios by child position; the group
        // listener then performs the mode change.
        imailSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton interactingRadioButton = (RadioButton) modeGroup.getChildAt(IMAIL_INDEX);
                if (interactingRadioButton.isChecked()) {
                    RadioButton emailRadioButton = (RadioButton) modeGroup.getChildAt(EMAIL_INDEX);
                    emailRadioButton.setChecked(true);
                } else {
                    interactingRadioButton.setChecked(true);
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text refreshes the recipient strip, shows the send button, hides
                // the comment button and, outside NOTE, schedules a save of the comment payload.
                if (charSequence.length() > 0) {

                    refreshFloatingInfo(IMailFooterView.this);
                    floatingContainer.setVisibility(VISIBLE);

                    sendButton.setVisibility(VISIBLE);

                    // Only the change that fills an empty edit narrows it, as clearing widens it
                    // once.
                    if (charSequence.length() - i2 + i1 == 0) {
                        int pendingWidth = contentEdit.getWidth() + widthDelta;
                        contentLayoutParams = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
                        contentLayoutParams.width = pendingWidth;
                        contentEdit.setLayoutParams(contentLayoutParams);
                    }

                    commentLayout.setVisibility(GONE);

                    if (!isModeFor(IMailFooterView.this, FooterMode.NOTE)) {
                        scheduleSaveOf(IMailFooterView.this, true);
                    }

                } else if (charSequence.length() == 0) {

                    // The width guard skips the change while the edit is not yet measured and
                    // getWidth() still returns 0.
                    if (contentEdit.getWidth() > 0) {
                        int pendingWidth = contentEdit.getWidth() - widthDelta;
                        contentLayoutParams = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
                        contentLayoutParams.width = pendingWidth;
                        contentEdit.setLayoutParams(contentLayoutParams);
                    }

                    // In a mail mode the comment button returns only for iMail messages, with the
                    // comment icon when isSameDomain is true and the personal note icon otherwise.
                    if (isSameDomain && isMailModeOf(IMailFooterView.this)) {
                        if (isImailMessage) {
                            commentLayout.setVisibility(VISIBLE);
                            commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment));
                        }
                    } else if (isMailModeOf(IMailFooterView.this)) {
                        if (isImailMessage) {
                            commentLayout.setVisibility(VISIBLE);
                            commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal_note));
                        }
                    }

                    floatingInfoLayout.setVisibility(GONE);
                    // This uses the captured showFloating argument. The switch bubble is offered
                    // again only for a thread in mail mode or no thread outside mail mode; the
                    // other two combinations hide the floating container.
                    if (showFloating) {
                        if (hasConversationThread && isMailModeOf(IMailFooterView.this)) {
                            showSwitchToComment(IMailFooterView.this);
                        } else if (!hasConversationThread && !isMailModeOf(IMailFooterView.this)) {
                            showSwitchToImail(IMailFooterView.this);
                        } else {
                            floatingContainer.setVisibility(GONE);
                        }
                    }

                    sendButton.setVisibility(GONE);

                    // Outside NOTE, an empty edit schedules scheduleSave(false), which clears the
                    // stored payload instead of saving it.
                    if (!isModeFor(IMailFooterView.this, FooterMode.NOTE)) {
                        scheduleSaveOf(IMailFooterView.this, false);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        commentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userInteracted = true;

                // With isSameDomain true, mail mode goes to COMMENT, and COMMENT or NOTE goes to
                // note mode; with isSameDomain false every tap opens note mode.
                if (isSameDomain) {
                    if (isMailModeOf(IMailFooterView.this)) {
                        setFooterMode(FooterMode.COMMENT);
                        refreshLayout(IMailFooterView.this);
                    } else {
                        showNoteMode();
                    }
                } else {
                    showNoteMode();
                }
            }
        });

        setModeIndex(0);
        // The listener gets the checked view's id, not its position; selectMode turns the id into
        // a child position.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int index) {
                userInteracted = true;
                selectModeFromRadio(IMailFooterView.this, index);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without both an account and a message nothing is sent and the text stays in the
                // edit.
                if ((account == null) || (message == null)) {
                    return;
                }

                String messageText = contentEdit.getText().toString();
                Localizer.getInstance();

                // Mail modes pass the text to setMessageFlagInternal with the fourth argument true
                // for IMAIL and false for EMAIL. The IMAIL path uses this view's context, and the
                // EMAIL path uses the application from AppHolder.
                if (isMailModeOf(IMailFooterView.this)) {
                    if (isModeFor(IMailFooterView.this, FooterMode.IMAIL)) {
                        String oldSubject = contentEdit.getText().toString();
                        MessagingController.getInstance(IMailFooterView.this.context).setMessageFlagInternal(account,message,oldSubject,true, true);
                    } else {
                        MessagingController.getInstance(AppHolder.getApplication()).setMessageFlagInternal(account, message, messageText, false, true);
                    }
                } else {
                    // For COMMENT the payload is built from the message; for NOTE an empty JSON
                    // array is sent with the text. Any exception is dropped, and the text is still
                    // cleared below.
                    try {
                        JSONArray commentPayloads = new JSONArray();
                        if (isModeFor(IMailFooterView.this, FooterMode.COMMENT)) {
                            commentPayloads = CommentPayloads.build((LocalFolderStore.LocalMessage) message, account, true);
                        }

                        MessagingController.getInstance(context).sendJsonPayload(account, message, commentPayloads, messageText);
                    } catch (Exception ignore) {
                    }
                }
                // Clearing the edit runs the watcher's empty branch, which hides the send button,
                // widens the edit back and schedules clearing of the saved payload.
                clearTextOf(IMailFooterView.this, contentEdit);

                // When the settings send replies to the conversation view, the keyboard is hidden,
                // the conversation is reloaded and the list fragment's last opened message is
                // opened again.
                if (Blue.isShouldReplyGoToConversation() && Blue.showConversations()) {
                    if (context instanceof MessageList) {
                        MessageList activity = (MessageList) context;

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),0);

                        if (activity.getFragment() instanceof MessageListFragment) {
                            MessageListFragment messageList = activity.getFragment();
                            // An empty list stops here, after the keyboard is already hidden.
                            if ((messageList == null) || messageList.isEmpty()) {
                                return;
                            }

                            MessageReference lastOpenedMessage = messageList.getReference();
                            if (lastOpenedMessage != null) {
                                if (messageList.getActivity() instanceof  MessageList) {
                                    MessageList parent = (MessageList) messageList.getActivity();
                                    parent.reloadConversation();
                                }

                                activity.getFragment().openMessage(lastOpenedMessage);
                            }
                        }
                    }
                }
            }
        });

        commentBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FooterMode pendingMode;
                // Going back picks EMAIL only when the email radio is checked; every other state
                // returns to IMAIL.
                if (emailRadio.isChecked()) {
                    pendingMode = FooterMode.EMAIL;
                } else {
                    pendingMode = FooterMode.IMAIL;
                }
                setFooterMode(pendingMode);
                refreshLayout(IMailFooterView.this);
            }
        });
        applyTheme(isDarkTheme);
    }

    public final void initScheduler() {
        executor = new TaskExecutor();
    }

    /**
     * The task runs 300 ms later and reads the mode only then, so a mode change within the delay
     * decides whether the payload is built as a comment. The payload is stored under the message
     * UID when save is true and cleared when it is false. Any exception is discarded, including a
     * null message or account or a message that is not a LocalFolderStore.LocalMessage.
     */
    public final void scheduleSave(final boolean save) {
        executor.schedule(Void.class, new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isComment = isModeFor(IMailFooterView.this, FooterMode.COMMENT);
                    JSONArray payload = CommentPayloads.build((LocalFolderStore.LocalMessage) message, account, isComment);
                    String messageId = message.getUid();

                    if (save) {
                        CommentPayloads.saveComments(account, messageId, payload);
                    } else {
                        CommentPayloads.clearComments(account, messageId, payload);
                    }
                } catch (Exception e) {
                }
            }
        }, 300L, TimeUnit.MILLISECONDS);
    }

    /**
     * The reply goes through MessageList.sendReply with an iMail flag taken from the current mode;
     * the edit is cleared only when the context is a MessageList.
     */
    public final void sendCommentText() {
        final Context mContext = context;
        if ((mContext != null) && (mContext instanceof MessageList)) {
            MessageList activity = (MessageList) mContext;
            String comment = contentEdit.getText().toString();
            activity.sendReply(message,comment, true, isMode(FooterMode.IMAIL));
            clearText(contentEdit);
        }
    }

    public final void applyMessage() {
        if (message != null) {
            // A message counts as iMail when its extra data contains the marker string.
            isImailMessage = message.getExtraData().contains("BLUE_LOCAL:IMAIL:");

            // Until the user touches the mode controls, the radios follow the message type: iMail
            // messages select IMAIL and all others select EMAIL.
            if (!userInteracted) {
                setRadioChecked(isImailMessage);
            }

            // Only non-iMail messages hide the comment button here; for iMail messages it keeps
            // its current visibility.
            if (!isImailMessage) {
                commentLayout.setVisibility(GONE);
            }

            hasConversationThread = ((LocalFolderStore.LocalMessage) message).getSender() != null;

            try {
                // isSameDomain receives the result of hasMixedDomains. If reading the addresses
                // throws TaskException, the assignment is skipped and the previous value stays.
                isSameDomain = hasMixedDomains(message.getFrom(), message.getRecipients(MessageBase.RecipientType.TO), message.getRecipients(MessageBase.RecipientType.CC));
                if (!isSameDomain) {
                    commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal_note));
                }
            } catch (TaskException e) {
            }

            if (listener != null) {
                listener.onUpdate();
            }

            // Same prompt choice as in the text watcher, but with no branch that hides the
            // container.
            if (floatingEnabled) {
                if (hasConversationThread && isMailMode()) {
                    showSwitchToComment(this);
                } else if (!hasConversationThread && !isMailMode()) {
                    showSwitchToImail(this);
                }
            }

            // The hint is rebuilt last so it reflects the new message's recipients and the mode
            // chosen above.
            updateHint();
        }
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFooterListener(FooterListener listener) {
        this.listener = listener;
    }

    /**
     * Call setAccount first: hasMixedDomains and getRecipientNames read the account, and with a
     * null account they return false and null.
     */
    public void setMessage(MessageBase message) {
        this.message = message;
        applyMessage();
    }

    /**
     * indexOfChild returns -1 when no child matches, which shows the envelope icon and, through
     * setModeIndex, leaves the mode unchanged but still refreshes the hint.
     */
    public final void selectMode(int checkedId) {
        RadioButton radio = (RadioButton) modeGroup.findViewById(checkedId);
        int index = modeGroup.indexOfChild(radio);

        if (index == IMAIL_INDEX) {
            modeIcon.setImageResource(R.drawable.ic_imail_blue);
        } else {
            modeIcon.setImageResource(R.drawable.envelope_blue);
        }

        setModeIndex(index);
    }

    /**
     * Dark theme tints icons with blue_main_color_dark and fills backgrounds with white_dark;
     * light theme uses blue_main_color and white. Only the main layout's background depends on the
     * mode: note shape for NOTE, comment shape for a non-mail mode when isSameDomain is true, and
     * button shape otherwise.
     */
    public final void applyTheme(boolean isDark) {
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        int darkThemeColor = resources.getColor(R.color.blue_main_color_dark);
        int defaultThemeColor = resources.getColor(R.color.blue_main_color);
        int defaultBackground = resources.getColor(R.color.white_dark);
        int darkThemeBackground = resources.getColor(R.color.white);
        int userFrameColor = Color.parseColor("#121212");
        Color.parseColor("#f3f3f3");

        if (isDark) {
            footerLayout.setBackgroundColor(defaultBackground);
            commentBackIcon.setColorFilter(darkThemeColor);
            modeIcon.setColorFilter(darkThemeColor);
            menuIcon.setColorFilter(darkThemeColor);
            commentIcon.setColorFilter(darkThemeColor);
            sendButton.setColorFilter(darkThemeColor);
            floatingInfoExpandIcon.setColorFilter(darkThemeColor);

            int grayBlue = resources.getColor(R.color.white);
            int gray = resources.getColor(R.color.gray);

            contentEdit.setTextColor(grayBlue);
            contentEdit.setHintTextColor(gray);

            // The same centerShape instance becomes the background of both the menu and the
            // comment layout.
            LayerDrawable layer = (LayerDrawable) getResources()
                    .getDrawable(R.drawable.imail_footer_button_shape);

            GradientDrawable centerShape = (GradientDrawable) layer
                    .findDrawableByLayerId(R.id.button_shape);
            centerShape.setColor(defaultBackground);

            menuLayout.setBackground(centerShape);
            commentLayout.setBackground(centerShape);

            // In dark theme NOTE also gets grey text, and the selector is swapped for the back
            // button, matching showNoteMode.
            if (isModeFor(this, FooterMode.NOTE)) {
                mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_note_shape));
                contentEdit.setTextColor(Color.parseColor("#6E7481"));
                updateHint();
                imailSelectLayout.setVisibility(GONE);
                commentBackLayout.setVisibility(VISIBLE);
            } else if (isSameDomain && !isMailModeOf(IMailFooterView.this)) {
                mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_comment_shape_dark_v2));
            } else {
                mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_button_shape_dark_v2));
            }

            layer = (LayerDrawable) getResources()
                    .getDrawable(R.drawable.imail_footer_button_shape_gray);

            GradientDrawable frameShape = (GradientDrawable) layer
                    .findDrawableByLayerId(R.id.item);
            frameShape.setColor(userFrameColor);

            floatingInfoText.setTextColor(grayBlue);

            Drawable d = resources.getDrawable(R.drawable.imail_radio_button_dark);
            imailRadio.setBackground(d);

            d = resources.getDrawable(R.drawable.imail_radio_button_dark);
            emailRadio.setBackground(d);

            bubbleLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_button_shape_dark_v2));

            Button bubbleButton = (Button) bubbleLayout.findViewById(R.id.floating_button);
            bubbleButton.setTextColor(darkThemeColor);

            floatingInfoLayout.setBackgroundColor(defaultBackground);

        } else {
            footerLayout.setBackgroundColor(darkThemeBackground);
            commentBackIcon.setColorFilter(defaultThemeColor);
            modeIcon.setColorFilter(defaultThemeColor);
            menuIcon.setColorFilter(defaultThemeColor);
            commentIcon.setColorFilter(defaultThemeColor);
            sendButton.setColorFilter(defaultThemeColor);
            floatingInfoExpandIcon.setColorFilter(defaultThemeColor);

            int grayBlue = resources.getColor(R.color.account_status_account_name_dark);
            int gray = resources.getColor(R.color.gray);

            contentEdit.setTextColor(grayBlue);
            contentEdit.setHintTextColor(gray);

            LayerDrawable layer = (LayerDrawable) getResources()
                    .getDrawable(R.drawable.imail_footer_button_shape);

            GradientDrawable centerShape = (GradientDrawable) layer
                    .findDrawableByLayerId(R.id.button_shape);
            centerShape.setColor(darkThemeBackground);

            menuLayout.setBackground(centerShape);
            commentLayout.setBackground(centerShape);

            if (isModeFor(this, FooterMode.NOTE)) {
                imailSelectLayout.setVisibility(GONE);
                commentBackLayout.setVisibility(VISIBLE);
                mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_note_shape));
                updateHint();
            } else if (isSameDomain && !isMailModeOf(IMailFooterView.this)) {
                mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_comment_shape_v2));
            } else {
                mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_button_shape));
            }

            floatingInfoText.setTextColor(grayBlue);

            Drawable d = resources.getDrawable(R.drawable.imail_radio_button);
            imailRadio.setBackground(d);

            d = resources.getDrawable(R.drawable.imail_radio_button);
            emailRadio.setBackground(d);

            bubbleLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_button_shape));

            Button bubbleButton = (Button) bubbleLayout.findViewById(R.id.floating_button);
            bubbleButton.setTextColor(defaultThemeColor);

            floatingInfoLayout.setBackgroundColor(darkThemeBackground);
        }
    }

    /**
     * applyTheme runs before the mode becomes NOTE, so it styles the previous mode; the note
     * background is therefore set again at the end. The edit is placed between the back button and
     * the send button, and loadAvatar requires a non-null account.
     */
    public void showNoteMode() {
        userInteracted = true;
        applyTheme(isDarkTheme);

        setFooterMode(FooterMode.NOTE);
        imailSelectLayout.setVisibility(GONE);
        commentLayout.setVisibility(GONE);
        commentBackLayout.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentEdit.getLayoutParams());
        params.addRule(RelativeLayout.RIGHT_OF, commentBackLayout.getId());
        setPaddingDp(contentEdit, 5, 0, 10, 0);
        params.addRule(RelativeLayout.LEFT_OF, sendButton.getId());
        contentEdit.setLayoutParams(params);
        contentEdit.setGravity(Gravity.CENTER_VERTICAL);

        updateHint();

        mainLayout.setBackground(getResources().getDrawable(R.drawable.imail_footer_note_shape));
        ImageView imageView = (ImageView) commentBackLayout.findViewById(R.id.comment_contact_iv);
        loadAvatar(imageView);
        commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal_note));
    }

    /**
     * Inflating with attachToRoot false lets decorView generate the layout params without adding
     * the view; the ABOVE rule and addView then place the bubble over the conversation toolbar.
     */
    public void inflateFloatingBubble(final ViewGroup decorView) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.imail_footer_floating_switch_to_bubble, decorView, false);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.addRule(RelativeLayout.ABOVE, R.id.conversation_bottom_toolbar);

        decorView.addView(view, lp);
        bubbleLayout = view;
    }

    /**
     * In mail mode the hint is "iMail " or "Email ", followed by "to:\n", the first recipient's
     * first word and a count of the rest. For recipients ["Alpha Beta", "Gamma", "Delta"] in IMAIL
     * it is "iMail to:\nAlpha +2 others". With a null or empty list only the prefix remains. The
     * return in finally hands back whatever was built when an exception occurs.
     */
    public final String buildHintText() {
        StringBuilder hintBuilder = new StringBuilder();
        try {
            if (isMailMode()) {
                boolean isImailMode = isMode(FooterMode.IMAIL);
                ArrayList<String> recipients = getRecipientNames(account, message, false);

                hintBuilder.append(isImailMode?"iMail ":"Email ");

                if (recipients != null && recipients.size() > 0) {
                    hintBuilder.append("to:\n");
                    String mainRecipient = recipients.get(0);
                    String displayMainRecipient = mainRecipient.contains(" ") ? mainRecipient.split(" ")[0] : mainRecipient;
                    hintBuilder.append(displayMainRecipient);

                    if (recipients.size() > 1) {
                        hintBuilder.append(String.format(" +%d others", recipients.size() - 1));
                    }
                }
            } else {
                String hintText;

                if (isMode(FooterMode.COMMENT)) {
                    hintText = Localizer.getInstance().getString("imail_footer_hint_comment", R.string.imail_footer_hint_comment);
                } else {
                    hintText = Localizer.getInstance().getString("imail_footer_hint_note", R.string.imail_footer_hint_note);
                }

                hintBuilder.append(hintText);
            }
        } catch (Exception ignore) {
        } finally {
            return hintBuilder.toString();
        }
    }

    public final void updateHint() {
        String text = buildHintText();
        contentEdit.setHint(text);
    }

    /**
     * Works only when isSameDomain is true; it shows the bubble, hides the recipient strip and
     * shows the account avatar when an account is set.
     */
    public final void showFloatingSwitchToComment() {
        if (isSameDomain) {
            floatingContainer.setVisibility(VISIBLE);
            bubbleLayout.setVisibility(VISIBLE);
            floatingInfoLayout.setVisibility(GONE);

            if (account != null) {
                ImageView avatarView = (ImageView) bubbleLayout.findViewById(R.id.avatar);
                loadAvatar(avatarView);
            }
            Button bubbleButton = (Button) bubbleLayout.findViewById(R.id.floating_button);
            bubbleButton.setText(Localizer.getInstance().getString("imail_footer_floating_switch_to_comment", R.string.imail_footer_floating_switch_to_comment));
        }

    }

    public final void showFloatingSwitchToImail() {
        if (isSameDomain) {
            floatingContainer.setVisibility(VISIBLE);
            bubbleLayout.setVisibility(VISIBLE);
            floatingInfoLayout.setVisibility(GONE);

            if (account != null) {
                ImageView avatarView = (ImageView) bubbleLayout.findViewById(R.id.avatar);
                loadAvatar(avatarView);
            }

            Button bubbleButton = (Button) bubbleLayout.findViewById(R.id.floating_button);
            bubbleButton.setText(Localizer.getInstance().getString("imail_footer_floating_switch_to_imail", R.string.imail_footer_floating_switch_to_imail));
        }
    }

    /**
     * Shows the account's own avatar, so account must be non-null; a null image view is ignored.
     */
    public final void loadAvatar(ImageView imageView) {
        if (imageView != null) {
            Recipient sender = new Recipient(account.getEmail(), account.getName());
            AvatarLoader.get(getContext()).load(sender, imageView);
        }
    }

    /**
     * Builds "<label> to <names><suffix>" and bolds everything after the label plus the four
     * characters " to ". A 5-character label starts the bold at index 9. Empty names become the
     * localized self label, and NOTE hides the strip entirely.
     */
    public final void updateFloatingInfo() {
        updateFloatingVisibility();

        bubbleLayout.setVisibility(GONE);
        if (isMode(FooterMode.NOTE)) {
            floatingInfoLayout.setVisibility(GONE);
        } else {
            floatingInfoLayout.setVisibility(VISIBLE);

            ArrayList<String> recipients = getRecipientNames(account, message, isMode(FooterMode.COMMENT));

            String replyModeLabel;
            if (isMailMode()) {
                replyModeLabel = Localizer.getInstance().getString("imail_footer_floating_info_reply", R.string.imail_footer_floating_info_reply);
            } else {
                replyModeLabel = Localizer.getInstance().getString("imail_footer_floating_info_comment", R.string.imail_footer_floating_info_comment);
            }
            StringBuilder recipientsNames = buildRecipientSummary(recipients);
            if (StringUtils.isEmpty(recipientsNames.toString())) {
                recipientsNames.append(Localizer.getInstance().getString("imail_footer_floating_info_self", R.string.imail_footer_floating_info_self));
            }
            String sendFormat = isMailMode()?"":Localizer.getInstance().getString("imail_footer_floating_info_private", R.string.imail_footer_floating_info_private);
            String infoText =  String.format("%s to %s%s", replyModeLabel, recipientsNames, sendFormat);

            SpannableStringBuilder builder = new SpannableStringBuilder(infoText);
            builder.setSpan(new StyleSpan(Typeface.BOLD), replyModeLabel.length()+4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!isMailMode()) {
                // Outside mail mode the text from the first '(' to the end turns blue, so the
                // localized private suffix must contain '('; indexOf would return -1 otherwise,
                // and setSpan rejects a negative start.
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main_color)), infoText.indexOf('('), infoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            floatingInfoText.setText(builder);
        }
    }

    public final ArrayList<String> getRecipientNames(Account account, MessageBase message, boolean isComment) {
        try {
            ArrayList<String> recipients = new ArrayList<>();

            String accountEmail = account.getEmail();
            String accountDomain = account.getEmail().split("@")[1];

            Recipient[] toRecipients = message.getRecipients(MessageBase.RecipientType.TO);
            if (toRecipients != null) {
                for (Recipient r : toRecipients) {
                    String recipientEmail = r.getAddress();
                    if (recipientEmail.equals(accountEmail)) {
                        continue;
                    }

                    String name = r.getDisplayName();
                    // Only TO recipients fall back to the account's contact list for a missing
                    // display name; a contact without a name is skipped.
                    if (StringUtils.isEmpty(name)) {
                        BaseContact localContact = ContactRepository
                                .forAccount(this.account.getEmail())
                                .findContact(r.getAddress());

                        if (localContact != null) {
                            name = localContact.getName();
                            if (StringUtils.isEmpty(name)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }

                    if (isComment) {
                        String recipientEmailDomain = recipientEmail.split("@")[1];
                        if (accountDomain.equals(recipientEmailDomain)) {
                            recipients.add(name);
                        }
                    } else {
                        recipients.add(name);
                    }
                }
            }

            Recipient[] ccRecipients = message.getRecipients(MessageBase.RecipientType.CC);
            if (ccRecipients != null) {
                for (Recipient r : ccRecipients) {
                    String recipientEmail = r.getAddress();
                    if (recipientEmail.equals(accountEmail)) {
                        continue;
                    }

                    String name = r.getDisplayName();
                    // CC recipients without a display name are skipped without a contact lookup.
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }

                    if (isComment) {
                        String recipientEmailDomain = recipientEmail.split("@")[1];
                        if (accountDomain.equals(recipientEmailDomain)) {
                            recipients.add(name);
                        }
                    } else {
                        recipients.add(name);
                    }
                }
            }

            String fromEmail = message.getFrom()[0].getAddress();
            if (!fromEmail.equals(accountEmail)) {
                String from = message.getFrom()[0].getDisplayName();
                if (!StringUtils.isEmpty(from)) {
                    if (isComment) {
                        String fromEmailDomain = fromEmail.split("@")[1];
                        if (accountDomain.equals(fromEmailDomain)) {
                            recipients.add(from);
                        }
                    } else {
                        recipients.add(from);
                    }
                }
            }

            return recipients;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return null;
    }

    /**
     * Takes the first word of at most two names, joins them with ", " and removes the last comma,
     * then appends "+N" for the remaining names. ["Alpha Beta", "Gamma", "Delta", "Eps"] becomes
     * "Alpha, Gamma +2", and ["Alpha"] becomes "Alpha " with a trailing space. A null or empty
     * list yields an empty builder, which the caller replaces with the self label.
     */
    public final StringBuilder buildRecipientSummary(ArrayList<String> recipients) {
        StringBuilder sb = new StringBuilder();

        if (recipients != null) {
            int count = recipients.size();
            int shown = 0;
            for (String r : recipients) {
                if (shown >= 2) {
                    break;
                }

                {
                    String[] p = r.split(" ");
                    String brief = p[0] + ", ";

                    if (!StringUtils.isEmpty(brief)) {
                        sb.append(brief);
                    }
                }
                shown++;
            }

            String summary = sb.toString();
            if (!StringUtils.isEmpty(summary)) {
                sb.replace(sb.lastIndexOf(","), sb.lastIndexOf(",") + 1, "");

            }

            if (count > 2) {
                sb.append(String.format("+%d", count - 2));
            }
        }

        return sb;
    }

    /**
     * Changes the layout only when isSameDomain is true or the mode is NOTE; otherwise just the
     * theme is applied again. applyTheme runs last and replaces the comment background with the
     * note shape when the mode is NOTE.
     */
    public final void updateLayout() {

        if (floatingContainer.getVisibility() == VISIBLE) {
            floatingContainer.setVisibility(GONE);
        }

        Resources resources = context.getResources();

        if (isSameDomain || isMode(FooterMode.NOTE)) {

            // The comment and note layout puts the back button in place of the selector, fixes the
            // edit at MIN_LINES lines with centred text and offers the iMail switch when there is
            // no thread.
            if (!isMailMode()) {
                setSeparatorsVisible(false);
                imailSelectLayout.setVisibility(GONE);
                commentBackLayout.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentEdit.getLayoutParams());
                params.addRule(RelativeLayout.RIGHT_OF, commentBackLayout.getId());
                params.addRule(RelativeLayout.LEFT_OF, sendButton.getId());
                contentEdit.setLayoutParams(params);
                contentEdit.setGravity(Gravity.CENTER_VERTICAL);
                setPaddingDp(contentEdit, 5, 0, 10, 0);
                contentEdit.setMinLines(MIN_LINES);
                contentEdit.setMaxLines(MIN_LINES);
                contentEdit.setLines(MIN_LINES);

                updateHint();

                if (isDarkTheme) {
                    mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_comment_shape_dark_v2));
                } else {
                    mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_comment_shape_v2));
                }

                ImageView imageView = (ImageView) commentBackLayout.findViewById(R.id.comment_contact_iv);
                loadAvatar(imageView);
                commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal_note));

                if (!hasConversationThread && !isMailMode() && floatingEnabled) {
                    showSwitchToImail(this);
                }

            } else {
                contentEdit.setMinLines(MIN_LINES);
                contentEdit.setMaxLines(MAX_LINES);

                setSeparatorsVisible(true);

                if (isImailMessage) {
                    commentLayout.setVisibility(VISIBLE);

                    // The comment icon appears only for an empty edit when isSameDomain is true;
                    // typed text or a mixed-domain state shows the personal note icon.
                    if (contentEdit.getText().toString().equals("") && isSameDomain) {
                        commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment));
                    } else {
                        commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal_note));
                    }
                }

                floatingContainer.setVisibility(GONE);

                if (isDarkTheme) {
                    mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_button_shape_dark_v2));
                } else {
                    mainLayout.setBackground(resources.getDrawable(R.drawable.imail_footer_button_shape));
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentEdit.getLayoutParams());
                params.addRule(RelativeLayout.RIGHT_OF, imailSelectLayout.getId());
                params.addRule(RelativeLayout.LEFT_OF, sendButton.getId());
                // Margins of 8 dp left and 3 dp top and bottom separate the edit from the mode
                // selector.
                setMarginsDp(params, 8, 3, 0, 3);
                contentEdit.setLayoutParams(params);
                contentEdit.setGravity(Gravity.TOP);
                setPaddingDp(contentEdit, 5, 0, 10, 0);

                imailSelectLayout.setVisibility(VISIBLE);
                commentBackLayout.setVisibility(GONE);

                if (hasConversationThread && isMailMode() && floatingEnabled) {
                    showSwitchToComment(this);
                }

                // This branch runs only in mail modes, so the mode maps to a radio position again,
                // and setModeIndex also refreshes the hint.
                int index = isMode(FooterMode.IMAIL) ? IMAIL_INDEX : EMAIL_INDEX;
                setModeIndex(index);
            }
        }
        applyTheme(isDarkTheme);
    }

    /**
     * Checks the matching radio and sets the mode directly. When the checked button changes, the
     * group listener also fires and reruns selectMode; the choice is the message's, not the user's.
     */
    public final void setRadioChecked(boolean isImail) {
        // The group listener sets userInteracted to true when the checked button changes; putting
        // the saved value back at the end keeps later applyMessage calls following the message
        // type.
        boolean interacted = userInteracted;
        if (isImail) {
            RadioButton interactingRadioButton = (RadioButton) modeGroup.getChildAt(IMAIL_INDEX);
            interactingRadioButton.setChecked(true);

            RadioButton emailRadioButton = (RadioButton) modeGroup.getChildAt(EMAIL_INDEX);
            emailRadioButton.setChecked(false);

            modeIcon.setImageResource(R.drawable.ic_imail_blue);
            setModeIndex(IMAIL_INDEX);
        } else {
            RadioButton emailRadioButton = (RadioButton) modeGroup.getChildAt(EMAIL_INDEX);
            emailRadioButton.setChecked(true);

            RadioButton interactingRadioButton = (RadioButton) modeGroup.getChildAt(IMAIL_INDEX);
            interactingRadioButton.setChecked(false);

            modeIcon.setImageResource(R.drawable.envelope_blue);
            setModeIndex(EMAIL_INDEX);
        }
        userInteracted = interacted;
    }

    /**
     * The expand arrow that sends the reply appears only in mail modes.
     */
    public final void updateFloatingVisibility() {
        if (isMailMode()) {
            floatingInfoExpandLayout.setVisibility(VISIBLE);
        } else {
            floatingInfoExpandLayout.setVisibility(GONE);
        }
    }

    /**
     * Arguments go to setMargins in left, top, right, bottom order after conversion to pixels; the
     * same params object is returned.
     */
    public final RelativeLayout.LayoutParams setMarginsDp(RelativeLayout.LayoutParams params, int left, int top, int right, int bottom) {
        int mLeft = AppHelper.dpToPx(left);
        int mRight = AppHelper.dpToPx(right);
        int mBottom = AppHelper.dpToPx(bottom);
        int mTop = AppHelper.dpToPx(top);

        params.setMargins(mLeft, mTop, mRight, mBottom);
        return params;
    }

    public final void setPaddingDp(View v, int left, int top, int right, int bottom) {
        int mLeft = AppHelper.dpToPx(left);
        int mRight = AppHelper.dpToPx(right);
        int mBottom = AppHelper.dpToPx(bottom);
        int mTop = AppHelper.dpToPx(top);

        v.setPadding(mLeft, mTop, mRight, mBottom);
    }

    // True when the participants include another address on the account's domain
    // as well as an address on a different domain; any failure yields false.
    public final boolean hasMixedDomains(Recipient[] from, Recipient[] to, Recipient[] cc) {
        boolean hasMixedDomains = false;

        try {
            // A missing account or owner identity forces false. A null account throws on the next
            // line, and the catch also returns false.
            boolean isValidAccount = account != null && account.getOwnerIdentity() != null;
            String accountDomain = account.getEmail().split("@")[1];
            boolean matchAccounts = false;
            boolean mixDomains = false;

            for (Recipient recipient : from) {
                String recipientData = recipient.getAddress();
                String recipientDomain = recipientData.split("@")[1];

                if (recipientDomain.equals(accountDomain)) {
                    if (!recipientData.equals(account.getEmail())) {
                        matchAccounts = true;
                    }
                } else {
                    mixDomains = true;
                }
            }

            for (Recipient recipient : to) {
                String recipientData = recipient.getAddress();
                String recipientDomain = recipientData.split("@")[1];

                if (recipientDomain.equals(accountDomain)) {
                    if (!recipientData.equals(account.getEmail())) {
                        matchAccounts = true;
                    }
                } else {
                    mixDomains = true;
                }
            }

            for (Recipient recipient : cc) {
                String recipientData = recipient.getAddress();
                String recipientDomain = recipientData.split("@")[1];

                if (recipientDomain.equals(accountDomain)) {
                    if (!recipientData.equals(account.getEmail())) {
                        matchAccounts = true;
                    }
                } else {
                    mixDomains = true;
                }
            }

            if (matchAccounts && mixDomains && isValidAccount) {
                hasMixedDomains = true;
            }
        } catch (Exception e) {
        }
        return hasMixedDomains;
    }

    public final void setSeparatorsVisible(boolean visible) {
        // INVISIBLE, not GONE, so the row keeps the separators' width; the null checks allow a
        // layout that has neither view.
        final int separatorsState = (visible?VISIBLE:INVISIBLE);

        if (separatorLeft != null) {
            separatorLeft.setVisibility(separatorsState);
        }

        if (separatorRight != null) {
            separatorRight.setVisibility(separatorsState);
        }
    }

    /**
     * Setting empty text fires the watcher's empty branch.
     */
    public final void clearText(EditText view) {
        view.setText("");
    }

    /**
     * A null mode, before init sets one, counts as not mail.
     */
    public final boolean isMailMode() {
        FooterMode mode = getFooterMode();
        return mode == FooterMode.IMAIL || mode == FooterMode.EMAIL;
    }

    public final boolean isMode(FooterMode mode) {
        return getFooterMode() == mode;
    }

    /**
     * Positions other than 0 and 1 leave the mode unchanged, but the hint is still rebuilt.
     */
    public final void setModeIndex(int index) {
        switch(index) {
            case 0:
                setFooterMode(FooterMode.EMAIL);
                break;
            case 1:
                setFooterMode(FooterMode.IMAIL);
                break;
        }

        updateHint();
    }

    /**
     * Both accessors lock on the view, so a reader such as the delayed save task gets the last
     * value written by setFooterMode.
     */
    public synchronized FooterMode getFooterMode() {
        return mode;
    }

    public synchronized void setFooterMode(FooterMode mode) {
        this.mode = mode;
    }
}
