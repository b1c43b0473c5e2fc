package com.tencent.qqpinyin.tinker.config;

import com.tencent.qqpinyin.BuildConfig;

/**
 * Whether hot patches are taken at all: release builds take them, debug builds do not.
 */
public class TinkerConfig {

    public static boolean isEnabled() {
        return !BuildConfig.DEBUG;
    }
}
