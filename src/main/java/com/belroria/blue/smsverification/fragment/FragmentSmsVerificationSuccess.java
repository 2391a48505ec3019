/*
 * Shows the last step of SMS verification. When the hosting SmsVerificationMainActivity makes this
 * fragment visible, it fills its views from the activity's texts and stored verification result,
 * and its button closes the activity reporting success. onCreateView must run before
 * onFragmentShown, since onFragmentShown uses the views and activity reference set there.
 */
package com.belroria.blue.smsverification.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.blue.smsverification.activity.SmsVerificationMainActivity;

import unnamed.LayoutIds;
import unnamed.ViewIds;

/**
 * Fragment that displays a success message when the phone is verified.
 */
public class FragmentSmsVerificationSuccess extends Fragment implements SmsVerificationMainActivity.ShowCallback {
    public SmsVerificationMainActivity activity;

    public TextView successTv;
    public TextView sentSmsVerifyTv;
    public Button backToAppButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(LayoutIds.fragment_sms_verification_success, container, false);
        // Cached here because both the click listener and onFragmentShown read the activity's
        // public fields.
        activity = (SmsVerificationMainActivity) getActivity();

        successTv = (TextView) parentView.findViewById(ViewIds.sms_verification_success_tv);

        sentSmsVerifyTv = (TextView) parentView.findViewById(ViewIds.sms_verification_sent_sms_verify_tv);

        // Hook up the next button to finish the activity
        backToAppButton = (Button) parentView.findViewById(ViewIds.sms_verification_back_to_app_btn);
        backToAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before finish, so the caller receives success with a null
                // message. When a verification result is stored, the result also carries the phone
                // number and that result.
                activity.finishWithResult(true, null);
                activity.finish();
            }
        });
        return parentView;
    }

    @Override
    public void onFragmentShown() {
        activity.topImageView.setVisibility(View.VISIBLE);

        successTv.setText(activity.texts.successTitle);

        backToAppButton.setText(activity.texts.backToAppText);

        // Relies on verificationResult already being set, as the verify step does before it
        // switches to this fragment.
        if (activity.verificationResult.showSentSmsVerify) {
            sentSmsVerifyTv.setVisibility(View.VISIBLE);
            sentSmsVerifyTv.setText(activity.texts.sentSmsVerifyText);
        } else
            sentSmsVerifyTv.setVisibility(View.GONE);
    }

}
