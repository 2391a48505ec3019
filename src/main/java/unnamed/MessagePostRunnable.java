/*
 * Passes the entry, with its selected and forceRefresh flags, to the fragment callback's
 * onMessageLoaded on the handler's thread.
 */
package unnamed;

public class MessagePostRunnable implements Runnable {
    public final MessageLoadRunnable loadRunnable;

    public MessagePostRunnable(MessageLoadRunnable loadRunnable) { this.loadRunnable = loadRunnable; }

    @Override
    public void run() {
        this.loadRunnable.fragment.callback.onMessageLoaded(this.loadRunnable.listItem, this.loadRunnable.selected, this.loadRunnable.forceRefresh);
    }
}
