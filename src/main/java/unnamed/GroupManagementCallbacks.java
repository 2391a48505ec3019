/*
 * Serializable so an instance can travel in a fragment's argument Bundle; loadGroups supplies the
 * groups and onGroupClick handles a tap.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * Where the group list gets its groups and what a tap on one does.
 */
public interface GroupManagementCallbacks extends Serializable {
    List<GroupItem> loadGroups(Context context);
    void onGroupClick(GroupItem group, Activity activity);
}
