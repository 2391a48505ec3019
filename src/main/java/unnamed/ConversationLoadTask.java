package unnamed;

import android.widget.ImageView;

/**
 * Loads one cluster's conversations and passes them to ConversationObserver, which opens or closes
 * the row.
 */
public class ConversationLoadTask implements Runnable {

    // Fields : background task
    public final MessageListFragment fragment;
    public final String clusterId;
    public final long timeStamp;

    // Fields : UI elements
    public final MessageListFragment.ClusterRow item;
    public final ImageView arrowView;

    // Constructor
    public ConversationLoadTask(MessageListFragment fragment,
                                String clusterId,
                                long timeStamp,
                                MessageListFragment.ClusterRow item,
                                ImageView arrowView) {
        this.fragment = fragment;
        this.clusterId = clusterId;
        this.timeStamp = timeStamp;
        this.item = item;
        this.arrowView = arrowView;
    }

    @Override public void run() {
        // Loading subscribes on MainThreadScheduler and results are observed on AppSchedulers.
        // Swapping them changes which thread touches views.
        Tasks.fromCallable(new ConversationCallable(this))
                .subscribeOn(MainThreadScheduler.get())
                .observeOn(AppSchedulers.get())
                .subscribe(new ConversationObserver(this));
    }

}
