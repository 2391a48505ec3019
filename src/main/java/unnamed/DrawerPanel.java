/*
 * A flat fragment list of folder names for one account. The folders come from the account's cached
 * folders and are kept in an array parallel to the adapter rows. selectAccount, reset and
 * reloadAccounts all go through showFolders. showFolders does nothing until onCreateView has made
 * the adapter, and onCreateView then calls it itself, so a selection made earlier still shows. A
 * click turns the row position back into a folder id and asks the host to open a one-account,
 * one-folder search.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.search.LocalSearch;

/**
 * The drawer's folder list: the selected account's folders as a plain list, when the folder tree is
 * turned off. A click opens the folder's messages through the host.
 */
public class DrawerPanel extends Fragment {

    /**
     * What the drawer's panels ask of the screen that holds them; each has a default for a screen
     * that does nothing with it.
     */
    public interface Host {

        /**
         * Opens the messages the search names.
         */
        default void showMessageList(LocalSearch search, boolean singleAccount, boolean allAccounts, boolean clearBackstack) {
        }

        default void close() {
        }

        /**
         * Runs the task once the drawer has closed.
         */
        default void runAfterClose(Runnable task) {
            // By default there is no drawer to wait for, so the task runs at once.
            task.run();
        }

        default void runOnListener(Runnable task) {
            // Runs the task at once by default, on the calling thread.
            task.run();
        }

        default void selectItem(int position) {
        }

        default void setActiveAccount(Account account) {
        }

        default void showAccountSetup(Account account) {
        }

        default void onUpdateCenterClick() {
        }

        default void onAccountTapped(Account account) {
        }

        default void onAccountChosen(Account account) {
        }

        default void onMessageSelected(DrawerItem item) {
        }

        default void onTabSelected(int position) {
        }

        default void onFolderChanged() {
        }

        default void onTreeRefresh() {
        }

        default void onRefreshRequested() {
        }

        default void onRefreshDone() {
        }

        default void onDisplayChanged() {
        }

        default void onSearchRequested(LocalSearch search, boolean forceGlobal, boolean includeRemote, boolean isRemoteSearching) {
        }

        default boolean isSelectable(DrawerItem item) {
            // Every item is selectable unless the host overrides this.
            return true;
        }

        default AdapterView.OnItemClickListener getItemClickListener() {
            // A null default means the host supplies no click listener.
            return null;
        }

        default AdapterView.OnItemClickListener getItemLongClickListener() {
            return null;
        }
    }

    /**
     * Must be set before any folder click, because selectFolder calls it without a null check.
     */
    public Host host;
    /**
     * Null means no account, and the list is then empty.
     */
    public Account account;
    private ArrayAdapter<String> adapter;
    /**
     * Kept index for index with the adapter rows. showFolders refills both together, so a click
     * position picks the right folder.
     */
    private InfraFolder[] folders = new InfraFolder[0];

    public void setHost(Host host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code with no layout resource. It is also the fragment's root view,
        // which collapseFolders relies on.
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the account field at click time. The position indexes the folders array
                // from the last showFolders call.
                selectFolder(account, folders[position].id);
            }
        });
        // Shows whatever account was selected before the view existed.
        showFolders();
        return list;
    }

    public void selectAccount(Account account) {
        this.account = account;
        // Before onCreateView this only stores the account. The list is filled once the view is
        // created.
        showFolders();
    }

    public void clearAccountSelection() {
        selectAccount(null);
    }

    public Account getSelectedAccount() {
        return account;
    }

    /**
     * Shows the account's folders again, as the store has them now.
     */
    public void reset() {
        showFolders();
    }

    public void reloadAccounts() {
        if (account != null) {
            // Fetches the account again by uuid so the list shows the current folders.
            selectAccount(BluePreferences.getPreferences(AppHolder.getContext()).getAccount(account.getUuid()));
        }
    }

    /**
     * The list is flat: it goes back to its top.
     */
    public void collapseFolders() {
        // getView is null before the view is created or after it is destroyed. Nothing is scrolled
        // then.
        if (getView() != null) {
            ((ListView) getView()).setSelection(0);
        }
    }

    public void selectFolder(Account account, String folderId) {
        // The search covers one account and one folder. The host is told: single account yes, all
        // accounts no, clear back stack yes.
        LocalSearch search = new LocalSearch(folderId);
        search.addAccountId(account.getUuid());
        search.addFolder(folderId);
        host.showMessageList(search, true, false, true);
    }

    private void showFolders() {
        // No adapter before onCreateView, so there is nothing to fill yet.
        if (adapter == null) {
            return;
        }
        // No account or no cached folders gives an empty array, so the list clears rather than
        // keeping stale rows.
        folders = account == null || account.getCachedFolders() == null ? new InfraFolder[0] : account.getCachedFolders();
        adapter.clear();
        for (InfraFolder folder : folders) {
            // Each row shows the folder's display name for this account, derived from its
            // identifier name.
            adapter.add(FolderInfoHolder.getDisplayName(getContext(), account, folder.getIdentifierName()));
        }
    }
}
