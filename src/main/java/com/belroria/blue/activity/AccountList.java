/*
 * Lists the stored accounts and hands the tapped one to a subclass's onAccountSelected. onCreate
 * fixes the layout and the click handler once. onResume rebuilds the accounts and their labels
 * from the preferences each time the screen shows, so accounts added or removed elsewhere appear
 * on return.
 */
package com.belroria.blue.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account;
import unnamed.DrawerItem;

/**
 * A screen to pick one of the stored accounts, each under its description, else its e-mail address,
 * with an empty state while there are none. The unified account is listed only where
 * {@link #showSpecialAccounts()} says so.
 */
public abstract class AccountList extends BlueListActivity {
    public final List<DrawerItem> items = new ArrayList<DrawerItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything calls getListView, which inflates the layout on first use;
        // the listener call below is that first use.
        contentLayoutId = R.layout.accounts;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAccountSelected(items.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // items and labels are filled in step, so a row's position indexes the same account in
        // items.
        items.clear();
        List<String> labels = new ArrayList<String>();
        for (Account account : BluePreferences.getPreferences(this).getAccounts()) {
            if (showSpecialAccounts() || !"unified".equals(account.getUuid())) {
                items.add(account);
                labels.add(account.getDisplayName());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    public boolean showSpecialAccounts() {
        return false;
    }

    public abstract void onAccountSelected(DrawerItem item);
}
