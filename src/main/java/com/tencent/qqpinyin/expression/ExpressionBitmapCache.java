/*
 * Process-wide singleton around an LruCache of bitmaps, bounded by their byte size. It also holds
 * static helpers that measure and scale bitmaps and that build the size and download-count text
 * shown for an expression package.
 */
package com.tencent.qqpinyin.expression;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.LruCache;

public final class ExpressionBitmapCache {

    private static volatile ExpressionBitmapCache instance;

    /**
     * 5 × 1024 × 1024 = 5,242,880, counted in bytes because sizeOf returns each bitmap's byte
     * size.
     */
    private static final int CACHE_SIZE = 5 * 1024 * 1024;
    private LruCache<String, Bitmap> cache;

    private ExpressionBitmapCache() {
        cache = new LruCache<String, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getBitmapSize(value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    /**
     * On KitKat and later this counts the allocation size, which can be larger than the pixel data
     * of a reused bitmap. On API 12 and later it uses getByteCount, and before that rowBytes ×
     * height. A null bitmap counts as 0.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap == null ? 0 : getAllocationSize(bitmap);
        } else {
            return bitmap == null ? 0 : Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getAllocationSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales to baseWidth × sizeMultiple by baseHeight × sizeMultiple; for example, a base of 100
     * × 50 with multiple 1.5 gives 150 × 75. It returns null for a null bitmap or for any
     * non-positive source or target dimension.
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap, float sizeMultiple, int baseWidth, int baseHeight) {
        float resWidth = baseWidth * sizeMultiple;
        float resHeight = baseHeight * sizeMultiple;
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <=0
                || resWidth <= 0 || resHeight <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        float scaleX = resWidth * 1.0f / bitmap.getWidth();
        float scaleY = resHeight * 1.0f / bitmap.getHeight();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Double-checked locking on the class, relying on the volatile field so other threads see a
     * fully built instance.
     */
    public static ExpressionBitmapCache getInstance() {
        if (instance == null) {
            synchronized (ExpressionBitmapCache.class) {
                if (instance == null) {
                    instance = new ExpressionBitmapCache();
                }
            }
        }
        return instance;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (cache != null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return cache != null ? cache.get(key) : null;
    }

    public void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    /**
     * Values below 1000 are shown as-is with "K". Larger values are divided by 1024 and rounded to
     * two decimals: 2000 becomes 1.953125, then 195 after ×100 and rounding, which prints as
     * 1.95M. A value of 1000 prints as 0.98M.
     */
    private static String formatSize(int size) {
        if (size < 1000) {
            return size + "K";
        } else {
            //保留2位小数
            double rawSize = size / 1024.0f;
            rawSize = Math.round(rawSize * 100);
            return (rawSize / 100) + "M";
        }
    }

    private static String appendDownloadCount(String count) {
        return count + "次下载";
    }

    /**
     * Types 0, 3 and 4 show the size, two spaces and the download count. Type 2 shows only the APK
     * size. Any other type gives an empty string.
     */
    public static String getDescription(ExpInfo expInfo) {
        String des = "";
        //显示 大小 + 下载次数
        if (expInfo.expType == 0
                || 3 == expInfo.expType
                || 4 == expInfo.expType) {
            int expSize = expInfo.expSize;
            String count = expInfo.downloadTime;
            String size = formatSize(expSize);
            count = appendDownloadCount(count);
            String gap = "  ";
            des = size + gap + count;
        } else if (2 == expInfo.expType) {
            int apkSie = expInfo.apkSize;
            des = formatSize(apkSie);
        }
        return des;
    }

    public static int[] getPreviewSize(Context context) {
        return ScreenAspectChecker.getScreenSize(context, true);
    }
}
