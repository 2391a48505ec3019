/*
 * List screen for groups. The callbacks are stored serialised in the arguments and read back on
 * each use. loadRows fetches the groups from them, keeps that list and turns each group into a
 * display-name and email row. A row tap hands the group at that position back to the callbacks.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups under their header, or the no-groups text; a tap goes to the app's callbacks.
 */
public class GroupManagementScreen extends PeopleListScreen {

    private List<GroupItem> groups;

    public static Bundle createArguments(UMColors colors, String newlyAdded, String suggestName, String suggestedHeader,
            String groupsHeader, int arrowIcon, int groupAvatar, GroupManagementCallbacks callbacks, boolean readOnly,
            String noGroups, String noSuggestedGroupsHint, String noResultsHint, String filterNoResults,
            String createdDescription, String suggestedDescription) {
        Bundle args = arguments(colors, groupsHeader, noGroups);
        // Read back by callbacks(), so it must be Serializable, which the interface guarantees.
        args.putSerializable("callbacks", callbacks);
        return args;
    }

    private GroupManagementCallbacks callbacks() {
        return (GroupManagementCallbacks) getArguments().getSerializable("callbacks");
    }

    @Override
    protected List<String[]> loadRows() {
        // Keeping the loaded list means onRowClick's position refers to the same groups the rows
        // were built from.
        groups = callbacks().loadGroups(getActivity());
        List<String[]> rows = new ArrayList<String[]>();
        for (GroupItem group : groups) {
            // Each row is {display name, email}.
            rows.add(new String[]{group.getDisplayName(), group.getEmail()});
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        callbacks().onGroupClick(groups.get(position), getActivity());
    }
}
