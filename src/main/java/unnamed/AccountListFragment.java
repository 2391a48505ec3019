package unnamed;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.ArrayList;

/**
 * The drawer's column of accounts. A tap tells the drawer (its parent, a {@link DrawerList.Listener})
 * which account was chosen; the one the drawer has selected stays marked.
 */
public class AccountListFragment extends ListFragment {

    private AccountAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new AccountAdapter(getContext(), new ArrayList<DrawerItem>(
                BluePreferences.getPreferences(getContext()).getAccounts()), false, 0);
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        refresh();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((DrawerList.Listener) getParentFragment()).onMessageChanged((DrawerItem) adapter.getItem(position));
        refresh();
    }

    /**
     * Marks the account the drawer has selected.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        Account selected = ((DrawerList.Listener) getParentFragment()).getSelectedAccount();
        int position = selected == null ? -1 : adapter.positionOf(selected);
        if (position >= 0) {
            getListView().setItemChecked(position, true);
        } else {
            getListView().clearChoices();
        }
    }

    /**
     * Lists the stored accounts again.
     */
    public void reload() {
        Blue.sForceAccountsRefresh = false;
        if (adapter != null) {
            adapter.setItems(new ArrayList<DrawerItem>(BluePreferences.getPreferences(getContext()).getAccounts()));
            refresh();
        }
    }
}
