/*
 * Rebuilds a ResolveAccountRequest from a parcel in the safe-parcel layout. An object header gives
 * the end position, and each field that follows has its own header holding an id and a size. The
 * loop reads fields up to the end, and the request is built from whatever was found.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ResolveAccountRequest: version, account, session id and sign-in account (ids 1–4).
 */
public class ResolveAccountRequestCreator implements Parcelable.Creator<ResolveAccountRequest> {
    @Override
    public ResolveAccountRequest createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Fields missing from the parcel keep 0 or null.
        int version = 0, sessionId = 0;
        Account account = null;
        GoogleSignInAccount signInAccount = null;
        while (in.dataPosition() < end) {
            // Each field's header gives its id and its length, so any field can be read or
            // skipped.
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: version = SafeParcelReader.readInt(in, header); break;
                case 2: account = SafeParcelReader.createParcelable(in, header, Account.CREATOR); break;
                case 3: sessionId = SafeParcelReader.readInt(in, header); break;
                case 4: signInAccount = SafeParcelReader.createParcelable(in, header, GoogleSignInAccount.CREATOR); break;
                // Unknown ids are skipped by their length, so parcels with extra fields are still
                // read.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Throws if reading did not stop exactly at the end position.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ResolveAccountRequest(version, account, sessionId, signInAccount);
    }

    @Override
    public ResolveAccountRequest[] newArray(int size) {
        // Every element of the new array starts as null.
        return new ResolveAccountRequest[size];
    }
}
