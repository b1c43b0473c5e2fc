/*
 * Holds a single uid string read from the JSON key uid.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("uid")
    private String uid;

    public String getUid() {
        return uid;
    }


}
