/*
 * Subclasses supply the rows and the tap handling. arguments packs the colours, header and empty
 * text, and onCreateView reads them back by the same keys. The view comes from people_list, and
 * its adapter shows each row's two strings in the platform's two-line item.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.List;

/**
 * A people screen that lists names with their addresses under a header, in the colours of its
 * "colors" argument, and shows its "empty" text while the list is empty.
 */
public abstract class PeopleListScreen extends Fragment {

    /**
     * The rows, each a name and an address.
     */
    protected abstract List<String[]> loadRows();

    protected abstract void onRowClick(int position);

    /**
     * These keys must match those read in onCreateView; colors must be given, since onCreateView
     * uses it without a check.
     */
    static Bundle arguments(UMColors colors, String header, String empty) {
        Bundle args = new Bundle();
        args.putSerializable("colors", colors);
        args.putString("header", header);
        args.putString("empty", empty);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.people_list, container, false);
        final UMColors colors = (UMColors) getArguments().getSerializable("colors");
        view.setBackgroundColor(colors.background);
        TextView header = (TextView) view.findViewById(R.id.people_list_header);
        header.setText(getArguments().getString("header"));
        header.setTextColor(colors.accent);
        TextView empty = (TextView) view.findViewById(R.id.people_list_empty);
        empty.setText(getArguments().getString("empty"));
        ListView list = (ListView) view.findViewById(R.id.people_list);
        // The empty text shows in place of the list while it has no rows.
        list.setEmptyView(empty);
        // loadRows runs once each time the view is made, and every row needs at least two strings.
        list.setAdapter(new ArrayAdapter<String[]>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, loadRows()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter writes the array's own text into text1; both lines are then set
                // from the row's first and second strings.
                View row = super.getView(position, convertView, parent);
                for (int i = 0; i < 2; i++) {
                    TextView text = (TextView) row.findViewById(i == 0 ? android.R.id.text1 : android.R.id.text2);
                    text.setText(getItem(position)[i]);
                    text.setTextColor(colors.text);
                }
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Passes on the row's position in the list that loadRows gave.
                onRowClick(position);
            }
        });
        return view;
    }
}
