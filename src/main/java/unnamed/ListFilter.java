/*
 * Filters an ArrayAdapter in place by case-insensitive substring match on each item's toString. It
 * works from a snapshot of the items taken at the first filtering, replacing the adapter's
 * contents with the matches each time results are published.
 */
package unnamed;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters an adapter's items by the typed text: an item stays when it holds the text, case ignored.
 * The items the adapter held when filtering began are kept, so clearing the text brings them back.
 */
public class ListFilter<T> extends Filter {

    private final ArrayAdapter<T> adapter;
    /**
     * Filled once and never refreshed, so every later filtering starts from the items the adapter
     * held the first time.
     */
    private List<T> original;

    public ListFilter(ArrayAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The snapshot must be taken before the adapter is first cleared, or the hidden items
        // could not come back.
        if (original == null) {
            original = new ArrayList<T>();
            for (int i = 0; i < adapter.getCount(); i++) {
                original.add(adapter.getItem(i));
            }
        }
        List<T> kept = new ArrayList<T>();
        // A null or empty constraint becomes "", and every item contains "", so all items are
        // kept.
        String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
        for (T item : original) {
            // Matching is by toString, so for example "Ann" matches "ann" and "joANNa".
            if (item.toString().toLowerCase(Locale.getDefault()).contains(text)) {
                kept.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = kept;
        results.count = kept.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Stops clear and addAll from each notifying the list, so it redraws once. ArrayAdapter's
        // notifyDataSetChanged turns auto-notify back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll((List<T>) results.values);
        adapter.notifyDataSetChanged();
    }
}
