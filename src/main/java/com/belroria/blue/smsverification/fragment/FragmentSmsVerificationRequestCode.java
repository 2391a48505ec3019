/*
 * Runs the phone-number step of SMS verification. onCreateView binds the fields and wires the
 * button to requestCode, which checks the input, stores it through SmsVerificationStore, asks for
 * RECEIVE_SMS and starts SmsLoader's request. SmsLoader reports back through onVerifyResult, which
 * re-enables the button and on 202 moves to fragment 1. onFragmentShown, called by the activity,
 * sets the texts. The activity field is set in onCreateView and must be in place before any of the
 * other methods run.
 */
package com.belroria.blue.smsverification.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belroria.blue.R;
import com.belroria.blue.smsverification.activity.SmsVerificationMainActivity;

import unnamed.SmsLoader;
import unnamed.SmsVerificationStore;
import unnamed.VerificationResult;

/**
 * The first step in the verification process. The user enters the country calling code and the phone
 * number, which are stored and sent to the service, which sends the code by SMS; then the code step is
 * shown.
 */
public class FragmentSmsVerificationRequestCode extends Fragment implements SmsVerificationMainActivity.ShowCallback, SmsLoader.Callback {
    public EditText countryZipEditText;
    public EditText phoneEditText;
    public Button sendButton;

    /**
     * Holds the request started last; each send replaces it.
     */
    public AsyncTask<String, Void, VerificationResult> requestTask;
    public SmsLoader smsLoader;
    public SmsVerificationMainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_sms_verification_request_code, container, false);
        activity = (SmsVerificationMainActivity) getActivity();

        countryZipEditText = (EditText) parentView.findViewById(R.id.sms_verification_country_zip_et);
        phoneEditText = (EditText) parentView.findViewById(R.id.sms_verification_phone_et);
        sendButton = (Button) parentView.findViewById(R.id.sms_verification_request_btn);

        // Built with this fragment as its callback, so results arrive in onVerifyResult.
        smsLoader = new SmsLoader(this);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        return parentView;
    }

    // Stores the number and asks the service to send the code to it.
    public final void requestCode() {
        final String countryZip = countryZipEditText.getText().toString().trim();
        final String phoneNumber = phoneEditText.getText().toString().trim();
        // Only one to four digits pass, so the later parseInt cannot overflow. For example, " 44 "
        // is trimmed to 44 and "0044" parses to 44, while "12345" or "+44" stop here silently with
        // the button still enabled.
        if (!countryZip.matches("\\d{1,4}") || phoneNumber.isEmpty()) {
            return;
        }
        SmsVerificationStore.setPhoneNumber(activity, phoneNumber);
        SmsVerificationStore.setCountryZip(activity, Integer.parseInt(countryZip));
        // The code step fills in the code from the SMS when it may read it.
        requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 0);

        // Disabled until onVerifyResult, so repeated taps do not start parallel requests.
        sendButton.setEnabled(false);
        // The permission dialog does not block: the request is sent at once, whatever the user
        // answers.
        requestTask = smsLoader.startRequest(activity.serverAddress, activity.token, phoneNumber, Integer.parseInt(countryZip),
                activity.deviceId, activity.userId);
    }

    @Override
    public void onVerifyResult(VerificationResult result) {
        sendButton.setEnabled(true);
        // A null result shows no message; the button has already been re-enabled, so the user can
        // try again.
        if (result == null) {
            return;
        }
        if (result.responseCode == 202) {
            activity.showFragment(1);
        } else {
            // Outside debug mode the toast hides the response code.
            Toast.makeText(activity, activity.debugMode ? "ERROR\nResponse Code: " + result.responseCode : "ERROR",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFragmentShown() {
        // Called each time the activity shows this step, so the hints and the button text follow
        // activity.texts as it stands at that moment.
        activity.topImageView.setVisibility(View.VISIBLE);

        countryZipEditText.setHint(activity.texts.countryZipHint);
        phoneEditText.setHint(activity.texts.phoneHint);
        sendButton.setText(activity.texts.sendButtonText);
    }
}
