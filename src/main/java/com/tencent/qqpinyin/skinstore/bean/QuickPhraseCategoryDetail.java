/*
 * Parses one phrase category: its plain fields, a user list and a list of types, each type
 * carrying its own words. The raw JSON object is kept in json alongside the parsed fields. Types
 * and words without an id are dropped, while users are added without any filter.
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
 * 短语分类详情
 */
public class QuickPhraseCategoryDetail implements IEntity {

    public String cateVer;
    public String cateId;
    public String cateName;
    public String cateLogo;
    public String packageName;
    public List<QuickPhraseUserInfo> users;
    public List<QuickPhraseCategoryType> types;

    public JSONObject json;
    /**
     * Starts at "0" and is not touched by readFromJson.
     */
    public String localVersion = "0";

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if (json == null) return;

        this.json = json;

        cateVer = json.optString("cateVer");
        cateId = json.optString("cateId");
        cateName = json.optString("cateName");
        cateLogo = json.optString("cateLogo");
        packageName = json.optString("packageName");

        JSONArray usersArray = json.optJSONArray("userList");
        // users and types stay null when their arrays are absent or empty.
        if (usersArray != null && usersArray.length() > 0) {
            users = new ArrayList<QuickPhraseUserInfo>();

            QuickPhraseUserInfo user;
            JSONObject userJson;
            int size = usersArray.length();
            for (int i=0; i<size; i++) {
                userJson = usersArray.optJSONObject(i);
                user = new QuickPhraseUserInfo();
                user.readFromJson(userJson);
                users.add(user);
            }
        }

        JSONArray typesArray = json.optJSONArray("typeList");
        if (typesArray != null && typesArray.length() > 0) {
            types = new ArrayList<QuickPhraseCategoryType>();

            QuickPhraseCategoryType categoryType;
            JSONObject typeJson;
            int size = typesArray.length();
            for (int i=0; i<size; i++) {
                typeJson = typesArray.optJSONObject(i);
                categoryType = new QuickPhraseCategoryType();
                categoryType.readFromJson(typeJson);
                // A null array entry leaves typeId null and is skipped here, which also keeps
                // typeJson non-null on the next line.
                if (!TextUtils.isEmpty(categoryType.typeId)) {
                    // Words come from the same type object, because
                    // QuickPhraseCategoryType.readFromJson reads only its own three fields.
                    categoryType.words = parseWords(typeJson.optJSONArray("wordList"));
                    types.add(categoryType);
                }
            }
        }
    }

    private static List<QuickPhraseCategoryWord> parseWords(JSONArray wordsArray) throws AppException {

        // Returns null for a missing or empty array, but an empty list when every entry lacks a
        // wordId, so callers should treat both as no words.
        if (wordsArray == null || wordsArray.length() <= 0) return null;

        int size = wordsArray.length();

        List<QuickPhraseCategoryWord> wordList = new ArrayList<QuickPhraseCategoryWord>();

        JSONObject wordJson;
        QuickPhraseCategoryWord word;
        for (int i=0; i<size; i++) {
            wordJson = wordsArray.optJSONObject(i);
            word = new QuickPhraseCategoryWord();
            word.readFromJson(wordJson);
            if (!TextUtils.isEmpty(word.wordId)) {
                wordList.add(word);
            }
        }
        return wordList;
    }
}
