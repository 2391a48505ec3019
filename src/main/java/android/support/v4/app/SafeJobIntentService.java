/*
 * A single override turns the SecurityException into the same null answer an empty queue gives, so
 * callers of dequeueWork need no separate failure path; any other exception still propagates.
 */
package android.support.v4.app;

/**
 * A JobIntentService whose work queue survives the SecurityException some systems throw when a
 * finished job's work is taken: the service then sees no more work. It lives in the support
 * library's package to reach the queue.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
