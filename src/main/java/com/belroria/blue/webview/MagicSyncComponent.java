package com.belroria.blue.webview;

import com.belroria.blue.BluePreferences;

import unnamed.AppHolder;

/**
 * The device-sync screen.
 */
public class MagicSyncComponent {

    /**
     * Keeps the sync username the engine reports, where the sync screen reads it.
     */
    public static void updateUsername(String username, String email) {
        BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences().edit()
                .putString("magic_sync_username", username).apply();
    }
}
