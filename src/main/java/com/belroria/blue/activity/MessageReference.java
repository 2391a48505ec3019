package com.belroria.blue.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Message2;
import unnamed.ModelStore;

/**
 * Names one message, so that intents can carry it: {@link #i} is its folder's name, {@link #j} its
 * uid (the engine's key of its conversation).
 */
public class MessageReference implements Parcelable {
    public String i;
    public String j;

    public MessageReference(String folderName, String uid) {
        this.i = folderName;
        this.j = uid;
    }

    /**
     * The message as the lists the engine sent hold it; null once no list has it.
     */
    public Message2 getMessage(Context context) {
        return ModelStore.findLocalMessage(j);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(i);
        dest.writeString(j);
    }

    public static final Parcelable.Creator<MessageReference> CREATOR = new Parcelable.Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel source) {
            return new MessageReference(source.readString(), source.readString());
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };
}
