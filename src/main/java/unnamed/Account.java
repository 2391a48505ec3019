/*
 * Holds one account's settings and its runtime state from the engine. The constructor reads every
 * setting from BluePreferences keys of the form "<uuid>.<field>", using defaults for absent ones,
 * and save writes the same keys back, with identities stored as a count plus indexed keys. Setters
 * and updateFrom change memory only; nothing is stored until a save call. The avatar, cached
 * folders, conversation lists, local store, new-account flag and connection flags live only in
 * memory and start empty, null or false on each load.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A mail account and its settings, stored in {@link BluePreferences} under keys that start with
 * its uuid. Its uuid is the engine's id of the account; its folders and lists are the engine's last.
 */
public class Account implements DrawerItem {

    /**
     * Fixed for the object's life; it prefixes every stored key and is the engine's id of the
     * account.
     */
    private final String uuid;
    private String name;
    private String avatarUrl;
    private String email;
    private String description;
    private String alwaysBcc;
    private int color;
    private String signature;
    private boolean signatureUse;
    private boolean signatureBeforeQuotedText;
    private String richSignature;
    private String signatureImages;
    private boolean signatureFooterEnabled;
    private String inboxFolderName;
    private String draftsFolderName;
    private String sentFolderName;
    private String trashFolderName;
    private String spamFolderName;
    private String archiveFolderName;
    private String outboxFolderName;
    private String scheduledOutboxFolderName;
    private boolean optionalFolderHidden;
    private boolean notifyNewMail;
    private boolean enabled;
    private SyncMode syncMode;
    private boolean pollingForced;
    private long pollingInterval;
    private long lastFetchTime;
    /**
     * offline and offlineWarned are never stored, so a loaded account starts online and unwarned
     * until updateConnectionState runs.
     */
    private boolean offline;
    private boolean offlineWarned;
    private final List<Identity> identities = new ArrayList<Identity>();
    private boolean newAccount;
    /**
     * Starts as an empty array, so getCachedFolders returns no null unless setFolders is given
     * one.
     */
    private InfraFolder[] folders = new InfraFolder[0];
    /**
     * Created on the first getLocalStore call and kept from then on.
     */
    private LocalFolderStore localStore;
    private ConversationListView inboxConversations;
    private ConversationListView savedFilteredConversations;

    public Account(BluePreferences preferences, String uuid) {
        this.uuid = uuid;
        SharedPreferences prefs = preferences.getSharedPreferences();
        // For uuid "abc", the name is read from "abc.name".
        String key = uuid + ".";
        name = prefs.getString(key + "name", null);
        email = prefs.getString(key + "email", null);
        description = prefs.getString(key + "description", null);
        alwaysBcc = prefs.getString(key + "alwaysBcc", "");
        // A fixed ARGB default applies when no color is stored.
        color = prefs.getInt(key + "color", 0xff0288d1);
        signature = prefs.getString(key + "signature", "");
        signatureUse = prefs.getBoolean(key + "signatureUse", true);
        signatureBeforeQuotedText = prefs.getBoolean(key + "signatureBeforeQuotedText", false);
        richSignature = prefs.getString(key + "richSignature", null);
        signatureImages = prefs.getString(key + "signatureImages", null);
        signatureFooterEnabled = prefs.getBoolean(key + "signatureFooterEnabled", true);
        // The folder names default to INBOX, Drafts, Sent, Trash, Spam, Archive, Outbox and
        // Scheduled when nothing is stored.
        inboxFolderName = prefs.getString(key + "inboxFolderName", "INBOX");
        draftsFolderName = prefs.getString(key + "draftsFolderName", "Drafts");
        sentFolderName = prefs.getString(key + "sentFolderName", "Sent");
        trashFolderName = prefs.getString(key + "trashFolderName", "Trash");
        spamFolderName = prefs.getString(key + "spamFolderName", "Spam");
        archiveFolderName = prefs.getString(key + "archiveFolderName", "Archive");
        outboxFolderName = prefs.getString(key + "outboxFolderName", "Outbox");
        scheduledOutboxFolderName = prefs.getString(key + "scheduledOutboxFolderName", "Scheduled");
        optionalFolderHidden = prefs.getBoolean(key + "optionalFolderHidden", false);
        notifyNewMail = prefs.getBoolean(key + "notifyNewMail", true);
        enabled = prefs.getBoolean(key + "enabled", true);
        // PUSH is used when nothing is stored; valueOf throws IllegalArgumentException if the
        // stored name is neither PUSH nor POLL.
        syncMode = SyncMode.valueOf(prefs.getString(key + "syncMode", SyncMode.PUSH.name()));
        pollingForced = prefs.getBoolean(key + "pollingForced", false);
        // 15 * 60 * 1000 is 900000 ms, which is fifteen minutes.
        pollingInterval = prefs.getLong(key + "pollingInterval", 15 * 60 * 1000L);
        lastFetchTime = prefs.getLong(key + "lastFetchTime", 0);
        // The count key says how many identities exist; identity 0's name, for example, is read
        // from "abc.identity.0.name".
        int count = prefs.getInt(key + "identities", 0);
        for (int i = 0; i < count; i++) {
            String identityKey = key + "identity." + i + ".";
            Identity identity = new Identity();
            identity.setDescription(prefs.getString(identityKey + "description", null));
            identity.setName(prefs.getString(identityKey + "name", null));
            identity.setEmail(prefs.getString(identityKey + "email", null));
            identity.setReplyTo(prefs.getString(identityKey + "replyTo", null));
            identity.setSignature(prefs.getString(identityKey + "signature", null));
            // An identity's own signature is off unless stored, unlike the account's, which
            // defaults to on.
            identity.setSignatureUse(prefs.getBoolean(identityKey + "signatureUse", false));
            identities.add(identity);
        }
    }

    /**
     * Builds its own editor and commits synchronously; the two-argument form lets several writes
     * share one commit.
     */
    public synchronized void save(BluePreferences preferences) {
        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
        save(preferences, editor);
        editor.commit();
    }

    /**
     * Writes the account and the store's list of uuids into the editor; the caller commits it.
     */
    public synchronized void save(BluePreferences preferences, SharedPreferences.Editor editor) {
        String key = uuid + ".";
        // The list of all account uuids from preferences.joinUuids is rewritten with every account
        // save.
        editor.putString("accountUuids", preferences.joinUuids());
        // putString with null removes the key, so a null name or address reads back as null.
        editor.putString(key + "name", name);
        editor.putString(key + "email", email);
        editor.putString(key + "description", description);
        editor.putString(key + "alwaysBcc", alwaysBcc);
        editor.putInt(key + "color", color);
        editor.putString(key + "signature", signature);
        editor.putBoolean(key + "signatureUse", signatureUse);
        editor.putBoolean(key + "signatureBeforeQuotedText", signatureBeforeQuotedText);
        editor.putString(key + "richSignature", richSignature);
        editor.putString(key + "signatureImages", signatureImages);
        editor.putBoolean(key + "signatureFooterEnabled", signatureFooterEnabled);
        editor.putString(key + "inboxFolderName", inboxFolderName);
        editor.putString(key + "draftsFolderName", draftsFolderName);
        editor.putString(key + "sentFolderName", sentFolderName);
        editor.putString(key + "trashFolderName", trashFolderName);
        editor.putString(key + "spamFolderName", spamFolderName);
        editor.putString(key + "archiveFolderName", archiveFolderName);
        editor.putString(key + "outboxFolderName", outboxFolderName);
        editor.putString(key + "scheduledOutboxFolderName", scheduledOutboxFolderName);
        editor.putBoolean(key + "optionalFolderHidden", optionalFolderHidden);
        editor.putBoolean(key + "notifyNewMail", notifyNewMail);
        editor.putBoolean(key + "enabled", enabled);
        editor.putString(key + "syncMode", syncMode.name());
        editor.putBoolean(key + "pollingForced", pollingForced);
        editor.putLong(key + "pollingInterval", pollingInterval);
        editor.putLong(key + "lastFetchTime", lastFetchTime);
        // The old count comes from the stored preferences, not from the editor, so changes the
        // editor has not committed yet are not counted.
        int previous = preferences.getSharedPreferences().getInt(key + "identities", 0);
        // Keys of identities past the new count are removed: going from 3 stored to 1, indices 1
        // and 2 lose all six fields, so none are left behind.
        for (int i = identities.size(); i < previous; i++) {
            for (String field : new String[]{"description", "name", "email", "replyTo", "signature", "signatureUse"}) {
                editor.remove(key + "identity." + i + "." + field);
            }
        }
        editor.putInt(key + "identities", identities.size());
        for (int i = 0; i < identities.size(); i++) {
            String identityKey = key + "identity." + i + ".";
            Identity identity = identities.get(i);
            editor.putString(identityKey + "description", identity.getDescription());
            editor.putString(identityKey + "name", identity.getName());
            editor.putString(identityKey + "email", identity.getEmail());
            editor.putString(identityKey + "replyTo", identity.getReplyTo());
            editor.putString(identityKey + "signature", identity.getSignature());
            editor.putBoolean(identityKey + "signatureUse", identity.getSignatureUse());
        }
    }

    /**
     * The entry that stands for all accounts together.
     */
    public boolean isUnified() {
        // Only the reserved uuid "unified" marks it; isVirtual and isSearchAllFolders follow this.
        return "unified".equals(getUuid());
    }

    public String getUuid() {
        return uuid;
    }

    /** The engine's id of the account's address book: its id, the uuid. */
    public String getContactsAccountId() {
        return uuid;
    }

    /** The account's description, else its address. */
    public String getDisplayName() {
        // A null or empty description falls back to the address, which may itself be null before
        // setup.
        return description == null || description.isEmpty() ? email : description;
    }

    /**
     * Takes the engine's name, address, description and avatar of the account.
     */
    public void updateFrom(InfraAccount account) {
        // Changes memory only: save must run for the name, address and description to be stored,
        // and the avatar is never stored.
        name = account.name;
        email = account.email;
        description = account.description;
        avatarUrl = account.avatarUrl;
    }

    /**
     * Not stored, so it is false on every load.
     */
    public boolean isNewAccount() {
        return newAccount;
    }

    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }

    public synchronized LocalFolderStore getLocalStore() {
        // The method is synchronized, so concurrent first calls build a single store.
        if (localStore == null) {
            try {
                localStore = new LocalFolderStore(this, AppHolder.getApplication());
            } catch (TaskException e) {
                // The checked TaskException is rethrown unchecked, so callers such as getProtocol
                // and isVirtualFolder can fail with IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
        return localStore;
    }

    public InfraFolder[] getCachedFolders() {
        return folders;
    }

    public void setFolders(InfraFolder[] folders) {
        this.folders = folders;
    }

    public ConversationListView getInboxConversations() {
        return inboxConversations;
    }

    public void updateInboxConversations(ConversationListView list) {
        inboxConversations = list;
    }

    public ConversationListView getSavedFilteredConversations() {
        return savedFilteredConversations;
    }

    public void updateSavedFilteredConversations(ConversationListView list) {
        savedFilteredConversations = list;
    }

    public boolean isNotifyNewMail() {
        return notifyNewMail;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        this.notifyNewMail = notifyNewMail;
    }

    public boolean hasNotificationChannel() {
        // Before Android O there are no channels, so the answer is true; from O on, it is true
        // only if the system has a channel under AccountNotifier.channelId for this account.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || AppHolder.getContext().getSystemService(NotificationManager.class)
                .getNotificationChannel(AccountNotifier.channelId(this)) != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlwaysBcc() {
        return alwaysBcc;
    }

    public void setAlwaysBcc(String alwaysBcc) {
        this.alwaysBcc = alwaysBcc;
    }

    public int getColor() {
        return color;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean getSignatureUse() {
        return signatureUse;
    }

    public void setSignatureUse(boolean signatureUse) {
        this.signatureUse = signatureUse;
    }

    public boolean isSignatureBeforeQuotedText() {
        return signatureBeforeQuotedText;
    }

    public void setSignatureBeforeQuotedText(boolean signatureBeforeQuotedText) {
        this.signatureBeforeQuotedText = signatureBeforeQuotedText;
    }

    /**
     * The signature as HTML, kept beside the plain one.
     */
    public void setRichSignature(String richSignature) {
        this.richSignature = richSignature;
    }

    /**
     * The sources of the images in the rich signature, comma-separated.
     */
    public void setSignatureImages(String signatureImages) {
        this.signatureImages = signatureImages;
    }

    public boolean isSignatureFooterEnabled() {
        return signatureFooterEnabled;
    }

    public void setSignatureFooterEnabled(boolean signatureFooterEnabled) {
        this.signatureFooterEnabled = signatureFooterEnabled;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public void setInboxFolderName(String name) {
        inboxFolderName = name;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String name) {
        draftsFolderName = name;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String name) {
        sentFolderName = name;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String name) {
        trashFolderName = name;
    }

    public String getSpamFolderName() {
        return spamFolderName;
    }

    /**
     * Sets the spam folder name that getSpamFolderName returns.
     */
    public void setJunkFolderName(String name) {
        spamFolderName = name;
    }

    public String getArchiveFolderName() {
        return archiveFolderName;
    }

    public void setArchiveFolderName(String name) {
        archiveFolderName = name;
    }

    public String getOutboxFolderName() {
        return outboxFolderName;
    }

    public void setOutboxFolderName(String name) {
        outboxFolderName = name;
    }

    /** The identity the account's owner sends as: its first; null before it has any. */
    public Identity getOwnerIdentity() {
        List<Identity> identities = getIdentities();
        return identities.isEmpty() ? null : identities.get(0);
    }

    public String getScheduledOutboxFolderName() {
        return scheduledOutboxFolderName;
    }

    /**
     * Whether pickers leave out the archive, the optional folder.
     */
    public boolean isOptionalFolderHidden() {
        return optionalFolderHidden;
    }

    public SortType getFolderSortType() {
        // Always ALL, the enum's only value.
        return SortType.ALL;
    }

    /**
     * Which folders the account's folder lists show.
     */
    public enum SortType {
        ALL
    }

    public ServerProtocol.Protocol getProtocol() {
        // Builds the local store if needed, so it can throw as getLocalStore does.
        return getLocalStore().getSourceType();
    }

    /**
     * The provider, told by the address's domain.
     */
    public Provider getProvider() {
        String domain = email == null ? "" : email.substring(email.indexOf('@') + 1).toLowerCase(Locale.US);
        return domain.equals("gmail.com") || domain.equals("googlemail.com") ? Provider.GMAIL : Provider.OTHER;
    }

    public enum Provider {
        GMAIL, OTHER
    }

    public boolean isGmail() {
        return getProvider() == Provider.GMAIL;
    }

    public boolean isVirtual() {
        return isUnified();
    }

    /**
     * Whether the id names no folder of the account's store, but a view the engine makes (such as the
     * flagged mail).
     */
    public boolean isVirtualFolder(String folderId) {
        // Any id the store cannot find counts as virtual, an unknown or mistyped id included.
        return getLocalStore().findFolderByKey(folderId) == null;
    }

    /**
     * Whether a folder of this account spans the folders of that type of every account.
     */
    public boolean isSearchAllFolders(String folderId) {
        // The folder id is not consulted; only the unified account answers true.
        return isUnified();
    }

    /**
     * An account the engine knows by id only, whose address is still to be given.
     */
    public boolean needsSetup() {
        // True for a null or empty address.
        return TextUtils.isEmpty(email);
    }

    public boolean isDescriptionHidden() {
        return TextUtils.isEmpty(description);
    }

    public List<Identity> getIdentities() {
        // Returns the account's own list, not a copy; changes to it are written by the next save.
        return identities;
    }

    /**
     * Told when a list of the account was shown again.
     */
    public interface RefreshCallback {
        void onRefreshed();
    }

    /**
     * PUSH: the engine keeps the account's mail current; POLL: the app asks it to, every polling
     * interval.
     */
    public enum SyncMode {
        PUSH, POLL
    }

    /**
     * The engine is syncing the account's inbox.
     */
    public boolean isSyncing() {
        // False while no inbox list has arrived.
        return inboxConversations != null && inboxConversations.isSyncing();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SyncMode getSyncMode() {
        return syncMode;
    }

    public boolean isPollingForced() {
        return pollingForced;
    }

    /**
     * In milliseconds.
     */
    public long getPollingInterval() {
        return pollingInterval;
    }

    /**
     * When the app last asked for the account's new mail, 0 before it ever did.
     */
    public long getLastFetchTime() {
        return lastFetchTime;
    }

    public void setLastFetchTime(long lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    /**
     * Takes the device's network state as the account's; back online, a later loss is told again.
     */
    public void updateConnectionState() {
        // A null connectivity state counts as offline.
        offline = Connectivity.getState(AppHolder.getContext()) == null;
        if (!offline) {
            // Only a return online clears the warned flag, so the warning can show once for each
            // loss of connection.
            offlineWarned = false;
        }
    }

    /**
     * Without a connection, and the user not told yet.
     */
    public boolean isInternetConnectionNeverWarned() {
        // True only after updateConnectionState has found no connection and before
        // setInternetConnectionWarned is called.
        return offline && !offlineWarned;
    }

    public void setInternetConnectionWarned() {
        offlineWarned = true;
    }
}
