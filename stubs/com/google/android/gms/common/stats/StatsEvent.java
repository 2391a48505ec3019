package com.google.android.gms.common.stats;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Stand-in for Play Services' StatsEvent, whose served form names its abstract members differently
 * from what WakeLockEvent overrides: event type, time, elapsed time and the event's own log fields.
 */
public abstract class StatsEvent extends AbstractSafeParcelable {
    public abstract int c();

    public abstract long d();

    public abstract long e();

    public abstract String f();

    /** One log line: time, type, elapsed time, then the event's tab-led fields. */
    @Override
    public String toString() {
        return d() + "\t" + c() + "\t" + e() + f();
    }
}
