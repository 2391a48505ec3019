/*
 * Shows the accounts list, opens a tapped account's inbox list and starts account setup from the
 * menu; a pending database upgrade takes over the screen first.
 */
package com.belroria.blue.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.webview.AddAccountComponent;

import unnamed.Account;
import unnamed.DrawerItem;

/**
 * The home screen: the stored accounts. A tap opens the account's inbox; the menu adds an account.
 * Until the databases are current for this build, the upgrade screen (the onboarding on a fresh
 * install) comes first and returns here when done.
 */
public class Accounts extends AccountList {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The upgrade screen is asked for only while the databases are behind, and this screen
        // closes only when UpgradeActivity.start returns true; otherwise it stays and shows the
        // list.
        if (!Blue.areDatabasesUpToDate() && UpgradeActivity.start(this)) {
            finish();
        }
    }

    @Override
    public void onAccountSelected(DrawerItem item) {
        // The cast holds because AccountList fills items only with Account objects.
        Account account = (Account) item;
        startActivity(MessageList.createIntent(this, account, account.getInboxFolderName()));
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
