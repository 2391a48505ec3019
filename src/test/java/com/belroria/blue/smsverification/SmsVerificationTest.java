/*
 * Drives the SMS verification activity under Robolectric through its request, code and success
 * steps, with a local verification server started before each test and stopped after it. Each test
 * builds the activity from an intent that carries the server address and the screen texts, then
 * works the fragments' fields and buttons. Background work is awaited by blocking on the
 * fragment's task and then idling the main looper, so the result handling runs before the
 * assertions. Incoming SMS are simulated by broadcasting a hand-built PDU.
 */
package com.belroria.blue.smsverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.smsverification.activity.SmsVerificationMainActivity;
import com.belroria.blue.smsverification.fragment.FragmentSmsVerificationRequestCode;
import com.belroria.blue.smsverification.fragment.FragmentSmsVerificationVerifyCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import unnamed.SmsVerificationServer;
import unnamed.SmsVerificationTexts;

/** The three steps of the SMS phone verification screen, against the stand-in verification server. */
@RunWith(RobolectricTestRunner.class)
public class SmsVerificationTest {

    /**
     * Holds only the national number, because the country code 49 is typed into its own field; the
     * success result is expected to carry this value without the code.
     */
    private static final String PHONE = "1701234567";
    private SmsVerificationServer server;

    @Before
    public void startServer() throws Exception {
        server = new SmsVerificationServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets fixed titles and error texts so the assertions can match them exactly. goToEnterCode
     * also sets DebugMode, so with true the activity opens straight on the code step, without the
     * request step's top image.
     */
    private ActivityController<SmsVerificationMainActivity> start(boolean goToEnterCode) {
        SmsVerificationTexts texts = new SmsVerificationTexts();
        texts.requestTitle = "Your phone";
        texts.verifyTitle = "Enter the code";
        texts.successTitle = "Verified";
        texts.invalidCodeText = "Wrong code";
        texts.invalidCodeCountFormat = "%d tries left";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsVerificationMainActivity.class)
                .putExtra("UserID", 7).putExtra("Token", "t0k").putExtra("DeviceId", 99L)
                .putExtra("ServerAddress", server.getAddress()).putExtra("TextsExtra", texts)
                .putExtra("GoToEnterCode", goToEnterCode).putExtra("DebugMode", goToEnterCode);
        // setup() takes the activity through create, start and resume, so the fragments' views
        // exist when this returns.
        return Robolectric.buildActivity(SmsVerificationMainActivity.class, intent).setup();
    }

    /**
     * get() blocks until the task's background work ends. Its completion is posted to the main
     * looper, and idle() runs it, so the screen shows the outcome before the next assertion.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same title view shows each step's title, so its text tells which step is on screen.
     */
    private static String title(SmsVerificationMainActivity screen) {
        return ((TextView) screen.findViewById(R.id.sms_verification_request_title_tv)).getText().toString();
    }

    /**
     * Relies on fragments[0] being the request step and fragments[1] the code step; after a
     * successful request only the code step stays visible.
     */
    private FragmentSmsVerificationVerifyCode requestCode(SmsVerificationMainActivity screen) throws Exception {
        assertEquals("Your phone", title(screen));
        FragmentSmsVerificationRequestCode request = (FragmentSmsVerificationRequestCode) screen.fragments[0];
        request.countryZipEditText.setText("49");
        request.phoneEditText.setText(PHONE);
        request.sendButton.performClick();
        finish(request.requestTask);
        assertEquals("Enter the code", title(screen));
        assertEquals(View.VISIBLE, screen.fragments[1].getView().getVisibility());
        assertEquals(View.GONE, screen.fragments[0].getView().getVisibility());
        return (FragmentSmsVerificationVerifyCode) screen.fragments[1];
    }

    @Test
    public void requestThenTheRightCodeReachesSuccessWithThePhoneNumber() throws Exception {
        ActivityController<SmsVerificationMainActivity> controller = start(false);
        FragmentSmsVerificationVerifyCode verify = requestCode(controller.get());

        // Typing the full code is enough to start the check, because verifyTask is set without any
        // click on the send button.
        verify.codeEditText.setText(server.codeFor(PHONE));
        finish(verify.verifyTask);
        assertEquals("Verified", title(controller.get()));

        // Turning the device keeps the step and its result.
        SmsVerificationMainActivity screen = controller.recreate().get();
        assertEquals("Verified", title(screen));
        screen.findViewById(R.id.sms_verification_back_to_app_btn).performClick();

        // The result carries the number as typed into the phone field, without the 49 typed into
        // the country field.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(result.getBooleanExtra("IsSuccessful", false));
        assertEquals(PHONE, result.getStringExtra("PhoneNumber"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCodesShowTheTriesLeftUntilTheServerGivesUp() throws Exception {
        SmsVerificationMainActivity screen = start(false).get();
        FragmentSmsVerificationVerifyCode verify = requestCode(screen);
        // A code whose first digit differs from the real one is sure to be wrong: a real code
        // starting with 9 gets 00000, and any other gets 99999.
        String wrong = server.codeFor(PHONE).charAt(0) == '9' ? "00000" : "99999";

        verify.codeEditText.setText(wrong);
        finish(verify.verifyTask);
        // The toast joins invalidCodeText and the filled-in invalidCodeCountFormat with a newline;
        // the first miss leaves 2 tries and the second leaves 1.
        assertEquals("Wrong code\n2 tries left", ShadowToast.getTextOfLatestToast());
        // The wrong code stays in the field, so pressing send checks it again.
        verify.sendButton.performClick();
        finish(verify.verifyTask);
        assertEquals("Wrong code\n1 tries left", ShadowToast.getTextOfLatestToast());
        verify.sendButton.performClick();
        finish(verify.verifyTask);

        // The third miss ends the flow: the activity finishes with RESULT_CANCELED and an empty
        // Message extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("Message"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startingAtTheCodeStepAShortCodeIsNotSent() {
        SmsVerificationMainActivity screen = start(true).get();
        assertEquals("Enter the code", title(screen));
        assertEquals(View.GONE, screen.topImageView.getVisibility());
        FragmentSmsVerificationVerifyCode verify = (FragmentSmsVerificationVerifyCode) screen.fragments[1];

        // Four characters, while the codes used here have five: sending is refused before any task
        // is created, so verifyTask stays null.
        verify.codeEditText.setText("1234");
        verify.sendButton.performClick();

        assertNull(verify.verifyTask);
    }

    @Test
    public void smsFromTheServiceFillsInItsCodeWithTheLeadingZero() throws Exception {
        SmsVerificationMainActivity screen = start(true).get();
        FragmentSmsVerificationVerifyCode verify = (FragmentSmsVerificationVerifyCode) screen.fragments[1];

        // A message from this sender leaves the field empty, while the same kind of text from the
        // next sender fills it in. The code 01234 is kept as text, so its leading zero survives.
        sms("+15555550199", "Your code is 55555");
        assertEquals("", verify.codeEditText.getText().toString());
        sms("+15555550100", "Your code is 01234");
        assertEquals("01234", verify.codeEditText.getText().toString());

        // It was sent; the server issued no code for this user.
        finish(verify.verifyTask);
        // The server answers 422, and the toast shows the generic error text followed by that
        // status.
        assertEquals("Unknown error\nResponse Code: 422", ShadowToast.getTextOfLatestToast());
    }

    private static void sms(String from, String body) {
        // Sent as the platform's SMS_RECEIVED broadcast with a one-element pdus array; idling the
        // looper then runs the registered receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(from, body)}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU from an international number, with a UCS-2 body. */
    private static byte[] smsPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading plus, since every caller passes an international number starting with
        // +.
        String digits = from.substring(1);
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes: 11 for 15555550199.
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits are packed two per byte with each pair's order swapped, and an odd count is
        // padded with F. For example, 15555550199 becomes bytes 0x51 0x55 0x55 0x05 0x91 0xF9.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        // Each character takes two bytes, so "Your code is 01234" takes 36 bytes, and the length
        // written after the header is that byte count.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(new byte[]{0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0}, 0, 9);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
