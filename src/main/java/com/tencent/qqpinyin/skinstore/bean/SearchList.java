/*
 * Parses a skin search response into a list of SkinRecommendList.SkinItem objects and a flag
 * telling whether the search was by picture. Each element of the search array is mapped here field
 * by field. The four feature flags are set only when their integer value equals 1.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索列表的主要数据结构，即搜索列表
 * 
 */
public class SearchList implements IEntity
{
    /** 搜索列表 */
    public List<SkinRecommendList.SkinItem> skins;
    
    /** 
     * 是否是图片搜索
     */
    public boolean picSearch;
 
    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        JSONArray skinJSONArray = jsonObject.optJSONArray("search");
        
        // picSearch is true only for the integer 1. A missing key gives 0 and therefore false.
        picSearch = (jsonObject.optInt("is_pic_search") == 1);
        // skins stays null when the search array is missing or empty. Otherwise items are kept in
        // server order with no filtering, even when skin_id is missing and defaults to 0.
        if (skinJSONArray != null && skinJSONArray.length() > 0)
        {
            int skinSize = skinJSONArray.length();
            skins = new ArrayList<SkinRecommendList.SkinItem>();
            for (int i = 0; i < skinSize; i++)
            {
                JSONObject skinJSONObject = skinJSONArray.optJSONObject(i);
                SkinRecommendList.SkinItem skin = new SkinRecommendList.SkinItem();
                skin.skinId = skinJSONObject.optLong("skin_id");
                skin.skinName = skinJSONObject.optString("skin_name");
                skin.previewUrl = skinJSONObject.optString("preview");
                // 3D 音效 动效  自定义
                skin.isSound = (skinJSONObject.optInt("is_sound", 0) == 1);
                skin.isAnimation = (skinJSONObject.optInt("is_animation", 0) == 1);
                skin.is3d = (skinJSONObject.optInt("is3d", 0) == 1);
                skin.isDiy = (skinJSONObject.optInt("is_dey", 0) == 1);
                
                skins.add(skin);
            }
        }
    }

}
