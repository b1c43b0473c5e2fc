/*
 * Wraps one value under the JSON key value; the sendResponse methods use it to carry an int
 * payload.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;

public class ValueWrapper<T> extends BaseModel {
    @SerializedName("value")
    private Object value = null;

    public ValueWrapper(T value)
    {
        this.value = value;
    }

}
