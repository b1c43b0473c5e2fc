package com.tencent.qqpinyin.data;

import org.json.JSONObject;

public class WordEntry {
    private String word;
    private String pinyin;

    public WordEntry() {
    }

    /**
     * optString returns "" for missing keys, so word and pinyin are never null after JSON
     * construction. The no-argument constructor leaves both null.
     */
    public WordEntry(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    private WordEntry fromJson(JSONObject jsonObject) {
        setWord(jsonObject.optString("word"));
        setPinyin(jsonObject.optString("pinyin"));
        return this;
    }
}
