/*
 * Shows task log entries in a vertical list. Once the view exists, an adapter backed by Blue's
 * shared preferences is attached and fed by TaskLogger's entry stream. That stream is subscribed
 * on the io scheduler and delivered on the main thread. The subscription is kept in a
 * CompositeDisposable, which onDestroy disposes.
 */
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TaskLoggerFragment extends Fragment {
    public RecyclerView recyclerView;
    public TaskLogAdapter adapter;
    /**
     * Created together with the fragment, and the only place the log subscription is tracked.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_logger, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new TaskLogAdapter(BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences(), getLayoutInflater());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_debug_task_logger);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Each emitted list replaces the adapter's entries. Because of observeOn, setEntries
        // always runs on the main thread, where view updates must happen.
        disposables.add(TaskLogger.getInstance().observeEntries()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ArrayList<TaskLogEntry>>() {
                    @Override public void accept(ArrayList<TaskLogEntry> healthEntities) throws Exception {
                        adapter.setEntries(healthEntities);
                    }
                })
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A disposed CompositeDisposable disposes anything added to it later right away, so this
        // instance cannot hold a new subscription after onDestroy.
        disposables.dispose();
    }
}
