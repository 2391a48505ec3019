/*
 * Passes media-mounted broadcasts to the shared StorageManager with the path from the intent's
 * data URI. Intents lacking a URI or path, or carrying another action, are dropped.
 */
package com.belroria.blue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import unnamed.StorageManager;

public class StorageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();

        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (path == null) {
            return;
        }

        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // Without this extra, the mount is treated as read-only.
            boolean readOnly = intent.getBooleanExtra("read-only", true);
            StorageManager.getInstance(context).onMediaMounted(path, readOnly);
        }
    }

}
