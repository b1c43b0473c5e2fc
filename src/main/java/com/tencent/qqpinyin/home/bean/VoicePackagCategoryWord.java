/*
 * Parses one voice package entry from JSON into public fields, clearing the force-share flag for
 * packages the magic voice provider reports as unlocked. order and cateId come from keys that the
 * category detail parser injects into each entry; name and localPath are not set here.
 */
package com.tencent.qqpinyin.home.bean;

import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;

import org.json.JSONObject;

public class VoicePackagCategoryWord implements IEntity{

	public String pkgId;
	public String text;
	public String url;
	public String md5;
	public String forceShare;
	public boolean selected;
	
	public String order;
	public String cateId;
	
	public String name;

	/** The downloaded audio file, once fetched; not part of the JSON. */
	public String localPath;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if(json == null){
			return;
		}
		
		pkgId = json.optString("voicePkgId");
		text = json.optString("voicePkgText");
		url = json.optString("voicePkgUrl");
		md5 = json.optString("voicePkgMd5");
		forceShare = json.optString("forceShare");
		// 已解锁的语音包无需强制分享
		if("1".equals(forceShare) && IMagicVoiceInterface.MagicVoiceProvider2.getInstance(AppContextHolder.getInstance().getContext()).isPackagePhraseUnLockedCurrentThread(pkgId)){
			forceShare = "0";
		}
		// Reset on every parse so a reused object starts unselected.
		selected = false;
		order = json.optString("voicePkgOrder");
		cateId = json.optString("voicePkgCateId");
	}
}
