/*
 * Parses the online event list from a JSON array into one Bundle per entry, keyed by the same
 * constants that name the JSON fields, and supplies the fixed request URL.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventOnlineProtocol {
	private final String Event_Url = "https://config.example/QQinput/android/act/showacts";
	public final static String RESPONSE_LIST = "Acts";
	
	/**
	 * These strings serve both as JSON field names and as Bundle keys; as written, the share keys
	 * begin lowercase and the others uppercase.
	 */
	public static final String actTitle = "ActTitle";
	public static final String actUrl = "ActUrl";
	public static final String actPicUrl = "ActPicUrl";
	public static final String actShareUrl = "actShareUrl";
	public static final String actSharePic = "actSharePic";
	public static final String actShareTitle = "actShareTitle";
	public static final String actShareSummary = "actShareSummary";
	
	public final static int ERRORCODE_SUCCESS = 0;
	public final static int ERRORCODE_FAIL_PARAMETER = -1;
	public final static int ERRORCODE_FAIL_DATE = -2;
	public final static int ERRORCODE_FAIL_OTHER = -3;

	private static Context mContext = null;
	
	public EventOnlineProtocol(Context context){
		mContext = context;
	}
	
	public String buildProtocolOnline(){
		return Event_Url; 
	}

	/**
	 * Returns null for null or blank text, for an empty array, or for text that is not a JSON
	 * array. An entry missing ActTitle or ActUrl throws inside the loop and is skipped on its own,
	 * while missing optional fields become empty strings. Example:
	 * [{"ActTitle":"a","ActUrl":"u"},{"ActTitle":"b"}] yields a list of one Bundle.
	 */
	public ArrayList parse(String jsonResult){
		ArrayList arrayList = null;
		 if (jsonResult == null || jsonResult.trim().length()==0){
			 return arrayList; 
			 }
		 
		 try {
			 JSONObject object;
			 JSONArray array = new JSONArray(jsonResult);
	
			 if((array.length() > 0)){
				 arrayList = new ArrayList();
	
				 int nsize = array.length();
				 for(int i = 0; i < nsize; i++){
					 try {
						 Bundle item = new Bundle();
						 object = array.getJSONObject(i);
						 item.putString(actTitle, object.getString(actTitle));
						 item.putString(actUrl, object.getString(actUrl));
						 item.putString(actPicUrl, object.optString(actPicUrl));
						 item.putString(actShareUrl, object.optString(actShareUrl));
						 item.putString(actSharePic, object.optString(actSharePic));
						 item.putString(actShareTitle, object.optString(actShareTitle));
						 item.putString(actShareSummary, object.optString(actShareSummary));
	
						 arrayList.add(item);
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
	
				 }
			 }else {
				 return null;
			 }
		 } catch (JSONException e) {
			 e.printStackTrace();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		return arrayList;
	}


}
