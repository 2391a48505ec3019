/*
 * The messages of one open conversation, along with its members and linked conversations; the
 * base-class accessors read from items.
 */
package com.belroria.blue.infra.models;

/**
 * The messages of one open conversation.
 */
public class MessageListView extends InfraListView {
    public String accountId;
    public int clusterId;
    public String convId;
    public String[] members = new String[0];
    public Member[] membersData = new Member[0];
    public Conversation conversation;
    /**
     * Separate from ids in the base class; position lookups index only this array.
     */
    public InfraMessage[] items = new InfraMessage[0];
    public LinkedConversation[] linkedConversations = new LinkedConversation[0];

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public int getInfraItemsLength() {
        return items.length;
    }

    @Override
    public InfraItem getInfraItem(int pos) {
        // The position is not checked, so pos must be below getInfraItemsLength().
        return items[pos];
    }
}
