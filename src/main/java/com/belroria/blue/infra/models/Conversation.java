/*
 * Conversation model whose latest tidbit, the last entry of app.tidbits, drives its avatar, the
 * row id and the per-message fields. getRow builds a 52-slot row for a list cursor. It chooses a
 * cluster summary row or a single-conversation row, and both builders fill the slots in the same
 * column order. toLocalMessage feeds that row through a one-row MatrixCursor into a LocalMessage.
 * These steps need an account for the id's prefix, a non-empty tidbit array and a non-null
 * attachments array, and throw otherwise.
 */
package com.belroria.blue.infra.models;

import android.database.MatrixCursor;

import com.belroria.blue.infra.InfraUtils;

import unnamed.AttachmentTypes;
import unnamed.LocalFolderStore;
import unnamed.LocalFolderStore.LocalFolder;
import unnamed.MessageIdCodec;
import unnamed.MessageListFragment;
import unnamed.TaskException;

public class Conversation extends InfraItem {
    public ClusterData clusterData;
    public String folderId;
    public long specialFolder;
    public ConvSendProblems sendProblems;
    public int clusterId;
    public String conversationParticipants;

    public String fromAddress;
    public boolean isGroup;
    public String[] references;
    public String[] referencableMessageRecipients;
    public int messageCount;
    public int chatCommentsCount;
    public String[] relatedConvs;

    public App app;

    public boolean isLocal;
    public boolean hasUnread;
    public boolean hasStarred;
    public boolean hasDrafts;
    public boolean toInternalTMA;
    public String  convAvatar;
    public Boolean mndSent;
    public Boolean ssSingleHide;
    public Boolean hasRmSharedDrafts;
    public SpecialFolderData specialFolderData;
    public Contact[] authors;

    /**
     * Joins the members' string forms with commas. With one member, that member is listed; with
     * two, only members whose address differs from the account email; with more, all members. For
     * [me, bob] the result is bob's string form. With zero members, or two that both match the
     * account email, nothing is appended and deleteCharAt(-1) throws.
     */
    public String calculateConvMembers() {
        String accountId = InfraUtils.getAccount(InfraUtils.accountIdOf(this.id)).getEmail();
        StringBuilder builder = new StringBuilder();
        switch (this.conversationMemberData.length) {
            case 1:
                builder.append(this.conversationMemberData[0].toString());
                builder.append(",");
                break;
            case 2:
                for (Member item: this.conversationMemberData) {
                    if (!item.address.equals(accountId)) {
                        builder.append(item.toString());
                        builder.append(",");
                    }
                }
                break;
            default:
                for (Member item: this.conversationMemberData) {
                    builder.append(item.toString());
                    builder.append(",");
                }
                break;
        }
        // Drops the trailing comma left by the loop.
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    /**
     * An explicit convAvatar wins. Otherwise the sender is the member whose address matches the
     * latest tidbit's author. A service sender always gives its own avatar, and a non-service
     * sender does so only when no member is flagged isYou. All other cases fall through to the
     * single-other-member rule below.
     */
    @Override
    public String getAvatar() {
        if (this.convAvatar != null)
            return this.convAvatar;

        String authorAddress = getTidbit().author.address;
        Member sender = null;
        for (Member conversationMemberDatum : conversationMemberData) {
            if (conversationMemberDatum.address != null) {
                if (conversationMemberDatum.address.equals(authorAddress)) {
                    sender = conversationMemberDatum;
                    break;
                }
            }
        }
        if (sender != null) {
            if (sender.isService) {
                return sender.avatar;
            } else {
                boolean isYou = false;
                for (Member conversationMemberDatum : conversationMemberData) {
                    if (conversationMemberDatum.isYou) {
                        isYou = true;
                        break;
                    }
                }
                if (!isYou) {
                    return sender.avatar;
                }
            }
        }
        // Pick the single member other than the user; give up if there are several
        Member theOtherOne = null;
        // Traces: [you, bob] replaces you with bob and gives bob. [bob, you] keeps bob. [bob,
        // carol] clears the pick at carol and gives null. A lone member, even the user, gives that
        // member's avatar.
        for (Member conversationMemberDatum : conversationMemberData) {
            if (theOtherOne == null || theOtherOne.isYou) {
                theOtherOne = conversationMemberDatum;
            } else if (!conversationMemberDatum.isYou) {
                theOtherOne = null;
                break;
            }
        }
        if (theOtherOne != null)
            return theOtherOne.avatar;

        return null;
    }

    /**
     * Throws if app is null or the tidbit array is empty.
     */
    public Tidbit getTidbit() {
        Tidbit[] tidbits = app.tidbits;
        return tidbits[tidbits.length - 1];
    }

    public Tidbit[] getTidbits() {
        return app.tidbits;
    }

    @Override
    public LocalFolderStore.LocalMessage toLocalMessage()
    {
        // The store comes from the id's account prefix and the folder from folderId, and the
        // message takes the latest tidbit's id.
        LocalFolderStore store = InfraUtils.getStore(this.id);
        LocalFolderStore.LocalFolder folder = store.findFolderByKey(this.folderId);
        LocalFolderStore.LocalMessage message = store.new LocalMessage(getTidbit().id, folder, this);
        MatrixCursor cursor = null;
        try {
            cursor = new MatrixCursor(MessageListFragment.COLUMNS);
            // showConversation is true, so this always uses the single-conversation row, even for
            // a cluster.
            cursor.addRow(this.getRow(folder, true));
            // A new cursor sits before its first row, so it must be moved before readFromCursor
            // reads it.
            cursor.moveToFirst();
            message.readFromCursor(cursor);
        } catch (TaskException e) {

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    public Object[] getRow(LocalFolder folder) {
        return getRow(folder, false);
    }

    public Object[] getRow(LocalFolder folder, boolean showConversation) {

        // Side effect on every call: the avatar is registered with the encoder under
        // abs(clusterId), and rowNumber is the encoder's index for this id.
        MessageIdCodec.Encoder.putAvatar(Math.abs(clusterId), getAvatar());
        Tidbit tidbit = getTidbit();
        int rowNumber = MessageIdCodec.Encoder.getIndex(id);
        Object row[] = null;
        // The cluster row is used only when the caller does not force the conversation view and
        // clusterData marks a real cluster. With conversationCount 1, the conversation row is
        // used.
        if (!showConversation && clusterData != null && clusterData.isClustered && clusterData.conversationCount > 1) {
            row = getRowForCluster(folder, rowNumber, tidbit);
        }
        else {
            row = getRowForConversation(folder, rowNumber, tidbit);
        }
        return row;
    }


    /**
     * Assumes non-null clusterData, which getRow's condition ensures. The slots match
     * getRowForConversation except read state, one slot of -1 and the trailing counts, which come
     * from clusterData.
     */
    public Object[] getRowForCluster(LocalFolder folder, int rowNumber, Tidbit tidbit)
    {
        // Set to 1 as soon as any attachment has no local address.
        int noAdd = 0;
        for (InfraAttachment attachment: this.attachments) {
            if (attachment.localAddress == null) {
                noAdd = 1;
                break;
            }
        }
        // unreadts is a constant 0 that fills every placeholder slot. clusteredTs is the cluster
        // id, stored as an absolute value.
        int unreadts = 0,
                x = 0,
                importance = tidbit.importance,
                clusteredTs = this.clusterId;
        // Every one of the 52 slots is written. MatrixCursor.addRow rejects a row whose length
        // differs from its column count, so any column change needs the same position in both
        // builders.
        Object row[] =new Object[52];
        row[x++] = rowNumber;
        row[x++] = tidbit.id;
        row[x++] = this.date;
        row[x++] = this.subject;
        row[x++] = this.date;
        row[x++] = Contact.pack(new Contact[]{tidbit.author});
        row[x++] = calculateConvMembers();
        row[x++] = "";
        // The read flag is 1 only when the cluster has no unread conversations.
        row[x++] = (clusterData.unreadCount == 0 ? 1 : 0);

        row[x++] = hasStarred ? 1 : 0;
        row[x++] = unreadts;
        row[x++] = unreadts;
        row[x++] = hasAttachments ? attachments.length : 0;
        row[x++] = folder.getId();
        row[x++] = this.snippet;
        // The conversation row puts rowNumber in this slot instead of -1.
        row[x++] = -1;
        row[x++] = InfraUtils.getAccount(id).getUuid();
        row[x++] = folder.getName();
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  "<" + tidbit.messageGuid + ">";
        row[x++] =  unreadts;
        row[x++] =  importance;
        row[x++] =  Math.abs(clusteredTs);
        // 0 means no attachments, and 1 means several. A single attachment gets the code for its
        // type, so three attachments give 1.
        long typeOfAttachment = 0;
        if (hasAttachments && this.attachments.length > 0) {
            if (this.attachments.length > 1) {
                typeOfAttachment = 1;
            }else {
                typeOfAttachment = AttachmentTypes.codeOf(this.attachments[0].type);
            }
        }
        row[x++] =  typeOfAttachment;
        row[x++] =  "";
        row[x++] =   clusterId;
        row[x++] =  unreadts;
        row[x++] =  Contact.pack(new Contact[] {tidbit.author});
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  clusterId;
        row[x++] =  tidbit.isDownloaded()?"X_DOWNLOADED_FULL,X_GOT_ALL_HEADERS":"";
        row[x++] =  rowNumber;
        row[x++] =  unreadts;
        row[x++] =  null;
        row[x++] =  unreadts;
        row[x++] =  tidbit.isRead ? 1 : 0;
        row[x++] =  tidbit.isStarred ? 1 : 0;
        row[x++] =   null;
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  null;
        row[x++] =  null;
        row[x++] =  null;
        row[x++] =  null;
        // Cluster counters: the unread count, then the conversation count, written twice.
        row[x++] =  clusterData.unreadCount;
        row[x++] =  clusterData.conversationCount;
        row[x++] =  clusterData.conversationCount;
        row[x++] =  (relatedConvs!=null)?relatedConvs.length:0;
        row[x++] =  noAdd;

        return  row;
    }

    /**
     * Fills the same 52 slots as the cluster row, with counts taken from this conversation.
     * unreadCount counts unread tidbits: three tidbits with one read give 2.
     */
    public Object[] getRowForConversation(LocalFolder folder,int rowNumber, Tidbit tidbit)
    {
        int unreadts = 0;
        Tidbit[] tidbits = getTidbits();
        int length = tidbits.length;

        int unreadCount=0;
        for (int i = 0; i < length; i++){
            if(!tidbits[i].isRead) unreadCount++;
        }

        // Set when any attachment has not been stored locally
        int noAdd =0;
        for (InfraAttachment attachment: this.attachments) {
            if (attachment.localAddress == null) {
                noAdd = 1;
                break;
            }
        }

        int x = 0,
                importance = tidbit.importance,
                clusteredTs = this.clusterId;
        Object row[] =new Object[52];
        row[x++] = rowNumber;
        row[x++] = tidbit.id;
        row[x++] = this.date;
        row[x++] = this.subject;
        row[x++] = this.date;

        row[x++] = Contact.pack(new Contact[]{tidbit.author});
        row[x++] = calculateConvMembers();
        row[x++] = "";
        // The read flag comes from hasUnread, not from the unreadCount computed above.
        row[x++] = (!hasUnread? 1 : 0);
        row[x++] = hasStarred ? 1: 0;
        row[x++] = unreadts;
        row[x++] = unreadts;
        row[x++] = hasAttachments ? attachments.length: 0;
        row[x++] = folder.getId();
        row[x++] = snippet;
        // rowNumber here, where the cluster row puts -1.
        row[x++] = rowNumber;
        row[x++] = InfraUtils.getAccount(id).getUuid();
        row[x++] = folder.getName();
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  "<" + tidbit.messageGuid + ">";
        row[x++] =  unreadts;
        row[x++] =  importance;
        row[x++] =  Math.abs(clusteredTs);
        long typeOfAttachment = 0;
        if (hasAttachments && this.attachments.length > 0) {
            if (this.attachments.length > 1) {
                typeOfAttachment = 1;
            }else {
                typeOfAttachment = AttachmentTypes.codeOf(this.attachments[0].type);
            }
        }
        row[x++] =  typeOfAttachment;
        row[x++] =  "";
        row[x++] =   clusterId;
        row[x++] =  unreadts;
        row[x++] =  Contact.pack(new Contact[] {tidbit.author});
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  clusterId;
        row[x++] =  tidbit.isDownloaded()?"X_DOWNLOADED_FULL,X_GOT_ALL_HEADERS":"";
        row[x++] =  rowNumber;
        row[x++] =  unreadts;
        row[x++] =  null;
        row[x++] =  unreadts;
        row[x++] =  tidbit.isRead ? 1 : 0;
        row[x++] =  tidbit.isStarred ? 1 : 0;
        row[x++] =  null;
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  unreadts;
        row[x++] =  null;
        row[x++] =  null;
        row[x++] =  null;
        row[x++] =  null;
        row[x++] =  unreadCount;
        // Messages plus chat comments, written twice: 4 messages and 2 comments give 6 in both
        // slots.
        row[x++] =  messageCount + chatCommentsCount;
        row[x++] =  messageCount + chatCommentsCount;
        row[x++] =  (relatedConvs!=null)?relatedConvs.length:0;
        row[x++] = noAdd;
        return  row;
    }

    public static class ConvSendProblems {
        public String messageId;
        public InfraMessage.SendProblems sendProblems;
    }

    /**
     * Server-side cluster summary. isClustered together with conversationCount above 1 selects the
     * cluster row, and its counts fill that row's trailing slots.
     */
    public static class ClusterData {
        public long id;
        public boolean isClustered;
        public int conversationCount;
        public int messageCount;
        public int serviceCount;
        public int unreadCount;
        public String contactGroupId;
    }

    /**
     * Holds the tidbits, oldest to newest as getTidbit reads them, so the last entry is the
     * latest.
     */
    public static class App {

        public Tidbit[] tidbits;

    }
    public static class SpecialFolderData {
        public String tag;

    }
}
