/*
 * Renders a layout element once, at a given size and padding, into an ARGB bitmap. It registers
 * that bitmap as an image resource wrapped in a new ImageRender element, and remembers the
 * resulting element index under a 64-bit key. obtainElementId returns the remembered index on
 * later calls with the same element, size and padding sum. removeByKey rebuilds the same key from
 * a string of the form index_width_height_padding. That is how the entry is dropped when the baked
 * bitmap leaves DrawableManager's cache.
 */
package com.tencent.qqpinyin.skin.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.render.ImageRender;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public final class ElementBitmapCache
  {
    private Map<Long, Integer> keyToId = new HashMap();
    private SkinHost host;
    
    public ElementBitmapCache(SkinHost manager)
    {
      this.host = manager;
    }
    
    public final Integer obtainElementId(int elementIndex, FloatRect frame, int paddingX, int paddingY, int paddingW, int paddingH)
    {
      // Sizes come from truncated edges: x 10.6 with width 20.0 gives 30 - 10 = 20.
      int regionW = (int)(frame.x + frame.width) - (int)frame.x;
      int regionH = (int)(frame.y + frame.height) - (int)frame.y;
      // four 16-bit fields packed into one key: element, width, height, padding sum
      long key = 0L;
      key |= (long)elementIndex & 65535L;
      key <<= 16L;
      key |= (long)regionW & 65535L;
      key <<= 16L;
      key |= (long)regionH & 65535L;
      key <<= 16L;
      // Only the low 16 bits of each field count, and paddings with the same total share one
      // entry. Element 3 at 40x20 with padding sum 4 packs as 3<<48 | 40<<32 | 20<<16 | 4.
      key |= (long)(paddingX + paddingY + paddingW + paddingH) & 65535L;
      
      Integer cachedId = (Integer)this.keyToId.get(Long.valueOf(key));
      if (cachedId == null)
      {
        int finalId = elementIndex;
        float width = regionW;float height = regionH;
        RenderItem element = this.host.getCtrlManager().getLayoutManager().getItemAt(elementIndex);
        // A missing element is cached as -1, so it is not looked up again under this key.
        if (element == null)
        {
          finalId = -1;
        }
        else if (element.getPriority() != 6)
        {
          Bitmap bitmap = Bitmap.createBitmap((int)width + paddingX + paddingW, (int)height + paddingY + paddingH, Bitmap.Config.ARGB_8888);
          
          Canvas aCanvas = new Canvas(bitmap);
          QSCanvas qsCanvas = new QSCanvas(aCanvas);
          FloatRect aFrame = new FloatRect(paddingX, paddingY, width, height);
          
          // setPriority stores the draw alpha (getPriority is the element's fixed type), so the
          // element is baked at the keyboard's 0-255 alpha.
          element.setPriority(FloatingKeyboardController.getAlphaValue());
          element.drawItem(qsCanvas, aFrame, this.host.getCtrlManager().getLayoutManager());
          
          // This string must carry the same four numbers, in the same order, as the packed key, or
          // removeByKey cannot find the entry.
          String keyId = String.format("%d_%d_%d_%d", new Object[] { Integer.valueOf(elementIndex), Integer.valueOf((int)width), Integer.valueOf((int)height), Integer.valueOf(paddingX + paddingY + paddingW + paddingH) });
          
          int resourceId = this.host.getCtrlManager().getImageManager().putBitmap(keyId, bitmap);
          ImageRender imageElement = new ImageRender(this.host);
          imageElement.bindEntry(resourceId);
          imageElement.setRegion(new FloatRect(0.0F, 0.0F, width + paddingX + paddingW, height + paddingY + paddingH));
          
          // indexOfItem returns the index of an equal existing item or appends the new
          // ImageRender. That index is what callers receive.
          finalId = this.host.getCtrlManager().getLayoutManager().indexOfItem(imageElement);
        }
        cachedId = Integer.valueOf(finalId);
        this.keyToId.put(Long.valueOf(key), cachedId);
      }
      return cachedId;
    }
    
    public final boolean removeByKey(String keyId)
    {
      boolean result = false;
      Scanner scanner = new Scanner(keyId);
      scanner.useDelimiter("_");
      long searchPrefixKey = 0L;
      // Reads four integers and shifts before each one, so the packed result matches
      // obtainElementId. Fewer than four integers returns false.
      for (int i = 0; i < 4; i++)
      {
        if (scanner.hasNextInt())
        {
          searchPrefixKey <<= 16L;
          searchPrefixKey |= scanner.nextInt() & 0xFFFF;
        }
        else
        {
          return result;
        }
      }
      if (this.keyToId.containsKey(Long.valueOf(searchPrefixKey)))
      {
        this.keyToId.remove(Long.valueOf(searchPrefixKey));
        result = true;
      }
      return result;
    }
    
    public final void clear()
    {
      this.keyToId.clear();
    }
  }
