package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.impl.SkinBitmapCache;

/**
 * Groups the skin's shared managers together with the bitmap cache.
 */
public interface ComponentRegistry {
    ElementRegistry getTouchHandler();

    ImageManager getCandidates();

    FontManager getMenu();

    KeyValueStore getAnimation();

    ItemList getLayoutHelper();

    SkinRenderer getFontHelper();

    SkinBitmapCache getSkinCache();
}
