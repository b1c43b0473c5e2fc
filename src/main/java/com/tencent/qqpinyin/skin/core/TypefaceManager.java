/*
 * Loads and caches Typefaces by name, and keeps an indexed list of font styles whose sizes follow
 * a shared scale. The typeface and style caches are static, so all instances share them, and
 * clearTextCache empties them for every instance. Only QSIcon, QSIndicator and names starting with
 * sound/ have loaders; any other name that is not already cached gives null. setClipRect rescales
 * each registered style by the ratio of the new scale to the old one.
 */
package com.tencent.qqpinyin.skin.core;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.event.CenterPoint;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinRegistry;
import com.tencent.qqpinyin.skin.render.FontStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TypefaceManager
  implements SkinRegistry
{
  /**
   * Holds fonts loaded by name as well as the fallbacks stored under sound/ names.
   */
  private static HashMap<String, Typeface> typefaceCache = new HashMap();
  private static Map<FontSource, CenterPoint> styleCache = new HashMap();
  public Typeface iconFont;
  private List<FontSource> items = new ArrayList();
  private float scale = 1.0F;
  private SkinHost host;
  
  public TypefaceManager(SkinHost host, Context context)
  {
    this.host = host;
    
    // The indicator font is read from the app's data directory under the skin folder, while the
    // icon font comes from the app's assets.
    File indicatorFile = new File(context.getApplicationInfo().dataDir + context.getString(R.string.skin_file_folder) + "/" + "QSIndicator" + ".ttf");
    
    Typeface indicatorTypeface = null;
    if (context != null) {
      try
      {
        indicatorTypeface = Typeface.createFromFile(indicatorFile);
      }
      catch (Exception e)
      {
        // A failed load leaves the typeface null, and nothing is cached for it.
        e.printStackTrace();
      }
    }
    if (indicatorTypeface != null) {
      typefaceCache.put("QSIndicator", indicatorTypeface);
    }
    try
    {
      this.iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + "QSIcon" + ".ttf");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (this.iconFont != null) {
      typefaceCache.put("QSIcon", this.iconFont);
    }
  }
  
  public static Map<FontSource, CenterPoint> getStyleCache()
  {
    return styleCache;
  }
  
  @Override
  public final Typeface loadTypeface(String name)
  {
    Typeface typeface = null;
    // A key that is present with a null value falls through and is loaded again.
    if (typefaceCache.containsKey(name))
    {
      typeface = (Typeface)typefaceCache.get(name);
      if (typeface != null) {
        return typeface;
      }
    }
    typeface = loadTypeface(name, QQPYInputMethodApplication.getAppContext());
    return typeface;
  }
  
  public static Typeface getTypeface(String name)
  {
    Typeface typeface = null;
    if (typefaceCache.containsKey(name))
    {
      typeface = (Typeface)typefaceCache.get(name);
      if (typeface != null) {
        return typeface;
      }
    }
    typeface = loadTypeface(name, QQPYInputMethodApplication.getAppContext());
    return typeface;
  }
  
  public static Typeface loadTypeface(String name, Context context)
  {
    Typeface result = null;
    if ("QSIcon".equals(name))
    {
      result = createTypeface(context, 0, "fonts/" + name + ".ttf");
      if (result != null) {
        typefaceCache.put("QSIcon", result);
      }
    }
    else if ("QSIndicator".equals(name))
    {
      // If the file under the skin folder cannot be loaded, this falls back to a font bundled in
      // the assets.
      File indicatorFile = new File(context.getApplicationInfo().dataDir + context.getString(R.string.skin_file_folder) + "/" + "QSIndicator" + ".ttf");
      
      result = createTypeface(context, 1, indicatorFile.getAbsolutePath());
      if (result != null)
      {
        typefaceCache.put("QSIndicator", result);
      }
      else
      {
        result = createTypeface(context, 0, "custom_skin/fonts/0.ttf");
        if (result != null) {
          typefaceCache.put("QSIndicator", result);
        }
      }
    }
    else if ((name != null) && (name.startsWith("sound/")))
    {
      int skinIndex = SkinManager.getInstance().getKeyboardLayout();
      // With a layout index of 0 or less, the indicator font is returned and nothing is cached
      // under this name.
      if (skinIndex <= 0) {
        return getTypeface("QSIndicator");
      }
      result = createTypeface(context, 1, new File(context.getApplicationInfo().dataDir + context.getString(R.string.skin_file_folder) + "/" + name).getAbsolutePath());
      if (result == null)
      {
        // A failed load caches the indicator font under this name, so the file is not tried again
        // until the cache is cleared.
        Typeface defaultIndicator = getTypeface("QSIndicator");
        typefaceCache.put(name, defaultIndicator);
      }
      else
      {
        typefaceCache.put(name, result);
      }
      return (Typeface)typefaceCache.get(name);
    }
    return result;
  }
  
  // type 0 loads from the assets, type 1 from a file path
  private static Typeface createTypeface(Context context, int type, String assetPath)
  {
    Typeface result = null;
    switch (type)
    {
    case 0: 
      try
      {
        result = Typeface.createFromAsset(context.getAssets(), assetPath);
      }
      catch (Exception e) {}
      break;
    case 1: 
      try
      {
        // Failures in either branch are swallowed and give null.
        result = Typeface.createFromFile(new File(assetPath));
        return result;
      }
      catch (Exception e) {}
    }
    return result;
  }
  
  @Override
  public final FontSource getStyleAt(int index)
  {
    // -1, a cleared list, or an index past the end gives null.
    if ((index == -1) || (this.items == null) || (index >= this.items.size())) {
      return null;
    }
    return (FontSource)this.items.get(index);
  }
  
  @Override
  public final int getTextWidth(FontSource style)
  {
    // getTextWidth registers a style at scale 1.0, while getTextHeight uses the current scale.
    // Both return the index of an equal listed style if there is one, without rescaling it.
    return findOrAddItem(style, 1.0F);
  }
  
  private int findOrAddItem(FontSource style, float scale)
  {
    for (int i = 0; i < this.items.size(); i++) {
      if (((FontSource)this.items.get(i)).equals(style)) {
        return i;
      }
    }
    // A new style must be a FontStyle and is changed in place before it is stored. Base size is
    // set from descent and scale from ascent, each multiplied by the factor.
    FontStyle realItem = (FontStyle)style;
    realItem.setSize(realItem.getSize() * scale);
    realItem.setBaseSize(realItem.getDescent() * scale);
    realItem.setScale(realItem.getAscent() * scale);
    this.items.add(realItem);
    return this.items.size() - 1;
  }
  
  @Override
  public final int getTextHeight(FontSource style)
  {
    return findOrAddItem(style, this.scale);
  }
  
  @Override
  public final int getTextAscent(FontSource item)
  {
    // Appends without looking for duplicates or scaling.
    this.items.add(item);
    return this.items.size() - 1;
  }
  
  @Override
  public final void setClipRect(float left, float top, float width, float height)
  {
    // The smaller of the two factors is used. With left 1.2 and top 0.9 this gives 0.9, and for a
    // 320x240 area that becomes 0.9 * 1.16 = 1.044.
    float realScale = left;
    if (top < left) {
      realScale = top;
    }
    if ((height == 240.0F) && ((width == 420.0F) || (width == 320.0F) || (width == 432.0F))) {
      realScale = (float)(realScale * 1.16D);
    } else if ((height == 320.0F) && (width == 480.0F)) {
      realScale = (float)(realScale * 1.06D);
    }
    // Styles already scaled by the old value are multiplied by the ratio: going from 1.0 to 0.9
    // multiplies each size by 0.9, then going to 1.8 multiplies by 2.
    float scaleRate = realScale / this.scale;
    this.scale = realScale;
    if (this.items != null)
    {
      int len = this.items.size();
      for (int i = 0; i < len; i++)
      {
        FontStyle realItem = (FontStyle)this.items.get(i);
        realItem.setSize(realItem.getSize() * scaleRate);
        realItem.setBaseSize(realItem.getDescent() * scaleRate);
        realItem.setScale(realItem.getAscent() * scaleRate);
      }
    }
    // Cleared on every call, even when the scale did not change.
    styleCache.clear();
  }
  
  @Override
  public final void clearTextCache()
  {
    if (this.items != null)
    {
      this.items.clear();
      // After this, getStyleAt returns null; the static caches are emptied for every instance.
      this.items = null;
    }
    if (typefaceCache != null) {
      typefaceCache.clear();
    }
    if (styleCache != null) {
      styleCache.clear();
    }
    this.iconFont = null;
  }
}
