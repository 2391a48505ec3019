/*
 * Keeps one instance per application context, whose constructor builds the in-memory account list
 * from the stored uuid order. Callers read and change that list under the instance lock.
 * setDefaultAccount and deleteAccount write the order back at once, while both newAccount methods
 * only add in memory and leave storing to Account.save, which uses joinUuids.
 */
package com.belroria.blue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.belroria.blue.infra.models.InfraAccount;

import unnamed.Account;

/**
 * The app's SharedPreferences and the account store kept in them: the account uuids in order under
 * "accountUuids", each account's values under keys that start with its uuid.
 */
public class BluePreferences {

    private static final String ACCOUNT_UUIDS = "accountUuids";

    private static BluePreferences instance;

    private final Context context;
    private final SharedPreferences storage;
    private final List<Account> accounts = new ArrayList<Account>();

    private BluePreferences(Context context) {
        this.context = context;
        // The same file holds Blue's global settings, which Blue reads through
        // getSharedPreferences.
        this.storage = context.getSharedPreferences("BluePreferences", Context.MODE_PRIVATE);
        String uuids = storage.getString(ACCOUNT_UUIDS, "");
        for (String uuid : TextUtils.split(uuids, ",")) {
            // Empty pieces are skipped, so "" yields no account and "a,,b" yields just a and b.
            if (uuid.length() > 0) {
                accounts.add(new Account(this, uuid));
            }
        }
    }

    public static synchronized BluePreferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context rebuilds the instance, which reloads the accounts from
        // storage and drops any that were never saved.
        if (instance == null || instance.context != appContext) {
            instance = new BluePreferences(appContext);
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return storage;
    }

    public synchronized List<Account> getAccounts() {
        // A snapshot: later adds or removals don't show in it, and it cannot be changed.
        return Collections.unmodifiableList(new ArrayList<Account>(accounts));
    }

    /**
     * Null when no account has that uuid.
     */
    public synchronized Account getAccount(String uuid) {
        for (Account account : accounts) {
            if (account.getUuid().equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account with this address, else null.
     */
    public synchronized Account findAccount(String address) {
        for (Account account : accounts) {
            // Compared ignoring case; a null address matches nothing, and the first match in list
            // order wins.
            if (address != null && address.equalsIgnoreCase(account.getEmail())) {
                return account;
            }
        }
        return null;
    }

    /**
     * The first account, else null.
     */
    public synchronized Account getDefaultAccount() {
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * Makes the account the first, the default one, and stores the new order.
     */
    public synchronized void setDefaultAccount(Account account) {
        // An account not in the list leaves both the order and storage untouched; commit writes
        // synchronously.
        if (accounts.remove(account)) {
            accounts.add(0, account);
            storage.edit().putString(ACCOUNT_UUIDS, joinUuids()).commit();
        }
    }

    /**
     * Adds the account the engine lists, under the engine's id; {@link Account#save} stores it.
     */
    public synchronized Account newAccount(InfraAccount infraAccount) {
        Account account = new Account(this, infraAccount.id);
        account.updateFrom(infraAccount);
        accounts.add(account);
        return account;
    }

    /**
     * Creates an account with a new uuid and adds it to the store; its values are stored by
     * {@link Account#save(BluePreferences)}.
     */
    public synchronized Account newAccount() {
        Account account = new Account(this, UUID.randomUUID().toString());
        // Held only in memory until saved; a rebuild by getPreferences before then loses it.
        accounts.add(account);
        return account;
    }

    public synchronized void deleteAccount(Account account) {
        accounts.remove(account);
        SharedPreferences.Editor editor = storage.edit();
        for (String key : storage.getAll().keySet()) {
            // Matching the uuid plus a dot means a uuid that merely begins another uuid is not
            // hit. The removals and the new order go in one commit, even when the account was not
            // in the list.
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        editor.putString(ACCOUNT_UUIDS, joinUuids());
        editor.commit();
    }

    /**
     * The uuids of the accounts in the store, in order; {@link Account#save} writes it with the
     * account.
     */
    public synchronized String joinUuids() {
        List<String> uuids = new ArrayList<String>();
        for (Account account : accounts) {
            uuids.add(account.getUuid());
        }
        return TextUtils.join(",", uuids);
    }
}
