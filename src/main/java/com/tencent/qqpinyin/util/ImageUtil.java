/*
 * Produces bitmaps for skin backgrounds, round avatar images and labeled icons, sized relative to
 * the screen through the static mScale. initScreenMetrics sets mScale from the screen height, and
 * getAdjustWidthHeight and the cropping getKeyBoardBG call it. OverLayTwoBmp, getBmpText and
 * getRoundPic only read mScale, so before initScreenMetrics has run they use 1.0. OverLayTwoBmp
 * builds on getRoundPic, and the five-argument getKeyBoardBG crops the file loaded by the
 * one-argument version. Some methods recycle bitmaps they create or receive, so those must not be
 * reused.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.ToolboardConst;

import java.io.File;

public class ImageUtil {
    /**
     * These are the type values getRoundPic switches on: 1 gives a 138-unit circle with a thick
     * ring, 2 gives 174, and 3 gives 96 (used by OverLayTwoBmp); any other value gives 101.
     */
    public static final int IMAGE_ROUND_FRIEND_ITEM = 3;
    public static final int IMAGE_ROUND_FRIEND_POPUP = 1;
    public static final int IMAGE_ROUND_USER_CENTER = 2;
    /**
     * Set to screen height over ImeSkinController.designWidth by each initScreenMetrics call, and
     * read by every scale-dependent method.
     */
    private static float mScale = 1.0f;

    /**
     * Returns null if either input is null. The inputs are scaled into new bitmaps and are not
     * recycled here; only the intermediates are.
     */
    public static Bitmap OverLayTwoBmp(Bitmap bottomBmp, Bitmap topBmp, int type) {
        Bitmap resultBmp = null;
        if (!(bottomBmp == null || topBmp == null)) {
            int bottomW = (int) (39.0f * mScale);
            int bottomH = (int) (29.0f * mScale);
            int topW = (int) (96.0f * mScale);
            int topH = (int) (96.0f * mScale);
            Bitmap bottomDstBmp = Bitmap.createScaledBitmap(bottomBmp, bottomW, bottomH, true);
            Bitmap topDstBmp = getRoundPic(topBmp, 3);
            // The canvas is as wide as the wider part and as tall as both parts stacked.
            int resultW = bottomW > topW ? bottomW : topW;
            resultBmp = Bitmap.createBitmap(resultW, bottomH + topH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBmp);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int topBmpX = 0;
            int topBmpY = 0;
            // center the narrower of the two bitmaps horizontally
            if (bottomW >= topW) {
                // Example with mScale 1.0: bottomW 39 < topW 96, so the else branch sets topBmpY =
                // (96 - 39) / 2 = 28. That value becomes the x offset of the bottom bitmap, and
                // the result is 96 x 125.
                topBmpX = (bottomW - topW) / 2;
            } else {
                topBmpY = (topW - bottomW) / 2;
            }
            try {
                canvas.drawBitmap(bottomDstBmp, (float) topBmpY, 0.0f, paint);
                // The top image starts at y = bottomH - 3, so it overlaps the bottom image by 3
                // rows.
                canvas.drawBitmap(topDstBmp, (float) topBmpX, (float) (bottomH - 3), paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bottomDstBmp.recycle();
            topDstBmp.recycle();
        }
        return resultBmp;
    }

    /**
     * SRC_ATOP keeps src's alpha and replaces its color with color, producing a solid-colored
     * silhouette. src is recycled here, so the caller must not draw it again.
     */
    public static Bitmap changeBitmapColor(Bitmap src, int color) {
        if (src == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap dstBmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(src, 0.0f, 0.0f, paint);
        src.recycle();
        return dstBmp;
    }

    public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
        // getOpacity() returns -1 for PixelFormat.OPAQUE, which gets RGB_565 without alpha; other
        // drawables keep alpha in ARGB_8888. Intrinsic sizes must be positive, because
        // Bitmap.createBitmap throws on 0 or -1, as a ColorDrawable reports.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int[] getAdjustWidthHeight(Context context, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds reads the resource's size without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        int ow = options.outWidth;
        int oh = options.outHeight;
        // Besides the screen size, this call also updates mScale.
        int[] rst = initScreenMetrics(context);
        int w = rst[0];
        int h = rst[1];
        // Width is scaled by screen width over designHeight, and height by screen height over
        // designWidth; both are computed in float and then truncated.
        rst[0] = (int) (((float) ow) * w / ImeSkinController.designHeight);
        rst[1] = (int) (((float) oh) * h / ImeSkinController.designWidth);
        return rst;
    }

    /**
     * bmp.width and bmp.height are unscaled sizes that are multiplied by mScale here. txt must be
     * non-null. bmp.bmp is left unrecycled.
     */
    public static Bitmap getBmpText(QBitmap bmp, String txt, int fontSize, int h_margin) {
        if (bmp == null || bmp.bmp == null) {
            return null;
        }
        int w = (int) (((float) bmp.width) * mScale);
        int h = (int) (((float) bmp.height) * mScale);
        h_margin = (int) (((float) h_margin) * mScale);
        Bitmap dstbmp = Bitmap.createScaledBitmap(bmp.bmp, w, h, true);
        Bitmap resultBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        try {
            canvas.drawBitmap(dstbmp, 0.0f, 0.0f, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(-1);
        paint.setTextSize((float) fontSize);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();
        paint.getTextBounds(txt, 0, txt.length(), rect);
        // The baseline is placed so the text box is centered, then raised by h_margin. For
        // example, h 100, text height 20 and margin 5 give a baseline of 50 + 10 - 5 = 55.
        canvas.drawText(txt, (float) (w / 2), (float) ((h / 2) + (rect.height() / 2) - h_margin), paint);
        if (dstbmp != null && !dstbmp.isRecycled()) {
            dstbmp.recycle();
        }
        return resultBmp;
    }

    public static Bitmap getKeyBoardBG(Context context) {
        String bmPath;
        Bitmap bmp = null;
        // Picks the portrait or landscape file under the skin_default directory. It returns null
        // when the file is missing or decoding throws, and shows a toast on OutOfMemoryError.
        if (context.getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            if (SkinManager.isSogouSkin) {
                bmPath = context.getString(R.string.skin_default) + File.separator + "background_portrait.png";
            } else {
                bmPath = context.getString(R.string.skin_default) + File.separator + "background_portrait.png";
            }
        } else if (SkinManager.isSogouSkin) {
            bmPath = context.getString(R.string.skin_default) + File.separator + "background_landscape.png";
        } else {
            bmPath = context.getString(R.string.skin_default) + File.separator + "background_landscape.png";
        }
        File file = new File(bmPath);
        if (!file.exists()) {
            return null;
        }
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = false;
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            op.inPurgeable = true;
            op.inInputShareable = true;
            bmp = BitmapFactory.decodeFile(bmPath, op);
            return bmp;
        } catch (OutOfMemoryError e) {
            Toast.makeText(QQPYInputMethodApplication.getApplictionContext(), "图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
            // decodeFile did not return, so bmp is still null here.
            return bmp;
        } catch (Exception e2) {
            e2.printStackTrace();
            return bmp;
        }
    }

    /**
     * Crops the loaded background to the keyboard area and lightens it. It returns null if the
     * file is missing or background is null.
     */
    public static Bitmap getKeyBoardBG(Context context, Drawable background, int width, int height, int kbH) {
        Bitmap bmp = getKeyBoardBG(context);
        if (bmp == null || background == null) {
            return null;
        }
        int srcW = bmp.getWidth();
        int top = bmp.getHeight();
        // Centers the crop horizontally: a 1080-wide file and a width of 1000 give left = 40.
        int left = (srcW - width) / 2;
        int h = kbH - height;
        // When kbH differs from height, the crop starts below the toolbar height from SkinUtil;
        // when they are equal it starts at row 0.
        if (h != 0) {
            int[] rst = initScreenMetrics(context);
            h = (int) SkinUtil.getToolbarPortHeight(rst[0], rst[1]);
        }
        Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint();
        // The source spans from row h to the file's bottom and is scaled into width x height, so
        // it is stretched when those heights differ.
        Rect srcRect = new Rect(left, h, left + width, top);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);
        // translucent white overlay on top of the cropped background
        paint.setColor(-1);
        // Alpha 90 of 255 makes the white fill partly transparent, lightening the image beneath
        // it.
        paint.setAlpha(90);
        canvas.drawRect(dstRect, paint);
        return dstBmp;
    }

    /**
     * Returns null for a null bitmap. Otherwise it returns a new square of the size chosen by type
     * and scaled by mScale, holding bitmap cropped to a circle. The input is not recycled.
     */
    public static Bitmap getRoundPic(Bitmap bitmap, int type) {
        if (bitmap == null) {
            return null;
        }
        int x;
        int y;
        int strokeW = 1;
        switch (type) {
            case 1:
                x = (int) (mScale * 138.0f);
                y = (int) (mScale * 138.0f);
                strokeW = (int) (mScale * 20.0f);
                break;
            case 2:
                x = (int) (mScale * 174.0f);
                y = (int) (mScale * 174.0f);
                break;
            case 3:
                x = (int) (mScale * 96.0f);
                y = (int) (mScale * 96.0f);
                break;
            default:
                x = (int) (mScale * 101.0f);
                y = (int) (mScale * 101.0f);
                break;
        }
        Bitmap bitmapRounded = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRounded);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, x, y);
        RectF rectF = new RectF(rect);
        // draw the oval mask, then keep only the source pixels inside it
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Scaled to the exact mask size so drawing rect into rectF copies pixels 1:1.
        Bitmap dstBmp = Bitmap.createScaledBitmap(bitmap, x, y, true);
        canvas.drawBitmap(dstBmp, rect, rectF, paint);
        dstBmp.recycle();
        // The ring is drawn only outside night skin. A stroke is centered on the oval edge, so the
        // half lying outside the bitmap is clipped.
        if (!ToolboardConst.isNightSkin()) {
            paint.setStyle(Paint.Style.STROKE);
            // Only type 1 sets strokeW above 1, and only when 20 * mScale reaches 2. With mScale
            // 0.05 it is 1, so the thin 2-pixel ring is drawn instead.
            if (strokeW > 1) {
                paint.setColor(235929600);
                paint.setStrokeWidth((float) strokeW);
            } else {
                paint.setColor(754974720);
                paint.setStrokeWidth(2.0f);
            }
            canvas.drawOval(rectF, paint);
        }
        return bitmapRounded;
    }

    /**
     * Returns {width, height}, from real metrics on API 13 and later. If reflection fails, both
     * are 0 and mScale becomes 0. mScale is screen height divided by ImeSkinController.designWidth.
     */
    public static int[] initScreenMetrics(Context mContext) {
        int mScreenWidth = 0;
        int mScreenHeight = 0;
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // "window" is Context.WINDOW_SERVICE.
        Display display = ((WindowManager) mContext.getSystemService("window")).getDefaultDisplay();
        if (Build.VERSION.SDK_INT < 13) {
            display.getMetrics(mDisplayMetrics);
            mScreenWidth = mDisplayMetrics.widthPixels;
            mScreenHeight = mDisplayMetrics.heightPixels;
        } else {
            try {
                // getRealMetrics is looked up reflectively to include system decorations
                Display.class.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(display, new Object[]{mDisplayMetrics});
                mScreenWidth = mDisplayMetrics.widthPixels;
                mScreenHeight = mDisplayMetrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
                // If the reflective call throws, getMetrics still supplies the size, so the width
                // and height stay filled.
                display.getMetrics(mDisplayMetrics);
                mScreenWidth = mDisplayMetrics.widthPixels;
                mScreenHeight = mDisplayMetrics.heightPixels;
            }
        }
        mScale = ((float) mScreenHeight) / ImeSkinController.designWidth;
        return new int[]{mScreenWidth, mScreenHeight};
    }

    /**
     * Input to getBmpText, which scales bmp to width x height multiplied by mScale.
     */
    public static class QBitmap {
        public Bitmap bmp;
        public int height;
        public int width;
    }
}
