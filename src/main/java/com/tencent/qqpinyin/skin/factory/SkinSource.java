/*
 * Declares what a skin source supplies: background bitmasks by name, a primary color, and
 * dimension updates.
 */
package com.tencent.qqpinyin.skin.factory;

import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;

import java.util.Map;

public interface SkinSource {

    Map<String, ElementRegistryImpl.Bitmask> isBackgroundSkin();

    int getPrimaryColor();

    void applyDimension(int width, int height);
}
