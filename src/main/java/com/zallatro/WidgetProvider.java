/*
 * Draws the account list widget and handles its lifecycle. Configuration sends ACTION_CREATE with
 * the widget id and account uuid, and system updates arrive in onUpdate. Both end in draw, which
 * looks up the account, takes the body from createViews and adds the title and the tap that opens
 * the account's inbox. Subclasses change only getStyle or createViews. Each widget's account uuid
 * is kept in WidgetConfiguration, read on every update and cleared on delete. updateAllWidgets
 * triggers a redraw of every placed widget of each WidgetUpdater type.
 */
package com.zallatro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.provider.EmailProvider;

import unnamed.Account;
import unnamed.AddressParser;
import unnamed.AppHolder;
import unnamed.Recipient;
import unnamed.WidgetUpdater;

/**
 * The home-screen widget that lists an account's newest conversations, from the list the engine keeps
 * for the widgets of that account (screen context = the account's uuid). A tap opens the inbox.
 */
public class WidgetProvider extends AppWidgetProvider {
    public static final String ACTION_CREATE = "com.zallatro.widget.CREATE";
    public static final String EXTRA_WIDGET_ID = "widgetId";
    public static final String EXTRA_ACCOUNT_UUID = "accountUuid";
    /** How many conversations the widget shows. */
    public static final int MAX_ROWS = 5;

    public enum WidgetStyle {
        LIGHT, TRANSPARENT
    }

    /**
     * Subclasses override this; createViews reads it to pick the colours.
     */
    public WidgetStyle getStyle() {
        return WidgetStyle.LIGHT;
    }

    /**
     * Asks every widget, of each kind, to update.
     */
    public static void updateAllWidgets() {
        // Uses the application context from AppHolder, so it can be called without a Context at
        // hand.
        Context context = AppHolder.getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (WidgetUpdater.WidgetType type : WidgetUpdater.WidgetType.values()) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, type.getProviderClass()));
            // Types with no placed widgets get no broadcast. The others get the standard update
            // action, which AppWidgetProvider turns into onUpdate with these ids.
            if (ids.length > 0) {
                context.sendBroadcast(new Intent(context, type.getProviderClass()).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }

    /**
     * A widget just configured: the engine is asked to keep its account's list, and it is drawn.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CREATE.equals(intent.getAction())) {
            // The engine's tracked lists are refreshed before the first draw.
            WidgetUpdater.getInstance().refreshTracked();
            // A missing id extra falls back to INVALID_APPWIDGET_ID.
            draw(context, AppWidgetManager.getInstance(context), intent.getIntExtra(EXTRA_WIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID), intent.getStringExtra(EXTRA_ACCOUNT_UUID));
        } else {
            // Other actions, including the system's update and delete, go through
            // AppWidgetProvider to onUpdate and onDeleted.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each widget is drawn for the account stored with its id; a widget with no stored
            // account stays unchanged.
            draw(context, manager, appWidgetId, WidgetConfiguration.getAccountUuid(context, appWidgetId));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The stored uuid of each deleted widget is removed, so no setting outlives its
            // widget.
            WidgetConfiguration.clearAccountUuid(context, appWidgetId);
        }
    }

    /**
     * The account's name over what {@link #createViews} shows; a widget with no account yet, or whose
     * account is gone, stays as it is.
     */
    public final void draw(Context context, AppWidgetManager manager, int appWidgetId, String accountUuid) {
        // A null uuid (before configuration) or an account no longer in BluePreferences ends here
        // without touching the widget.
        Account account = accountUuid == null ? null : BluePreferences.getPreferences(context).getAccount(accountUuid);
        if (account == null) {
            return;
        }
        // createViews may be a subclass's layout; the title and the tap are set after it, so those
        // view ids must exist in every such layout.
        RemoteViews views = createViews(context, account);
        views.setTextViewText(R.id.widget_title, account.getDisplayName());
        Intent open = MessageList.createIntent(context, account, account.getInboxFolderName());
        // The widget id is the request code, so each widget keeps its own PendingIntent even when
        // the intents differ only in extras.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, appWidgetId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The newest conversations, each as its first sender (bold while unread) over its subject.
     */
    public RemoteViews createViews(Context context, Account account) {
        // LIGHT gives black text on white; TRANSPARENT gives white text on a transparent
        // background.
        boolean light = getStyle() == WidgetStyle.LIGHT;
        int textColor = light ? Color.BLACK : Color.WHITE;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        views.setInt(R.id.widget_root, "setBackgroundColor", light ? Color.WHITE : Color.TRANSPARENT);
        // Children from the layout itself are removed before the rows are added.
        views.removeAllViews(R.id.widget_rows);
        Uri rows = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + "/messages/" + account.getUuid());
        Cursor cursor = context.getContentResolver().query(rows, null, null, null, null);
        try {
            // moveToNext comes first, so the position checked is the new row's. Positions 0 to 4
            // give five rows; on the sixth, moveToNext succeeds but position 5 ends the loop.
            while (cursor.moveToNext() && cursor.getPosition() < MAX_ROWS) {
                // Only the first parsed sender is shown, by display name or else by address; an
                // empty list leaves the sender blank.
                Recipient[] senders = AddressParser.parseList(cursor.getString(cursor.getColumnIndex("sender_list")));
                String sender = "";
                if (senders.length > 0) {
                    sender = TextUtils.isEmpty(senders[0].getDisplayName()) ? senders[0].getAddress() : senders[0].getDisplayName();
                }
                SpannableString senderText = new SpannableString(sender);
                // A read value of 0 makes the whole sender text bold; a blank sender gets an empty
                // span.
                if (cursor.getInt(cursor.getColumnIndex("read")) == 0) {
                    senderText.setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
                row.setTextViewText(R.id.widget_sender, senderText);
                row.setTextViewText(R.id.widget_subject, cursor.getString(cursor.getColumnIndex("subject")));
                row.setTextColor(R.id.widget_sender, textColor);
                row.setTextColor(R.id.widget_subject, textColor);
                views.addView(R.id.widget_rows, row);
            }
        } finally {
            // Closed in finally, so the cursor is freed even when a row fails.
            cursor.close();
        }
        return views;
    }
}
