/*
 * Rebuilds a WakeLockEvent from a safe-parcel. The object header gives the position where this
 * object ends. The loop then reads one field header at a time and sends the value by its id into a
 * local. A final check requires that reading stopped exactly at that end before the constructor
 * runs. A field missing from the parcel keeps its zero, false or null default, so a writer that
 * leaves out some ids still yields an event.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.List;

/**
 * Reads a WakeLockEvent by the field ids its writeToParcel gives (3, 7 and 9 unused).
 */
public class WakeLockEventCreator implements Parcelable.Creator<WakeLockEvent> {
    @Override
    public WakeLockEvent createFromParcel(Parcel in) {
        // end is the parcel position just past this object; the loop below reads only up to it.
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0, eventType = 0, pid = 0, threadId = 0;
        long timeMillis = 0, timeout = 0, sampleTime = 0;
        String tag = null, packageName = null, hostName = null, callingClass = null, processName = null;
        List<String> workSourceNames = null;
        float cpuUsage = 0;
        boolean newWakeLock = false;
        // Fields may arrive in any order, and each read moves the position past the size its own
        // header declares.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: version = SafeParcelReader.readInt(in, header); break;
                case 2: timeMillis = SafeParcelReader.readLong(in, header); break;
                case 4: tag = SafeParcelReader.createString(in, header); break;
                case 5: pid = SafeParcelReader.readInt(in, header); break;
                case 6: workSourceNames = SafeParcelReader.createStringList(in, header); break;
                case 8: timeout = SafeParcelReader.readLong(in, header); break;
                case 10: packageName = SafeParcelReader.createString(in, header); break;
                case 11: eventType = SafeParcelReader.readInt(in, header); break;
                case 12: hostName = SafeParcelReader.createString(in, header); break;
                case 13: callingClass = SafeParcelReader.createString(in, header); break;
                case 14: threadId = SafeParcelReader.readInt(in, header); break;
                case 15: cpuUsage = SafeParcelReader.readFloat(in, header); break;
                case 16: sampleTime = SafeParcelReader.readLong(in, header); break;
                case 17: processName = SafeParcelReader.createString(in, header); break;
                case 18: newWakeLock = SafeParcelReader.readBoolean(in, header); break;
                // Any id with no case here is skipped by its declared size rather than failing, so
                // the position stays in step with the fields that follow.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Fails unless the field reads finished exactly at end, so an object whose fields overrun
        // their header is rejected.
        SafeParcelReader.ensureAtEnd(in, end);
        // The constructor takes its arguments in its own order, not in field-id order. eventType
        // (id 11) is the third argument and hostName (id 12) the seventh, so match the two by name
        // when editing.
        return new WakeLockEvent(version, timeMillis, eventType, tag, pid, workSourceNames, hostName, timeout,
                threadId, packageName, callingClass, cpuUsage, sampleTime, processName, newWakeLock);
    }

    @Override
    public WakeLockEvent[] newArray(int size) {
        return new WakeLockEvent[size];
    }
}
