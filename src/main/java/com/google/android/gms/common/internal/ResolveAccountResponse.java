/*
 * Holds the answer to an account resolution: a version, a service binder, a ConnectionResult and
 * success and resolved flags. c() turns the raw binder into an IAccountAccessor on each call.
 * equals compares two responses only by their connection results and those accessors.
 * writeToParcel writes all five fields under ids 1 to 5.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.ResolveAccountResponseCreator;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A response for a request to resolve a Google account
 */
public class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ResolveAccountResponseCreator();
    // version
    public final int h;
    // service binder
    public IBinder i;
    // connection result
    public ConnectionResult j;
    // success flag
    public boolean k;
    // resolved flag
    public boolean l;

    public ResolveAccountResponse(int version, IBinder serviceBinder,
                                  ConnectionResult connectionResult, boolean success,
                                  boolean resolved) {

        this.h = version;
        this.i = serviceBinder;
        this.j = connectionResult;
        this.k = success;
        this.l = resolved;
    }

    /**
     * Wraps the stored binder through the AIDL stub on every call rather than keeping the
     * interface in a field.
     */
    public IAccountAccessor c() {
        return IAccountAccessor.Stub.asInterface(this.i);
    }

    public ConnectionResult d() {
        return this.j;
    }

    public boolean e() {
        return this.k;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResolveAccountResponse)) {
            return false;
        }
        ResolveAccountResponse that = (ResolveAccountResponse)o;
        // Two responses with equal ConnectionResult and equal accessors count as equal even when
        // their version, success or resolved flags differ.
        return this.j.equals(that.j) && this.c().equals(that.c());
    }

    public boolean f() {
        return this.l;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, h);
        // The raw binder is written here, not the accessor returned by c(), so a reader gets back
        // the same binder slot.
        SafeParcelWriter.writeIBinder(parcel, 2, this.i, false);
        SafeParcelWriter.writeParcelable(parcel, 3, d(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 4, e());
        SafeParcelWriter.writeBoolean(parcel, 5, f());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

}
