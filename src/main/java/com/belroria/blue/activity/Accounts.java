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

/**
 * The home screen: the stored accounts, each under its description, else its e-mail address, and
 * an empty state while there are none. A tap opens the account's inbox.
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
            labels.add(TextUtils.isEmpty(account.getDescription()) ? account.getEmail() : account.getDescription());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }
}
