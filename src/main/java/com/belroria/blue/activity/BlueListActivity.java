/*
 * A list screen whose ListView and empty view are looked up lazily and cached on first use.
 */
package com.belroria.blue.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list screen with the AppCompat action bar. The content view is made on the first
 * {@link #getListView()} from {@link #contentLayoutId}, which a subclass may set after
 * {@code super.onCreate}; its list is {@code android.R.id.list}, and {@code android.R.id.empty}, where
 * the layout has it, shows while the list is empty.
 */
public class BlueListActivity extends AppCompatActivity {

    public int contentLayoutId;

    private ListView listView;

    public ListView getListView() {
        // Runs once: the view is cached, so setContentView and the lookups happen only on the
        // first call; with contentLayoutId 0 the content view must already be set, or the list is
        // not found.
        if (listView == null) {
            if (contentLayoutId != 0) {
                setContentView(contentLayoutId);
            }
            listView = (ListView) findViewById(android.R.id.list);
            listView.setEmptyView(findViewById(android.R.id.empty));
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
