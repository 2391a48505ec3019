/*
 * Lists the addresses of one contact, passed as the "contact" extra, and returns the address the
 * user taps to the caller. When the extra is missing, the screen closes at once without setting a
 * result.
 */
package com.belroria.blue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belroria.blue.R;

import unnamed.AppHelper;
import unnamed.ContactEntry;

public class EmailAddressList extends BlueListActivity implements AdapterView.OnItemClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email_address_list);

        ContactEntry contactItem = (ContactEntry) getIntent().getSerializableExtra("contact");

        if (contactItem == null) {
            finish();
            return;
        }

        ArrayAdapter<String> addressAdapter =
                new ArrayAdapter<String>(this, R.layout.email_address_list_item, contactItem.addresses);

        ListView listView = getListView();

        listView.setOnItemClickListener(this);
        listView.setAdapter(addressAdapter);

        setTitle(contactItem.name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping an entry shows the address in a toast, returns it as RESULT_OK under the
        // "emailAddress" extra, and closes the list.
        String address = (String) parent.getItemAtPosition(position);
        AppHelper.makeToast(this, address, true).show();

        Intent intent = new Intent();
        intent.putExtra("emailAddress", address);
        setResult(RESULT_OK, intent);

        finish();
    }

}
