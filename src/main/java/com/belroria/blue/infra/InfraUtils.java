/*
 * Static helpers that resolve dot-separated ids into accounts, local stores and folders. They also
 * turn a Conversation into a MessageListView, unwrap cursors to the InfraCursor underneath, and
 * look up cluster options in the list view held by ModelStore. Most lookups take the first dot
 * segment of an id as the account key, then go to that account's LocalFolderStore. Many of them
 * chain calls without null checks, so a missing account or folder shows up as an exception in the
 * caller unless the helper catches it.
 */
package com.belroria.blue.infra;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.Contact;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraListView;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LinkedConversation;
import com.belroria.blue.infra.models.Member;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.infra.models.Tidbit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClusterSnapshot;
import unnamed.ConversationOptions;
import unnamed.InfraBridge;
import unnamed.InfraCursor;
import unnamed.LocalFolderStore;
import unnamed.LocalFolderStore.LocalFolder;
import unnamed.Analytics;
import unnamed.AppHolder;
import unnamed.Account;
import unnamed.ModelStore;
import unnamed.Recipient;

/**
 * Collection of static utility methods
 */
public class InfraUtils {

    /**
     * Keeps the first two dot segments: "acc.7.42" gives "acc.7". With a single segment, such as
     * "acc" or "acc." (split drops trailing empty strings), it gives "".
     */
    public static String clusterKeyOf(String foreignKey)
    {
        String[] items = foreignKey.split("\\.");
        if (items.length > 1) {
            return items[0] + "." + items[1];
        }
        else {
            return "";
        }
    }

    public static ConversationOptions readCluster(Cursor cursor)
    {
        return null;
    }

    /**
     * Builds a one-conversation message list from the conversation's tidbits, with authors
     * resolved from the member data. Any exception during the build is logged, and the method then
     * returns null instead of a partial view.
     */
    public static MessageListView toMessageListView (Conversation conv){
        MessageListView conversation = new MessageListView();
        try {
            conversation.accountId       = conv.accountId;
            conversation.clusterId       = conv.clusterId;
            conversation.convId          = conv.id;
            conversation.uiContextId     = "default";
            String[] members = new String[conv.conversationMemberData.length];
            for (int i = 0; i < conv.conversationMemberData.length; i++) {
                members[i] = conv.conversationMemberData[i].address;
            }
            conversation.members         = members;
            conversation.membersData     = conv.conversationMemberData;

            Tidbit[] tidbits = conv.getTidbits();
            ArrayList <InfraMessage> msgList = new ArrayList<>(tidbits.length);
            String[] ids = new String[tidbits.length];

            // Keyed by address, so a later member with the same address replaces an earlier one. A
            // tidbit whose author is not among the members gets a null author.
            Map<String, Contact> authorMap = new HashMap<>();
            for (Member member: conv.conversationMemberData) {
                Contact contact = new Contact();
                contact.name = member.name;
                contact.address = member.address;
                contact.contactInfo = new Contact.ContactInfo(member.avatar);
                authorMap.put(member.address, contact);
            }
            for (int i = 0; i < tidbits.length; i++) {
                InfraMessage mMsg = new InfraMessage();
                mMsg.id = tidbits[i].id;
                mMsg.date = tidbits[i].date;
                mMsg.accountId = conv.accountId;
                mMsg.author =  authorMap.get(tidbits[i].author.address);
                mMsg.conversationMemberData = conv.conversationMemberData;
                mMsg.snippet = tidbits[i].snippet;
                mMsg.subject = tidbits[i].subject;
                mMsg.guid = tidbits[i].messageGuid;
                mMsg.isUnread = !tidbits[i].isRead;
                mMsg.meetingRequest = tidbits[i].meetingRequest;
                mMsg.isFlagged = tidbits[i].isStarred;
                mMsg.bodyIsDownloaded = tidbits[i].isDownloaded();
                mMsg._folderId = tidbits[i].folderId;
                // findFolder returns null for a null folder id, so getName then throws, the catch
                // runs, and the whole method returns null.
                mMsg.setFolderName(InfraUtils.findFolder(mMsg._folderId).getName());
                mMsg.convId = conv.id;
                ids[i] = tidbits[i].id;
                msgList.add(mMsg);
            }
            conversation.ids = ids;
            conversation.conversation = conv;
            // Reversed only after ids was filled, so ids and items are in opposite orders. For
            // tidbits [t1, t2, t3], ids is [t1, t2, t3] and items is [m3, m2, m1]. The last
            // tidbit, which Conversation.getTidbit treats as the latest, comes first.
            Collections.reverse(msgList);
            conversation.items = msgList.toArray(new InfraMessage[tidbits.length]);
            conversation.linkedConversations = new LinkedConversation[0];

        }catch (Exception e) {
            Analytics.logError(e.getMessage());
            conversation = null;
        }
        return conversation;
    }

    /**
     * Only the first dot segment is used as the account key: "acc.5.9" looks up "acc", and an id
     * with no dot is used whole.
     */
    public static Account getAccount(String accountUuid) {
        String[] items = accountUuid.split("\\.");
        String key = items[0];
        return BluePreferences.getPreferences(AppHolder.getContext()).getAccount(key);
    }

    /**
     * Same first-segment rule as getAccount, but returns the key without looking up the account.
     */
    public static String accountIdOf (String messageId) {
        return messageId.split("\\.")[0];
    }

    public static Account findAccount (String messageAddress) {
        return BluePreferences.getPreferences(AppHolder.getContext()).findAccount(messageAddress);
    }

    public static LocalFolder getFolder(Account account, String folderName) {
        return getAccountStore(account).findFolderByName(folderName);
    }

    /**
     * The literal "Unified" (exact case) maps to the inbox of the unified account. Any other id
     * picks its store by account prefix and finds the folder by its full key. If the account is
     * missing, getStore returns null and the lookup throws.
     */
    public static LocalFolder findFolder(String folderId) {
        if (folderId == null) {
            return null;
        }

        if ("Unified".equals(folderId)) {
            Account acc = getUnifiedAccount();
            return getAccountStore(acc).findFolderByName(acc.getInboxFolderName());
        }else {
            return getStore(folderId).findFolderByKey(folderId);
        }
    }

    public static String getFolderTag(Account acc, String folderName) {
        return getAccountStore(acc).findFolderByName(folderName).getKey();
    }

    /**
     * Peels off any number of CursorWrapper layers. The cast throws ClassCastException if the
     * innermost cursor is not an InfraCursor.
     */
    public static InfraCursor unwrapCursor(Cursor cursor)
    {
        while (cursor instanceof CursorWrapper) {
            cursor = ((CursorWrapper)cursor).getWrappedCursor();
        }
        return (InfraCursor)cursor;
    }

    public static InfraItem readItem(Cursor cursor)
    {
        return unwrapCursor(cursor).getItem();
    }

    public static InfraListView readListView(Cursor cursor)
    {
        return unwrapCursor(cursor).getListView();
    }

    /**
     * Matches only when the current list view's clusterInfoNew has the given revision id and its
     * snapshot has the same account and cluster id. A stale revision or any mismatch gives null.
     */
    public static ConversationOptions findCluster(String accountId, long clusterId, long clusterRevisionId)
    {
        ModelStore store = ModelStore.getInstance();
        ConversationListView cLV = store.getListView();
        if (cLV != null) {
            ConversationListView.ClusterInfo clusterInfo = cLV.clusterInfoNew;
            if (clusterInfo != null) {
                if (clusterInfo.id == clusterRevisionId) {
                    ClusterSnapshot snapshot = new ClusterSnapshot(cLV);
                    if (accountId.equals(snapshot.getAccountId()) && clusterId == snapshot.getClusterId()) {
                        return snapshot;
                    }
                }

            }
        }
        return null;
    }

    /**
     * The current list's options when it shows this cluster of this account; when it holds the
     * cluster's row instead (the list the cluster was opened from), the cluster's conversation
     * count; else null.
     */
    public static ConversationOptions getConversationOptions(String accountId, long clusterId, long contactId) {
        ConversationListView cLV = ModelStore.getInstance().getListView();
        if (cLV != null && accountId.equals(cLV.getAccountId())) {
            ClusterSnapshot snapshot = new ClusterSnapshot(cLV);
            if (clusterId == snapshot.getClusterId()) {
                return snapshot;
            }
            // The first row with this cluster id and non-null clusterData wins. Rows without
            // cluster data are skipped.
            for (Conversation item : cLV.items) {
                if (item.clusterId == clusterId && item.clusterData != null) {
                    // The returned options read conversationCount from that row's clusterData at
                    // the time they are queried.
                    return () -> item.clusterData.conversationCount;
                }
            }
        }
        return null;
    }

    /**
     * Null-safe: a null account gives a null store, which callers that chain calls on it do not
     * check.
     */
    public static LocalFolderStore getAccountStore(Account account){
        if (account != null) {
            return account.getLocalStore();

        }else {
            return null;
        }
    }

    public static LocalFolderStore getStore(String messageId) {
        Account mAccount = getAccount(messageId);
        return getAccountStore(mAccount);
    }

    /**
     * Falls back to the default account when no account is stored under the key "unified".
     */
    public static Account getUnifiedAccount() {
        Account account = BluePreferences.getPreferences(AppHolder.getContext()).getAccount("unified");
        if (account == null) {
            account = BluePreferences.getPreferences(AppHolder.getContext()).getDefaultAccount();
        }
        return account;
    }

    /**
     * Returns the folder's isOutbox result. Any failure, including a null or unknown folder id,
     * gives false.
     */
    public static boolean isFolderSelectable(String folderId){
        try {
            return InfraUtils.findFolder(folderId).isOutbox();
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Same rule as isFolderSelectable, for a folder looked up by name in a given account.
     */
    public static boolean isFolderSelectableIn(Account acc, String name){
        try {
            return InfraUtils.getFolder(acc, name).isOutbox();
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Same rule again, with the account taken from the first dot segment of accUuid.
     */
    public static boolean isFolderSelectableByUuid(String accUuid, String name) {
        try {
            return InfraUtils.getFolder(InfraUtils.getAccount(accUuid), name).isOutbox();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * In org.json, putting a null value removes the key, so a recipient with no display name
     * yields an object without "name". The JSONException is swallowed, and whatever was put so far
     * is returned.
     */
    public static JSONObject toJsonAddress(Recipient contact) {
        JSONObject jAddress = new JSONObject();
        try {
            jAddress.put("address",contact.getAddress());
            jAddress.put("name",  contact.getDisplayName());
        }catch (JSONException e) {

        }
        return jAddress;
    }

    /**
     * isNull is true both for a missing key and for JSON null, and both give null. Otherwise
     * optString converts the value to a string: {"n": 5} gives "5".
     */
    public static String optNullableString(JSONObject object, String key) {
        if (object.isNull(key)) {
            return null;
        }
        else return object.optString(key);

    }

    /**
     * The check is a case-sensitive substring test on the list's folder id. For a unified list, a
     * session flag is set for each given folder; for any other list, only the "unified" flag is
     * set.
     */
    public static void updateUnifiedFolders(ConversationListView item, Set<String> folders) {
        if (item.folderId.contains("unified")) {
            Iterator<String> iter = folders.iterator();
            while (iter.hasNext()) {
                InfraBridge.sessionFlags.put(iter.next(), true);
            }
        } else {
            InfraBridge.sessionFlags.put("unified", true);
        }
    }
}
