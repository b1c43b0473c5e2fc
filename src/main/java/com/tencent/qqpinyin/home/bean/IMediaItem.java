package com.tencent.qqpinyin.home.bean;

import android.os.Parcelable;

/**
 * The item display in chat involved image, voice. Other type item should implements the interface.
 */
public interface IMediaItem extends Parcelable {

	/**
	 * Get item unique id
	 */
	public String getId();

	/**
	 * Url of item
	 */
	public String getUrl();

	/**
	 * MimeType of item
	 */
	public String getMimeType();

	/**
	 * Type of item
	 */
	public int getType();
}
