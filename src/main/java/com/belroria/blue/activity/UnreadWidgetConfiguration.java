/*
 * Completes widget setup when an account is picked. It saves the account for the widget id, then
 * tells UnreadWidgetProvider to create the widget through an explicit broadcast. Finally it
 * returns RESULT_OK with the widget id so the widget host keeps the widget.
 */
package com.belroria.blue.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.belroria.blue.provider.UnreadWidgetProvider;
import com.zallatro.WidgetConfiguration;
import com.zallatro.WidgetProvider;

import unnamed.DrawerItem;

/**
 * Picks the account an unread-count widget shows, kept per widget id like the list widgets' accounts.
 */
public class UnreadWidgetConfiguration extends WidgetConfiguration {

    @Override
    public void onAccountSelected(DrawerItem item) {
        saveAccountUuid(this, appWidgetId, item.getUuid());
        sendBroadcast(new Intent(this, UnreadWidgetProvider.class).setAction(WidgetProvider.ACTION_CREATE)
                .putExtra(WidgetProvider.EXTRA_WIDGET_ID, appWidgetId).putExtra(WidgetProvider.EXTRA_ACCOUNT_UUID, item.getUuid()));
        // The widget host expects the widget id in a RESULT_OK result from a configuration screen;
        // without it the widget is not added.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
