/*
 * Public fields for a folder's identity, place in the tree, unread counts and sync history, as the
 * engine fills them. The getters derive names and counts from these fields.
 */
package com.belroria.blue.infra.models;

/**
 * A folder of an account. {@link #serverPath} ("Work/Projects") identifies it; {@link #parent} is the
 * display name of its parent when its path names one in encoded form.
 */
public class InfraFolder {
    public String id;
    public FolderType type;
    public String serverPath;
    public String parent;
    public int localUnreadConversations;
    public int intelligentCounter;
    public String localizedPath;
    public String parentId;
    public int depth;
    public String method;
    public String syncGranularity;
    public int localMessageCount;
    public int estimatedUnsyncedMessages;
    public long syncedThrough;
    public long lastSuccessfulSyncAt;
    public long lastAttemptedSyncAt;
    public long lastFailedSyncAt;
    public int failedSyncsSinceLastSuccessfulSync;
    public int unreadMessages;
    public boolean isSubscribed;

    public enum FolderType {
        inbox, sent, archive, junk, trash, drafts, outbox
    }

    /**
     * getPath and getIdentifierName both return the raw server path.
     */
    public String getPath() {
        return serverPath;
    }

    public String getIdentifierName() {
        return serverPath;
    }

    /**
     * The last segment of the path.
     */
    public String getName() {
        // "Work/Projects" gives "Projects"; a path with no slash gives the whole path, because
        // lastIndexOf returns -1 and adding 1 gives 0.
        return serverPath == null ? null : serverPath.substring(serverPath.lastIndexOf('/') + 1);
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public boolean isOutbox() {
        return type == FolderType.outbox;
    }

    /**
     * The count is local unread conversations, not unreadMessages.
     */
    public int getCount() {
        return localUnreadConversations;
    }
}
