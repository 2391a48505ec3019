/*
 * Drives the home-screen widgets end to end under Robolectric. setUp feeds the engine interface
 * one account and its inbox, then waits for both to appear in the preferences. place() creates a
 * widget and completes its configuration screen by tapping the only account; each test then reads
 * the views that the shadow AppWidgetManager holds. The engine's calls are taken in off the page's
 * thread, so every check of their effect polls through await, which idles the main looper between
 * tries. InfraBridge's static state and pending-script queue are reset first, so no earlier test's
 * commands leak in.
 */
package com.zallatro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.UnreadWidgetConfiguration;
import com.belroria.blue.provider.UnreadWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.Callable;


import unnamed.DMInterface;
import unnamed.InfraBridge;
import unnamed.InfraService;

/**
 * The home-screen widgets as a launcher places them: their configuration screens, then what they draw
 * from the lists the engine sends (the test plays the engine).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real AppWidgetManager: its createWidget and getViewFor stand for a launcher
     * placing and rendering a widget.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * The JavaScript interface the app registered on the engine's WebView; calling its methods is
     * how the test plays the engine.
     */
    private DMInterface engine;

    @Before
    public void setUp() throws Exception {
        // InfraBridge keeps its state and queue in static fields, so both must be cleared or they
        // carry over from earlier tests.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        // Fetches the interface under the name the app registered it with on the service's
        // WebView.
        engine = (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
        final BluePreferences prefs = BluePreferences.getPreferences(context);
        engine.ACCOUNT_UPDATE_LIST_EVENT("[{\"id\":\"a1\",\"email\":\"ann@x.com\"}]");
        // The account must exist before the folder list is checked, because the second await goes
        // through prefs.getAccount("a1") and would fail with a null account.
        await(() -> prefs.getAccount("a1") != null);
        // localUnreadConversations of 3 is the figure the unread widget later shows as its count.
        engine.FOLDER_LIST_VIEW("{\"accountId\":\"a1\",\"items\":[{\"id\":\"a1.inbox\",\"type\":\"inbox\",\"serverPath\":\"INBOX\",\"localUnreadConversations\":3}]}");
        await(() -> prefs.getAccount("a1").getLocalStore().getSpecialFolder("inbox") != null);
    }

    /** Runs the main looper until the engine's answer, taken in off the page's thread, has arrived. */
    private static void await(Callable<Boolean> arrived) throws Exception {
        // Up to 500 tries 20 ms apart, about ten seconds; the loop ends as soon as the condition
        // holds, and the final assert fails the test if it never did.
        for (int i = 0; i < 500 && !arrived.call(); i++) {
            Thread.sleep(20);
            // Idling after the sleep runs anything posted to the main looper in the meantime,
            // which is where the engine's answer becomes visible.
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(arrived.call());
    }

    /** Places a widget of the provider, picks the first account on its configuration screen and returns the widget's id. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configuration) {
        // createWidget only allocates an id; the configuration screen is then launched the way a
        // launcher would, with ACTION_APPWIDGET_CONFIGURE and that id.
        int id = widgets.createWidget(provider, layout);
        Activity screen = Robolectric.buildActivity(configuration, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        ListView accounts = (ListView) screen.findViewById(android.R.id.list);
        // Exactly one account is offered, the one setUp fed in, and the list shows it by email.
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals("ann@x.com", accounts.getAdapter().getItem(0));
        // Tapping the row must finish the screen with RESULT_OK and hand back the same widget id,
        // which is what a launcher needs before it keeps the widget.
        shadowOf(accounts).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Runs what the confirmation posted, so the widget has been redrawn before the caller
        // reads its views.
        shadowOf(getMainLooper()).idle();
        return id;
    }

    private String text(int widgetId, int viewId) {
        // Reads a text view inside the widget's rendered tree; a view id missing from the layout
        // makes this throw rather than return empty.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void configurationForANewWidgetSavesThePickedAccountAndDrawsIt() {
        int id = place(WidgetProviderTransparent.class, R.layout.widget_list, WidgetConfigurationTransparent.class);
        assertEquals("a1", WidgetConfiguration.getAccountUuid(context, id));
        assertEquals("ann@x.com", text(id, R.id.widget_title));
        View root = widgets.getViewFor(id).findViewById(R.id.widget_root);
        // The transparent variant draws its root with a fully transparent ColorDrawable
        // background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) root.getBackground()).getColor());
        // Placing the widget queues, as the newest pending script, a command telling the engine to
        // open a widget context for the picked account.
        assertEquals("abstractionLayer.openWidgetContexts([\"a1\"])",
                InfraBridge.pendingScripts.get(InfraBridge.pendingScripts.size() - 1));

        // Started with no widget id, the configuration screen finishes itself at once and reports
        // RESULT_CANCELED.
        Activity unplaced = Robolectric.buildActivity(WidgetConfiguration.class).setup().get();
        assertTrue(unplaced.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unplaced).getResultCode());
    }

    @Test
    public void theEnginesListForTheWidgetsAccountDrawsItsConversationsAndATapOpensTheInbox() throws Exception {
        int id = place(WidgetProvider.class, R.layout.widget_list, WidgetConfiguration.class);
        // Robolectric hands a broadcast for one provider to every receiver that takes its action; a device, to that one.
        for (BroadcastReceiver other : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            // An exact class test rather than instanceof, so even subclasses of WidgetProvider are
            // unregistered and only that one class draws the update.
            if (other.getClass() != WidgetProvider.class) {
                context.unregisterReceiver(other);
            }
        }
        // uiContextId "a1" matches the context opened for the widget's account; the two
        // conversations differ only in hasUnread, 1 and 0.
        engine.GET_CONVERSATION_LIST_VIEW("{\"uiContextId\":\"a1\",\"folderId\":\"a1.inbox\",\"tocMeta\":{\"syncState\":\"synced\"},\"items\":["
                + conversation("c1", "Lunch", 1) + "," + conversation("c2", "Offers", 0) + "]}");
        // Rows are filled off the test thread, so the test waits until exactly two are drawn
        // before inspecting them.
        await(() -> ((ViewGroup) widgets.getViewFor(id).findViewById(R.id.widget_rows)).getChildCount() == 2);
        ViewGroup rows = (ViewGroup) widgets.getViewFor(id).findViewById(R.id.widget_rows);
        TextView sender = (TextView) rows.getChildAt(0).findViewById(R.id.widget_sender);
        assertEquals("Bob Lee", sender.getText().toString());
        // The unread conversation's sender carries one StyleSpan over the name's seven characters,
        // while the read one carries none.
        assertEquals(1, ((Spanned) sender.getText()).getSpans(0, 7, StyleSpan.class).length);
        assertEquals(0, ((Spanned) ((TextView) rows.getChildAt(1).findViewById(R.id.widget_sender)).getText())
                .getSpans(0, 7, StyleSpan.class).length);
        assertEquals("Lunch", ((TextView) rows.getChildAt(0).findViewById(R.id.widget_subject)).getText().toString());

        // A tap on the root fires its pending intent, which Robolectric records as the next
        // started activity: the message list for the widget's account.
        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageList.class.getName(), opened.getComponent().getClassName());
        assertEquals("a1", opened.getStringExtra(MessageList.EXTRA_ACCOUNT));
    }

    @Test
    public void transparentWidgetsAloneAreSentAnUpdate() {
        // Created directly, with no configuration, so the test depends only on the widget
        // existing.
        int id = widgets.createWidget(WidgetProviderTransparent.class, R.layout.widget_list);
        unnamed.WidgetUpdater.sendUpdateBroadcasts(context);
        Intent sent = null;
        // Keeps the last broadcast aimed explicitly at the transparent provider; if there was
        // none, sent stays null and the next line throws.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (broadcast.getComponent() != null
                    && broadcast.getComponent().getClassName().equals(WidgetProviderTransparent.class.getName())) {
                sent = broadcast;
            }
        }
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.getAction());
        // The update carries the widget's id as the first entry of the ids array.
        assertEquals(id, sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    private static String conversation(String id, String subject, int unread) {
        // Subject and id are pasted into the JSON as they are, so they must hold no quotes;
        // hasUnread is sent as the number 1 or 0.
        return "{\"id\":\"a1." + id + "\",\"folderId\":\"a1.inbox\",\"date\":1700000000000,\"subject\":\"" + subject + "\",\"hasUnread\":" + unread + ","
                + "\"conversationMemberData\":[{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"}],\"app\":{\"tidbits\":[{\"id\":\"a1." + id + ".1\",\"author\":{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"}}]}}";
    }

    @Test
    public void unreadWidgetShowsTheInboxUnreadCountAndForgetsItsAccountOnceRemoved() {
        int id = place(UnreadWidgetProvider.class, R.layout.unread_widget, UnreadWidgetConfiguration.class);
        // The count is the inbox's localUnreadConversations from setUp, 3, shown as text.
        assertEquals("3", text(id, R.id.unread_count));
        assertEquals("ann@x.com", text(id, R.id.widget_title));

        // An explicit ACTION_APPWIDGET_DELETED to the provider, as sent when a widget is removed;
        // once it is delivered, the account stored for that id is gone.
        context.sendBroadcast(new Intent(context, UnreadWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(getMainLooper()).idle();
        assertNull(UnreadWidgetConfiguration.getAccountUuid(context, id));
    }
}
