package com.belroria.blue.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.FolderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AccountsUpdatedEvent;
import unnamed.DMInterface;
import unnamed.InfraBridge;
import unnamed.InfraListener;
import unnamed.InfraService;

import de.greenrobot.event.EventBus;

/**
 * The main screen as the launcher opens it, with the test playing the mail engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private DMInterface engine;
    private CountDownLatch accountsUpdated = new CountDownLatch(1);

    public void onEvent(AccountsUpdatedEvent event) {
        accountsUpdated.countDown();
    }

    @Before
    public void setUp() throws Exception {
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        engine = (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
        EventBus.getDefault().register(this);
        engine.ACCOUNT_UPDATE_LIST_EVENT("[{\"id\":\"a1\",\"email\":\"ann@x.com\"}]");
        assertTrue(accountsUpdated.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(this);
        CountDownLatch folders = taken(FolderListView.listeners);
        engine.FOLDER_LIST_VIEW("{\"accountId\":\"a1\",\"items\":[{\"id\":\"a1.inbox\",\"type\":\"inbox\",\"serverPath\":\"INBOX\"}]}");
        assertTrue(folders.await(10, TimeUnit.SECONDS));
    }

    private static CountDownLatch taken(List<InfraListener> listeners) {
        final CountDownLatch taken = new CountDownLatch(1);
        listeners.add(new InfraListener() {
            @Override
            public boolean consume(Object view) {
                taken.countDown();
                return true;
            }
        });
        return taken;
    }

    private static String conversation(String id, String subject, String more) {
        return "{\"id\":\"a1.inbox." + id + "\",\"folderId\":\"a1.inbox\",\"date\":1700000000000,\"subject\":\"" + subject + "\","
                + "\"conversationMemberData\":[{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"},{\"address\":\"ann@x.com\",\"isYou\":true}],"
                + "\"app\":{\"tidbits\":[{\"id\":\"a1.inbox." + id + ".1\",\"author\":{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"}}]}," + more + "}";
    }

    /** Runs the main looper until the list has the rows, as the store tells its observers a little later. */
    private static ListView awaitRows(MessageList screen, int count) throws InterruptedException {
        ListView list = screen.getFragment().listView;
        for (int i = 0; i < 250 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void launcherOpensTheAccountsInboxWithTheRowsTheEngineSent() throws Exception {
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        shadowOf(accounts.getListView()).performItemClick(0);
        Intent opened = shadowOf(accounts).getNextStartedActivity();
        MessageList screen = Robolectric.buildActivity(MessageList.class, opened).setup().get();
        assertEquals("ann@x.com", screen.getSupportActionBar().getTitle());
        assertEquals("abstractionLayer.openFolder(\"a1\", 50, {filter: null }, \"default\")",
                InfraBridge.pendingScripts.get(InfraBridge.pendingScripts.size() - 1));
        assertTrue(screen.getFragment().isEmpty());

        CountDownLatch list = taken(ConversationListView.listeners);
        engine.GET_CONVERSATION_LIST_VIEW("{\"uiContextId\":\"default\",\"folderId\":\"a1.inbox\",\"tocMeta\":{\"syncState\":\"synced\"},"
                + "\"items\":[" + conversation("c1", "Lunch", "\"hasUnread\":1") + "," + conversation("c2", "Offers", "\"hasUnread\":0") + "]}");
        assertTrue(list.await(10, TimeUnit.SECONDS));
        ListView rows = awaitRows(screen, 2);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Bob Lee", ((TextView) first.findViewById(R.id.sender)).getText().toString());
        assertEquals("Lunch", ((TextView) first.findViewById(R.id.subject)).getText().toString());
    }
}
