/*
 * Exposes one account's mail folders and messages to the app by wrapping the engine's folder and
 * item models. Folders come in through setFolders and addOrUpdateFolder, which fill three shared
 * lookup structures (by engine key, by identifier name, and by special type) that the synchronized
 * finders read. Numeric ids are turned into string keys by MessageIdCodec before any lookup.
 * LocalMessage builds a message either from an engine item or from a cursor row. Change
 * notifications are batched through a timer, so a burst of calls yields one content-resolver
 * notification and one widget refresh.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.provider.EmailProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

import de.greenrobot.event.EventBus;

public class LocalFolderStore extends ServerProtocol implements Serializable {
    /**
     * Shared zero-length array, handed out by getEmptyBytes when an attachment source has nothing
     * to read.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final long serialVersionUID = -5142141896809423072L;
    public ContentResolver resolver;
    public String accountUuid = null;
    public boolean syncActive = false;
    /**
     * Keyed by the engine folder id; entries survive later setFolders calls, so an existing key
     * keeps the same LocalFolder instance.
     */
    public final Map<String, LocalFolder> foldersByKey = new HashMap<>();
    /**
     * Keyed by the folder's identifier name; addOrUpdateFolder moves the entry when a folder is
     * renamed.
     */
    public final Map<String, LocalFolder> foldersByName = new HashMap<>();
    /**
     * Holds the folders in the order of the last setFolders call; it is cleared and refilled
     * there, while the two maps above are not.
     */
    public final List<LocalFolder> folderList = new ArrayList<>();
    /**
     * Keyed by the InfraFolder.FolderType constant name, such as "inbox"; a later folder of the
     * same type replaces the earlier one.
     */
    public final Map<String, LocalFolder> specialFolders = new HashMap<>();
    /**
     * Created on the first scheduleNotify call and reused for every later one.
     */
    public Timer timer;
    /**
     * True from the moment a notification is scheduled until notifyChangeNow finishes; while set,
     * scheduleNotify adds nothing.
     */
    public boolean notifyPending;

    public LocalFolderStore(Account account, Application app) throws TaskException {
        super(account);
        resolver = app.getContentResolver();
        accountUuid = account.getUuid();
        // Registering with EventBus lets the bus deliver DateRangeEvent to onEventBackgroundThread
        // on a background thread.
        EventBus.getDefault().register(this);
        // Seeds the folder maps from the account's cached list, so finders work before the engine
        // reports any folders.
        setFolders(account.getCachedFolders());
    }

    /**
     * Builds SQL " IN (?,?,...)" fragments in chunks of at most 490 placeholders, adding one
     * fragment to out and the matching string arguments to args per chunk. For example, 1000
     * values give split = 1000/490 + 1 = 3, so the chunks cover indexes 0-489, 490-979 and
     * 980-999, holding 490, 490 and 20 placeholders. Each value is bound by its toString, so a
     * null element throws.
     */
    public static void appendInClause(List<String> out, List<List<String>> args, List<? extends Object> values) {
        int queryMax = 490;
        int count = values.size();

        int split;
        if (count > queryMax) {
            split = count / queryMax + 1;
        } else {
            split = 1;
        }

        // The offset and end of the current chunk advance together in the loop update; end is
        // clamped to count below so the final, shorter chunk stops at the last value.
        for (int sub = 0, offset = 0, end = offset + queryMax; sub < split; sub++, offset = sub * queryMax, end = offset + queryMax) {
            if (end > count) {
                end = count;
            }
            List<String> current = new ArrayList<>();
            StringBuilder clause = new StringBuilder();
            clause.append(" IN (");
            int outputCount = 0;
            for (int i = offset; i < end; i++) {
                Object value = values.get(i);
                // Only the first placeholder in a chunk goes in without a leading comma.
                if (outputCount++ == 0) {
                    clause.append("");
                } else {
                    clause.append(",");
                }
                clause.append("?");
                current.add(value.toString());
            }
            clause.append(")");
            out.add(clause.toString());
            args.add(current);
        }
    }

    /**
     * Name and type of an attachment as read by getAttachmentInfo.
     */
    public static class AttachmentInfo {
        public String fileName;
        public String mimeType;
        public int size;
    }

    /**
     * Returns null when the encoded key has no dot, when no attachment's relId matches, or when
     * the matching attachment has no local file.
     */
    public AttachmentInfo getAttachmentInfo(String attachmentId) throws MessagingException {
        long id = 0;
        try {
            id = Long.parseLong(attachmentId);
        } catch (NumberFormatException e) {
            Logger.error(e);
        }
        // If parsing failed, id is still 0 and that is what gets encoded. A usable key has four
        // dot-separated parts: the first three name the message, and the fourth is the
        // attachment's relId.
        String key = MessageIdCodec.INSTANCE.encode(id);
        InfraAttachment found = null;
        if (key != null && key.contains(".")) {
            String[] split = key.split("\\.");
            InfraAttachment[] attachments = ConversationViews.getConversation(split[0] + "." + split[1] + "." + split[2]).attachments;
            for (InfraAttachment item : attachments) {
                // The first relId match ends the search, even if that attachment has no local file
                // and so leaves found null.
                if (split[3].equals(item.relId)) {
                    if (item.localAddress != null) {
                        found = item;
                    }
                    break;
                }
            }
        }

        if (found == null) {
            return null;
        }

        AttachmentInfo info = new AttachmentInfo();
        File f = new File(found.localAddress);
        // The file name is the last segment of the attachment's local path.
        info.fileName = f.getName();
        // Attachments without a recorded type are reported as PNG images.
        info.mimeType = found.type != null ? found.type : "image/png";

        return info;
    }

    /**
     * Supplies attachment bytes from a content URI and can encode them for the transfer encoding
     * set on the source.
     */
    public static class AttachmentDataSource extends AbstractAttachmentSource {

        public Context context;

        public Uri uri;

        /**
         * When set, the stream carries the URI's path text itself rather than the content it
         * points to.
         */
        public boolean useRawPath;

        public AttachmentDataSource(Uri uri, Context context) {
            this.context = context;
            this.uri = uri;
        }

        public AttachmentDataSource(Uri uri, Context context, boolean useRawPath) {
            this.context = context;
            this.uri = uri;
            this.useRawPath = useRawPath;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public InputStream openInputStream() throws TaskException {
            try {
                if (useRawPath) {
                    return new ByteArrayInputStream(uri.getPath().getBytes());
                }
                return context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException fnfe) {
                try {
                    return new FileInputStream(uri.getPath());
                } catch (FileNotFoundException fnfef) {
                    return new ByteArrayInputStream(getEmptyBytes());
                }
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, TaskException {
            InputStream in = openInputStream();
            try {
                Base64OutputStream base64Out = null;
                QuotedPrintableOutputStream qpOut = null;
                if (MimeUtil.isBase64Encoding(transferEncoding)) {
                    out = base64Out = new Base64OutputStream(out);
                } else if (MimeUtil.isQuotedPrintableEncoded(transferEncoding)) {
                    out = qpOut = new QuotedPrintableOutputStream(out, false);
                }
                try {
                    IOUtils.copy(in, out);
                } finally {
                    // Closing the encoder finishes the encoding, so the last partial group of
                    // bytes is written before returning.
                    if (base64Out != null) {
                        base64Out.close();
                    } else if (qpOut != null) {
                        qpOut.close();
                    }
                }
            } finally {
                // The input stream is closed even when copying or encoding fails.
                in.close();
            }
        }

    }

    public static byte[] getEmptyBytes() {
        return EMPTY_BYTES;
    }

    public Folder getFolder(String name) {
        // Never returns null; an unknown name gives the placeholder folder from findFolderByName.
        return findFolderByName(name);
    }

    /**
     * Tries the name map, then treats the argument as an engine key. If both miss, it returns a
     * new unnamed folder with id -1 and no engine folder, which is not stored in any map.
     */
    public synchronized LocalFolder findFolderByName(String name) {
        LocalFolder folder = foldersByName.get(name);
        if (folder == null) {
            folder = foldersByKey.get(name);
            if (folder == null) {
                folder = new LocalFolder(-1, null, null);
            }
        }
        return folder;
    }

    public LocalFolder getFolderById(long id) {
        // The numeric id is encoded to the string key used in foldersByKey.
        return findFolderByKey(MessageIdCodec.INSTANCE.encode(id));
    }

    /**
     * Keys that start with "unified" are read as "unified.<type>", so "unified.inbox" resolves to
     * this account's inbox through getSpecialFolder. Other keys go straight to foldersByKey and
     * may return null.
     */
    public synchronized LocalFolder findFolderByKey(String key) {
        // unified keys resolve to this account's special folder of that type
        if (key.startsWith("unified") && !store.getUuid().equals("unified")) {
            String name = key.split("\\.")[1];
            return getSpecialFolder(name);
        }
        return foldersByKey.get(key);
    }

    /**
     * Maps a lower-case special name to the folder indexed under that FolderType; an unknown name,
     * or a type with no folder yet, gives null.
     */
    public synchronized LocalFolder getSpecialFolder(String specialName) {
        switch (specialName) {
            case "inbox":
                return specialFolders.get(InfraFolder.FolderType.inbox.name());
            case "sent":
                return specialFolders.get(InfraFolder.FolderType.sent.name());
            case "archive":
                return specialFolders.get(InfraFolder.FolderType.archive.name());
            case "junk":
                return specialFolders.get(InfraFolder.FolderType.junk.name());
            case "trash":
                return specialFolders.get(InfraFolder.FolderType.trash.name());
            case "drafts":
                return specialFolders.get(InfraFolder.FolderType.drafts.name());
            case "outbox":
                return specialFolders.get(InfraFolder.FolderType.outbox.name());
        }
        return null;
    }

    /**
     * The argument is ignored, and the list itself is returned, so callers see later setFolders
     * changes.
     */
    public List<? extends Folder> getFolders(boolean forceRefresh) throws TaskException {
        return folderList;
    }

    /**
     * Lookup order: the local model store, then the conversation views, then a placeholder message
     * in the key's account default folder, with the sender, subject and recipients of the headers saved for it.
     * Any failure along the way surfaces as TaskException.
     */
    public Message getThread(long id) throws TaskException {
        try {
            String key = MessageIdCodec.INSTANCE.encode(id);
            Message message = ModelStore.findLocalMessage(key);
            if (message == null) {
                message = ConversationViews.findViewMessage(key);
            }
            if (message == null) {
                Account account = InfraUtils.getAccount(key);
                LocalFolder folder = account.getLocalStore().findFolderByName(account.getInboxFolderName());
                // The message is built on the account's own store found from the key, which need
                // not be this store, and is placed in that account's inbox.
                message = account.getLocalStore().new LocalMessage(new MessageBase(), key, folder);
                MessageBodies.readHeaders((MessageBase) message);
            }
            return message;
        } catch (Exception e) {
            throw new TaskException("thread not found", e);
        }
    }

    @Override
    public ServerProtocol.Protocol getSourceType() {
        return ServerProtocol.Protocol.LOCAL;
    }

    /**
     * Base for local entities that carry a numeric id, with -1 meaning none assigned.
     */
    public abstract static class IdHolder extends AbstractLocalEntity {
        public long id = -1;

        public IdHolder(EntityOwner owner, long id) throws TaskException {
            super(owner);
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Prints the id in decimal, for example -1 for an unassigned entity.
            return id + "";
        }
    }

    /**
     * Folder view over one engine folder; a null engine folder marks the placeholder built by
     * findFolderByName.
     */
    public class LocalFolder extends Folder implements Serializable {
        public static final long serialVersionUID = -1973296520918624767L;
        public String name = null;
        public long id = -1;
        public InfraFolder folder;

        public LocalFolder(long id, String name, InfraFolder folder) {
            // Every folder belongs to the same store as the enclosing LocalFolderStore.
            super(LocalFolderStore.this.store);
            this.id = id;
            this.name = name;
            this.folder = folder;
        }

        public boolean isArchive() {
            // Each type test is false when no engine folder is attached.
            return folder != null && folder.type == InfraFolder.FolderType.archive;
        }

        public boolean isDrafts() {
            return folder != null && folder.type == InfraFolder.FolderType.drafts;
        }

        public boolean isInbox() {
            return folder != null && folder.type == InfraFolder.FolderType.inbox;
        }

        public boolean isOutbox() {
            // The outbox test is left to the engine folder rather than comparing its type.
            return folder != null && folder.isOutbox();
        }

        public boolean isSent() {
            return folder != null && folder.type == InfraFolder.FolderType.sent;
        }

        public boolean isJunk() {
            return folder != null && folder.type == InfraFolder.FolderType.junk;
        }

        public boolean isTrash() {
            return folder != null && folder.type == InfraFolder.FolderType.trash;
        }


        public void setName(String name) {
            this.name = name;
        }


        public void setFolder(InfraFolder folder) {
            this.folder = folder;
        }

        /**
         * Identity is the folder name only, in both equals and hashCode, so two folders with the
         * same name but different ids compare equal; the unnamed placeholder equals only unnamed ones.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof LocalFolder)
                return Objects.equals(((LocalFolder) o).name, this.name);
            return super.equals(o);
        }

        public long getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name);
        }

        /**
         * A folder with no folder of the engine behind it, or the outbox, which holds mail not yet sent.
         */
        @Override
        public boolean isLocal() {
            return folder == null || folder.isOutbox();
        }

        /**
         * Nothing to take in: the store updates its folders in place as the engine lists them.
         */
        @Override
        public void refresh() {
        }

        /**
         * Returns null; messages are not created through the folder.
         */
        public LocalMessage createMessage(String uid, String subject) throws TaskException {
            return null;
        }

        public LocalMessage createThread(String thread) throws TaskException {
            return null;
        }

        public int getMessageCount() {
            // Gives -1 when no engine folder is attached, so callers can tell "unknown" from an
            // empty folder.
            return folder == null ? -1 : folder.getCount();
        }

        public InfraFolder getFolder() {
            return folder;
        }

        public String getKey() {
            // The placeholder folder's key is the encoding of -1.
            return MessageIdCodec.INSTANCE.encode(id);
        }

        public int getIntelligentCount() {
            return folder == null ? -1 : folder.intelligentCounter;
        }

        /**
         * When the engine last synced the folder, 0 when never.
         */
        public long getLastChecked() {
            return folder == null ? 0 : folder.lastSuccessfulSyncAt;
        }

        /**
         * What went wrong with the folder's sync since it last worked, or null.
         */
        public String getStatus() {
            return folder == null || folder.failedSyncsSinceLastSuccessfulSync == 0 ? null
                    : Localizer.getInstance().getFormattedString("folder_sync_failed", R.string.folder_sync_failed,
                    folder.failedSyncsSinceLastSuccessfulSync);
        }
    }

    /**
     * Strips any number of CursorWrapper layers; the innermost cursor must be an InfraCursor, or
     * the cast throws ClassCastException.
     */
    public LocalMessage getThreadFromCursor(Cursor cursor) {

        while (cursor instanceof CursorWrapper) {
            cursor = ((CursorWrapper) cursor).getWrappedCursor();
        }
        return (((InfraCursor) cursor).getLocalMessage());
    }


    /**
     * Message with the extra list and date fields that the message list shows, filled either from
     * an engine item or from a cursor row.
     */
    public class LocalMessage extends MessageBase {

        public InfraItem item;
        public long messageId;
        public String preview;
        public String htmlBody;
        public boolean hasHtml;
        public int unreadCount;
        public int flagCount;
        public int attachmentCount;
        /**
         * In the date fields, -1 means the column was null when read from a cursor; dateDeleted
         * uses 0 for that instead.
         */
        public long dateModified;
        public boolean isAnswered;
        public long dateUpdated;
        public long dateDeleted;
        public int flags;
        public long sortKey;
        public int priority;
        public long dateSent;
        public long dateReceived;
        public long dateCreated;
        public long dateMoved;
        public long dateRead;
        public long dateFlagged;
        public long dateDue;
        public String sender;
        public String label;



        public LocalMessage() {
            super();
        }

        /**
         * Copies the given message's state, then sets the uid and folder.
         */
        public LocalMessage(MessageBase messageBase, String messageUid, Folder folder) {
            super(messageBase);
            uid = messageUid;
            this.folder = folder;
        }

        /**
         * Fills headers, subject, sender, HTML, attachments and raw headers only when the item is
         * an InfraMessage. Each step that can fail is caught on its own, so a missing header or
         * body leaves that part unset without stopping the rest.
         */
        public LocalMessage(String messageUid, Folder folder, InfraItem item) {
            uid = messageUid;
            this.folder = folder;
            this.item = item;
            if (item instanceof InfraMessage) {
                InfraMessage message = (InfraMessage) item;
                try {
                    MessageBodies.readHeaders(this);
                } catch (IOException | MimeException unused) {
                }
                // Subject and sender from the item are set after readHeaders, so they replace
                // whatever the stored headers gave.
                setSubject(message.subject);
                if (message.author != null) {
                    setFrom(message.author.toMailStackAddress());
                }
                if (message.iframeContent != null) {
                    htmlBody = message.iframeContent;
                }

                try {
                    setAttachments(new MessageAttachments(message));
                } catch (TaskException e) {
                }

                try {
                    // The saved raw header block is kept whole under "Header-main".
                    String headerText = MessageBodies.readBody(messageUid, MessageBodies.HEADERS);
                    setHeader("Header-main", headerText);
                } catch (MessagingException | IOException unused) {
                }

                // Only drafts that carry an identity get the X-Blue-Identity header.
                if (message.draftInfo != null && message.draftInfo.blueIdentity != null) {
                    try {
                        setHeader("X-Blue-Identity", message.draftInfo.blueIdentity);
                    } catch (MessagingException e) {
                    }
                }

            }
        }

        @Override
        public LocalMessage clone() {
            // Copies the base message state and a subset of the fields. Preview, sender, label,
            // hasHtml and the date fields other than modified, updated and deleted keep their
            // defaults in the copy.
            LocalMessage lm = new LocalMessage();
            copyTo(lm);
            lm.item = item;
            lm.messageId = messageId;
            lm.unreadCount = unreadCount;
            lm.flagCount = flagCount;
            lm.attachmentCount = attachmentCount;
            lm.dateModified = dateModified;
            lm.isAnswered = isAnswered;
            lm.dateUpdated = dateUpdated;
            lm.dateDeleted = dateDeleted;
            lm.flags = flags;
            lm.sortKey = sortKey;
            lm.priority = priority;
            lm.htmlBody = htmlBody;
            return lm;
        }

        public long getDateMoved() {
            return dateMoved;
        }

        public long getDateCreated() {
            return dateCreated;
        }

        public String getSender() {
            return sender;
        }

        public long getDateUpdated() {
            return dateUpdated;
        }

        public String getPreview() {
            return preview;
        }

        public long getDateRead() {
            return dateRead;
        }

        @Override
        public boolean hasAttachments() {
            return attachmentCount > 0;
        }

        public InfraItem getItem() {
            return this.item;
        }

        public InfraMessage getMessage() {
            if (getItem() instanceof InfraMessage) {
                return (InfraMessage) getItem();
            } else {
                return null;
            }
        }

        public long getDateFlagged() {
            return dateFlagged;
        }

        public long getDateDue() {
            return dateDue;
        }

        public long getDateReceived() {
            return dateReceived;
        }

        public long getDateNumber() {
            return sortKey;
        }

        public long getDateModified() {
            return dateModified;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public long getMessageId() {
            return messageId;
        }

        public String getHtmlBody() throws TaskException {
            return htmlBody;
        }

        public long getDateSent() {
            return dateSent;
        }

        public boolean hasUnread() {
            return unreadCount > 0;
        }

        public boolean isAnswered() {
            return isAnswered;
        }

        public boolean hasHtmlBody() {
            return hasHtml;
        }

        @Override
        public String getSnippet() {
            // Never null; gives "" when there is no item or no snippet.
            return item != null && item.snippet != null ? item.snippet : "";
        }

        /**
         * Does nothing for items that are not messages. In landscape only the text body is read
         * and hasHtml is left as it was. In portrait the HTML body is tried first; if none is
         * stored, hasHtml is cleared and the text body is used.
         */
        public void loadHtmlBody() throws IOException {
            if (getMessage() != null) {
                if (Blue.getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    htmlBody = MessageBodies.readBody(getMessage().id, MessageBodies.TEXT);
                } else {
                    htmlBody = MessageBodies.readBody(getMessage().id, MessageBodies.HTML);
                    hasHtml = true;
                    if (htmlBody == null) {
                        hasHtml = false;
                        htmlBody = MessageBodies.readBody(getMessage().id, MessageBodies.TEXT);
                    }
                }
            }
        }

        /**
         * Reads columns by fixed position, so the cursor's projection must keep this exact column
         * order, {@link MessageListFragment#COLUMNS}. Null date columns become -1, except the deleted
         * date, which becomes 0.
         */
        public void readFromCursor(Cursor cursor) throws TaskException {
            messageId = cursor.getLong(0);
            setReceivedDate(new Date(cursor.getLong(2)));
            setSentDate(new Date(cursor.getLong(4)));
            // Column 32 holds a comma-separated list of MessageFlag names; names that valueOf
            // rejects are skipped.
            String flagList = cursor.getString(32);
            if (flagList != null && flagList.length() > 0) {
                String[] flags = flagList.split(",");
                for (String flagStr : flags) {
                    try {
                        setFlag(MessageFlag.valueOf(flagStr), true);
                    } catch (Exception e) {
                    }
                }
            }

            String subject = cursor.getString(3);
            setSubject(subject == null ? "" : subject);
            // Only the first parsed sender becomes From; an empty list leaves From unset.
            Recipient[] from = AddressParser.parseList(cursor.getString(5));
            if (from.length > 0) {
                setFrom(from[0]);
            }
            setRecipients(Message.RecipientType.TO, AddressParser.parseList(cursor.getString(6)));
            setRecipients(Message.RecipientType.CC, AddressParser.parseList(cursor.getString(7)));
            setRecipients(Message.RecipientType.BCC, AddressParser.parseList(cursor.getString(25)));

            // These four columns are applied after the flag list, so they decide SEEN, FLAGGED,
            // ANSWERED and FORWARDED when both name the same flag.
            setFlag(MessageFlag.SEEN, cursor.getInt(8) == 1);
            setFlag(MessageFlag.FLAGGED, cursor.getInt(9) == 1);
            setFlag(MessageFlag.ANSWERED, cursor.getInt(10) == 1);
            setFlag(MessageFlag.FORWARDED, cursor.getInt(11) == 1);

            String uid = cursor.getString(20);
            setUniqueId(uid);
            dateSent = cursor.isNull(4) ? -1l : cursor.getLong(4);
            dateReceived = cursor.isNull(2) ? -1l : cursor.getLong(2);
            dateUpdated = cursor.isNull(4) ? -1l : cursor.getLong(4);
            unreadCount = cursor.getInt(47);
            flagCount = cursor.getInt(38);
            dateModified = cursor.getLong(19);
            isAnswered = cursor.getInt(18) == 1;
            attachmentCount = cursor.getInt(12);
            setSourceType(cursor.getInt(22));

            dateDeleted = cursor.isNull(29) ? 0l : cursor.getLong(29);
            dateCreated = cursor.isNull(43) ? -1l : cursor.getLong(43);
            dateMoved = cursor.isNull(44) ? -1l : cursor.getLong(44);
            if (!cursor.isNull(42)) {
                cursor.getLong(42);
            }
            dateRead = cursor.isNull(45) ? -1l : cursor.getLong(45);
            dateFlagged = cursor.isNull(34) ? -1l : cursor.getLong(34);
            if (!cursor.isNull(36)) {
                cursor.getLong(36);
            }
            dateDue = cursor.isNull(35) ? -1l : cursor.getLong(35);
            setMessageKey(cursor.getString(1));

            sortKey = cursor.getLong(40);
            priority = cursor.getInt(41);
        }

        public void setHtmlBody(String htmlBody) {
            this.htmlBody = htmlBody;
        }

    }

    /**
     * Rebuilds folderList in the given order; a null array leaves it empty. The maps are only
     * added to or updated, so folders missing from the new array stay findable by key and name.
     */
    public synchronized void setFolders(InfraFolder[] folders) {
        folderList.clear();
        if (folders != null) {
            for (InfraFolder folder : folders) {
                LocalFolder localFolder = addOrUpdateFolder(folder);
                folderList.add(localFolder);
            }
        }
    }

    /**
     * Runs under setFolders' lock when called from there. A new key gets a LocalFolder whose
     * numeric id is decoded from the key; a known key keeps its instance, so references held
     * elsewhere stay valid while the engine folder is swapped in.
     */
    public final LocalFolder addOrUpdateFolder(InfraFolder folder) {
        String key = folder.id;
        String name = folder.getIdentifierName();
        LocalFolder localFolder = foldersByKey.get(key);

        if (localFolder == null) {
            long id = MessageIdCodec.INSTANCE.decode(key);
            localFolder = new LocalFolder(id, name, folder);
            foldersByKey.put(key, localFolder);
            foldersByName.put(name, localFolder);

            // cache special folder
            indexSpecialFolder(localFolder);
            registerSpecialFolder(folder);
        } else {
            // rename, maps must be adjusted
            if (!StringUtils.isEmpty(name) && !name.equals(localFolder.getName())) {
                foldersByName.remove(localFolder.getName());
                localFolder.setName(name);
                foldersByName.put(name, localFolder);
                registerSpecialFolder(folder);
            }
            localFolder.setFolder(folder);
        }
        return localFolder;
    }

    /**
     * Records the folder's identifier name on the account for its special type. A null type or a
     * non-special type changes nothing, and the outbox setter requires the store to be an
     * Account.
     */
    public final void registerSpecialFolder(InfraFolder folder) {
        if (folder.type != null) {
            switch (folder.type) {
                case inbox:
                    store.setInboxFolderName(folder.getIdentifierName());
                    break;
                case sent:
                    store.setSentFolderName(folder.getIdentifierName());
                    break;
                case archive:
                    store.setArchiveFolderName(folder.getIdentifierName());
                    break;
                case junk:
                    store.setJunkFolderName(folder.getIdentifierName());
                    break;
                case drafts:
                    store.setDraftsFolderName(folder.getIdentifierName());
                    break;
                case trash:
                    store.setTrashFolderName(folder.getIdentifierName());
                    break;
                case outbox:
                    store.setOutboxFolderName(folder.getIdentifierName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keys by the enum constant name, which is the form getSpecialFolder looks up; folders without
     * an engine folder or type are not indexed.
     */
    public final void indexSpecialFolder(LocalFolder folder) {
        InfraFolder item = folder.getFolder();
        if (item != null && item.type != null) {
            specialFolders.put(item.type.name(), folder);
        }
    }

    /**
     * Folder roles whose display text comes from the localized resources.
     */
    public enum SpecialFolderType {
        REGULAR, INBOX, SENT, DRAFT, TRASH, SPAM, ARCHIVE, OUTBOX;

        @Override
        public String toString() {
            Localizer localizer = Localizer.getInstance();
            switch (this) {

                case INBOX:
                    return localizer.getString("special_mailbox_name_inbox", R.string.special_mailbox_name_inbox);
                case SENT:
                    return localizer.getString("special_mailbox_name_sent", R.string.special_mailbox_name_sent);
                case DRAFT:
                    return localizer.getString("special_mailbox_name_drafts", R.string.special_mailbox_name_drafts);
                case TRASH:
                    return localizer.getString("special_mailbox_name_trash", R.string.special_mailbox_name_trash);
                case SPAM:
                    return localizer.getString("special_mailbox_name_spam", R.string.special_mailbox_name_spam);
                case ARCHIVE:
                    return localizer.getString("special_mailbox_name_archive", R.string.special_mailbox_name_archive);
                case OUTBOX:
                    return localizer.getString("special_mailbox_name_outbox", R.string.special_mailbox_name_outbox);
                default:
                    // REGULAR has no localized name and prints as its constant name.
                    return super.toString();
            }
        }
    }

    /**
     * Kinds of message filtering a list can apply.
     */
    public enum FilterType {
        REGULAR, UNREAD, FLAG, SEARCH
    }


    /**
     * Turns the event's day offsets into start-of-day times, with hour and minute set to zero.
     */
    public void onEventBackgroundThread(DateRangeEvent evt) {

        Calendar cal = Calendar.getInstance();
        // roll never changes the year, so when going back crosses the start of the year, the year
        // is stepped back first. For example, on day 10 with fromDays 30: 10 - 30 = -20, so the
        // year drops by one, and rolling day 10 back 30 days in a 365-day year wraps to day 345,
        // thirty days earlier.
        if (cal.get(Calendar.DAY_OF_YEAR) - evt.fromDays <= 0) {
            cal.add(Calendar.YEAR, -1);
        }
        cal.roll(Calendar.DAY_OF_YEAR, -evt.fromDays);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);

        long xFromDate = cal.getTime().getTime();

        cal = Calendar.getInstance();
        if (cal.get(Calendar.DAY_OF_YEAR) - evt.toDays <= 0) {
            cal.add(Calendar.YEAR, -1);
        }
        cal.roll(Calendar.DAY_OF_YEAR, -evt.toDays);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        long xToDate = cal.getTime().getTime();

        int compareResult = xFromDate < xToDate ? -1 : (xFromDate == xToDate ? 0 : 1);
    }

    /**
     * Merges bursts of changes: only the first call while nothing is pending schedules a task,
     * which runs notifyChangeNow on the timer thread 200 ms later.
     */
    public void scheduleNotify() {
        if (timer == null) {
            timer = new Timer();
        }
        if (!notifyPending) {
            notifyPending = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    notifyChangeNow();
                }
            }, 200);
        }
    }

    /**
     * Tells observers of this account's message URI, "account/<uuid>/messages" under the
     * provider's content URI, and refreshes the account's widgets.
     */
    public void notifyChangeNow() {

        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + accountUuid + "/messages");
        resolver.notifyChange(uri, null);

        WidgetUpdater.updateWidgetsFor(AppHolder.getContext(), accountUuid);

        // Cleared only after both notifications go out, so calls made during them still find a
        // pending notification and schedule nothing new.
        notifyPending = false;
    }


}
