/*
 * Groups the lookups for the skin's shared services: the element registry, images, fonts, a
 * key-value store, the item list, a renderer and the bitmap cache.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.impl.SkinBitmapCache;

public interface ComponentRegistry {
    ElementRegistry getElementRegistry();

    ImageManager getImageManager();

    FontManager getFontManager();

    KeyValueStore getKeyValueStore();

    ItemList getItemList();

    SkinRenderer getFontHelper();

    SkinBitmapCache getBitmapCache();
}
