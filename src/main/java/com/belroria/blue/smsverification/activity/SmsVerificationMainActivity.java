package com.belroria.blue.smsverification.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.SmsVerificationSdk;
import unnamed.SmsVerificationStore;
import unnamed.SmsVerificationTexts;
import unnamed.VerificationResult;
import unnamed.ViewIds;

/**
 * Main activity for SMS verification. Transitions between three fragments to allow user to request and verify an SMS
 * code sent to their phone.
 */
public class SmsVerificationMainActivity extends AppCompatActivity {

    public int appIconId;
    public int userId;
    public String token;
    public long deviceId;
    public String serverAddress;
    public boolean goToEnterCode;
    public boolean debugMode = false;
    public SmsVerificationTexts texts;
    public VerificationResult verificationResult;
    public Fragment[] fragments;
    public String[] titles;
    public TextView titleTextView;
    public View topImageView;
    /**
     * Index into fragments and titles: 0 request, 1 verify, 2 success. It is saved under "FRAG".
     */
    public int currentFragment;

    /**
     * An interface to notify fragments in this activity when they are shown.
     */
    public interface ShowCallback {
        void onFragmentShown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SmsVerificationSdk.init(getApplicationContext());

        setContentView(LayoutIds.activity_activity_sms_verification);

        titleTextView = (TextView) findViewById(ViewIds.sms_verification_request_title_tv);

        // read data from the intent
        readIntentExtras();

        // An AppIconID extra that is absent defaults to 0, and the logo views are then left as
        // laid out.
        if (appIconId != 0) {
            ImageView logo = (ImageView) findViewById(ViewIds.sms_verification_logo_iv);
            logo.setImageResource(appIconId);

            TextView logotv = (TextView) findViewById(ViewIds.sms_verification_logo_tv);
            logotv.setText(texts.logoText);
        }

        // Cache handles to the fragments for later usage as well as cache their respective titles.
        setupFragments();

        // Restore the fragment and state
        currentFragment = 0;
        if (savedInstanceState != null && savedInstanceState.containsKey("VERIFICATION_RESULT")) {
            // Restore verification result if there was one
            verificationResult = (VerificationResult) savedInstanceState.getSerializable("VERIFICATION_RESULT");
        }
        // Restore which fragment we were on; without a saved state this fails and the start fragment is chosen
        try {
            currentFragment = savedInstanceState.getInt("FRAG");
        } catch (Exception ex) {
            // goToEnterCode applies only on a fresh start. A restored index always takes
            // precedence.
            if (goToEnterCode)
                currentFragment = 1;
        }

        // This must be found before showFragment, because each fragment's onFragmentShown sets its
        // visibility.
        topImageView = findViewById(ViewIds.sms_verification_activity_top_image_iv);

        // Display the fragment
        showFragment(currentFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persist state across before this activity goes to the background and may be destroyed
        outState.putInt("FRAG", currentFragment);
        // A null verificationResult is stored too. The key then exists, so onCreate restores null.
        outState.putSerializable("VERIFICATION_RESULT", verificationResult);
    }

    /**
     * Reads values we expect to be passed as extras bundled into the intent to launch this activity.
     */
    public final void readIntentExtras() {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        userId = extras.getInt("UserID");
        token = extras.getString("Token");
        appIconId = extras.getInt("AppIconID", 0);

        deviceId = extras.getLong("DeviceId");
        serverAddress = extras.getString("ServerAddress");
        texts = (SmsVerificationTexts) extras.getSerializable("TextsExtra");
        // Defaults to false, so the request step is shown first unless the caller asks otherwise.
        goToEnterCode = extras.getBoolean("GoToEnterCode");
        debugMode = extras.getBoolean("DebugMode");
    }

    /**
     * Sets the appropriate success/failure result. Optionally accepts a message to
     * display when the user returns.
     */
    public void finishWithResult(boolean success, String message) {
        Intent result = new Intent();
        result.putExtra("IsSuccessful", success);
        result.putExtra("Message", message);
        // Phone number and result are attached only once a result exists. The verify step sets it
        // on a 202 response.
        if (verificationResult != null) {
            result.putExtra("PhoneNumber", SmsVerificationStore.getPhoneNumber(this));
            result.putExtra("VerifyResult", verificationResult);
        }

        // This only records the result. Callers must still call finish(), as the success button
        // and the 405 case do.
        setResult(success ? RESULT_OK : RESULT_CANCELED, result);
    }

    /**
     * Set up the titles and references to the fragments accessible via the shared fragment manager.
     */
    public final void setupFragments() {
        // Must run after readIntentExtras, since the titles come from texts. The three slots match
        // the indices passed to showFragment.
        titles = new String[3];
        fragments = new Fragment[3];
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragments[0] = fragmentManager.findFragmentById(ViewIds.sms_verification_request_fragment);
        fragments[1] = fragmentManager.findFragmentById(ViewIds.sms_verification_verify_fragment);
        fragments[2] = fragmentManager.findFragmentById(ViewIds.sms_verification_success_fragment);
        titles[0] = texts.requestTitle;
        titles[1] = texts.verifyTitle;
        titles[2] = texts.successTitle;
    }

    /**
     * Swap the fragment and set the respective title. Asks that fragment to load/display the latest
     * data.
     */
    public void showFragment(int index) {
        // index must be 0 to 2. Any other value swaps out all three fragments and leaves the title
        // unchanged. Every fragment must implement ShowCallback or the cast throws.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        currentFragment = index;

        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                // Update as we swap in this fragment
                ((ShowCallback) fragments[i]).onFragmentShown();
                transaction.show(fragments[i]);
                // Set the title
                titleTextView.setText(titles[i]);
            } else {
                // Swap out unused fragments
                transaction.hide(fragments[i]);
            }
        }

        transaction.commit();
    }

}
