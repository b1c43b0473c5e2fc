package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * Publishes the keyboard's component registry, set once when the skin controller starts, to code
 * that is built without a host at hand.
 */
public class ComponentsHolder {

    private static volatile SkinComponents components;

    public static void set(SkinComponents skinComponents) {
        components = skinComponents;
    }

    public static SkinComponents get() {
        return components;
    }
}
