/*
 * Renders an editable keyboard preview on top of the platform KeyboardView, using four helper
 * objects (background, key style, sound, font) that initManagers creates and that every later
 * setter and onDraw reads, so initManagers must run before a keyboard is drawn. onDraw paints the
 * background drawable on the view, then draws key backgrounds and labels into a reused offscreen
 * bitmap, and adds a four-row punctuation panel whose area is taken from keys of types 6 to 8. It
 * copies that bitmap onto the view, then draws an overlay image whose alpha fades in from 0 to
 * 255, and finally a touch effect. Touches press and release the panel keys by hand and pause the
 * overlay fade, which starts again after a delay. buildSkinInfo copies the current settings into a
 * SkinStoreInfo record.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.anim.KeyAnimator;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinStoreInfo;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for presses on its own keys, so that each pressed key can play its sound through
 * soundManager.
 */
public class CustomKeyboardView extends KeyboardView implements CustomKeyboard.OnKeyPressListener{

    /** 符号键盘的符号 */
    private final static String[] punctuations = new String[]{"，","。","？","！"};

    /**
     * Shared by every text draw; text size and colour are changed per key, so each branch sets
     * both before it draws.
     */
    private Paint paint;
    /**
     * Insets used when centring content inside a key or the panel; created empty in initPaints.
     */
    private Rect contentInset;

    /** 符号面板区域 */
    private Rect previewRect;

    /** 是否是手机布局 */
    private boolean isPhoneLayout;

    /**
     * The four helpers below are built together by initManagers and replaced on each call; most
     * methods use them without null checks.
     */
    private KeySkinStyle keyManager;
    private KeyboardBgConfig bgManager;
    private KeySoundPlayer soundManager;
    private KeyboardFontConfig fontManager;
    private SkinPreviewInfo previewInfo;

    /** 有没有背景级遮罩 */
    private boolean hasPreview;

    /**
     * Y coordinate in scaled pixels; the touch effect only plays for touches below it.
     */
    private int touchThreshold;
    /**
     * Current alpha of the overlay image, 0 to 255; set by fadeAnimator and reset to 0 whenever
     * the fade is cancelled or restarted.
     */
    private int fadeAlpha = 0;
    private ValueAnimator fadeAnimator;
    /**
     * Restarts the overlay fade-in; posted hideDelay milliseconds after a touch ends or a setting
     * changes.
     */
    private Runnable hideRunnable;
    private int hideDelay = 1500;

    // 离屏画布和清除画笔
    private Canvas bitmapCanvas;
    /**
     * Offscreen layer holding only the keys and the punctuation panel; created lazily in onDraw at
     * the view's size then, and dropped by closing.
     */
    private Bitmap keyboardBitmap;
    /**
     * Uses CLEAR mode, so drawing a rect with it erases that area of keyboardBitmap back to
     * transparent.
     */
    private Paint clearPaint;

    // 按键点击动画
    private KeyAnimator effectAnimation;

    // 皮肤类型，1 为特殊皮肤
    private int skinType;

    // 用户设置的字体颜色，0 时由背景决定
    private int fontColor = 0;
    /**
     * Alpha given to key backgrounds and panel drawables; 204 is what setKeyAlpha yields at
     * progress 80 (80 * 255 / 100).
     */
    private int alphaValue = 204;
    // true: 自动匹配皮肤的参数，false：使用当前皮肤的参数
    private boolean autoDefaultSkinParams = true;

    /**
     * Text colour worked out once per onDraw and reused by drawKeyContent and by icon tinting in
     * loadKeyIcons, which therefore sees the value from the last draw.
     */
    private int keyColor = 0;

    // 符号面板中的按键
    private List<CustomKeyboard.CustomKey> specialKeys = new ArrayList<>();

    /**
     * Each constructor only sets up paints; the helper objects stay null until initManagers is
     * called.
     */
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    /**
     * Creates the shared paints and rects once per view, so onDraw does not allocate them for each
     * frame.
     */
    private void initPaints(final Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha(255);

        contentInset = new Rect();
        previewRect = new Rect();

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 88 is scaled by AutoLayoutResolver so the touch threshold follows the screen height.
        touchThreshold = AutoLayoutResolver.scaleHeight(88);
    }

    /**
     * 应用主题包背景
     */
    public void showPreview(String color, int mode, int groupLetter, String path){
        // A non-empty path turns the overlay on and starts its fade from alpha 0; an empty path
        // turns it off, but the background still applies.
        bgManager.applyBackground(color, mode, groupLetter, path);

        if(!TextUtils.isEmpty(path)) {
            hasPreview = true;
            // initAnimators must come before startFade, or fadeAnimator is still null and
            // startFade only resets fadeAlpha.
            initAnimators();
            cancelFade();
            startFade();
        }else {
            hasPreview = false;
        }

        invalidateAllKeys();
    }

    // 重置键盘
    public void resetKeys(){
        // While default parameters are automatic, a reset also drops the custom font colour; 0
        // makes drawKeyContent fall back to keyManager's colour.
        if (autoDefaultSkinParams) {
            fontColor = 0;
            fontManager.getZipPath(0);
        }

        bgManager.restore();

        invalidateAllKeys();
    }

    // 声音滚动条
    public void setSoundProgress(int progress){
        if(soundManager != null){
            soundManager.getZipPath(progress);
        }
    }

    public void setBgLight(int progress){
        int motif_light_max = 255;
        int motif_light_base = 127;
        // Maps progress 0..100 onto -127..128: 0 gives -127, 50 gives (int) 0.5 = 0, 100 gives 255
        // - 127 = 128.
        int motifLightValue = (int) ((progress / 100.0f) * motif_light_max - motif_light_base);

        bgManager.getZipPath(motifLightValue);
        invalidate();
    }

    public void setKeyAlpha(int progress){
        // Skin type 1 always keeps keys fully opaque; otherwise progress 0..100 becomes 0..255
        // with integer division, e.g. 50 gives 12750 / 100 = 127.
        if (skinType == 1) {
            alphaValue = 255;
        } else {
            alphaValue = (progress *255) / 100;
        }

        keyManager.getZipPath(alphaValue);

        invalidate();
    }

    /**
     * 初始化背景、按键、声音和字体管理器
     */
    public void initManagers(boolean own, int skinType) {
        this.isPhoneLayout = own;
        this.skinType = skinType;
        keyColor = 0;

        // Clears the touch effect and preview info from an earlier skin so buildSkinInfo does not
        // report them.
        clearPreviewData();

        bgManager = new KeyboardBgConfig(getContext(), isPhoneLayout, skinType);
        keyManager = new KeySkinStyle(getContext(), isPhoneLayout, skinType);
        soundManager = new KeySoundPlayer(getContext(), isPhoneLayout);
        fontManager = new KeyboardFontConfig(getContext(), isPhoneLayout);

        try {
            // Skin type 1 starts from a fixed two-colour gradient and a built-in key style at full
            // opacity; other types load bundled packages and clear the custom font colour.
            if(skinType == 1){
                alphaValue = 255;
                bgManager.setGradientTypeAndColors(0, new int[]{0xFF2CE6AB, 0xFFFFE200});
                keyManager.loadSkin(0, true);
            }
            else{
                alphaValue = 204;
                bgManager.loadSkinZip(0);
                keyManager.loadSkinZip(1);
                fontColor = 0;
                fontManager.getZipPath(0);
            }

            fontManager.loadSkinZip(2);

            soundManager.loadSkinZip(3);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // The keyboard's own flag overrides the layout value that initManagers set.
        if(keyboard instanceof CustomKeyboard){
            isPhoneLayout = ((CustomKeyboard) keyboard).isCustomerKeyboard;
        }
        // fontManager is null when setKeyboard runs before initManagers; in that case the typeface
        // is left as it is.
        if(fontManager != null) {
            paint.setTypeface(fontManager.getTypeface());
        }
        super.setKeyboard(keyboard);

        // 手机布局下只创建一次符号面板按键
        if(isPhoneLayout && CollectionUtils.isEmpty(specialKeys)) {
            for(String splStr : punctuations) {
                CustomKeyboard.CustomKey key = new CustomKeyboard.CustomKey(new Keyboard.Row(keyboard));

                key.label = splStr;
                // Type 13 marks these as panel keys; drawKeyIcon and drawKeyContent never receive
                // them, because they are drawn only by the panel code in onDraw.
                key.keyType = 13;
                key.setListener(this);
                specialKeys.add(key);
            }
        }

        // Loading icons here gives each key of type 5 or lower a non-null background, which
        // drawKeyIcon needs because it calls setState on it without a check.
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if(key instanceof CustomKeyboard.CustomKey) {
                loadKeyIcons(key);
                ((CustomKeyboard.CustomKey) key).setListener(this);
            }
        }
    }

    /**
     * Both fields are cleared first, so a call without a usable zipPath removes any earlier
     * animation and preview info.
     */
    public void setPreviewData(int groupLetter, String imagePath, String zipPath){
        effectAnimation = null;
        previewInfo = null;

        // 动画资源目录为 zip 文件所在目录
        String animPath = "";
        // Keeps the folder of the zip with its trailing separator, e.g. "/a/b/skin.zip" gives
        // "/a/b/"; a path with no separator yields "" and no animation.
        if(!TextUtils.isEmpty(zipPath)) {
            int index = zipPath.lastIndexOf(File.separator);
            if(index != -1) {
                animPath = zipPath.substring(0, index + 1);
            }
        }

        if(!TextUtils.isEmpty(animPath)) {
            effectAnimation = new KeyAnimator(animPath);
            effectAnimation.attach(this);

            previewInfo = new SkinPreviewInfo(groupLetter, imagePath, zipPath);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Layers, bottom to top: background drawable, offscreen keys and panel, overlay image at
        // fadeAlpha, touch effect.
        Drawable previewBg = bgManager.getPreviewDrawable();

        if (previewBg != null) {
            previewBg.setBounds(0, 0, getWidth(), getHeight());
            previewBg.draw(canvas);
        }

        // A freshly created bitmap is already transparent, so clearing is needed only when the
        // bitmap is reused from an earlier frame.
        if (keyboardBitmap == null) {
            initOffscreenCanvas();
        } else if (previewBg != null) {
            // 清除之前画的键盘
            bitmapCanvas.drawRect(previewBg.getBounds(), clearPaint);
        } else {
            Rect area = new Rect();
            area.set(0, 0, getWidth(), getHeight());
            // 清除之前画的键盘
            bitmapCanvas.drawRect(area, clearPaint);
        }

        List<Keyboard.Key> keys = getKeyboard().getKeys();

        // Combines the background's text colour with the custom fontColor through keyManager;
        // drawKeyContent and loadKeyIcons read the result.
        keyColor = keyManager.getTextColor(bgManager.getTextColor(), fontColor);

        for (Keyboard.Key key : keys) {
            if (key instanceof CustomKeyboard.CustomKey) {
                // Background first, then content, so labels sit on top; for types 6 to 8 this call
                // also records previewRect, which is why the panel is drawn only after this loop.
                drawKeyIcon(bitmapCanvas, (CustomKeyboard.CustomKey) key);
                drawKeyContent(bitmapCanvas, (CustomKeyboard.CustomKey) key);
            }
        }

        // 符号面板
        if (previewRect.width() > 0) {
            Drawable previewDrawable;
            try {
                previewDrawable = keyManager.getSymbolBackground();
            }catch (IOException e) {
                e.printStackTrace();
                previewDrawable = null;
            }

            // A missing drawable becomes a transparent one, so the setBounds, setAlpha and draw
            // calls below still run without null checks.
            if (previewDrawable == null) {
                previewDrawable = new ColorDrawable(Color.TRANSPARENT);
            }

            previewDrawable.setBounds(previewRect);
            previewDrawable.setAlpha(alphaValue);
            previewDrawable.draw(bitmapCanvas);

            int fontHeight = paint.getFontMetricsInt(null);

            // 面板分为四行
            float width = previewRect.height() / 4f;
            // Baseline of row 0: text of height fontHeight is centred in the row, then shifted
            // down to the baseline; e.g. top 100, row 100, fontHeight 50, bottom 10 gives 25 + 100
            // + 40 = 165, and row i uses 165 + 100 * i.
            float baseline1 = (width - fontHeight) / 2 + previewRect.top +  ((fontHeight) - paint.getFontMetrics().bottom);

            int textSize = AutoLayoutResolver.scaleHeight(40);
            int padding = AutoLayoutResolver.scaleHeight(5);
            int sidePadding = AutoLayoutResolver.scaleHeight(14);
            int verticalPadding = AutoLayoutResolver.scaleHeight(10);
            paint.setTextSize(textSize);
            int index = 0;
            for (CustomKeyboard.CustomKey key : specialKeys) {
                Drawable elementDrawable = null;
                try {
                    // The drawable for each row is chosen by its index, so the list order of
                    // specialKeys sets which picture each punctuation mark gets.
                    elementDrawable = keyManager.getGroupLetter(index);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (elementDrawable == null) {
                    elementDrawable = new ColorDrawable(Color.TRANSPARENT);
                }

                int[] drawableState = key.getCurrentDrawableState();
                elementDrawable.setState(drawableState);
                // hitPadding serves both as the drawn bounds and as the touch area in
                // onTouchEvent, so touches test the rects from the latest draw; skin type 1 insets
                // by 14 at the sides and 10 vertically, other skins by 5 on every side, e.g. row 1
                // with top 100, row 100 gives 205..295.
                if (skinType == 1) {
                    key.hitPadding.set(previewRect.left + sidePadding, (int) (previewRect.top + width * index) + verticalPadding, previewRect.right - sidePadding, (int) (previewRect.top + width * (index + 1)) - verticalPadding);
                }else
                    key.hitPadding.set(previewRect.left + padding, (int) (previewRect.top + width * index) + padding, previewRect.right - padding, (int) (previewRect.top + width * (index + 1)) - padding);
                elementDrawable.setBounds(key.hitPadding);
                elementDrawable.setAlpha(alphaValue);
                elementDrawable.draw(bitmapCanvas);

                // This local shadows the field; this.fontColor passes the user override to
                // keyManager, which also gets the pressed state.
                int fontColor = keyManager.getSymbolColorForState(drawableState, bgManager.getTextColor(), this.fontColor);

                String string = key.label.toString();
                paint.setColor(fontColor);
                float centerX = (previewRect.width() - contentInset.left - contentInset.right) / 2 + contentInset.left;
                bitmapCanvas.drawText(string, centerX, (baseline1 + index * width), paint);

                ++index;
            }

            Drawable symbolForeground;
            try {
                symbolForeground = keyManager.getSymbolForeground();
            } catch (IOException e) {
                e.printStackTrace();
                symbolForeground = null;
            }
            if (symbolForeground == null) {
                symbolForeground = new ColorDrawable(Color.TRANSPARENT);
            }
            symbolForeground.setBounds(previewRect);
            symbolForeground.setAlpha(alphaValue);
            symbolForeground.draw(bitmapCanvas);
        }

        // Copied with a null paint, so the layer keeps the alphas it was drawn with.
        canvas.drawBitmap(keyboardBitmap, 0, 0, null);

        Drawable drawable = bgManager.getImageDrawable();
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            // The overlay alpha comes from the fade animation, so the overlay is hidden (0) while
            // a touch is active and fades back to 255 afterwards.
            drawable.setAlpha(fadeAlpha);
            drawable.draw(canvas);
        }

        if (effectAnimation != null) {
            effectAnimation.draw(canvas);
        }
    }

    /**
     * Holds keys and panel only, with no background or overlay; null before the first draw and
     * after closing.
     */
    public Bitmap getKeyboardPReviewBitmap(){
        return keyboardBitmap;
    }

    /**
     * Creates a new view-sized bitmap with the background drawable and the key layer; the overlay
     * image and touch effect are left out.
     */
    public Bitmap getPreviewBitmap(){
        Bitmap keyboardDrawBit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas keyboardDrawCanvas = new Canvas(keyboardDrawBit);

        Drawable previewBg = bgManager.getPreviewDrawable();

        if (previewBg != null) {
            previewBg.setBounds(0, 0, getWidth(), getHeight());
            previewBg.draw(keyboardDrawCanvas);
        }

        keyboardDrawCanvas.drawBitmap(keyboardBitmap, 0, 0, null);

        keyboardDrawCanvas.save();
        keyboardDrawCanvas.restore();
        return keyboardDrawBit;
    }

    /**
     * Sized from the view as it is now; it is not resized later, but closing drops it so the next
     * draw recreates it.
     */
    private void initOffscreenCanvas() {
        keyboardBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(keyboardBitmap);
    }

    // 初始化淡入动画
    public void initAnimators(){
        // Created once and reused; closing clears it, and after that initAnimators must run again
        // before a fade can animate.
        if(fadeAnimator == null) {
            // Fades from 0 to 255 over 500 ms with ease-in-out timing.
            fadeAnimator = ValueAnimator.ofInt(0, 255);
            fadeAnimator.setDuration(500);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.setEvaluator(new IntEvaluator());

            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    int value = (int) valueAnimator.getAnimatedValue();
                    // Redraws only when the integer value changes, which skips frames where the
                    // rounded alpha stays the same.
                    if(fadeAlpha != value) {
                        fadeAlpha = value;
                        invalidate();
                    }
                }
            });
        }

        if(hideRunnable == null) {
            // Fades the overlay in again from 0; posted after touches and setting changes so the
            // overlay stays hidden while the user is working.
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    cancelFade();
                    startFade();
                }
            };
        }
    }

    @Override
    public void closing() {
        // Stops the fade, drops pending restarts and frees the offscreen bitmap.
        super.closing();

        cancelFade();

        if(hideRunnable != null) {
            removeCallbacks(hideRunnable);
            hideRunnable = null;
        }

        fadeAnimator = null;
        bitmapCanvas = null;
        keyboardBitmap = null;
    }

    /**
     * Always resets alpha to 0 first, so the fade restarts from hidden even without an animator.
     */
    public void startFade(){
        fadeAlpha = 0;
        if(fadeAnimator != null) {
            fadeAnimator.start();
        }
    }

    /**
     * Hides the overlay at once but does not redraw; cancelFadeAndRedraw also redraws.
     */
    public void cancelFade(){
        fadeAlpha = 0;

        if(fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
    }

    public void cancelFadeAndRedraw(){
        fadeAlpha = 0;

        if(fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // The panel keys react only once onDraw has given the panel an area.
        boolean showPreview = previewRect != null && previewRect.width() > 0;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int cusomX = (int) motionEvent.getX();
                int cusomY = (int) motionEvent.getY();
                if (showPreview) {
                    // Stops at the first hit, so one down event presses at most one panel key.
                    for (CustomKeyboard.CustomKey key : specialKeys) {
                        if (!key.pressed && key.hitPadding.contains(cusomX, cusomY)) {
                            key.onPressed();

                            break;
                        }
                    }
                }

                // Hides the overlay for the whole touch and drops any restart still pending from
                // an earlier touch.
                if (hasPreview) {
                    // 取消动画并重置状态
                    cancelFade();
                    if (hideRunnable != null) {
                        removeCallbacks(hideRunnable);
                    }
                }

                // Plays the effect only below touchThreshold, only if the animator says it is
                // available and touch-enabled.
                boolean isCloseMaskHeight = motionEvent.getY() > touchThreshold;
                if (effectAnimation != null && isCloseMaskHeight && effectAnimation.isAvailable() && effectAnimation.isTouchEnabled()) {
                    effectAnimation.play(cusomX, cusomY);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (showPreview) {
                    // Sliding a finger gives press on entry and release on exit for each panel
                    // key, with the same hit rects as ACTION_DOWN.
                    for (CustomKeyboard.CustomKey key : specialKeys) {
                        boolean contain = key.hitPadding.contains((int) motionEvent.getX(), (int) motionEvent.getY());
                        if (key.pressed) {
                            if (!contain) {
                                key.onReleased(true);
                            }
                        } else if (contain) {
                            key.onPressed();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            // Releases every pressed panel key when the finger lifts or leaves.
            case MotionEvent.ACTION_UP:
                if (showPreview) {
                    for (CustomKeyboard.CustomKey key : specialKeys) {
                        if (key.pressed) {
                            key.onReleased(true);
                        }
                    }
                }

                // Schedules the fade-in to restart after hideDelay, 1500 ms.
                if (hasPreview) {
                    invalidateAllKeys();
                    postDelayed(hideRunnable, hideDelay);
                }
                break;
        }

        // Redraws only the panel area so the pressed states become visible.
        if (showPreview) {
            invalidate(previewRect);
        }

        // Always passes the event on, so ordinary keys keep the base class's touch handling.
        return super.onTouchEvent(motionEvent);
    }

    // 绘制按键背景，或记录符号面板区域
    private void drawKeyIcon(Canvas canvas, CustomKeyboard.CustomKey key){
        // Types 0 to 5 draw a background; types 6 to 8 instead define previewRect, and any other
        // type draws nothing here.
        if (key.keyType <= 5) {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();

            Drawable keyDrawable = key.background;
            keyDrawable.setState(key.getCurrentDrawableState());
            Rect bounds = keyDrawable.getBounds();
            // Bounds start at 0,0, so comparing right and bottom with width and height tells
            // whether the key size changed; bounds are reset only then.
            if(key.width != bounds.right || key.height != bounds.bottom){
                keyDrawable.setBounds(0, 0, key.width, key.height);
            }

            // The drawable is drawn at the origin, so the canvas moves to the key's top-left and
            // moves back afterwards to leave the transform unchanged.
            canvas.translate(key.x + paddingLeft, key.y + paddingTop);
            keyDrawable.setAlpha(alphaValue);
            keyDrawable.draw(canvas);
            canvas.translate(-(key.x + paddingLeft),-(key.y + paddingTop));
        } else {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();

            switch (key.keyType) {
                // Type 6 sets the whole panel rect from its own key; types 7 and 8 then extend its
                // bottom to their key, so a type 6 key must come before them in key order.
                case 6:
                    previewRect.set(key.x + paddingLeft, key.y + paddingTop, key.x + paddingLeft + key.width, key.y + paddingTop + key.height);
                    break;
                case 7:
                    previewRect.bottom = key.y + paddingTop + key.height;
                    break;
                case 8:
                    previewRect.bottom = key.y + paddingTop + key.height;
                    break;
            }
        }
    }

    private void drawKeyContent(Canvas canvas, CustomKeyboard.CustomKey key){
        // A non-zero fontColor overrides keyColor; most branches below replace txtColor with a
        // colour from keyManager.
        int txtColor = fontColor == 0? keyColor: fontColor;

        int theme0ColorValue = fontColor == 0? keyColor: fontColor;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        Rect pad = contentInset;
        // Everything below is drawn in key-local coordinates; each inner translate is undone, and
        // the last statement undoes this one.
        canvas.translate(key.x + paddingLeft, key.y + paddingTop);

        // Type 0 shows a centred text tag, or a centred icon when the tag is empty.
        if(key.keyType == 0){
            if (!TextUtils.isEmpty(key.tag)) {
                // 高亮键用图片代替文字
                boolean isForce = keyManager.isKeyHighlighted(key.keyName);
                // A highlighted key draws an empty string and shows its pressed drawable instead.
                String usedString = isForce? "": key.tag;

                int size = 34;

                // The 123 keys get a larger text size (37) and the reinput key a smaller one (32)
                // than the default 34, before scaling.
                if ("Key26Function_123".equals(key.keyName) || "Key9Function_123".equals(key.keyName)) {
                    size = 37;
                }else if ("Key9Function_reinput".equals(key.keyName)) {
                    size = 32;
                }

                size = AutoLayoutResolver.scaleHeight(size);
                paint.setTextSize(size);

                int[] drawableState = key.getCurrentDrawableState();

                try {
                    txtColor = keyManager.getKeyTextColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                }catch (IOException e) {
                    e.printStackTrace();
                }
                paint.setColor(txtColor);
                // Centres text vertically: half the content height plus half of (size - descent);
                // e.g. height 100, size 34, descent 8 gives 50 + 13 = 63.
                canvas.drawText(usedString, (key.width - pad.left - pad.right) / 2 + pad.left, (key.height - pad.top - pad.bottom) / 2 + (paint.getTextSize() - paint.descent()) / 2 + pad.top + 0, paint);

                Drawable pressDrawable;
                if (isForce) {
                    pressDrawable = keyManager.getPressedDrawable(key.keyName);
                } else {
                    pressDrawable = null;
                }

                if (pressDrawable != null) {

                    pressDrawable.setState(drawableState);
                    int deltaDrawableX = (key.width - pad.left - pad.right - pressDrawable.getIntrinsicWidth()) / 2 + pad.left;
                    int deltaDrawableY = (key.height - pad.top - pad.bottom - pressDrawable.getIntrinsicHeight()) / 2 + pad.top + 0;
                    canvas.translate(deltaDrawableX, deltaDrawableY);
                    pressDrawable.setBounds(0, 0, pressDrawable.getIntrinsicWidth(), pressDrawable.getIntrinsicHeight());
                    pressDrawable.draw(canvas);
                    canvas.translate(-deltaDrawableX, -deltaDrawableY);
                }
            } else if (key.icon != null) {
                // 没有文字时居中绘制图标

                int[] drawableState = key.getCurrentDrawableState();

                try {
                    txtColor = keyManager.getKeyTextColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                }catch (IOException e) {
                    e.printStackTrace();
                }

                // The del, return and shift icons move down 2 scaled pixels, all other icons 4.
                int grayBorder = !("Key26Function_del".equals(key.keyName) || "Key9Function_del".equals(key.keyName)
                        || "Key9Function_return".equals(key.keyName) || "Key26Function_return".equals(key.keyName)
                        || "Key26Function_shift".equals(key.keyName))?AutoLayoutResolver.scaleHeight(4):AutoLayoutResolver.scaleHeight(2);
                int size = AutoLayoutResolver.scaleHeight(60);

                // A pressed drawable from keyManager is used as it is; otherwise the key's icon is
                // scaled to 60 and tinted with txtColor.
                Drawable iconDrawable = keyManager.getPressedDrawable(key.keyName);
                if (iconDrawable == null) {
                    iconDrawable = DrawableUtils.scaleAndTintDrawable(getContext(), key.icon, size, txtColor);
                }

                // Highlighted keys draw no icon in this branch.
                if (!keyManager.isKeyHighlighted(key.keyName)) {
                    int deltaDrawableX = (key.width - pad.left - pad.right - iconDrawable.getIntrinsicWidth()) / 2 + pad.left;
                    int deltaDrawableY = (key.height - pad.top - pad.bottom - iconDrawable.getIntrinsicHeight()) / 2 + pad.top + grayBorder;
                    canvas.translate(deltaDrawableX, deltaDrawableY);
                    iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                    iconDrawable.draw(canvas);
                    canvas.translate(-deltaDrawableX, -deltaDrawableY);
                }
            }
        }else if(key.keyType == 1){
            // Type 1 draws two stacked lines, a small hint and a larger main label, and only when
            // both texts are present.
            if (!(TextUtils.isEmpty(key.hintText) || TextUtils.isEmpty(key.subLabel))) {
                // 第一行：提示文字
                int normalSize = 20;
                normalSize = AutoLayoutResolver.scaleHeight(normalSize);
                paint.setTextSize(normalSize);

                int[] drawableState = key.getCurrentDrawableState();
                try {
                    theme0ColorValue = keyManager.getKeySuperscriptColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The hint is drawn at alpha 127, about half as opaque as the main text.
                int alpha = ColorBlendUtils.setAlpha(theme0ColorValue, 127);
                paint.setColor(alpha);
                float fontMetrics = paint.getFontMetrics(null);
                float mBaseline = paint.getFontMetrics().bottom;
                // getFontMetrics(null) returns the recommended line spacing; taking away the
                // bottom and adding 15 scaled pixels puts the first baseline near the key top.
                float baseline = fontMetrics - mBaseline + AutoLayoutResolver.scaleHeight(15);

                float deltaX = (key.width - pad.left - pad.right) / 2 + pad.left;
                canvas.drawText(key.hintText, deltaX, baseline, paint);

                // 第二行：主文字
                int largeSize = AutoLayoutResolver.scaleHeight(isPhoneLayout?39:43);
                paint.setTextSize(largeSize);
                try {
                    txtColor = keyManager.getKeyTextColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                paint.setColor(txtColor);

                float base = AutoLayoutResolver.scaleHeight(5);
                float paintHeight = paint.getFontMetrics(null) - paint.getFontMetrics().bottom;
                // The second baseline is one main-font line (spacing minus bottom) plus 5 scaled
                // pixels below the first.
                baseline = baseline + paintHeight + base;
                canvas.drawText(key.subLabel, deltaX, baseline, paint);
            }
        }else if(key.keyType == 2) {
            // Type 2 needs both a hint text and a pressed icon; when highlighted, keyManager's
            // pressed drawable replaces both.
            if (!(TextUtils.isEmpty(key.hintText) || key.pressedIcon == null)) {
                int[] drawableState = key.getCurrentDrawableState();
                try {
                    theme0ColorValue = keyManager.getKeySuperscriptColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Drawable pressDrawable;
                if (keyManager.isKeyHighlighted(key.keyName)) {
                    pressDrawable = keyManager.getPressedDrawable(key.keyName);
                } else {
                    pressDrawable = null;
                }
                if (pressDrawable != null) {
                    pressDrawable.setState(drawableState);

                    int deltaDrawableX = (int) (pad.left + (key.width - pad.left - pad.right - pressDrawable.getIntrinsicWidth()) / 2);
                    int deltaDrawableY = (int) (pad.top + (key.height - pad.top - pad.bottom - pressDrawable.getIntrinsicHeight()) / 2);
                    canvas.translate(deltaDrawableX, deltaDrawableY);
                    pressDrawable.setBounds(0, 0, pressDrawable.getIntrinsicWidth(), pressDrawable.getIntrinsicHeight());
                    pressDrawable.draw(canvas);
                    canvas.translate(-deltaDrawableX, -deltaDrawableY);
                } else {
                    // 第一行：提示文字
                    int normalSize = 20;
                    normalSize = AutoLayoutResolver.scaleHeight(normalSize);
                    paint.setTextSize(normalSize);
                    int color = ColorBlendUtils.setAlpha(theme0ColorValue, 127);
                    paint.setColor(color);

                    float value = (int) (pad.left + ((key.width - pad.left - pad.right) / 2));
                    float baseline = paint.getFontMetrics(null) - paint.getFontMetrics().bottom + AutoLayoutResolver.scaleHeight(15);
                    canvas.drawText(key.hintText, value,
                            baseline, paint);
                    // 第二行：图标
                    if (key.pressedIcon != null) {
                        try {
                            txtColor = keyManager.getKeyTextColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                        int size = AutoLayoutResolver.scaleHeight(60);

                        Drawable iconDrawable = key.pressedIcon;

                        // Key "Key9_1" takes its icon from fontManager when one is available.
                        if ("Key9_1".equals(key.keyName)) {
                            Drawable drawable = fontManager.getIconDrawable();
                            if (drawable != null) {
                                iconDrawable = drawable;
                            }
                        }
                        iconDrawable = DrawableUtils.scaleAndTintDrawable(getContext(), iconDrawable, size, txtColor);
                        int deltaDrawableX = (int) (pad.left + (key.width - pad.left - pad.right - iconDrawable.getIntrinsicWidth()) / 2);
                        // The icon's top sits 1 scaled pixel below the hint baseline.
                        int deltaDrawableY = (int) baseline + AutoLayoutResolver.scaleHeight(1);
                        canvas.translate(deltaDrawableX, deltaDrawableY);
                        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                        iconDrawable.draw(canvas);
                        canvas.translate(-deltaDrawableX, -deltaDrawableY);
                    }
                }
            }
        }else if(key.keyType == 4) {
            // Type 4 draws two labels side by side, each needing text; a highlighted key shows its
            // pressed drawable instead.
            if (!(TextUtils.isEmpty(key.altLabel) || TextUtils.isEmpty(key.secondLabel))) {
                int[] drawableState = null;
                try {
                    drawableState = key.getCurrentDrawableState();
                    txtColor = keyManager.getKeyTextColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                }catch (IOException e) {
                    e.printStackTrace();
                }

                Drawable pressDrawable = null;
                if (keyManager.isKeyHighlighted(key.keyName)) {
                    pressDrawable = keyManager.getPressedDrawable(key.keyName);
                }
                if (pressDrawable != null) {
                    pressDrawable.setState(drawableState);

                    int deltaDrawableX = (key.width - pad.left - pad.right - pressDrawable.getIntrinsicWidth()) / 2 + pad.left;
                    int deltaDrawableY = (key.height - pad.top - pad.bottom - pressDrawable.getIntrinsicHeight()) / 2 + pad.top;
                    canvas.translate(deltaDrawableX, deltaDrawableY);
                    pressDrawable.setBounds(0, 0, pressDrawable.getIntrinsicWidth(), pressDrawable.getIntrinsicHeight());
                    pressDrawable.draw(canvas);
                    canvas.translate(-deltaDrawableX, -deltaDrawableY);
                } else {
                    // 大小两段文字并排绘制
                    int normalSize = 34;
                    normalSize = AutoLayoutResolver.scaleHeight(normalSize);
                    int largeSize = 24;
                    largeSize = AutoLayoutResolver.scaleHeight(largeSize);
                    paint.setTextSize(normalSize);
                    paint.setColor(txtColor);
                    float nchw = paint.measureText(key.altLabel);
                    paint.setTextSize(largeSize);
                    float wnch = paint.measureText(key.secondLabel);
                    paint.setTextSize(normalSize);
                    // With centred text, altLabel is centred left of the middle by half the
                    // combined width; e.g. content width 100, widths 40 and 20 give x = (100 - 30)
                    // / 2 = 35, and the second label is centred at 50 + 10 = 60.
                    float x = (key.width - pad.left - pad.right - (nchw + wnch) / 2) / 2 + pad.left;
                    float y = (key.height - pad.top - pad.bottom) / 2 + (paint.getTextSize() - paint.descent()) / 2 + pad.top ;
                    canvas.drawText(key.altLabel, x, y, paint);
                    int color = ColorBlendUtils.setAlpha(txtColor, 127);
                    paint.setColor(color);
                    paint.setTextSize(largeSize);
                    canvas.drawText(key.secondLabel, (key.width - pad.left - pad.right) / 2 + pad.left + wnch / 2, (key.height - pad.top - pad.bottom) / 2 + (paint.getTextSize() - paint.descent()) / 2 + pad.top, paint);
                }
            }
        } else if (key.keyType == 5) {
            // Type 5 stacks two tinted icons, sized 36 and 84 before scaling, and needs both icons
            // present.
            if (key.normalIcon != null && key.pressedIcon != null) {
                int drawableX;
                int drawableY;
                Drawable pressDrawable = null;

                int[] drawableState = null;
                try {
                    drawableState = key.getCurrentDrawableState();
                    txtColor = keyManager.getKeyTextColorForState(key.keyName, drawableState, bgManager.getTextColor(), fontColor, key.subLabel);
                }catch (IOException e) {
                    e.printStackTrace();
                }

                if (keyManager.isKeyHighlighted(key.keyName)) {
                    pressDrawable = keyManager.getPressedDrawable(key.keyName);
                }
                if (pressDrawable != null) {
                    pressDrawable.setState(drawableState);

                    int deltaDrawableX = (key.width - pad.left - pad.right - pressDrawable.getIntrinsicWidth()) / 2 + pad.left;
                    int deltaDrawableY = (key.height - pad.top - pad.bottom - pressDrawable.getIntrinsicHeight()) / 2 + pad.top;
                    canvas.translate(deltaDrawableX, deltaDrawableY);
                    pressDrawable.setBounds(0, 0, pressDrawable.getIntrinsicWidth(), pressDrawable.getIntrinsicHeight());
                    pressDrawable.draw(canvas);
                    canvas.translate(-deltaDrawableX, -deltaDrawableY);
                } else {
                    // 上下两个图标
                    drawableY = AutoLayoutResolver.scaleHeight(isPhoneLayout?28:33);
                    int size = AutoLayoutResolver.scaleHeight(36);

                    Drawable drawable = DrawableUtils.scaleAndTintDrawable(getContext(), key.normalIcon, size, txtColor);
                    drawableX = (key.width - pad.left - pad.right - drawable.getIntrinsicWidth()) / 2 + pad.left;
                    canvas.translate(drawableX, drawableY);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    drawable.draw(canvas);
                    canvas.translate(-drawableX, -drawableY);
                    // The second icon starts right under the first one.
                    drawableY += drawable.getIntrinsicHeight();

                    int grayBorder = AutoLayoutResolver.scaleHeight(84);

                    drawable = DrawableUtils.scaleAndTintDrawable(getContext(), key.pressedIcon, grayBorder, txtColor);
                    drawableX = (key.width - pad.left - pad.right - drawable.getIntrinsicWidth()) / 2 + pad.left;
                    canvas.translate(drawableX, drawableY);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    drawable.draw(canvas);
                    canvas.translate(-drawableX, -drawableY);
                }
            }
        } else if (key.keyType == 9
                || key.keyType == 10
                || key.keyType == 12){
            // Type 9 first draws the toolbar background across the whole view width at key height,
            // and drops the key's own icon.
            if (key.keyType == 9) {
                // 工具栏背景铺满整个宽度
                Drawable toolbarBackground = keyManager.getToolbarBackground();
                toolbarBackground.setBounds(0, 0, getWidth(), key.height);
                toolbarBackground.setAlpha(alphaValue);
                toolbarBackground.draw(canvas);
                key.icon = null;
            }

            Drawable drawable;
            int canvasIndex;
            int size;
            // Each of types 9, 10 and 12 uses a fixed resource and size; the else branch cannot be
            // reached because of the outer condition.
            if (key.keyType == 9) {
                canvasIndex = R.drawable.ic_pre_icon;
                size = 63;
            }else if(key.keyType == 10) {
                canvasIndex = R.drawable.ic_pre_panel_exp;
                size = 54;
            } else if(key.keyType == 12){
                canvasIndex = R.drawable.ic_pre_arrow;
                size = 60;
            } else {
                canvasIndex = 0;
                size = 0;
            }

            size = AutoLayoutResolver.scaleHeight(size);
            // Passes keyColor and the same colour at half its alpha to loadTintedDrawable.
            int colorControl = ColorBlendUtils.multiplyAlpha(keyColor, 0.5f);
            drawable = DrawableUtils.loadTintedDrawable(getContext(), canvasIndex, size, keyColor, colorControl);
            drawable.setState(key.getCurrentDrawableState());
            int deltaDrawableX = (key.width - pad.left - pad.right - drawable.getIntrinsicWidth()) / 2 + pad.left;
            int deltaDrawableY = (key.height - pad.top - pad.bottom - drawable.getIntrinsicHeight()) / 2 + pad.top;
            canvas.translate(deltaDrawableX, deltaDrawableY);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

            canvas.translate(-deltaDrawableX, -deltaDrawableY);
        }

        canvas.translate(-key.x - paddingLeft, -key.y - paddingTop);
    }

    @Override
    public void onKeyPressed(CustomKeyboard.CustomKey key){
        if(soundManager != null) {
            soundManager.playSound(key.keyName, key.keyType);
        }
    }

    /**
     * 设置键盘字体颜色
     * @param color
     */
    public void setFontColor(int color) {
        // Pauses the overlay during the change and queues its fade-in again afterwards.
        if(hasPreview) {
            // 取消动画并重置状态
            cancelFade();
            if (hideRunnable != null) {
                removeCallbacks(hideRunnable);
            }
        }

        // 0 means no override, and drawKeyContent then uses keyColor.
        fontColor = color;

        fontManager.getZipPath(color);
        invalidateAllKeys();

        if(hasPreview) {
            postDelayed(hideRunnable, hideDelay);
        }
    }

    public void setColorCallback(SkinDIYActivity.ColorCallback callback){
        bgManager.loadMainColor(callback);
    }

    public void restoreDefaults() {
        // Turns automatic defaults back on, so later resetKeys and applyBackground calls clear
        // fontColor again.
        autoDefaultSkinParams = true;
        keyManager.reload();
        // Icons and backgrounds are cached on the keys, so they must be reloaded after keyManager
        // changes.
        refreshKeyIcons();

        invalidateAllKeys();
    }

    public void refreshFont() {
        fontManager.clearCache();
        paint.setTypeface(fontManager.getTypeface());

        invalidateAllKeys();
    }

    public void refreshSoundEffects(){
        soundManager.onSkinLoaded();

        invalidateAllKeys();
    }

    // 应用键盘背景
    public void applyBackground(int productId, String color, String path) {
        // Under automatic defaults a new background drops the custom font colour.
        if (autoDefaultSkinParams) {
            fontColor = 0;

            fontManager.getZipPath(0);
        }

        try {
            bgManager.loadIniFile(path, 0);

            bgManager.setSkinPathAndType(productId, color);

            // A mask path for the product turns the overlay on and restarts its fade; without one
            // the overlay is turned off and hidden.
            String maskResultPath = SkinLoader.getMaskResultPath(getContext(), productId);
            bgManager.parseLayoutMargins(maskResultPath);

            if(!TextUtils.isEmpty(maskResultPath)) {
                hasPreview = true;
                initAnimators();
                cancelFade();
                startFade();
            }else {
                hasPreview = false;
                cancelFade();
            }

            invalidateAllKeys();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void applyBgColor(int progressStartColor, int progressEndColor) {
        int[] progressValue = new int[]{progressStartColor, progressEndColor};

        bgManager.setGradientColors(progressValue);

        // Passes the start colour of the new gradient to keyManager.
        keyManager.getSkinDiyNameRes(progressValue[0]);

        // Icon reload and redraw are posted, so they run later on the view's message queue rather
        // than inside this call.
        post(new Runnable() {
            @Override
            public void run() {
                refreshKeyIcons();
                invalidateAllKeys();
            }
        });
    }

    public int[] getBgColor(){
        return bgManager.getGradientColors();
    }

    public int[] getKeyBgColor(){
        return keyManager.getKeyColors();
    }

    public int[] getKeyTextColor(){
        return keyManager.getKeyBorderColors();
    }

    public void setBgStyle(int initAutoRaw) {
        bgManager.getGroupLetter(initAutoRaw);

        post(new Runnable() {
            @Override
            public void run() {
                refreshKeyIcons();
                invalidateAllKeys();
            }
        });
    }

    public void setKeyStyle(int style){
        keyManager.loadSkin(style, false);
        post(new Runnable() {
            @Override
            public void run() {
                refreshKeyIcons();
                invalidateAllKeys();
            }
        });

    }

    public void setKeyColors(final int progressStartColor, final int progressEndColor) {
        keyManager.setKeyColors(progressStartColor, progressEndColor);

        post(new Runnable() {
            @Override
            public void run() {
                refreshKeyIcons();
                invalidateAllKeys();
            }
        });

    }

    public int getSpecialTextColor(){
        return keyManager.getSymbolColor();
    }

    public void setKeyImages(List<String> keyLinkNames, int groupLetter) {

        keyManager.setHighlightKeys(keyLinkNames, groupLetter);

        post(new Runnable() {
            @Override
            public void run() {
                refreshSpecialKeys();
                invalidateAllKeys();
            }
        });
    }

    public void applyKeyColorOverride(int progressStartColor, int progressEndColor) {
        // Unlike setKeyColors, the keyManager update itself also waits for the posted run.
        post(new Runnable() {
            @Override
            public void run() {
                keyManager.setKeyColor(progressStartColor, progressEndColor);

                refreshKeyIcons();
                invalidateAllKeys();
            }
        });
    }

    public void applyKeySkin(int keyID, String colorHex, String path, boolean autoReset) {
        // Stored before loading; false stops resetKeys and applyBackground from clearing
        // fontColor, and buildSkinInfo records it.
        this.autoDefaultSkinParams = autoReset;

        try {
            // 取消可能有的消失动画
            if (hasPreview) {
                cancelFade();
                if (hideRunnable != null) {
                    removeCallbacks(hideRunnable);
                }
            }

            keyManager.loadIniFile(path, 1);
            keyManager.setSkinPathAndType(keyID, colorHex);

            refreshKeyIcons();
            invalidateAllKeys();

            if(hasPreview) {
                postDelayed(hideRunnable, hideDelay);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads icons and backgrounds for every custom key of the current keyboard.
     */
    private void refreshKeyIcons(){

        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key instanceof CustomKeyboard.CustomKey) {
                loadKeyIcons(key);
            }
        }
    }

    private void loadKeyIcons(Keyboard.Key key){
        CustomKeyboard.CustomKey customKey = ((CustomKeyboard.CustomKey) key);

        // Types 9, 10 and 12 lose their icon because drawKeyContent draws fixed resources for
        // them; other icons take keyManager's pressed drawable or are tinted with keyColor.
        if(customKey.icon != null) {
            if(customKey.keyType == 9) {
                customKey.icon = null;
            }else if(customKey.keyType == 10){
                customKey.icon = null;
            } else if(customKey.keyType == 12){
                customKey.icon = null;
            }else {
                Drawable pressDrawable = keyManager.getPressedDrawable(customKey.keyName);
                if (pressDrawable != null) {
                    customKey.icon = pressDrawable;
                }else {
                    customKey.icon = DrawableUtils.tintDrawable(getContext(), customKey.icon, keyColor);
                }
            }
        }

        // Only keys of type 5 or lower get a background, always non-null: transparent when there
        // is no key name, no drawable, or a load error.
        if(!(customKey.keyType > 5)) {

            Drawable drawable = null;
            if (!TextUtils.isEmpty(customKey.keyName)) {
                try {
                    drawable = keyManager.getKeyDrawable(customKey.keyName, customKey.subLabel, customKey.keyType);
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }

            customKey.background = drawable == null ? new ColorDrawable(Color.TRANSPARENT) : drawable;
        }
    }

    private void refreshSpecialKeys(){
        for(Keyboard.Key key : getKeyboard().getKeys()) {
            // Only keys of type 1, or keys whose subLabel is "1", are reloaded after the
            // highlighted key set changes.
            if(key instanceof CustomKeyboard.CustomKey && (
                    ((CustomKeyboard.CustomKey) key).keyType == 1
                    || "1".equals(((CustomKeyboard.CustomKey) key).subLabel))) {

                loadKeyIcons(key);
            }
        }
    }

    public void applyFontSkin(int progressValue, String colorHex, String path) {
        try {
            // 取消可能有的消失动画
            if (hasPreview) {
                cancelFade();
                if (hideRunnable != null) {
                    removeCallbacks(hideRunnable);
                }
            }

            // Index 2 is the font slot; the typeface is then applied to the shared paint so that
            // every label uses it.
            fontManager.loadIniFile(path, 2);
            fontManager.setSkinPathAndType(progressValue, colorHex);

            paint.setTypeface(fontManager.getTypeface());
            invalidateAllKeys();

            if(hasPreview) {
                postDelayed(hideRunnable, hideDelay);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void applySoundSkin(int progressValue, String colorHex, String path){
        try {
            soundManager.loadIniFile(path, 3);
            soundManager.setSkinPathAndType(progressValue, colorHex);

            invalidateAllKeys();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 汇总当前 DIY 皮肤的各项设置
    public SkinStoreInfo buildSkinInfo(long id, int source, int flag) {
        SkinStoreInfo info = new SkinStoreInfo();
        info.fileSize = id;
        KeyboardBgConfig bgConfig = bgManager;
        if (bgConfig != null) {
            info.id = bgConfig.getType();
            info.thumbUrl = bgManager.skinPath;
            info.downloadCount = bgManager.getIndex();
            info.author = bgManager.getToolbarColor();
            String path = bgManager.getImagePath();
            // Set to 1 only when the background image path is non-empty and the file exists, else
            // 0.
            info.width = !TextUtils.isEmpty(path) && new File(path).exists() ? 1 : 0;
            info.md5 = path;
        }
        KeySkinStyle keyStyle = this.keyManager;
        if (keyStyle != null) {
            info.rank = keyStyle.getLayoutType();
            info.intro = this.keyManager.skinPath;
            info.price = this.keyManager.getAlpha();
            info.reviews = this.keyManager.getSkinType();
        }
        KeyboardFontConfig fontConfig = fontManager;
        if (fontConfig != null) {
            info.category = fontConfig.skinType;
            info.previewUrl = fontManager.skinPath;
            info.packageName = fontManager.getColorHex();
            // The text colour source ("key" or "bg") is recorded only when no custom colour is set.
            if (this.keyManager != null && TextUtils.isEmpty(info.packageName)) {
                info.iconUrl = this.keyManager.getKeyType();
            } else {
                info.iconUrl = "";
            }
        }
        // paramMode: 2 for skin type 1, else 1 for manual parameters and 0 for automatic ones.
        if (skinType == 1) {
            info.paramMode = 2;
        } else {
            info.paramMode = !autoDefaultSkinParams ? 1 : 0;
        }
        KeySoundPlayer soundPlayer = soundManager;
        if (soundPlayer != null) {
            info.status = soundPlayer.skinType;
            info.soundName = soundManager.skinPath;
        }
        SkinPreviewInfo preview = this.previewInfo;
        // likes records whether preview info exists: 1 with it, 0 without.
        if (preview != null) {
            info.downloads = preview.groupLetter;
            info.previewPath = this.previewInfo.imagePath;
            info.likes = 1;
        } else {
            info.likes = 0;
        }
        if (skinType == 1) {
            info.title = this.keyManager.getSkinPath();
        }
        info.type = skinType;
        // Source 0 is stored as 3 and any other source as source - 1, e.g. 2 becomes 1.
        if (source == 0) {
            info.height = 3;
        } else {
            info.height = source - 1;
        }
        info.stars = flag;
        return info;
    }

    /**
     * After this, onDraw plays no touch effect and buildSkinInfo records likes as 0.
     */
    public void clearPreviewData() {
        effectAnimation = null;
        previewInfo = null;
    }

    public KeyboardBgConfig getSkinDIYBgManager() {
        return bgManager;
    }

    public KeySkinStyle getSkinDIYKeyManager() {
        return keyManager;
    }
}
