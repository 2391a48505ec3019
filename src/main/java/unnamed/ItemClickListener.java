/*
 * Handles clicks on a message list item. Clicks are ignored while the fragment's action mode is
 * active; otherwise ItemClickTask opens the conversation on a shared background pool, using the
 * account, message, item and thread ids captured here.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.belroria.blue.infra.models.InfraItem;

public class ItemClickListener implements View.OnClickListener {
    public final MessageListFragment.ItemBinder binder;
    public final Account account;
    public final long messageId;
    public final InfraItem item;
    public final long threadId;

    public ItemClickListener(MessageListFragment.ItemBinder binder,
                             Account account,
                             long messageId,
                             InfraItem item,
                             long threadId) {
        this.binder = binder;
        this.account = account;
        this.messageId = messageId;
        this.item = item;
        this.threadId = threadId;
    }

    public void onClick(View view) {
        if (this.binder.fragment.actionMode != null) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ItemClickTask(this));
    }
}
