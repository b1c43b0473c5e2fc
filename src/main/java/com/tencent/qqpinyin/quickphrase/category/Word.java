/*
 * Holds one phrase; fromJson copies its id, content and sequence from a JSON object, leaves absent
 * keys at the opt defaults, and stamps the caller's category id.
 */
package com.tencent.qqpinyin.quickphrase.category;

import org.json.JSONObject;

public class Word {
    public String wordId;
    public String wordContent;
    public int seq;
    public String categoryId;

    public static Word fromJson(JSONObject wordObj, String categoryId) {
        Word word = new Word();
        word.categoryId = categoryId;
        word.wordId = wordObj.optString("wordId");
        word.wordContent = wordObj.optString("wordContent");
        word.seq = wordObj.optInt("wordSeq");
        return word;
    }
}
