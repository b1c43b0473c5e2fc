/*
 * String-keyed value table: int lookup with a default, index of a value, string by index, removal
 * by index and clearing.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface KeyMapper {
    int getIntValue(String key, int defaultValue);
    int indexOfKey(String value);
    void clearValues();
    boolean hasKey(String key);
    void removeValue(int index);
    String getStringValue(int index);
}
