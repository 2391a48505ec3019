/*
 * The base for engine lists. Subclasses expose their items by position along with the owning
 * account.
 */
package com.belroria.blue.infra.models;

/**
 * A list the mail engine keeps for one screen context ({@link #uiContextId}, such as "default"): the
 * ids of its items in order, and the items.
 */
public abstract class InfraListView {
    /**
     * Starts empty rather than null, so the array is safe to read before any data arrives.
     */
    public String[] ids = new String[0];
    public String uiContextId;

    public abstract String getAccountId();

    public abstract int getInfraItemsLength();

    public abstract InfraItem getInfraItem(int pos);
}
