/*
 * Carries whether the accounts merged in from another device arrived successfully.
 */
package unnamed;

/**
 * Posted when the accounts of another device have been merged in.
 */
public class MagicSyncEvent {
    public final boolean success;

    public MagicSyncEvent(boolean success) {
        this.success = success;
    }
}
