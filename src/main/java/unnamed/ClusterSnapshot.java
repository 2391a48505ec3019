/*
 * Reads the list view's account, cluster id and item count once, when constructed; later changes
 * to the view are not seen.
 */
package unnamed;

import com.belroria.blue.infra.models.ConversationListView;

/**
 * A cluster's list as it stood: its account, its cluster id (the second part of its folder id,
 * "account.cluster") and its conversation count.
 */
public class ClusterSnapshot implements ConversationOptions {
    public final String accountId;
    public final long clusterId;
    public final int messageCount;

    public ClusterSnapshot(ConversationListView listView) {
        accountId = listView.getAccountId();
        String[] parts = listView.folderId.split("\\.");
        // Example: folder id "acc.42" gives 42, while "acc" or "acc.inbox" gives 0.
        clusterId = parts.length > 1 && parts[1].matches("-?\\d+") ? Long.parseLong(parts[1]) : 0;
        messageCount = listView.items.length;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getClusterId() {
        return clusterId;
    }

    @Override
    public int getMessageCount() {
        return messageCount;
    }
}
