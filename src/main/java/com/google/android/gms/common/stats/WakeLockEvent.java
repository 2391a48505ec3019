/*
 * Records one wake lock event as a StatsEvent: timing, event type, tag, process and thread
 * details, work sources, timeout, CPU usage and a new-lock flag. The getters c, d and e expose the
 * event type, the time and the elapsed value. f renders the descriptive fields as one
 * tab-separated line. writeToParcel stores most fields under sparse numeric ids, but the elapsed
 * value w is not among them.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import unnamed.WakeLockEventCreator;

/**
 * An event on a wake lock
 */
public final class WakeLockEvent extends StatsEvent {
    public static final Parcelable.Creator<WakeLockEvent> CREATOR = new WakeLockEventCreator();
    // version
    public final int h;
    // time in millis
    public final long i;
    // event type
    public int j;
    // tag
    public final String k;
    // package name
    public final String l;
    // process name
    public final String m;
    // pid
    public final int n;
    // work source names
    public final List<String> o;
    // host name
    public final String p;
    // timeout
    public final long q;
    // thread id
    public int r;
    // calling class
    public final String s;
    // cpu usage
    public final float t;
    // sample time
    public final long u;
    // new wake lock flag
    public final boolean v;
    // elapsed time
    public long w;

    /**
     * The parameter order differs from the field order: packageName and processName come late in
     * the list but fill l and m. Positional callers must follow this signature exactly.
     */
    public WakeLockEvent(int version, long timeMillis,
                         int eventType, String tag,
                         int pid, List<String> workSourceNames,
                         String hostName, long timeout,
                         int threadId, String packageName,
                         String callingClass, float cpuUsage,
                         long sampleTime, String processName,
                         boolean newWakeLock) {

        this.h = version;
        this.i = timeMillis;
        this.j = eventType;
        this.k = tag;
        this.l = packageName;
        this.m = processName;
        this.n = pid;
        // w starts at -1L and neither constructor sets another value, so e() returns -1 unless the
        // public field is changed.
        w = -1L;
        this.o = workSourceNames;
        this.p = hostName;
        this.q = timeout;
        this.r = threadId;
        this.s = callingClass;
        this.t = cpuUsage;
        this.u = sampleTime;
        this.v = newWakeLock;
    }


    @Override
    public final int c() {
        return this.j;
    }

    @Override
    public final long d() {
        return this.i;
    }

    @Override
    public final long e() {
        return this.w;
    }

    @Override
    public final String f() {
        // Null work sources, package, caller and process become empty strings so the line keeps
        // its column count. The tag k is appended as is, so a null tag appears as the text null.
        String joinedWorkSourceNames = this.o == null ? "" : TextUtils.join(",", this.o);
        int threadId = this.r;
        String packageName = this.l == null ? "" : this.l;
        String caller = this.s == null ? "" : this.s;
        float cpuUsage = this.t;
        String process = this.m == null ? "" : this.m;
        boolean newWakeLock = this.v;

        // The capacity is the variable string lengths plus 51 for the separators and number
        // fields. It is only a starting size, and StringBuilder grows if needed. Example: tag a,
        // pid 5, work sources x and y, thread 3, null package, caller and process, cpu 0.5 and new
        // lock true give \ta\t5\tx,y\t3\t\t\t0.5\t\ttrue.
        return new StringBuilder(String.valueOf(this.k).length() + 51 + String.valueOf(joinedWorkSourceNames).length() + String.valueOf(packageName).length() + String.valueOf(caller).length() + String.valueOf(process).length()).append("\t").append(this.k).append("\t").append(this.n).append("\t").append(joinedWorkSourceNames).append("\t").append(threadId).append("\t").append(packageName).append("\t").append(caller).append("\t").append(cpuUsage).append("\t").append(process).append("\t").append(newWakeLock).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids 3, 7 and 9 are skipped, the event type goes under 11 and the host name under 12. The
        // ids, not the call order, identify each value for a reader.
        SafeParcelWriter.writeInt(parcel, 1, h);
        SafeParcelWriter.writeLong(parcel, 2, d());
        SafeParcelWriter.writeString(parcel, 4, k, false);
        SafeParcelWriter.writeInt(parcel, 5, n);
        SafeParcelWriter.writeStringList(parcel, 6, o, false);
        SafeParcelWriter.writeLong(parcel, 8, q);
        SafeParcelWriter.writeString(parcel, 10, l, false);
        SafeParcelWriter.writeInt(parcel, 11, c());
        SafeParcelWriter.writeString(parcel, 12, p, false);
        SafeParcelWriter.writeString(parcel, 13, s, false);
        SafeParcelWriter.writeInt(parcel, 14, r);
        SafeParcelWriter.writeFloat(parcel, 15, t);
        SafeParcelWriter.writeLong(parcel, 16, u);
        SafeParcelWriter.writeString(parcel, 17, m, false);
        SafeParcelWriter.writeBoolean(parcel, 18, v);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }


    /**
     * Convenience constructor that fixes the version at 2 and passes the other arguments through
     * in the same order.
     */
    public WakeLockEvent(long timeMillis, int eventType, String tag, int pid, List<String> workSourceNames,
                         String hostName, long timeout, int threadId, String packageName, String callingClass,
                         float cpuUsage, long sampleTime, String processName, boolean newWakeLock) {

        this(2, timeMillis, eventType, tag, pid, workSourceNames, hostName, timeout, threadId, packageName,
                callingClass, cpuUsage, sampleTime, processName, newWakeLock);
    }
}
