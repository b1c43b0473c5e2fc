/*
 * Holds one category hit from a quick-phrase search, filled by readFromJson from the keys of the
 * same name, with missing keys giving empty strings. A null object leaves the fields null, and
 * QuickPhraseSearchResultList then drops the entry through its cateId check.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 短语搜索结果
 * 
 */
public class QuickPhraseSearchResult implements IEntity
{
    /** 分类id*/
    public String cateId;

    /** 类型名称*/
    public String cateName;

    /** 图片地址*/
    public String cateLogo;

    /** 特点*/
    public String cateFeature;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        cateId = jsonObject.optString("cateId");

        cateName = jsonObject.optString("cateName");

        cateLogo = jsonObject.optString("cateLogo");
        
        cateFeature = jsonObject.optString("cateFeature");
        
    }
}
