/*
 * Helpers that prepare keyboard-skin drawables by extracting a bitmap, shrinking it so its longer
 * side fits a limit, and tinting it with one color or a two-color state list. scaleAndTintDrawable
 * and loadTintedDrawable chain these steps: obtain a bitmap, pass it through scaleBitmap, then
 * wrap it in a CircleBitmapDrawable and apply DrawableCompat tinting. Other helpers build a
 * pressed/default state list and turn color strings into ARGB ints.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.tencent.qqpinyin.util.CircleBitmapDrawable;
import com.tencent.qqpinyin.util.ColorBlendUtils;

public class DrawableUtils {
    /**
     * Keeps the aspect ratio while capping the longer side at size, and returns the same instance
     * when it already fits. Example: 100 wide by 200 high with size 50 gives 25x50, 200x100 gives
     * 50x25, and a 100x100 square with size 64 gives 64x64.
     */
    public static Bitmap scaleBitmap(Bitmap mBitmap, int size, boolean bool) {
        int maxSize = size;
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int ww, wh;
        if (height > width && height > maxSize) {
            wh = maxSize;
            ww = (int) (width * ((float) maxSize) / height);
        } else {
            ww = width;
            wh = height;
        }
        if (height > width && height <= maxSize) {
            return mBitmap;
        }
        if (height < width && width > maxSize) {
            wh = (int) (height * ((float) maxSize) / width);
            ww = maxSize;
        }
        if (height < width && width <= maxSize) {
            return mBitmap;
        }
        if (height == width && height > maxSize) {
            ww = maxSize;
            wh = ww;
        }
        if (height == width && height <= maxSize) return mBitmap;
        Bitmap ResizeBitmap = resizeBitmap(mBitmap, ww, wh, bool);
        return ResizeBitmap;
    }

    /**
     * Scales the whole source through a Matrix into a new bitmap without filtering. The source is
     * recycled only when recycle is false; the scaleBitmap callers here pass true, so the source
     * stays usable.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int w, int h, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float)w)/width, ((float)h)/height); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // the flag means "keep the source bitmap"
        if (!recycle) bitmap.recycle();
        return resizeBmp;
    }

    public static Drawable tintDrawable(Context context, Drawable mDrawable, int mTintColor) {
        // mutate() after wrap gives this drawable its own state, so the tint does not spread to
        // other drawables sharing the same constant state.
        Drawable tintBtnDrawable = DrawableCompat.wrap(mDrawable).mutate();
        DrawableCompat.setTint(tintBtnDrawable, mTintColor);
        return tintBtnDrawable;
    }

    public static Drawable tintDrawableList(Context context, Drawable drawable, int checkedColor, int normalColor) {
        Drawable tintBtnDrawable = DrawableCompat.wrap(drawable).mutate();
        // The tint comes from a ColorStateList built from both colors, so it follows the
        // drawable's state instead of being fixed.
        ColorStateList colorStateList = ColorBlendUtils.createColorStateList(checkedColor, normalColor);
        DrawableCompat.setTintList(tintBtnDrawable, colorStateList);
        return tintBtnDrawable;
    }

    private static Drawable tintBitmapDrawable(Context context, Bitmap mDrawable, int color) {
        return tintDrawable(context, DrawableCompat.wrap(new CircleBitmapDrawable(context.getResources(), mDrawable)).mutate(), color);
    }

    private static Drawable tintBitmapDrawableList(Context context, Bitmap mDrawable, int checkedColor, int normalColor) {
        return tintDrawableList(context, DrawableCompat.wrap(new CircleBitmapDrawable(context.getResources(), mDrawable)).mutate(),
                checkedColor, normalColor);
    }

    public static Drawable scaleAndTintDrawable(Context context, Drawable mDrawable, int size, int color) {
        // drawableToBitmap may return the drawable's own bitmap, and passing true keeps
        // resizeBitmap from recycling it.
        return tintBitmapDrawable(context, scaleBitmap(drawableToBitmap(mDrawable), size, true), color);
    }

    public static Drawable loadTintedDrawable(Context context, int resourceId, int size, int checkedColor, int normalColor) {
        Bitmap scaledBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Bitmap resizeBitmap = scaleBitmap(scaledBitmap, size, true);
        return tintBitmapDrawableList(context, resizeBitmap, checkedColor, normalColor);
    }

    /**
     * A BitmapDrawable's backing bitmap is returned directly, not copied; any other drawable is
     * rendered into a new ARGB_8888 bitmap at its intrinsic size.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) drawable;
            if (d.getBitmap() != null) {
                return d.getBitmap();
            }
        }
        Bitmap returnMap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            returnMap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            // Drawables reporting no intrinsic size, such as a plain color, get a 1x1 bitmap so
            // createBitmap never receives a non-positive dimension.
            returnMap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(returnMap);
        // The caller's drawable keeps these bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return returnMap;
    }

    /**
     * StateListDrawable uses the first matching state set and the empty set matches everything, so
     * the pressed entry must be added first.
     */
    public static StateListDrawable createStateDrawable(Drawable delete, Drawable pressed) {
        StateListDrawable setDrawable = new StateListDrawable();
        setDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        setDrawable.addState(new int[] { }, delete);
        return setDrawable;
    }

    public static int parseColor(String color) {
        if (color == null) return 0xffffffff;
        // Spaces are removed and an optional 0x or 0X prefix stripped before '#' is prepended; "0x
        // FF 00 FF" becomes "#FF00FF" and parses to 0xFFFF00FF.
        color = color.replaceAll(" ", "");
        String trimmedColor = color;
        if (color.toLowerCase().startsWith("0x")) {
            trimmedColor = color.substring(2);
        }
        try {
            int parsedColor = Color.parseColor("#"+trimmedColor);
            return parsedColor;
        } catch (Exception e) {
            // invalid color strings fall back to white
        }
        return 0xffffffff;
    }
}
