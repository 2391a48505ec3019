/*
 * Shows an account's identities in a ListView whose adapter wraps the account's own identity list,
 * so reordering changes that list directly. The only extra copy is the adapter's view of it. Each
 * row has an up control that swaps the identity with the one above it and marks the fragment as
 * changed. Tapping a row opens the edit screen with the identity's index. Coming back calls
 * refresh so the list shows edits made to the shared list.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.EditIdentity;

/**
 * Lists an account's identities, moves one up a place at a time in
 * {@link Account#getIdentities()} itself, and opens one for editing on a tap.
 */
public class IdentityReorderFragment extends Fragment {

    /**
     * Argument key for the account UUID passed to newInstance and read back in onCreateView.
     */
    private static final String ARG_ACCOUNT = "account";
    private static final String STATE_CHANGED = "changed";

    /**
     * Looked up again on every onCreateView, so it always comes from the current preferences and
     * is never restored from saved state.
     */
    private Account account;
    /**
     * True once any move has happened; it survives recreation through the saved state, since the
     * new order itself lives only in the account's list.
     */
    private boolean changed;
    private ArrayAdapter<Identity> adapter;

    /**
     * Creating through this method puts the UUID in the arguments, which onCreateView reads
     * without a null check.
     */
    public static IdentityReorderFragment newInstance(String accountUuid) {
        IdentityReorderFragment fragment = new IdentityReorderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountUuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh start has no saved state and begins unchanged; a recreated fragment keeps the
        // flag it saved.
        changed = savedInstanceState != null && savedInstanceState.getBoolean(STATE_CHANGED);
        // An unknown UUID here would leave account null and fail on the next line's getIdentities.
        account = BluePreferences.getPreferences(getActivity()).getAccount(getArguments().getString(ARG_ACCOUNT));
        ListView list = new ListView(getActivity());
        // The adapter holds the account's list itself, not a copy, so moveUp's edits to that list
        // appear after notifyDataSetChanged.
        adapter = new ArrayAdapter<Identity>(getActivity(), R.layout.identity_reorder_item,
                R.id.identity_text, account.getIdentities()) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The base view fills identity_text from toString; the lines below overwrite that
                // text.
                View row = super.getView(position, convertView, parent);
                Identity identity = getItem(position);
                ((TextView) row.findViewById(R.id.identity_text)).setText(TextUtils.isEmpty(identity.getName())
                        ? identity.getEmail() : identity.getName() + " <" + identity.getEmail() + ">");
                View up = row.findViewById(R.id.identity_move_up);
                // The top row is disabled because moveUp(0) would insert at index -1 and throw.
                up.setEnabled(position > 0);
                // A new listener is bound on each getView, so a recycled row always moves its
                // current position and not the one it was first built for.
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveUp(position);
                    }
                });
                return row;
            }
        };
        list.setAdapter(adapter);
        // The position is the index in the account's list, which the edit screen receives as
        // identity_index next to the identity itself.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), EditIdentity.class)
                        .putExtra("com.belroria.blue.EditIdentity_account", account.getUuid())
                        .putExtra("com.belroria.blue.EditIdentity_identity_index", position)
                        .putExtra("com.belroria.blue.EditIdentity_identity", account.getIdentities().get(position)));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after returning from the edit screen, so changes it made to the same list become
        // visible.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flag needs saving, because the order is already held in the account's list.
        outState.putBoolean(STATE_CHANGED, changed);
    }

    private void moveUp(int position) {
        // Takes the item out and puts it back one place higher. For [A,B,C] and position 2, remove
        // gives C and [A,B], then add at 1 gives [A,C,B].
        account.getIdentities().add(position - 1, account.getIdentities().remove(position));
        changed = true;
        // Needed because the list is changed behind the adapter's back, and the adapter is not
        // told of it otherwise.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the account's identities as they are now, after another screen added or edited one.
     */
    public void refresh() {
        // Only tells the adapter to redraw; it does not reload the account, since the list is
        // shared.
        adapter.notifyDataSetChanged();
    }

    /**
     * Lets the host find out whether any identity was moved since the fragment was created, across
     * recreation too.
     */
    public boolean hasChanges() {
        return changed;
    }

    public Account getAccount() {
        return account;
    }
}
