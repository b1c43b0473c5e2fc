package com.tencent.qqpinyin.skin.interfaces;

/**
 * Declares no methods and marks the holder of a skin's custom data list.
 */
public interface CustomDataManager {
}
