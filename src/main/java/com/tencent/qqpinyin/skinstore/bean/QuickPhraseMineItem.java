/*
 * Holds one type entry of the user's phrase list, read from JSON together with its words. Fields
 * such as mode, sortOrder, price and checked are not read from JSON and keep their defaults or
 * constructor value.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickPhraseMineItem implements IEntity {

    public String typeId;
    public String typeVer;
    public String typeName;
    public String typeStatus;
    public String authorName;
    public String orderTime;
    public List<QuickPhraseMineWord> words;

    public String firstWordContent;

    /**
     * Set only through the int constructor; the no-argument constructor leaves it at 0.
     */
    public int mode;
    public String sortOrder = "0";
    public String description = "";
    public String price = "0";
    public boolean checked;
    /**
     * Filled by the mine screen for its own cards, not from JSON.
     */
    public String coverUrl;
    public String downloadedCount;
    public String unPublishCount;

    public QuickPhraseMineItem() {
    }

    public QuickPhraseMineItem(int mode) {
        this.mode = mode;
    }

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if (json == null) return;

        typeId = json.optString("typeId");
        typeVer = json.optString("typeVer");
        typeName = json.optString("typeName");
        typeStatus = json.optString("typeStatus");
        authorName = json.optString("authorName");
        orderTime = json.optString("orderTime");

        JSONArray wordsArray = json.optJSONArray("wordList");
        if (wordsArray != null && wordsArray.length() > 0) {
            words = new ArrayList<QuickPhraseMineWord>();

            int size = wordsArray.length();
            JSONObject wordJson;
            QuickPhraseMineWord mineWord;
            for (int i=0; i<size; i++) {
                wordJson = wordsArray.optJSONObject(i);
                mineWord = new QuickPhraseMineWord();
                mineWord.readFromJson(wordJson);
                // Words without a wordId are not kept in words.
                if (!TextUtils.isEmpty(mineWord.wordId)) {
                    words.add(mineWord);
                }
                // firstWordContent comes from array index 0 even when that word was dropped above.
                // If that entry is not an object, readFromJson returns early and firstWordContent
                // stays null. It is also null when the array is absent or empty.
                if (i == 0) {
                    firstWordContent = mineWord.wordContent;
                }
            }
        }
    }
}
