/*
 * Describes one quick-phrase entry parsed from JSON, used both for a module and for a category
 * inside a module, so an object may carry module fields, cate fields or both. readFromJson copies
 * each string key of the same name, and missing keys become empty strings. cateKind is not read
 * from JSON and stays 0 unless QuickPhraseModuleList sets it from the parent module's type.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 快捷开启、广场等模块信息
 * 
 */
public class QuickPhraseModule implements IEntity
{

    /** 模块ID */
    public String moduleId;

    /** 模块名 */
    public String moduleName;
    
    /** 模块中展示的短语 */
    public String moduleWord;
    
    /** 模块如果展示更多应该进入的栏目 */
    public String moduleMore;
    
    /** 模块类型 */
    public String moduleType;
    
    /** 分类id*/
    public String cateId;

    /** 类型名称*/
    public String cateName;
    
    /** 包名*/
    public String packageName;

    /** 图片地址*/
    public String cateLogo;

    /** 特点*/
    public String cateFeature;
    
    /** 分类类别，值为1、2，由所属模块的类型决定（本地设置，不从json读取） */
    public int cateKind;
    
    /** 分类版本号 */
    public String cateVer;
    
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        // A null object returns before any field is touched, so the fields keep their earlier
        // values.
        if (jsonObject == null)
        {
            return;
        }
        //基本信息
        moduleId = jsonObject.optString("moduleId");

        moduleName = jsonObject.optString("moduleName");

        moduleWord = jsonObject.optString("moduleWord");
        
        moduleMore = jsonObject.optString("moduleMore");
        
        moduleType = jsonObject.optString("moduleType");
        
        // 分类信息
        cateId = jsonObject.optString("cateId");

        cateName = jsonObject.optString("cateName");
        
        packageName = jsonObject.optString("packageName");

        cateLogo = jsonObject.optString("cateLogo");
        
        cateFeature = jsonObject.optString("cateFeature");
        
        cateVer = jsonObject.optString("cateVer");
    }
}
