package unnamed;

import android.widget.ImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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
        // The engine's answer is waited for on an I/O thread; the row's views change on the main
        // thread.
        Single.fromCallable(new ConversationCallable(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConversationObserver(this));
    }

}
