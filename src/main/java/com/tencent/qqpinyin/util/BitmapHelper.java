/*
 * Builds the bitmaps and drawables the input method draws from skin and avatar images. These
 * include circular crops with rings, scaled and rounded copies, keyboard-background crops under a
 * color mask, unread-message dots, and tinted or nine-patch drawables. Two static fields are
 * shared state: scale, which updateScaleFromScreen sets and createSizedCircle and both radius
 * probes read, and cachedRadius, which the probes fill once and resetCachedRadius clears.
 * Scale-dependent sizes are only right after updateScaleFromScreen has run; until then scale is 1.
 * Many helpers make intermediate bitmaps and recycle them once the result no longer needs them.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.bumptech.glide.load.Transformation;
import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.bitmap2.CacheFacade;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.transform.TableEncoder;
import com.tencent.qqpinyin.skinstore.view.GiftTransformation;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.toolboard.BoardSwitches;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class BitmapHelper extends BitmapDrawableUtils {
    /**
     * Ratio of size[1] from the screen to the skin design width. It starts at 1.0, so sizes equal
     * design units until updateScaleFromScreen runs.
     */
    private static float scale = 1.0f;
    /**
     * Corner radius found by the last radius probe, in design units. -1 means nothing is cached,
     * so the next measureRoundRadius or measureRoundRadiusFast call samples pixels again.
     */
    private static float cachedRadius = -1;

    /**
     * Crops the bitmap to an antialiased oval whose size comes from the size code, then outlines
     * it. Codes 1, 2 and 3 give 138, 174 and 96 design units and any other code gives 101, each
     * multiplied by scale. For example, scale 1.5 with code 3 yields a 144 by 144 output. Null
     * input gives null.
     */
    public static Bitmap createSizedCircle(Bitmap bitmap, int size) {
        if (bitmap == null) return null;
        Bitmap output;
        int outputWidth;
        int outputHeight;
        int strokeWidth;
        switch (size) {
            case 1:
                strokeWidth = (int)(20 * scale);
                outputWidth = (int)(138 * scale);
                outputHeight = (int)(138 * scale);
                break;
            case 2:
                strokeWidth = 1;
                outputWidth = (int)(174 * scale);
                outputHeight = (int)(174 * scale);
                break;
            case 3:
                strokeWidth = 1;
                outputWidth = (int)(96 * scale);
                outputHeight = (int)(96 * scale);
                break;
            default:
                strokeWidth = 1;
                outputWidth = (int)(101 * scale);
                outputHeight = (int)(101 * scale);
                break;
        }

        output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, outputWidth, outputHeight);
        final RectF rectF = new RectF(rect);
        Canvas canvas = new Canvas(output);
        // The oval is drawn first as an opaque mask. With SRC_IN set next, the bitmap drawn
        // afterwards keeps only the pixels that fall inside the oval.
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //绘制前先把图片缩放到输出尺寸
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true);
        canvas.drawBitmap(scaleBitmap, rect, rectF, paint);

        // createScaledBitmap can hand back the source itself when the sizes already match, so only
        // a separate copy is recycled and the caller's bitmap stays usable.
        if (bitmap != scaleBitmap) {
            recycleBitmap(scaleBitmap);
        }


        paint.setStyle(Paint.Style.STROKE);
        // Only code 1 has a stroke wider than 1 and gets its own width and color. Every other code
        // shares a 2-pixel ring in a second color.
        if (strokeWidth > 1) {
            paint.setColor(0x0E100000);
            paint.setStrokeWidth(strokeWidth);
        } else {
            paint.setColor(0x2D000000);
            paint.setStrokeWidth(2);
        }


        canvas.drawOval(rectF, paint);
        return output;
    }

    /**
     * 圆形头像，裁剪的同时加上白色边框
     */
    public static Bitmap cropCircleWithBorder(Bitmap bitmap, float scale) {
        if (bitmap == null) return null;
        Bitmap output;

        int outputWidth;
        int outputHeight;

        outputWidth = (int)(102 * scale);
        outputHeight = (int)(102 * scale);

        output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, outputWidth, outputHeight);
        final RectF rectF = new RectF(rect);
        Canvas canvas = new Canvas(output);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //绘制前先把图片缩放到输出尺寸
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true);
        canvas.drawBitmap(scaleBitmap, rect, rectF, paint);

        if (bitmap != scaleBitmap) {
            recycleBitmap(scaleBitmap);
        }

        //边框
        RectF rectBorder = new RectF(rect);
        // The border is 2*scale wide. Shrinking the oval by half of it on each side keeps the
        // whole stroke inside the bitmap, where the outer half would otherwise be clipped. Scale 2
        // gives a 4-pixel stroke centred 2 pixels in.
        float border = 2 * scale;
        rectBorder.left += border / 2;
        rectBorder.top += border / 2;
        rectBorder.right -= border / 2;
        rectBorder.bottom -= border / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ColorBlendUtils.withAlpha(Color.WHITE, 0.9f));
        paint.setStrokeWidth(border);

        canvas.drawOval(rectBorder, paint);
        return output;
    }


    /**
     * Scales the bitmap, keeping its aspect ratio, so that it is the given height; null or a
     * non-positive height gives the bitmap back unchanged.
     */
    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        // A bitmap that already has the requested height comes back as is, with no copy. A
        // zero-height bitmap also comes back unchanged, which keeps the division below away from
        // zero.
        if (bitmap == null || height <= 0 || bitmap.getHeight() <= 0 || bitmap.getHeight() == height) {
            return bitmap;
        }
        // Width keeps the aspect ratio, is rounded, and is at least 1. For example, 300x200 scaled
        // to height 50 gives round(75) = 75.
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy of the bitmap with its corners rounded to the given radius in pixels; a radius of 0
     * or less gives the bitmap back unchanged.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null || radius <= 0) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is the mask; SRC_IN then keeps bitmap pixels only inside it, so
        // the corners become transparent. A new bitmap is always returned and the input is not
        // recycled.
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Renders a drawable into a new bitmap at its intrinsic size. It uses RGB_565 only for opaque
     * drawables, which halves memory, and ARGB_8888 otherwise. The intrinsic width and height must
     * be positive, because createBitmap rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        // setBounds changes the drawable's own bounds, and they stay changed after this method
        // returns.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(c);

        return b;
    }


    /**
     * The only place scale changes; every later scale-dependent size uses the new value.
     * cachedRadius is not cleared here, so a radius cached under the old scale remains until
     * resetCachedRadius.
     */
    public static int[] updateScaleFromScreen(Context context) {
        int[] size = ScreenAspectChecker.getScreenSize(context, true);
        scale = size[1] / ImeSkinController.designWidth;
        return size;
    }


    /**
     * 加载皮肤背景图（完整）
     */
    public static Bitmap getSkinBackground(Context context, ImageManager im) {
        String key;
        // Picks the portrait image when the soft keyboard should show or the floating keyboard is
        // on, and the landscape image otherwise. getCroppedBackground treats a null result as no
        // background.
        if (SkinManager.shouldShowSoftKeyboard(context) || FloatingKeyboardController.isFloatingEnabled()) {
            key = "background_portrait.png";
        } else {
            key = "background_landscape.png";
        }
        return im.loadSkinBitmap(key);
    }

    /**
     * 加载皮肤背景图（裁剪）
     */
    public static Bitmap getCroppedBackground(Context context, int maskColor, ImageManager im) {
        Bitmap bgBitmap = getSkinBackground(context, im);
        if (bgBitmap == null) return null;

        // Width of the background in design units: 720 by default and 1280 when the keyboard is
        // docked in landscape.
        float designSize = 720;

        if (!FloatingKeyboardController.isFloatingEnabled() && AppContext.getActiveContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            designSize = 1280;
        }
        // The keyboard height is converted from design units to bitmap pixels. For example, a
        // 1080-wide background in portrait with keyboard height 400 gives 1080/720*400 = 600 rows.
        int cutHeight = (int)((bgBitmap.getWidth() / designSize) * (SkinManager.getInstance().getCurrentSkinEngine().getKeyboardHeight()));

        int bgWidth = bgBitmap.getWidth();
        // The top cutHeight rows are dropped; the source rect below runs from cutHeight to the
        // full bitmap height.
        int bgHeight = bgBitmap.getHeight() - cutHeight;

        // The key combines the bitmap's hash and the mask color in hex. A new background or color
        // gets its own entry, while the same pair reuses the drawn result even if the keyboard
        // height has since changed.
        String key = Integer.toHexString(bgBitmap.hashCode()) + "_" + Integer.toHexString(maskColor);
        Bitmap output = CacheFacade.get(key);
        // A cached entry that has been recycled is treated as missing and redrawn into a fresh
        // bitmap from CacheFacade.
        if (output == null || output.isRecycled()) {
            output = CacheFacade.createAndPut(bgWidth , bgHeight, key);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect src = new Rect(0, cutHeight , bgWidth , bgHeight + cutHeight);
            Rect desc = new Rect(0, 0, bgWidth , bgHeight );
            canvas.drawBitmap(bgBitmap, src, desc, paint);

            // The mask fills the whole copied region with the default paint mode, so maskColor's
            // alpha decides how much of the image shows through.
            paint.setColor(maskColor);
            canvas.drawRect(desc, paint);
        }
        return output;
    }

    /**
     * Draws the input on a square 6 pixels wider, offset by 3 so it is centred inside two hairline
     * rings. When hasGift is set and unread messages exist, it adds a dot of a fixed color passed
     * through NightModeFilter.tintColor. Only the input width sets the output size.
     */
    public static Bitmap addAvatarBadge(Bitmap input, boolean hasGift) {
        int inputWidth = input.getWidth();
        int outWidth = inputWidth + 6;

        NotifyMessageStore mgr = NotifyMessageStore.getInstance(QQPYInputMethodApplication.getApplictionContext());

        Bitmap outputBitmap = Bitmap.createBitmap(outWidth, outWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This color has zero alpha bits; setAlpha then gives it (int)(0.4*255) = 102.
        p.setColor(0x283B54);
        p.setAlpha((int)(0.4 * 255));
        p.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a hairline that stays one pixel wide.
        p.setStrokeWidth(0);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        // The outer ring sits 1 pixel in from the edge and the white ring 2 pixels in, so the two
        // lie side by side around the avatar.
        canvas.drawCircle(outWidth / 2f, outWidth / 2f, outWidth / 2f - 1, p);
        p.setColor(Color.WHITE);
        p.setAlpha((int)(0.4 * 255));
        canvas.drawCircle(outWidth / 2f, outWidth / 2f, outWidth / 2f - 2, p);
        canvas.drawBitmap(input, 3, 3, null);

        if (hasGift && mgr.countUnread(false) > 0) {
            // The dot radius is 14% of half the width, and the centre sits r in from the top and
            // right edges so the dot touches both. For example, a 94-wide input gives a 100-wide
            // output, r 7 and centre (93, 7).
            float r = (float)(outWidth / 2f * 1.4 / 10);
            float centerX = outWidth / 2f * 2 - r;
            float centerY = r;
            Paint circlePaint = new Paint();//定义画笔
            circlePaint.setAntiAlias(true);//去除锯齿
            circlePaint.setColor(NightModeFilter.tintColor(0xFFFA3D3F));
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX,centerY,r,circlePaint);

        }
        return outputBitmap;
    }

    /**
     * Copies the input onto a square as wide as the input. Under the same unread condition, it
     * adds a dot of radius half/10 centred at (1.7*half, 0.35*half). For example, width 100 gives
     * r 5 and centre (85, 17.5).
     */
    public static Bitmap addMessageBadge(Bitmap input, boolean hasGift) {
        int inputWidth = input.getWidth();
        NotifyMessageStore mgr = NotifyMessageStore.getInstance(QQPYInputMethodApplication.getApplictionContext());

        Bitmap outputBitmap = Bitmap.createBitmap(inputWidth, inputWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        float half = inputWidth / 2f;
        canvas.drawBitmap(input, 0, 0, null);

        if (hasGift && mgr.countUnread(false) > 0) {
            float r = half / 10;
            float centerX = (float)(1.7 * half);
            float centerY = (float)(half * 0.35);
            Paint circlePaint = new Paint();//定义画笔
            circlePaint.setAntiAlias(true);//去除锯齿
            circlePaint.setColor(NightModeFilter.tintColor(0xFFFA3D3F));
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX,centerY,r,circlePaint);

        }
        return outputBitmap;
    }


    public static Bitmap createRoundAvatar(Bitmap input, int diameter, boolean addVipIcon, boolean hasGift) {
        // Output side is input width + 6*outLength + 2*padding. Without VIP, outLength is 1 and
        // padding 0, so a 100-wide input gives 106. With VIP, a 144-wide input gives outLength 2,
        // padding 12 and side 144+12+24 = 180.
        float outLength = addVipIcon ? (input.getWidth() / 72f) : 1f;
        int padding = addVipIcon ? ((int)(6.0f * outLength) + 0) : 0;
        int outWidth = (int)(input.getWidth() + 6.0f * outLength + padding * 2);

        Bitmap outputBitmap = Bitmap.createBitmap(outWidth, outWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        // r is the ring radius inside the VIP padding, and o is the centre on both axes.
        float r = outWidth / 2f - padding;
        float o = padding + r;
        if (BoardSwitches.isDefaultSkinActive()) {
            paint.setColor(0x283B54);
            paint.setAlpha((int)(0.6 * 255));
        } else {
            // TRANSPARENT has zero color bits, so after setAlpha this paint is black at alpha 178.
            paint.setColor(Color.TRANSPARENT);
            paint.setAlpha((int)(0.7 * 255));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        // The outer hairline ring is at r-1.5 and the 2-pixel white ring at r-2.5. Their alphas
        // depend on whether the default skin is active.
        canvas.drawCircle(o, o, r - 1.5f, paint);
        paint.setColor(Color.WHITE);
        if (BoardSwitches.isDefaultSkinActive()) {
            paint.setAlpha((int)(0.6 * 255));
        } else {
            paint.setAlpha((int)(0.3 * 255));
        }
        paint.setStrokeWidth(2);
        canvas.drawCircle(o, o, r - 2.5f, paint);
        // The avatar is inset 3*outLength inside the padding, which centres it in the 6*outLength
        // margin.
        int avatarPadding = (int)(3f * outLength);
        canvas.drawBitmap(input, avatarPadding + padding, avatarPadding + padding, null);
        if (addVipIcon) {
            Drawable vipDrawable = QQPYInputMethodApplication.getApplictionContext().getResources().getDrawable(R.drawable.vip_toolbar);
            int size = (int)(34.0f * outLength);
            // The VIP icon fills a 34*outLength square at the bottom-right corner, inset by
            // avatarPadding.
            vipDrawable.setBounds(outWidth - size - avatarPadding, outWidth - size - avatarPadding, outWidth - avatarPadding, outWidth - avatarPadding);
            vipDrawable.draw(canvas);
        }
        NotifyMessageStore mgr = NotifyMessageStore.getInstance(QQPYInputMethodApplication.getApplictionContext());
        if (hasGift && mgr.countUnread(false) > 0) {
            // The dot radius is 14% of the ring radius, placed at the top-right of the ring's
            // bounding square so it touches the ring's box edges.
            float r1 = (float)(r * 1.4 / 10);
            float centerX = o  + r - r1;
            float centerY = o - r + r1;
            Paint circlePaint = new Paint();//定义画笔
            circlePaint.setAntiAlias(true);//去除锯齿
            circlePaint.setColor(NightModeFilter.tintColor(0xFFFA3D3F));
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX,centerY,r1,circlePaint);

        }
        return outputBitmap;
    }

    /**
     * Crops with createCircleBitmap, then adds a white ring. The circular intermediate is recycled
     * whenever the ring step returns a different bitmap.
     */
    public static Bitmap isInvalidBitmap(Bitmap input) {
        Bitmap output1 = createCircleBitmap(input);
        Bitmap output2 = BitmapHelper.addWhiteRingCircle(output1);
        if (output2 != output1) {
            output1.recycle();
        }
        return output2;
    }


    /**
     * Copies the input onto a square as wide as the input and strokes a white circle inside it.
     * centerX holds the full width and is halved where used, so the circle is centred. The stroke
     * is about 1.9% of the width, rounded, and inset by half its width. For example, width 100
     * gives b 2 and radius 49.
     */
    public static Bitmap addWhiteRingCircle(Bitmap input) {
        int inputWidth = input.getWidth();
        float centerX = inputWidth;
        float centerY = inputWidth;
        int outputWidth = inputWidth;
        Bitmap output = Bitmap.createBitmap(outputWidth, outputWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = centerX / 2;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(input, 0, 0, null);

        paint.setStyle(Paint.Style.STROKE);
        int b = (int)(0.019157087f * output.getWidth() + 0.5);
        paint.setStrokeWidth(b);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX / 2, centerY / 2, radius - b / 2f, paint);
        return output;
    }


    /**
     * Crops to a circle, then wraps it with createRoundAvatar with no VIP icon and no dot.
     * createRoundAvatar always draws into a new bitmap, so the crop can be recycled
     * unconditionally.
     */
    public static Bitmap toCircleAvatar(Bitmap input) {
        Bitmap circleAvatar = createCircleBitmap(input);
        Bitmap circleAvatarWithPadding = createRoundAvatar(circleAvatar, 0, false, false);
        circleAvatar.recycle();
        return circleAvatarWithPadding;
    }


    /**
     * Same as toCircleAvatar, but passes the VIP and dot flags through.
     */
    public static Bitmap toCircleAvatarWithBadge(Bitmap input, boolean addVip, boolean addDot) {
        Bitmap circleAvatar = createCircleBitmap(input);
        Bitmap circleAvatarWithPadding = createRoundAvatar(circleAvatar, 0, addVip, addDot);
        circleAvatar.recycle();
        return circleAvatarWithPadding;
    }

    /**
     * Passes the input uncropped to createRoundAvatar with the unread dot allowed and no VIP icon.
     */
    public static Bitmap toCircleAvatarWithSize(Bitmap input, int size) {
        return createRoundAvatar(input, size, false, true);
    }

    /**
     * Centres the input on a square of bitmapWidth using integer offsets. If GiftEventManager
     * supplies an icon, it is stretched over the whole square on top. The declared
     * FileNotFoundException passes straight to the caller.
     */
    private static Bitmap applyEventOverlay(Bitmap input, int bitmapWidth, boolean fromOnline) throws FileNotFoundException {

        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        // The draw filter adds antialiasing and bitmap filtering to every draw on this canvas,
        // including the stretched overlay.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //居中绘制头像
        canvas.drawBitmap(input,(bitmapWidth - input.getWidth()) / 2, (bitmapWidth - input.getHeight()) / 2, paint);

        Bitmap extra = GiftEventManager.getInstance().loadUserIcon(bitmapWidth, fromOnline);
        if (extra != null) {
            Rect rect = new Rect(0, 0, extra.getWidth(), extra.getHeight());
            Rect rectF = new Rect(0, 0, bitmapWidth, bitmapWidth);
            canvas.drawBitmap(extra, rect, rectF, paint);
        }
        return output;
    }


    public static Bitmap createScaledCircleAvatar(Context context, Bitmap input, boolean fromOnline) throws FileNotFoundException {
        // The side is the input width times 88/60. For example, a 60-wide avatar gets an 88 square
        // with a 14-pixel margin on each side.
        int bitmapWidth = (int)(input.getWidth() * 88 / 60.0f);
        return applyEventOverlay(input, bitmapWidth, fromOnline);
    }


    /**
     * Estimates a key's corner radius by sampling skin colors outward from a centre point. It
     * scales the skin so the rows from rectangle.top to the bottom match keyboard height*scale,
     * then rescales the caller's Rect in place by the same factor. The result is converted back to
     * design units and cached; later calls return it regardless of arguments. A null skin gives 0
     * and caches nothing.
     */
    public static float measureRoundRadius(Bitmap skinSrc, Rect rectangle, Context context) {
        if (skinSrc == null) {
            return 0;
        }

        if (cachedRadius != -1) {
            return cachedRadius;
        }

        float scaleFactor = scale;
        int top = rectangle.top;
        int bottom = skinSrc.getHeight();
        //根据裁剪的背景计算缩放后的高
        float skinTargetHeight = SkinManager.getInstance().getCurrentSkinEngine().getKeyboardHeight() * scaleFactor;
        // For example, a skin 1000 high with top 600, keyboard height 400 and scale 1 gives factor
        // 400/400 = 1.
        float skinScaleFactor = skinTargetHeight / (float)(bottom - top);
        int skinScaledWidth = (int)(skinSrc.getWidth() * skinScaleFactor);
        int skinScaledHeight = (int)(skinSrc.getHeight() * skinScaleFactor);
        Bitmap skin = Bitmap.createScaledBitmap(skinSrc, skinScaledWidth, skinScaledHeight, false);

        rectangle.left = (int)(rectangle.left * skinScaleFactor);
        rectangle.top = (int)(rectangle.top * skinScaleFactor);
        rectangle.right = (int)(rectangle.right * skinScaleFactor);
        rectangle.bottom = (int)(rectangle.bottom * skinScaleFactor);

        // The search runs between these radii; at scale 1 they are 31 and 36 pixels.
        int minRadius = (int)((scaleFactor * 62) / 2);
        int maxRadius = (int)((scaleFactor * 72)) / 2;

        int centerX = rectangle.left + rectangle.height() / 2;
        int centerY = rectangle.top + rectangle.height() / 2;

        // 沿多个角度由内向外探测，四个对称点与中心颜色相近时继续扩大半径，每个角度不超过上一个角度的结果
        int r = maxRadius;
        // Probes the six angles 0, 5, ..., 25 degrees. At each angle, four points mirrored through
        // the centre are tested, and the offset grows by 2 while all four stay within color
        // distance 60 of the centre pixel. The first miss steps back 1 and ends that angle.
        for (int i = 0; i < 30; i += 5) {
            double sin = Math.sin(Math.toRadians(i));
            double cos = Math.cos(Math.toRadians(i));
            int offset = minRadius;
            while (offset < r) {
                int x2 = (int) (centerX + offset * sin);
                int y2 = (int) (centerY - offset * cos);
                int x1 = centerX * 2 - x2;
                int y1 = centerY * 2 - y2;
                // The centre pixel is the reference every comparison is measured against.
                int origin = skin.getPixel(centerX, centerY);

                double c1 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x2, y2));
                // (x1, y2) and (x2, y1) are the other two corners of the rectangle spanned by the
                // mirrored pair, giving four-way symmetry.
                double c2 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x1, y2));
                double c3 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x1, y1));
                double c4 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x2, y1));

                if (c1 < 60 && c2 < 60 && c3 < 60 && c4 < 60) {
                    offset += 2;
                } else {
                    offset--;
                    break;
                }

            }
            // The cap r shrinks to each angle's result, so later angles can only find smaller
            // radii. Once r is at or below minRadius, the remaining angles are skipped.
            r = Math.min(offset, r);
            if (r <= minRadius) {
                break;
            }
        }

        // Only the scaled copy is recycled; skinSrc stays with the caller.
        skin.recycle();
        int realRadius = Math.min(maxRadius, r); //找到的r有可能小于maxRadius
        // Converts back to design units; for example, 54 pixels at scale 1.5 gives 36.
        float screenRadius = realRadius / scaleFactor;
        cachedRadius = screenRadius;
        return screenRadius;

    }

    /**
     * Runs the same probe, but scales the skin straight to 720*scale by keyboard height*scale
     * whatever its own size. It scales the Rect by scale alone, takes the centre from width/2 and
     * height/2, and steps 5 pixels. It shares cachedRadius with measureRoundRadius, so whichever
     * runs first fixes the result.
     */
    public static float measureRoundRadiusFast(Bitmap skinSrc, Rect rectangle, Context context) {
        if (skinSrc == null) {
            return 0;
        }

        if (cachedRadius != -1) {
            return cachedRadius;
        }

        float scaleFactor = scale;
        int skinScaledWidth = (int)(720 * scaleFactor);
        int skinScaledHeight = (int)(SkinManager.getInstance().getCurrentSkinEngine().getKeyboardHeight() * scaleFactor);
        Bitmap skin = Bitmap.createScaledBitmap(skinSrc, skinScaledWidth, skinScaledHeight, false);

        int minRadius = (int)((scaleFactor * 62) / 2);
        int maxRadius = (int)((scaleFactor * 72)) / 2;

        rectangle.left = (int)(rectangle.left * scaleFactor);
        rectangle.top = (int)(rectangle.top * scaleFactor);
        rectangle.right = (int)(rectangle.right * scaleFactor);
        rectangle.bottom = (int)(rectangle.bottom * scaleFactor);
        int centerX = rectangle.left + rectangle.width() / 2;
        int centerY = rectangle.top + rectangle.height() / 2;

        // 沿多个角度由内向外探测，四个对称点与中心颜色相近时继续扩大半径，每个角度不超过上一个角度的结果
        int r = maxRadius;
        for (int i = 0; i < 30; i += 5) {
            double sin = Math.sin(Math.toRadians(i));
            double cos = Math.cos(Math.toRadians(i));
            int offset = minRadius;
            while (offset < r) {
                int x2 = (int) (centerX + offset * sin);
                int y2 = (int) (centerY - offset * cos);
                int x1 = centerX * 2 - x2;
                int y1 = centerY * 2 - y2;
                int origin = skin.getPixel(centerX, centerY);

                double c1 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x2, y2));
                double c2 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x1, y2));
                double c3 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x1, y1));
                double c4 = ColorBlendUtils.colorDistance(origin, skin.getPixel(x2, y1));

                if (c1 < 60 && c2 < 60 && c3 < 60 && c4 < 60) {
                    // Worked case at scale 1 (min 31, max 36): a pass at 31 moves to 36, the loop
                    // stops since 36 is not below r, and r stays 36. A miss at 31 gives 30, which
                    // ends all angles.
                    offset += 5;
                } else {
                    offset--;
                    break;
                }

            }
            r = Math.min(offset, r);
            if (r <= minRadius) {
                break;
            }
        }

        skin.recycle();
        int realRadius = Math.min(maxRadius, r); //找到的r有可能小于maxRadius
        float screenRadius = realRadius / scaleFactor;
        cachedRadius = screenRadius;
        return screenRadius;
    }

    /**
     * Clears the cache so the next probe samples again; needed whenever the skin or scale changes.
     */
    public static void resetCachedRadius() {
        cachedRadius = -1;
    }

    /**
     * Builds the Glide transformation list. The avatar page gets a single BorderTransformation(1,
     * translucent color); elsewhere a BorderTransformation(3, white) comes before it. Every list
     * ends with GiftTransformation.
     */
    public static List<Transformation<Bitmap>> getAvatarTransformations(Context context, boolean avatarPage) {
        List<Transformation<Bitmap>> trans = new ArrayList<>();
        if (avatarPage) {
            trans.add(new BorderTransformation(1, 0x66566376));
        } else {
            trans.add(new BorderTransformation(3, Color.WHITE));
            trans.add(new BorderTransformation(1, 0x66566376));
        }
        trans.add(new GiftTransformation(avatarPage, false));
        return trans;
    }

    /**
     * Scales the bitmap to the given width, keeping its aspect ratio. Null or recycled input, or a
     * width below 1, gives null.
     */
    public static Bitmap scaleToSize(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.isRecycled() || width < 1 || bitmap.getWidth() < 1) return null;
        // For example, 200x100 scaled to width 50 gives height round(25) = 25, never less than 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The icon drawn at the given size; a null bitmap gives null. */
    public static Drawable createIconDrawable(Context context, Bitmap icon, int width, int height) {
        if (icon == null || icon.isRecycled()) return null;
        // The icon is reused as is when it already has the requested size, or when either
        // requested dimension is below 1.
        Bitmap sized = (icon.getWidth() == width && icon.getHeight() == height) || width < 1 || height < 1
                ? icon : Bitmap.createScaledBitmap(icon, width, height, true);
        return new BitmapDrawable(context.getResources(), sized);
    }

    /**
     * Builds a NinePatchDrawable whose chunk TableEncoder derives from padding's left/right and
     * top/bottom values. The drawable's own padding rect is empty. A null background or padding
     * gives null.
     */
    public static NinePatchDrawable createNinePatch(Bitmap background, Rect padding) {
        if (background != null && padding != null) {
            byte[] chunks = TableEncoder.encode(
                    new int[] { padding.left, padding.right },
                    new int[] { padding.top, padding.bottom });
            return new NinePatchDrawable(
                    QQPYInputMethodApplication.getApplictionContext().getResources(), background, chunks, new Rect(0, 0, 0, 0), null);
        }
        return null;
    }

    /**
     * Decodes the resource, scales it with ExpressionBitmapCache, and recycles the decoded source
     * if a different bitmap came back. Any exception is printed and null is returned.
     */
    public static Drawable decodeResourceDrawable(Context context, int id, float scaleFactor, int w, int h) {
        Drawable result = null;
        try {
            Bitmap source = BitmapFactory.decodeResource(context.getResources(), id);
            Bitmap resource = ExpressionBitmapCache.scaleBitmapToSize(source, scaleFactor, w, h);
            if (source != resource) {
                recycleBitmap(source);
            }
            result = new BitmapDrawable(context.getResources(), resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same decode and scale as decodeResourceDrawable, returning the bitmap itself; null on any
     * exception.
     */
    public static Bitmap decodeResourceBitmap(Context context, int id, float scaleFactor, int w, int h) {
        Bitmap resource = null;
        try {
            Bitmap source = BitmapFactory.decodeResource(context.getResources(), id);
            resource = ExpressionBitmapCache.scaleBitmapToSize(source, scaleFactor, w, h);
            if (source != resource) {
                recycleBitmap(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Takes ownership of source, which is recycled unless the scaler returns the same object.
     * Exceptions are printed and give null.
     */
    private static Bitmap scaleBitmapRecyclingSource(Context context, Bitmap source, float scaleFactor, int w, int h) {
        Bitmap resource = null;
        try {
            resource = ExpressionBitmapCache.scaleBitmapToSize(source, scaleFactor, w, h);
            if (source != resource) {
                recycleBitmap(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Decodes and scales the resource, then shows it through a CircleBitmapDrawable with the given
     * gravity. On Lollipop and later, the tint goes on a DrawableCompat wrapper and leaves the
     * pixels alone. Before that, tintBitmap bakes the color in and the untinted bitmap is
     * recycled.
     */
    public static Drawable createTintedDrawable(Context context, int id, int tintColor, float scaleFactor, int w, int h, int gravity) {
        Bitmap bitmap = scaleBitmapRecyclingSource(context, BitmapFactory.decodeResource(context.getResources(), id), scaleFactor, w, h);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CircleBitmapDrawable drawable = new CircleBitmapDrawable(context.getResources(), bitmap);
            drawable.setGravity(gravity);
            // mutate keeps the tint from reaching other drawables that share the same constant
            // state.
            Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrapDrawable, tintColor);
            return wrapDrawable;
        } else {
            Bitmap tinted = tintBitmap(bitmap, tintColor);
            if (tinted != bitmap) {
                recycleBitmap(bitmap);
            }
            final CircleBitmapDrawable drawable = new CircleBitmapDrawable(context.getResources(), tinted);
            drawable.setGravity(gravity);
            return drawable;
        }
    }

    /**
     * Same tinting as createTintedDrawable, for a bitmap the caller provides. Before Lollipop,
     * that bitmap is recycled when tintBitmap returns a new one, so the caller must not reuse it.
     */
    public static Drawable createGravityDrawable(Context context, Bitmap bitmap, int tintColor, int gravity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CircleBitmapDrawable drawable = new CircleBitmapDrawable(context.getResources(), bitmap);
            drawable.setGravity(gravity);
            Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrapDrawable, tintColor);
            return wrapDrawable;
        } else {
            Bitmap tinted = tintBitmap(bitmap, tintColor);
            if (tinted != bitmap) {
                recycleBitmap(bitmap);
            }
            final CircleBitmapDrawable drawable = new CircleBitmapDrawable(context.getResources(), tinted);
            drawable.setGravity(gravity);
            return drawable;
        }
    }
}
