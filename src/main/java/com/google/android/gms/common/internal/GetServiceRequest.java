package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.AccountAccessor;
import unnamed.GetServiceRequestCreator;
import unnamed.IAccountAccessor;
import unnamed.ProtocolDefaults;
import unnamed.SafeParcelWriter;

/**
 * A service request
 */
public class GetServiceRequest extends AbstractSafeParcelable {
    /**
     * Wire field ids in writeToParcel are 1–8 and 10–12; no field is written under id 9.
     */
    public static final Parcelable.Creator<GetServiceRequest> CREATOR = new GetServiceRequestCreator();
    // version
    public final int h;
    // service id
    public final int i;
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
     * Starts at version 4 with include-auth on. The package name, binder, scopes, extras, account
     * and feature arrays are left null.
     */
    public GetServiceRequest(int serviceId) {
        h = 4;
        j = ProtocolDefaults.a;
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
            this.o = null;
            if (callbackBinder != null) {
                this.o = AccountAccessor.h(IAccountAccessor.Stub.e(callbackBinder));
            }

        } else {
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
        // The start value from a is handed to b after the last field, so every field write must
        // stay between these two calls.
        int start = SafeParcelWriter.a(parcel);

        // Ids are what the reader matches on. Renumbering one changes which field the other side
        // receives.
        SafeParcelWriter.j(parcel, 1, h);
        SafeParcelWriter.j(parcel, 2, this.i);
        SafeParcelWriter.j(parcel, 3, j);
        SafeParcelWriter.o(parcel, 4, k, false);
        SafeParcelWriter.i(parcel, 5, l, false);
        SafeParcelWriter.q(parcel, 6, m, flags, false);
        SafeParcelWriter.e(parcel, 7, n, false);
        SafeParcelWriter.n(parcel, 8, o, flags, false);
        SafeParcelWriter.q(parcel, 10, p, flags, false);
        SafeParcelWriter.q(parcel, 11, q, flags, false);
        SafeParcelWriter.c(parcel, 12, r);
        SafeParcelWriter.b(parcel, start);
    }

}
