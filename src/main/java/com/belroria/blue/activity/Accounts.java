package com.belroria.blue.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account2;

/**
 * The home screen: the stored accounts, each under its description, else its e-mail address, and
 * an empty state while there are none.
 */
public class Accounts extends BlueListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayoutId = R.layout.accounts;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> labels = new ArrayList<String>();
        for (Account2 account : BluePreferences.getPreferences(this).getAccounts()) {
            labels.add(TextUtils.isEmpty(account.getDescription()) ? account.getEmail() : account.getDescription());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }
}
