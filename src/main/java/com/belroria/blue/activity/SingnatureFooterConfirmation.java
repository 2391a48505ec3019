/*
 * Shows a localized confirmation screen about a signature footer for the account named by the
 * launching intent's "account" extra. confirmationBtn finishes with RESULT_CANCELED and no data.
 * dismissBtn finishes with RESULT_OK and returns the same account under the same "account" key.
 * The title and all four texts come from Localizer lookups, and the title is set before
 * super.onCreate runs.
 */
package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroria.blue.R;

import unnamed.Localizer;

public class SingnatureFooterConfirmation extends BlueActivity {

    /**
     * Read once in onCreate; it is null when the extra is absent, and dismissBtn then returns
     * null.
     */
    public String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Localizer localizer = Localizer.getInstance();

        setTitle(localizer.getString("settings_signature_screen", R.string.settings_signature_screen));

        super.onCreate(savedInstanceState);

        // Get the account from the intent
        Intent intent = getIntent();
        account = intent.getStringExtra("account");

        setContentView(R.layout.signature_footer_confirmation);

        findViewById(R.id.confirmationBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No result intent is attached, so the caller receives this code with null
                        // data.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
        );

        findViewById(R.id.dismissBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        // Returns the incoming account under the key it arrived with, so the
                        // result names the account it applies to.
                        resultIntent.putExtra("account", account);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
        );

        ((TextView) findViewById(R.id.signature_title_tv))
                .setText(
                        localizer.getFormattedString("signature_title_v2", R.string.signature_title_v2, localizer.getAppName())
                );

        ((TextView) findViewById(R.id.signature_request_tv))
                .setText(
                        localizer.getString("signature_request", R.string.signature_request)
                );

        ((TextView) findViewById(R.id.confirmationBtn))
                .setText(
                        localizer.getString("signature_confirm", R.string.signature_confirm)
                );

        ((TextView) findViewById(R.id.dismissBtn))
                .setText(
                        localizer.getString("signature_dismiss", R.string.signature_dismiss)
                );
    }
}
