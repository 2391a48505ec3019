/*
 * List of conversations for one folder, exposed to InfraListView by position. The account id is
 * the first dot segment of folderId. clusterInfoNew is what InfraUtils.findCluster compares
 * against a cluster revision. Listeners live in one static copy-on-write list, so iteration works
 * on a snapshot and listeners can be added or removed during notification.
 */
package com.belroria.blue.infra.models;

import com.belroria.blue.infra.InfraUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.InfraListener;

public class ConversationListView extends InfraListView {
    public boolean isCached = false;
    public Conversation[] items;
    public String clusterState;
    public String folderId;
    /**
     * Static, so every list view shares the same listeners.
     */
    static public List<InfraListener> listeners = new CopyOnWriteArrayList<>();
    public TocMeta tocMeta;
    public ClusterInfo clusterInfoNew;
    public InfraFilter filter;

    public static class TocMeta {
        public long lastSuccessfulSyncAt;
        public boolean localOnly;
        public boolean isRecentlySynced;
        public String syncState;
        public int hiddenTasks;
        public int visibleCount;
        public boolean noMoreToSync;
    }

    public static class ClusterInfo {
        public long id;
        public boolean isClustered;
        public int unreadCount;
        public String contactGroupId;
        public String folderId;
        public Member[] members;
    }

    public static class Member {
        public String avatar;
        public boolean isService;
        public boolean isYou;
        public String name;
        public String address;
    }

    @Override
    public String getAccountId() {
        return InfraUtils.accountIdOf(folderId);
    }

    @Override
    public int getInfraItemsLength() {
        return this.items.length;
    }

    @Override
    public InfraItem getInfraItem (int pos) {
        return this.items[pos];
    }

    /**
     * True for sync state "syncing" or "pending". Throws if tocMeta is null.
     */
    public boolean isSyncing() {
        return "syncing".equals(tocMeta.syncState) || "pending".equals(tocMeta.syncState);
    }
}
