/*
 * Keeps font sizes and bitmaps in two maps keyed by a caller-chosen index. The font path is
 * ignored and only the size is stored, while an image path is turned into a drawable resource
 * name. Lookups return 0 or null for indices outside 0 to size minus 1, or for entries that are
 * missing.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqpinyin.util.PlatformSpecClass;

import java.util.HashMap;
import java.util.Map;

public class RPoolImpl implements RPool {
	
	private Context mContext;
	private Map<Integer, Integer> mFontMap = new HashMap<Integer, Integer>();
	private Map<Integer, Bitmap> mImageMap = new HashMap<Integer, Bitmap>();

	public	RPoolImpl(Context context) {
		mContext = context;
		mFontMap.clear();
		mImageMap.clear();
	}

	@Override
	public boolean AddFont(int index, String path, int size) {
		mFontMap.put(new Integer(index), new Integer(size));
		return true;
	}

	@Override
	public boolean AddImage(int index, String path) {
		// The text before the first dot is used as the resource name, e.g. "cand_bg.png" gives
		// "cand_bg".
		String ResPath = path.split("[.]")[0];
		int ImgId = mContext.getResources().getIdentifier(ResPath, "drawable", mContext.getPackageName());
		
		Bitmap bmpTemp = mImageMap.get(index);
		// A bitmap already stored at the same index is recycled before it is replaced.
		if (null != bmpTemp) {
			bmpTemp.recycle();
		}
		bmpTemp = LoadBitmap(ImgId);
		mImageMap.put(index, bmpTemp);
		return true;
	}

	@Override
	public int GetFontSize(int fontIndex) {
		// Bounding by map size assumes indices run densely from 0, e.g. with fonts 0 to 2 stored,
		// index 3 returns 0.
		if (fontIndex >= 0 && fontIndex < mFontMap.size()) {
			Integer size = mFontMap.get(new Integer(fontIndex));
			return (null != size) ? size : 0;
		}
		return 0;
	}

	@Override
	public Bitmap GetImage(int imageIndex) {
		if (imageIndex >= 0 && imageIndex < mImageMap.size()) {
			return mImageMap.get(imageIndex);
		}
		return null;
	}

	@Override
	public Bitmap LoadBitmap(int resv) {
		return PlatformSpecClass.LoadBitmap(mContext.getResources(), resv);
	}

	@Override
	public void Clear() {
		mFontMap.clear();
		Bitmap bmpTemp = mImageMap.get(0);
		if (null != bmpTemp) {
			bmpTemp.recycle();
		}
		mImageMap.clear();
	}
	
}
