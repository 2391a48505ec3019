/*
 * Opens ClusterSettingsFragment for one sender and gives that fragment the first chance to handle
 * both the back key and the up arrow. The fragment field is set in onCreate on every path, so
 * onBackPressed can rely on it.
 */
package com.belroria.blue.cluster_management;

import android.os.Bundle;
import android.view.MenuItem;

import com.belroria.blue.activity.BlueFragmentActivity;

/**
 * The notification settings of one sender: hosts ClusterSettingsFragment for the address in
 * "ARG_ADDRESS" (with "ARG_DISP_NAME" and "ARG_IS_HUMAN"), and offers it back and up first.
 */
public class ClusterManagementActivity extends BlueFragmentActivity {

    private ClusterSettingsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is created only on a first start; after recreation the fragment manager has
        // already restored it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // The caller must supply the extras, because getExtras returning null would throw
            // here.
            fragment = ClusterSettingsFragment.newInstance(extras.getString("ARG_DISP_NAME"),
                    extras.getString("ARG_ADDRESS"), extras.getBoolean("ARG_IS_HUMAN"));
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (ClusterSettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // handleBackPress returns true when the fragment consumed the press, for example by
        // leaving an inner view; only otherwise does the activity close.
        if (!fragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same path as back, so the fragment's handling applies to both.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
