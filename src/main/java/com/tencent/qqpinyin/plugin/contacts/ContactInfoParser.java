/*
 * Turns a JSON array of contact objects into a list of ContactInfo, one per element, each stamped
 * with the name this parser holds. Every element is scanned for four fixed section keys. Inside a
 * section, each label maps to a string or to an array of strings, and each string becomes one
 * ContactInfoItem carrying that label.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析联系人数据 可以从联系人数据获取一个联系人
 * contactParser
 */
public class ContactInfoParser {
	public final String CONTENT_PHONE_ITEM_TYPE = "qpy_phone";
	public final String CONTENT_EMAIL_ITEM_TYPE = "qpy_email";
	public final String CONTENT_ADDRESS_ITEM_TYPE = "qpy_address";
	public final String CONTENT_IM_ITEM_TYPE = "qpy_im";

	private String contactName = null;
	
	public ContactInfoParser() {
		
	}
	
	/**
	 * 增加对联系人信息的分解方式
	 * @param objectItem
	 * @param typeItem
	 * @param contactInfo
	 * @throws JSONException
	 */
	private void addContentItemByType(JSONObject objectItem, String typeItem, ContactInfo contactInfo) throws JSONException{
		String key;	
		// A missing section is skipped. A section that is not an object throws JSONException,
		// which contactParser catches.
		if(objectItem.has(typeItem)){
			JSONObject item_type = objectItem.getJSONObject(typeItem);
			for(Iterator iter = item_type.keys(); iter.hasNext();){
				key = (String)iter.next();
				// For example, {"mobile":["1","2"],"home":"3"} under qpy_phone yields (mobile,1),
				// (mobile,2) and (home,3); the order of labels follows JSONObject key iteration.
				if(item_type.optJSONArray(key) != null){
					JSONArray typeJsArray = item_type.optJSONArray(key);
					if((typeJsArray != null) && (typeJsArray.length() > 0)){
						int numType = typeJsArray.length();
						for(int i=0; i<numType; i++){
							ContactInfoItem typeItemStr = new ContactInfoItem(key, typeJsArray.getString(i));
							contactInfo.add(typeItemStr);
						}
					}
				} else {
					ContactInfoItem newItem = new ContactInfoItem(key, item_type.getString(key));
					contactInfo.add(newItem);				
				}
			}
		}
	}

	/**
	 * 解析联系人JSON字符串，返回整个联系人列表
	 */
	
	public List contactParser(String jSonString) {
		// Null or empty input, or an empty array, returns null rather than an empty list.
		if(TextUtils.isEmpty(jSonString))
			return null;
		else {
			List contactArrayList = null;
			try{
				// Malformed top-level JSON throws before the list is created, so null is returned
				// in that case.
				JSONArray contactListJS = new JSONArray(jSonString);
				if(contactListJS.length() <= 0)
					return null;
				contactArrayList = new ArrayList(contactListJS.length());
				
				int jsArrayLengh = contactListJS.length();
				for(int i=0; i<jsArrayLengh; i++){
					JSONObject contactJS = contactListJS.getJSONObject(i);
					ContactInfo contactInfo = new ContactInfo();
					// setContactName must be called first, or every ContactInfo gets a null name.
					contactInfo.setContactName(this.contactName);
					
					this.addContentItemByType(contactJS, this.CONTENT_PHONE_ITEM_TYPE, contactInfo);
					this.addContentItemByType(contactJS, this.CONTENT_EMAIL_ITEM_TYPE, contactInfo);
					this.addContentItemByType(contactJS, this.CONTENT_ADDRESS_ITEM_TYPE, contactInfo);
					this.addContentItemByType(contactJS, this.CONTENT_IM_ITEM_TYPE, contactInfo);
					
					contactArrayList.add(contactInfo);
					
				}
			}catch (JSONException e){
				// 解析出错时返回已解析出的部分
			}
			return contactArrayList;
		}
	}



	/**
	 * getter and setter
	 */
	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}


}
