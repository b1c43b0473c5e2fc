/*
 * Reads a category id and its contributor list. Each array entry is parsed with
 * QuickPhraseAuthorInfo, and only entries with a non-empty userId are kept.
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
 * 快捷短语贡献者数据列表
 */
public class QuickPhraseAuthorList implements IEntity {

    public String cateId;
    public List<QuickPhraseAuthorInfo> authors;

    @Override
    public void readFromJson(JSONObject json) throws AppException {

        if (json == null) return;

        cateId = json.optString("cateId");

        JSONArray authorsArray = json.optJSONArray("authorList");
        // authors stays null when the array is missing or empty, so callers must check for null
        // before iterating.
        if (authorsArray != null && authorsArray.length() > 0) {
            authors = new ArrayList<QuickPhraseAuthorInfo>();

            int size = authorsArray.length();
            JSONObject authorJson;
            QuickPhraseAuthorInfo authorInfo;
            for (int i=0; i<size; i++) {
                authorJson = authorsArray.optJSONObject(i);
                authorInfo = new QuickPhraseAuthorInfo();
                authorInfo.readFromJson(authorJson);
                // A null array entry parses to an info with a null userId, so this check drops it.
                if (!TextUtils.isEmpty(authorInfo.userId)) {
                    authors.add(authorInfo);
                }
            }
        }
    }
}
