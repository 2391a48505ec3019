package com.belroria.blue.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import unnamed.DrawerItem;

/**
 * Picks the account an unread-count widget shows, kept per widget id.
 */
public class UnreadWidgetConfiguration extends AccountList {
    private static final String PREFS_FILE = "unread_widget_configuration";

    public static String getAccountUuid(Context context, int appWidgetId) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString("unread_widget." + appWidgetId, null);
    }

    @Override
    public void onAccountSelected(DrawerItem item) {
        int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString("unread_widget." + appWidgetId, item.getUuid()).apply();
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
