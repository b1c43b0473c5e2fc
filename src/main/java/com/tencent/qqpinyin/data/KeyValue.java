/*
 * Mutable pair of a String key and an untyped value. The fields are package-private, so code in
 * this package can also set them directly.
 */
package com.tencent.qqpinyin.data;

public class KeyValue {
    String key;
    Object value;

    public KeyValue() {
    }

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
}
