/*
 * Turns skin image files into Bitmaps and NinePatchDrawables and hands out integer ids for
 * DrawableInfo entries. getBitmap decodes a file under the skin folder when the cache has no
 * usable entry. getDrawable maps an info id to a file name through the skin's key mapper and
 * decodes the file once into the info. It then builds a nine-patch either from the image's own
 * chunk or from one encoded out of padding or fixed 30-pixel insets. When a bitmap leaves its
 * cache, the matching ElementBitmapCache entry is removed too. The alpha field is the night-mode
 * alpha that setRecycleEnabled pushes onto cached drawables.
 */
package com.tencent.qqpinyin.skin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinResources;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.transform.ArrayEncoder;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads skin images from ImeSkinController.skinFolderPath. Keeps two LRU caches, each with limit
 * 26214400 (25 * 1024 * 1024).
 */
public final class DrawableManager
  implements ResourceProvider
{
  /**
   * A position in this list is the resource id returned by putBitmap and getResourceId. The list
   * is null after recycle.
   */
  protected List<DrawableInfo> infos;
  protected SkinResources skin;
  protected KeyMapper resourceIndex;
  protected Context context;
  /**
   * True while cached drawables are held at the alpha field instead of 255. Only setRecycleEnabled
   * changes it.
   */
  private boolean nightMode = false;
  /**
   * The alpha applied to cached drawables while nightMode is on. setCacheSize writes it and
   * getCacheSize reads it.
   */
  private int alpha = 255;
  private LruCache<String, Bitmap> bitmapCache;
  private LruCache<String, CachedDrawable> drawableCache;
  
  public DrawableManager(SkinResources skin, Context context)
  {
    this.infos = new ArrayList();
    this.skin = skin;
    this.resourceIndex = skin.getKeyMapper();
    this.context = context;
    
    // Weighed in bytes as row bytes times height. A 100x50 ARGB_8888 bitmap counts 400 * 50 =
    // 20000 toward the limit.
    this.bitmapCache = new LruCache(26214400)
    {
      @Override
      protected final int sizeOf(Object valueObj)
      {
        Bitmap bitmap = (Bitmap)valueObj;
        return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
      }
      
      @Override
      protected final void entryRemoved(boolean evicted, Object keyObj, Object oldObj, Object newObj)
      {
        String key = (String)keyObj;
        Bitmap oldBitmap = (Bitmap)oldObj;
        
        // Keys that ElementBitmapCache stores here have the form element_width_height_padding.
        // removeByKey parses them back into its packed key, so that element is baked again next
        // time. File-name keys do not parse as four integers and remove nothing.
        DrawableManager.this.skin.getConfigManager().removeByKey(key);
        if (oldBitmap != null) {
          // Once recycled, a Bitmap returned earlier for this key is unusable. getBitmap decodes
          // again when it finds a recycled entry.
          oldBitmap.recycle();
        }
      }
    };
    this.drawableCache = new LruCache(26214400)
    {
      @Override
      protected final int sizeOf(Object valueObj)
      {
        DrawableManager.CachedDrawable cached = (DrawableManager.CachedDrawable)valueObj;
        // Counts pixels rather than bytes, so 26214400 is a pixel budget in this cache.
        return cached != null ? cached.getWidth() * cached.getHeight() : 0;
      }
      
      @Override
      protected final void entryRemoved(boolean evicted, Object keyObj, Object oldObj, Object newObj) {}
    };
  }
  
  @Override
  public final void setCacheSize(int size)
  {
    // Stores the night-mode alpha. It reaches cached drawables only at the next off-to-on change
    // in setRecycleEnabled; new drawables get their info's alpha instead.
    this.alpha = size;
  }
  
  @Override
  public final Bitmap getBitmap(String key)
  {
    Bitmap result = null;
    // A null or empty key returns null without touching the cache.
    if (TextUtils.isEmpty(key))
    {
      result = null;
    }
    else
    {
      result = (Bitmap)this.bitmapCache.get(key);
      // Reads the file only when the cache has no usable bitmap and the file exists.
      if (((result == null) || (result.isRecycled())) && (new File(ImeSkinController.skinFolderPath + key).exists()))
      {
        result = BitmapFactory.decodeFile(ImeSkinController.skinFolderPath + key);
        // A failed decode is not cached, so the next call tries again.
        if (result != null) {
          this.bitmapCache.put(key, result);
        }
      }
    }
    return result;
  }
  
  @Override
  public final Drawable getDrawable(DrawableInfo info, FloatRect rect)
  {
    Drawable result = null;
    Bitmap bmp = null;
    byte[] ninePatchChunk = null;
    // The info id indexes the key mapper's strings. The string found is both the file name
    // relative to the skin folder and the drawable cache key.
    String key = this.skin.getKeyMapper().getStringValue(info.getId());
    if (TextUtils.isEmpty(key))
    {
      result = null;
    }
    else
    {
      CachedDrawable cachedDrawable = (CachedDrawable)this.drawableCache.get(key);
      if (cachedDrawable == null) {
        cachedDrawable = null;
      }
      if (cachedDrawable != null)
      {
        // A cached drawable is reused when floating mode is off or no size is recorded. In
        // floating mode it is also reused when the rect is at least as large as the recorded size;
        // a smaller rect rebuilds the drawable at the smaller scale.
        if ((!FloatingKeyboardController.isFloatingEnabled()) || (info.minBounds == null)) {
          return cachedDrawable.getDrawable();
        }
        if (info.fitsMinBounds(rect.toRect())) {
          return cachedDrawable.getDrawable();
        }
      }
      boolean isOneHand = false;
      String originalKey = key;
      // For onehand_key.png, originalKey is key.png, since 8 is the prefix length. Either file
      // passes the existence check, but the decode reads only the unprefixed file.
      if (key.startsWith("onehand_"))
      {
        isOneHand = true;
        originalKey = key.substring(8, key.length());
      }
      if ((FileUtils.existsNonEmpty(ImeSkinController.skinFolderPath + key)) || (FileUtils.existsNonEmpty(ImeSkinController.skinFolderPath + originalKey)))
      {
        // Recorded before building, so later calls compare their rect against this size.
        info.minBounds = rect.toRect();
        // The decoded source stays on the info and is reused by every rebuild. It is not placed in
        // either cache.
        if (info.bitmap == null) {
          info.bitmap = BitmapFactory.decodeFile(ImeSkinController.skinFolderPath + (!isOneHand ? key : originalKey));
        }
        bmp = info.bitmap;
        if (bmp == null)
        {
          result = null;
        }
        else
        {
          NinePatchDrawable ninePatchDrawable;
          ninePatchChunk = bmp.getNinePatchChunk();
          // An image that carries its own nine-patch chunk is used as it is, with no scaling.
          if (NinePatch.isNinePatchChunk(ninePatchChunk))
          {
            ninePatchDrawable = new NinePatchDrawable(this.context.getResources(), bmp, ninePatchChunk, new Rect(), null);
            result = ninePatchDrawable;
          }
          else
          {
            Matrix matrix = new Matrix();
            // The factors only shrink the image. A 200-wide image in a 150-wide rect gives 0.75;
            // in a 300-wide rect it gives 1.0.
            float scalex = rect.width / bmp.getWidth();
            if (scalex > 1.0F) {
              scalex = 1.0F;
            }
            float scaley = rect.height / bmp.getHeight();
            if (scaley > 1.0F) {
              scaley = 1.0F;
            }
            // Type 7 uses the vertical factor on both axes, which keeps the aspect ratio.
            if (info.getType() == 7) {
              scalex = scaley;
            }
            // Outside floating mode the image is never scaled.
            if (!FloatingKeyboardController.isFloatingEnabled())
            {
              scaley = 1.0F;
              scalex = 1.0F;
            }
            matrix.postScale(scalex, scaley);
            // From here bmp is the scaled copy, while width and height below still come from the
            // unscaled source in info.bitmap.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            Rect Padding = new Rect();
            Rect oPadding = info.getPadding();
            int width = info.bitmap.getWidth();
            int height = info.bitmap.getHeight();
            // For type 7 the right and bottom paddings are insets from the edge, turned into
            // coordinates: width 100 with right padding 20 ends the stretch at 80. Type 5 paddings
            // are used as coordinates directly.
            if (info.getType() == 7)
            {
              Padding.left = oPadding.left;
              Padding.top = oPadding.top;
              Padding.right = (width - oPadding.right);
              Padding.bottom = (height - oPadding.bottom);
            }
            else if (info.getType() == 5)
            {
              Padding.left = oPadding.left;
              Padding.top = oPadding.top;
              Padding.right = oPadding.right;
              Padding.bottom = oPadding.bottom;
            }
            int[] xs;
            int[] ys;
            // Other types stretch between 30-pixel insets scaled with the image. At scalex 0.5 on
            // a 100-wide scaled bitmap, xs is {15, 85}.
            if ((info.getType() != 5) && (info.getType() != 7))
            {
              xs = new int[] { (int)(30.0F * scalex), (int)(bmp.getWidth() - 30.0F * scalex) };
              ys = new int[] { (int)(30.0F * scaley), (int)(bmp.getHeight() - 30.0F * scaley) };
            }
            else
            {
              // Adding 0.5 before the int cast rounds the value: padding 21 at scale 0.5 gives 11.
              xs = new int[] { (int)(Padding.left * scalex + 0.5D), (int)(Padding.right * scalex + 0.5D) };
              ys = new int[] { (int)(Padding.top * scaley + 0.5D), (int)(Padding.bottom * scaley + 0.5D) };
            }
            ninePatchChunk = ArrayEncoder.encode(xs, ys);
            // If the encoded chunk is not valid, nothing is returned or cached.
            if (NinePatch.isNinePatchChunk(ninePatchChunk))
            {
              ninePatchDrawable = new NinePatchDrawable(this.context.getResources(), bmp, ninePatchChunk, new Rect(0, 0, 0, 0), null);
              result = ninePatchDrawable;
            }
            else
            {
              ninePatchDrawable = null;
              result = null;
            }
          }
          if (result != null)
          {
            ninePatchDrawable.getPaint().setAntiAlias(true);
            
            // The cached size is taken from the scaled bitmap, which is what the drawable cache's
            // sizeOf counts.
            CachedDrawable cached = new CachedDrawable(result, bmp.getHeight(), bmp.getWidth());
            
            int alpha = info.getAlpha();
            // An alpha outside 0 to 255 leaves the drawable at its default.
            if ((alpha >= 0) && (alpha <= 255)) {
              cached.setAlpha(info.getAlpha());
            }
            this.drawableCache.put(key, cached);
          }
        }
      }
      else
      {
        result = null;
      }
    }
    return result;
  }
  
  @Override
  public final void setRecycleEnabled(boolean enabled)
  {
    // Only a change of state touches the cache. Turning it on applies the alpha field to every
    // cached drawable; turning it off restores 255.
    if (this.nightMode != enabled)
    {
      this.nightMode = enabled;
      Iterator<CachedDrawable> iterator = this.drawableCache.values().iterator();
      while (iterator.hasNext())
      {
        if (enabled) {
          iterator.next().setAlpha(this.alpha);
        } else {
          iterator.next().setAlpha(255);
        }
      }
    }
  }
  
  @Override
  public final void clearBitmaps()
  {
    // Evicting bitmaps recycles them, and entryRemoved also clears their ElementBitmapCache
    // entries.
    if ((this.bitmapCache != null) && (this.bitmapCache.size() > 0)) {
      this.bitmapCache.evictAll();
    }
    if ((this.drawableCache != null) && (this.drawableCache.size() > 0)) {
      this.drawableCache.evictAll();
    }
  }
  
  @Override
  public final void recycle()
  {
    // From here on getResourceById returns null for every index.
    this.infos = null;
    if (this.resourceIndex != null)
    {
      // Clears the key mapper the skin returned at construction, which is the same object the skin
      // holds.
      this.resourceIndex.clearValues();
      this.resourceIndex = null;
    }
    if ((this.bitmapCache != null) && (this.bitmapCache.size() > 0)) {
      this.bitmapCache.evictAll();
    }
    if ((this.drawableCache != null) && (this.drawableCache.size() > 0)) {
      this.drawableCache.evictAll();
    }
  }
  
  @Override
  public final int putBitmap(String key, Bitmap bmp)
  {
    // An empty key returns -1 and stores nothing.
    if (TextUtils.isEmpty(key)) {
      return -1;
    }
    this.bitmapCache.put(key, bmp);
    
    // Each call appends a new info, even for a key seen before. The returned id is its position in
    // infos; the info's own id is what indexOfKey gives for the key.
    DrawableInfo drawableInfo = new DrawableInfo();
    drawableInfo.id = this.resourceIndex.indexOfKey(key);
    
    this.infos.add(drawableInfo);
    return this.infos.size() - 1;
  }
  
  @Override
  public final int getResourceId(DrawableInfo info)
  {
    // Appends without checking for duplicates. The returned position is what getResourceById reads
    // back.
    this.infos.add(info);
    return this.infos.size() - 1;
  }
  
  @Override
  public final DrawableInfo getResourceById(int index)
  {
    if ((this.infos == null) || (index < 0) || (index >= this.infos.size())) {
      return null;
    }
    return (DrawableInfo)this.infos.get(index);
  }
  
  @Override
  public final int getCacheSize()
  {
    // Returns the night-mode alpha set by setCacheSize.
    return this.alpha;
  }
  
  /**
   * One skin image. Its id indexes the key mapper. Its type picks how stretch regions are built:
   * types 5 and 7 use padding, the rest use 30-pixel insets. After first use it also holds the
   * decoded source and the rect size it was last built for.
   */
  public static final class DrawableInfo
  {
    public static int MODE_CENTER = 0;
    public static int MODE_STRETCH = 1;
    public static int MODE_FIT = 2;
    int id;
    String key;
    private Bitmap bitmap;
    private Rect padding;
    private Rect minBounds;
    private Rect margin;
    private int alpha;
    private int offsetX = 0;
    private int offsetY = 0;
    private int counter = 0;
    public int type = 0;
    
    public final void setAlpha(int alpha)
    {
      this.alpha = alpha;
    }
    
    public final int getAlpha()
    {
      return this.alpha;
    }
    
    public final void setKey(String key)
    {
      this.key = key;
    }
    
    public final String getKey()
    {
      return this.key;
    }
    
    public final void setMargin(Rect margin)
    {
      this.margin = margin;
    }
    
    public final Rect getMargin()
    {
      return this.margin;
    }
    
    public final boolean fitsMinBounds(Rect rect)
    {
      // Needs minBounds to be set; getDrawable checks it for null before calling this.
      return (rect.width() >= this.minBounds.width()) && (rect.height() >= this.minBounds.height());
    }
    
    public final int getId()
    {
      return this.id;
    }
    
    public final void setId(int id)
    {
      this.id = id;
    }
    
    public final Rect getPadding()
    {
      return this.padding;
    }
    
    public final void setPadding(Rect padding)
    {
      this.padding = padding;
    }
    
    public final int getType()
    {
      return this.type;
    }
    
    public final void setType(int type)
    {
      this.type = type;
    }
  }
  
  /**
   * Pairs a drawable with the pixel size of its scaled bitmap, which the drawable cache uses as
   * the entry's weight.
   */
  final class CachedDrawable
  {
    private Drawable drawable;
    private int height;
    private int width;
    
    public CachedDrawable(Drawable drawable, int h, int w)
    {
      this.drawable = drawable;
      this.height = h;
      this.width = w;
    }
    
    public final Drawable getDrawable()
    {
      return this.drawable;
    }
    
    public final int getHeight()
    {
      return this.height;
    }
    
    public final int getWidth()
    {
      return this.width;
    }
    
    public final void setAlpha(int alpha)
    {
      this.drawable.setAlpha(alpha);
    }
  }
}
