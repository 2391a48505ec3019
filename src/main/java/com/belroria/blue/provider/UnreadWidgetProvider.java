package com.belroria.blue.provider;

import android.appwidget.AppWidgetProvider;

/**
 * The home-screen widget that shows an account's unread count.
 */
public class UnreadWidgetProvider extends AppWidgetProvider {
}
