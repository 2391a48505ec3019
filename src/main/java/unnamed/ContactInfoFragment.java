/*
 * newInstance packs its values into the arguments Bundle and onCreateView reads them back by the
 * same keys, so they outlive a recreation of the fragment.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.blue.R;

/**
 * Shows the address and the kind of the cluster it was made for.
 */
public class ContactInfoFragment extends Fragment {

    public static final String EXTRA_CLUSTER_TYPE = "cluster_type";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_ACCOUNT_UUID = "account_uuid";
    public static final String EXTRA_FOLDER_ID = "folder_id";

    public static ContactInfoFragment newInstance(String type, String address, String accountUuid, long folderId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CLUSTER_TYPE, type);
        args.putString(EXTRA_ADDRESS, address);
        args.putString(EXTRA_ACCOUNT_UUID, accountUuid);
        // Stored as a long, so it must be read back with getLong.
        args.putLong(EXTRA_FOLDER_ID, folderId);
        ContactInfoFragment fragment = new ContactInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contact_info, container, false);
        ((TextView) view.findViewById(R.id.contact_info_address)).setText(getArguments().getString(EXTRA_ADDRESS));
        ((TextView) view.findViewById(R.id.contact_info_type)).setText(getArguments().getString(EXTRA_CLUSTER_TYPE));
        return view;
    }
}
