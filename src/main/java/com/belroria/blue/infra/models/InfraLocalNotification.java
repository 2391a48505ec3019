/*
 * Public fields describing one new message for the app to notify of, including the account's
 * unread count.
 */
package com.belroria.blue.infra.models;

/**
 * A new message the engine asks the app to notify of.
 */
public class InfraLocalNotification {
    public String accountId;
    public String id;
    public String guid;
    public String subject;
    public String address;
    public String author;
    public String snippet;
    public boolean isService;
    public int unreadMessageCount;
}
