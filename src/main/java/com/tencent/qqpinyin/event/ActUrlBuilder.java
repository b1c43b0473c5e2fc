/*
 * Builds the activity-config request URL and parses the reply JSON into a flat Bundle of strings.
 * The URL carries the app version name as ver and the stored event version as actid. The
 * constructor only stores the context in a static field that the static buildUrl reads, so a
 * builder must be constructed before buildUrl is called.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.settings.SettingsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public final class ActUrlBuilder {
	
	/**
	 * This field is shared by all instances, and each construction overwrites it.
	 */
	private static Context appContext = null;
	private final String url;
	
	public ActUrlBuilder(Context appContext) {
		url = "http://config.example/QQinput/android/act/showact";
		ActUrlBuilder.appContext = appContext;
	}
	
	public static String buildUrl() {
		try {
			StringBuilder sb = new StringBuilder();
			// For example, version name "6.0" and stored id "42" give
			// .../showact?ver=6.0&actid=42; neither value is URL-encoded.
			sb.append("http://config.example/QQinput/android/act/showact").append(appendVer(appContext)).append(appendId());
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while building the URL returns null, which ActFetchTask treats as having
		// nothing to request.
		return null;
	}

	private static String appendVer(Context appContext) {
		StringBuilder sb = new StringBuilder();
		sb.append("?ver=").append(AppVersionUtil.getVersionName(appContext));
		return sb.toString();
	}

	private static String appendId() {
		StringBuilder sb = new StringBuilder();
		sb.append("&actid=").append(SettingsManager.getInstance().getEventVer());
		return sb.toString();
	}
	
	/**
	 * Returns null when there is no "act" object. ActTitle and actUrl are required, since
	 * getString throws JSONException when they are absent, while the other fields default to ""
	 * through optString.
	 */
	public static Bundle parseAct(JSONObject jsonActContent) throws JSONException {
		Bundle result = null;
		Bundle actResult = new Bundle();
		actResult.putString("result", jsonActContent.optString("result"));
		if (jsonActContent.has("act")) {
			JSONObject tempAct = jsonActContent.getJSONObject("act");
			actResult.putString("ActTitle", tempAct.getString("ActTitle"));
			actResult.putString("actUrl", tempAct.getString("actUrl"));
			actResult.putString("ActPicUrl", tempAct.optString("ActPicUrl"));
			actResult.putString("actTimes", tempAct.optString("actTimes"));
			actResult.putString("urlType", tempAct.optString("urlType"));
			actResult.putString("actId", tempAct.optString("actId"));
			
	        JSONArray actDuration = tempAct.getJSONArray("actDuration");
	        // actDuration must be an array of at least two ints and is stored as "start;end"; for
	        // example, [100,200] becomes "100;200".
	        String actDurationVal = (actDuration != null) ? (actDuration.getInt(0) + ";" + actDuration.getInt(1)) : null;
	        actResult.putString("actDuration", actDurationVal);
	        
	        // share 信息
	        JSONObject shareInfo = jsonActContent.getJSONObject("shared");
	        actResult.putString("actShareUrl", shareInfo.optString("actShareUrl"));
	        actResult.putString("actSharePic", shareInfo.optString("actSharePic"));
	        actResult.putString("actShareTitle", shareInfo.optString("actShareTitle"));
	        actResult.putString("actShareSummary", shareInfo.optString("actShareSummary"));
	        
			result = actResult;
		}
		return result;
	}
}
