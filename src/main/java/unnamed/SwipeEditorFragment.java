/*
 * createInstance packs the three action lists, the section and the long-swipe flag into the
 * arguments, and onCreate reads them back. onCreateView wraps the fields' lists in adapters and
 * wires the taps. Every list edit runs publish, which redraws both lists, rebuilds the offered
 * list from options and hands a copy of the chosen list to the host setter that matches the
 * section. The chosen list is one object shared by the field, its adapter and getSelectedActions,
 * so edits change it in place.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.Blue.SwipeMenuAction;
import com.belroria.blue.R;
import com.belroria.blue.activity.SwipeMenuReorderActivity;
import com.belroria.blue.activity.SwipeMenuReorderActivity.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits one section's action list: the chosen actions in order, where a tap moves an action up
 * and a long press takes it out, and below them the offered actions that are neither chosen nor
 * in the other list, where a tap adds one. Each edit goes straight to the host's setter for the
 * section; the swipe sections also get the long-swipe switch.
 */
public class SwipeEditorFragment extends Fragment {

    public static final String FRAGMENT_TAG = "SwipeEditorFragment";

    private ArrayList<SwipeMenuAction> options;
    private ArrayList<SwipeMenuAction> selected;
    private ArrayList<SwipeMenuAction> other;
    private final ArrayList<SwipeMenuAction> available = new ArrayList<SwipeMenuAction>();
    private Section section;
    private boolean allowLongSwipe;
    private ArrayAdapter<SwipeMenuAction> selectedAdapter;
    private ArrayAdapter<SwipeMenuAction> availableAdapter;

    public static SwipeEditorFragment createInstance(List<SwipeMenuAction> options, List<SwipeMenuAction> selected,
            List<SwipeMenuAction> other, Section section, boolean allowLongSwipe) {
        // Each list is copied into a new ArrayList, which is Serializable, so later changes to the
        // caller's lists don't reach the fragment.
        Bundle args = new Bundle();
        args.putSerializable("options", new ArrayList<SwipeMenuAction>(options));
        args.putSerializable("selected", new ArrayList<SwipeMenuAction>(selected));
        args.putSerializable("other", new ArrayList<SwipeMenuAction>(other));
        args.putSerializable("section", section);
        args.putBoolean("allowLongSwipe", allowLongSwipe);
        SwipeEditorFragment fragment = new SwipeEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options, the other list and the section are never edited, so they always come from the
        // arguments; the chosen list and the flag are edited, so after recreation they come from
        // the saved state instead.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        options = (ArrayList<SwipeMenuAction>) getArguments().getSerializable("options");
        other = (ArrayList<SwipeMenuAction>) getArguments().getSerializable("other");
        section = (Section) getArguments().getSerializable("section");
        selected = (ArrayList<SwipeMenuAction>) state.getSerializable("selected");
        allowLongSwipe = state.getBoolean("allowLongSwipe");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These two keys match the ones onCreate reads from saved state.
        outState.putSerializable("selected", selected);
        outState.putBoolean("allowLongSwipe", allowLongSwipe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_editor, container, false);

        CheckBox longSwipe = (CheckBox) view.findViewById(R.id.swipe_editor_long_swipe);
        // Only the left and right swipe sections show the switch.
        boolean swipeSection = section == Section.LEFT_SWIPE || section == Section.RIGHT_SWIPE;
        longSwipe.setVisibility(swipeSection ? View.VISIBLE : View.GONE);
        // The state is set before the listener is attached, so restoring it doesn't call the host.
        longSwipe.setChecked(allowLongSwipe);
        longSwipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                allowLongSwipe = checked;
                SwipeMenuReorderActivity host = (SwipeMenuReorderActivity) getActivity();
                // The switch is visible only on the swipe sections, so any section other than left
                // is taken as the right swipe.
                if (section == Section.LEFT_SWIPE) {
                    host.setAllowLeftLongSwipe(checked);
                } else {
                    host.setAllowRightLongSwipe(checked);
                }
            }
        });

        // ArrayAdapter keeps the list it is given, so these adapters show the fields' lists
        // themselves and pick up each in-place edit once notified.
        selectedAdapter = adapterOf(selected);
        availableAdapter = adapterOf(available);
        // Must come after the line above, because refreshAvailable notifies availableAdapter,
        // which is null until then.
        refreshAvailable();

        ListView selectedList = (ListView) view.findViewById(R.id.swipe_editor_selected);
        selectedList.setAdapter(selectedAdapter);
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The top row has nowhere to go. Otherwise the action swaps with the one above:
                // with [A, B, C], a tap on position 2 removes C to leave [A, B], then inserts it
                // at 1, giving [A, C, B].
                if (position > 0) {
                    selected.add(position - 1, selected.remove(position));
                    publish();
                }
            }
        });
        selectedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                // The removed action shows up again below if it is in options and not in the other
                // list, since publish rebuilds that list.
                selected.remove(position);
                publish();
                return true;
            }
        });

        ListView availableList = (ListView) view.findViewById(R.id.swipe_editor_available);
        availableList.setAdapter(availableAdapter);
        availableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The action goes to the end of the chosen list, and publish then drops it from
                // the offered list.
                selected.add(available.get(position));
                publish();
            }
        });
        return view;
    }

    public List<SwipeMenuAction> getSelectedActions() {
        return selected;
    }

    public Section getSection() {
        return section;
    }

    private ArrayAdapter<SwipeMenuAction> adapterOf(List<SwipeMenuAction> actions) {
        return new ArrayAdapter<SwipeMenuAction>(getActivity(), android.R.layout.simple_list_item_1, actions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The label comes from the enum name: underscores become spaces, the first letter
                // stays and the rest is lowercased with Locale.US so the device locale can't
                // change the letters, so ABC_DEF shows as "Abc def".
                String name = getItem(position).name().replace('_', ' ');
                row.setText(name.charAt(0) + name.substring(1).toLowerCase(Locale.US));
                return row;
            }
        };
    }

    private void refreshAvailable() {
        // Cleared and refilled rather than replaced, because availableAdapter holds this very
        // list; entries keep the order of options.
        available.clear();
        for (SwipeMenuAction action : options) {
            if (!selected.contains(action) && !other.contains(action)) {
                available.add(action);
            }
        }
        availableAdapter.notifyDataSetChanged();
    }

    /**
     * Hands a copy of the chosen list to the host, which compares it with the one it holds.
     */
    private void publish() {
        selectedAdapter.notifyDataSetChanged();
        refreshAvailable();
        // A copy, so the host's list doesn't change with later taps here.
        List<SwipeMenuAction> actions = new ArrayList<SwipeMenuAction>(selected);
        SwipeMenuReorderActivity host = (SwipeMenuReorderActivity) getActivity();
        // A section without a case here passes nothing to the host.
        switch (section) {
            case LEFT_SWIPE:
                host.setLeftSwipeActions(actions);
                break;
            case RIGHT_SWIPE:
                host.setRightSwipeActions(actions);
                break;
            case EMAIL:
                host.setEmailActions(actions);
                break;
            case MULTI_EDIT:
                host.setMultiEditViewActions(actions);
                break;
            case NOTIFICATION:
                host.setNotificationViewActions(actions);
                break;
            case WEAR_NOTIF:
                host.setWearNotifActions(actions);
                break;
            case EMAIL_SHORTCUT:
                host.setEmailViewShortcutActions(actions);
                break;
        }
    }
}
