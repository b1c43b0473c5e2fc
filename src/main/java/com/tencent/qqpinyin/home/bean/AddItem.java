/*
 * Placeholder media item that carries only an id through a Parcel, reports no mime type, and
 * returns type -1, a value no other item class here returns.
 */
package com.tencent.qqpinyin.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * "Add" item
 */
public class AddItem extends AbstractMediaItem {
	
	/**
	 * Reads the single string that writeToParcel writes, so the two must stay in step.
	 */
	public AddItem(Parcel in) {
		super(in.readString(), null);
	}
	
	public AddItem() {
		super("", null);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
	}

	@Override
	public String getMimeType() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public int getType() {
		return -1;
	}

	/**
	 * createFromParcel and newArray just delegate to the two helper methods below.
	 */
	public static final Parcelable.Creator<AddItem> CREATOR = new Parcelable.Creator<AddItem>() {

		@Override
		public AddItem createFromParcel(Parcel source) {
			return newItem(source);
		}

		@Override
		public AddItem[] newArray(int size) {
			return newItemArray(size);
		}

		public AddItem newItem(Parcel source) {
			return new AddItem(source);
		};

		public AddItem[] newItemArray(int size) {
			return new AddItem[size];
		}
	};
}
