/*
 * Holds one account's folders from the engine, starting as an empty array. It also keeps a shared
 * static list of listeners; the copy-on-write list lets a listener be removed while the list is
 * being iterated.
 */
package com.belroria.blue.infra.models;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.InfraListener;

/**
 * The folders of one account, as the engine sends them.
 */
public class FolderListView {
    public String accountId;
    public InfraFolder[] items = new InfraFolder[0];
    /**
     * Told of each folder list; one that consumes it is removed.
     */
    public static List<InfraListener> listeners = new CopyOnWriteArrayList<>();
}
