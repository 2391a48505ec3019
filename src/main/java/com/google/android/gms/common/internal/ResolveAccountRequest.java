/*
 * Holds a request to resolve an account for a session: a version, an Account, a session id and a
 * GoogleSignInAccount, all final and set once by the constructor. The three-argument constructor
 * fixes the version at 2. writeToParcel writes the fields under ids 1 to 4, reading three of them
 * through the accessor methods.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.ResolveAccountRequestCreator;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A request to resolve a Google account
 */
public class ResolveAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new ResolveAccountRequestCreator();
    // version
    public final int h;
    // account
    public final Account i;
    // session id
    public final int j;
    // sign-in account
    public final GoogleSignInAccount k;

    public ResolveAccountRequest(int version,
                                 Account account,
                                 int sessionId,
                                 GoogleSignInAccount signInAccount) {

        this.h = version;
        this.i = account;
        this.j = sessionId;
        this.k = signInAccount;
    }

    /**
     * Version 2 is the default for requests built without an explicit version.
     */
    public ResolveAccountRequest(Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this(2, account, sessionId, signInAccount);
    }

    public int c() {
        return this.j;
    }

    public GoogleSignInAccount d() {
        return this.k;
    }

    /**
     * Returns the Account field i, not the field k, which holds the sign-in account returned by
     * d().
     */
    public Account k() {
        return this.i;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, h);
        // The Account goes under id 2, the session id under 3 and the sign-in account under 4.
        // These ids, not field names, identify the values in the parcel.
        SafeParcelWriter.writeParcelable(parcel, 2, k(), flags, false);
        SafeParcelWriter.writeInt(parcel, 3, c());
        SafeParcelWriter.writeParcelable(parcel, 4, d(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }


}
