/*
 * Flattens moduleList into one list where each module is followed by its own categories, all as
 * module entries. Category entries take their lockType from the parent module's type.
 */
package com.tencent.qqpinyin.home.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePackageModuleList implements IEntity{
	
	public List<VoicePackageModule> modules;

	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}
		
		JSONArray moduleList = json.optJSONArray("moduleList");
		int length = moduleList != null ? moduleList.length() : 0;
		if (moduleList != null && length > 0) {
			modules = new ArrayList<VoicePackageModule>();
			
			for(int i =0;i<length;i++){
				JSONObject moduleObj = moduleList.optJSONObject(i);
				if(null == moduleObj){
					continue;
				}
				
				VoicePackageModule pkgModule = new VoicePackageModule();
				pkgModule.readFromJson(moduleObj);
				
				// A module with an empty id is skipped together with all its categories.
				if(TextUtils.isEmpty(pkgModule.id)){
					continue;
				}
				
				JSONArray pkgCateList = moduleObj.optJSONArray("cateList");
				String type = pkgModule.type;
				// The module is added before its categories so the flat list keeps the grouping by
				// position. For moduleList [{moduleId "m1", moduleType "2", cateList [{cateId
				// "c1"}, {cateId ""}]}] the result is m1 then c1 with lockType 2.
				modules.add(pkgModule);
				List<VoicePackageModule> cateList = parseCates(pkgCateList,type);
				if(CollectionUtils.isNotEmpty(cateList)){
					modules.addAll(cateList);
				}
			}
		}
	}
	
	/**
	 * Returns a list in every case, possibly empty. Type "2" gives lockType 2, "1" gives 1, any
	 * other type leaves 0; entries with an empty cateId are dropped.
	 */
	private static List<VoicePackageModule> parseCates(JSONArray pkgCateList, String type) throws AppException{
		List<VoicePackageModule> cateList = new ArrayList<VoicePackageModule>();
		if(pkgCateList != null && pkgCateList.length() >0){
			int length = pkgCateList.length();
			for(int i=0;i<length;i++){
				JSONObject cateObj = pkgCateList.optJSONObject(i);
				if(cateObj != null){
					VoicePackageModule pkg = new VoicePackageModule();
					pkg.readFromJson(cateObj);
					
					if(!TextUtils.isEmpty(pkg.cateId)){
						
						if("2".equals(type)){
							pkg.lockType = 2;
						}else if("1".equals(type)){
							pkg.lockType = 1;
						}
						
						cateList.add(pkg);
					}
				}
			}
		}
		return cateList;
	}

}
