/*
 * Wraps an InfraAttachment as a compose-screen Attachment that loads by URI only and keeps the
 * attachment's relId across Parcel round trips. The parcel constructor must read fields in the
 * order writeToParcel wrote them: the base fields first, then relId.
 */
package com.belroria.blue.infra;

import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.blue.activity.misc.Attachment;
import com.belroria.blue.infra.models.InfraAttachment;

import unnamed.AttachmentLoad;
import org.apache.commons.io.FileUtils;

public class InfraComposeAttachment extends Attachment {
	public String relId;

	public InfraComposeAttachment(InfraAttachment attachment)
	{
		this.name = attachment.name;
		this.size = attachment.sizeEstimate;
		this.localAddress = attachment.localAddress;
		this.loadMode = AttachmentLoad.LoadMode.URI_ONLY;
		this.relId = attachment.relId;
		this.type = attachment.type;
		// The URI is the file URI of the local path, so the attachment is opened from local
		// storage rather than downloaded.
		this.uri = FileUtils.getFile(attachment.localAddress).toURI().toString();
	}

	public String getRelId()
	{
		return this.relId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields, so the parcel constructor reads it last.
		dest.writeString(this.relId);
	}

	public InfraComposeAttachment(Parcel in)
	{
		super(in);
		this.relId = in.readString();
	}

	/**
	 * Declared as a creator of Attachment but always builds InfraComposeAttachment, so the
	 * subclass and its relId survive unparcelling.
	 */
	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
		@Override
		public Attachment createFromParcel(Parcel in) {
			return new InfraComposeAttachment(in);
		}

		@Override
		public Attachment[] newArray(int size) {
			return new InfraComposeAttachment[size];
		}
	};
}
