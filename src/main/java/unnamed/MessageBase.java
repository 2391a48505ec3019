/*
 * Holds a message's data as public fields, keyed by uid, with accessors on top. Copying through
 * the copy constructor, copyTo or clone gives the copy its own recipient map, flag set and header
 * map. The Recipient arrays, folder, dates and attachments stay shared. The numeric id is decoded
 * from the uid by MessageIdCodec on each call.
 */
package unnamed;

import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A message's headers, addresses, dates and flags, and its attachments. Its uid is the message's key
 * ("account.conversation[.message]"); its numeric id is that key's {@link MessageIdCodec} id.
 */
public class MessageBase extends Message implements Cloneable {
    public String uid;
    public Folder folder;
    public String subject;
    public Recipient from;
    /**
     * Holds only the kinds that were set; getRecipients gives an empty array for the others.
     */
    public Map<RecipientType, Recipient[]> recipients = new EnumMap<>(RecipientType.class);
    /**
     * Starts empty and never null, so copyTo can always take the EnumSet version of copyOf.
     */
    public EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
    public Date receivedDate;
    public Date sentDate;
    public Map<String, String> headers = new HashMap<>();
    public AttachmentContainer attachments;
    public String uniqueId;
    public int sourceType;
    public String messageKey;

    public MessageBase() {
    }

    public MessageBase(MessageBase source) {
        // Every field of the new object comes from copyTo, so a field added to this class is only
        // copied if copyTo copies it.
        source.copyTo(this);
    }

    public void copyTo(MessageBase target) {
        target.uid = uid;
        target.folder = folder;
        target.subject = subject;
        target.from = from;
        // A new map, so putting a recipient kind on the copy leaves the source alone, but the
        // arrays in it are the same objects.
        target.recipients = new EnumMap<>(recipients);
        target.flags = EnumSet.copyOf(flags);
        target.receivedDate = receivedDate;
        target.sentDate = sentDate;
        target.headers = new HashMap<>(headers);
        // The same container object, so changing attachments through either message changes both.
        target.attachments = attachments;
        target.uniqueId = uniqueId;
        target.sourceType = sourceType;
        target.messageKey = messageKey;
    }

    @Override
    public MessageBase clone() {
        return new MessageBase(this);
    }

    public String getUid() {
        return uid;
    }

    public long getMessageId() {
        // Decoded again from uid on each call, so changing uid changes the id.
        return MessageIdCodec.INSTANCE.decode(uid);
    }

    /** The engine's key of the message, which tells its kind (an iMail's starts with BLUE_LOCAL:IMAIL:). */
    public String getExtraData() {
        // Gives an empty string, not null, when no uid is set.
        return uid != null ? uid : "";
    }

    public Folder getFolder() {
        return folder;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Recipient[] getFrom() {
        // Always a new array of zero or one entry, so callers can loop without a null check.
        return from != null ? new Recipient[]{from} : new Recipient[0];
    }

    public void setFrom(Recipient from) {
        this.from = from;
    }

    public Recipient[] getRecipients(RecipientType type) throws TaskException {
        // Declares TaskException but this body never throws it; it gives an empty array for an
        // unset kind.
        Recipient[] list = recipients.get(type);
        return list != null ? list : new Recipient[0];
    }

    public void setRecipients(RecipientType type, Recipient[] list) {
        recipients.put(type, list);
    }

    public boolean isSet(MessageFlag flag) {
        return flags.contains(flag);
    }

    public void setFlag(MessageFlag flag, boolean set) {
        // Adding an existing flag or removing a missing one changes nothing.
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public void setHeader(String name, String value) throws MessagingException {
        // Replaces any earlier value under the same exact name; lookups are case-sensitive, since
        // the map is a HashMap.
        headers.put(name, value);
    }

    public String getSnippet() {
        // The snippet is kept as a header named "snippet", so it is null until set that way.
        return getHeader("snippet");
    }

    public void setAttachments(AttachmentContainer attachments) {
        this.attachments = attachments;
    }

    public boolean hasAttachments() {
        // No container and an empty container both count as having no attachments.
        return attachments != null && attachments.getAttachmentCount() > 0;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
