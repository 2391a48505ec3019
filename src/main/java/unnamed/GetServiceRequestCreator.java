/*
 * Rebuilds a GetServiceRequest from a safe-parcel. It reads each field header up to the object's
 * end and dispatches on the field id into a local. It then passes all locals to the constructor.
 * Any field that is not present keeps its default: 0 for ints, null for objects and false for
 * includeAuth.
 */
package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a GetServiceRequest by the field ids its writeToParcel gives; unknown ids are skipped.
 */
public class GetServiceRequestCreator implements Parcelable.Creator<GetServiceRequest> {
    @Override
    public GetServiceRequest createFromParcel(Parcel in) {
        // The returned position marks this object's end; fields are read until the parcel reaches
        // it.
        int end = SafeParcelReader.validateObjectHeader(in);
        // These defaults are what a sender that omits a field produces, for example an older
        // request without features.
        int version = 0, serviceId = 0, mode = 0;
        String packageName = null;
        IBinder binder = null;
        Scope[] scopes = null;
        Bundle extras = null;
        Account account = null;
        Feature[] clientFeatures = null, serverFeatures = null;
        boolean includeAuth = false;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            // Each case reads with the reader that matches the field's type; a wrong id-to-reader
            // pairing would misread the stream.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: version = SafeParcelReader.readInt(in, header); break;
                case 2: serviceId = SafeParcelReader.readInt(in, header); break;
                case 3: mode = SafeParcelReader.readInt(in, header); break;
                case 4: packageName = SafeParcelReader.createString(in, header); break;
                case 5: binder = SafeParcelReader.readIBinder(in, header); break;
                case 6: scopes = SafeParcelReader.createTypedArray(in, header, Scope.CREATOR); break;
                case 7: extras = SafeParcelReader.createBundle(in, header); break;
                case 8: account = SafeParcelReader.createParcelable(in, header, Account.CREATOR); break;
                case 10: clientFeatures = SafeParcelReader.createTypedArray(in, header, Feature.CREATOR); break;
                case 11: serverFeatures = SafeParcelReader.createTypedArray(in, header, Feature.CREATOR); break;
                // Id 9 has no case, so, like any unknown id, it goes to default and is skipped.
                case 12: includeAuth = SafeParcelReader.readBoolean(in, header); break;
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Checks that reading stopped exactly at end, so a parcel that is shorter or longer than
        // its header claims fails here instead of corrupting later reads.
        SafeParcelReader.ensureAtEnd(in, end);
        return new GetServiceRequest(version, serviceId, mode, packageName, binder, scopes, extras, account,
                clientFeatures, serverFeatures, includeAuth);
    }

    @Override
    public GetServiceRequest[] newArray(int size) {
        // Required by Parcelable.Creator for arrays of this type.
        return new GetServiceRequest[size];
    }
}
