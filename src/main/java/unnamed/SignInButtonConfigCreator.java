/*
 * Reads a SignInButtonConfig from a safe-parcel by walking field headers from the current position
 * to the end that the object header gives, switching on each field id, then calling the
 * constructor; fields the parcel lacks stay 0 or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.SignInButtonConfig;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a SignInButtonConfig: version, size, colour scheme and scopes (ids 1–4).
 */
public class SignInButtonConfigCreator implements Parcelable.Creator<SignInButtonConfig> {
    @Override
    public SignInButtonConfig createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0, size = 0, scheme = 0;
        Scope[] scopes = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: version = SafeParcelReader.readInt(in, header); break;
                case 2: size = SafeParcelReader.readInt(in, header); break;
                case 3: scheme = SafeParcelReader.readInt(in, header); break;
                case 4: scopes = SafeParcelReader.createTypedArray(in, header, Scope.CREATOR); break;
                // Unknown ids are skipped by their length rather than rejected, so the loop still
                // reaches the end.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Fails the read if the fields did not end exactly where the header said they would.
        SafeParcelReader.ensureAtEnd(in, end);
        return new SignInButtonConfig(version, size, scheme, scopes);
    }

    @Override
    public SignInButtonConfig[] newArray(int size) {
        return new SignInButtonConfig[size];
    }
}
