/*
 * Indexed and keyed string store: strings and ints are read by position, strings by key or name,
 * pairs by two ints, and putString returns a boolean result.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface CandidateList {
    String getStringByKey(String key);
    String getStringAt(int index);
    int getLengthAt(int index);
    boolean putString(int index, String value);
    String getStringByName(String name);
    int getSize();
    int getIntAt(int index);
    int getIntPair(int first, int second);
    String getStringPair(int first, int second);
}
