/*
 * Gson model of a reply carrying a status code and a request interval in seconds; a missing data
 * object reads as an interval of 0.
 */
package com.tencent.qqpinyin.account.response;

import com.google.gson.annotations.SerializedName;

public class IntervalResponse {

    @SerializedName("code")
    private int code;
    
    @SerializedName("data")
    private IntervalData data;

    public int getCode() {
        return code;
    }

    /**
     * The int interval is widened to long, and null data yields 0 instead of throwing.
     */
    public long getRequestIntervalSeconds() {
        return data == null ? 0 : data.getRequestIntervalSeconds();
    }

    public static class IntervalData {
        @SerializedName("requestIntervalSeconds")
        private int requestIntervalSeconds;

        public int getRequestIntervalSeconds() {
            return requestIntervalSeconds;
        }
    }
}
