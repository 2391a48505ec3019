/*
 * Attachment model that adds an in-memory thumbnail bitmap and Parcelable support to
 * BaseAttachment. It also has static helpers that pick an icon drawable for a set of attachment
 * types, compute a bitmap sample size and decode a drawable by resource name. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. The thumbnail is not
 * written, so an attachment rebuilt from a parcel has none.
 */
package com.belroria.blue.activity.misc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.blue.R;

import java.util.Set;

import unnamed.ResourceUtils;
import unnamed.BaseAttachment;
import unnamed.AttachmentLoad;
import unnamed.AttachmentType;

public class Attachment extends BaseAttachment implements Parcelable {

    public Bitmap thumbnail;

    public Attachment() {
    }

    /**
     * Turns the flag bits into a type set with AttachmentType.fromFlags and picks the icon from
     * that set.
     */
    public static int iconForFlags(long flags, int count) {
        return iconForTypes(AttachmentType.fromFlags(flags), count);
    }

    /**
     * ICS anywhere in the set wins; otherwise a specific icon is chosen only for exactly one type.
     * For example {PDF, IMAGE} gets the generic icon, and {DOC} with count 3 gets the
     * multiple-documents icon.
     */
    public static int iconForTypes(Set<AttachmentType> types, int count) {
        if (types.contains(AttachmentType.ICS)) {
            return R.drawable.item_attachment_calendar;
        }

        if (types.size() == 1) {
            // The set has one element here, so the loop runs once. A type with no case falls
            // through to the generic icon below.
            for (AttachmentType type : types) {
                switch (type) {
                    case PDF: {
                        return R.drawable.item_attachment_pdf;
                    }
                    case VIDEO: {
                        return R.drawable.item_attachment_video;
                    }
                    case AUDIO: {
                        return R.drawable.item_attachment_audio;
                    }
                    case EXCEL:
                        return R.drawable.item_attachment_excel;
                    case PPT:
                        return R.drawable.item_attachment_ppt;
                    case DOC:
                        if (count > 1) {
                            return R.drawable.item_attachment_multiple_documents;
                        } else {
                            return R.drawable.item_attachment_document;
                        }
                    case ICS:
                        return R.drawable.item_attachment_calendar;
                    case IMAGE:
                        return R.drawable.item_attachment_image;
                }
            }
        }

        return R.drawable.item_attachment;
    }

    /**
     * Sampling factor for BitmapFactory from the measured outWidth/outHeight: 1 when the image
     * fits, else the smaller rounded ratio. For 4000x3000 against 1000x1000 the ratios are 4 and
     * 3, giving 3. With 3000x400 the width ratio rounds to 0, and BitmapFactory treats values
     * below 1 as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smaller ratio so both dimensions stay at least the requested size.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Resource id is resolved from the name by ResourceUtils before decoding.
     */
    public static Bitmap decodeResourceByName(Resources res, String name) {
        return BitmapFactory.decodeResource(res, ResourceUtils.getDrawableId(name));
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The base class keeps the URI as a string; it is parsed again on every call.
     */
    public Uri getUri() {
        return Uri.parse(uri);
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The URI goes in as a Parcelable Uri and the constructor turns it back into a string.
        dest.writeParcelable(getUri(), flags);
        dest.writeSerializable(state);
        dest.writeInt(loaderId);
        dest.writeString(contentType);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(filename);
        dest.writeString(localAddress);
        dest.writeSerializable(loadMode);
        dest.writeString(type);
    }

    /**
     * Parcelable types need this static CREATOR so the system can rebuild instances and arrays
     * from a parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a change to either side
     * needs the same change to the other.
     */
    public Attachment(Parcel in) {
        uri = ((Uri) in.readParcelable(Uri.class.getClassLoader())).toString();
        state = (LoadingState) in.readSerializable();
        loaderId = in.readInt();
        contentType = in.readString();
        name = in.readString();
        size = in.readLong();
        filename = in.readString();
        localAddress = in.readString();
        loadMode = (AttachmentLoad.LoadMode) in.readSerializable();
        type = in.readString();
    }
}
