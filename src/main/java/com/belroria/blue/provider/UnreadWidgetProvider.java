/*
 * Draws the count widget: WidgetProvider.draw calls this createViews override for the widget's
 * account, then sets the title and the tap that opens the inbox over it, so only the number is
 * filled in here.
 */
package com.belroria.blue.provider;

import android.content.Context;
import android.widget.RemoteViews;

import com.belroria.blue.R;
import com.zallatro.WidgetProvider;

import unnamed.Account;
import unnamed.LocalFolderStore;

/**
 * The home-screen widget that shows how many conversations of an account's inbox are unread.
 */
public class UnreadWidgetProvider extends WidgetProvider {

    @Override
    public RemoteViews createViews(Context context, Account account) {
        LocalFolderStore.LocalFolder inbox = account.getLocalStore().getSpecialFolder("inbox");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.unread_widget);
        // The number is getMessageCount of the store's special "inbox" folder; a store without
        // that folder shows 0 instead of failing.
        views.setTextViewText(R.id.unread_count, String.valueOf(inbox == null ? 0 : inbox.getMessageCount()));
        return views;
    }
}
