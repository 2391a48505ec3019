/*
 * Loads the account named by the activity's intent into three text fields, and writes the form
 * back to that account when the user leaves. The activity must call handleBackPressed on back to
 * save, and must route its managed dialog callbacks to createDialog and prepareDialog for the
 * remove question. Removing an account deletes it in the engine on a background task, deletes it
 * locally, and closes the activity.
 */
package com.belroria.blue.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.apache.commons.lang.StringUtils;

import unnamed.Account;
import unnamed.BackgroundTasks;
import unnamed.InfraBridge;
import unnamed.Localizer;

/**
 * The settings form of the account whose uuid the activity was given under "account". Leaving it
 * stores the form; the account can be removed unless the activity was given "disable_remove".
 */
public class EditAccountFragment extends Fragment {

    /**
     * Dialog id that the activity passes back to createDialog and prepareDialog.
     */
    public static final int DIALOG_REMOVE_ACCOUNT = 1;

    private Account account;
    private EditText description;
    private EditText name;
    private EditText email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The account is looked up again each time the view is created, using the uuid extra
        // "account".
        account = BluePreferences.getPreferences(activity).getAccount(activity.getIntent().getStringExtra("account"));
        View form = inflater.inflate(R.layout.edit_account, container, false);
        description = (EditText) form.findViewById(R.id.account_description);
        name = (EditText) form.findViewById(R.id.account_name);
        email = (EditText) form.findViewById(R.id.account_email);
        // Fields are filled from the account only on a first creation; after recreation the
        // EditTexts restore the user's unsaved typing, and writing the stored values would
        // overwrite it.
        if (savedInstanceState == null) {
            description.setText(account.getDescription());
            name.setText(account.getName());
            email.setText(account.getEmail());
        }
        View remove = form.findViewById(R.id.account_remove);
        remove.setVisibility(activity.getIntent().getBooleanExtra("disable_remove", false) ? View.GONE : View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the activity's managed dialog; createDialog and prepareDialog below
                // respond to this id.
                activity.showDialog(DIALOG_REMOVE_ACCOUNT);
            }
        });
        return form;
    }

    /**
     * Stores the form, tells the engine a changed description or name, and lets the activity close.
     */
    public boolean handleBackPressed() {
        String newDescription = description.getText().toString();
        String newName = name.getText().toString();
        // defaultString turns a null stored value into "", so a null description and an empty
        // field do not count as a change and the engine is not called.
        if (!newDescription.equals(StringUtils.defaultString(account.getDescription()))
                || !newName.equals(StringUtils.defaultString(account.getName()))) {
            // The engine hears only about description or name changes; an email edit is stored
            // locally but not sent here.
            InfraBridge.modifyAccountIdentity(account.getUuid(), newDescription, newName);
        }
        // The form is saved on every back press, whether or not anything changed.
        account.setDescription(newDescription);
        account.setName(newName);
        account.setEmail(email.getText().toString());
        account.save(BluePreferences.getPreferences(getActivity()));
        // Returning false lets the activity continue with its normal back handling and close.
        return false;
    }

    public Dialog createDialog(int id, Bundle args) {
        // Ids that are not this fragment's get null.
        if (id != DIALOG_REMOVE_ACCOUNT) {
            return null;
        }
        Localizer localizer = Localizer.getInstance();
        // The message starts empty; prepareDialog fills it in with the account's email each time
        // the dialog is shown.
        return new AlertDialog.Builder(getActivity())
                .setTitle(localizer.getString("account_remove_title", R.string.account_remove_title))
                .setMessage("")
                .setPositiveButton(localizer.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The uuid is read now, so the background task does not depend on the
                        // account object after its local deletion.
                        final String uuid = account.getUuid();
                        // Only the engine deletion runs off the main thread; the local delete and
                        // the finish below run at once.
                        BackgroundTasks.execute(() -> InfraBridge.deleteAccount(uuid));
                        BluePreferences.getPreferences(getActivity()).deleteAccount(account);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(localizer.getString("cancel_action", R.string.cancel_action), null)
                .create();
    }

    /**
     * Names the account in the question each time it is shown.
     */
    public void prepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == DIALOG_REMOVE_ACCOUNT) {
            ((AlertDialog) dialog).setMessage(Localizer.getInstance().getFormattedString(
                    "account_remove_text", R.string.account_remove_text, account.getEmail()));
        }
    }
}
