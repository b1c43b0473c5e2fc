/*
 * Pairs an int type with untyped data and the inherited token.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;

public class TypedData extends BaseModel {
    @SerializedName("type")
    private int type;

    /**
     * Declared as Object, so Gson fills it with maps, lists, strings, doubles or booleans.
     */
    @SerializedName("data")
    private Object data;

    public TypedData(){
    }


    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
