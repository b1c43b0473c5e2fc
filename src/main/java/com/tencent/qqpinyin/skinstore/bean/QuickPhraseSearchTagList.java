/*
 * Parses the search label data into a version, a default word and a list of labels. readFromJson
 * reads ver and defaultWord, then turns each element of labelList into a QuickPhraseSearchTag.
 * Only tags with a non-empty labelId are kept.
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
 * 类型标签数据列表
 * 
 */
public class QuickPhraseSearchTagList implements IEntity
{
    /** 版本号*/
    public String version;

    /** 默认值*/
    public String defaultWord = "";

    /** 标签列表 */
    public List<QuickPhraseSearchTag> tags;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        version = jsonObject.optString("ver");
        // A JSON null can come back from optString as the text "null", so the check below is what
        // keeps defaultWord usable as display text. If the whole object is null, the field keeps
        // its initial empty string.
        defaultWord = jsonObject.optString("defaultWord");
        if ("null".equals(defaultWord))
        {//字符串"null"按空字符串处理
            defaultWord = "";
        }
        // 标签列表
        JSONArray labelJSONArray = jsonObject.optJSONArray("labelList");
        // tags stays null when labelList is missing or empty. A non-object element parses to a tag
        // with a null labelId and is skipped.
        if (labelJSONArray != null && labelJSONArray.length() > 0)
        {
            tags = new ArrayList<QuickPhraseSearchTag>();
            int labelSize = labelJSONArray.length();
            for (int i = 0; i < labelSize; i++)
            {
                JSONObject labelJSONObject = labelJSONArray.optJSONObject(i);
                QuickPhraseSearchTag tag = new QuickPhraseSearchTag();
                tag.readFromJson(labelJSONObject);

                // 只保留有labelId的标签
                if (!TextUtils.isEmpty(tag.labelId))
                {
                    tags.add(tag);
                }
            }
        }
    }
}
