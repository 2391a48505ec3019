/*
 * A drawer fragment that lists accounts in an AccountAdapter, shows the chosen account's folders
 * in a WebView through HierarchicalFoldersWebHelper, and opens message lists through the
 * DrawerPanel.Host callback. The lifecycle sets things up in order: onCreate resets the helper's
 * static flags and restores the account id, onCreateView builds the web view and loads cached
 * folders, onViewCreated binds the header and builds folderListener, and onResume/onPause add and
 * remove that listener. Folder updates from MessagingController and clicks from the page
 * (onJsonClicked) both post to the main thread, where they update the static selection and folder
 * array that all instances share, and then redraw or open a folder.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.webview.AddAccountComponent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class FoldersFragment extends Fragment implements WebBridgeListener {

    /**
     * The account whose folders are shown. onCreate restores it from the saved "id", and
     * setAccount replaces it.
     */
    public Account account;
    public DrawerPanel.Host callback;
    /**
     * Adapter position of the current entry. selectAccount does nothing when asked for this same
     * position.
     */
    public int selectedIndex;
    /**
     * Set in onActivityCreated and read by initWebView to restore the web view.
     */
    public Bundle savedState;
    /**
     * Built in onViewCreated. onResume adds and registers it and onPause undoes both, so those
     * callbacks rely on onViewCreated having run first.
     */
    public FolderListener folderListener;
    public Disposable subscription = null;
    /**
     * True when the account set through setAccount has the uuid "unified". updateHeaderText then
     * shows the unified title and the account count.
     */
    public boolean unifiedSelected = false;
    public AccountAdapter accountAdapter;
    public WebView webView;
    /**
     * Static, so it is shared by every instance. It starts as "", which the folder-update callback
     * treats as "nothing selected yet".
     */
    public static String selectedFolderId = "";
    /**
     * Static, shared array last set by loadCachedFolder. It stays null until then, and after an
     * update for an account with no cached folders.
     */
    public static InfraFolder[] folders;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView updateCenterImage;
    public View rootView;
    /**
     * Bound to the main looper, so work posted from listener or page callbacks runs on the UI
     * thread whatever thread they arrive on.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    public FoldersFragment() {
    }

    public Account getAccount() {
        return account;
    }

    /**
     * refreshAccountList adds this entry only when there is more than one account and the lookup
     * is non-null.
     */
    public final DrawerItem createUnifiedAccount() {
        return InfraUtils.getAccount("unified");
    }

    public final void createFolderListener() {
        folderListener = new FolderListener() {
            @Override
            public void onAccountUpdated(final Account account) {
                // With either account null the method returns before the super call, so
                // super.onAccountUpdated sees only non-null accounts.
                if(account == null || getAccount() == null) return;
                if(account != null && getAccount().equals(account)) {
                        // Re-adding the listener is done as a background task, and only for an
                        // update about the fragment's own account, compared with equals.
                        BackgroundTasks.submit(new BackgroundAction() {
                            @Override
                            public void run() throws Exception {
                                Logger.debug("RefreshListener");
                                MessagingController.getInstance(getContext()).addListenerAsync(folderListener);
                            }
                        });

                }
                // Reached for every non-null account, matching or not.
                super.onAccountUpdated(account);
            }

            @Override
            public void onFoldersUpdated(Account account, InfraFolder[] folders) {
                super.onFoldersUpdated(account, folders);
                // A null or empty folder array changes nothing here.
                if (folders != null && folders.length > 0) {
                    // An existing selection is kept, and only a missing one falls back to the
                    // first folder. loadCachedFolder, by contrast, always sets the screen's folder.
                    if(FoldersFragment.getSelectedFolderId().isEmpty()){
                        setSelectedFolderId(folders[0].id);
                    }
                    Logger.debug("IsDrawerOpened %s", FoldersFragment.this.isDrawerOpened());
                    // While the drawer counts as open (always before folders are first shown), the
                    // cached folders are reloaded, which overwrites the selection set just above.
                    if(FoldersFragment.this.isDrawerOpened()){
                        loadCachedFolder();
                    }
                    // The web view is fed here at most once per creation, on the UI thread. onCreate
                    // clears the flag again.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is checked inside the posted Runnable, so if several
                            // updates are queued before any runs, only the first one feeds the
                            // page, and later ones find the flag set. This path passes the
                            // callback's account, not getAccount().
                            if(!HierarchicalFoldersWebHelper.webViewInitialized && getFolders() != null) {
                                HierarchicalFoldersWebHelper.showFolders(getContext(), getWebViewOf(FoldersFragment.this), getProgressBarOf(FoldersFragment.this), new FoldersWebCallback(FoldersFragment.this), "folders", "index.html", account, getFolders(), getSelectedFolderId());
                                HierarchicalFoldersWebHelper.webViewInitialized = true;
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * The view must contain the header ids. It runs from onViewCreated and again after each
     * account switch, so the header follows the selection.
     */
    public final void bindHeader(View view){
        titleView = view.findViewById(R.id.folder_header_title);
        subtitleView = view.findViewById(R.id.folder_header_subtitle);
        updateCenterImage = view.findViewById(R.id.update_center_img);
        // SRC_ATOP tints the image's opaque pixels with the theme accent colour.
        updateCenterImage.setColorFilter(ThemeSettings.getInstance().accentColor, PorterDuff.Mode.SRC_ATOP);
        updateCenterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped until setCallback has supplied a host.
                if(callback != null) {
                    callback.onUpdateCenterClick();
                }
            }
        });
        updateHeaderText();
    }

    /**
     * refreshAccountList runs first so that accountAdapter exists before positionOf is called on
     * it.
     */
    public final void initWebView(View view) {
        refreshAccountList();
        if (this.account != null) {
            selectedIndex = accountAdapter.positionOf(this.account);
        }
        webView = view.findViewById(R.id.wv_folders_component);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // savedState is the bundle kept in onActivityCreated. It is null on a first start.
        if (this.savedState != null) {
            webView.restoreState(this.savedState);
        }
        progressBar = view.findViewById(R.id.progressBar);

        // Every touch event on the page, whether down, move or up, calls openMessageList.
        // Returning false leaves the event unconsumed, so the WebView still scrolls and clicks.
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                openMessageList();
                return false;
            }
        });
        // First fill of the page from the account's cached folders.
        loadCachedFolder();
    }

    public final boolean isDrawerOpened(){
        // Until folders have been shown this reports open, so the first folder update always
        // loads. After that it asks the activity only when the fragment is added, and otherwise reports
        // closed.
        if(!HierarchicalFoldersWebHelper.foldersShown) return true;
        if (isAdded()) {
            // The host activity must be a MessageList, or this cast throws ClassCastException.
            MessageList activity = (MessageList) getActivity();
            return activity.isDrawerOpen();
        }
        return false;
    }
     /**
      * Runs on the UI thread, where the web view is fed. It replaces the shared folders with the
      * account's cached ones and selects the folder the screen shows when it is the account's, else
      * the first of them, or "" when there are none.
      */
     public final void loadCachedFolder(){
         Logger.debug("LoadCachedFolder isGettingCalled");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Account account = getAccount();
                if (account != null) {
                    InfraFolder[] folders = account.getCachedFolders();
                    // Example: with a MessageList whose folderId maps through getFolderTag to "X",
                    // "X" is selected. With no activity, or a null tag, and folders [A, B], A is
                    // selected. With null or empty folders the selection is "".
                    String open = getActivity() == null ? null : InfraUtils.getFolderTag(account, ((MessageList) getActivity()).folderId);
                    setSelectedFolderId(open != null ? open : folders != null && folders.length > 0 ? folders[0].id : "");
                    setFolders(folders);
                    // Null cached folders still clear the selection and the shared array, but
                    // nothing is sent to the page.
                    if (getFolders() != null) {
                        HierarchicalFoldersWebHelper.showFolders(getContext(), getWebViewOf(FoldersFragment.this), getProgressBarOf(FoldersFragment.this), new FoldersWebCallback(FoldersFragment.this), "folders", "index.html", getAccountOf(FoldersFragment.this), getFolders(), getSelectedFolderId());
                    }
                }
            }
        });
     }
    /**
     * Rebuilds the adapter items from the current preferences.
     */
    public void refreshAccounts() {
        refreshAccountList();
    }


    /**
     * Switches the drawer to the adapter entry at index. The last entry closes the drawer and then
     * starts adding an account. An account that needs setup goes to the setup screen. Any other
     * entry refreshes the account, opens its inbox, redraws the folders and re-binds the header.
     */
    public final void selectAccount(final int index) {
        // Repeated taps on the current position, including the add entry, are ignored.
        if (selectedIndex == index)
            return;

        selectedIndex = index;

        // When tabs are not docked at the bottom, the current message list is marked for reset and
        // the toolbar refreshed before the switch.
        if(!Blue.isDockTabsToBottom()){
            MessageList messageList = (MessageList) getActivity();
            if(messageList.getMessageListFragment() != null) {
                messageList.getMessageListFragment().setResetRequired(true);
                messageList.refreshToolbar();
            }
        }

        // The last adapter entry is the "add account" item.
        if (index == accountAdapter.getCount() - 1) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    reloadCachedFolder();
                    AddAccountComponent.start(getContext());
                }
            };

            // The action is queued before close is called, so it runs once the drawer has shut.
            callback.runAfterClose(action);
            callback.close();

        } else {
            final DrawerItem drawerItem = (DrawerItem) accountAdapter.getItem(index);
            // The unified entry is a DrawerItem but may not be an Account, so needsSetup is
            // checked only on real Accounts.
            Account account = drawerItem instanceof  Account ? (Account)drawerItem : null;
            if (account != null && account.needsSetup()) {
                callback.showAccountSetup(account);
            } else {
                callback.selectItem(index);
                // The refresh and the inbox lookup use getAccount(), the fragment's account field,
                // which this method does not assign itself.
                MessagingController.getInstance(getActivity().getApplication()).refreshAccount(FoldersFragment.this.getAccount(), false, FoldersFragment.this.folderListener);

                String inboxName = FoldersFragment.this.getAccount().getInboxFolderName();
                LocalFolderStore.LocalFolder folder = ((Account) drawerItem).getLocalStore().getSpecialFolder("inbox");
                // Prefers the key of the local "inbox" special folder and falls back to the
                // account's inbox name. For example, with no local inbox folder and inbox name
                // "INBOX", "INBOX" is opened.
                String folderId = folder != null ? folder.getKey() : inboxName;

                this.showFolder(this.getAccount(), folderId, true);
                if(subscription != null){
                    subscription.dispose();
                }
                // After the message list opens, the cached folders are redrawn and the header
                // re-bound from the stored rootView.
                loadCachedFolder();
                bindHeader(rootView);
            }
        }
    }

    /**
     * Any folder change redraws from the cache. The arguments are not used.
     */
    public void onFolderChanged(Account account, String folderServerId){
        loadCachedFolder();
    }

    /**
     * Builds a LocalSearch for the folder and hands it to the host. Drafts sets
     * Drafts.refreshPending, junk shows the spam explanation when enabled and attached, and any
     * other known type shows the folder tip. An empty id or an unknown folder skips these steps.
     */
    public final void showFolder(Account account, String folderServerId, boolean clearBackstack){
        LocalSearch search = new LocalSearch(folderServerId);
        search.addAccountId(account.getUuid());

        boolean allAccounts = false;
        boolean singleAccount = true;
        if (!StringUtils.isEmpty(folderServerId)) {
            LocalFolderStore.LocalFolder folder = InfraUtils.getFolder(account, folderServerId);
            if (folder != null && folder.getFolder() != null) {
                if (folder.getFolder().type == InfraFolder.FolderType.drafts) {
                    Drafts.refreshPending = true;
                } else if (folder.getFolder().type == InfraFolder.FolderType.junk) {
                    if (Blue.isShowSpamExplanation() && getActivity() != null) {
                        AppHelper.showSpamExplanation(getActivity());
                    }
                } else {
                    AppHelper.showFolderTip();
                }
            }
        }

        // The scope flags come out as: a virtual folder gives single=false, all=false; a
        // search-all folder gives single=false, all=true; any other folder keeps single=true,
        // all=false. Only non-virtual ids are added with addFolder.
        if (account.isVirtualFolder(folderServerId)) {
            search.addVirtualFolder(folderServerId);
            singleAccount = false;
        } else {
            if (account.isSearchAllFolders(folderServerId)) {
                allAccounts = true;
                singleAccount = false;
            }
            search.addFolder(folderServerId);
        }

        callback.showMessageList(search, singleAccount, allAccounts, clearBackstack);
    }

    /**
     * Opens the first entry of the shared folder array for this account, and does nothing while
     * that array is null or empty.
     */
    public void showFirstFolder(){
        if(folders != null && folders.length > 0) {
            showFolder(account, folders[0].id, true);
        }
    }

    /**
     * Example: two accounts A and B give [unified, A, B], and one account gives [A]. The adapter
     * is built only on the first call; later calls swap the items and re-run setAccount so the
     * selection is found again in the new list.
     */
    public final void refreshAccountList() {
        List<Account> accounts = BluePreferences.getPreferences(getContext()).getAccounts();
        List<DrawerItem> drawerItems = new ArrayList<>();

        if (accounts.size() > 1) {
            final DrawerItem unifiedAccount = createUnifiedAccount();
            if (unifiedAccount != null) {
                unifiedAccount.setName(Localizer.getInstance().getString("unified", R.string.unified));
                drawerItems.add(unifiedAccount);
            }
        }

        drawerItems.addAll(accounts);

        if(accountAdapter == null) {
            accountAdapter = new AccountAdapter(getContext(), drawerItems, true, R.layout.accounts_add_item);
        }else {
            accountAdapter.setItems(drawerItems);
            // setAccount calls selectAccount, which acts only if the account's position differs
            // from selectedIndex.
            if(account != null){
                setAccount(account);
            }
        }
        // Skipped when no host has been set yet.
        if(callback != null) {
            callback.setActiveAccount(account);
        }
    }

    // Keeps the bundle so the web view state can be restored when the view is built.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedState = savedInstanceState;
    }

    /**
     * Needs a MessageList host, like isDrawerOpened.
     */
    public void openMessageList() {
        ((MessageList) getActivity()).onDrawerTouched();
    }

    /**
     * Same as loadCachedFolder.
     */
    public void reloadCachedFolder(){
        loadCachedFolder();
    }

    /**
     * Does nothing without an account. Results arrive through folderListener.
     */
    public void refreshFolderList(){
        Logger.debug("refreshFolderList GetAccount %s", account != null);
        if(account != null) {
            MessagingController.getInstance(getActivity().getApplication()).refreshAccount(FoldersFragment.this.account, false, folderListener);
        }
    }

    /**
     * Null is ignored. Otherwise the field is replaced first, and selectAccount then runs only
     * when the adapter exists and lists the account (position above -1).
     */
    public void setAccount(Account account) {
        Logger.debug("Account is AAAA != null %s", account != null);
        if (account != null) {
            this.unifiedSelected = "unified".equals(account.getUuid());
            FoldersFragment.this.account = account;

            if (accountAdapter != null) {
                int position = accountAdapter.positionOf(account);
                if (position > -1) {
                    selectAccount(position);
                }
            }
        }
    }

    public void setCallback(DrawerPanel.Host callback) {
        this.callback = callback;

    }

    /**
     * Switches to the unified entry when InfraUtils has one, and keeps the current account
     * otherwise.
     */
    public void selectDefaultAccount(){
        Account unifiedAccount = InfraUtils.getUnifiedAccount();
        if(unifiedAccount != null) {
            setAccount(unifiedAccount);
        }
    }

    /**
     * Example: with the unified entry selected and three accounts, the title shows the
     * unified_folders text and the subtitle the accounts_amount text formatted with 3. For a
     * single account, a hidden description hides the title and leaves only the e-mail.
     */
    public final void updateHeaderText(){
        Localizer localizer = Localizer.getInstance();
        if (!unifiedSelected && getAccount() != null) {
            subtitleView.setText(getAccount().getEmail());
            if(getAccount().isDescriptionHidden()){
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setText(getAccount().getDescription());
                titleView.setVisibility(View.VISIBLE);
            }
        } else {
            List<Account> accounts = BluePreferences.getPreferences(getContext()).getAccounts();

            titleView.setText(localizer.getString("unified_folders", R.string.unified_folders));
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setText(localizer.getFormattedString("accounts_amount", R.string.accounts_amount, accounts.size()));
            subtitleView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Resets the helper's three static flags so this new instance shows and feeds its page afresh,
     * even if an earlier instance set them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FolderSetup.setup(getContext());
        HierarchicalFoldersWebHelper.pageLoaded = false;
        HierarchicalFoldersWebHelper.webViewInitialized = false;
        HierarchicalFoldersWebHelper.foldersShown = false;
        Logger.debug("OnCreateUSED");
        if (savedInstanceState != null) {
            // Reads back the "id" key written in onSaveInstanceState.
            String accountId = savedInstanceState.getString("id", null);
            if (accountId != null) {
                this.account = BluePreferences.getPreferences(AppHolder.getContext()).getAccount(accountId);
            }

        }
    }

    /**
     * The web view is built here, before onActivityCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the rootView field, which onViewCreated assigns.
        View rootView =  inflater.inflate(R.layout.folders_component_fragment, container, false);
        initWebView(rootView);
        return rootView;
    }

    /**
     * The page sends JSON such as {"content":"X"}. "X" becomes the selection even if no folder
     * matches it, but showFolder runs only for an id found in the shared array. Malformed JSON or
     * a missing "content" key throws JSONException, which is logged.
     */
    @Override
    public void onJsonClicked(String json) {
        Logger.debug("JSONCLicked %s", json);
        // The page calls on its own thread; the folder opens on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String folderId = jsonObj.getString("content");
                    setSelectedFolderId(folderId);

                    // Linear search that stops at the first folder with a matching id.
                    for(int i = 0; i < getFolders().length; i++){
                        if(getFolders()[i].id.equals(folderId)){
                            selectFolder(FoldersFragment.this, getAccountOf(FoldersFragment.this), folderId, true);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        });
    }

    // Stops listening for folder updates.
    @Override
    public void onPause() {
        super.onPause();
        // Undoes the adding and registering done in onResume.
        MessagingController.getInstance(getActivity().getApplication()).removeListener(this.folderListener);
        this.folderListener.unregister(getContext());
    }

    // Starts listening for folder updates and refreshes the shown account.
    @Override
    public void onResume() {
        super.onResume();
        // Added before the refresh below, so the results of that refresh reach this listener.
        MessagingController.getInstance(getActivity().getApplication()).addListener(this.folderListener);
        Account[] accounts;

        // Notifications are cleared for the shown account, or for every account when none is set.
        if (account != null) {
            accounts = new Account[] {account};
        } else {
            accounts = BluePreferences.getPreferences(getContext()).getAccounts().toArray(new Account[0]);
        }

        for (Account account : accounts) {
            MessagingController.getInstance(getContext()).clearNotificationsFor(AppHolder.getContext(), account);
        }

        MessagingController.getInstance(getContext()).cancelMissingNotifications();
        this.folderListener.register(getContext());

        Logger.debug("onResume GetAccount %s", account != null);
        if(account != null) {
            MessagingController.getInstance(getActivity().getApplication()).refreshAccount(this.account, false, this.folderListener);
            // When the account has no cached folders yet, loadCachedFolder still runs, so the
            // selection becomes "" and the shared array null.
            if (this.account.getCachedFolders() == null) {
                loadCachedFolder();
            }
        }
       if(subscription != null) {
            subscription.dispose();
        }
    }

    // Saves the selected account and the web view state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no account set no id is kept, and onCreate then restores none.
        outState.putString("id", this.account != null ? this.account.getUuid() : null);
        super.onSaveInstanceState(outState);
        // The web view's state goes into the same bundle. webView is set only once onCreateView
        // has run.
        this.webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * rootView is kept for the bindHeader call in selectAccount, and the listener is built here,
     * before onResume registers it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        bindHeader(view);
        createFolderListener();
    }

    /**
     * Static entry point for opening a folder on a given fragment.
     */
    public static void selectFolder(final FoldersFragment fragment, final Account account, final String folderId, final boolean clearBackStack){
        fragment.showFolder(account, folderId, clearBackStack);
    }

    public static String getSelectedFolderId() {
        return selectedFolderId;
    }

    /**
     * Returns its argument, which lets callers assign and use the value in one expression.
     */
    public static String setSelectedFolderId(String selectedFolderId) {
        FoldersFragment.selectedFolderId = selectedFolderId;
        return selectedFolderId;
    }

    public static WebView getWebViewOf(final FoldersFragment fragment){
        return fragment.webView;
    }

    public static ProgressBar getProgressBarOf(final FoldersFragment fragment){
        return fragment.progressBar;
    }

    public static Account getAccountOf(final FoldersFragment fragment){
        return fragment.account;
    }

    public static FolderListener getFolderListenerOf(final FoldersFragment fragment){
        return fragment.folderListener;
    }

    public static boolean isDrawerOpenedOf(final FoldersFragment fragment){
        return fragment.isDrawerOpened();
    }

    public static void reloadCachedFolderOf(final FoldersFragment fragment){
        fragment.loadCachedFolder();
    }

    /**
     * Static, shared getter and setter for the folder array, which are not tied to any instance.
     */
    public static InfraFolder[] getFolders() {
        return folders;
    }

    public static InfraFolder[] setFolders(InfraFolder[] folders) {
        FoldersFragment.folders = folders;
        return folders;
    }

    /**
     * The remaining bridge callbacks ignore their input. Only onJsonClicked acts on the page.
     */
    @Override
    public void onMessageReceived(String msg) {

    }

    @Override
    public void onErrorMessage(String errorMessage) {

    }

    @Override
    public void onEventMessageBridge(String event) {

    }
}
