/*
 * Robolectric tests of the ChooseFolder picker, the create and delete folder dialogs, the drawer's
 * WebView folder tree in MessageList, and FolderInfoHolder ordering and equality. setUp resets
 * InfraBridge, marks it ready and stores account a1 whose folders are given to both the account
 * and its local store, in the compact form addAccount parses. Screens answer on other threads, so
 * waitFor idles the main looper between short sleeps until a condition holds. Where the code calls
 * the engine, engineScript catches the editFolder script on the engine WebView and engineAnswers
 * replies through ScriptChannel with the id cut from its tail. Tree tests fire onPageFinished by
 * hand, then read the script the tree was given.
 */
package com.belroria.blue.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.search.LocalSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Account;
import unnamed.Analytics;
import unnamed.DMInterface;
import unnamed.FolderDialogs;
import unnamed.FolderInfoHolder;
import unnamed.FoldersFragment;
import unnamed.InfraBridge;
import unnamed.InfraService;
import unnamed.Localizer;
import unnamed.ScriptChannel;

/**
 * The folder picker, the folder dialogs and the drawer's folder tree, on accounts whose folders the
 * engine has sent; the test plays the engine where they call it.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderScreensTest {

    /**
     * The Robolectric application, shared by the account setup and every intent built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WebView engine;
    private Account account;

    @Before
    public void setUp() {
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        engine = InfraService.getInstance().getWebView();
        // The bridge is marked ready before any screen starts, in setUp.
        InfraBridge.markReady();
        account = addAccount("a1", "ann@x.com", "INBOX:inbox:s", "Outbox:outbox", "Work::s", "Drafts:drafts", "Sent:sent",
                "bills:", "Archive:archive", "Spam:junk", "Trash:trash");
    }

    /** An account with its folders as the engine lists them: "path:type", ":s" when subscribed. */
    private Account addAccount(String id, String email, String... folders) {
        InfraAccount infraAccount = new InfraAccount();
        infraAccount.id = id;
        infraAccount.email = email;
        Account added = BluePreferences.getPreferences(context).newAccount(infraAccount);
        InfraFolder[] infraFolders = new InfraFolder[folders.length];
        for (int i = 0; i < folders.length; i++) {
            // The ": " pad keeps a third part present: "bills:" becomes ["bills", "", " "] and
            // "Work::s" becomes ["Work", "", "s", " "]; without it split drops trailing empties
            // and parts[1] would be out of range.
            String[] parts = (folders[i] + ": ").split(":");
            infraFolders[i] = new InfraFolder();
            infraFolders[i].serverPath = parts[0];
            // Ids are account id, a dot and the lower-cased path, so "INBOX" under a1 becomes
            // a1.inbox and "Work" becomes a1.work.
            infraFolders[i].id = id + "." + parts[0].toLowerCase();
            // An empty type stays null; otherwise the text must be an exact FolderType constant
            // name such as inbox or junk.
            infraFolders[i].type = parts[1].isEmpty() ? null : InfraFolder.FolderType.valueOf(parts[1]);
            // Only a literal "s" in the third part subscribes; the pad's " " leaves folders
            // unsubscribed.
            infraFolders[i].isSubscribed = parts[2].equals("s");
        }
        // Both the account and its local store get the same array, so screens reading either see
        // the same folders.
        added.setFolders(infraFolders);
        added.getLocalStore().setFolders(infraFolders);
        return added;
    }

    /** Runs the main thread's work until the condition holds, waiting for other threads' work. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep followed by idling the main looper, about five
        // seconds, then one final assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds the row through the adapter and reads its folder_name text, the label shown rather
     * than the server path.
     */
    private static String folderNameAt(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.folder_name)).getText().toString();
    }

    private ChooseFolder startPicker(Intent intent) throws InterruptedException {
        // The picker always gets account a1 on top of whatever extras the test supplies.
        final ChooseFolder picker = Robolectric.buildActivity(ChooseFolder.class,
                intent.setClass(context, ChooseFolder.class).putExtra(ChooseFolder.EXTRA_ACCOUNT, "a1")).setup().get();
        // The list fills asynchronously, so the picker is only handed back once its adapter has
        // rows.
        waitFor(() -> picker.getListView().getAdapter().getCount() > 0);
        return picker;
    }

    @Test
    public void pickerListsTheFoldersInTheAccountsOrderWithoutTheCurrentAndReturnsTheRealName() throws Exception {
        // With Sent as the current folder, the list leaves out Sent and Outbox and labels INBOX as
        // "Inbox".
        ChooseFolder picker = startPicker(new Intent().putExtra("com.belroria.blue.ChooseFolder_curfolder", "Sent"));
        ListView list = picker.getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(folderNameAt(list, i));
        }
        assertEquals(Arrays.asList("Inbox", "Drafts", "Trash", "Spam", "Archive", "bills", "Work"), shown);

        // The click returns the server path "INBOX", not the label, and echoes the current folder
        // back.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("INBOX", result.getStringExtra("com.belroria.blue.ChooseFolder_newfolder"));
        assertEquals("Sent", result.getStringExtra("com.belroria.blue.ChooseFolder_curfolder"));
        // Finishing happens after a delay, so the clock is advanced 200 ms before checking.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void multiSelectionStartsWithTheSubscribedFoldersAndReturnsTheCheckedIds() throws Exception {
        // In multi-selection, subscribed folders start checked: inbox and Work from setUp.
        ChooseFolder picker = startPicker(new Intent().putExtra(ChooseFolder.EXTRA_FOLDER_MULTI_SELECTION, true));
        ListView list = picker.getListView();
        ListAdapter adapter = list.getAdapter();
        View inbox = adapter.getView(0, null, list);
        assertTrue(((android.widget.CheckBox) inbox.findViewById(R.id.folder_check)).isChecked());
        // Positions of bills and Work in this unfiltered list; the name assertion guards against
        // the order shifting.
        int bills = 6;
        int work = 7;
        assertEquals("bills", folderNameAt(list, bills));
        // Clicking toggles: bills (unsubscribed) becomes checked and Work (subscribed) becomes
        // unchecked, leaving a1.inbox and a1.bills.
        list.performItemClick(adapter.getView(bills, null, list), bills, bills);
        list.performItemClick(adapter.getView(work, null, list), work, work);

        // The result is read only after finish(), which is when the picker sets its checked ids.
        picker.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String[] checked = shadowOf(picker).getResultIntent()
                .getStringArrayExtra(ChooseFolder.EXTRA_FOLDER_MULTI_SELECTION_RESULT);
        // Compared as sets, because the order of the returned ids is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("a1.inbox", "a1.bills")), new HashSet<>(Arrays.asList(checked)));
    }

    /** The script the engine's WebView was last given, once the engine's thread has asked. */
    private String engineScript() throws InterruptedException {
        // A one-element array lets the lambda hand the script out.
        final String[] script = new String[1];
        waitFor(() -> {
            script[0] = shadowOf(engine).getLastEvaluatedJavascript();
            // Null until the engine thread has evaluated anything; only an editFolder call counts.
            return script[0] != null && script[0].startsWith("waitForPromise(abstractionLayer.editFolder");
        });
        return script[0];
    }

    private void engineAnswers(String script, int status, String error) {
        // (?s) lets "." cross newlines, so a multi-line script still yields its trailing ", <id>)"
        // number.
        int id = Integer.parseInt(script.replaceAll("(?s).*, (\\d+)\\)$", "$1"));
        ((ScriptChannel) shadowOf(engine).getJavascriptInterface(ScriptChannel.NAME)).respond(id, status, "{}", error);
    }

    private Fragment hostFragment() {
        // A bare activity with a headless fragment added by commitNow, so the fragment is attached
        // before a dialog is shown on it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        return fragment;
    }

    /**
     * OK stays disabled until the name field has text; confirming runs the callback, shows
     * progress, sends CREATE to the engine, and after a 200 answer drops the progress and records
     * analytics.
     */
    @Test
    public void createFolderSendsTheEngineTheNameAndReportsBack() throws Exception {
        final boolean[] done = new boolean[1];
        FolderDialogs.getInstance().showCreateFolderDialog(hostFragment(), account, () -> done[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.input)).setText("Bob's");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(done[0]);
        assertTrue(FolderDialogs.getInstance().progressDialog.getDialog().isShowing());

        String script = engineScript();
        // The apostrophe in "Bob's" is escaped as \' in the single-quoted path.
        assertTrue(script, script.startsWith("waitForPromise(abstractionLayer.editFolder('a1', { action: 'CREATE', path: 'Bob\\'s'}), "));
        engineAnswers(script, 200, null);
        waitFor(() -> FolderDialogs.getInstance().progressDialog.getDialog() == null);
        // The newest analytics entry carries the account email, the folder name and "user_action".
        assertEquals("trackFolderCreated[ann@x.com, Bob's, user_action]",
                Analytics.getRecorded().get(Analytics.getRecorded().size() - 1));
    }

    /**
     * The first OK only opens a second dialog and sends nothing; the second sends DELETE with the
     * folder id, and a 500 answer's error text is shown in a new dialog.
     */
    @Test
    public void deleteFolderAsksTwiceAndShowsTheEnginesError() throws Exception {
        FolderDialogs.getInstance().showDeleteFolderDialog(hostFragment(), account, "Work", null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        // String.valueOf guards the null when nothing has been evaluated yet.
        assertFalse(String.valueOf(shadowOf(engine).getLastEvaluatedJavascript()).contains("editFolder"));
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        String script = engineScript();
        assertTrue(script, script.contains("{ action: 'DELETE', folderId: 'a1.work'}"));
        engineAnswers(script, 500, "Folder not empty");
        waitFor(() -> ShadowDialog.getLatestDialog() != second);
        assertEquals("Folder not empty", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly; null
     * when there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen's folder tree, once its page has loaded and shown the folders. */
    private static WebView loadedTree(MessageList screen) throws InterruptedException {
        final WebView tree = screen.findViewById(R.id.wv_folders_component);
        // The screen sets the tree's WebViewClient asynchronously, so that is waited for first.
        waitFor(() -> shadowOf(tree).getWebViewClient() != null);
        // onPageFinished is called by hand, since the shadow WebView never loads the asset page
        // itself; the tree then sends its first script.
        shadowOf(tree).getWebViewClient().onPageFinished(tree, "file:///android_asset/folders");
        waitFor(() -> shadowOf(tree).getLastEvaluatedJavascript() != null);
        return tree;
    }

    @Test
    public void theDrawerMarksTheFolderTheScreenShows() throws Exception {
        // A search on a1.work alone; the tree's script must mark that folder as selected.
        LocalSearch work = new LocalSearch("a1.work");
        work.addAccountId("a1");
        work.addFolder("a1.work");
        MessageList screen = Robolectric.buildActivity(MessageList.class,
                new Intent(context, MessageList.class).putExtra(MessageList.EXTRA_SEARCH, work)).setup().get();
        String script = shadowOf(loadedTree(screen)).getLastEvaluatedJavascript();
        assertTrue(script.contains("window.hierarchicalFolders.selectedFolderId = 'a1.work';"));
    }

    @Test
    public void theDrawerHeadersUpdatesIconShowsWhatIsNew() {
        // The update-center icon in the drawer header opens UpgradeActivity in what's-new mode.
        MessageList screen = Robolectric.buildActivity(MessageList.class, MessageList.createIntent(context, account, "INBOX")).setup().get();
        screen.findViewById(R.id.update_center_img).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(UpgradeActivity.EXTRA_WHATS_NEW_MODE, false));
    }

    /**
     * A list with only the inbox replaces the tree, so Work disappears; a second list adding
     * a1.travel reaches the account's cache but not the tree until the drawer is opened.
     */
    @Test
    public void aFolderListThatCameWhileTheDrawerWasClosedShowsWhenItOpens() throws Exception {
        MessageList screen = Robolectric.buildActivity(MessageList.class, MessageList.createIntent(context, account, "INBOX")).setup().get();
        final WebView tree = loadedTree(screen);
        // The test plays the engine through the DMInterface object registered on the engine
        // WebView.
        DMInterface dm = (DMInterface) shadowOf(engine).getJavascriptInterface("DMInterface");
        String folders = "{\"accountId\":\"a1\",\"items\":[{\"id\":\"a1.inbox\",\"type\":\"inbox\",\"serverPath\":\"INBOX\"}";
        dm.FOLDER_LIST_VIEW(folders + "]}");
        waitFor(() -> !shadowOf(tree).getLastEvaluatedJavascript().contains("a1.work"));
        dm.FOLDER_LIST_VIEW(folders + ",{\"id\":\"a1.travel\",\"serverPath\":\"Travel\"}]}");
        // Two cached folders shows the second list was taken in, so the following assertion is not
        // passing only because the list has not arrived yet.
        waitFor(() -> account.getCachedFolders().length == 2);
        assertFalse(shadowOf(tree).getLastEvaluatedJavascript().contains("a1.travel"));

        // Opened without animation, so opening at once lets the pending list go to the tree.
        screen.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START, false);
        waitFor(() -> shadowOf(tree).getLastEvaluatedJavascript().contains("a1.travel"));
    }

    /**
     * A second account b2 exercises switching accounts from the drawer's account list.
     */
    @Test
    public void drawerShowsTheSelectedAccountsFolderTreeAndAFolderClickOpensItsList() throws Exception {
        addAccount("b2", "bob@y.com", "Inbox:inbox", "Receipts:");
        final MessageList screen = Robolectric.buildActivity(MessageList.class,
                MessageList.createIntent(context, account, "INBOX")).setup().get();
        final WebView tree = loadedTree(screen);
        String script = shadowOf(tree).getLastEvaluatedJavascript();
        // The first script holds the folders as JSON and ends by calling init() on the tree.
        assertTrue(script, script.contains("\"id\":\"a1.work\"") && script.endsWith("window.hierarchicalFolders.init();"));
        assertEquals("ann@x.com", ((TextView) screen.findViewById(R.id.folder_header_subtitle)).getText().toString());

        ((unnamed.FoldersWebCallback) shadowOf(tree).getJavascriptInterface("AndroidInterface"))
                .onJsonClicked("{\"content\":\"a1.work\"}");
        shadowOf(getMainLooper()).idle();
        Intent work = shadowOf(screen).getNextStartedActivity();
        LocalSearch search = (LocalSearch) work.getSerializableExtra(MessageList.EXTRA_SEARCH);
        assertEquals(Arrays.asList("a1.work"), search.folders);
        assertEquals(Arrays.asList("a1"), search.accountIds);

        ListView accounts = (ListView) screen.findViewById(R.id.account_fragment).findViewById(android.R.id.list);
        // Position 1 is b2; its inbox id is b2.inbox because "Inbox" is lower-cased, and the
        // header and the selected folder id follow the new account.
        accounts.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        search = (LocalSearch) shadowOf(screen).getNextStartedActivity().getSerializableExtra(MessageList.EXTRA_SEARCH);
        assertEquals(Arrays.asList("b2.inbox"), search.folders);
        assertEquals("bob@y.com", ((TextView) screen.findViewById(R.id.folder_header_subtitle)).getText().toString());
        assertEquals("b2.inbox", FoldersFragment.getSelectedFolderId());

        findText(screen.findViewById(R.id.drawer_container), "Folder management").performClick();
        Intent subscriptions = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ChooseFolder.class.getName(), subscriptions.getComponent().getClassName());
        // The subscriptions picker's result with one checked id leads to a
        // changeFolderSubscriptions call carrying exactly that array.
        shadowOf(screen).receiveResult(subscriptions, Activity.RESULT_OK, new Intent()
                .putExtra(ChooseFolder.EXTRA_FOLDER_MULTI_SELECTION_RESULT, new String[]{"a1.work"}));
        shadowOf(getMainLooper()).idle();
        assertEquals("abstractionLayer.changeFolderSubscriptions([\"a1.work\"])", shadowOf(engine).getLastEvaluatedJavascript());
        // The earlier intent for a1.work, opened now, shows the folder's name "Work" as its
        // subtitle.
        assertEquals("Work", Robolectric.buildActivity(MessageList.class, work).setup().get().getSupportActionBar().getSubtitle());
    }

    @Test
    public void holdersOfOneRankSortByNameWhenOnlyTheOtherHasAnId() {
        FolderInfoHolder stored = new FolderInfoHolder(context, account.getLocalStore().findFolderByName("bills"), account);
        FolderInfoHolder named = new FolderInfoHolder(context, "Work", account);
        List<FolderInfoHolder> holders = new ArrayList<>(Arrays.asList(stored, named));
        Collections.sort(holders);
        assertEquals(Arrays.asList(stored, named), holders);
    }

    @Test
    public void holdersOfOneFolderAreOneInASetAsIsAHolderWithoutAName() {
        FolderInfoHolder before = new FolderInfoHolder(context, account.getLocalStore().findFolderByName("bills"), account);
        FolderInfoHolder renamed = new FolderInfoHolder(context, account.getLocalStore().findFolderByName("bills"), account);
        renamed.initFromName(context, "Bills 2024", account);
        Set<FolderInfoHolder> holders = new HashSet<>(Arrays.asList(before, renamed));
        assertEquals(1, holders.size());
        holders.add(new FolderInfoHolder());
        assertEquals(2, holders.size());
    }

    @Test
    public void aScreenClosedAtOnceOnAnAccountWithNoFolderListClosesCleanly() {
        InfraAccount fresh = new InfraAccount();
        fresh.id = "c3";
        fresh.email = "cy@z.com";
        Account added = BluePreferences.getPreferences(context).newAccount(fresh);
        added.setFolders(null);
        ActivityController<MessageList> screen = Robolectric.buildActivity(MessageList.class,
                MessageList.createIntent(context, added, "INBOX")).create().start().resume();
        screen.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertEquals("", FoldersFragment.getSelectedFolderId());
    }

    @Test
    public void theFolderTreeKeepsNoAccountWhenItHasNone() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FoldersFragment()).commitNow();
        Bundle saved = new Bundle();
        host.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:support:fragments"));
    }

    @Test
    public void theFolderTreeLabelsTheSmartSentFolderWithItsOwnText() throws Exception {
        // Localizer is a shared singleton, so the override is cleared in finally to keep it out of
        // later tests.
        Localizer.getInstance().setOverrides(Collections.singletonMap("special_mailbox_name_smart_sent", "Sent by me"));
        try {
            MessageList screen = Robolectric.buildActivity(MessageList.class, MessageList.createIntent(context, account, "INBOX")).setup().get();
            String script = shadowOf(loadedTree(screen)).getLastEvaluatedJavascript();
            // The tree's script carries the localized text under its key, so the smart Sent folder
            // shows "Sent by me".
            assertTrue(script, script.contains("\"special_mailbox_name_smart_sent\":\"Sent by me\""));
        } finally {
            Localizer.getInstance().setOverrides(Collections.<String, String>emptyMap());
        }
    }
}
