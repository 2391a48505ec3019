package com.belroria.blue.infra.models;

import unnamed.Account2;

/**
 * An account's notification settings, as the engine is sent them.
 */
public class NotificationSettings {
    public boolean notifyNewMail;

    public NotificationSettings(Account2 account) {
        notifyNewMail = account.isNotifyNewMail();
    }
}
