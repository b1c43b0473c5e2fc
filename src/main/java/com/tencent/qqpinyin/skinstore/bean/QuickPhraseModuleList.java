/*
 * Parses the module list into one flat list in which each accepted module is followed directly by
 * its own categories. readFromJson walks moduleList and keeps modules with a non-empty moduleId.
 * For each kept module it calls parseCategories on that module's cateList and appends the result
 * right after it. parseCategories sets each category's cateKind from the parent moduleType, so a
 * category's kind depends on the module it came from.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷开启、广场等模块信息
 * 
 */
public class QuickPhraseModuleList implements IEntity
{

    /** 模块列表，其中也合入了各模块cateList中的分类 */
    public List<QuickPhraseModule> modules;

     @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        JSONArray moduleJSONArray = jsonObject.optJSONArray("moduleList");
        // modules stays null when moduleList is missing or empty. A module without a moduleId is
        // dropped together with all of its categories, because categories are only parsed inside
        // the accepted branch.
        if (moduleJSONArray != null && moduleJSONArray.length() > 0)
        {
            int moduleListSize = moduleJSONArray.length();
            modules = new ArrayList<QuickPhraseModule>();
            for (int i= 0; i < moduleListSize; i++)
            {
                JSONObject moduleJSONObject = moduleJSONArray.optJSONObject(i);
                if (moduleJSONObject != null)
                {
                    QuickPhraseModule module = new QuickPhraseModule();
                    module.readFromJson(moduleJSONObject);
                    //只保留有moduleId的模块
                    if (!TextUtils.isEmpty(module.moduleId))
                    {
                        modules.add(module); 
                        
                        //模块中的分类合入模块列表
                        List<QuickPhraseModule> categories = parseCategories(moduleJSONObject.optJSONArray("cateList"), module.moduleType);
                        if (CollectionUtils.isNotEmpty(categories))
                        {
                            modules.addAll(categories);
                        }
                    }
                }
            }
        }
    }

     /**
      * 解析模块中包含的分类，按模块类型设置分类类别
      */
    private static List<QuickPhraseModule> parseCategories(JSONArray cateJSONArray, String categoryType) throws AppException
    {
        List<QuickPhraseModule> categories = new ArrayList<QuickPhraseModule>();
        if (cateJSONArray != null && cateJSONArray.length() > 0)
        {
            int cateListSize = cateJSONArray.length();
            for (int i= 0; i < cateListSize; i++)
            {
                JSONObject cateJSONObject = cateJSONArray.optJSONObject(i);
                if (cateJSONObject != null)
                {
                    QuickPhraseModule category = new QuickPhraseModule();
                    category.readFromJson(cateJSONObject);
                    //只保留有cateId的分类
                    if (!TextUtils.isEmpty(category.cateId))
                    {
                        // A parent moduleType of "2" gives cateKind 1, and any other value,
                        // including an empty one, gives 2. For example, a module of type "1" with
                        // two valid categories adds three entries: the module, then two categories
                        // with cateKind 2.
                        if ("2".equals(categoryType))
                        {
                            category.cateKind = 1;
                        }
                        else
                        {
                            category.cateKind = 2; 
                        }
                        categories.add(category); 
                    }
                }
            }
        }
        // This returns an empty list rather than null, so the caller's single emptiness check
        // covers both a missing array and an array with no valid categories.
        return categories;
    }
}
