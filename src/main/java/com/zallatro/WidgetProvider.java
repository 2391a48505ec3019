package com.zallatro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.AppHolder;

/**
 * The home-screen widget that lists an account's mail.
 */
public class WidgetProvider extends AppWidgetProvider {
    public static final String ACTION_CREATE = "com.zallatro.widget.CREATE";
    public static final String EXTRA_WIDGET_ID = "widgetId";
    public static final String EXTRA_ACCOUNT_UUID = "accountUuid";

    public enum WidgetStyle {
        LIGHT, TRANSPARENT
    }

    /**
     * Asks every list widget, of both styles, to update.
     */
    public static void updateAllWidgets() {
        Context context = AppHolder.getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : new Class<?>[]{WidgetProvider.class, WidgetProviderTransparent.class}) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids.length > 0) {
                context.sendBroadcast(new Intent(context, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }
}
