/*
 * A drawer fragment that hosts an account list and either a folder tree or a flat drawer panel,
 * chosen once from Blue.isEnabledFolderTree() at construction. It is host and listener for those
 * child fragments and forwards most of their events to the activity it is attached to, which
 * onAttach casts to DrawerPanel.Host, DrawerList.Listener and DrawerCallbacks. onCreateView reuses
 * children the child fragment manager already holds, adds the missing ones, and builds a floating
 * action menu whose choices go to the callbacks. Public methods such as selectAccount or
 * resetFolders route to whichever folder view the mode selected.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.webview.AddAccountComponent;

import java.util.ArrayList;
import java.util.List;

public class FolderDrawerFragment extends Fragment implements DrawerList.Listener, DrawerPanel.Host {

    /**
     * The attached activity seen as a DrawerPanel.Host; it is null before onAttach, which is why
     * each forward below checks it.
     */
    public DrawerPanel.Host folderListener;
    /**
     * The same activity seen as a DrawerList.Listener; only onAccountSwitched uses it.
     */
    public DrawerList.Listener accountListener;
    /**
     * Used without a null check by the action menu, so the menu's choices only work once onAttach
     * has set it.
     */
    public DrawerCallbacks callbacks;
    /**
     * Read once in the constructor; every mode branch below keys off this stored value, not the
     * current setting.
     */
    public boolean folderTreeEnabled;
    public AccountListFragment accountFragment;
    /**
     * Created only when the tree is enabled; the tree-mode paths call it without a null check.
     */
    public FoldersFragment folderTreeFragment;
    /**
     * Created in both modes; in tree mode it is added next to the tree, in a second container.
     */
    public DrawerPanel folderListFragment;
    /**
     * Set by buildActionMenu, so it stays null until onCreateView has run.
     */
    public FabMenu actionMenu;

    /**
     * Fresh children are built here so onCreateView can add them; if the child fragment manager
     * already holds instances, onCreateView swaps those in instead. Both branches create a
     * DrawerPanel; only tree mode also creates a FoldersFragment.
     */
    public FolderDrawerFragment() {
        folderTreeEnabled = Blue.isEnabledFolderTree();
        accountFragment = new AccountListFragment();

        if (folderTreeEnabled) {
            folderTreeFragment = new FoldersFragment();
            folderListFragment = new DrawerPanel();
        } else {
            folderListFragment = new DrawerPanel();
        }
    }

    public void refreshAccounts() {
        if(accountFragment != null) {
            accountFragment.refresh();
        }
    }

    @Override
    public void onDrawerOpened() {
        Logger.log("DrawerOpened");
    }

    public void refreshFolderTree() {
        if (folderTreeFragment != null) {
            folderTreeFragment.refreshFolderList();
        }
    }

    /**
     * In tree mode this makes the same reloadCachedFolder call as collapseFolders.
     */
    public void resetFolders() {
        if(folderTreeEnabled) {
            folderTreeFragment.reloadCachedFolder();
        } else {
            if(folderListFragment != null)
                folderListFragment.reset();
        }
    }

    /**
     * Points the active folder view at the account, then redraws the account list after the
     * change.
     */
    public void selectAccount(Account account) {
        if(folderTreeEnabled) {
            folderTreeFragment.setAccount(account);
        } else {
            if(folderListFragment != null)
                folderListFragment.selectAccount(account);
        }
        if(accountFragment != null) {
            accountFragment.refresh();
        }
    }

    /**
     * Tree mode falls back to the default account; flat mode clears the panel's selection; the
     * account list is redrawn either way.
     */
    public void clearAccountSelection() {
        if(folderTreeEnabled) {
            folderTreeFragment.selectDefaultAccount();
        } else {
            folderListFragment.clearAccountSelection();
        }
        if(accountFragment != null) {
            accountFragment.refresh();
        }
    }

    @Override
    public void onRefreshRequested() {
        if(folderListener != null) {
            folderListener.onRefreshRequested();
        }
    }

    /**
     * A tree refresh is reported to the host as a folder change.
     */
    @Override
    public void onTreeRefresh() {
        onFolderChanged();
    }

    @Override
    public void runOnListener(Runnable runnable) {
        if(folderListener != null) {
            folderListener.runOnListener(runnable);
        }
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return null;
    }

    @Override
    public AdapterView.OnItemClickListener getItemLongClickListener() {
        return null;
    }

    /**
     * Every drawer item may be selected.
     */
    @Override
    public boolean isSelectable(DrawerItem item) {
        return true;
    }

    /**
     * The folder-change notice goes out before the account listener hears of the switch.
     */
    @Override
    public void onAccountSwitched() {
        onFolderChanged();
        if(accountListener != null) {
            accountListener.onAccountSwitched();
        }
    }

    @Override
    public void onFolderChanged() {
        if(folderListener != null)
            folderListener.onFolderChanged();
    }

    @Override
    public void onSearchRequested(LocalSearch search, boolean forceGlobal, boolean includeRemote, boolean isRemoteSearching) {
        if (folderListener != null)
            folderListener.onSearchRequested(search, forceGlobal, includeRemote, isRemoteSearching);
    }

    /**
     * The context must implement all three interfaces; otherwise these casts throw
     * ClassCastException and attaching fails.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        folderListener = (DrawerPanel.Host)context;
        accountListener = (DrawerList.Listener)context;
        callbacks = (DrawerCallbacks)context;
    }

    @Override
    public void onDisplayChanged() {
        if(folderListener != null) {
            folderListener.onDisplayChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("ONCREATE");
    }

    /**
     * Reads the selection from the active folder view; in flat mode a missing panel gives null.
     */
    @Override
    public Account getSelectedAccount() {
        if(folderTreeEnabled) {
            return folderTreeFragment.getAccount();
        } else {
            if(folderListFragment != null)
                return folderListFragment.getSelectedAccount();
        }
        return null;
    }

    /**
     * Runs again each time the view is rebuilt, so it first looks up children the child fragment
     * manager already holds and adds only the missing ones, in a single transaction.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean addAccountFragment = false, addFolderFragments = false;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View viewRoot = inflater.inflate(R.layout.drawer_layout, container, false);
        final FragmentManager fm = getChildFragmentManager();
        if (folderTreeEnabled) {
            // A surviving account list replaces the one built in the constructor.
            AccountListFragment af = (AccountListFragment) fm.findFragmentById(R.id.account_fragment);
            if (af == null) {
                addAccountFragment = true;
            } else {
                accountFragment = af;
            }

            Fragment aux;
            // Only a FoldersFragment found in this container is reused; anything else leads to a
            // new tree being added.
            aux = fm.findFragmentById(R.id.folder_fragment);
            FoldersFragment df = null;
            if (aux instanceof FoldersFragment) {
                df = (FoldersFragment)aux;
            }

            if(df == null)
            {
                addFolderFragments = true;
            } else {
                folderTreeFragment = df;
            }

            // Callbacks are wired on every view creation, whether the children are new or reused.
            folderTreeFragment.setCallback(this);
            folderListFragment.setHost(this);

            if (addAccountFragment || addFolderFragments) {
                FragmentTransaction ft = fm.beginTransaction();
                if (addAccountFragment) {
                    ft.add(R.id.account_fragment, accountFragment);
                }
                // The tree and the flat panel are added together, to separate containers, and only
                // when no tree was found.
                if (addFolderFragments) {
                    ft.add(R.id.folder_fragment, folderTreeFragment);
                    ft.add(R.id.old_folder_fragment, folderListFragment);
                }
                // commit schedules the transaction, so the children are attached after this method
                // returns, not during it.
                ft.commit();
            }

            // The menu is rebuilt on every view creation and replaces actionMenu.
            buildActionMenu(viewRoot);
        } else {
            // Flat mode mirrors the tree branch, but reuses or adds only a DrawerPanel in the
            // folder container.
            AccountListFragment af = (AccountListFragment) fm.findFragmentById(R.id.account_fragment);
            if (af == null) {
                addAccountFragment = true;
            } else {
                accountFragment = af;
            }

            Fragment aux;
            aux = fm.findFragmentById(R.id.folder_fragment);
            DrawerPanel df = null;
            if (aux instanceof DrawerPanel) {
                df = (DrawerPanel)aux;
            }

            if(df == null)
            {
                addFolderFragments = true;
            } else {
                folderListFragment = df;
            }

            folderListFragment.setHost(this);

            if (addAccountFragment || addFolderFragments) {
                FragmentTransaction ft = fm.beginTransaction();
                if (addAccountFragment) {
                    ft.add(R.id.account_fragment, accountFragment);
                }
                if (addFolderFragments) {
                    ft.add(R.id.folder_fragment, folderListFragment);
                }
                ft.commit();
            }

            buildActionMenu(viewRoot);
        }
        return viewRoot;
    }

    @Override
    public void onAccountTapped(Account account) {
        if (folderListener != null) {
            folderListener.onAccountTapped(account);
        }
    }

    @Override
    public void onAccountChosen(Account account) {
        if (folderListener != null)
            folderListener.onAccountChosen(account);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMessageSelected(DrawerItem item) {
        if(folderListener != null)
            folderListener.onMessageSelected(item);
    }

    /**
     * The account list is redrawn after every tab change, even when no host is attached.
     */
    @Override
    public void onTabSelected(int position) {
        if(folderListener != null) {
            folderListener.onTabSelected(position);
        }

        if(accountFragment != null)
            accountFragment.refresh();

    }

    @Override
    public void onResume() {
        // The child fragments are resumed by their own manager.
        super.onResume();
    }

    /**
     * Does nothing until buildActionMenu has run.
     */
    public void animateActionMenu() {
        if(actionMenu != null)
            actionMenu.animate(true, 1L);
    }

    /**
     * A virtual account is passed on as a tap, a real account is selected in place, and anything
     * that is not an Account clears the selection.
     */
    @Override
    public void onMessageChanged(DrawerItem item) {
        if (item instanceof Account) {
            Account account = (Account) item;
            if(account.isVirtual()) {
                onAccountTapped(account);
            } else {
                selectAccount((Account) item);
            }
        } else {
            clearAccountSelection();
        }
    }

    @Override
    public void onRefreshDone() {
        if(folderListener != null)
            folderListener.onRefreshDone();
    }

    @Override
    public DrawerList.DrawerListener getDrawerListener() {
        return null;
    }

    /**
     * Items are added in display order: folder management, account settings, reorder only when
     * there is more than one account, then add account. With two accounts the menu has four items;
     * with one it has three.
     */
    public final void buildActionMenu(View view) {
        int menuColor = getResources().getColor(R.color.folder_tab_icons_color);

        // Item backgrounds use the theme's primary color unless the alternate color is turned on;
        // icons use the tab icon color.
        int menuIconsColor = ThemeSettings.getInstance().primaryColor;
        if (ThemeSettings.getInstance().useAlternateColor) {
            menuIconsColor = ThemeSettings.getInstance().alternateColor;
        }

        Localizer resources = Localizer.getInstance();

        List<FabMenu.MenuItem> menuItems = new ArrayList<FabMenu.MenuItem>();

        FabMenu.MenuItem item1 = new FabMenu.MenuItem();
        item1.backgroundColor = menuIconsColor;
        item1.iconRes = R.drawable.folder_management;
        item1.iconColor = menuColor;
        item1.title = resources.getString("account_settings_folder_management_v3", R.string.account_settings_folder_management_v3);
        item1.id = R.id.folders;

        menuItems.add(item1);


        FabMenu.MenuItem item = new FabMenu.MenuItem();
        item.backgroundColor = menuIconsColor;
        item.iconRes = R.drawable.settings_grey;
        item.iconColor = menuColor;
        item.title = resources.getString("accounts_settings", R.string.accounts_settings);
        item.id = R.id.more_option_manage_accounts;

        menuItems.add(item);

        List<Account> accounts = BluePreferences.getPreferences(getContext()).getAccounts();
        // A null account list counts as at most one account, so the reorder item is left out.
        boolean moreThanOne = (accounts != null && accounts.size() > 1);
        if (moreThanOne) {
            FabMenu.MenuItem item2 = new FabMenu.MenuItem();
            item2.backgroundColor = menuIconsColor;
            item2.iconRes = R.drawable.ic_reorder;
            item2.iconColor = menuColor;
            item2.title = resources.getString("settings_re_order_accounts", R.string.settings_re_order_accounts);
            item2.id = R.id.more_option_reorder_accounts;

            menuItems.add(item2);
        }

        FabMenu.MenuItem item3 = new FabMenu.MenuItem();
        item3.backgroundColor = menuIconsColor;
        item3.iconRes = R.drawable.addaccount_square;
        item3.iconColor = menuColor;
        item3.title = resources.getString("add_account", R.string.add_account);
        item3.id = R.id.more_option_add_account;

        menuItems.add(item3);

        actionMenu = new FabMenu(getActivity(), new FabMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int action_id) {
                // The cases match the ids set on the items above.
                switch (action_id) {
                    case R.id.more_option_manage_accounts:
                        callbacks.onManageAccounts();
                        break;
                    case R.id.more_option_reorder_accounts:
                        callbacks.onReorderAccounts();
                        break;
                    case R.id.more_option_add_account:
                        AddAccountComponent.start(getActivity());
                        break;
                    case R.id.folders:
                        // The folder management item does nothing when no account is selected.
                        if (callbacks.getSelectedAccount() != null) {
                            callbacks.onAccountChosen(callbacks.getSelectedAccount());
                        }
                        break;
                }
            }
        }, view, (RelativeLayout) view, getResources().getColor(R.color.folder_tab_icons_color), R.drawable.fab_more_pick, menuItems, false, false);

        actionMenu.setMargins(40, 14, 5, 14);
        actionMenu.setAlignment(FabMenu.Side.LEFT, 1);
    }

    /**
     * The flag is read before the folder views reload and, if it was true, set back to true before
     * the account list reloads, so a change made to it during the folder reload does not reach
     * that step.
     */
    public void reloadAccounts() {
        boolean refresh = Blue.sForceAccountsRefresh;

        if (folderTreeEnabled) {
            folderTreeFragment.refreshAccounts();
        } else {
            if (folderListFragment != null)
                folderListFragment.reloadAccounts();
        }

        if (refresh)
            Blue.sForceAccountsRefresh = true;

        if (accountFragment != null)
            accountFragment.reload();
    }

    /**
     * A null account changes nothing.
     */
    public void selectFolder(Account account, String summary) {
        if (folderTreeEnabled) {
            if (folderTreeFragment != null && account != null)
                folderTreeFragment.showFolder(account, summary, true);
        } else {
            if (folderListFragment != null && account != null)
                folderListFragment.selectFolder(account, summary);
        }
    }

    /**
     * Tree mode reloads the cached folder instead of collapsing.
     */
    public void collapseFolders() {
        if(folderTreeEnabled) {
            folderTreeFragment.reloadCachedFolder();
        } else {
            if(folderListFragment != null)
                folderListFragment.collapseFolders();
        }
    }

    /**
     * Like the forwards above, these Host methods are dropped while no activity is attached.
     */
    @Override
    public void showMessageList(LocalSearch search, boolean singleAccount, boolean allAccounts, boolean clearBackstack) {
        if (folderListener != null)
            folderListener.showMessageList(search, singleAccount, allAccounts, clearBackstack);
    }

    @Override
    public void close() {
        if (folderListener != null)
            folderListener.close();
    }

    @Override
    public void runAfterClose(Runnable task) {
        if (folderListener != null)
            folderListener.runAfterClose(task);
    }

    @Override
    public void selectItem(int position) {
        if (folderListener != null)
            folderListener.selectItem(position);
    }

    @Override
    public void setActiveAccount(Account account) {
        if (folderListener != null)
            folderListener.setActiveAccount(account);
    }

    @Override
    public void showAccountSetup(Account account) {
        if (folderListener != null)
            folderListener.showAccountSetup(account);
    }

    @Override
    public void onUpdateCenterClick() {
        if (folderListener != null)
            folderListener.onUpdateCenterClick();
    }

    /**
     * Implemented by the attached activity; the action menu calls these.
     */
    public interface DrawerCallbacks {
        Account getSelectedAccount();
        void onAccountChosen(Account account);
        void onReorderAccounts();
        void onManageAccounts();
    }
}
