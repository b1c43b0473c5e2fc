/*
 * Parses one module's details together with its categories. readFromJson reads the module's own
 * strings, then turns each object in the cateList array into a QuickPhraseModule through that
 * class's readFromJson. Only categories with a non-empty cateId are kept. Unlike
 * QuickPhraseModuleList, this class leaves cateKind at 0 on every category.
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
 * 快捷开启、广场等模块详细信息，里面包含分类列表
 * 
 */
public class QuickPhraseModuleDetail implements IEntity
{

    /** 模块ID */
    public String moduleId;

    /** 模块名 */
    public String moduleName;

    /** 模块如果展示更多应该进入的栏目 */
    public String moduleMore;

    /** 模块类型 */
    public String moduleType;

    /** 分类列表 */
    public List<QuickPhraseModule> cateList;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        // 基本信息
        moduleId = jsonObject.optString("moduleId");

        moduleName = jsonObject.optString("moduleName");

        moduleMore = jsonObject.optString("moduleMore");

        moduleType = jsonObject.optString("moduleType");

        JSONArray cateJSONArray = jsonObject.optJSONArray("cateList");
        // cateList stays null when the array is missing or empty, so callers must handle null as
        // well as an empty list. When the array has elements but none is an object with a cateId,
        // the result is an empty list.
        if (cateJSONArray != null && cateJSONArray.length() > 0)
        {
            int cateListSize = cateJSONArray.length();
            cateList = new ArrayList<QuickPhraseModule>();
            for (int i= 0; i < cateListSize; i++)
            {
                JSONObject cateJSONObject = cateJSONArray.optJSONObject(i);
                // A non-object element gives null here and is skipped without creating a category.
                if (cateJSONObject != null)
                {
                    QuickPhraseModule category = new QuickPhraseModule();
                    category.readFromJson(cateJSONObject);
                    //只保留有cateId的分类
                    if (!TextUtils.isEmpty(category.cateId))
                    {
                        cateList.add(category); 
                    }
                }
            }
        }
    }
}
