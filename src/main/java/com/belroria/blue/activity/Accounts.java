package com.belroria.blue.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.webview.AddAccountComponent;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account2;

/**
 * The home screen: the stored accounts, each under its description, else its e-mail address, and
 * an empty state while there are none. A tap opens the account's inbox; the menu adds an account.
 */
public class Accounts extends BlueListActivity {

    private List<Account2> accounts = new ArrayList<Account2>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayoutId = R.layout.accounts;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account2 account = accounts.get(position);
                startActivity(MessageList.createIntent(Accounts.this, account, account.getInboxFolderName()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        accounts = BluePreferences.getPreferences(this).getAccounts();
        List<String> labels = new ArrayList<String>();
        for (Account2 account : accounts) {
            labels.add(account.getDisplayName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accounts_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_new_account) {
            AddAccountComponent.start(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
