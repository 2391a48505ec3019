package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.ArrayList;

/**
 * Debug screen that lists task log entries and refreshes the list whenever TaskLogger emits a new
 * one.
 */
public class TaskLoggerFragment extends Fragment {
    public RecyclerView recyclerView;
    public TaskLogAdapter adapter;
    public C30 disposables = new C30();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.task_logger, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the subscription below, because its callback writes
        // entries straight into it.
        adapter = new TaskLogAdapter(BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences(), t1());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_debug_task_logger);
        recyclerView.setAdapter(adapter);
        // Vertical list with reverseLayout off, so entries appear in the order the adapter holds
        // them.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(g1(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        disposables.b(TaskLogger.getInstance().observeEntries()
            .o(M40.b())
            .j(A30.a())
            .l(new O30<ArrayList<TaskLogEntry>>() {
                    @Override public void accept(ArrayList<TaskLogEntry> healthEntities) throws Exception {
                        // Each emission replaces the adapter's whole entry list.
                        adapter.setEntries(healthEntities);
                    }
                })
        );
    }

    @Override
    public void a2(Bundle savedInstanceState) {
        super.a2(savedInstanceState);
    }

    @Override
    public void f2() {
        super.f2();
        // The subscription made in onViewCreated was added to disposables, so it is handled here
        // after the superclass call.
        disposables.d();
    }
}
