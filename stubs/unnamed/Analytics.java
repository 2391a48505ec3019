package unnamed;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the outside analytics service: it sends nothing and only records what it was told,
 * one entry per call, as the call's name followed by its arguments.
 */
public class Analytics {

    private static final List<String> recorded = new ArrayList<String>();

    private static synchronized void record(String call, Object... args) {
        recorded.add(call + Arrays.toString(args));
    }

    public static synchronized List<String> getRecorded() {
        return new ArrayList<String>(recorded);
    }

    public static void initialize(Application application, Context context) {
        record("initialize", application);
    }

    public static void trackPurchaseClicked(String sku, String source, String feature, boolean highlight) {
        record("trackPurchaseClicked", sku, source, feature, highlight);
    }

    public static void trackPremiumPopupCanceled() {
        record("trackPremiumPopupCanceled");
    }

    public static void trackPurchaseCanceled(String productId, String source, String feature, boolean highlight) {
        record("trackPurchaseCanceled", productId, source, feature, highlight);
    }

    public static void trackPurchaseFailed(String productId, String source, String feature, boolean highlight, String reason) {
        record("trackPurchaseFailed", productId, source, feature, highlight, reason);
    }

    public static void trackPurchaseSucceeded(String productId, String source, String feature, boolean highlight) {
        record("trackPurchaseSucceeded", productId, source, feature, highlight);
    }

    public static void trackUpgradeComplete() {
        record("trackUpgradeComplete");
    }

    public static void trackUpgradeSkipped() {
        record("trackUpgradeSkipped");
    }

    public static void setUpgradeResult(boolean success) {
        record("setUpgradeResult", success);
    }

    public static void logFacebookFollow() {
        record("logFacebookFollow");
    }

    public static void logTwitterFollow() {
        record("logTwitterFollow");
    }

    public static void logLinkClick(String url, String title) {
        record("logLinkClick", url, title);
    }

    public static void logScreen(String screen) {
        record("logScreen", screen);
    }

    public static void logWhatsNewClose(String baseUrl, String action, long activeSeconds, long onScreenSeconds) {
        record("logWhatsNewClose", baseUrl, action, activeSeconds, onScreenSeconds);
    }

    public static void trackScreen(String screen) {
        record("trackScreen", screen);
    }

    public static void trackEvent(String category, String action, long value, long secondValue) {
        record("trackEvent", category, action, value, secondValue);
    }

    public static void trackIdentitiesChanged(Account2 account) {
        record("trackIdentitiesChanged", account.getUuid());
    }
}
