/*
 * Holds one expression pack's metadata. The JSONObject constructor fills it from a list entry, and
 * readFromJson fills it from a detail response nested under "expList". An expType of -1 marks an
 * ad slot that carries only a pack id and an ExpItemAd, while other types fill the full pack
 * fields. readFromJson also turns the "picList" array into ExpItem objects through parseExpItems.
 * The object is passed between components as a Parcelable, so writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.tencent.qqpinyin.thirdexp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpInfo implements Parcelable,IEntity {

	public int flags;
	public String expPkgId;
	public String iconUrl2;
	public String expName;
	public int expSize;
	public String downloadTime;
	public boolean isNew;
	public String tag;
	public String longDesc;
	public String zipUrl;
	public boolean isGif;
	public String author;
	public String producer;
	public String picList;
	public int status;
	public int qqPkgId;
	public String stickersImgUrl;
	private String detailUrl;
	/** Row id in the local table. */
	public int id;
	public String shortDesc;
	public int order;
	/**
	 * Field initializers run for every constructor, so active starts true even when the object
	 * comes from JSON or a Parcel.
	 */
	public boolean active = true;
	public String shareIconUrl;
	public boolean isExclusive;
	public int storeCount;
	public String launchActivity;
	public String launchParam;
	public boolean hot;
	public int labelType;
	public long version;
	public int expType;  //专区自定义数据类型0:表情普通专区；-1：表情广告专区
	public ExpItemAd adInfo;
	
	public int apkSize;
	public String apkDownloadUrl;
	public String apkDescImgUrls;
	public String apkPackageName;
	public String apkPackageVersion;
	
	public int sendType;  //发送模式，0：普通，1：故事模式，2：长图模式
	public int downloadType; // 下载类型
	
	public boolean isVip;
	public boolean needLogin;
	
	public List<ExpItem> expItems;
	
	public String iconUrl;
	public boolean isShare;
	public String shareTitle;
	public String shareText;
	public String sharePic;
	public String shareUrl;

	//扩展字段
	public String extraInfo1;
	public String extraInfo2;
	public ArrayList<DouTuManager.WordCloudFontItem> fontItems;
	
	/**
	 * Only this constructor sets empty strings and "0" ids. The JSON and Parcel constructors do
	 * not chain to it, so any string field they don't assign stays null there.
	 */
	public ExpInfo() {
		expPkgId = "0";
		iconUrl2 = "";
		expName = "";
		expSize = 0;
		downloadTime = "0";
		isNew = false;
		tag = "";
		longDesc = "";
		isGif = false;
		author = "";
		producer = "";
		picList = "";
		status = 0;
		qqPkgId = 0;
	}
	
	/**
	 * Does not call this(), so fields parseJson skips, including every pack field in the expType
	 * -1 branch, keep Java defaults (null or 0).
	 */
	public ExpInfo(JSONObject obj)
	{
		parseJson(obj);
	}
	
	private ExpInfo parseJson(JSONObject obj)
	{
		// optInt yields 0 for a missing key, so an entry without "expType" is parsed as a normal
		// pack.
		expType=obj.optInt("expType");
		if(expType==-1)
		{
			// The "0" fallback matches the no-arg default. In the else branch a missing id becomes
			// "" instead.
			setExpPkgId(obj.optString("expPkgId","0"));
			ExpItemAd expItemAd = new ExpItemAd();
			expItemAd.expAdPicUrl = obj.optString("adsPicUrl");
			expItemAd.actUrl = obj.optString("adsActUrl");
			expItemAd.actShareUrl = obj.optString("adsActShareUrl");
			expItemAd.actSharePic = obj.optString("adsActSharePic");
			expItemAd.actShareTitle = obj.optString("adsActShareTitle");
			expItemAd.actShareSummary = obj.optString("adsActShareSummary");
			adInfo = expItemAd;
		}else
		{
			setExpPkgId(obj.optString("expPkgId"));
			setExpName(obj.optString("expName"));
			setIconUrl(obj.optString("expIconUrl"));
			// A missing or non-1 flag gives false. The same holds for isNew, isVip, needLogin and
			// isShare below.
			setGif(obj.optInt("expIsGif")==1?true:false);
			setNew(obj.optInt("expIsNew")==1?true:false);
			setExpSize(obj.optInt("expSize"));
			setDownloadTime(obj.optString("expDownloadTime"));
			setQqPkgId(obj.optInt("qqPkgId"));
			setLongDesc(obj.optString("expLongDis"));
			setAuthor(obj.optString("expAuthor"));
			setZipUrl(obj.optString("expZipUrl"));
			setStickersImgUrl(obj.optString("expStickersImgUrl"));
			setDetailUrl(obj.optString("expDetailUrl"));
			setPicList(obj.optString("picList"));
			this.apkPackageVersion = obj.optString("apkPackageVersion");
			// apkSize is read from the "expSize" key here, while readFromJson reads it from
			// "apkSize".
			this.apkSize = obj.optInt("expSize");
			apkDownloadUrl = obj.optString("apkDownloadUrl");
			apkDescImgUrls = obj.optString("apkDescImgUrls");
			apkPackageName = obj.optString("apkPackageName");
			
			// This check runs after expPkgId has been set above, so the comparison sees the parsed
			// id.
			if("expressme".equals(expPkgId) || 1==expType)
			{
				setDownloadTime(""+generateRandomId());   //强制更新时间戳
			}
			
			this.sendType = obj.optInt("isOneKeySend");
			this.isVip = obj.optInt("isVIP")==1;
			this.needLogin = obj.optInt("isNeedLogin")==1;
			this.downloadType = obj.optInt("downloadType"); 
			
			// expIconUrl lands in both iconUrl2 (through setIconUrl above) and iconUrl.
			// readFromJson sets only iconUrl.
			this.iconUrl = obj.optString("expIconUrl");
			this.isShare = obj.optInt("expIsShare")==1?true:false;
			this.shareTitle = obj.optString("expShareTitle");
			this.shareText = obj.optString("expShareText");
			this.sharePic = obj.optString("expSharePic");
			this.shareUrl = obj.optString("expShareUrl");
		}


		return this;
	}
	
	/**
	 * Gives a value from 10000 to 10999. Math.random() in [0,1) times 1000 truncates to 0..999, so
	 * 0.4567 becomes 456 + 10000 = 10456.
	 */
	private int generateRandomId() {
		return (int) (Math.random() * 1000) + 10000;
	}

	public String getExpPkgId() {
		return expPkgId;
	}

	public void setExpPkgId(String expPkgId) {
		this.expPkgId = expPkgId;
	}

	/**
	 * Reads iconUrl2, the field setIconUrl writes and the Parcel carries, not the public iconUrl
	 * field.
	 */
	public String getIconUrl() {
		return iconUrl2;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl2 = iconUrl;
	}

	public String getExpName() {
		return expName;
	}

	public void setExpName(String expName) {
		this.expName = expName;
	}

	public int getExpSize() {
		return expSize;
	}

	public void setExpSize(int expSize) {
		this.expSize = expSize;
	}

	public void setDownloadTime(String downloadTimes) {
		this.downloadTime = downloadTimes;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setLongDesc(String longDesc) {
		this.longDesc = longDesc;
	}
	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public void setGif(boolean isGif) {
		this.isGif = isGif;
	}
	public void setAuthor(String author){
		this.author = author;
	}
	public void setPicList(String picList){
		this.picList = picList;
	}

	public int getQqPkgId() {
		return qqPkgId;
	}

	public void setQqPkgId(int qqPkgId) {
		this.qqPkgId = qqPkgId;
	}

	public String getStickersImgUrl() {
		return stickersImgUrl;
	}

	public void setStickersImgUrl(String stickersImgUrl) {
		this.stickersImgUrl = stickersImgUrl;
	}


	public String getDetailUrl() {
		return detailUrl;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public String getLongDesc() {
		return longDesc;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public void setExtra(String extra) {
		this.extraInfo1 = extra;
	}

	/** The collect count shown on the store label, "" while there is none. */
	public String getStoreText() {
		// A zero or negative count gives "". Values of 10000 and up are shown in units of 10000
		// with integer division, so 25000 gives "2万人收藏" and 9999 gives "9999人收藏".
		if (storeCount <= 0) {
			return "";
		}
		return storeCount >= 10000 ? (storeCount / 10000) + "万人收藏" : storeCount + "人收藏";
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	@Override
	public void readFromJson(JSONObject json) throws AppException {
		// A null json or a missing "expList" object leaves every field as it was.
		if(json == null){
			return;
		}
		JSONObject expListInfo = json.optJSONObject("expList");
		if(expListInfo != null){
			this.author = expListInfo.optString("expAuthor");
			this.downloadTime = expListInfo.optString("expDownloadTime");
			this.longDesc = expListInfo.optString("expLongDis");
			this.expName = expListInfo.optString("expName");
			this.expPkgId = expListInfo.optString("expPkgId");
			this.producer = expListInfo.optString("expProducer");
			this.expSize = expListInfo.optInt("expSize");
			this.version = expListInfo.optLong("expVersion");
			this.zipUrl = expListInfo.optString("expZipUrl");
			
			this.apkSize = expListInfo.optInt("apkSize");
			apkDownloadUrl = expListInfo.optString("apkDownloadUrl");
			apkDescImgUrls = expListInfo.optString("apkDescImgUrls");
			apkPackageName = expListInfo.optString("apkPackageName");
			apkPackageVersion = expListInfo.optString("apkPackageVersion");
			
			// This method never reads expType, so the check uses whatever value the object already
			// holds (0 unless set earlier).
			if("expressme".equals(expPkgId) || 1==expType)
			{
				setDownloadTime(""+generateRandomId());   //强制更新时间戳
			}
			
			// picList keeps the array's JSON text as a string, and the next line parses the same
			// value as an array into ExpItem objects.
			this.picList = expListInfo.optString("picList");
			JSONArray picListArr = expListInfo.optJSONArray("picList");
			expItems = parseExpItems(expPkgId,picListArr);	
			
			this.sendType = expListInfo.optInt("isOneKeySend");
			this.isVip = expListInfo.optInt("isVIP")==1;
			this.needLogin = expListInfo.optInt("isNeedLogin")==1;
			this.downloadType = expListInfo.optInt("downloadType"); 
			
			this.iconUrl = expListInfo.optString("expIconUrl");
			this.isShare = expListInfo.optInt("expIsShare")==1?true:false;
			this.shareTitle = expListInfo.optString("expShareTitle");
			this.shareText = expListInfo.optString("expShareText");
			this.sharePic = expListInfo.optString("expSharePic");
			this.shareUrl = expListInfo.optString("expShareUrl");
		}
	}	
	
	/**
	 * Always returns a non-null list, which is empty for a null or empty array. Entries that are
	 * not JSON objects are skipped, so the result can be shorter than the array.
	 */
	public static List<ExpItem> parseExpItems(String expPkgId,JSONArray picList){
		List<ExpItem> expItems = new ArrayList<ExpItem>();
		if(picList != null && picList.length() > 0){
			int length = picList.length();
			ExpItem expItem;
			for(int i=0;i<length;i++){
				JSONObject obj = picList.optJSONObject(i);
				if(obj == null){
					continue;
				}
				expItem = new ExpItem();
				expItem.expPicGifUrl = obj.optString("expPicGifUrl");
				expItem.expPicText = obj.optString("expPicText");
				expItem.expPicUrl = obj.optString("expPicUrl");
				expItem.qqExpId = obj.optString("qqExpId");
				expItem.category = obj.optString("category");
				// enterOrder and expOrder default to -1 and expType to 0 when absent, matching the
				// ExpItem field initializers.
				expItem.expType = obj.optInt("expType",0);
				expItem.expStateImgUrl = obj.optString("expStateImgUrl");
				expItem.expPkgId = expPkgId;
				expItem.enterOrder = obj.optInt("enterOrder",-1);
				expItem.expItemId = obj.optString("expItemId");
				expItem.expOrder = obj.optInt("expOrder",-1);
				expItem.expState = obj.optInt("expState");

				String gifUrl = obj.optString("expPicGifUrl");
				String picUrl = obj.optString("expPicUrl");
				// displayUrl prefers the GIF url and falls back to the static picture url. If both
				// are empty it stays at the ExpItem default (null).
				if(!TextUtils.isEmpty(gifUrl))
				{
					expItem.displayUrl = gifUrl;
				}
				else
				{
					if(!TextUtils.isEmpty(picUrl))
					expItem.displayUrl = picUrl;
				}

				
				expItems.add(expItem);
			}
		}
		return expItems;
	}
	
	public static final Parcelable.Creator<ExpInfo> CREATOR = new Parcelable.Creator<ExpInfo>() {
        @Override
        public ExpInfo createFromParcel(Parcel source) {
        	return new ExpInfo(source);
        }

        @Override
        public ExpInfo[] newArray(int size) {
        	return new ExpInfo[size];
        }
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Only these fields cross the Parcel. expItems, iconUrl, the share fields, downloadType,
	 * storeCount, order and the rest come back at their defaults on the other side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.flags);
		dest.writeString(this.expPkgId);
		dest.writeString(this.iconUrl2);
		dest.writeString(this.expName);
		dest.writeInt(this.expSize);
		dest.writeString(this.downloadTime);
		// Booleans are written as bytes 1 or 0, and the reader treats only 1 as true.
		dest.writeByte((byte)(isNew?1:0));
		dest.writeString(this.tag);
		dest.writeString(this.longDesc);
		dest.writeString(this.zipUrl);
		dest.writeByte((byte)(isGif?1:0));
		dest.writeString(this.author);
		dest.writeString(this.producer);
		dest.writeString(this.picList);
		dest.writeInt(this.status);
		dest.writeInt(this.qqPkgId);
		dest.writeString(this.stickersImgUrl);
		dest.writeString(this.detailUrl);
		dest.writeLong(this.version);
		
		dest.writeInt(this.expType);
		dest.writeInt(this.apkSize);
		dest.writeString(this.apkDownloadUrl);
		dest.writeString(this.apkDescImgUrls);
		dest.writeString(this.apkPackageName);
		dest.writeString(this.apkPackageVersion);
		dest.writeInt(this.sendType);
		dest.writeByte((byte)(isVip?1:0));
		dest.writeByte((byte)(needLogin?1:0));
		dest.writeString(this.extraInfo1);
		dest.writeString(this.extraInfo2);
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes. Any mismatch shifts every later field.
	 */
	protected ExpInfo(Parcel in) {
		this.flags = in.readInt();
		this.expPkgId = in.readString();
		this.iconUrl2 = in.readString();
		this.expName = in.readString();
		this.expSize = in.readInt();
		this.downloadTime = in.readString();
		this.isNew = in.readByte() == 1;
		this.tag = in.readString();
		this.longDesc = in.readString();
		this.zipUrl = in.readString();
		this.isGif = in.readByte() == 1;
		this.author = in.readString();
		this.producer = in.readString();
		this.picList = in.readString();
		this.status = in.readInt();
		this.qqPkgId = in.readInt();
		this.stickersImgUrl = in.readString();
		this.detailUrl = in.readString();
		this.version = in.readLong();
		
		this.expType = in.readInt();
		this.apkSize = in.readInt();
		this.apkDownloadUrl = in.readString();
		this.apkDescImgUrls = in.readString();
		this.apkPackageName = in.readString();
		this.apkPackageVersion = in.readString();
		this.sendType = in.readInt();
		this.isVip = in.readByte() == 1;
		this.needLogin = in.readByte() == 1;
		
		this.extraInfo1 = in.readString();
		this.extraInfo2 = in.readString();
	}
	
	/**
	 * Gives "" for sendType 0 and for any value other than 1 or 2.
	 */
	public String getSendTypeName(){
		String str = "";
		switch (this.sendType) {
		case 1:
			str = "故事";
			break;
		case 2:
			str = "长图";
			break;

		default:
			break;
		}
		return str;
	}
	
	
	
}
