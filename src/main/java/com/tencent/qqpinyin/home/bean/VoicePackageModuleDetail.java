/*
 * Parses one module's header fields and its cateList into modules, each element parsed as a module
 * entry.
 */
package com.tencent.qqpinyin.home.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePackageModuleDetail implements IEntity {

	public List<VoicePackageModule> modules;
	
	public String moduleId;
	public String name;
	public String more;
	public String type;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}
		
		moduleId = json.optString("moduleId");
		name = json.optString("moduleName");
		more = json.optString("moduleMore");
		type = json.optString("moduleType");
		
		JSONArray cateList = json.optJSONArray("cateList");
		// modules stays null for a missing or empty cateList; non-object elements and entries with
		// an empty cateId are skipped. Unlike the module list parser, lockType is left at 0 here.
		if(null != cateList && cateList.length() >0){
			int length =  cateList.length();
			modules = new ArrayList<VoicePackageModule>();
			for(int i=0;i<length;i++){
				JSONObject cateObj = cateList.optJSONObject(i);
				if(cateObj != null){
					VoicePackageModule pkg = new VoicePackageModule();
					pkg.readFromJson(cateObj);
					
					if (!TextUtils.isEmpty(pkg.cateId)) {
						modules.add(pkg);
					}
				}
			}
		}
	}

}
