/*
 * Each field uses -1 for unset: startedAt before start, stoppedAt while running, and resumedAt
 * while paused. elapsedRealtime keeps the sums unaffected by wall-clock changes.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Times a screen's session: on-screen time runs from start to stop, active time only while the
 * screen is resumed (between start or resume and pause or stop). Times are in milliseconds.
 */
public class SessionTimer {

    private long startedAt = -1;
    private long stoppedAt = -1;
    private long resumedAt = -1;
    private long active;

    public void start() {
        startedAt = resumedAt = SystemClock.elapsedRealtime();
        stoppedAt = -1;
        active = 0;
    }

    public void pause() {
        if (resumedAt >= 0) {
            active += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    public void resume() {
        // Ignored before start, after stop, or when already running.
        if (startedAt >= 0 && stoppedAt < 0 && resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        pause();
        stoppedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Example: start at 1000, pause at 4000, resume at 6000 and stop at 9000 give an active time
     * of 3000 + 3000 = 6000 and an on-screen time of 8000.
     */
    public long getActiveTime() {
        return active + (resumedAt >= 0 ? SystemClock.elapsedRealtime() - resumedAt : 0);
    }

    public long getOnScreenTime() {
        if (startedAt < 0) {
            return 0;
        }
        return (stoppedAt >= 0 ? stoppedAt : SystemClock.elapsedRealtime()) - startedAt;
    }
}
