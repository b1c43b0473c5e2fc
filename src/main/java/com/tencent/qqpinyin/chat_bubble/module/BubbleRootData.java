/*
 * Gson root wrapper around the "data" object. Every accessor returns null, false or 0 when data is
 * missing, so callers need not check for it. readFromJson does nothing; the fields are filled
 * through Gson by AnimJsonUtil.fromJson.
 */
package com.tencent.qqpinyin.chat_bubble.module;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;

import org.json.JSONObject;

//根节点
public class BubbleRootData implements IEntity {
    @SerializedName("data")
    private BubbleContainer data;

    public ArrayList<BubbleCategory> getBubbleList() {
        return data == null ? null : data.getBubbles();
    }

    public boolean hasRedPoint() {
        return data == null ? false : data.hasRedPoint();
    }

    public long getVersion() {
        return data == null ? 0 : data.getVersion();
    }

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException {

    }
}
