/*
 * Holds one message row's fields for a widget as a Parcelable, so an instance can travel inside a
 * Parcel such as an Intent extra. writeToParcel flattens the thirteen fields in a fixed order, and
 * CREATOR rebuilds an instance through the Parcel constructor, which must read them back in
 * exactly that order.
 */
package com.zallatro;

import android.os.Parcel;
import android.os.Parcelable;

public class TempWidgetWrapper implements Parcelable {
    public String accountUID;
    public String subject;
    public String from;
    public String folderName;
    public String uid;
    public boolean isRead;
    public String date;
    public int attachmentCount;
    /**
     * Stored as a long, not a boolean, and printed by toString under the label attachmentType.
     */
    public long isAttachmentType;
    public boolean isFlagged;
    public int treadIndex;
    public int threadCount;
    public long threadRootColumn;

    @Override
    public String toString() {
        // String fields are quoted, so an empty subject prints as subject='' while a null one
        // prints as subject='null'.
        return "TempWidgetWrapper{" + "accountUID='" + accountUID + '\'' +
                ", subject='" + subject + '\'' +
                ", from='" + from + '\'' +
                ", folderName='" + folderName + '\'' +
                ", uid='" + uid + '\'' +
                ", isRead=" + isRead +
                ", date='" + date + '\'' +
                ", attachmentCount=" + attachmentCount +
                ", attachmentType=" + isAttachmentType +
                ", isFlagged=" + isFlagged +
                ", treadIndex=" + treadIndex +
                ", threadCount=" + threadCount +
                ", threadRootColumn=" + threadRootColumn +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means no written value is a file descriptor that needs special handling.
        return 0;
    }

    /**
     * Stores each argument as given, with no null checks, so any string field may be null.
     */
    public TempWidgetWrapper(String accountUID,
                             String subject,
                             String from,
                             String folderName,
                             String uid,
                             boolean isRead,
                             String date,
                             int attachmentCount,
                             long isAttachmentType,
                             boolean isFlagged,
                             int treadIndex,
                             int threadCount,
                             long threadRootColumn) {
        this.accountUID = accountUID;
        this.subject = subject;
        this.from = from;
        this.folderName = folderName;
        this.uid = uid;
        this.isRead = isRead;
        this.date = date;
        this.attachmentCount = attachmentCount;
        this.isAttachmentType = isAttachmentType;
        this.isFlagged = isFlagged;
        this.threadCount = threadCount;
        this.treadIndex = treadIndex;
        this.threadRootColumn = threadRootColumn;
    }

    /**
     * The Parcelable contract requires this static field, which the platform looks up by name to
     * rebuild instances.
     */
    public static final Creator<TempWidgetWrapper> CREATOR = new Creator<TempWidgetWrapper>() {
        @Override
        public TempWidgetWrapper createFromParcel(Parcel in) {
            return new TempWidgetWrapper(in);
        }

        @Override
        public TempWidgetWrapper[] newArray(int size) {
            // Returns an array whose slots are all null.
            return new TempWidgetWrapper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format, because a Parcel holds no field names. The Parcel
        // constructor must match it in order and type, and here threadCount comes before
        // treadIndex on both sides.
        dest.writeString(accountUID);
        dest.writeString(subject);
        dest.writeString(from);
        dest.writeString(folderName);
        dest.writeString(uid);
        dest.writeBoolean(isRead);
        dest.writeString(date);
        dest.writeInt(attachmentCount);
        dest.writeLong(isAttachmentType);
        dest.writeBoolean(isFlagged);
        dest.writeInt(threadCount);
        dest.writeInt(treadIndex);
        dest.writeLong(threadRootColumn);
    }

    /**
     * Swapping two reads of the same type, such as threadCount and treadIndex, would silently
     * exchange their values rather than fail.
     */
    public TempWidgetWrapper(Parcel in) {
        accountUID = in.readString();
        subject = in.readString();
        from = in.readString();
        folderName = in.readString();
        uid = in.readString();
        isRead = in.readBoolean();
        date = in.readString();
        attachmentCount = in.readInt();
        isAttachmentType = in.readLong();
        isFlagged = in.readBoolean();
        threadCount = in.readInt();
        treadIndex = in.readInt();
        threadRootColumn = in.readLong();
    }
}
