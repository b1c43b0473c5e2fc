package com.tencent.qqpinyin.skin.ini;

/**
 * The colour values a skin's resource set holds for its toolboard: tint, dim, shadow and base.
 */
public interface ResourceRef {
    int getTintValue();

    int getDimValue();

    int getShadowValue();

    int getBaseValue();
}
