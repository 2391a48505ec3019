/*
 * Forwards media eject and unmount broadcasts to the shared StorageManager, passing the path from
 * the intent's data URI. Broadcasts with no URI, no path or any other action are ignored.
 */
package com.belroria.blue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import unnamed.StorageManager;

public class StorageGoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();

        // Both checks run before dispatch because the path is the only value passed on.
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (path == null) {
            return;
        }

        if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            StorageManager.getInstance(context).onMediaEject(path);
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            StorageManager.getInstance(context).onMediaUnmounted(path);
        }
    }

}
