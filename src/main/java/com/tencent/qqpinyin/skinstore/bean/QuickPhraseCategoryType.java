/*
 * Holds one type inside a phrase category. readFromJson fills only the id, name and needShare;
 * words is set by QuickPhraseCategoryDetail.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 短语分类下类型
 */
public class QuickPhraseCategoryType implements IEntity {

    public String typeId;
    public String typeName;
    public String needShare;
    public List<QuickPhraseCategoryWord> words;

    /**
     * Not read from JSON; stays false until set elsewhere.
     */
    public boolean checked;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if (json == null) return;

        typeId = json.optString("typeId");
        typeName = json.optString("typeName");
        needShare = json.optString("needShare");
    }
}
