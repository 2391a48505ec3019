/*
 * Shows the create, rename and delete folder dialogs and reacts to the results of the requests
 * they start. Each show method first stores the fragment's activity and the account in the shared
 * singleton, then builds the dialog; the confirm handler hands the account, the name and the
 * shared listener to MessagingController. The listener later reads the stored activity, account
 * and progress dialog to log the outcome to Analytics, dismiss the progress dialog and show any
 * error on the UI thread. Since all three fields are overwritten by every show call, a result
 * always reaches the activity and account of the most recent dialog.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.blue.R;

public class FolderDialogs {

    /**
     * Set by every show method from fragment.getActivity(). The listener uses it to post UI work,
     * so a show method must run before any listener callback arrives.
     */
    public Activity activity;
    /**
     * Overwritten by every show method. The listener reads it only to get the e-mail address it
     * logs, using "" when it is null.
     */
    public Account account;
    /**
     * Assigned when a create or rename is confirmed, and dismissed by the listener. The delete
     * path never sets it, so onFolderDeleted can only close one left over from an earlier create
     * or rename, and only while it is still showing.
     */
    public ProgressDialogFragment progressDialog;

    /**
     * The only instance is InstanceHolder.instance, which getInstance returns.
     */
    private FolderDialogs(){}

    /**
     * InstanceHolder is first initialized on this call, and the JVM's class initialization creates
     * the instance exactly once.
     */
    public static FolderDialogs getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * This one object is what getListenerOf hands to MessagingController for every request. Each
     * callback logs success or failure to Analytics on the calling thread, then moves dialog work
     * onto the UI thread with runOnUiThread.
     */
    public final ActionListener listener = new ActionListener() {
        @Override
        public void onFolderRenamed(boolean result, String oldFolderServerId, String newFolderServerId, String errorMessage) {
            String accountEmail = getAccountOf(FolderDialogs.this) != null ? getAccountOf(FolderDialogs.this).getEmail() : "";
            if(result){
                Analytics.trackFolderRenamed(accountEmail, oldFolderServerId, newFolderServerId);
            }else{
                Analytics.trackFolderRenameFailed(accountEmail, errorMessage, oldFolderServerId, newFolderServerId);
            }
            // The dismissal runs on the UI thread and is guarded, so a progress dialog that was
            // never created, has no Dialog yet, or is already hidden is left alone.
            getActivityOf(FolderDialogs.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getProgressDialogOf(FolderDialogs.this) != null) {
                        if (getProgressDialogOf(FolderDialogs.this).getDialog() != null && getProgressDialogOf(FolderDialogs.this).getDialog().isShowing()) {
                            getProgressDialogOf(FolderDialogs.this).dismiss();
                        }
                    }
                }
            });
            // The alert appears only on failure with a non-empty message. StringUtils.isEmpty
            // treats null and "" alike, so a failure with no message only dismisses the progress
            // dialog.
            if (!result && !StringUtils.isEmpty(errorMessage)) {
                getActivityOf(FolderDialogs.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Localizer localizer = Localizer.getInstance();
                        // The only button is the negative "okay" one with a null listener, so
                        // pressing it just closes the alert.
                        new android.app.AlertDialog.Builder(getActivityOf(FolderDialogs.this))
                                .setTitle(localizer.getString("rename_folder_title", R.string.rename_folder_title))
                                .setMessage(errorMessage)
                                .setNegativeButton(localizer.getString("okay_action", R.string.okay_action), null)
                                .show();
                    }
                });
            }
        }

        @Override
        public void onFolderCreated(boolean result, String folderServerId, String errorMessage) {
            String accountEmail = getAccountOf(FolderDialogs.this) != null ? getAccountOf(FolderDialogs.this).getEmail() : "";
            if(result){
                Analytics.trackFolderCreated(accountEmail, folderServerId, "user_action");
            }else{
                Analytics.trackFolderCreateFailed(accountEmail, errorMessage, folderServerId, "user_action");
            }
            // Unlike the rename and delete callbacks, this one dismisses whenever a progress
            // dialog reference is set, without checking that its Dialog exists or is showing.
            getActivityOf(FolderDialogs.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getProgressDialogOf(FolderDialogs.this) != null) {
                        getProgressDialogOf(FolderDialogs.this).dismiss();
                    }
                }
            });
            // As with rename, the error dialog needs both a failure and a non-empty message.
            if (!result && !StringUtils.isEmpty(errorMessage)) {
                getActivityOf(FolderDialogs.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Localizer localizer = Localizer.getInstance();
                        new android.app.AlertDialog.Builder(getActivityOf(FolderDialogs.this))
                                .setTitle(localizer.getString("create_folder_error_title", R.string.create_folder_error_title))
                                .setMessage(errorMessage)
                                .setNegativeButton(localizer.getString("okay_action", R.string.okay_action), null)
                                .show();
                    }
                });
            }
        }

        @Override
        public void onFolderDeleted(boolean result, String folderServerId, String errorMessage) {
            String accountEmail = getAccountOf(FolderDialogs.this) != null ? getAccountOf(FolderDialogs.this).getEmail() : "";
            if(result){
                Analytics.trackFolderDeleted(accountEmail, folderServerId);
            }else{
                Analytics.trackFolderDeleteFailed(accountEmail, errorMessage, folderServerId);
            }
            // The same guarded dismissal used for rename.
            getActivityOf(FolderDialogs.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getProgressDialogOf(FolderDialogs.this) != null) {
                        if (getProgressDialogOf(FolderDialogs.this).getDialog() != null && getProgressDialogOf(FolderDialogs.this).getDialog().isShowing()) {
                            getProgressDialogOf(FolderDialogs.this).dismiss();
                        }
                    }
                }
            });
            if (!result && !StringUtils.isEmpty(errorMessage)) {
                getActivityOf(FolderDialogs.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Delete errors go through AppHelper.createErrorMessage rather than a
                        // localized AlertDialog built here.
                        AppHelper.createErrorMessage(getActivityOf(FolderDialogs.this), errorMessage, true).show();
                    }
                });
            }
        }
    };

    /**
     * Flow: the account and activity are stored, an input dialog opens with its OK button
     * disabled, typing enables OK, and OK shows a non-cancelable progress dialog and passes the
     * typed text to MessagingController with the shared listener.
     */
    public void showCreateFolderDialog(final Fragment fragment, final Account account, final Runnable onDone){
        this.account = account;
        this.activity = fragment.getActivity();
        Localizer localizer = Localizer.getInstance();
        final AlertDialog ad;
        // Reads the activity field, so it depends on the assignment two lines above.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivityOf(FolderDialogs.this));
        View layout = layoutInflater.inflate(R.layout.alert_dialog, null);
        final EditText input = layout.findViewById(R.id.input);
        TextView title = layout.findViewById(R.id.title);

        input.setHint(localizer.getString("create_folder_hint", R.string.create_folder_hint));
        title.setText(localizer.getString("create_folder_title", R.string.create_folder_title));

        ad = new android.app.AlertDialog.Builder(getActivityOf(FolderDialogs.this))
                .setView(layout)
                .setPositiveButton(localizer.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Read when OK is clicked. Only the length is checked, so a name of spaces
                        // such as " " is accepted as typed.
                        String value = input.getText().toString();
                        Localizer localizer = Localizer.getInstance();
                        progressDialog = ProgressDialogFragment.create(localizer.getString("special_mailbox_name_create", R.string.special_mailbox_name_create),
                                localizer.getString("create_folder_progress", R.string.create_folder_progress));
                        // The progress dialog cannot be cancelled, and it is attached only when
                        // fragment.getFragmentManager() is non-null.
                        progressDialog.setCancelable(false);
                        if(fragment.getFragmentManager() != null && progressDialog != null){
                            progressDialog.attachTo(fragment.getFragmentManager(), null);
                        }
                        // Uses the stored account together with the typed name. Progress and
                        // result come back through the shared listener.
                        MessagingController.getInstance(AppHolder.getContext()).fetchMessageBackground(getAccountOf(FolderDialogs.this), value, getListenerOf(FolderDialogs.this));


                        // onDone runs as soon as the request has been handed off, not when the
                        // listener reports a result.
                        if(onDone != null) {
                            onDone.run();
                        }
                    }
                }).setNegativeButton(localizer.getString("cancel_action", R.string.cancel_action),
                        new DialogInterface.OnClickListener() {
                            // Empty handler: the platform closes the dialog when the button is
                            // pressed.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
        // show comes before getButton, because an AlertDialog creates its buttons only when shown
        // and getButton returns null before that.
        ad.show();
        final AlertDialog fad = ad;
        // Keeps OK enabled only while the field is non-empty. For example, typing "a" gives length
        // 1 and enables it, and deleting back to "" gives 0 and disables it again.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence.length();
                fad.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(length > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Posting defers showKeyboard until the view's queue runs it. Because hasFocus is not
        // read, the keyboard request is posted both when focus is gained and when it is lost.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input.post(new Runnable() {
                    public void run() {
                      AppHelper.showKeyboard(getActivityOf(FolderDialogs.this), input);
                    }
                });

            }
        });
        // OK starts disabled, so an empty name can't be submitted before any typing.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Works like showCreateFolderDialog, but the field is prefilled with the current id, and both
     * the old id and the new text go to MessagingController.
     */
    public void showRenameFolderDialog(final Fragment fragment, final Account account, final String folderServerId, final Runnable onDone){
        this.account = account;
        this.activity = fragment.getActivity();
        Localizer localizer = Localizer.getInstance();
        final AlertDialog ad;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivityOf(FolderDialogs.this));
        View layout = layoutInflater.inflate(R.layout.alert_dialog, null);
        final EditText input = layout.findViewById(R.id.input);
        input.setText(folderServerId);
        // A single-argument setSelection puts the cursor after the prefilled text, so typing
        // appends to it.
        input.setSelection(input.getText().length());
        TextView title = layout.findViewById(R.id.title);

        input.setHint(localizer.getString("create_folder_hint", R.string.create_folder_hint));
        title.setText(localizer.getString("rename_folder_title", R.string.rename_folder_title));

        ad = new android.app.AlertDialog.Builder(getActivityOf(FolderDialogs.this))
                .setView(layout)
                .setPositiveButton(localizer.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        Localizer localizer = Localizer.getInstance();
                        progressDialog = ProgressDialogFragment.create(localizer.getString("rename_folder_title", R.string.rename_folder_title),
                                localizer.getString("rename_folder_progress", R.string.rename_folder_progress));
                        progressDialog.setCancelable(false);
                        if(fragment.getFragmentManager() != null && progressDialog != null){
                            progressDialog.attachTo(fragment.getFragmentManager(), null);
                        }
                        // Passes the account argument directly, which at this point is the same
                        // object stored in the field.
                        MessagingController.getInstance(AppHolder.getContext()).loadRemoteContent(account, folderServerId, value, getListenerOf(FolderDialogs.this));

                        if(onDone != null) {
                            onDone.run();
                        }
                    }
                }).setNegativeButton(localizer.getString("cancel_action", R.string.cancel_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
        ad.show();
        final AlertDialog fad = ad;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence.length();
                fad.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(length > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input.post(new Runnable() {
                    public void run() {
                        AppHelper.showKeyboard(getActivityOf(FolderDialogs.this), input);
                    }
                });

            }
        });
        // OK starts disabled even though the field is prefilled, so the unchanged name can't be
        // confirmed until an edit leaves non-empty text.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Two-step confirmation: the first dialog shows a short message, and its action opens a second
     * dialog with the full message. Only the second dialog's action sends the delete request and
     * runs onDone. No progress dialog is shown on this path.
     */
    public void showDeleteFolderDialog(final Fragment fragment, final Account account, final String folderServerId, final Runnable onDone){
        this.account = account;
        this.activity = fragment.getActivity();
        final Localizer localizer = Localizer.getInstance();
        final String confirmationOnlyMessage;
        // EWS accounts get their own first-step message, and every other protocol gets the generic
        // one. Both have the folder id formatted in.
        if(account.getProtocol() == ServerProtocol.Protocol.EWS){
            confirmationOnlyMessage = localizer.getFormattedString("delete_folder_message_ews", R.string.delete_folder_message_ews, folderServerId);
        }else{
            confirmationOnlyMessage = localizer.getFormattedString("delete_folder_message", R.string.delete_folder_message, folderServerId);
        }
        String confirmationFullMessage = localizer.getFormattedString("delete_folder_full_message", R.string.delete_folder_full_message, folderServerId);
        Dialog fullDeleteConfirmationDialog;

        // Built before the first dialog so the first dialog's action can show it.
        fullDeleteConfirmationDialog = DialogFactory.createDialog(getActivityOf(this),
                0,
                Localizer.getInstance().getString("delete_folder_title", R.string.delete_folder_title),
                confirmationFullMessage,
                Localizer.getInstance().getString("yes_action", R.string.yes_action),
                Localizer.getInstance().getString("no_action", R.string.no_action),
                new Runnable() {
                    @Override
                    public void run() {
                        // Only this action, reached after both confirmations, passes the account,
                        // the folder id and the shared listener to MessagingController.
                        MessagingController.getInstance(AppHolder.getContext()).fetchFolderAsync(account, folderServerId, getListenerOf(FolderDialogs.this));
                        if(onDone != null) {
                            onDone.run();
                        }
                    }
                }, false);
        final Dialog deleteConfirmationDialog = DialogFactory.createDialog(getActivityOf(this),
                0,
                Localizer.getInstance().getString("delete_folder_title", R.string.delete_folder_title),
                confirmationOnlyMessage,
                Localizer.getInstance().getString("yes_action", R.string.yes_action),
                Localizer.getInstance().getString("no_action", R.string.no_action),
                        new Runnable() {
                            @Override
                            public void run() {
                                fullDeleteConfirmationDialog.show();
                            }
                        }, false);
        // Only the first dialog is shown here; the second opens from its action.
        deleteConfirmationDialog.show();

    }


    /**
     * Holder class whose static field gives the lazily created singleton.
     */
    public static class InstanceHolder {
        public static final FolderDialogs instance = new FolderDialogs();
    }

    /**
     * These static accessors read or write the given instance's fields. setProgressDialogOf stores
     * its argument and returns it.
     */
    public static Account getAccountOf(final FolderDialogs fDialogs) {
        return fDialogs.account;
    }

    public static ProgressDialogFragment getProgressDialogOf(final FolderDialogs fDialogs) {
        return fDialogs.progressDialog;
    }

    public static ProgressDialogFragment setProgressDialogOf(final FolderDialogs fDialogs, final ProgressDialogFragment progressDialog) {
        return fDialogs.progressDialog = progressDialog;
    }

    public static Activity getActivityOf(final FolderDialogs fDialogs) {
        return fDialogs.activity;
    }

    public static ActionListener getListenerOf(final FolderDialogs fDialogs) {
        return fDialogs.listener;
    }
}
