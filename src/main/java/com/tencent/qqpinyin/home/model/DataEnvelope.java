/*
 * Wraps any value under the JSON key data, beside the inherited token, and serializes itself with
 * Gson.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DataEnvelope<T> extends BaseModel {
    @SerializedName("data")
    private T data;

    public DataEnvelope(T data)
    {
        this.data = data;
    }

    public String  toJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
