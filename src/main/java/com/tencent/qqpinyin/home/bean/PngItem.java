/*
 * Image media item with type code 1000 whose mime type defaults to image/png but can be set by the
 * caller, so unlike the GIF item it writes the mime type into the Parcel.
 */
package com.tencent.qqpinyin.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PNG image item
 */
public class PngItem extends AbstractMediaItem {

	public PngItem(String id) {
		this(id, "image/png");
	}

	/**
	 * Lets callers give another mime type while keeping the PNG type code.
	 */
	public PngItem(String id, String mimeType) {
		super(id, mimeType);
	}
	
	/**
	 * Both super arguments are read before the body runs, and Java evaluates them left to right,
	 * matching the write order id, mime type, width, height, url.
	 */
	public PngItem(Parcel in) {
		super(in.readString(), in.readString());
		setWidth(in.readInt());
		setHeight(in.readInt());
		setUrl(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getMimeType());
		dest.writeInt(getWidth());
		dest.writeInt(getHeight());
		dest.writeString(getUrl());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getType() {
		return 1000;
	}
	
	public static final Parcelable.Creator<PngItem> CREATOR = new Parcelable.Creator<PngItem>() {

		@Override
		public PngItem createFromParcel(Parcel source) {
			return newItem(source);
		}

		@Override
		public PngItem[] newArray(int size) {
			return newItemArray(size);
		}
		
		public PngItem newItem(Parcel source) {
			return new PngItem(source);
		};
		
		public PngItem[] newItemArray(int size) {
			return new PngItem[size];
		}
	};
}
