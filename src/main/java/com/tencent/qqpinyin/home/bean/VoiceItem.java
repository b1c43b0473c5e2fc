/*
 * Voice media item with mime type voice/pcm and type code 1003, holding a duration, a path and a
 * label; the id given at construction doubles as the path, which getId returns.
 */
package com.tencent.qqpinyin.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PCM audio item
 */
public class VoiceItem extends AbstractMediaItem {

	/**
	 * The id is stored both in the base class and as path; getId returns path, and since path has
	 * no setter the two stay equal.
	 */
	public VoiceItem(long duration, String id, String label) {
		super(id, "voice/pcm");
		this.duration = duration;
		this.path = id;
		this.label = label;
	}
	
	/**
	 * Arguments are evaluated left to right, so the reads run duration, id, label, the same order
	 * writeToParcel writes them.
	 */
	public VoiceItem(Parcel in) {
		this(in.readLong(), in.readString(), in.readString());
	}
	
	private long duration;
	private String path;
	private String label;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public String getId() {
		return path;
	}

	public String getLabel() {
		return label;
	}

	
	@Override
	public int getType() {
		return 1003;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getDuration());
		dest.writeString(getId());
		dest.writeString(getLabel());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<VoiceItem> CREATOR = new Parcelable.Creator<VoiceItem>() {

		@Override
		public VoiceItem createFromParcel(Parcel source) {
			return newItem(source);
		}

		@Override
		public VoiceItem[] newArray(int size) {
			return newItemArray(size);
		}

		public VoiceItem newItem(Parcel source) {
			return new VoiceItem(source);
		};

		public VoiceItem[] newItemArray(int size) {
			return new VoiceItem[size];
		}
	};
}
