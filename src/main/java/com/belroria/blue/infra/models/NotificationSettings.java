/*
 * Copies the account's new‑mail notification switch when the object is constructed.
 */
package com.belroria.blue.infra.models;

import unnamed.Account;

/**
 * An account's notification settings, as the engine is sent them.
 */
public class NotificationSettings {
    public boolean notifyNewMail;

    public NotificationSettings(Account account) {
        notifyNewMail = account.isNotifyNewMail();
    }
}
