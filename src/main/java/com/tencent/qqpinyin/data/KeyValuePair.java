/*
 * Mutable pair of a String key and an untyped value; the fields are package-visible, so
 * same-package code may bypass the setters.
 */
package com.tencent.qqpinyin.data;

public final class KeyValuePair {
    String key;
    Object value;

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String str) {
        this.key = str;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object obj) {
        this.value = obj;
    }
}
