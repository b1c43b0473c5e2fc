/*
 * Shared base for the parcelable media items: it holds the id and mime type fixed at construction,
 * plus a url, width and height that subclasses fill in through setters, usually while reading a
 * Parcel.
 */
package com.tencent.qqpinyin.home.bean;

/**
 * IMediaItem abstract, adds url and mimetype attribute
 */
public abstract class AbstractMediaItem implements IMediaItem {
	
	private String id;
	private String url;
	private String mimeType;
	
	private int width;
	private int height;

	/**
	 * Url, width and height start as null and 0; only the id and mime type are set here.
	 */
	public AbstractMediaItem(String id, String mimeType) {
		this.id = id;
		this.mimeType = mimeType;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String getMimeType() {
		return mimeType;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
