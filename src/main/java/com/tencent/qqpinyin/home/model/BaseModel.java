/*
 * Supplies the token field, read from and written to the JSON key token, that the envelope and
 * request models inherit.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;

public class BaseModel {
    @SerializedName("token")
    private String token;


    public BaseModel(){}


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
