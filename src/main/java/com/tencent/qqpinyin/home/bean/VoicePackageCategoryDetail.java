/*
 * Parses a voice category: header fields plus its package list, keeping a reference to the source
 * JSON. Each package entry is first given an order and the category id as extra keys, then parsed
 * as a word.
 */
package com.tencent.qqpinyin.home.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoicePackageCategoryDetail implements IEntity{
	
	public JSONObject json;
	public String version;
	public String cateId;
	public String name;
	public String logo;
	
	public String forceShare = "0";
	
	public List<VoicePackagCategoryWord> packages;
	

	@Override
	public void readFromJson(JSONObject json) throws AppException, JSONException {
		if(json == null){
			return;
		}
		
		// The source object is kept as is, and the loop below adds keys to its nested entries.
		this.json = json;
		
		version = json.optString("cateVer");
		cateId = json.optString("cateId");
		name = json.optString("cateName");
        logo = json.optString("cateLogo");

		
		JSONArray pkgList = json.optJSONArray("pkgList");
		if (pkgList != null && pkgList.length() > 0) {
			packages = new ArrayList<VoicePackagCategoryWord>();
			int length = pkgList.length();
			
			// order is a two-digit position starting at 1: the first entry gets "01", the tenth
			// "10". It advances even for dropped entries, so orders follow the position in
			// pkgList, not in packages.
			int order = 1;
			for(int i= 0;i<length;i++){
				JSONObject packageObj = pkgList.optJSONObject(i);
				if(order < 10){
					packageObj.put("voicePkgOrder", "0" + String.valueOf(order));
				}else{
					packageObj.put("voicePkgOrder", String.valueOf(order)); 
				}
				
				packageObj.put("voicePkgCateId", cateId);
				
				VoicePackagCategoryWord word = new VoicePackagCategoryWord();
				word.readFromJson(packageObj);
				
				// An entry is kept if any of its id, text or url is non-empty.
				if (!TextUtils.isEmpty(word.pkgId) || !TextUtils.isEmpty(word.text) || !TextUtils.isEmpty(word.url)) {
					packages.add(word);
				}
				++order;
			}
		}
		
	}
}
