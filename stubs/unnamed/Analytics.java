package unnamed;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside analytics service: it sends nothing and only records what it was told,
 * one entry per call, as the call's name followed by its arguments.
 */
public class Analytics {

    private static final List<String> recorded = new ArrayList<String>();
    private static final Analytics instance = new Analytics();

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

    public static void trackClusterOpen(String folderId) {
        record("trackClusterOpen", folderId);
    }

    public static void trackClusterRefresh(String folderId) {
        record("trackClusterRefresh", folderId);
    }

    public static void trackClusterExpanded() {
        record("trackClusterExpanded");
    }

    public static void trackClusterDeleteAll(String folderId, int count) {
        record("trackClusterDeleteAll", folderId, count);
    }

    public static void trackClusterMarkAllRead(String folderId, int count) {
        record("trackClusterMarkAllRead", folderId, count);
    }

    public static void trackIdentitiesChanged(Account account) {
        record("trackIdentitiesChanged", account.getUuid());
    }

    public static Analytics getInstance(Context context) {
        return instance;
    }

    public void setLogLevel(int level) {
        record("setLogLevel", level);
    }

    public static void logError(String message) {
        record("logError", message);
    }

    public static void logException(Exception e) {
        record("logException", e);
    }

    public static void reportException(Exception e) {
        record("reportException", e);
    }

    public static void reportMessageListView(String convId, String[] ids, int count, long date) {
        record("reportMessageListView", convId, Arrays.toString(ids), count, date);
    }

    public static void reportGetAppInfo() {
        record("reportGetAppInfo");
    }

    public static void reportIalAlive() {
        record("reportIalAlive");
    }

    public static void reportIalException(String error, int source) {
        record("reportIalException", error, source);
    }

    public static void reportIalFinishedInit() {
        record("reportIalFinishedInit");
    }

    public static void reportMigrationDataStored() {
        record("reportMigrationDataStored");
    }

    public static void reportMigrationFinished() {
        record("reportMigrationFinished");
    }

    public static void reportRtmReady(String result) {
        record("reportRtmReady", result);
    }

    public static void reportWebReady(String result) {
        record("reportWebReady", result);
    }

    public static void reportBaseAccountRestored(String email, int mailRulesRecovered) {
        record("reportBaseAccountRestored", email, mailRulesRecovered);
    }

    public static void reportOutOfMemory(String callbackId, boolean a, boolean b, String where) {
        record("reportOutOfMemory", callbackId, a, b, where);
    }

    public static void trackWidgetAccount(String accountName, String style) {
        record("trackWidgetAccount", accountName, style);
    }

    public static void setScenario(String scenario) {
        record("setScenario", scenario);
    }

    public static void trackWidgetAdded(String widget) {
        record("trackWidgetAdded", widget);
    }

    public static void reportLogin(String eventId, String email, String message, boolean failed) {
        record("reportLogin", eventId, email, message, failed);
    }

    public static void reportOAuthError(String eventId, Exception e, boolean isCreate, String body, int retries) {
        record("reportOAuthError", eventId, e, isCreate, body, retries);
    }

    public static void reportUnknownPage(String eventId, String url) {
        record("reportUnknownPage", eventId, url);
    }

    public static void logCompose(String source, Account account) {
        record("logCompose", source, account.getUuid());
    }

    public static void logContactClick(String accountKey, String email, String source) {
        record("logContactClick", accountKey, email, source);
    }

    public static void reportServiceClickScreenDisabled() {
        record("reportServiceClickScreenDisabled");
    }

    public static void onScheduledReclustering() {
        record("onScheduledReclustering");
    }

    public static void trackNotificationOpen(int notificationId, String batchId) {
        record("trackNotificationOpen", notificationId, batchId);
    }

    public static void trackNotificationDismiss(int notificationId, String batchId) {
        record("trackNotificationDismiss", notificationId, batchId);
    }

    public static void setSyncing(boolean syncing) {
        record("setSyncing", syncing);
    }

    public static void trackNotificationBatch(String source, List<Message> messages) {
        record("trackNotificationBatch", source, messages.size());
    }

    public static void trackArchive(Account account, List<Message> messages, String folder, String accountUuid, boolean fromList) {
        record("trackArchive", account.getUuid(), messages.size(), folder, accountUuid, fromList);
    }

    public static void trackNotificationAction(String source, long time, long notificationTime, String action, Account account, int count) {
        record("trackNotificationAction", source, action, account == null ? null : account.getUuid(), count);
    }

    public static void logSystemMessageShown(int id, Map<String, String> details) {
        record("logSystemMessageShown", id, details.get("subject"));
    }

    public static void logSystemMessageSkipped(String key, int subtype, String subject, String text, String button, boolean persistent, String reason) {
        record("logSystemMessageSkipped", key, subject, reason);
    }

    public static void trackFolderCreated(String email, String folder, String source) {
        record("trackFolderCreated", email, folder, source);
    }

    public static void trackFolderCreateFailed(String email, String error, String folder, String source) {
        record("trackFolderCreateFailed", email, error, folder, source);
    }

    public static void trackFolderRenamed(String email, String oldFolder, String newFolder) {
        record("trackFolderRenamed", email, oldFolder, newFolder);
    }

    public static void trackFolderRenameFailed(String email, String error, String oldFolder, String newFolder) {
        record("trackFolderRenameFailed", email, error, oldFolder, newFolder);
    }

    public static void trackFolderDeleted(String email, String folder) {
        record("trackFolderDeleted", email, folder);
    }

    public static void trackFolderDeleteFailed(String email, String error, String folder) {
        record("trackFolderDeleteFailed", email, error, folder);
    }
}
