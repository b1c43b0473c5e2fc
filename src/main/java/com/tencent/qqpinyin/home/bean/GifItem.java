/*
 * GIF media item whose mime type is fixed to image/gif and whose type code is 1001; it round-trips
 * id, width, height and url through a Parcel in that order.
 */
package com.tencent.qqpinyin.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GIF image item
 */
public class GifItem extends AbstractMediaItem {
	
	public static final String GIF_MIMETYPE = "image/gif";

	/**
	 * The argument is stored as the item id; url, width and height stay unset until their setters
	 * are called.
	 */
	public GifItem(String url) {
		super(url, GIF_MIMETYPE);
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them (id, width, height, url); changing one
	 * side without the other misaligns every later field.
	 */
	public GifItem(Parcel in) {
		super(in.readString(), GIF_MIMETYPE);
		setWidth(in.readInt());
		setHeight(in.readInt());
		setUrl(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeInt(getWidth());
		dest.writeInt(getHeight());
		dest.writeString(getUrl());
	}

	@Override
	public String getMimeType() {
		// Returns the constant directly, ignoring the value held by the base class.
		return GIF_MIMETYPE;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getType() {
		return 1001;
	}
	
	public static final Parcelable.Creator<GifItem> CREATOR = new Parcelable.Creator<GifItem>() {

		@Override
		public GifItem createFromParcel(Parcel source) {
			return newItem(source);
		}

		@Override
		public GifItem[] newArray(int size) {
			return newItemArray(size);
		}
		
		public GifItem newItem(Parcel source) {
			return new GifItem(source);
		};
		
		public GifItem[] newItemArray(int size) {
			return new GifItem[size];
		}
	};
}
