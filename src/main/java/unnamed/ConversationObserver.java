/*
 * Receives on the main thread the conversations loaded for a cluster row and toggles the row. A
 * closed row gets its preview bound and sized, then expands by the preview's minimum height and
 * shows a minus icon. An open row collapses by that height, shows a plus icon, and
 * ExpandLayoutRunnable resets it. The fragment's stored collapsed height, taken from the first row
 * measured, is shared with that runnable.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.R;
import com.belroria.blue.infra.models.Conversation;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class ConversationObserver implements SingleObserver<Conversation[]> {

    // Constructor
    public final ConversationLoadTask loadTask;
    public ConversationObserver(ConversationLoadTask loadTask) { this.loadTask = loadTask; }

    @Override public void onSuccess(Conversation[] conversations) {
        Logger.debug("IsOpened %s", loadTask.item.isOpened);

        // The preview is bound lazily on first use, because the height reads below dereference it.
        if(loadTask.item.previewView == null){
            MessageListFragment.PreviewBinder.bind(loadTask.fragment.clusterAdapter, loadTask.item);
        }
        int height = loadTask.item.expandView.getHeight();
        int minimumHeight = loadTask.item.previewView.getMinimumHeight();
        Logger.debug("EntireHeight is %s recyclerExpandTargetHeight %s isOpened  %s ",height,minimumHeight, loadTask.item.isOpened);
        // Remember the collapsed row height on first use
        if(MessageListFragment.getCollapsedHeight(loadTask.fragment)==0){
            MessageListFragment.setCollapsedHeight(loadTask.fragment,height);
        }
        // The conversations are stored on the row in both branches, so a collapse also refreshes
        // them.
        loadTask.item.conversations = conversations;

        if(!loadTask.item.isOpened){
            loadTask.fragment.clusterAdapter.bindConversations(loadTask.item, conversations);
            // Measures the preview unconstrained, then fixes its height at 40% of that natural
            // height: a measured 500 px becomes 500*1/2.5 = 200 px.
            loadTask.item.previewView.measure(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int progressiveY = loadTask.item.previewView.getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = loadTask.item.previewView.getLayoutParams();
            layoutParams.height = (int) (progressiveY*1/2.5F);
            loadTask.item.previewView.setLayoutParams(layoutParams);

            View toggleView = loadTask.item.toggle.toggleView;
            if (toggleView != null) {
                ViewGroup.LayoutParams recyclerLayoutParams = toggleView.getLayoutParams();
                recyclerLayoutParams.height = height;
                toggleView.setLayoutParams(recyclerLayoutParams);
            }

            // Example: a 300 px row with a 120 px preview minimum animates over 200 ms to 420 px.
            int open_height = height + minimumHeight;
            AppHelper.expandView(loadTask.item.expandView,200, open_height);
            Logger.debug("UTILITY SHOWING EXPAND targetHEIGHT %s",open_height);
            loadTask.item.isOpened=true;

            AppHelper.setImage(loadTask.arrowView, R.drawable.cluster_minus);
            Analytics.trackClusterExpanded();
        }else{
            // Shrinks by the same preview minimum, e.g. 420 - 120 = 300 px; isOpened is not
            // cleared here but by the ExpandLayoutRunnable handed to collapseView.
            int return_height = height - minimumHeight;
            AppHelper.collapseView(loadTask.item.expandView, 200, return_height, new ExpandLayoutRunnable(this));
            Logger.debug("UTILITY SHOWING COLLAPSE targetHEIGHT %s",return_height);
            AppHelper.setImage(loadTask.arrowView, R.drawable.cluster_plus);
        }
    }

    /**
     * The disposable is not kept, and failures are only logged, leaving the row as it was.
     */
    @Override public void onSubscribe(Disposable d) { }
    @Override public void onError(Throwable e) { Logger.error(e); }
}
