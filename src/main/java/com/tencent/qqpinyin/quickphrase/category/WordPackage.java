/*
 * Holds one package of phrases within a category. fromJson reads the package's scalar fields from
 * a JSON object and records the category index and parent version passed in by the caller. It
 * leaves the words list empty.
 */
package com.tencent.qqpinyin.quickphrase.category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WordPackage {
    public long version;
    public long parentVersion;
    public String name;
    public String typeId;
    public String author;
    public int status;
    public int needShare;
    public int categoryIndex;
    public long orderTime;
    /** Position within its category. */
    public int order;
    public List<Word> words = new ArrayList<>();

    /**
     * No key is required: absent numbers read as 0 and absent strings take optString's default, so
     * a missing "typeVer" yields version 0 instead of an error.
     */
    public static WordPackage fromJson(JSONObject typeObj, int categoryIndex, long parentVersion) {
        WordPackage wordPackage = new WordPackage();
        wordPackage.typeId = typeObj.optString("typeId");
        wordPackage.version = typeObj.optLong("typeVer");
        wordPackage.name = typeObj.optString("typeName");
        wordPackage.status = typeObj.optInt("typeStatus");
        wordPackage.author = typeObj.optString("authorName");
        wordPackage.orderTime = typeObj.optLong("orderTime");
        wordPackage.needShare = typeObj.optInt("needShare");
        wordPackage.categoryIndex = categoryIndex;
        wordPackage.parentVersion = parentVersion;
        return wordPackage;
    }
}
