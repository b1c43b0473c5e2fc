/*
 * Builds Android drawables from image files in the skin folder and keeps them in an LRU cache
 * keyed by file name or path. getDrawableByName and getDrawable look in that cache first and
 * otherwise decode the file. getDrawable also turns plain bitmaps into nine-patch drawables by
 * scaling them and encoding stretch ranges. The elements list hands out integer indexes for
 * SkinElement entries through putBitmap and getImageIndex, and getImageKey reads them back. The
 * alpha field and nightMode flag are shared by all cached drawables: while nightMode is on,
 * existing and newly cached drawables get that alpha.
 */
package com.tencent.qqpinyin.skin.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.tencent.qqpinyin.bitmap2.BitmapLoader;
import com.tencent.qqpinyin.bitmap2.cache.BitmapMemoryCache;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.ComponentRegistry;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.transform.TableEncoder;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DrawableManager implements ImageManager {
	/**
	 * Per-image record. resourceId indexes a string in the key-value store that gives the file
	 * path, bitmap holds the decoded image once loaded, and region is the last target rectangle
	 * getDrawable built for; getDrawable applies size as alpha when it lies in 0..255.
	 */
	public static class SkinElement {
		public static int MODE_NONE = 0;
		public static int MODE_FIRST = 1;
		public static int MODE_SECOND = 2;
		int resourceId;
		String name;
		public int style = 0;
		private Bitmap bitmap;
		private Rect region;
		private int size;
		private Rect padding;
		private Rect margin;
		private int offsetX = 0;
		private int offsetY = 0;
		private int offsetZ = 0;

		public void setSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return this.size;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Path and name share one field, so setPath overwrites the name and getName returns the
		 * path.
		 */
		public void setPath(String path) {
			this.name = path;
		}

		public String getPath() {
			return this.name;
		}

		public void setMargin(Rect margin) {
			this.margin = margin;
		}

		public Rect getMargin() {
			return this.margin;
		}

		/**
		 * True when r is at least as wide and as tall as the stored region; region must already be
		 * set, which getDrawable does before decoding.
		 */
		public boolean fitsWithin(Rect r) {
			return (r.width() >= this.region.width())
					&& (r.height() >= this.region.height());
		}

		public int getResourceId() {
			return this.resourceId;
		}

		public void setResourceId(int id) {
			this.resourceId = id;
		}

		public Rect getPadding() {
			return padding;
		}

		public void setPadding(Rect padding) {
			this.padding = padding;
		}

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
		}
	}

	protected ComponentRegistry registry;

	private int alpha = 255;
	private boolean nightMode = false;
	protected Context context;

	/**
	 * Capacity of drawableCache in the units of sizeOf; the cast to int applies to maxMemory
	 * before the division by 8.
	 */
	public static final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
	static final int maxHeap = (int)Runtime.getRuntime().maxMemory();

    protected KeyValueStore skinTheme;
    private LruCache<String, CachedDrawable> drawableCache;
    protected List<SkinElement> elements;
	
    public DrawableManager(ComponentRegistry property, Context context) {
        this.elements = new ArrayList<SkinElement>();
        this.registry = property;
        this.skinTheme = registry.getKeyValueStore();
        this.context = context;
        
        // Entries weigh width times height, so the budget counts pixels rather than bytes;
        // eviction needs no extra cleanup.
        this.drawableCache = new LruCache<String, CachedDrawable>(cacheSize) {
         	@Override
        	protected int sizeOf(String key, CachedDrawable drawable) {
            	if(drawable != null)
            		return cachedSize(drawable);
                else
					return 0;
            }
            @Override
            protected void entryRemoved(boolean evicted, String key, CachedDrawable oldValue, CachedDrawable newValue){
            }
          };
	}

	@Override
	public void setImageCacheSize(int size) {
		// The value stored here is the alpha applied to drawables while nightMode is on, and
		// getCacheSize returns it.
		alpha = size;
	}

    private int cachedSize(CachedDrawable drawable) {
    	if(drawable != null)
    		return drawable.getHeight() * drawable.getWidth();
        else
			return 0;
    }
	
	@Override
	public Bitmap loadSkinBitmap(String name) {
		// Returns null for a null or empty name; otherwise the name is appended to the skin folder
		// path and loaded through BitmapLoader.
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		return BitmapLoader.loadFile(ImeSkinController.skinFolderPath + name);
	}
	
	@Override
	public Drawable getDrawableByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}

		// check cache first
		CachedDrawable cd = drawableCache.get(name);
		if (cd != null) {
			return drawableCache.get(name).getDrawable();
		}
		
		Drawable drawable = null;
		// Only a file that exists and is non-empty is decoded; otherwise drawable stays null and
		// null is returned.
		if (FileUtils.existsNonEmpty(ImeSkinController.skinFolderPath + name)) {
			drawable = Drawable.createFromPath(ImeSkinController.skinFolderPath + name);
		}

		// Only bitmap drawables are kept and cached; any other drawable type from createFromPath
		// is dropped and null is returned.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			byte[] np = bm.getNinePatchChunk();
			// A bitmap that carries a nine-patch chunk is rewrapped so it stretches by that chunk,
			// with an empty padding Rect.
			if (NinePatch.isNinePatchChunk(np)) {
				drawable = new NinePatchDrawable(context.getResources(), bm,
						np, new Rect(), null);
			}

			if (drawable != null) {
				CachedDrawable cached = new CachedDrawable(drawable,
						bm.getWidth(), bm.getHeight());
				drawableCache.put(name, cached);
			}
		} else {
			drawable = null;
		}
		
		return drawable;
	}
	
	@Override
	public Drawable loadDrawable(String name) {
		// Unlike getDrawableByName, this returns a drawable only when the bitmap has a nine-patch
		// chunk, and it puts nothing into drawableCache.
		Bitmap bm = loadSkinBitmap(name);
		if (bm == null) {
			return null;
		}

		byte[] np = bm.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(np)) {
                Drawable d = new NinePatchDrawable(context.getResources(), bm,
                                np, new Rect(), null);
                return d;
        }
        return null;
	}

	/**
	 * 获取指定宽度和高度的位图
	 */
	@Override
	public Drawable getDrawable(SkinElement element, FloatRect rect) {
		// The path is the key-value store string at the element's resourceId, and the cache is
		// keyed by that path alone, so one path shares a single cached drawable whatever the rect.
		String path = this.registry.getKeyValueStore().getStringAt(element.getResourceId());
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		CachedDrawable cd = getCachedDrawable(path, rect);
		if (cd != null) {
			// A cached drawable is reused when floating mode is off or the element has no region
			// yet. In floating mode it is reused only if the new rect is at least the size of the
			// last region; otherwise it is rebuilt.
			if (!FloatingKeyboardController.isFloatingEnabled() || element.region == null) {
				return cd.getDrawable();
			} else {
				if (element.fitsWithin(rect.toRect())) {
					return cd.getDrawable();
				}
			}
		}
		
		String appendPath = "";
		// A path with the onehand_ prefix is decoded from the file without the prefix, e.g.
		// onehand_key.png reads key.png.
		if (path.startsWith("onehand_")) {
			appendPath = path.substring("onehand_".length(), path.length());
		} else {
			appendPath = path;
		}
		if (!FileUtils.existsNonEmpty(ImeSkinController.skinFolderPath + path)
				&& !FileUtils.existsNonEmpty(ImeSkinController.skinFolderPath + appendPath)) {
			return null;
		}
		NinePatchDrawable drawable = null;
		// The region is recorded before decoding so that later calls can compare sizes in
		// fitsWithin.
		element.region = rect.toRect();
		// The decoded bitmap stays on the element and is reused on every later call, even for a
		// different rect.
		if (element.bitmap == null) {
			element.bitmap = BitmapFactory.decodeFile(ImeSkinController.skinFolderPath
					+ (path.startsWith("onehand_") ? appendPath : path));
		}
		if (element.bitmap == null) {
			return null;
		}
		
		Bitmap bitmap = element.bitmap;

		byte[] chunk = bitmap.getNinePatchChunk();

		if (NinePatch.isNinePatchChunk(chunk)) {
			drawable = new NinePatchDrawable(context.getResources(), bitmap,
					chunk, new Rect(), null);
		} else {
			// The scale factors only shrink: each is target size over bitmap size, capped at 1.
			// For example, rect width 60 on a 120-pixel bitmap gives 0.5, and on a 40-pixel bitmap
			// gives 1. Style 7 uses the height factor for both axes.
			Matrix matrix = new Matrix();
			float scaleWidth = rect.width / bitmap.getWidth();
			if (scaleWidth > 1) {
				scaleWidth = 1;
			}
			float scaleHeight = rect.height / bitmap.getHeight();
			if (scaleHeight > 1) {
				scaleHeight = 1;
			}
			if (element.getStyle() == 7) {
				scaleWidth = scaleHeight;
			}

			// Scaling happens only in floating mode; otherwise, or when either factor is 0, the
			// bitmap is copied at its own size.
			if (!FloatingKeyboardController.isFloatingEnabled() || scaleWidth == 0 || scaleHeight == 0) {
				scaleWidth = 1;
				scaleHeight = 1;
			}

			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// The stretch rect is measured on the unscaled element bitmap, which is why its
			// coordinates are multiplied by the scale factors below.
			Rect r = computeStretchRect(element);
			int[] stretchX;
			int[] stretchY;

			// Each pair is the start and end pixel of the stretchable band on one axis. Styles 5
			// and 7 scale the padding-derived rect with rounding, and other non-zero styles
			// stretch the whole bitmap.
			if (element.getStyle() != 0) {
				if (element.getStyle() == 5 || element.getStyle() == 7) {
					stretchX = new int[] { (int) (r.left * scaleWidth + 0.5), (int) (r.right * scaleWidth + 0.5) };
					stretchY = new int[] { (int) (r.top * scaleHeight + 0.5), (int) (r.bottom * scaleHeight + 0.5) };
				} else {
					stretchX = new int[] { 0, bitmap.getWidth() };
					stretchY = new int[] { 0, bitmap.getHeight() };
				}
			} else {
				if (SkinManager.isCustomSkin) {
					if (path.equals("background_landscape.png")
							|| path.equals("background_portrait.png")
							|| path.equals("toolbar_landscape.png")
							|| path.equals("toolbar_portrait.png")) {
						stretchX = new int[] { 0, bitmap.getWidth() };
						stretchY = new int[] { 0, bitmap.getHeight() };
					} else {
						// Keeps a fixed border of 30 pixels, scaled to the new size and cut to a
						// third of the width for narrow bitmaps. For example, width 60 gives
						// offset 20, so at scale 1 the band runs from 20 to 40.
						int offset1 = 30;
						if (offset1 > bitmap.getWidth() / 3) {
							offset1 = bitmap.getWidth() / 3;
						}
						stretchX = new int[] { (int) (offset1 * scaleWidth),
								(int) (bitmap.getWidth() - offset1 * scaleWidth) };
						stretchY = new int[] { (int) (offset1 * scaleHeight),
								(int) (bitmap.getHeight() - offset1 * scaleHeight) };
					}
				} else if ("cand_input_down.9.png".equals(path)
						|| "cand_function_down.9.png".equals(path)) {
					int offset1 = 30;
					if (offset1 > bitmap.getWidth() / 3) {
						offset1 = bitmap.getWidth() / 3 ;
					}
					stretchX = new int[] { (int) (offset1 * scaleWidth),
							(int) (bitmap.getWidth() - offset1 * scaleWidth) };
					stretchY = new int[] { (int) (offset1 * scaleHeight),
							(int) (bitmap.getHeight() - offset1 * scaleHeight) };
				} else {
					stretchX = new int[] { 0, bitmap.getWidth() };
					stretchY = new int[] { 0, bitmap.getHeight() };
				}
			}
			// Only an encoded result that NinePatch accepts as a chunk yields a drawable;
			// otherwise drawable stays null and nothing is cached.
			chunk = TableEncoder.encode(stretchX, stretchY);
			if (NinePatch.isNinePatchChunk(chunk)) {
				drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(0, 0, 0, 0), null);
			}
		}

		if (drawable != null) {
			drawable.getPaint().setAntiAlias(true);
			CachedDrawable cached = new CachedDrawable(drawable,
					bitmap.getHeight(), bitmap.getWidth());
			// The element's size doubles as alpha when it lies in 0..255; nightMode then overrides
			// it with the shared alpha.
			if (isValidAlpha(element.getSize())) {
				cached.setAlpha(element.getSize());
			}
			if (nightMode) {
				cached.setAlpha(alpha);
			}

			drawableCache.put(path, cached);
		}
		
		return drawable;
	}    
    
    /**
     * Style 7 reads padding as insets from each edge of the decoded bitmap, e.g. width 100 with
     * left and right 10 gives 10 to 90. Style 5 takes padding as absolute coordinates, and other
     * styles give an empty rect. Padding must be set for styles 5 and 7.
     */
    private Rect computeStretchRect(SkinElement element) {
        Rect r = new Rect();
        Rect pad = element.getPadding();
        int width = element.bitmap.getWidth();
        int height = element.bitmap.getHeight();
        if (element.getStyle() == 7) {
            r.left = pad.left;
            r.top = pad.top;
            r.right = width - pad.right;
            r.bottom = height - pad.bottom;
        } else if (element.getStyle() == 5) {
            r.left = pad.left;
            r.top = pad.top;
            r.right = pad.right;
            r.bottom = pad.bottom;
        }
        return r;
    }

	/**
	 * Looks up by name only; the rect argument does not take part.
	 */
	private CachedDrawable getCachedDrawable(String name, FloatRect rect) {
		CachedDrawable cached = drawableCache.get(name);

		if (cached == null) {
			return null;
		}

		return cached;
	}

	@Override
	public void setCacheEnabled(boolean enabled) {
		// A toggle applies the stored alpha to every cached drawable, or resets them to 255 when
		// turned off. A call that repeats the current state does nothing.
		if (nightMode != enabled) {
			nightMode = enabled;

			for (CachedDrawable cd : drawableCache.values()) {
				if (enabled) {
					cd.setAlpha(alpha);
				} else {
					cd.setAlpha(255);
				}
			}
		}
	}
	
	@Override
	public void clearImages() {
		// Clears the shared BitmapMemoryCache as well as this manager's own drawables.
		BitmapMemoryCache.getInstance().clear();
		if(drawableCache != null && drawableCache.size() > 0){
        	drawableCache.evictAll();
        }
	}

	@Override
	public void recycle() {
		if (this.elements != null) {
			this.elements = null;
		}
		if (this.skinTheme != null) {
			this.skinTheme.clear();
			this.skinTheme = null;
		}
		
		BitmapMemoryCache.getInstance().clear();
		if(drawableCache != null && drawableCache.size() > 0){
        	drawableCache.evictAll();
        }
	}

	@Override
	public int putBitmap(final String key, final Bitmap bitmap) {
		// Returns -1 for an empty key or a null bitmap.
		if (TextUtils.isEmpty(key) || bitmap == null) {
			return -1;
		}

		// The bitmap is written to disk in the background only when no file exists yet. It goes
		// into the shared memory cache under the full path at once, so it can be read before the
		// write ends.
		File file = new File(ImeSkinController.skinFolderPath + key);
		if (!file.exists()) {
			TaskExecutor.submit(new Runnable() {
				@Override
				public void run() {
					FileUtils.saveBitmapToFile(ImeSkinController.skinFolderPath + key, bitmap);
				}
			});
		}
		BitmapMemoryCache.getInstance().put(bitmap, ImeSkinController.skinFolderPath + key);

		// The new element's resourceId comes from the store's int for the key, and its position in
		// elements is the returned index.
		SkinElement elem = new SkinElement();
		elem.resourceId = this.skinTheme.getInt(key);
		this.elements.add(elem);

		return this.elements.size() - 1;
	}

	@Override
	public int getImageIndex(SkinElement element) {
		// Appends even when the element is already listed, so the same element can receive several
		// indexes.
		this.elements.add(element);
		return this.elements.size() - 1;
	}

	@Override
	public SkinElement getImageKey(int index) {
		// Returns null for an index out of range or after recycle.
		if (this.elements != null && index >= 0 && index < this.elements.size())
			return this.elements.get(index);
		return null;
	}

	/**
	 * Pairs a drawable with the dimensions the cache weighs it by.
	 */
	class CachedDrawable {
		private Drawable drawable;
		private int width;
		private int height;

		public CachedDrawable(Drawable d, int width, int height) {
			this.drawable = d;
			this.width = width;
			this.height = height;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public int getCacheSize() {
		return alpha;
	}

	private boolean isValidAlpha(int alpha) {
		return alpha >= 0 && alpha <= 255;
	}
}
