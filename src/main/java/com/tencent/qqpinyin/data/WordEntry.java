package com.tencent.qqpinyin.data;

import org.json.JSONObject;

/**
 * A word and its pinyin; as an emoji, code is its Unicode code points ("1f600-1f3fb"), label its
 * SoftBank code, pinyin its picture file name, hint its compatibility level, frequency 1 puts the
 * picture in the emoji folder on storage (else in the assets), and flags the count chosen in the
 * count balloon.
 */
public class WordEntry {
    private String word;
    public String pinyin;
    public String code;
    public String label;
    public String hint;
    public int frequency;
    public int flags;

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
