/*
 * Holds one search label with its id, name and effect text, which readFromJson copies from the
 * keys of the same name. Missing keys become empty strings. A null object leaves all three fields
 * null.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 类型标签
 * 
 */
public class QuickPhraseSearchTag implements IEntity
{
    /** 标签Id*/
    public String labelId;

    /** 标签名称*/
    public String labelName;

    /** 标签效果*/
    public String labelEffect;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        labelId = jsonObject.optString("labelId");

        labelName = jsonObject.optString("labelName");

        labelEffect = jsonObject.optString("labelEffect");
    }
}
