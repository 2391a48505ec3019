/*
 * Carries a message's folder name and key between components as a Parcelable, and finds the
 * message again through the store chosen by the key. Equality and hashing use the key only, so two
 * references with the same key and different folder names count as one in sets and maps.
 */
package com.belroria.blue.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belroria.blue.infra.InfraUtils;

import unnamed.LocalFolderStore;
import unnamed.Logger;
import unnamed.Message;
import unnamed.MessageIdCodec;
import unnamed.TaskException;

/**
 * Names a message (its folder's name and its key, which starts with its account's uuid) so that it
 * can be handed between screens and services and found again in the account's store.
 */
public class MessageReference implements Parcelable {
    public final String folderName;
    public final String uid;

    public MessageReference(String folderName, String uid) {
        this.folderName = folderName;
        this.uid = uid;
    }

    /**
     * The message as the account's store knows it; null when the account is gone.
     */
    public Message getMessage(Context context) {
        // The store is chosen from the key, not the folder name; folderName plays no part in the
        // lookup.
        LocalFolderStore store = InfraUtils.getStore(uid);
        if (store == null) {
            return null;
        }
        try {
            // The key is decoded before the lookup; a TaskException is logged and reported as
            // null, the same result as a missing store.
            return store.getThread(MessageIdCodec.INSTANCE.decode(uid));
        } catch (TaskException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * The same message: its key names it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MessageReference && TextUtils.equals(uid, ((MessageReference) o).uid);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null key hashes to 0, and two null keys are equal under
        // TextUtils.equals.
        return uid == null ? 0 : uid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the order CREATOR reads them back, folder name then key; changing one order
        // without the other swaps the two fields.
        out.writeString(folderName);
        out.writeString(uid);
    }

    public static final Creator<MessageReference> CREATOR = new Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the folder name
            // and the second is the key.
            return new MessageReference(in.readString(), in.readString());
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };
}
