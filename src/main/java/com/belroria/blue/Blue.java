/*
 * Sets up the process. onCreate stores the Application in app, loads every global setting from the
 * shared preferences into static fields, and starts the engine. It also keeps a count of the
 * visible screens through ScreenCounter. The rest of the app reads and changes these statics
 * through the getters and setters, and nothing is stored until a caller passes an editor to save
 * and commits it. Many static helpers reach the system through app, so they only work after
 * onCreate has run. At start, the stored build number picks which sync trigger the inbound alarm
 * is scheduled with.
 */
package com.belroria.blue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.belroria.analytics.DisconnectBroadcastReceiver;
import com.belroria.blue.activity.SwipeMenuReorderActivity;
import com.belroria.blue.provider.utils.inbound.InboundAlarm;

import org.apache.commons.lang.mutable.MutableInt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AnalyticsHelper;
import unnamed.AppHelper;
import unnamed.ErrorReporter;
import unnamed.FontSizes;
import unnamed.InfraService;
import unnamed.Logger;
import unnamed.MessagingConnectionManager;
import unnamed.NotificationPolicy;
import unnamed.TaskLogger;
import unnamed.UMColors;

/**
 * The application: holds the process-wide state and the global settings. The settings are read from
 * {@link BluePreferences}' SharedPreferences at start, and {@link #save(SharedPreferences.Editor)}
 * writes them back under the same keys. At start it also starts the mail engine ({@link InfraService})
 * and the log of its task reports.
 */
public class Blue extends Application {

    /**
     * Set at the very start of onCreate and null before it, which is what isAlive reports.
     * getDozeState, getCurrentOrientation, getBuild and the build checks all dereference it.
     */
    public static Application app;

    /**
     * Either this flag or logFilesEnabled raises calculateLogLevel from Log.WARN to Log.DEBUG.
     */
    public static boolean DEBUG = false;
    /** Shows developer hints, such as the saved sync username. */
    public static boolean DEV_MODE = false;

    /** The longest a wake lock of the background work keeps the device awake. */
    public static final long MANUAL_WAKE_LOCK_TIMEOUT = 2 * 60 * 1000L;

    /**
     * Whether a person's mail opens in the people list (PeopleMessageList).
     */
    public static boolean isShowPeopleScreen = true;

    /**
     * The actions that swipes, the e-mail bar, multi-edit and notifications offer; an editor lists
     * them in this order.
     */
    public enum SwipeMenuAction {
        /**
         * The constants are stored by name in comma-joined lists. Renaming one silently drops it
         * from every saved list on the next load, while reordering the constants changes nothing
         * stored.
         */
        ARCHIVE, CONFIGURE, DELETE, DONE, LATER_OPTIONS, MARK_ALL, MORE, MOVE, NEXT_PREV, PRINT,
        QUICK_REPLY, READ, REPLY, REPLY_ALL, SHOW_ORIGINAL, SPAM, STAR
    }

    /** The look of the dark theme: DARK grey or BLACK. */
    public enum Theme {
        /**
         * Stored by name under the key "theme". Renaming a constant makes load throw
         * IllegalArgumentException for anyone who saved the old name.
         */
        LIGHT, DARK, BLACK
    }

    /**
     * Created on the first getThreadPool call and guarded by that method's class lock.
     */
    private static ExecutorService threadPool;
    /**
     * Set in onCreate, so isInBackground must not be called before it.
     */
    private static ScreenCounter screens;
    private static Theme blueTheme;
    /**
     * Filled from the same preferences inside load; the instance itself is never replaced.
     */
    private static final FontSizes fontSizes = new FontSizes();

    private static boolean allowLeftLongSwipe;
    private static boolean allowRightLongSwipe;
    private static boolean registerInviteCompleted;
    private static boolean magicSyncFinished;
    private static boolean wasSuccessfulMagicSync;
    private static boolean globalSettingsPosted;
    private static boolean noSignatureForReply;
    private static boolean showNotificationPromoAlertDialog;
    private static boolean isNotShowServiceClickScreen;
    private static boolean requiresWhatsNewDialog;
    private static boolean imailEnabled;
    private static boolean shouldShowGemDialogExplainForFirstTime;
    private static boolean showKeyboardInMoveScreen;
    private static boolean dockTabsToBottom;
    private static boolean enabledFolderTree;
    private static boolean hideQuotedText;
    private static int lightThemeIndex;
    private static boolean darkThemeInvertIcons;
    private static boolean stickyReplyOptions;
    private static boolean autoDownloadOnWiFi;
    private static boolean wearFullNotifications;
    private static boolean shouldReplyGoToConversation;
    private static boolean showConversations;
    private static boolean wrapFolderNames;
    private static boolean showSpamExplanation;
    public static boolean sForceAccountsRefresh;
    private static long lastScheduledReclustering;
    private static long initialDm2InstallOrUpgradeDate;
    private static int gcmComebackId;
    private static int gcmComebackIdAccountAdd;
    private static int gcmComebackIdSignupSuccess;
    private static int autoDownloadMessagesSize;
    private static int daysToSyncInternal;
    private static int sendUndoDelaySecondsOption;
    /**
     * -1 means no build was ever stored, which onCreate takes as a fresh install.
     */
    private static int prevBuild;
    private static String onRTMReadyResult;
    private static String onWebReadyResult;
    private static int easDaysToSyncInternal;
    private static int otherDaysToSyncInternal;
    private static boolean logFilesEnabled;
    private static boolean gemCountryCodeAllowedBasic;
    private static NotificationPolicy.Mode notificationMode;
    private static String appInfo;
    private static int appUserId;
    private static final AnalyticsHelper analyticsHelper = new AnalyticsHelper();

    /**
     * The name of the folder that holds what could not be stored elsewhere; no picker offers it.
     */
    public static final String ERROR_FOLDER_NAME = "Errors";

    /**
     * A build for the app's developers, which lets web pages be inspected; this one is not.
     */
    public static final boolean BLUE_DEBUG = false;
    /** While set, the store's changes don't update the home-screen widgets. */
    public static boolean disableWidgetUpdates;
    /**
     * Each list holds actions in display order and may contain the same action twice. The lists
     * are set by load or the setters and written back by save as comma-joined names.
     */
    private static List<SwipeMenuAction> leftSwipeActions;
    private static List<SwipeMenuAction> rightSwipeActions;
    private static List<SwipeMenuAction> emailActions;
    private static List<SwipeMenuAction> multiEditViewActions;
    private static List<SwipeMenuAction> notificationViewActions;
    private static List<SwipeMenuAction> wearNotifActions;
    private static List<SwipeMenuAction> emailViewShortcutActions;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: load's neighbours, the build checks and ScreenCounter all reach the
        // application through this field.
        app = this;
        // Loading before anything else runs means the fields, prevBuild among them, hold stored
        // values rather than Java's zero defaults when the alarm is scheduled below.
        load(BluePreferences.getPreferences(this).getSharedPreferences());
        InfraService.start(this);
        // Called only to create the singleton at start; the returned instance is not kept.
        TaskLogger.getInstance();
        screens = new ScreenCounter();
        // Registered before any activity can start, so the count begins at zero and every start is
        // matched by a stop.
        registerActivityLifecycleCallbacks(screens);
        AppHelper.refreshServices(this, false);
        // prevBuild of -1 gives INSTALL. Otherwise a stored build equal to the installed
        // versionCode gives REGULAR, and any other gives UPGRADE (stored 41 against installed 42,
        // for example). areDatabasesUpToDate is only evaluated when prevBuild isn't -1.
        InboundAlarm.scheduleAlarm(this, prevBuild == -1 ? InboundAlarm.SyncTrigger.INSTALL
                : areDatabasesUpToDate() ? InboundAlarm.SyncTrigger.REGULAR : InboundAlarm.SyncTrigger.UPGRADE);
    }

    /**
     * Counts the screens in sight; when the last goes, the app's live channels are closed.
     */
    private static class ScreenCounter implements ActivityLifecycleCallbacks {
        /**
         * Activities started and not yet stopped.
         */
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When moving from one screen to the next, the new one starts before the old one
            // stops. The count therefore goes 1, 2, 1 and only reaches zero when the last visible
            // screen stops.
            if (--started == 0) {
                // An explicit broadcast aimed at DisconnectBroadcastReceiver in this app.
                app.sendBroadcast(new Intent(app, DisconnectBroadcastReceiver.class));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * No screen of the app is in sight.
     */
    public static boolean isInBackground() {
        // Also true at start, before the first activity has started.
        return screens.started == 0;
    }

    public static boolean isAlive() {
        // False only before onCreate has stored the instance.
        return app != null;
    }

    /**
     * Being synchronized keeps two first callers from creating two pools. The cached pool starts a
     * new thread when none is idle, so submitted tasks never wait in a queue.
     */
    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }

    /**
     * Every key read here is written back by save under the same name and type; a key with no
     * stored value takes the default shown. Renaming a key in one place but not the other loses
     * the stored value.
     */
    private static void load(SharedPreferences prefs) {
        allowLeftLongSwipe = prefs.getBoolean("allowLeftLongSwipe", false);
        allowRightLongSwipe = prefs.getBoolean("allowRightLongSwipe", false);
        registerInviteCompleted = prefs.getBoolean("registerInviteCompleted", false);
        magicSyncFinished = prefs.getBoolean("magicSyncFinished", false);
        wasSuccessfulMagicSync = prefs.getBoolean("wasSuccessfulMagicSync", false);
        globalSettingsPosted = prefs.getBoolean("globalSettingsPosted", false);
        noSignatureForReply = prefs.getBoolean("noSignatureForReply", false);
        showNotificationPromoAlertDialog = prefs.getBoolean("showNotificationPromoAlertDialog", true);
        isNotShowServiceClickScreen = prefs.getBoolean("isNotShowServiceClickScreen", false);
        requiresWhatsNewDialog = prefs.getBoolean("requiresWhatsNewDialog", false);
        imailEnabled = prefs.getBoolean("imailEnabled", false);
        shouldShowGemDialogExplainForFirstTime = prefs.getBoolean("shouldShowGemDialogExplainForFirstTime", true);
        showKeyboardInMoveScreen = prefs.getBoolean("showKeyboardInMoveScreen", true);
        dockTabsToBottom = prefs.getBoolean("dockTabsToBottom", false);
        enabledFolderTree = prefs.getBoolean("enabledFolderTree", true);
        hideQuotedText = prefs.getBoolean("hideQuotedText", false);
        lightThemeIndex = prefs.getInt("lightThemeIndex", 0);
        darkThemeInvertIcons = prefs.getBoolean("darkThemeInvertIcons", false);
        stickyReplyOptions = prefs.getBoolean("stickyReplyOptions", false);
        autoDownloadOnWiFi = prefs.getBoolean("autoDownloadOnWiFi", true);
        wearFullNotifications = prefs.getBoolean("wearFullNotifications", false);
        shouldReplyGoToConversation = prefs.getBoolean("shouldReplyGoToConversation", false);
        showConversations = prefs.getBoolean("showConversations", true);
        wrapFolderNames = prefs.getBoolean("wrapFolderNames", false);
        showSpamExplanation = prefs.getBoolean("showSpamExplanation", true);
        lastScheduledReclustering = prefs.getLong("lastScheduledReclustering", 0);
        initialDm2InstallOrUpgradeDate = prefs.getLong("initialDm2InstallOrUpgradeDate", 0);
        gcmComebackId = prefs.getInt("gcmComebackId", 0);
        gcmComebackIdAccountAdd = prefs.getInt("gcmComebackIdAccountAdd", 0);
        gcmComebackIdSignupSuccess = prefs.getInt("gcmComebackIdSignupSuccess", 0);
        autoDownloadMessagesSize = prefs.getInt("autoDownloadMessagesSize", 32768);
        daysToSyncInternal = prefs.getInt("daysToSyncInternal", 30);
        sendUndoDelaySecondsOption = prefs.getInt("sendUndoDelaySecondsOption", 5);
        // The -1 default is how onCreate recognises a fresh install.
        prevBuild = prefs.getInt("prevBuild", -1);
        onRTMReadyResult = prefs.getString("onRTMReadyResult", null);
        onWebReadyResult = prefs.getString("onWebReadyResult", null);
        easDaysToSyncInternal = prefs.getInt("easDaysToSyncInternal", 30);
        otherDaysToSyncInternal = prefs.getInt("otherDaysToSyncInternal", 30);
        logFilesEnabled = prefs.getBoolean("logFilesEnabled", false);
        gemCountryCodeAllowedBasic = prefs.getBoolean("gemCountryCodeAllowedBasic", false);
        // The stored string must be a Mode name: valueOf throws IllegalArgumentException on any
        // other, and save only ever writes name().
        notificationMode = NotificationPolicy.Mode.valueOf(prefs.getString("notificationMode", NotificationPolicy.Mode.ALL.name()));
        appInfo = prefs.getString("appInfo", null);
        appUserId = prefs.getInt("appUserId", 0);
        // Same rule as notificationMode, with LIGHT as the default.
        blueTheme = Theme.valueOf(prefs.getString("theme", Theme.LIGHT.name()));
        fontSizes.load(prefs);
        // A list keeps the editor's defaults until it is first saved; from then on, even an empty
        // stored list is used as it is.
        leftSwipeActions = loadActions(prefs, "leftSwipeActions", SwipeMenuReorderActivity.getDefaultQuickActions());
        rightSwipeActions = loadActions(prefs, "rightSwipeActions", SwipeMenuReorderActivity.getDefaultRightSwipeActions());
        emailActions = loadActions(prefs, "emailActions", SwipeMenuReorderActivity.getDefaultArchiveActions());
        multiEditViewActions = loadActions(prefs, "multiEditViewActions", SwipeMenuReorderActivity.getDefaultMultiEditActions());
        notificationViewActions = loadActions(prefs, "notificationViewActions", SwipeMenuReorderActivity.getDefaultQuickReplyActions());
        wearNotifActions = loadActions(prefs, "wearNotifActions", SwipeMenuReorderActivity.getDefaultReplyActions());
        emailViewShortcutActions = loadActions(prefs, "emailViewShortcutActions", SwipeMenuReorderActivity.getEmptyActionList());
    }

    /**
     * A list is stored as its action names joined by commas; a name no action has any more is
     * skipped.
     */
    private static List<SwipeMenuAction> loadActions(SharedPreferences prefs, String key, List<SwipeMenuAction> defaults) {
        // Null means the key was never stored, so the defaults apply. save stores an empty list as
        // an empty string, and that loads back as an empty list rather than the defaults.
        String names = prefs.getString(key, null);
        if (names == null) {
            return defaults;
        }
        List<SwipeMenuAction> actions = new ArrayList<SwipeMenuAction>();
        // The stored order and any repeats are kept. For example, "READ,GONE,STAR,READ" gives
        // READ, STAR, READ, because GONE matches no action.
        for (String name : TextUtils.split(names, ",")) {
            // Enum names are unique, so each stored name adds at most one action.
            for (SwipeMenuAction action : SwipeMenuAction.values()) {
                if (action.name().equals(name)) {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /**
     * Writes every global setting into the editor; the caller commits or applies it.
     */
    public static void save(SharedPreferences.Editor editor) {
        // The order of the puts doesn't matter, since nothing is written until the caller's commit
        // or apply.
        editor.putBoolean("allowLeftLongSwipe", allowLeftLongSwipe);
        editor.putInt("lightThemeIndex", lightThemeIndex);
        editor.putBoolean("darkThemeInvertIcons", darkThemeInvertIcons);
        editor.putBoolean("stickyReplyOptions", stickyReplyOptions);
        editor.putBoolean("allowRightLongSwipe", allowRightLongSwipe);
        editor.putBoolean("registerInviteCompleted", registerInviteCompleted);
        editor.putBoolean("magicSyncFinished", magicSyncFinished);
        editor.putBoolean("wasSuccessfulMagicSync", wasSuccessfulMagicSync);
        editor.putBoolean("globalSettingsPosted", globalSettingsPosted);
        editor.putBoolean("noSignatureForReply", noSignatureForReply);
        editor.putBoolean("showNotificationPromoAlertDialog", showNotificationPromoAlertDialog);
        editor.putBoolean("isNotShowServiceClickScreen", isNotShowServiceClickScreen);
        editor.putBoolean("requiresWhatsNewDialog", requiresWhatsNewDialog);
        editor.putBoolean("imailEnabled", imailEnabled);
        editor.putBoolean("shouldShowGemDialogExplainForFirstTime", shouldShowGemDialogExplainForFirstTime);
        editor.putBoolean("showKeyboardInMoveScreen", showKeyboardInMoveScreen);
        editor.putBoolean("dockTabsToBottom", dockTabsToBottom);
        editor.putBoolean("enabledFolderTree", enabledFolderTree);
        editor.putBoolean("hideQuotedText", hideQuotedText);
        editor.putBoolean("autoDownloadOnWiFi", autoDownloadOnWiFi);
        editor.putBoolean("wearFullNotifications", wearFullNotifications);
        editor.putBoolean("shouldReplyGoToConversation", shouldReplyGoToConversation);
        editor.putBoolean("showConversations", showConversations);
        editor.putBoolean("wrapFolderNames", wrapFolderNames);
        editor.putBoolean("showSpamExplanation", showSpamExplanation);
        editor.putLong("lastScheduledReclustering", lastScheduledReclustering);
        editor.putLong("initialDm2InstallOrUpgradeDate", initialDm2InstallOrUpgradeDate);
        editor.putInt("gcmComebackId", gcmComebackId);
        editor.putInt("gcmComebackIdAccountAdd", gcmComebackIdAccountAdd);
        editor.putInt("gcmComebackIdSignupSuccess", gcmComebackIdSignupSuccess);
        editor.putInt("autoDownloadMessagesSize", autoDownloadMessagesSize);
        editor.putInt("daysToSyncInternal", daysToSyncInternal);
        editor.putInt("sendUndoDelaySecondsOption", sendUndoDelaySecondsOption);
        editor.putInt("prevBuild", prevBuild);
        // Under the Editor contract a null value removes the key, so a null result loads back as
        // null.
        editor.putString("onRTMReadyResult", onRTMReadyResult);
        editor.putString("onWebReadyResult", onWebReadyResult);
        editor.putInt("easDaysToSyncInternal", easDaysToSyncInternal);
        editor.putInt("otherDaysToSyncInternal", otherDaysToSyncInternal);
        editor.putBoolean("logFilesEnabled", logFilesEnabled);
        editor.putBoolean("gemCountryCodeAllowedBasic", gemCountryCodeAllowedBasic);
        // Never null once load has run, since valueOf either returns a Mode or throws.
        editor.putString("notificationMode", notificationMode.name());
        editor.putString("appInfo", appInfo);
        editor.putInt("appUserId", appUserId);
        // join writes each element's toString, which for these enum constants is their name, so
        // loadActions can parse the string back.
        editor.putString("leftSwipeActions", TextUtils.join(",", leftSwipeActions));
        editor.putString("rightSwipeActions", TextUtils.join(",", rightSwipeActions));
        editor.putString("emailActions", TextUtils.join(",", emailActions));
        editor.putString("multiEditViewActions", TextUtils.join(",", multiEditViewActions));
        editor.putString("notificationViewActions", TextUtils.join(",", notificationViewActions));
        editor.putString("wearNotifActions", TextUtils.join(",", wearNotifActions));
        editor.putString("emailViewShortcutActions", TextUtils.join(",", emailViewShortcutActions));
    }

    /**
     * The getters and setters below touch only the static fields. A change outlives the process
     * only once save has written it and the editor is committed.
     */
    public static boolean isAllowLeftLongSwipe() {
        return allowLeftLongSwipe;
    }

    public static void setAllowLeftLongSwipe(boolean value) {
        allowLeftLongSwipe = value;
    }

    public static boolean isAllowRightLongSwipe() {
        return allowRightLongSwipe;
    }

    public static void setAllowRightLongSwipe(boolean value) {
        allowRightLongSwipe = value;
    }

    public static boolean isRegisterInviteCompleted() {
        return registerInviteCompleted;
    }

    public static void setRegisterInviteCompleted(boolean value) {
        registerInviteCompleted = value;
    }

    public static boolean isMagicSyncFinished() {
        return magicSyncFinished;
    }

    public static void setMagicSyncFinished(boolean value) {
        magicSyncFinished = value;
    }

    public static void setWasSuccessfulMagicSync(boolean value) {
        wasSuccessfulMagicSync = value;
    }

    /** Whether the global settings have been handed to the engine for the other devices. */
    public static boolean globalSettingsPosted() {
        return globalSettingsPosted;
    }

    public static void setGlobalSettingsPosted(boolean value) {
        globalSettingsPosted = value;
    }

    public static boolean isNoSignatureForReply() {
        return noSignatureForReply;
    }

    public static void setNoSignatureForReply(boolean value) {
        noSignatureForReply = value;
    }

    public static boolean isShowNotificationPromoAlertDialog() {
        return showNotificationPromoAlertDialog;
    }

    public static void setShowNotificationPromoAlertDialog(boolean value) {
        showNotificationPromoAlertDialog = value;
    }

    public static void setIsNotShowServiceClickScreen(boolean value) {
        isNotShowServiceClickScreen = value;
    }

    public static void setRequiresWhatsNewDialog(boolean value) {
        requiresWhatsNewDialog = value;
    }

    public static void setImailEnabled(boolean value) {
        imailEnabled = value;
    }

    public static void setsShouldShowGemDialogExplainForFirstTime(boolean value) {
        shouldShowGemDialogExplainForFirstTime = value;
    }

    /**
     * The store takes subscriptions and one-time purchases alike.
     */
    public static boolean areSubscriptionsPurchasesSupported() {
        // Fixed answers rather than settings; neither is loaded or saved.
        return true;
    }

    public static boolean areOneTimePurchasesSupported() {
        return true;
    }

    public static boolean isShowKeyboardInMoveScreen() {
        return showKeyboardInMoveScreen;
    }

    public static boolean isDockTabsToBottom() {
        return dockTabsToBottom;
    }

    public static boolean isEnabledFolderTree() {
        return enabledFolderTree;
    }

    public static Theme getBlueTheme() {
        return blueTheme;
    }

    public static FontSizes getFontSizes() {
        return fontSizes;
    }

    public static boolean isHideQuotedText() {
        return hideQuotedText;
    }

    public static boolean isAutoDownloadOnWiFi() {
        return autoDownloadOnWiFi;
    }

    public static boolean isWearFullNotifications() {
        return wearFullNotifications;
    }

    public static boolean isShouldReplyGoToConversation() {
        return shouldReplyGoToConversation;
    }

    public static boolean showConversations() {
        return showConversations;
    }

    public static boolean isShowSpamExplanation() {
        return showSpamExplanation;
    }

    public static void setShowSpamExplanation(boolean show) {
        showSpamExplanation = show;
    }

    public static boolean wrapFolderNames() {
        return wrapFolderNames;
    }

    /**
     * The inbox is kept offline whatever its age (no days-to-sync limit).
     */
    public static boolean isInboxNoOfflineSyncLimit() {
        // With the default of 30 the inbox is limited to that many days; with 0 or any negative
        // value it is not limited.
        return daysToSyncInternal <= 0;
    }

    public static boolean isOtherNoOfflineSyncLimit() {
        // The same rule, applied to the other folders through otherDaysToSyncInternal.
        return otherDaysToSyncInternal <= 0;
    }

    public enum DozeState {
        DOZE_ENABLED, DOZE_DISABLED
    }

    /**
     * Doze holds the app's background work back unless the user let the app out of it.
     */
    public static DozeState getDozeState() {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations reports whether this package is exempt from battery
        // optimisation, and an exempt package maps to DOZE_DISABLED.
        return power.isIgnoringBatteryOptimizations(app.getPackageName()) ? DozeState.DOZE_DISABLED : DozeState.DOZE_ENABLED;
    }

    public static MessagingConnectionManager getMessagingConnectionManager() {
        return MessagingConnectionManager.INSTANCE;
    }

    public static long getLastScheduledReclustering() {
        return lastScheduledReclustering;
    }

    public static void setLastScheduledReclustering(long value) {
        lastScheduledReclustering = value;
    }

    public static void setInitialDm2InstallOrUpgradeDate(long value) {
        initialDm2InstallOrUpgradeDate = value;
    }

    public static void setGcmComebackId(int value) {
        gcmComebackId = value;
    }

    public static void setGcmComebackIdAccountAdd(int value) {
        gcmComebackIdAccountAdd = value;
    }

    public static void setGcmComebackIdSignupSuccess(int value) {
        gcmComebackIdSignupSuccess = value;
    }

    public static int getAutoDownloadMessagesSize() {
        return autoDownloadMessagesSize;
    }

    public static int getDaysToSyncInternal() {
        return daysToSyncInternal;
    }

    public static int getSendUndoDelaySecondsOption() {
        return sendUndoDelaySecondsOption;
    }

    public static String getOnRTMReadyResult() {
        return onRTMReadyResult;
    }

    public static void setOnRTMReadyResult(String value) {
        onRTMReadyResult = value;
    }

    public static int getEasDaysToSyncInternal() {
        return easDaysToSyncInternal;
    }

    public static int getOtherDaysToSyncInternal() {
        return otherDaysToSyncInternal;
    }

    /**
     * The boolean field is boxed on return.
     */
    public static Boolean isLogFilesEnabled() {
        return logFilesEnabled;
    }

    public static boolean isGemCountryCodeAllowedBasic() {
        return gemCountryCodeAllowedBasic;
    }

    public static NotificationPolicy.Mode getNotificationMode() {
        return notificationMode;
    }

    /**
     * The app info an earlier install left for the engine, else null.
     */
    public static String getAppInfo() {
        return appInfo;
    }

    /**
     * The user's id at the sign-up service, 0 before sign-up. (A static getUserId() would clash with
     * the framework's hidden Context.getUserId().)
     */
    public static int getAppUserId() {
        return appUserId;
    }

    public static void setAppUserId(int value) {
        appUserId = value;
    }

    /**
     * One helper for the whole process, created when the class loads.
     */
    public static AnalyticsHelper getAnalyticsHelper() {
        return analyticsHelper;
    }

    public static int calculateLogLevel() {
        // Log.DEBUG when either the build flag or the user's log-files setting is on, otherwise
        // Log.WARN.
        return DEBUG || logFilesEnabled ? Log.DEBUG : Log.WARN;
    }

    public static void log(String format, Object... args) {
        Logger.debug(format, args);
    }

    public static void notifyException(Throwable error, Map<String, String> details) {
        // String.valueOf prints a null map as "null" rather than throwing; the error is then also
        // handed to ErrorReporter.
        Log.e("Blue", String.valueOf(details), error);
        ErrorReporter.report(error);
    }

    public static int getCurrentOrientation() {
        // One of the Configuration ORIENTATION_ constants for the app's current resources.
        return app.getResources().getConfiguration().orientation;
    }

    public static int getBuild() {
        try {
            // A lookup of the app's own package. A failed lookup returns 0 here, whereas
            // currentBuild throws for the same case.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getOnWebReadyResult() {
        return onWebReadyResult;
    }

    public static void setOnWebReadyResult(String value) {
        onWebReadyResult = value;
    }

    /**
     * Each getter returns the field's list itself, not a copy, and each setter keeps the caller's
     * list as it is.
     */
    public static List<SwipeMenuAction> getLeftSwipeActions() {
        return leftSwipeActions;
    }

    public static void setLeftSwipeActions(List<SwipeMenuAction> actions) {
        leftSwipeActions = actions;
    }

    public static List<SwipeMenuAction> getRightSwipeActions() {
        return rightSwipeActions;
    }

    public static void setRightSwipeActions(List<SwipeMenuAction> actions) {
        rightSwipeActions = actions;
    }

    public static List<SwipeMenuAction> getEmailActions() {
        return emailActions;
    }

    public static void setEmailActions(List<SwipeMenuAction> actions) {
        emailActions = actions;
    }

    public static List<SwipeMenuAction> getMultiEditViewActions() {
        return multiEditViewActions;
    }

    public static void setMultiEditViewActions(List<SwipeMenuAction> actions) {
        multiEditViewActions = actions;
    }

    public static List<SwipeMenuAction> getNotificationViewActions() {
        return notificationViewActions;
    }

    public static void setNotificationViewActions(List<SwipeMenuAction> actions) {
        notificationViewActions = actions;
    }

    public static List<SwipeMenuAction> getWearNotifActions() {
        return wearNotifActions;
    }

    public static void setWearNotifActions(List<SwipeMenuAction> actions) {
        wearNotifActions = actions;
    }

    public static List<SwipeMenuAction> getEmailViewShortcutActions() {
        return emailViewShortcutActions;
    }

    public static void setEmailViewShortcutActions(List<SwipeMenuAction> actions) {
        emailViewShortcutActions = actions;
    }

    public static int getLightThemeIndex() {
        return lightThemeIndex;
    }

    public static boolean isDarkThemeInvertIcons() {
        return darkThemeInvertIcons;
    }

    /**
     * Whether the bottom bar stays while the list scrolls.
     */
    public static boolean isStickyReplyOptions() {
        return stickyReplyOptions;
    }

    public static int getBottomBarItemsColor(Context context) {
        // The same colour resource as getActionbarColor, read through the given context's
        // resources.
        return context.getResources().getColor(R.color.action_bar);
    }

    /**
     * The labels of message dates: the time for today's, else the date.
     */
    public static final DatesCache mDatesCache = new DatesCache();

    /**
     * Holds no state; the app shares the single instance kept in mDatesCache.
     */
    public static class DatesCache {
        public static class Label {
            public CharSequence display;
        }

        /**
         * unit is set to 0 when the label is a time of day, 1 when it is a date.
         */
        public Label get(Context context, long date, MutableInt unit) {
            // Each call builds a fresh Label. Whether the date is today follows the device's clock
            // and time zone, and unit must not be null because it is always written.
            boolean today = DateUtils.isToday(date);
            unit.setValue(today ? 0 : 1);
            Label label = new Label();
            label.display = DateUtils.formatDateTime(context, date,
                    today ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
            return label;
        }
    }

    public static int getActionbarColor(Context context) {
        return context.getResources().getColor(R.color.action_bar);
    }

    public static int getActionBarTextColor(Context context) {
        return context.getResources().getColor(R.color.action_bar_text);
    }

    /**
     * The build whose databases are stored, -1 before the first upgrade.
     */
    public static int getPrevBuild() {
        return prevBuild;
    }

    public static boolean areDatabasesUpToDate() {
        // Compares the stored build with the installed versionCode; a stored -1 against an
        // installed 42, for example, gives false.
        return prevBuild == currentBuild();
    }

    /**
     * Records the databases as current for this build; the caller saves.
     */
    public static void setDatabasesUpToDate() {
        // Until the editor passed to save is committed, the next start still finds the old
        // prevBuild and schedules an UPGRADE trigger.
        prevBuild = currentBuild();
    }

    private static int currentBuild() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Unlike getBuild, a failed lookup throws rather than returning 0, so the database
            // check never compares against a made-up build.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The people screens in the app's colours: light background, dark text, the bar's colour for
     * what can be tapped.
     */
    public static UMColors getUMColors(Context context) {
        // ARGB colours with full alpha; the third follows the action bar colour resource, so it
        // changes whenever that resource does.
        return new UMColors(0xffffffff, 0xff212121, getActionbarColor(context));
    }

    /**
     * The device as the people screens name it: maker, model and Android version.
     */
    public static String getIntegrationDeviceInfo() {
        // Joined as the maker, a space, the model, then "; Android " and the release string.
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "; Android " + android.os.Build.VERSION.RELEASE;
    }

    /**
     * Fixed answers for the people screens, not stored settings.
     */
    public static boolean isShowDeletedContacts() {
        return false;
    }

    public static boolean isGroupsFeatureEnabled() {
        return true;
    }
}
