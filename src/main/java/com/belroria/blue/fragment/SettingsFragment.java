/*
 * Settings screen fragment, which also provides a helper that saves several accounts through one
 * preferences editor.
 */
package com.belroria.blue.fragment;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.belroria.blue.BluePreferences;

import java.util.List;

import unnamed.Account;

/**
 * The settings screen.
 */
public class SettingsFragment extends Fragment {

    /**
     * Stores the accounts in one write; at once when immediately is set, else in the background.
     */
    public static void saveAccounts(List<Account> accounts, BluePreferences preferences, boolean immediately) {
        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
        for (Account account : accounts) {
            // Every account writes into the same editor, so all of them land in a single write.
            account.save(preferences, editor);
        }
        if (immediately) {
            // commit writes synchronously on this thread, while apply returns at once and writes
            // in the background.
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
