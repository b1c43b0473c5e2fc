/*
 * Gson model holding the string list read from the JSON key aid; it is null when the key is
 * missing.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AidList {
    @SerializedName("aid")
    private ArrayList<String> aids;

    public ArrayList<String> getAids() {
        return aids;
    }
}
