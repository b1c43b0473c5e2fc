/*
 * Describes one expression image inside a pack: its ids, picture and GIF urls, ordering values,
 * state and display url. ExpInfo.parseExpItems fills most fields from JSON. Equality and hashing
 * depend only on expItemId, expPicGifUrl, expPicText and expPicUrl, so two items with those four
 * equal count as the same in sets and lists. The Parcelable form carries only a subset of the
 * fields.
 */
package com.tencent.qqpinyin.thirdexp;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpinyin.expression.DouTuManager;

/**
 * 表情项实体类
 *
 */
public class  ExpItem implements Parcelable{

	//公共字段
	public boolean selected = false;
	public String expItemId = ""; 
	public String expPicUrl = ""; 
	public String expPicText = ""; 
	public String expPicGifUrl = "";
	public String qqExpId = "";
	public String category = "";
	public int expType = 0;
	public int categoryIndex;
	public int enterOrder = -1;
	public int expOrder = -1;
	/**
	 * 0 means "never set", which getTimestamp treats specially.
	 */
	private long timestamp = 0;

	
	public int expState;
	//扩展字段
	public String extraText;
	public String extraData = null;
	/**
	 * Initializers such as visible = true, enterOrder = -1 and the empty strings also apply after
	 * Parcel construction.
	 */
	public boolean visible = true;

	//表情包字段
	public String expPkgId;

	public String expStateImgUrl;
	public boolean isPinned;
	public boolean isHidden;

	//用于显示的图片地址
	public String displayUrl;

	//疯狂斗图广告信息
	public ExpCrazyDouTuData.AdInfo crazyAdInfo;
	//文字魔法字段
	public int sourceType;
	public ExpTextItem textItem;
	//模板字段
	public DouTuManager.WordCloudTemplateItem templateItem;

	public String remark; //自定义字段 作备注用

	public boolean isGif;
	public boolean needConvert;
	public int storeType;
	public int position;
	public String keyword;
	public String source;
	public String version;
	//云候选表情字段
	public int localFlag;
	public String originUrl;
	public String sharePath;

	public ExpItem(){

	}

	/**
	 * 
	 * @param type 表情类型
	 */
	public ExpItem(int type){
		this.expType = type;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public long getTimestamp() {
		// While no timestamp has been set, each call returns the current clock time, so two calls
		// can return different values.
		return timestamp == 0 ? System.currentTimeMillis() : timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int hashCode() {
		// Built from the same four fields equals compares, with null counting as 0, so equal items
		// always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((expItemId == null) ? 0 : expItemId.hashCode());
		result = prime * result
				+ ((expPicGifUrl == null) ? 0 : expPicGifUrl.hashCode());
		result = prime * result
				+ ((expPicText == null) ? 0 : expPicText.hashCode());
		result = prime * result
				+ ((expPicUrl == null) ? 0 : expPicUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass() is used rather than instanceof, so a subclass instance is never equal to a
		// plain ExpItem.
		if (getClass() != obj.getClass())
			return false;
		ExpItem other = (ExpItem) obj;
		if (expItemId == null) {
			if (other.expItemId != null)
				return false;
		} else if (!expItemId.equals(other.expItemId))
			return false;
		if (expPicGifUrl == null) {
			if (other.expPicGifUrl != null)
				return false;
		} else if (!expPicGifUrl.equals(other.expPicGifUrl))
			return false;
		if (expPicText == null) {
			if (other.expPicText != null)
				return false;
		} else if (!expPicText.equals(other.expPicText))
			return false;
		if (expPicUrl == null) {
			if (other.expPicUrl != null)
				return false;
		} else if (!expPicUrl.equals(other.expPicUrl))
			return false;
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these twelve fields are written. expPkgId, expType, category, enterOrder and the
		// rest return at their initializer values after unparceling.
		dest.writeByte((byte)(selected?1:0));
		dest.writeInt(this.categoryIndex);
		//公共字段
		dest.writeString(this.expItemId);
		dest.writeString(this.expPicUrl);
		dest.writeString(this.expPicText);
		dest.writeString(this.expPicGifUrl);
		dest.writeString(this.qqExpId);
		dest.writeString(this.extraText);
		dest.writeInt(this.expOrder);
		dest.writeInt(this.expState);
		dest.writeString(this.displayUrl);
		dest.writeLong(this.timestamp);
	}
	
	protected ExpItem(Parcel in){
		// Reads in the same order as writeToParcel. selected is true for any non-zero byte.
		this.selected = in.readByte() != 0;
		this.categoryIndex = in.readInt();
		this.expItemId = in.readString();
		this.expPicUrl = in.readString();
		this.expPicText = in.readString();
		this.expPicGifUrl = in.readString();
		this.qqExpId = in.readString();
		this.extraText = in.readString();
		this.expOrder = in.readInt();
		this.expState = in.readInt();
		this.displayUrl = in.readString();
		this.timestamp = in.readLong();
	}
	
	public static final Parcelable.Creator<ExpItem> CREATOR = new Parcelable.Creator<ExpItem>() {
        @Override
        public ExpItem createFromParcel(Parcel source) {
        	return new ExpItem(source);
        }

        @Override
        public ExpItem[] newArray(int size) {
        	return new ExpItem[size];
        }
	};

	@Override
	public String toString() {
		// Includes only the id and the two picture urls.
		return "ExpItem [expItemId=" + expItemId + ", expPicUrl=" + expPicUrl
				+ ", expPicGifUrl=" + expPicGifUrl + "]";
	}
	
	
}
