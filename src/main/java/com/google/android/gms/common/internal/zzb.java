/*
 * Pairs a Bundle of extras with an array of Feature objects as a parcelable value, written under
 * ids 1 and 2. The no-argument constructor leaves both fields null for callers that set the public
 * fields afterwards.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.ExtrasWithFeaturesCreator;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A bundle of extras paired with an array of features
 */
public final class zzb extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzb> CREATOR = new ExtrasWithFeaturesCreator();
    // extras
    public Bundle h;
    // features
    public Feature[] i;

    /**
     * Stores both references as given, so later changes to the passed bundle or array show in this
     * object.
     */
    public zzb(Bundle extras, Feature[] features) {
        this.h = extras;
        this.i = features;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBundle(parcel, 1, h, false);
        SafeParcelWriter.writeTypedArray(parcel, 2, this.i, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public zzb() {
    }
}
