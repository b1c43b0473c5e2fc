/*
 * Skin media item with type code 1004 holding a title, downloaded/enabled/built-in flags and four
 * urls. It is built either from a Parcel or from a network SkinListResponse.SkinItem, and isUsable
 * combines two of the flags. Parcel reading and writing must keep the same field order.
 */
package com.tencent.qqpinyin.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpinyin.home.net.SkinListResponse;

/**
 * 皮肤item
 * 
 */
public class SkinItem extends AbstractMediaItem {

	/**
	 * Reads id, url, title, three flags stored as ints (1 means true, anything else false), then
	 * preview, thumb, icon and package urls, the exact order writeToParcel uses.
	 */
	public SkinItem(Parcel in) {
		super(in.readString(), null);
		setUrl(in.readString());
		setTitle(in.readString());
		setDownloaded(in.readInt() == 1 ? true : false);
		setEnabled(in.readInt() == 1 ? true : false);
		setBuiltin(in.readInt() == 1 ? true : false);
		setPreviewUrl(in.readString());
		setThumbUrl(in.readString());
		setIconUrl(in.readString());
		setPackageUrl(in.readString());
	}

    /**
    * 从网络返回的皮肤数据构建SkinItem
    * @param net 网络返回的皮肤数据
    */
    public SkinItem(SkinListResponse.SkinItem net){
        // The id is null here, so getId returns null for items built from network data and
        // writeToParcel writes a null string in the id slot.
        super(null, null);
        setUrl(net.getSkinId());
        setTitle(net.getCreateTime());
        setDownloaded(net.is3d());
        setEnabled(net.isDey());
        setBuiltin(net.isSound());
        setPreviewUrl(net.getOfficialRecommend());
        setThumbUrl(net.getPreview());
        setIconUrl(net.getSkinId());
        setPackageUrl(net.getSkinName());
    }



	/**
	 * Writes title straight from the field because the class has no getter for it; each boolean
	 * becomes 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getUrl());
		dest.writeString(title);
		dest.writeInt(isDownloaded() ? 1 : 0);
		dest.writeInt(isEnabled() ? 1 : 0);
		dest.writeInt(isBuiltin() ? 1 : 0);
		dest.writeString(getPreviewUrl());
		dest.writeString(getThumbUrl());
		dest.writeString(getIconUrl());
		dest.writeString(getPackageUrl());
	}
	
	public static final Parcelable.Creator<SkinItem> CREATOR = new Parcelable.Creator<SkinItem>() {

		@Override
		public SkinItem createFromParcel(Parcel source) {
			return newItem(source);
		}

		@Override
		public SkinItem[] newArray(int size) {
			return newItemArray(size);
		}
		
		public SkinItem newItem(Parcel source) {
			return new SkinItem(source);
		};
		
		public SkinItem[] newItemArray(int size) {
			return new SkinItem[size];
		}
	};
	
	/**
	 * The fields below default to null or false; both constructors set every one of them.
	 */
	private String title;

	/** 是不是已经下载了皮肤包 */
	private boolean downloaded;
	/** 用户是不是已经使用了这个皮肤包 */
	private boolean enabled;

	/** 是不是内置皮肤 */
	private boolean builtin;

	/** 皮肤预览大图URL */
	private String previewUrl;

	/** 皮肤预览缩略图URL */
	private String thumbUrl;

	/** 皮肤的图标 */
	private String iconUrl;

	/** 皮肤包的下载URL */
	private String packageUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isBuiltin() {
		return builtin;
	}

	public void setBuiltin(boolean builtin) {
		this.builtin = builtin;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;

	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageUrl() {
		return packageUrl;
	}

	public void setPackageUrl(String packageUrl) {
		this.packageUrl = packageUrl;
	}

	/**
	 * True only when both enabled and downloaded are set; a downloaded skin that is not enabled
	 * gives false.
	 */
	public boolean isUsable() {
		return this.isEnabled() && this.isDownloaded();
	}

	@Override
	public int getType() {
		return 1004;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
