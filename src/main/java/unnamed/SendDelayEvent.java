/*
 * Immutable value holding the delay window's start and end times and the id of the sending
 * account.
 */
package unnamed;

/**
 * Posted when a sent message waits out the undo delay, from start to end (ms).
 */
public class SendDelayEvent {
    public final long start;
    public final long end;
    public final String accountId;

    public SendDelayEvent(long start, long end, String accountId) {
        this.start = start;
        this.end = end;
        this.accountId = accountId;
    }
}
