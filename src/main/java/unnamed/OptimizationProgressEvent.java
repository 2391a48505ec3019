/*
 * An immutable event pairing a progress value with a completion flag, both fixed at construction.
 */
package unnamed;

/**
 * Posted on the event bus as the databases' optimization goes on: its progress in percent, and
 * whether it is complete.
 */
public class OptimizationProgressEvent {

    private final int progress;
    private final boolean complete;

    public OptimizationProgressEvent(int progress, boolean complete) {
        this.progress = progress;
        this.complete = complete;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isComplete() {
        return complete;
    }
}
