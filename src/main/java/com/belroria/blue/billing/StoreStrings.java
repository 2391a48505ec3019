/*
 * Bundles the billing screen's user-facing texts into one object that can travel through an
 * Android Parcel, for example inside an Intent extra or saved state. It is built once from the
 * app's string resources. writeToParcel then flattens it, and CREATOR rebuilds it on the other
 * side by calling the Parcel constructor, which reads the values back in the same order.
 */
package com.belroria.blue.billing;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.blue.R;

public final class StoreStrings implements Parcelable {

    /**
     * The Parcelable framework looks up a static field with exactly this name to rebuild
     * instances; without it, reading a StoreStrings out of a Parcel fails.
     */
    public static final Creator<StoreStrings> CREATOR
            = new Creator<StoreStrings>() {
        public StoreStrings createFromParcel(Parcel in) {
            return new StoreStrings(in);
        }

        public StoreStrings[] newArray(int size) {
            return new StoreStrings[size];
        }
    };

    // error messages
    public String connectMessage;
    public String errorTitle;

    public String getConnectMessage() {
        return connectMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getSomethingWentWrong() {
        return somethingWentWrong;
    }

    public String getConnectFinalMessage() {
        return connectFinalMessage;
    }

    public String getBought() {
        return bought;
    }

    public String getLearnMore() {
        return learnMore;
    }

    public String getEmpty() {
        return empty;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getRetry() {
        return retry;
    }

    public String somethingWentWrong;
    public String connectFinalMessage;
    public String bought;
    public String empty;
    public String errorDetail;
    public String goToStore;
    public String buy;
    public String learnMore;
    public String retry;

    /**
     * Resolves each text once at construction, so the object keeps the strings of the locale
     * active at that moment even if the configuration changes later.
     */
    public StoreStrings(final Resources resources) {
        connectMessage = resources.getString(R.string.fms_could_not_connect_message);
        errorTitle = resources.getString(R.string.fms_error);
        somethingWentWrong = resources.getString(R.string.fms_something_went_wrong);
        connectFinalMessage = resources.getString(R.string.fms_could_not_connect_final);
        bought = resources.getString(R.string.fms_bought);
        empty = resources.getString(R.string.fms_empty);
        goToStore = resources.getString(R.string.fms_go_to_store);
        buy = resources.getString(R.string.fms_buy);
        learnMore = resources.getString(R.string.fms_learn_more);
        retry = resources.getString(R.string.fms_retry);
    }

    /**
     * Reads the eleven strings in exactly the order writeToParcel writes them. Parcel data carries
     * no field names, so changing the order in one method but not the other shifts every later
     * value into the wrong field.
     */
    public StoreStrings(Parcel in) {
        errorTitle = in.readString();
        connectMessage = in.readString();
        connectFinalMessage = in.readString();
        somethingWentWrong = in.readString();
        bought = in.readString();
        empty = in.readString();
        errorDetail = in.readString();
        goToStore = in.readString();
        buy = in.readString();
        learnMore = in.readString();
        retry = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(errorTitle);
        dest.writeString(connectMessage);
        dest.writeString(connectFinalMessage);
        dest.writeString(somethingWentWrong);
        dest.writeString(bought);
        dest.writeString(empty);
        dest.writeString(errorDetail);
        dest.writeString(goToStore);
        dest.writeString(buy);
        dest.writeString(learnMore);
        dest.writeString(retry);
    }
}
