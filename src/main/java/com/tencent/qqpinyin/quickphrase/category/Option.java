package com.tencent.qqpinyin.quickphrase.category;

public class Option {
    public String key;
    public String value;
    public int count;
    public int type;
}
