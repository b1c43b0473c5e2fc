/*
 * Holds a url and a method string plus the inherited token, exposed through getters only, with no
 * parse helper.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;

public class ScriptCall extends BaseModel {
    @SerializedName("url")
    private String url;

    @SerializedName("method")
    private String method;

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

}
