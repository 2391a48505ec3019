/*
 * Hosts a ContactInfoFragment for one cluster contact, passing it the cluster type, address,
 * account uuid and folder id taken from the launching intent. It also sets the screen title, the
 * theme background and an up button that behaves like back, with no exit animation.
 */
package com.belroria.blue.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.belroria.blue.R;

import unnamed.AppHelper;
import unnamed.ContactInfoFragment;
import unnamed.Localizer;
import unnamed.Logger;
import unnamed.ThemeSettings;

/**
 * Activity that shows contact info for a Cluster.
 */
public class ContactInfoActivity extends BlueActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_info);

        AppHelper.setActionBarTitle(this,
                Localizer.getInstance().getString("contact_info_title", R.string.contact_info_title));

        View parentView = findViewById(R.id.activity_contact_info_container);
        parentView.setBackgroundColor(ThemeSettings.getInstance().backgroundColor);

        // A missing address becomes an empty string, a missing folder id becomes 0, and a missing
        // account uuid stays null before they reach the fragment.
        String type = getIntent().getStringExtra(ContactInfoFragment.EXTRA_CLUSTER_TYPE);
        String address = getIntent().getStringExtra(ContactInfoFragment.EXTRA_ADDRESS);
        final String accountUuid = getIntent().getExtras().getString(ContactInfoFragment.EXTRA_ACCOUNT_UUID, null);
        long folderId = getIntent().getLongExtra(ContactInfoFragment.EXTRA_FOLDER_ID, 0);

        if (TextUtils.isEmpty(address)) {
            address = "";
        }

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores it, and adding it again would stack a second copy. A failed transaction is only
        // logged, which leaves the container empty.
        if (savedInstanceState == null) {
            try {
                FragmentTransaction fragmentManger = getSupportFragmentManager().beginTransaction();

                fragmentManger.add(R.id.activity_contact_info_container,
                        ContactInfoFragment.newInstance(type, address, accountUuid, folderId));
                fragmentManger.commit();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button goes through onBackPressed, so it gets the same no-animation exit.
            case android.R.id.home: {
                onBackPressed();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero for both animations removes the transition when the screen closes.
        overridePendingTransition(0, 0);
    }
}
