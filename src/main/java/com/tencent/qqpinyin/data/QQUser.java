/*
 * The constructor parses the reply text once; there are no other parsing methods. Missing string
 * fields become empty strings through optString. Entries of "data" that are not objects are
 * skipped. Both classes are Serializable with a fixed serialVersionUID, and each QQUserStat is
 * read-only once built.
 */
package com.tencent.qqpinyin.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the user-center statistics: status, msg and, in "data", one record per input platform
 * (type "1" the PC, "2" this phone) with the words typed today and in total and the days of
 * continuous use.
 */
public class QQUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private String status;
    private String msg;
    private List<QQUserStat> mLists;

    /**
     * Leaves status, msg and the list null.
     */
    public QQUser() {
    }

    public QQUser(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            // optString gives "" when the key is missing, so status and msg are never null after a
            // successful parse.
            setStatus(object.optString("status"));
            setMsg(object.optString("msg"));
            // optJSONArray returns null for a missing or non-array "data", so mLists then stays
            // null rather than empty.
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                mLists = new ArrayList<QQUserStat>();
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, so the list
                    // can be shorter than the array.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        mLists.add(new QQUserStat(item));
                    }
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so unparseable text leaves every field
            // null.
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Null when the reply held no "data" array.
     */
    public List<QQUserStat> getmLists() {
        return mLists;
    }

    public static class QQUserStat implements Serializable {

        private static final long serialVersionUID = 1L;
        private final String type;
        private final String todayInputWords;
        private final String totalInputWords;
        private final String continueLoginDays;

        /**
         * Each missing key becomes "", never null.
         */
        QQUserStat(JSONObject item) {
            type = item.optString("type");
            todayInputWords = item.optString("today_words");
            totalInputWords = item.optString("total_words");
            continueLoginDays = item.optString("continue_login_days");
        }

        public String getType() {
            return type;
        }

        public String getTodayInputWords() {
            return todayInputWords;
        }

        public String getTotalInputWords() {
            return totalInputWords;
        }

        public String getContinueLoginDays() {
            return continueLoginDays;
        }
    }
}
