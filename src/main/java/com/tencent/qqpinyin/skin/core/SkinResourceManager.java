/*
 * Builds and owns the skin managers for one SkinHost and exposes them through the SkinResources
 * getters. The getters return null until init runs. release tears each manager down with its own
 * clear call and then nulls the field. The getters map to the fields as follows: getTextManager to
 * typefaces, getLayoutManager to elementList, getAddressManager to layouts, getSlotManager to
 * extras, getConfigManager to bitmapCache.
 */
package com.tencent.qqpinyin.skin.core;

import android.content.Context;

import com.tencent.qqpinyin.skin.interfaces.CustomRenderManager;
import com.tencent.qqpinyin.skin.interfaces.GlyphProvider;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.interfaces.SkinRegistry;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderTable;
import com.tencent.qqpinyin.skin.interfaces.SkinResources;

public final class SkinResourceManager
  implements SkinResources
{
  public KeyMapper theme;
  public ResourceProvider drawables;
  public SkinItemTable layouts;
  public SkinRenderTable elementList;
  public CustomRenderManager customRenders;
  public SkinRegistry typefaces;
  public GlyphProvider extras;
  public ElementBitmapCache bitmapCache;
  private SkinHost host;
  
  public final boolean init(SkinHost manager, Context context)
  {
    this.host = manager;
    this.typefaces = new TypefaceManager(this.host, context);
    this.theme = new CandidateStringPool();
    // Created after theme: DrawableManager's constructor reads getKeyMapper().
    this.drawables = new DrawableManager(this, context);
    this.layouts = new SkinTable(this.host);
    
    this.customRenders = new CustomRenderList();
    this.elementList = new RenderElementList(this.host);
    this.extras = new RenderItemList(this.host);
    this.bitmapCache = new ElementBitmapCache(this.host);
    // Every field was just assigned from a constructor, so this is true whenever no constructor
    // threw.
    return (this.typefaces != null) && (this.theme != null) && (this.drawables != null) && (this.layouts != null) && (this.customRenders != null) && (this.elementList != null) && (this.extras != null) && (this.bitmapCache != null);
  }
  
  public final void release()
  {
    if (this.theme != null)
    {
      this.theme.clearValues();
      this.theme = null;
    }
    if (this.drawables != null)
    {
      // Recycling evicts the bitmap cache, and its removal hook calls getConfigManager.
      // bitmapCache must therefore still be set here, which is why it is nulled last.
      this.drawables.recycle();
      this.drawables = null;
    }
    if (this.customRenders != null)
    {
      this.customRenders.onTick();
      this.customRenders = null;
    }
    if (this.layouts != null)
    {
      this.layouts.clearItems();
      this.layouts = null;
    }
    if (this.elementList != null)
    {
      this.elementList.clearItems();
      this.elementList = null;
    }
    if (this.typefaces != null)
    {
      this.typefaces.clearTextCache();
      this.typefaces = null;
    }
    if (this.extras != null)
    {
      this.extras.clearRenders();
      this.extras = null;
    }
    if (this.bitmapCache != null) {
      // Only the reference is dropped; the element cache's map is not cleared.
      this.bitmapCache = null;
    }
  }
  
  @Override
  public final SkinRegistry getTextManager()
  {
    return this.typefaces;
  }
  
  @Override
  public final ResourceProvider getImageManager()
  {
    return this.drawables;
  }
  
  @Override
  public final SkinRenderTable getLayoutManager()
  {
    return this.elementList;
  }
  
  @Override
  public final KeyMapper getKeyMapper()
  {
    return this.theme;
  }
  
  @Override
  public final SkinItemTable getAddressManager()
  {
    return this.layouts;
  }
  
  @Override
  public final GlyphProvider getSlotManager()
  {
    return this.extras;
  }
  
  @Override
  public final ElementBitmapCache getConfigManager()
  {
    return this.bitmapCache;
  }
}
