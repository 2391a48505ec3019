/*
 * Edits an account's composition settings: name, email, always-Bcc address and an optional
 * signature placed before or after quoted text. The account is found by UUID from the "account"
 * intent extra, or from saved state when that holds one. The fields are filled from it, and the
 * signature section is shown only while its checkbox is ticked. Back writes the fields into the
 * account and saves it through BluePreferences. A returned activity result saves the account and
 * finishes.
 */
package com.belroria.blue.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import unnamed.Account;

public class AccountSetupComposition extends BlueActivity {
    public EditText nameInput;
    public EditText emailInput;
    public EditText alwaysBccInput;
    public CheckBox useSignatureCheckBox;
    public EditText signatureInput;
    public RadioButton signatureBeforeQuotedRadio;
    public RadioButton signatureAfterQuotedRadio;
    public LinearLayout signatureLayout;

    public Account account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String accountUUID = getIntent().getStringExtra("account");
        account = BluePreferences.getPreferences(this).getAccount(accountUUID);

        setContentView(R.layout.account_setup_composition);

        // A UUID in saved state replaces the intent one, and the account is looked up again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("account")) {
                accountUUID = savedInstanceState.getString("account");
                account = BluePreferences.getPreferences(this).getAccount(accountUUID);
            }
        }

        nameInput = (EditText) findViewById(R.id.account_name);
        nameInput.setText(account.getName());
        emailInput = (EditText) findViewById(R.id.account_email);
        emailInput.setText(account.getEmail());
        alwaysBccInput = (EditText) findViewById(R.id.account_always_bcc);
        alwaysBccInput.setText(account.getAlwaysBcc());

        signatureLayout = (LinearLayout) findViewById(R.id.account_signature_layout);

        useSignatureCheckBox = (CheckBox) findViewById(R.id.account_signature_use);
        boolean useSignature = account.getSignatureUse();
        // The checkbox is set before the listener is attached, so this does not fire the listener,
        // whose views are not yet assigned.
        useSignatureCheckBox.setChecked(useSignature);

        useSignatureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signatureLayout.setVisibility(View.VISIBLE);
                    // Ticking again reloads the stored signature and position from the account,
                    // replacing text typed before the box was cleared.
                    signatureInput.setText(account.getSignature());

                    boolean isSignatureBeforeQuotedText = account.isSignatureBeforeQuotedText();
                    signatureBeforeQuotedRadio.setChecked(isSignatureBeforeQuotedText);
                    signatureAfterQuotedRadio.setChecked(!isSignatureBeforeQuotedText);
                } else {
                    signatureLayout.setVisibility(View.GONE);
                }
            }

        });
        signatureInput = (EditText) findViewById(R.id.account_signature);
        signatureBeforeQuotedRadio = (RadioButton) findViewById(R.id.account_signature_location_before_quoted_text);
        signatureAfterQuotedRadio = (RadioButton) findViewById(R.id.account_signature_location_after_quoted_text);

        // Sets up the same state the listener would give for the initial checkbox value.
        if (useSignature) {
            signatureInput.setText(account.getSignature());

            boolean isSignatureBeforeQuotedText = account.isSignatureBeforeQuotedText();
            signatureBeforeQuotedRadio.setChecked(isSignatureBeforeQuotedText);
            signatureAfterQuotedRadio.setChecked(!isSignatureBeforeQuotedText);
        } else {
            signatureLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the UUID under the key that onCreate checks on recreation.
        outState.putSerializable("account", account.getUuid());
    }

    public final void saveAccount() {
        account.setEmail(emailInput.getText().toString());
        account.setAlwaysBcc(alwaysBccInput.getText().toString());
        account.setName(nameInput.getText().toString());
        account.setSignatureUse(useSignatureCheckBox.isChecked());
        // Signature text and position are written only while ticked; when cleared, the stored
        // signature is left as it was and only the use flag changes.
        if (useSignatureCheckBox.isChecked()) {
            account.setSignature(signatureInput.getText().toString());
            account.setSignatureBeforeQuotedText(signatureBeforeQuotedRadio.isChecked());
        }

        account.save(BluePreferences.getPreferences(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Saves the account as it stands, without reading the input fields, then closes the
        // screen.
        account.save(BluePreferences.getPreferences(this));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Saves before super, which ends the activity.
        saveAccount();
        super.onBackPressed();
    }
}
