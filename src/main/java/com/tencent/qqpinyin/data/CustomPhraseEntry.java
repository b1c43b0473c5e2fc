/*
 * Holds one custom phrase entry (a phrase, its input code, its candidate position and an action
 * code) and can fill itself from the JSON objects exchanged during sync. Equality and hashing
 * cover all four fields, so a set keeps entries that differ only in action as separate items.
 * Ordering compares input codes.
 */
package com.tencent.qqpinyin.data;

import org.json.JSONObject;

/**
 * 自定义词条类 用于接收或写入服务器的同步请求
 * 
 *
 */
public class CustomPhraseEntry implements Comparable {
    public String phrase; // 自定义词汇
    public String inputString; // 自定义词汇编码
    /**
     * Starts at 1, but the JSON constructor overwrites it, and optInt yields 0 when the key is
     * absent.
     */
    public int candPosition = 1; // 自定义词汇候选序号
    public int action = 0;

    @Override
    public int compareTo(Object o) {
        return compareInput((CustomPhraseEntry) o);
    }

    public CustomPhraseEntry() {
    }

    public CustomPhraseEntry(JSONObject entryJson) {
        fromJson(entryJson);
    }

    /**
     * Reads the "candPostion" key, the same spelling CustomPhraseSync.toJson writes. Missing
     * string keys become empty strings through optString and missing ints become 0. A null object
     * leaves every field at its default.
     */
    private CustomPhraseEntry fromJson(JSONObject entryJson) {
        if (null == entryJson) {
            return null;
        }
        setInputString(entryJson.optString("inputString"));
        setPhrase(entryJson.optString("phrase"));
        setCandPosition(entryJson.optInt("candPostion"));
        setAction(entryJson.optInt("action"));
        return this;
    }

    /**
     * A null argument, or one without an input code, sorts this entry after it (returns 1).
     * Otherwise the input codes are compared lexicographically, so this entry's inputString must
     * be non-null whenever its phrase is non-null.
     */
    public int compareInput(CustomPhraseEntry entry) {
        if (entry == null || entry.inputString == null) {
            return 1;
        } else if (this.phrase == null) {
            return -1;
        } else {
            return this.inputString.compareTo(entry.inputString);
        }
    }

    /**
     * Combines all four fields, the same ones equals checks. Changing any field after the entry is
     * in a HashSet changes its hash, so fields must be set before inserting.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + action;
        result = prime * result + candPosition;
        result = prime * result
                        + ((inputString == null) ? 0 : inputString.hashCode());
        result = prime * result + ((phrase == null) ? 0 : phrase.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CustomPhraseEntry other = (CustomPhraseEntry) obj;
        if (action != other.action)
            return false;
        if (candPosition != other.candPosition)
            return false;
        if (inputString == null) {
            if (other.inputString != null)
                return false;
        } else if (!inputString.equals(other.inputString))
            return false;
        if (phrase == null) {
            if (other.phrase != null)
                return false;
        } else if (!phrase.equals(other.phrase))
            return false;
        return true;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getInputString() {
        return inputString;
    }

    public void setInputString(String inputString) {
        this.inputString = inputString;
    }

    public int getCandPosition() {
        return candPosition;
    }

    public void setCandPosition(int candPosition) {
        this.candPosition = candPosition;
    }

    public void setAction(int action) {
        this.action = action;
    }

}
