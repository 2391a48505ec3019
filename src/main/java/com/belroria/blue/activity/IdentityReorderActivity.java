/*
 * Lets the user reorder an account's identities by hosting an IdentityReorderFragment for the
 * account uuid passed in the "account" extra. The menu's add item opens the add-identity screen,
 * and an OK result from it makes the fragment refresh. Leaving by back with changes returns
 * RESULT_OK to the caller. onStop saves the account on a background thread whenever the fragment
 * reports changes. launch starts the screen for a result with opening animations turned off.
 */
package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.setup.AddIdentityWithActionBar;

import unnamed.Account;
import unnamed.Analytics;
import unnamed.AppHelper;
import unnamed.IdentityReorderFragment;
import unnamed.Localizer;
import unnamed.Logger;

/**
 * Allow users to re-order their identities list.
 */
public class IdentityReorderActivity extends BlueActivity {

    /**
     * Matched in onActivityResult, so that a successful add refreshes the list.
     */
    private static final int REQUEST_CODE_ADD_IDENTITY = 10;

    public String accountId;
    /**
     * Created on first start and looked up again from the fragment manager after recreation. The
     * lookup can return null, so each use checks for null.
     */
    public IdentityReorderFragment reorderFragment;

    public static void launch(Activity activity, Account account, int requestCode) {
        Intent intent = new Intent(activity, IdentityReorderActivity.class);
        // The no-animation flag together with overridePendingTransition(0, 0) removes the
        // transition when the screen opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("account", account.getUuid());
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_ADD_IDENTITY) && (resultCode == RESULT_OK)) {

            if (reorderFragment != null) {
                reorderFragment.refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when the order changed. Otherwise the caller gets the default
        // RESULT_CANCELED.
        if ((reorderFragment != null) && reorderFragment.hasChanges()) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_identity_reorder);

        Intent intent = getIntent();

        accountId = intent.getStringExtra("account");

        // On first creation the fragment is made and added. After recreation the restored one is
        // reused, since adding another would duplicate it.
        if (savedInstanceState == null) {
            reorderFragment = IdentityReorderFragment.newInstance(accountId);
            try {
                FragmentTransaction fragmentManagerTransaction = getSupportFragmentManager().beginTransaction();
                fragmentManagerTransaction.add(R.id.identity_reorder_container, reorderFragment);
                fragmentManagerTransaction.commit();
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            reorderFragment = (IdentityReorderFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.identity_reorder_container);
        }

        AppHelper
                .setActionBarTitle(this, Localizer.getInstance().getString("account_edit_aliases", R.string.account_edit_aliases));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent's return value is kept, so showing the menu follows the parent's decision.
        final boolean show = super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.reorder_identities_option, menu);

        MenuItem addItem = menu.findItem(R.id.add_identity);

        final Localizer localizer = Localizer.getInstance();

        String itemTitle =
                localizer.getString("account_add_alias_title", R.string.account_add_alias_title);
        addItem.setTitle(itemTitle);

        int color = Blue.getActionBarTextColor(this);

        // Tints the add icon with the action bar text color so it matches the title.
        AppHelper.tintMenuItem(addItem, color);

        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();

                return true;
            }
            case R.id.add_identity: {
                AddIdentityWithActionBar
                        .startAddIdentity(IdentityReorderActivity.this, accountId);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {

        super.onStop();

        // Saving in onStop stores the new order whenever the screen leaves view, not only on back.
        // The save and the analytics call run on the AsyncTask pool so the UI thread does not
        // wait.
        if (reorderFragment != null) {
            final Account account = reorderFragment.getAccount();
            if ((account != null) && reorderFragment.hasChanges()) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.trackIdentitiesChanged(account);
                        account.save(BluePreferences.getPreferences(IdentityReorderActivity.this));
                    }
                });
            }
        }
    }

}
