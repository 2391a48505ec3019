/*
 * Rebuilds a zzb from a safe-parcel by reading field headers up to the object's end, keeping the
 * bundle and the Feature array and leaving either null when its field is absent.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zzb;

/**
 * Reads the extras bundle (id 1) and feature array (id 2) of a zzb.
 */
public class ExtrasWithFeaturesCreator implements Parcelable.Creator<zzb> {
    @Override
    public zzb createFromParcel(Parcel in) {
        // The returned position is where this object's data ends, and the loop stops there.
        int end = SafeParcelReader.validateObjectHeader(in);
        Bundle extras = null;
        Feature[] features = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: extras = SafeParcelReader.createBundle(in, header); break;
                case 2: features = SafeParcelReader.createTypedArray(in, header, Feature.CREATOR); break;
                // skipUnknownField uses the header's size to jump past the field, so reading stays
                // aligned on the next header.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new zzb(extras, features);
    }

    @Override
    public zzb[] newArray(int size) {
        return new zzb[size];
    }
}
