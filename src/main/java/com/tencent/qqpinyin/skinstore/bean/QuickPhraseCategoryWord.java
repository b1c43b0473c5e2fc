/*
 * Holds one phrase of a category type, reading its id, sequence and content as strings. A missing
 * key gives an empty string, and a null object leaves all three null.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 短语分类下type内的短语
 */
public class QuickPhraseCategoryWord implements IEntity {

    public String wordId;
    public String wordSeq;
    public String wordContent;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if (json == null) {
            return;
        }

        wordId = json.optString("wordId");
        wordSeq = json.optString("wordSeq");
        wordContent = json.optString("wordContent");
    }
}
