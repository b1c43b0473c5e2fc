/*
 * Holds one count that Gson fills from the JSON field named count.
 */
package com.tencent.qqpinyin.notifymessage;

import com.google.gson.annotations.SerializedName;

public class NotifyCountData {
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
