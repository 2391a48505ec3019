/*
 * A process-wide singleton over PowerManager. Callers get wake locks wrapped in Lock, which passes
 * reference counting, timed acquire and release straight to the platform lock.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Hands out the system's wake locks, which keep the device awake while background work runs.
 */
public class WakeLockManager {
    private static WakeLockManager instance;

    private final PowerManager powerManager;

    private WakeLockManager(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Synchronized so that two first callers can't create two instances. The application context
     * is what gets kept, so an activity passed in is not held for the life of the process.
     */
    public static synchronized WakeLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new WakeLockManager(context.getApplicationContext());
        }
        return instance;
    }

    public Lock newWakeLock(int flags, String tag) {
        return new Lock(powerManager.newWakeLock(flags, tag));
    }

    public static class Lock {
        private final PowerManager.WakeLock lock;

        Lock(PowerManager.WakeLock lock) {
            this.lock = lock;
        }

        public void setReferenceCounted(boolean value) {
            lock.setReferenceCounted(value);
        }

        public void acquire(long timeout) {
            lock.acquire(timeout);
        }

        public void release() {
            lock.release();
        }
    }
}
