/*
 * Rebuilds a ResolveAccountResponse from a safe-parcel: the object header gives the end position,
 * then each field header is read and dispatched by its id until that end, and the five collected
 * values go to the constructor. Fields absent from the parcel keep their starting values of 0,
 * null or false.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ResolveAccountResponse: version, binder, connection result and the two flags (ids 1–5).
 */
public class ResolveAccountResponseCreator implements Parcelable.Creator<ResolveAccountResponse> {
    @Override
    public ResolveAccountResponse createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        IBinder binder = null;
        ConnectionResult result = null;
        boolean success = false, resolved = false;
        // Field order in the parcel does not matter; a repeated id simply overwrites the earlier
        // value.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: version = SafeParcelReader.readInt(in, header); break;
                case 2: binder = SafeParcelReader.readIBinder(in, header); break;
                case 3: result = SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR); break;
                case 4: success = SafeParcelReader.readBoolean(in, header); break;
                case 5: resolved = SafeParcelReader.readBoolean(in, header); break;
                // Ids other than 1 to 5 are stepped over by their length, so extra fields from a
                // newer writer do not stop the read.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new ResolveAccountResponse(version, binder, result, success, resolved);
    }

    @Override
    public ResolveAccountResponse[] newArray(int size) {
        return new ResolveAccountResponse[size];
    }
}
