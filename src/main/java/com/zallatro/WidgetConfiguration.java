/*
 * Binds an app widget to one account. onCreate reads the widget id from the launching intent. When
 * the user picks an account, onAccountSelected stores its UUID under a per-widget preference key,
 * broadcasts a create request to the provider that matches getStyle, and returns the id to the
 * host. The static helpers let other code read or drop that mapping by widget id.
 */
package com.zallatro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belroria.blue.R;
import com.belroria.blue.activity.AccountList;

import unnamed.Analytics;
import unnamed.DrawerItem;
import unnamed.Localizer;
import unnamed.Logger;

/**
 * Activity that lets the user pick the account shown by a widget and stores
 * the chosen account UUID per widget id.
 */
public class WidgetConfiguration extends AccountList {
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID, in which
     * case onCreate finishes.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private static final String PREFS_FILE = "blue_widget_configuration.xml";

    public static String getAccountUuid(Context context, int appWidgetId) {
        final SharedPreferences preferences =
                context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // The key is the widget id appended to a fixed prefix, so id 42 gives blue_widget.42. All
        // three helpers must build it the same way.
        String keyName = "blue_widget." + appWidgetId;
        // Returns null when nothing was saved for this widget or after clearAccountUuid removed
        // it.
        return preferences.getString(keyName, null);
    }

    public static void clearAccountUuid(Context context, int appWidgetId) {
        final SharedPreferences prefs =
                context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String keyName = "blue_widget." + appWidgetId;
        editor.remove(keyName);
        // apply updates memory at once and writes to disk in the background, so a later read in
        // this process already sees the removal.
        editor.apply();
    }

    public static void saveAccountUuid(Context context, int appWidgetId, String mAccountUuid) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String keyName = "blue_widget." + appWidgetId;
        editor.putString(keyName, mAccountUuid);
        editor.apply();

    }

    @Override
    public void onAccountSelected(DrawerItem item) {
        String mAccountUuid = item.getUuid();

        // Saving comes before the broadcast, so the mapping is readable through getAccountUuid by
        // the time the broadcast goes out.
        saveAccountUuid(this, appWidgetId, mAccountUuid);
        sendWidgetUpdate(mAccountUuid);
        Analytics.trackWidgetAccount(item.getName(), getStyle().name().toLowerCase());

        final Intent resultValue = new Intent();
        // The host expects its widget id back with RESULT_OK to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }

    public WidgetProvider.WidgetStyle getStyle() {
        return WidgetProvider.WidgetStyle.LIGHT;
    }

    public final void sendWidgetUpdate(String mAccountUuid) {
        Logger.debug("AccountUUIDDDD wasSet in the SendUpdateWidget %s", mAccountUuid);
        Intent broadcast;
        // TRANSPARENT targets WidgetProviderTransparent and every other style targets
        // WidgetProvider, with the same action and extras.
        if (getStyle().equals(WidgetProvider.WidgetStyle.TRANSPARENT)) {
            broadcast = new Intent(this, WidgetProviderTransparent.class);
        } else {
            broadcast = new Intent(this, WidgetProvider.class);
        }
        broadcast.setAction(WidgetProvider.ACTION_CREATE);
        broadcast.putExtra(WidgetProvider.EXTRA_WIDGET_ID, appWidgetId);
        broadcast.putExtra(WidgetProvider.EXTRA_ACCOUNT_UUID, mAccountUuid);
        sendBroadcast(broadcast);
        Analytics.trackWidgetAdded("Blue Widget 3X3 " + getStyle().name().toLowerCase());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        getStyle();
        // Finishing without setResult leaves the default canceled result for the host.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setTitle(Localizer.getInstance().getString("widget_select_account", R.string.widget_select_account));
    }

    @Override
    public boolean showSpecialAccounts() {
        return true;
    }
}
