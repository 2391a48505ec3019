/*
 * Relays sync state from the engine to the sync screen's storage, with MagicSyncWeb keeping what
 * is saved.
 */
package com.belroria.blue.webview;

/**
 * The device-sync screen's state that the engine reports.
 */
public class MagicSyncComponent {

    /**
     * Keeps the sync username the engine reports, where the sync screen reads it.
     */
    public static void updateUsername(String username, String email) {
        MagicSyncWeb.saveUsername(username);
    }
}
