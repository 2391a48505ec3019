/*
 * Batches widget refreshes. updateWidgetsFor sends APPWIDGET_UPDATE broadcasts to the installed
 * list widgets, then scheduleUpdate counts the request and starts a one-shot 5000 ms timer if none
 * is running. When it fires, UpdateTask calls WidgetProvider.updateAllWidgets once for all
 * requests counted so far, resets the count and clears the timer. scheduleUpdate and UpdateTask
 * hold the same class lock. The singleton instance keeps trackedKeys, the account ids read from
 * every installed widget's configuration, which decides whether an account-specific request leads
 * to any update.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zallatro.WidgetConfiguration;
import com.zallatro.WidgetProvider;
import com.zallatro.WidgetProviderTransparent;
import com.belroria.blue.Blue;
import com.belroria.blue.activity.UnreadWidgetConfiguration;
import com.belroria.blue.provider.UnreadWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetUpdater {

    /**
     * Requests counted since the last refresh; it is only tested for being above zero and then
     * reset.
     */
    public static int pendingUpdates = 0;
    /**
     * Null means no refresh is scheduled; non-null means a timer is waiting to run UpdateTask.
     */
    public static Timer updateTimer = null;

    public static int setPendingUpdates(int newValue) {
        pendingUpdates = newValue;
        return pendingUpdates;
    }

    public static int getPendingUpdates() {
        return pendingUpdates;
    }

    public static Timer setUpdateTimer(Timer newValue) {
        updateTimer = newValue;
        return updateTimer;
    }

    public static Timer getUpdateTimer() {
        return updateTimer;
    }

    public static class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // Held against scheduleUpdate, so that a request either is counted in this refresh or
            // finds the timer cleared and starts a new one.
            synchronized (WidgetUpdater.class) {
                if (WidgetUpdater.getPendingUpdates() > 0) {
                    WidgetProvider.updateAllWidgets();
                    WidgetUpdater.setPendingUpdates(0);
                }
                // Cancelling from inside its own task lets this run finish and then stops the
                // timer's thread.
                if (WidgetUpdater.getUpdateTimer() != null)
                    WidgetUpdater.getUpdateTimer().cancel();

                // Clearing the field is what lets the next scheduleUpdate start a fresh Timer.
                WidgetUpdater.setUpdateTimer(null);
            }
        }
    }

    /**
     * Example: three calls within 5 seconds raise pendingUpdates to 3 and start only one timer,
     * which then triggers a single updateAllWidgets call.
     */
    public static synchronized void scheduleUpdate() {
        pendingUpdates++;
        if (updateTimer == null) {
            updateTimer = new Timer();
            updateTimer.schedule(new UpdateTask(), 5000);
        }
    }

    public static WidgetUpdater instance = null;
    /**
     * Created lazily on the first call; trackedKeys lives on this instance.
     */
    public static WidgetUpdater getInstance() {
        if (instance == null) {
            instance = new WidgetUpdater();
        }
        return instance;
    }

    /**
     * Tries the given context's application context first, then AppHolder's context; each failure
     * is logged, and null is returned when both fail or yield nothing.
     */
    public static AppWidgetManager getAppWidgetManager(Context context) {
        AppWidgetManager widgetManager = null;
        if (context != null) {
            try {
                widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            } catch (Exception e) {
                ErrorLog.error("getAppWidgetManager", e.getMessage(), e);
            }
        }
        if (widgetManager == null) {
            try {
                widgetManager = AppWidgetManager.getInstance(AppHolder.getContext());
            } catch (Exception e) {
                ErrorLog.error("getAppWidgetManager", e.getMessage(), e);
            }
        }
        return widgetManager;
    }

    public static void updateWidgets(Context context) {
        updateWidgetsFor(context, null);
    }

    /**
     * A null account updates unconditionally; otherwise the account must already be in
     * trackedKeys, which starts empty, so it is skipped until collectKeys has recorded it.
     */
    public static void updateWidgetsFor(Context context, String accountUuid) {
        if (Blue.disableWidgetUpdates) return;

        boolean updateThemFor = (accountUuid == null) || getInstance().isTracked(accountUuid);
        if (!updateThemFor) return;

        // A RuntimeException is reported and returns before scheduleUpdate, so a failed send also
        // schedules no batched refresh.
        try {
            sendUpdateBroadcasts(context);
        } catch (RuntimeException e) {
            Map<String, String> logDetails = new HashMap<>();
            logDetails.put("description", "Our application was killed (probably due to upgrade?), so widget update has failed. Catch exception and move along");
            Blue.notifyException(e, logDetails);
            return;
        }
        scheduleUpdate();
    }

    /**
     * Only WidgetProvider and WidgetProviderTransparent are sent broadcasts, each a single one
     * carrying all of its ids and skipped when it has none; UnreadWidgetProvider widgets get none
     * from here.
     */
    public static void sendUpdateBroadcasts(Context mContext) {
        Context context = mContext.getApplicationContext();
        AppWidgetManager widgetManager = getAppWidgetManager(context);
        if (widgetManager == null) {
            return;
        }

        ComponentName widgetCN = new ComponentName(context, WidgetProvider.class);
        int[] oneByOneIds = widgetManager.getAppWidgetIds(widgetCN);
        if (oneByOneIds.length > 0) {
            Intent intent = new Intent(mContext, WidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, oneByOneIds);
            intent.putExtra("is_from_one_one_widget", true);
            mContext.sendBroadcast(intent);
        }

        ComponentName dynamicCN = new ComponentName(context, WidgetProviderTransparent.class);
        int[] dynamicIds = widgetManager.getAppWidgetIds(dynamicCN);
        if (dynamicIds.length > 0) {
            Intent intent = new Intent(mContext, WidgetProviderTransparent.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, dynamicIds);
            intent.putExtra("is_from_one_one_widget", true);
            for (int i = 0; i < dynamicIds.length; i++) {
                Logger.debug("WidgetID is %s", dynamicIds[i]);
            }
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Maps each widget kind to its provider class; the default branch is only a fallback that none
     * of the three constants reach.
     */
    public enum WidgetType {
        UNREAD_COUNT,
        LIST,
        LIST_DARK
        ;

        public Class<?> getProviderClass()
        {
            switch (this) {
                case LIST:
                    return WidgetProvider.class;
                case LIST_DARK:
                    return WidgetProviderTransparent.class;
                case UNREAD_COUNT:
                    return UnreadWidgetProvider.class;
                default:
                    return WidgetProvider.class;
            }
        }
    }
    /**
     * Distinct account ids found across all widget kinds; entries are added by collectKeys and
     * never removed here.
     */
    public List<String> trackedKeys = new ArrayList<>();

    /**
     * Uses |= rather than || so all three kinds are scanned and add their keys even after one
     * reports widgets.
     */
    public boolean hasWidgets() {
        boolean has = false;
        has |= collectKeys(WidgetType.UNREAD_COUNT);
        has |= collectKeys(WidgetType.LIST);
        has |= collectKeys(WidgetType.LIST_DARK);
        return has;
    }

    /**
     * Reads each widget's account id from the configuration that matches its kind and adds new
     * non-null ids; it returns true whenever the provider has any widget, even if no id was found.
     */
    public boolean collectKeys(WidgetType widgetType) {
        Context context = AppHolder.getContext();
        AppWidgetManager mgr = AppWidgetManager.getInstance(AppHolder.getContext());
        ComponentName cn = new ComponentName(context, widgetType.getProviderClass());
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);
        boolean hasWidget = false;
        for (int i = 0; i < appWidgetIds.length; i++) {
            String accountUUID = null;
            switch (widgetType) {
                case LIST:
                case LIST_DARK:
                    accountUUID = WidgetConfiguration.getAccountUuid(context, appWidgetIds[i]);
                    break;
                case UNREAD_COUNT:
                    accountUUID = UnreadWidgetConfiguration.getAccountUuid(context, appWidgetIds[i]);
                    break;
            }

            if ((accountUUID != null) && (!trackedKeys.contains(accountUUID))) {
                trackedKeys.add(accountUUID);
            }
        }
        if (appWidgetIds.length > 0) {
            hasWidget = true;
        }
        return hasWidget;
    }

    public boolean isTracked(String accountUuid) {
        return (trackedKeys.contains(accountUuid));
    }

    public void refreshTracked() {
        if (!hasWidgets()) {
            return;
        }
        // Passes the whole accumulated list, including ids recorded by earlier scans.
        InfraBridge.openWidgetContexts(trackedKeys);
    }
}
