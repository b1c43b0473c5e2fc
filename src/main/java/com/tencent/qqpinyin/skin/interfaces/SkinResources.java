/*
 * Groups seven resource tables, each behind its own getter; choose by return type (SkinRegistry,
 * KeyMapper, ResourceProvider, ElementBitmapCache, GlyphProvider, SkinRenderTable, SkinItemTable),
 * since the getter names differ from the types.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.core.ElementBitmapCache;

public interface SkinResources {
    SkinRegistry getTextManager();
    KeyMapper getKeyMapper();
    ResourceProvider getImageManager();
    ElementBitmapCache getConfigManager();
    GlyphProvider getSlotManager();
    SkinRenderTable getLayoutManager();
    SkinItemTable getAddressManager();
}
