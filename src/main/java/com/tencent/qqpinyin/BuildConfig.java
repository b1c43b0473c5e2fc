package com.tencent.qqpinyin;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
