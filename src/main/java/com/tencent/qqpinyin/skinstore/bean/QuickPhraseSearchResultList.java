/*
 * Parses a quick-phrase search response into a version string and a list of matching categories.
 * readFromJson reads ver, then builds each element of cateList with
 * QuickPhraseSearchResult.readFromJson. It keeps only results with a non-empty cateId, in array
 * order.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短语搜索结果列表
 * 
 */
public class QuickPhraseSearchResultList implements IEntity
{
    /** 版本号*/
    public String version;
    
    /** 短语搜索结果集 */
    public List<QuickPhraseSearchResult> results;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        version = jsonObject.optString("ver");
        JSONArray categoryJSONArray = jsonObject.optJSONArray("cateList");
        // results stays null when the array is missing or empty. A non-object element becomes a
        // result with a null cateId and is dropped by the check below.
        if (categoryJSONArray != null && categoryJSONArray.length() > 0)
        {
            results = new ArrayList<QuickPhraseSearchResult>();
            int categorySize = categoryJSONArray.length();
            for (int i = 0; i < categorySize; i++)
            {
                JSONObject categoryJSONObject = categoryJSONArray.optJSONObject(i);
                QuickPhraseSearchResult category = new QuickPhraseSearchResult();
                category.readFromJson(categoryJSONObject);

                // 只保留有cateId的结果
                if (!TextUtils.isEmpty(category.cateId))
                {
                    results.add(category);
                }
            }
        }
    }
}
