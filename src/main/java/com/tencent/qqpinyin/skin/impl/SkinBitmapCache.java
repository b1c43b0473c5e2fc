/*
 * Renders a skin item onto a new bitmap at a given size plus padding, registers it with the image
 * manager, and returns the item-list index of an image renderer that shows it. getOrRender skips
 * the work when the same combination was rendered before. clear drops the key map and the
 * padding-id map together, so ids and keys stay consistent.
 */
package com.tencent.qqpinyin.skin.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.render.ImageRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Memoizes rendered skin items. Each key maps to the index that renderToBitmap returned for that
 * item, size and padding combination.
 */
public class SkinBitmapCache {
	private SkinComponents skin;
	private Map<Long, Integer> cache;
	private Map<String, Integer> paddingIds = new HashMap<String, Integer>();

	public SkinBitmapCache(SkinComponents skin) {
		cache = new HashMap<Long, Integer>();
		this.skin = skin;
	}

	public Integer getOrRender(int itemId, FloatRect rect, int padX, int padY, int extraW, int extraH) {
		// The size comes from edges rounded down, e.g. x 10.6 with width 20.8 gives 31 minus 10,
		// which is 21.
		int w = (int) (rect.x + rect.width) - (int) rect.x;
		int h = (int) (rect.y + rect.height) - (int) rect.y;
		// Packs item id, size and padding combination into one 64-bit key
		long cacheKey = 0;
		// Only the low 16 bits of each field are kept, so values of 65536 or more wrap into the
		// same bits.
		cacheKey |= (itemId & 0xFFFFL) << 48;
		cacheKey |= (w & 0xFFFFL) << 32;
		cacheKey |= (h & 0xFFFFL) << 16;
		// Each distinct padX, padY, extraW, extraH combination gets its own id in the key.
		String paddingKey = padX + "_" + padY + "_" + extraW + "_" + extraH;
		Integer paddingId = paddingIds.get(paddingKey);
		if (paddingId == null) {
			// Ids are handed out in first-seen order: 0, 1, 2 and so on.
			paddingId = paddingIds.size();
			paddingIds.put(paddingKey, paddingId);
		}
		cacheKey |= paddingId & 0xFFFFL;
		Integer cachedIndex = cache.get(cacheKey);
		if (cachedIndex != null) {
			return cachedIndex;
		}
		// A result of -1 is cached as well, so a missing item is not looked up again until clear.
		int renderedIndex = renderToBitmap(itemId, w, h, padX, padY, extraW, extraH);
		cache.put(cacheKey, renderedIndex);
		return renderedIndex;
	}

	/**
	 * Returns -1 for an unknown item, and the item's own id when its width is 6, without drawing.
	 * Otherwise it draws the item offset by padX and padY into a bitmap enlarged by both pads and
	 * extras, e.g. 40x30 with pads 2,0 and extras 4,0 gives 46x30.
	 */
	private int renderToBitmap(int itemId, float w, float h, int padX, int padY, int extraW, int extraH) {
		DrawElement item = skin.getComponentRegistry().getItemList().getItem(itemId);
		if (item == null) {
			return -1;
		}
		if (item.getWidth() == 6) {
			return itemId;
		}
		Bitmap bitmap = Bitmap.createBitmap(
				(int) w + padX + extraW,
				(int) h + padY + extraH,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		QSCanvas qsCanvas = new QSCanvas(canvas);
		FloatRect targetRect = new FloatRect(padX, padY, w, h);
		// The item's state is set from the floating keyboard alpha before drawing.
		item.setState(FloatingKeyboardController.getAlphaValue());
		item.draw(qsCanvas, targetRect, skin.getComponentRegistry().getItemList());
		// Same fields as the cache key, e.g. "12_40_30_2_0_4_0".
		String key = String.format("%d_%d_%d_%d_%d_%d_%d",
				new Object[]{
						Integer.valueOf(itemId),
						Integer.valueOf((int) w),
						Integer.valueOf((int) h),
						Integer.valueOf(padX),
						Integer.valueOf(padY),
						Integer.valueOf(extraW),
						Integer.valueOf(extraH)
				});
		// putBitmap returns the element index. The renderer shows that image at the full bitmap
		// size, and its index in the item list is the result.
		int resultIndex = skin.getComponentRegistry().getImageManager().putBitmap(key, bitmap);
		ImageRenderer renderer = new ImageRenderer(skin);
		renderer.setImage(resultIndex, false);
		renderer.setBounds(new FloatRect(0.0F, 0.0F, w + padX + extraW, h + padY + extraH));
		int result = skin.getComponentRegistry().getItemList().indexOfItem(renderer);
		return result;
	}

	public void clear() {
		cache.clear();
		paddingIds.clear();
	}
}
