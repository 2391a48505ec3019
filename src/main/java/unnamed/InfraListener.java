/*
 * Gives no-op callbacks for the engine bridge's lifecycle and views, and each listener overrides
 * only the ones it needs.
 */
package unnamed;

/**
 * Told of the engine bridge's state, or offered the views the engine sends; each caller overrides what
 * it waits for.
 */
public class InfraListener {

    public void onReady() {
    }

    public void onClose() {
    }

    public void onStart(String userId) {
    }

    /**
     * Returns true when the view was what the listener waited for, so that it is removed.
     */
    public boolean consume(Object view) {
        // By default it takes no view, so a listener that does not override this stays registered.
        return false;
    }
}
