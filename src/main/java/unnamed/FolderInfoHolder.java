/*
 * Holds one mail folder's display data (name, localized display name, sort order, status and
 * counts) and orders and matches holders for folder lists. The constructors fill it either through
 * initFromName or through initFromFolder. initFromFolder copies the local folder's key,
 * last-checked time and truncated status, then calls initFromName to set the account, display name
 * and order. compareTo sorts by that order and then by folder id or name. equals matches by id
 * when both holders have one and by name otherwise, and hashCode returns one value for every
 * holder.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import android.content.Context;

import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraFolder;

/**
 * Simple container for folder information that shall be displayed.
 */

public class FolderInfoHolder implements Comparable<FolderInfoHolder> {
    public String name;
    public String displayName;
    public long lastChecked;
    /**
     * -1 means no count yet; initFromFolderWithUnread stores a real one.
     */
    public int unreadMessageCount = -1;
    public int flaggedMessageCount = -1;
    public boolean loading;
    public String status;
    public boolean lastCheckFailed;
    /**
     * Set only by initFromFolder and null for holders built from a name.
     */
    public LocalFolderStore.LocalFolder folder;
    public String folderId;
    public boolean pushActive;
    public int order;
    public Account account;

    public LocalFolderStore.SpecialFolderType unifiedFolderType;

    /**
     * The context is not read here. Special names are tested in the order shown, so a name that
     * matches two roles gets the first role's label, and only the inbox is matched ignoring case.
     * An empty or null name, or a null account, gives the empty string.
     */
    public static String getDisplayName(Context context, Account account, String name) {
        String displayName;
        if (StringUtils.isEmpty(name) || account == null) {
            return "";
        }

        if (name.equals(account.getSpamFolderName())) {
            displayName = Localizer.getInstance().getString("special_mailbox_name_spam", R.string.special_mailbox_name_spam);
        } else if (name.equals(account.getArchiveFolderName())) {
            // On Gmail accounts the archive folder is labeled as All Mail instead of Archive.
            if (account.isGmail()) {
                displayName = Localizer.getInstance().getString("special_mailbox_name_google_all_mail", R.string.special_mailbox_name_google_all_mail);
            } else {
                displayName = Localizer.getInstance().getString("special_mailbox_name_archive", R.string.special_mailbox_name_archive);
            }
        } else if (name.equals(account.getSentFolderName())) {
            displayName = Localizer.getInstance().getString("special_mailbox_name_sent", R.string.special_mailbox_name_sent);
        } else if (name.equals(account.getTrashFolderName())) {
            displayName = Localizer.getInstance().getString("special_mailbox_name_trash", R.string.special_mailbox_name_trash);
        } else if (name.equals(account.getDraftsFolderName())) {
            displayName = Localizer.getInstance().getString("special_mailbox_name_drafts", R.string.special_mailbox_name_drafts);
        } else if (name.equals(account.getOutboxFolderName())) {
            displayName = Localizer.getInstance().getString("special_mailbox_name_outbox", R.string.special_mailbox_name_outbox);
        } else if (name.equals(account.getScheduledOutboxFolderName())) {
            displayName = Localizer.getInstance().getString("special_mailbox_name_scheduled_outbox", R.string.special_mailbox_name_scheduled_outbox);

        } else if (name.equalsIgnoreCase(account.getInboxFolderName())) {
            displayName = Localizer.getInstance().getString("special_mailbox_name_inbox", R.string.special_mailbox_name_inbox);
        } else {
            displayName = name;
        }
        return displayName;
    }

    @Override
    public int compareTo(FolderInfoHolder other) {

        // A lower order sorts first. initFromName sets it from the folder's role, from inbox at 0
        // through scheduled outbox at 7, with all other folders at 8.
        int ord = order;
        int oOrd = other.order;

        if (ord < oOrd) {
            return -1;
        } else if (ord > oOrd) {
            return 1;
        }

        String o1 = folderId;
        String o2 = other.folderId;
        // Ids are compared only while both holders have one; otherwise both sides fall back to
        // plain names.
        if (o1 == null || o2 == null) {
            o1 = name;
            o2 = other.name;
        }
        // Ties that ignore case are broken case-sensitively. For example, "Work" and "work" first
        // compare equal, and then "Work" sorts first because 'W' (87) is below 'w' (119).
        int result = o1.compareToIgnoreCase(o2);
        if (result == 0) {
            result = o1.compareTo(o2);
        }
        return result;
    }

    public FolderInfoHolder() {
    }

    /**
     * Only this constructor and the next reject a null context; the constructor that takes an
     * unread count passes the context on unchecked.
     */
    public FolderInfoHolder(Context context, String folderName, Account account) {
        if (context == null) {
            throw new IllegalArgumentException("null context given");
        }
        initFromName(context, folderName, account);
    }

    public FolderInfoHolder(Context context, Folder folder, Account account) {
        if (context == null) {
            throw new IllegalArgumentException("null context given");
        }
        initFromFolder(context, folder, account);
    }

    public FolderInfoHolder(Context context, Folder folder, Account account, int unreadCount) {
        initFromFolderWithUnread(context, folder, account, unreadCount);
    }

    /**
     * The folder must be a LocalFolderStore.LocalFolder, or the cast throws ClassCastException. The
     * name is set last, through initFromName, which also sets account, displayName and order.
     */
    public void initFromFolder(Context context, Folder folder, Account account) {
        this.folder = (LocalFolderStore.LocalFolder) folder;

        InfraFolder.FolderType type = this.folder.getFolder().type;

        // The folder key becomes folderId, which equals and compareTo prefer over the name.
        folderId = this.folder.getKey();
        lastChecked = this.folder.getLastChecked();
        status = truncateStatus(this.folder.getStatus());
        initFromName(context, folder.getName(), account);
    }

    /**
     * An unread value of -1 asks for the folder's getMessageCount value instead; any other value
     * is stored as given.
     */
    public void initFromFolderWithUnread(Context context, Folder folder, Account account, int unread) {
        initFromFolder(context, folder, account);
        if (unread == -1) {
            unread = ((LocalFolderStore.LocalFolder) folder).getMessageCount();
        }
        unreadMessageCount = unread;
    }


    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object instanceof FolderInfoHolder) {
            FolderInfoHolder other = (FolderInfoHolder) object;
            // Ids decide only when both are non-empty, and names decide otherwise, with null and
            // empty names equal to each other. For example, a holder with id "7" and name "A"
            // equals a holder without an id whose name is "A".
            if (!StringUtils.isEmpty(other.folderId) && !StringUtils.isEmpty(folderId)) {
                return folderId.equals(other.folderId);
            } else if (StringUtils.isEmpty(name)) {
                return StringUtils.isEmpty(other.name);
            } else {
                return name.equals(other.name);
            }
        }
        return false;
    }

    /**
     * account must be non-null whenever folderName is, because its folder names are read below. A
     * null name leaves order unchanged.
     */
    public void initFromName(Context context, String folderName, Account account) {

        this.account = account;
        name = folderName;
        displayName = getDisplayName(context, account, folderName);

        if (name != null) {
            // Unlike getDisplayName, this inbox test is case-sensitive. A folder named "INBOX",
            // when the account's inbox name is "Inbox", gets the inbox label but order 8.
            if (name.equals(this.account.getInboxFolderName())) {
                order = 0;
            } else if (name.equals(this.account.getDraftsFolderName())) {
                order = 1;
            } else if (name.equals(this.account.getSentFolderName())) {
                order = 2;
            } else if (name.equals(this.account.getTrashFolderName())) {
                order = 3;
            } else if (name.equals(this.account.getSpamFolderName())) {
                order = 4;
            } else if (name.equals(this.account.getArchiveFolderName())) {
                // Archive takes 6 and outbox takes 5, so outbox sorts before archive even though
                // archive is tested first.
                order = 6;
            } else if (name.equals(this.account.getOutboxFolderName())) {
                order = 5;
            } else if (name.equals(this.account.getScheduledOutboxFolderName())) {
                order = 7;
            } else {
                order = 8;
            }
        }
    }

    public final String truncateStatus(String mess) {
        // Keeps at most the first 27 characters, so a 40-character status becomes its first 27;
        // null and shorter strings pass through unchanged.
        if (mess != null && mess.length() > 27) {
            mess = mess.substring(0, (27));
        }
        return mess;
    }

    /**
     * Holders of one folder id may differ in name, and a holder without an id matches another by
     * name, so no field hashes alike for every pair that equals matches: all share one hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        // folderId is not included in this text, so two holders that differ only by id print
        // alike.
        return "FolderInfoHolder{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", lastChecked=" + lastChecked +
                ", unreadMessageCount=" + unreadMessageCount +
                ", flaggedMessageCount=" + flaggedMessageCount +
                ", loading=" + loading +
                ", status='" + status + '\'' +
                ", lastCheckFailed=" + lastCheckFailed +
                ", folder=" + folder +
                ", pushActive=" + pushActive +
                ", order=" + order +
                ", account=" + account +
                ", unifiedFolderType=" + unifiedFolderType +
                '}';
    }
}
