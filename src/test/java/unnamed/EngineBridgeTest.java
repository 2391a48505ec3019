package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.belroria.blue.BluePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * The bridge to the mail engine as the application starts it: the test plays the engine, calling the
 * interface the app added to the engine's WebView with the JSON the engine sends.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private WebView webView;
    private DMInterface engine;
    private final List<AccountsUpdatedEvent> accountEvents = new ArrayList<>();
    private CountDownLatch accountsUpdated;

    public void onEvent(AccountsUpdatedEvent event) {
        accountEvents.add(event);
        accountsUpdated.countDown();
    }

    @Before
    public void setUp() {
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        MigrationState.setMigrated(true);
        MigrationState.markMigrationDataStored();
        MigrationState.setLocalFilesDone(true);
        webView = InfraService.getInstance().getWebView();
        engine = (DMInterface) shadowOf(webView).getJavascriptInterface("DMInterface");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private List<String> scriptsRun() {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            scripts.add(shadowOf(webView).getLastEvaluatedJavascript());
        }
        return scripts;
    }

    @Test
    public void commandsWaitForTheEngineAndGoInOrderOnceItIsReady() {
        assertEquals(InfraService.ENGINE_PAGE, shadowOf(webView).getLastLoadedUrl());
        InfraBridge.syncFolderList("a1");
        InfraBridge.pullToRefresh("a1.inbox");
        assertTrue(scriptsRun().isEmpty());

        engine.ACCOUNTS_LOADED("{}");
        List<String> sent = scriptsRun();
        assertEquals(3, sent.size());
        assertEquals("abstractionLayer.syncFolderList(\"a1\")", sent.get(0));
        assertEquals("abstractionBridge.pullToRefresh(\"a1.inbox\")", sent.get(1));
        assertTrue(sent.get(2), sent.get(2).startsWith("abstractionBridge.modifyConfig({data:{eas_days_to_sync: 30,"));

        InfraBridge.setAppInForeground(true);
        assertEquals("abstractionLayer.setIsAppInForegroundState('true')", scriptsRun().get(0));
    }

    private void sendAccounts(String json) throws InterruptedException {
        accountsUpdated = new CountDownLatch(1);
        engine.ACCOUNT_UPDATE_LIST_EVENT(json);
        assertTrue(accountsUpdated.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void accountListCreatesAndSavesAccountsAndDropsThoseNoLongerListed() throws Exception {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        sendAccounts("[{\"id\":\"a1\",\"email\":\"ann@x.com\"},{\"id\":\"a2\",\"email\":\"bob@y.com\",\"description\":\"Work\"}]");
        assertTrue(accountEvents.get(0).isNewAccount);
        assertEquals("ann@x.com", prefs.getAccount("a1").getEmail());
        assertEquals("a1,a2", prefs.getSharedPreferences().getString("accountUuids", null));
        assertEquals("Work", new Account2(prefs, "a2").getDescription());

        sendAccounts("[{\"id\":\"a2\",\"email\":\"bob@y.com\",\"description\":\"Office\"}]");
        assertFalse(accountEvents.get(1).isNewAccount);
        assertNull(prefs.getAccount("a1"));
        assertEquals("a2", prefs.getSharedPreferences().getString("accountUuids", null));
        assertEquals("Office", new Account2(prefs, "a2").getDescription());
    }
}
