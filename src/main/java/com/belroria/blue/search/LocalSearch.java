/*
 * Collects the limits of a message list's search: callers build it with a name and then add
 * account ids, folders and virtual folders one at a time. It is Serializable, so it can be put
 * into an Intent or a Bundle.
 */
package com.belroria.blue.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a message list shows: the accounts and folders (or virtual folders) it is limited to.
 */
public class LocalSearch implements Serializable {
    public final String name;
    /**
     * The lists are final but open: the add methods append with no check for duplicates or null.
     */
    public final List<String> accountIds = new ArrayList<>();
    public final List<String> folders = new ArrayList<>();
    public final List<String> virtualFolders = new ArrayList<>();

    public LocalSearch(String name) {
        this.name = name;
    }

    public void addAccountId(String accountId) {
        accountIds.add(accountId);
    }

    public void addFolder(String folder) {
        folders.add(folder);
    }

    public void addVirtualFolder(String folder) {
        virtualFolders.add(folder);
    }
}
