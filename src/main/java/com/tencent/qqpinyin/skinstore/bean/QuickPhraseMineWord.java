/*
 * Holds one of the user's own quick-phrase keywords, filled from JSON by readFromJson. Each field
 * takes the string under the key of the same name, or an empty string when that key is missing. A
 * null object leaves all three fields null.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 我的关键字
 * 
 */
public class QuickPhraseMineWord implements IEntity
{
    /** 关键字ID */
    public String wordId;

    /** 关键字序号 */
    public String wordSeq;

    /**  关键字内容 */
    public String wordContent;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        wordId = jsonObject.optString("wordId");
        wordSeq = jsonObject.optString("wordSeq");
        wordContent = jsonObject.optString("wordContent");
    }
}
