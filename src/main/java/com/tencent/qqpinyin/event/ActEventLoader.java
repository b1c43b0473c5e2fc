/*
 * Builds the activity query URL and turns the activity JSON reply into a flat Bundle of strings.
 * buildActUrl adds the app version and the stored activity id as query parameters. parseAct copies
 * the act and shared objects into keys that EasterEventManager.parseBundle reads back.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActEventLoader {

    private final String baseUrl = "https://config.android.qqpy.evrovan.com/QQinput/android/act/showact"; // URL

    /**
     * Static, so each constructor call replaces the context used by all instances.
     */
    private static Context context;

    public ActEventLoader(Context context) {
        super();
        ActEventLoader.context = context;
    }

    /**
     * Any exception while reading the version or the activity id gives null instead of a URL.
     */
    public String buildActUrl() {
        try {
            String ver = "?ver=" + AppVersionUtil.getVersion(context);
            String actid = "&actid=" + SettingsManager.getInstance().getActId();
            return baseUrl + ver + actid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bundle parseAct(JSONObject json) throws JSONException {
        Bundle data = new Bundle();
        data.putString("result", json.optString("result"));
        // Without an act object the whole reply is discarded, including the result already put
        // into the Bundle.
        if (!json.has("act")) {
            return null;
        }
        JSONObject actObject = json.getJSONObject("act");
        // ActTitle and actUrl are required and a missing one throws JSONException, while the
        // optString keys fall back to empty strings.
        data.putString("ActTitle", actObject.getString("ActTitle"));
        data.putString("actUrl", actObject.getString("actUrl"));
        data.putString("ActPicUrl", actObject.optString("ActPicUrl"));
        data.putString("actTimes", actObject.optString("actTimes"));
        data.putString("urlType", actObject.optString("urlType"));
        data.putString("isBrowserProcess", actObject.optString("isBrowserProcess"));
        data.putString("actId", actObject.optString("actId"));


        String actDuration = null;
        // actDuration must hold at least two ints and is stored as begin;end, e.g. [3, 10] gives
        // "3;10".
        JSONArray jsonArrayDuration = actObject.getJSONArray("actDuration");
        if (jsonArrayDuration != null) {
            int beginDay = jsonArrayDuration.getInt(0);
            int endDay = jsonArrayDuration.getInt(1);
            actDuration = beginDay + ";" + endDay;
        }
        data.putString("actDuration", actDuration);

        // A shared object is required as well; without it parseAct throws.
        JSONObject sharedObject = json.getJSONObject("shared");
        data.putString("actShareUrl", sharedObject.optString("actShareUrl"));
        data.putString("actSharePic", sharedObject.optString("actSharePic"));
        data.putString("actShareTitle", sharedObject.optString("actShareTitle"));
        data.putString("actShareSummary", sharedObject.optString("actShareSummary"));
        return data;
    }
}
