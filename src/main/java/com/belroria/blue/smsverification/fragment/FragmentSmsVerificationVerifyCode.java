/*
 * Runs the code-entry step: a five-character code, typed or filled in from an incoming SMS, is
 * sent through SmsLoader with the server address, token, device id and user id held by the hosting
 * activity. The loader reports back through onVerifyResult, which either stores the result and
 * switches to the success fragment, shows a toast, or finishes the activity with a failure result.
 * A receiver registered in onCreateView copies a five-digit tail from messages sent by one fixed
 * number into the field, and the text watcher then submits it. onCreateView must run before
 * onFragmentShown or any callback, since it sets the views and activity reference they use.
 */
package com.belroria.blue.smsverification.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.blue.smsverification.activity.SmsVerificationMainActivity;

import unnamed.LayoutIds;
import unnamed.SmsDebugger;
import unnamed.SmsLoader;
import unnamed.VerificationResult;
import unnamed.ViewIds;

/**
 * The second step in the verification process. User enters the code sent to them via SMS which is sent to the
 * service along with their user/tokens for verification.
 */
public class FragmentSmsVerificationVerifyCode extends Fragment implements SmsVerificationMainActivity.ShowCallback, SmsLoader.Callback {
    public EditText codeEditText;
    public Button sendButton;
    public TextView instructionTv;
    public ProgressDialog progressDialog;

    /**
     * Holds the most recent verification request, so that a new submission can cancel it first.
     */
    public AsyncTask<String, Void, VerificationResult> verifyTask;

    public SmsLoader smsLoader;
    public SmsVerificationMainActivity activity;
    public BroadcastReceiver smsReceiver;

    // Show the view for this fragment and cache some handles to views we'll need later.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver registered here is unregistered in onDestroyView, so the two calls must stay paired.
        registerSmsReceiver();
        View parentView = inflater.inflate(LayoutIds.fragment_sms_verification_verify_code, container, false);
        activity = (SmsVerificationMainActivity) getActivity();

        instructionTv = (TextView) parentView.findViewById(ViewIds.sms_verification_code_instruction_tv);
        codeEditText = (EditText) parentView.findViewById(ViewIds.sms_verification_verify_code_et);
        sendButton = (Button) parentView.findViewById(ViewIds.sms_verification_send_btn);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        smsLoader = new SmsLoader(this); // Loader for getting the validation

        // Set up the send button's action
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        // Submit the code when the send action is pressed on the keyboard
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int count) {
                // Auto-submits only when the length becomes exactly five, whether the text was
                // typed or set by the SMS receiver. For example, pasting six characters at once
                // does not trigger it, but the send button still sends them.
                if (charSequence.length() == 5) {
                    submitCode();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters through the activity that registered the receiver, so later SMS broadcasts
        // no longer reach a receiver tied to views that are gone.
        getActivity().unregisterReceiver(smsReceiver);
    }

    // Sends the entered code for verification.
    public final void submitCode() {
        final String code = codeEditText.getText().toString();
        // Codes shorter than five characters are ignored without any dialog or message; longer
        // codes are still sent.
        if (code.length() < 5) {
            return;
        }
        if (SmsDebugger.isEnabled())
            SmsDebugger.getInstance().onCodeSubmitted(code);

        progressDialog.setMessage(activity.texts.verifyingMessage); // Show the progress dialog
        progressDialog.show();

        // Any earlier task is cancelled before a new one starts, so verifyTask always refers to
        // the latest submission.
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }

        // The request option and extra come from the texts object in the launch intent, alongside
        // the credentials read by readIntentExtras.
        verifyTask = smsLoader.startVerification(activity.serverAddress, activity.token,
                code, activity.deviceId, activity.userId,
                activity.texts.verifyRequestOption, activity.texts.verifyRequestExtra);

        final InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);

    }

    @Override
    public void onVerifyResult(VerificationResult result) {
        if (SmsDebugger.isEnabled())
            SmsDebugger.getInstance().onResultReceived(result);
        // The dialog is dismissed on every callback, including a null result, which otherwise
        // leaves the screen unchanged with no message.
        progressDialog.dismiss();

        // Result returned
        if (result != null) {
            // Only 202 moves forward and only 405 ends the activity; every other code shows a
            // toast and leaves the field for another try.
            switch (result.responseCode) {
                case 202:
                    // Stored on the activity before switching, because the success fragment's
                    // onFragmentShown reads it and finishWithResult returns it to the caller.
                    activity.verificationResult = result;
                    // Show success screen
                    activity.showFragment(2);
                    break;
                case 403:
                    // For example, with an invalidCodeCount of 2, the count format is filled with
                    // 2 and appended on its own line under the invalid-code text.
                    String text = activity.texts.invalidCodeText + "\n" + String.format(activity.texts.invalidCodeCountFormat, result.invalidCodeCount);
                    if (activity.debugMode)
                        text += "\nResponse Code: " + result.responseCode;

                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    break;
                case 405:
                    // Finishes with a failure result and an empty message, which the caller
                    // receives in the result intent's Message extra.
                    activity.finishWithResult(false, "");
                    activity.finish();
                    break;
                case 422:
                case 423:
                case 503:
                    text = "Unknown error";
                    if (activity.debugMode)
                        text += "\nResponse Code: " + result.responseCode;

                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Unlisted codes get a fixed message, and unlike the other branches no
                    // response code is added, even in debug mode.
                    text = "ERROR";
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onFragmentShown() {
        activity.topImageView.setVisibility(View.GONE);

        instructionTv.setText(activity.texts.codeInstructionText);

        sendButton.setText(activity.texts.sendButtonText);
        codeEditText.setHint(activity.texts.codeHint);

        // Allow the user to input their code immediately
        codeEditText.requestFocus();

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(codeEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
        intentFilter.addAction(SMS_ACTION);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(SMS_ACTION)) {
                    Bundle bundle = intent.getExtras();
                    SmsMessage[] msgs = null;
                    if (bundle != null) {
                        //---retrieve the SMS message received---
                        try {
                            // Each entry in the pdus extra is one raw message part. A missing
                            // extra makes pdus null, and the resulting exception is caught below.
                            Object[] pdus = (Object[]) bundle.get("pdus");
                            msgs = new SmsMessage[pdus.length];
                            for (int i = 0; i < msgs.length; i++) {
                                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                                String From = msgs[i].getOriginatingAddress();
                                // Messages from any other sender are skipped, so ordinary texts
                                // never fill the field.
                                if (From.equals("+15555550100")) {
                                    // A body shorter than five characters makes the substring call
                                    // throw; the catch absorbs this and skips any remaining parts.
                                    // A valid five-digit tail set into the field fires the
                                    // TextWatcher, which submits it at once.
                                    String Body = msgs[i].getMessageBody();
                                    // The code is the last five characters of the message
                                    String code = Body.substring(Body.length() - 5);
                                    // A non-numeric tail leaves the field untouched. Leading
                                    // zeros stay, so "01234" is entered as "01234".
                                    if (code.matches("\\d{5}"))
                                        getCodeEditText(FragmentSmsVerificationVerifyCode.this).setText(code);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Registered on the hosting activity rather than the fragment, which is why onDestroyView
        // unregisters it there.
        getActivity().registerReceiver(smsReceiver, intentFilter);
    }

    public static void submitFromView(FragmentSmsVerificationVerifyCode fragment) {
        fragment.submitCode();
    }

    public static Button getSendButton(FragmentSmsVerificationVerifyCode fragment) {
        return fragment.sendButton;
    }

    public static EditText getCodeEditText(FragmentSmsVerificationVerifyCode fragment) {
        return fragment.codeEditText;
    }
}
