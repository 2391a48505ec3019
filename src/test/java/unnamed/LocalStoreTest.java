/*
 * Builds a local store for account a1 from two engine folders and checks how it is read back. One
 * test parses a conversation from JSON with DMInterface.gson and turns it into a LocalMessage,
 * then checks subject, sender, dates, flags and message key. The other looks folders up by key, by
 * name and by special type, including lookups that match nothing. setUp runs before each test, so
 * both start from the same two folders.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account's local store: its folders as the engine lists them, and the list's rows read back as
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Robolectric's application context, shared by the preferences and the account they create.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Account account;
    private LocalFolderStore store;

    /**
     * Builds an engine folder with only the three fields the store is given here; a null type
     * marks an ordinary folder.
     */
    private static InfraFolder folder(String id, String path, InfraFolder.FolderType type) {
        InfraFolder folder = new InfraFolder();
        folder.id = id;
        folder.serverPath = path;
        folder.type = type;
        return folder;
    }

    @Before
    public void setUp() {
        InfraAccount infraAccount = new InfraAccount();
        infraAccount.id = "a1";
        infraAccount.email = "ann@x.com";
        // Registers the account in the preferences so its local store exists.
        account = BluePreferences.getPreferences(context).newAccount(infraAccount);
        store = account.getLocalStore();
        // The inbox is the only folder typed as such, so it is the one that special-folder and
        // inbox-name lookups should find.
        store.setFolders(new InfraFolder[]{folder("a1.inbox", "INBOX", InfraFolder.FolderType.inbox),
                folder("a1.work", "Work", null)});
    }

    @Test
    public void conversationRowReadBackAsMessageKeepsSubjectSenderDatesAndFlags() {
        Conversation conversation = DMInterface.gson.fromJson("{\"id\":\"a1.c1\",\"folderId\":\"a1.inbox\","
                + "\"date\":1700000000000,\"subject\":\"Lunch\",\"hasUnread\":true,\"hasStarred\":true,"
                + "\"conversationMemberData\":[{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"},{\"address\":\"ann@x.com\",\"isYou\":true}],"
                + "\"app\":{\"tidbits\":[{\"id\":\"a1.c1.1\",\"isStarred\":true,\"author\":{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"}}]}}",
                Conversation.class);
        // The conversation date 1700000000000 is the only date in the JSON, and the checks below
        // expect it as received, updated and sent date alike.
        LocalFolderStore.LocalMessage message = conversation.toLocalMessage();
        assertEquals("Lunch", message.getSubject());
        assertEquals("bob@y.com", message.getFrom()[0].getAddress());
        assertEquals("Bob Lee", message.getFrom()[0].getDisplayName());
        assertEquals(1700000000000L, message.getDateReceived());
        assertEquals(1700000000000L, message.getDateUpdated());
        assertEquals(1700000000000L, message.getSentDate().getTime());
        // -1 marks a read date that was never set, and 0 below a message that was never deleted.
        assertEquals(-1L, message.getDateRead());
        assertEquals(0L, message.dateDeleted);
        // With hasUnread true the message must not carry SEEN, while hasUnread() still reports it.
        assertFalse(message.isSet(MessageFlag.SEEN));
        assertTrue(message.hasUnread());
        assertTrue(message.isSet(MessageFlag.FLAGGED));
        assertFalse(message.hasAttachments());
        // The message key is the id of the conversation's single tidbit, not the conversation id.
        assertEquals("a1.c1.1", message.messageKey);
    }

    @Test
    public void storeFindsFoldersByKeyNameAndSpecialType() {
        LocalFolderStore.LocalFolder inbox = store.findFolderByKey("a1.inbox");
        assertEquals("INBOX", inbox.getName());
        assertSame(inbox, store.findFolderByName("INBOX"));
        // The key unified.inbox resolves to this store's own inbox folder object.
        assertSame(inbox, store.findFolderByKey("unified.inbox"));
        assertSame(inbox, store.getSpecialFolder("inbox"));
        assertEquals("INBOX", account.getInboxFolderName());
        // No folder was given the trash type, so that lookup finds nothing.
        assertNull(store.getSpecialFolder("trash"));
        // A folder the engine listed is not local.
        assertFalse(store.findFolderByKey("a1.work").isLocal());

        // An unknown name gives a placeholder with no name, equal to any other such placeholder.
        LocalFolderStore.LocalFolder unknown = store.findFolderByName("Later");
        assertTrue(unknown.isLocal());
        assertEquals(-1, unknown.getMessageCount());
        assertEquals(unknown, store.findFolderByName("Nothing"));
        assertFalse(unknown.equals(inbox));
    }
}
