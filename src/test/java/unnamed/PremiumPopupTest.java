package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.WindowManager;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.BlueFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The premium popup over the billing stand-in, which answers unpaid unless the test pays. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPopupTest {

    private static final String CONTINUE_T1 = "{\"content\":{\"productId\":\"t1subprod\"}}";

    private final List<Boolean> dismissals = new ArrayList<Boolean>();

    private PremiumPopupFragment showLimitPopup() {
        FragmentActivity activity = Robolectric.buildActivity(BlueFragmentActivity.class).setup().get();
        GemManager.showLimitPopup(activity, "conversation-1", "gem_summarize_limit");
        idle();
        return listened((PremiumPopupFragment) activity.getSupportFragmentManager().findFragmentByTag("premium_popup"));
    }

    private PremiumPopupFragment listened(PremiumPopupFragment popup) {
        popup.setDismissListener(new PremiumPopupFragment.DismissListener() {
            @Override
            public void onDismissed(boolean purchased) {
                dismissals.add(purchased);
            }
        });
        return popup;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page is given once it has loaded. */
    private static String pageData(PremiumPopupFragment popup) {
        ShadowWebView web = shadowOf(popup.webView);
        assertEquals(PremiumView.PAGE_URL, web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(popup.webView, PremiumView.PAGE_URL);
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.premiumPopup.init({"));
        return script;
    }

    private static PremiumActionListener page(PremiumPopupFragment popup) {
        return (PremiumActionListener) shadowOf(popup.webView).getJavascriptInterface("PremiumActionListener");
    }

    @Test
    public void limitPopupListsTheTiersThatBillingReports() {
        PremiumPopupFragment popup = showLimitPopup();

        String data = pageData(popup);
        assertTrue(data, data.contains("\"tiers\":[{\"id\":\"t1subprod\",\"trial\":false}]"));
        assertFalse(data, data.contains("\"current\""));
        assertTrue(data, data.contains("\"rateExceeded\":true"));
        assertTrue(data, data.contains("{\"id\":\"gem\",\"description\":\"Let AI write and summarize your e-mail\",\"title\":\"Generative e-mail\"}"));
        WindowManager.LayoutParams window = popup.getDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        int screenHeight = PremiumPopupFragment.getDisplayMetrics(popup.requireContext()).heightPixels;
        assertEquals((int) (screenHeight * 0.97f), window.height);
    }

    @Test
    public void continueOnATierComesBackUnpaid() {
        PremiumPopupFragment popup = showLimitPopup();

        page(popup).onContinue(CONTINUE_T1);
        idle();

        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(Analytics.getRecorded().contains("trackPurchaseFailed[t1subprod, gem_summarize_limit, gem, false, payment failed]"));
        assertFalse(GemManager.getInstance().isSubscribed());
        assertTrue(popup.isShowing());

        page(popup).onCancelTriggered("cancel");
        idle();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList(false), dismissals);
    }

    @Test
    public void aSubscriberGetsManageSubscription() {
        PremiumPopupFragment popup = showLimitPopup();
        PremiumPopupFragment.billingHelper.reportPaidPurchase(popup.productsById.get("t1subprod"));
        idle();
        assertEquals(Arrays.asList(true), dismissals);
        assertTrue(GemManager.getInstance().isSubscribed());

        PremiumPopupFragment again = showLimitPopup();
        assertTrue(pageData(again).contains("\"current\":{\"id\":\"t1subprod\""));
        page(again).onContinue(CONTINUE_T1);
        idle();

        Intent started = shadowOf(again.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.belroria.blue", started.getDataString());
    }

    @Test
    public void introContinueKeepsTheExplanationFromShowingAgain() {
        FragmentActivity activity = Robolectric.buildActivity(BlueFragmentActivity.class).setup().get();
        PremiumPopupFragment popup = new PremiumPopupFragment();
        Bundle args = new Bundle();
        args.putString("mode", "INTRO");
        popup.setArguments(args);
        popup.show(activity.getSupportFragmentManager(), "intro");
        idle();
        listened(popup);
        assertTrue(pageData(popup).contains("\"view\":\"intro\""));

        page(popup).onContinue("");
        idle();

        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList(true), dismissals);
        assertFalse(BluePreferences.getPreferences(activity).getSharedPreferences()
                .getBoolean("shouldShowGemDialogExplainForFirstTime", true));
    }
}
