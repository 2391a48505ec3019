/*
 * Lists the subfolders of the folder being shown, sorted case-insensitively, and lets the user
 * move down by tapping a row and up with back. The shown folder is kept in dir, and show() is the
 * only place that changes it: it updates the path text, refills the names list and notifies the
 * adapter. dir is saved across recreation and restored before the start folder is consulted. The
 * save button returns dir's absolute path to the activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.folderexplorer.ActivityFolderExplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One tab of ActivityFolderExplorer: the folders in a folder, where a tap opens a folder, back
 * goes up to the parent and "save here" picks the folder shown.
 */
public abstract class FolderBrowserFragment extends Fragment implements ActivityFolderExplorer.BackHandler {

    /**
     * The folder on screen; null until the first show call, then never null.
     */
    private File dir;
    private TextView pathView;
    /**
     * The adapter wraps this list itself, so it is changed in place and never replaced.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * The folder the tab starts in.
     */
    protected abstract File getStartDir(ActivityFolderExplorer explorer);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ActivityFolderExplorer explorer = (ActivityFolderExplorer) getActivity();
        View view = inflater.inflate(R.layout.folder_browser, container, false);
        pathView = (TextView) view.findViewById(R.id.folder_browser_path);
        pathView.setTextColor(explorer.textColor);
        ListView list = (ListView) view.findViewById(R.id.folder_browser_list);
        list.setBackgroundColor(getResources().getColor(explorer.listBackgroundRes));
        adapter = new ArrayAdapter<String>(explorer, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // position indexes names, which holds the sorted subfolder names of dir, so the
                // tapped row maps back to its folder.
                show(new File(dir, names.get(position)));
            }
        });
        Button save = (Button) view.findViewById(R.id.folder_browser_save);
        save.setText(explorer.saveHereLabel);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Returns whatever folder is shown at the moment of the tap.
                explorer.finishWithPath(dir.getAbsolutePath(), true);
            }
        });
        // A restored folder takes priority over getStartDir, so rotation keeps the user where they
        // were.
        if (savedInstanceState != null) {
            dir = new File(savedInstanceState.getString("dir"));
        }
        show(dir != null ? dir : getStartDir(explorer));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dir != null) {
            outState.putString("dir", dir.getAbsolutePath());
        }
    }

    @Override
    public boolean handleBackPressed() {
        // At the root, for example "/", getParentFile is null and false leaves back to the
        // activity.
        File parent = dir.getParentFile();
        if (parent == null) {
            return false;
        }
        show(parent);
        return true;
    }

    private void show(File folder) {
        dir = folder;
        pathView.setText(folder.getAbsolutePath());
        names.clear();
        // listFiles returns null for an unreadable folder or a path that is not a folder, and the
        // list then shows empty.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        // Case-insensitive order puts "apps" before "Books" before "docs".
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.notifyDataSetChanged();
    }
}
