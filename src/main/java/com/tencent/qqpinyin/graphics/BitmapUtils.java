package com.tencent.qqpinyin.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.Queue;

public class BitmapUtils {

    /**
     * A safer wrapper for comparing objects for equality.
     */
    public static boolean equalsSafe(Object object, Object other) {
        // Two nulls count as equal; null against a non-null value is false.
        if (object == null) {
            return other == null;
        } else {
            return object.equals(other);
        }
    }

    /**
     * Return the bitmap byte size.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        // A recycled bitmap reports 0 bytes instead of being queried.
        if (bitmap.isRecycled()) {
            return 0;
        }
        // getAllocationByteCount exists from API 19. It can exceed the current size when a reused
        // bitmap holds a smaller image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return bitmap.getAllocationByteCount();
            } catch (NullPointerException npe) {
                // fall back to the row-based size below
            }
        }
        // Row-based size, e.g. 100 rows of 400 bytes each gives 40000.
        return bitmap.getHeight() * bitmap.getRowBytes();
    }


    /**
     * Return the bitmap allocation size.
     */
    public static int getBitmapSize(int width, int height, Bitmap.Config config) {
        int bytesPerPixel = getBytesPerPixel(config);
        // e.g. 100 x 50 in ARGB_8888 gives 100 * 50 * 4 = 20000 bytes.
        return width * height * bytesPerPixel;
    }

    /**
     * A null config counts as ARGB_8888. Configs not listed also take 4 bytes per pixel.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        switch (config) {
            case ALPHA_8: {
                return 1;
            }
            case RGB_565: {
                return 2;
            }
            case ARGB_4444: {
                return 2;
            }
            default: {
                return 4;
            }
        }
    }

    public static <T> Queue<T> createQueue(int initialCapacity) {
        return new ArrayDeque<T>(initialCapacity);
    }

    /**
     * Compute if a Bitmap is suitable for reuse with the given decode options.
     *
     * Note: from API 19 on the bitmap is reusable if its allocation is big enough for the new bitmap;
     * below that it must have the same dimensions and no sampling may be used.
     **/
    public static boolean canReuse(Bitmap bitmap, BitmapFactory.Options options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // inSampleSize must be non-zero. Division truncates: 1000 x 800 at 4 needs 250 * 200 *
            // 4 = 200000 bytes.
            int neededWidth = options.outWidth / options.inSampleSize;
            int neededHeight = options.outHeight / options.inSampleSize;
            int byteCount = neededWidth * neededHeight * getBytesPerPixel(bitmap.getConfig());
            int bytesAvailable;
            try {
                bytesAvailable = bitmap.getAllocationByteCount();
            } catch (NullPointerException npe) {
                // fall back to the row-based size
                bytesAvailable = bitmap.getHeight() * bitmap.getRowBytes();
            }
            return byteCount <= bytesAvailable;
        } else {
            // Before API 19 only an exact size match without sampling qualifies.
            return bitmap.getWidth() == options.outWidth
                    && bitmap.getHeight() == options.outHeight
                    && options.inSampleSize == 1;
        }
    }

    /**
     * A helper function to return the inSampleSize required to resize a
     * bitmap to a maximum of targetWidth and targetHeight.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int targetWidth, int targetHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the target in both dimensions keeps 1.
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > targetHeight
                    && (halfWidth / inSampleSize) > targetWidth) {
                // e.g. 4000 x 3000 to 500 x 500: halves are 2000 x 1500, giving 1, 2, then 4; at 4
                // the height 1500 / 4 = 375 stops the loop. Decoding at 4 gives 1000 x 750.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
