/*
 * Edits each account's rich signature in a RichSignatureEditor built from the stored accounts, and
 * writes the results back to preferences. onCreate creates one AccountSignatureItem per account,
 * or shows a toast and finishes if there are none. Back navigation, whether hardware or the home
 * button, checks hasUnsavedChanges and offers a choice to save or discard. persistSignatures
 * copies each edited signature into its Account, stages all the saves on one editor and commits
 * them on a background thread. The footer option asks for confirmation only when it is being
 * turned off, and a menu item toggles a global setting that leaves signatures out of replies.
 */
package com.belroria.blue.richSignatures;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;
import com.belroria.blue.fragment.SettingsFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.AppHelper;
import unnamed.SignatureFooterDialog;
import unnamed.RichSignatureEditor;
import unnamed.AccountSignatureItem;
import unnamed.CommonStrings;
import unnamed.Account;
import unnamed.Localizer;

public class RichTextSignatureActivity extends BlueActivity implements RichSignatureEditor.OptionListener {
    public ScrollView scrollView;
    public RichSignatureEditor signatureEditor;

    /**
     * The back-confirmation dialog calls this static form to reach persistSignatures.
     */
    public static void saveSignatures(RichTextSignatureActivity activity) {
        activity.persistSignatures();
    }

    /**
     * Accounts are looked up by the editor's UUID keys. The plain text, the rich form and the
     * images are all copied, and each account is staged on one shared editor. Only the commit and
     * SettingsFragment.saveAccounts run on the new thread, so a caller can finish the activity
     * straight after this returns.
     */
    public final void persistSignatures() {
        final BluePreferences prefs = BluePreferences.getPreferences(this);
        final SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();

        final Hashtable<String, RichSignatureEditor.SignatureData> signatures = signatureEditor.getSignatures();
        final List<Account> accounts = new ArrayList<>();

        for (String accountUuid : signatures.keySet()) {
            Account account = BluePreferences.getPreferences(this).getAccount(accountUuid);

            RichSignatureEditor.SignatureData signature = signatures.get(accountUuid);
            account.setSignature(signature.signature);
            account.setRichSignature(signature.richSignature);
            account.setSignatureImages(signature.signatureImages);

            account.save(prefs, editor);
            accounts.add(account);
        }

        // Save the signatures to disk
        Thread t = new Thread() {
            public void run() {
                // The staged values are committed synchronously on this thread before the accounts
                // are handed to SettingsFragment.saveAccounts.
                editor.commit();
                SettingsFragment.saveAccounts(accounts, prefs, true);
            }
        };
        t.start();


    }

    @Override
    public void onOptionChanged(boolean enableOption, final String accountUuid) {
        // Turning the footer off needs confirmation, and the dialog cannot be cancelled, so the
        // user has to choose. With disable true the flag becomes false and the editor's option
        // goes off; with disable false the flag and the option are set back on.
        if (!enableOption) {
            SignatureFooterDialog dialog = SignatureFooterDialog.newInstance(accountUuid);
            dialog.setCancelable(false);
            dialog.setListener(new SignatureFooterDialog.Listener() {
                @Override
                public void onResult(boolean disable) {
                    BluePreferences prefs = BluePreferences.getPreferences(
                        RichTextSignatureActivity.this);

                    Account account = prefs.getAccount(accountUuid);
                    account.setSignatureFooterEnabled(!disable);
                    account.save(prefs);

                    signatureEditor.setOptionEnabled(accountUuid, !disable);
                }
            });
            dialog.show(getSupportFragmentManager(), "signature_footer_confirmation");
        } else {
            // never trigger dialog, just immediately set the flag to true
            BluePreferences prefs = BluePreferences.getPreferences(RichTextSignatureActivity.this);
            Account account = prefs.getAccount(accountUuid);
            account.setSignatureFooterEnabled(true);
            account.save(prefs);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor receives every result first, so it can take in a picked image; the alert
        // below then depends only on resultCode, not on requestCode.
        signatureEditor.onActivityResult(requestCode, resultCode, data);
        // The image chosen for the signature could not be opened
        if (resultCode
            == 113) {
            Localizer l = Localizer.getInstance();
            String fileAccessText = l.getString("unable_to_open_image", R.string.unable_to_open_image);
            // The localized message is a format string, and the app name fills its placeholder.
            String text = String.format(fileAccessText, l.getAppName());

            new AlertDialog.Builder(this)
                    .setMessage(text)
                    .setNeutralButton(CommonStrings.ok, null)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // A change to the text, its rich form or its images asks whether to save it.
        if (hasUnsavedChanges()) {
            Localizer l = Localizer.getInstance();
            String title = l.getString("settings_custom_signature", R.string.settings_custom_signature);
            String text = l.getString("save_or_discard_custom_signature_instructions_fmt", R.string.save_or_discard_custom_signature_instructions_fmt);
            String okayMessage = l.getString("okay_action", R.string.okay_action);
            String cancelMessage = l.getString("cancel_action", R.string.cancel_action);
            // The dialog cannot be cancelled, so back or an outside touch cannot dismiss it. Both
            // buttons finish the activity, and only the positive one saves; the save starts its
            // commit thread before finish is called.
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(okayMessage,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    saveSignatures(RichTextSignatureActivity.this);
                                    finish();
                                }
                            })
                    .setNegativeButton(cancelMessage,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
        }
        else {
            // With nothing changed, back behaves as usual.
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rich_signature_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // One entry is built per stored account, in getAccounts order, with its UUID, description,
        // plain signature, footer flag and color.
        List<Account> accounts = BluePreferences.getPreferences(this).getAccounts();
        final ArrayList<AccountSignatureItem> accountEntries = new ArrayList<>();
        for (Account account : accounts) {
            accountEntries.add(
                    new AccountSignatureItem(account.getUuid(),
                            account.getDescription(),
                            account.getSignature(),
                            account.isSignatureFooterEnabled(),
                            account.getColor()));
        }

        scrollView = (ScrollView) findViewById(R.id.rich_signature_scroll_view);

        // With no accounts the editor is never created and the activity finishes after the toast;
        // the null check in onDestroy covers this path.
        if(accountEntries.size()==0)
        {
            AppHelper.makeToast(this, Localizer.getInstance().getString("rich_text_error", R.string.rich_text_error), true).show();
            finish();

        }
        else {
            // Passing savedInstanceState lets the editor restore edits after the activity is
            // recreated, and this activity is registered as its option listener.
            signatureEditor = new RichSignatureEditor(this, scrollView, accountEntries, savedInstanceState, this, false);

            getSupportActionBar().setTitle(Localizer.getInstance().getString("settings_rich_signatures", R.string.settings_rich_signatures));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.signature_option, menu);
        Localizer l = Localizer.getInstance();
        // Both item titles are replaced with localized strings, and the overflow icon is tinted to
        // the action bar's text color.
        menu.findItem(R.id.more_menu).setTitle(l.getString("more_action", R.string.more_action));
        menu.findItem(R.id.signature_on_reply).setTitle(Localizer.getInstance().getString("no_signature_on_reply", R.string.no_signature_on_reply));
        int color = Blue.getActionBarTextColor(this);
        AppHelper.tintMenuIcon(menu.findItem(R.id.more_menu), R.drawable.ic_action_overflow, color);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (signatureEditor != null)
            signatureEditor.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home goes through onBackPressed so that the unsaved-changes prompt applies to it as
            // well.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.signature_on_reply:
                // The setting flips in memory at once and is written on the thread pool. The toast
                // text is read after the flip, so when the setting is now on, the "disable"
                // message is shown.
                Blue.setNoSignatureForReply(!Blue.isNoSignatureForReply());

                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = BluePreferences.getPreferences(RichTextSignatureActivity.this).getSharedPreferences().edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                });
                String message = Blue.isNoSignatureForReply() ? Localizer.getInstance().getString("no_signature_on_reply_toast_disable", R.string.no_signature_on_reply_toast_disable) : Localizer.getInstance().getString("no_signature_on_reply_toast_enable", R.string.no_signature_on_reply_toast_enable);
                Toast t = AppHelper.makeToast(this, message, false);
                // A text toast has no view of its own from API 30 on, hence the null check.
                if (t.getView() != null) {
                    TextView tv = (TextView)t.getView().findViewById(android.R.id.message);
                    if (tv!=null) tv.setGravity(Gravity.CENTER);
                }
                t.show();
                return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The editor adds its own state to the bundle so that onCreate can hand it back after
        // recreation.
        signatureEditor.onSaveInstanceState(outState);
    }

    /**
     * Stops at the first account whose plain signature differs from the stored one, or whose rich
     * form (images included) differs from that of the stored plain signature the editor starts
     * from.
     */
    public final boolean hasUnsavedChanges() {
        boolean result = false;
        Hashtable<String, RichSignatureEditor.SignatureData> signatures = signatureEditor.getSignatures();

        for (String k : signatures.keySet()) {
            BluePreferences prefs = BluePreferences.getPreferences(this);
            Account account = prefs.getAccount(k);
            // Example: the stored signature is "Hi" and the editor's plain text is still "Hi", but
            // its rich form now holds bold text, so the second test differs and the method returns
            // true.
            if (!signatures.get(k).signature.equals(account.getSignature())
                    || !signatures.get(k).richSignature.equals(Html.toHtml(new SpannableString(account.getSignature())))) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu needs no per-display changes; returning true keeps it shown.
        return true;
    }
}
