/*
 * Describes how a sign-in button should look: a version, a button size, a color scheme and a
 * deprecated array of scopes. All fields are final and set once by the constructor. writeToParcel
 * writes the four fields under ids 1 to 4, reading size, scheme and scopes through the getters.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import unnamed.SignInButtonConfigCreator;

/**
 * A config for a sign in button
 */
public class SignInButtonConfig extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInButtonConfig> CREATOR = new SignInButtonConfigCreator();
    // version
    public final int h;
    // button size
    public final int i;
    // color scheme
    public final int j;
    // scopes
    @Deprecated
    public final Scope[] k;

    /**
     * Stores the values as given with no range check. Size and scheme values outside 0 to 2 are
     * rejected only where they are used, such as SignInButtonImpl.a, which throws for them.
     */
    public SignInButtonConfig(int version, int buttonSize,
                              int colorScheme, Scope[] scopes) {
        this.h = version;
        this.i = buttonSize;
        this.j = colorScheme;
        this.k = scopes;
    }


    public int c() {
        return this.i;
    }

    public int d() {
        return this.j;
    }

    @Deprecated
    public Scope[] e() {
        return this.k;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, h);
        SafeParcelWriter.writeInt(parcel, 2, c());
        SafeParcelWriter.writeInt(parcel, 3, d());
        // Id 4 carries the deprecated scopes array taken from e().
        SafeParcelWriter.writeTypedArray(parcel, 4, e(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public SignInButtonConfig(int buttonSize, int colorScheme, Scope[] scopes) {
        this(1, buttonSize, colorScheme, null);
    }
}
