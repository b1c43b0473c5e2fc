/*
 * Holds a user's id, logo address and name, which readFromJson copies from the JSON keys of the
 * same name. Missing keys become empty strings. A null object leaves all fields null.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public class QuickPhraseUserInfo implements IEntity
{
    /** 用户ID */
    public String userId;

    /** 用户图像*/
    public String userLogo;

    /** 用户名称 */
    public String userName;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        userId = jsonObject.optString("userId");

        userLogo = jsonObject.optString("userLogo");
        
        userName = jsonObject.optString("userName");
    }
}
