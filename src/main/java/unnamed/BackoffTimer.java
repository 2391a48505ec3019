/*
 * Runs an action on a Handler after a delay that grows while schedule is called in quick
 * succession. Each schedule call first adjusts currentDelay through updateDelay. It then queues a
 * BackoffTask on the Timer only if none is pending; by default that Timer is sharedTimer, which
 * all instances share. When the task fires, it posts to the handler, which clears pendingTask and
 * runs the action unless the task was cancelled. Calls made while a task is pending only change
 * the delay used by the next task.
 */
package unnamed;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class BackoffTimer {
    public static Timer sharedTimer = new Timer();
    public int currentDelay;
    public final Runnable action;
    public long lastRunTime;
    public final Handler handler;
    public BackoffTimer.BackoffTask pendingTask;
    public final Timer timer;
    public final int minDelay;
    public final int maxDelay;

    public BackoffTimer(String name, Runnable action, Handler handler, int minDelay, int maxDelay) {
        this(name, action, handler, minDelay, maxDelay, sharedTimer);
    }

    public BackoffTimer(String name, Runnable action, Handler handler, int minDelay, int maxDelay, Timer timer) {
        // A maxDelay below minDelay is rejected, and equal values give a fixed delay.
        if(maxDelay < minDelay) {
            throw new IllegalArgumentException();
        } else {
            this.action = action;
            this.timer = timer;
            this.handler = handler;
            this.minDelay = minDelay;
            this.maxDelay = maxDelay;
            this.currentDelay = minDelay;
        }
    }

    public final boolean hasPendingTask() {
        return this.pendingTask != null;
    }

    public void schedule() {
        this.updateDelay();
        if(!this.hasPendingTask()) {
            this.pendingTask = new BackoffTimer.BackoffTask();
            this.timer.schedule(this.pendingTask, (long)this.currentDelay);
        }

    }

    // Doubles the delay (up to maxDelay) when called again within 500 ms, otherwise resets it to minDelay
    public void updateDelay() {
        long now = System.currentTimeMillis();
        if(now - this.lastRunTime <= 500L) {
            // Example with minDelay 100 and maxDelay 1000: the first call gives 100, because
            // lastRunTime starts at 0. Calls 200 ms apart then give 200, 400 and 800, then 1000
            // once the doubled value passes the cap. A gap over 500 ms resets the delay to 100.
            this.currentDelay *= 2;
            if(this.currentDelay >= this.maxDelay) {
                this.currentDelay = this.maxDelay;
            }
        } else {
            this.currentDelay = this.minDelay;
        }

        this.lastRunTime = now;
    }

    public class BackoffTask extends TimerTask {
        public boolean cancelled;

        public BackoffTask() {
        }

        @Override
        public boolean cancel() {
            // The flag is needed because the task may already have run and posted its Runnable,
            // and that posted code checks the flag to skip the action.
            this.cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            BackoffTimer.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // pendingTask is cleared on the handler thread before the cancelled check, so
                    // a later schedule can queue a new task whether or not this one was cancelled.
                    BackoffTimer.this.pendingTask = null;
                    if(BackoffTask.this.cancelled) {
                        return;
                    }

                    BackoffTimer.this.action.run();
                }
            });
        }
    }
}
