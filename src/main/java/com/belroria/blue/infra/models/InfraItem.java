/*
 * The shared base of engine items. Subclasses supply the avatar and the conversion into the local
 * store's message type.
 */
package com.belroria.blue.infra.models;

import unnamed.LocalFolderStore;

/**
 * What conversations and messages from the mail engine have in common. The fields are filled by Gson
 * from the engine's JSON; arrays the JSON leaves out stay empty.
 */
public abstract class InfraItem {
    public String id;
    public String accountId;
    public long date;
    public String subject;
    public String snippet;
    public boolean hasAttachments;
    /**
     * These empty defaults mean callers can loop over the arrays without a null check.
     */
    public InfraAttachment[] attachments = new InfraAttachment[0];
    public Member[] conversationMemberData = new Member[0];

    public abstract String getAvatar();

    /**
     * The item as a message of its account's local store.
     */
    public abstract LocalFolderStore.LocalMessage toLocalMessage();
}
