/*
 * Carries the parameters of a service request as a parcelable record: a version, service id,
 * package name, callback binder, scopes, extras, account and two feature arrays. The one-argument
 * constructor fills defaults for a new request. The full constructor rebuilds a request from
 * stored values and, for versions below 2, turns the callback binder into an account.
 * writeToParcel then writes every field under a fixed numeric id.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.GetServiceRequestCreator;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A service request
 */
public class GetServiceRequest extends AbstractSafeParcelable {
    /**
     * Creator the Parcelable framework uses to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<GetServiceRequest> CREATOR = new GetServiceRequestCreator();
    // version
    public final int h;
    // service id
    public final int i;
    /**
     * The one-argument constructor sets this from
     * GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE; otherwise it takes the mode
     * argument.
     */
    public int j;
    // package name
    public String k;
    // callback binder
    public IBinder l;
    // scopes
    public Scope[] m;
    // extras
    public Bundle n;
    // account
    public Account o;
    // client features
    public Feature[] p;
    // server features
    public Feature[] q;
    // include auth
    public boolean r;

    /**
     * Starts a request at version 4 with include-auth on. Package name, binder, scopes, extras,
     * account and both feature arrays stay null until set through the public fields.
     */
    public GetServiceRequest(int serviceId) {
        h = 4;
        j = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        this.i = serviceId;
        r = true;
    }

    public GetServiceRequest(int version,
                             int serviceId,
                             int mode,
                             String packageName,
                             IBinder callbackBinder,
                             Scope[] scopes,
                             Bundle extras,
                             Account account,
                             Feature[] clientFeatures,
                             Feature[] serverFeatures,
                             boolean includeAuth) {

        this.h = version;
        this.i = serviceId;
        this.j = mode;

        if ("com.google.android.gms".equals(packageName)) this.k = "com.google.android.gms";
        else this.k = packageName;

        // Older versions carry the account accessor in the binder slot
        if (version < 2) {
            // For version 0 or 1, l is left null and the account comes only from the binder; with
            // no binder the account stays null.
            this.o = null;
            if (callbackBinder != null) {
                this.o = AccountAccessor.getAccountBinderSafe(IAccountAccessor.Stub.asInterface(callbackBinder));
            }

        } else {
            // From version 2 on, the binder and account arrive in separate slots and are kept as
            // given.
            this.l = callbackBinder;
            this.o = account;
        }

        this.m = scopes;
        this.n = extras;
        this.p = clientFeatures;
        this.q = serverFeatures;
        this.r = includeAuth;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The start value from beginObjectHeader is handed to finishObjectHeader after the last
        // field, so every field write must stay between these two calls.
        int start = SafeParcelWriter.beginObjectHeader(parcel);

        // Each numeric id labels its field in the parcel, so the ids must stay fixed for any
        // reader. Id 9 is not used, so the client features jump from the account at 8 to 10.
        SafeParcelWriter.writeInt(parcel, 1, h);
        SafeParcelWriter.writeInt(parcel, 2, this.i);
        SafeParcelWriter.writeInt(parcel, 3, j);
        SafeParcelWriter.writeString(parcel, 4, k, false);
        SafeParcelWriter.writeIBinder(parcel, 5, l, false);
        SafeParcelWriter.writeTypedArray(parcel, 6, m, flags, false);
        SafeParcelWriter.writeBundle(parcel, 7, n, false);
        SafeParcelWriter.writeParcelable(parcel, 8, o, flags, false);
        SafeParcelWriter.writeTypedArray(parcel, 10, p, flags, false);
        SafeParcelWriter.writeTypedArray(parcel, 11, q, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 12, r);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

}
