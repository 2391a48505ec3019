package com.belroria.blue.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account2;
import unnamed.DrawerItem;

/**
 * A screen to pick one of the accounts, each shown under its description, else its e-mail address.
 * The unified account is listed only where {@link #showSpecialAccounts()} says so.
 */
public abstract class AccountList extends BlueListActivity {
    public final List<DrawerItem> items = new ArrayList<DrawerItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayoutId = R.layout.accounts;
    }

    @Override
    public void onResume() {
        super.onResume();
        items.clear();
        List<String> labels = new ArrayList<String>();
        for (Account2 account : BluePreferences.getPreferences(this).getAccounts()) {
            if (showSpecialAccounts() || !"unified".equals(account.getUuid())) {
                items.add(account);
                labels.add(TextUtils.isEmpty(account.getDescription()) ? account.getEmail() : account.getDescription());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAccountSelected(items.get(position));
            }
        });
    }

    public boolean showSpecialAccounts() {
        return false;
    }

    public abstract void onAccountSelected(DrawerItem item);
}
