/*
 * setEntries swaps in a new list and redraws every row. Each row is bound from a TaskLogEntry: the
 * title from the entry's time and the address read from SharedPreferences, the body from the six
 * queue strings.
 */
package unnamed;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the task log: the time and the account's address, then the account's task queues.
 */
public class TaskLogAdapter extends RecyclerView.Adapter<TaskLogAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView tasks;

        Holder(View row) {
            super(row);
            title = (TextView) row.findViewById(android.R.id.text1);
            tasks = (TextView) row.findViewById(android.R.id.text2);
        }
    }

    private final SharedPreferences storage;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount is 0 until setEntries is called.
     */
    private ArrayList<TaskLogEntry> entries = new ArrayList<TaskLogEntry>();

    /**
     * The account's address is read from the store by the account's uuid.
     */
    public TaskLogAdapter(SharedPreferences storage, LayoutInflater inflater) {
        this.storage = storage;
        this.inflater = inflater;
    }

    public void setEntries(ArrayList<TaskLogEntry> entries) {
        // The list is kept as given, not copied.
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 holds the text1 and text2 views the Holder looks up.
        return new Holder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TaskLogEntry entry = entries.get(position);
        TaskChangeEvent tasks = entry.tasks;
        String uuid = tasks.account.getUuid();
        // HH gives a 24-hour clock. The address is stored under the uuid plus ".email", so uuid u1
        // reads key u1.email; with no entry there the uuid itself is shown.
        holder.title.setText(DateFormat.format("HH:mm:ss", entry.time) + " " + storage.getString(uuid + ".email", uuid));
        // Each queue goes on its own labelled line as its JSON text, unchanged.
        holder.tasks.setText("executing " + tasks.executing + "\nplanning " + tasks.planning
                + "\nforce run " + tasks.forceRunPlan + "\npending plan " + tasks.pendingPlan
                + "\npending execute " + tasks.pendingExecute + "\nblocked " + tasks.blockedByResource);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
