/*
 * Renders a scaled preview of a customizable keyboard skin. readAttributes builds a fixed key
 * layout in a 720x582 design space and loads skin images chosen by skinMode. onDraw paints the
 * background, an optional light or dark overlay and each key into an offscreen bitmap, then scales
 * that bitmap into a centered rectangle. The settings-tab listener callbacks change shared fields
 * such as the drawables, textColor, currentAlpha, showSkin and background, then invalidate. The
 * public getters read the same state back as tinted bitmaps and color values describing the
 * finished skin, with skinMode choosing how several of them answer.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.DisplayUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import com.tencent.qqpinyin.crash.ErrorLogger;

/**
 * One instance can be registered with each settings tab through these five listener interfaces.
 * Each listener callback below changes state and then calls invalidate, so its effect appears on
 * the next onDraw.
 */
public class KeyBoardView
extends View
implements BackgroundTabContainer.BackgroundSelectionListener,
           ColorfulKeyTabContainer.ColorfulKeyListener,
           FontTabContainer.OnFontChangeListener,
           KeyTabContainer.OnStyleChangeListener,
           OthersTabContainer.OnBackgroundChangeListener
{
    /**
     * Offscreen bitmap at design size that onDraw composes into before scaling. It is allocated
     * once and reused on later measures, since its size never depends on the view size.
     */
    private Bitmap buffer;

    /**
     * Anti-aliased paint used only when the design-size buffer is scaled into viewRect. It is
     * rebuilt on each onMeasure.
     */
    private Paint bufferPaint;

    /**
     * Paint for the full-size overlay rectangle. applyOverlay rewrites its color and alpha before
     * each use.
     */
    private Paint overlayPaint;

    /**
     * Computed lazily by getScreenRect from display metrics and then cached. It gives the size of
     * solid-color and tiled backgrounds.
     */
    private Rect screenRect;

    /**
     * The rectangle (0, 0, designWidth, designHeight), set in onMeasure. onDraw uses it as the
     * background destination and as the source when scaling the buffer.
     */
    private Rect designRect;

    /**
     * Destination of the scaled buffer in view coordinates, centered by onMeasure.
     */
    private Rect viewRect;

    private Rect scaledRect;

    /**
     * Image for ordinary keys. selectDrawable returns it for keys that were not hidden.
     */
    private Drawable normalDrawable;

    /**
     * Image returned for hidden keys. In colorful mode it is tinted with funKeyColor.
     */
    private Drawable lineDrawable;

    /**
     * Image for the top DigitRowKey strip. In colorful mode it shares the key tint.
     */
    private Drawable boxDrawable;

    /**
     * Current background bitmap. This view owns it: fillBackground, setBackgroundBitmap and
     * onBackgroundPicked recycle the previous one before replacing it.
     */
    private Bitmap background;

    /**
     * Source rectangle covering the whole background. It must be reset whenever background is
     * replaced, or drawBitmap would sample the old dimensions.
     */
    private Rect backgroundSrc;

    /**
     * Paint shared by all label-drawing keys. It is created lazily by the first key that draws
     * text, and each draw resets its size and color.
     */
    private TextPaint textPaint;

    /**
     * Paint for glyphs from the icon font asset. It is created by the DigitRowKey constructor or
     * by LabelKey when drawing iconSpecial.
     */
    private TextPaint iconPaint;

    /**
     * Canvas over the buffer, reset on every onDraw so keys draw in design coordinates.
     */
    private Canvas currentCanvas;

    private int defaultTextColor = Color.BLACK;

    private int keyBorderColor = Color.BLACK;

    /**
     * 多彩键盘键背景默认颜色
     */
    private int colorfulKeyColor = 0xfff87351;

    /**
     * 多彩键盘功能键默认颜色
     */
    private int funKeyColor = 0xff56a2e3;

    /**
     * Label color for every key. It starts from style attribute 2 and changes through
     * onColorChanged.
     */
    private int textColor = defaultTextColor;

    @SuppressWarnings("unused")
    private int extraState = 0;

    @SuppressWarnings("unused")
    private boolean dirty = false;

    /**
     * Design-to-view ratio from onMeasure. For example, on a 1080x900 view it is min(1080*0.8/720,
     * 850/582) = min(1.2, 1.46) = 1.2.
     */
    private float scale = 1.0f;

    private int measuredWidth;

    private int measuredHeight;

    /**
     * Scaled keyboard width in pixels. For example, 1.2 * 720 = 864.
     */
    private int viewWidth;

    /**
     * Scaled keyboard height in pixels. For example, (int) (1.2 * 582) = (int) 698.4 = 698.
     */
    private int viewHeight;

    /**
     * Assets-relative font path. loadTypeface resolves it only when it lies under
     * custom_skin/fonts.
     */
    private String fontPath = "custom_skin/fonts/0.ttf";

    /**
     * 模式<br/>
     * 1, 默认键盘<br/>
     * 0, 多彩键盘
     */
    private int skinMode;

    /**
     * Keys drawn by onDraw. A HashSet keeps no insertion order, so the draw order follows set
     * iteration; keys do not override equals, so each instance is distinct.
     */
    private HashSet<BaseKey> keys = new HashSet<BaseKey>();

    /**
     * Multiplier that each key applies once to its offsets, bounds and text sizes. At 1.0 the key
     * geometry stays in design units, and screen scaling happens only when the buffer is drawn to
     * viewRect.
     */
    private float keyScale = 1.0f;

    /**
     * Assets-relative image paths. The getters report them, and getNormalBitmaps, getLineBitmaps
     * and getBoxBitmap reload from them on each call.
     */
    private String normalPath = null;

    private String linePath = null;

    private String boxPath = null;

    /**
     * Density folder name from CustomerSkinUtil, substituted into the per-density asset paths.
     */
    private String skinDir = null;
    /**
     * 默认键盘使用的alpha值
     */
    private static int defaultAlpha = 0xff;
    /**
     * 多彩键盘键使用的alpha值
     */
    private static int opaqueAlpha = 0xff;

    /**
     * 背景覆盖色块的最大透明度。
     */
    private static float fadeAlpha = (float) opaqueAlpha * 0.6f;

    /**
     * 整体alpha
     */
    private int currentAlpha = defaultAlpha;

    private int spacing = 5;

    /**
     * Width of the coordinate space in which every key offset and bound below is written.
     */
    private int designWidth = 720;

    private int designHeight = 582;

    /**
     * 背景透明度调节
     */
    private int overlayLevel = 50;

    /**
     * Cleared when onBorderToggled receives true. Several color getters then answer with the
     * background color instead of the key colors.
     */
    private boolean showSkin = true;

    /**
     * Private-use code points drawn instead of key code strings. setCenterLabel, setLabel and
     * setLabelBounds swap strings such as "-1" for these.
     */
    private static char iconShift = '\ue003';

    private static char iconEmoji = '\ue020';

    private static char iconSpecial = '\ueeb0';

    private static char iconDelete = '\ue00d';

    private static char iconReturn = '\ue01a';

    private static char iconModifier = '\ue008';

    private static char iconSpace = '\ue002';

    /**
     * Replacement for the "-4" key code.
     */
    private static String emptyLabel = "";

    /**
     * Is a pattern background applied?
     */
    private boolean hasCustomColor = false;

    /**
     * the color passed along with the selected pattern background.
     */
    private int customColor;

    /**
     * solid background color
     */
    private int solidColor = 0xffe9e8e4;

    /**
     * All three constructors go through readAttributes, so drawables, background and keys exist
     * before the first measure or draw.
     */
    public KeyBoardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public KeyBoardView(Context context)
    {
        super(context);
        // With null attributes, each TypedArray read falls back to the default passed in
        // readAttributes unless the theme supplies a value.
        readAttributes(null, 0);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * Recomputes the scale and the centered target rectangle from the offered sizes. It reserves
     * 20% of the width as margin and 50 pixels of the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller of the two ratios wins, so the whole 720x582 layout fits both ways and keeps
        // its aspect ratio.
        scale = Math.min((measuredWidth * 0.8f) / designWidth, (measuredHeight - 50) / (float) designHeight);
        viewWidth = (int) (scale * designWidth);
        viewHeight = (int) (scale * designHeight);

        // The buffer is kept at design size, so a remeasure never reallocates it.
        if (buffer == null) {
            buffer = Bitmap.createBitmap(designWidth, designHeight, Bitmap.Config.ARGB_8888);
        }

        // Centers the scaled keyboard. For example, (1080 - 864) / 2 = 108 pixels on each side
        // horizontally.
        int ll = (measuredWidth - viewWidth) / 2;
        int tt = (measuredHeight - viewHeight) / 2;
        viewRect = new Rect(ll, tt, ll + viewWidth, tt + viewHeight);
        designRect = new Rect(0, 0, designWidth, designHeight);

        bufferPaint = new Paint();
        bufferPaint.setAntiAlias(true);

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.WHITE);

        scaledRect = new Rect(0, 0, viewWidth, viewHeight);
    }

    /**
     * Composes in a fixed order: background, then the overlay in default mode, then the keys, then
     * one scaled copy to the screen. Each layer paints over the previous one.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (buffer == null) {
            buffer = Bitmap.createBitmap(designRect.width(), designRect.height(), Bitmap.Config.ARGB_8888);
        }

        // A new Canvas wraps the reused buffer each frame. Nothing clears it first, so the
        // full-size background draw is what hides the previous frame.
        Canvas bufferCanvas = new Canvas(buffer);

        if (background != null) {
            bufferCanvas.drawBitmap(background, backgroundSrc, designRect, null);
        }

        // The overlay is drawn only in default mode (1). Colorful mode shows the background
        // unchanged.
        if (skinMode == 1) {
            applyOverlay(overlayPaint);
            bufferCanvas.drawRect(designRect, overlayPaint);
        }

        currentCanvas = bufferCanvas;

        // Keys draw in HashSet iteration order onto the design-size canvas. Their coordinates are
        // design units.
        for (BaseKey key : keys) {
            key.drawKey(currentCanvas);
        }
        // A single scaled blit from designRect to viewRect applies the scale computed in
        // onMeasure.
        canvas.drawBitmap(buffer, designRect, viewRect, bufferPaint);
    }

    /**
     * 调节背景白色部分的透明度。
     * 背景由一张图片和一个覆盖图片上的一个色块组成，改变色块的透明度时，图片上的白色会随之改变。
     */
    private void applyOverlay(Paint paint)
    {
        // The distance from 50 sets the strength, up to fadeAlpha (153) at either end. For
        // example, level 80 gives 30 * 3.06 = 91.8, so white at alpha 91; level 20 gives black at
        // alpha 91; level 0 gives black at 153.
        if (overlayLevel > 50) {
            int alpha = (int) ((overlayLevel - 50) * (fadeAlpha / 50f));
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
        } else if (overlayLevel < 50) {
            int alpha = (int) ((50 - overlayLevel) * (fadeAlpha / 50f));
            paint.setColor(Color.BLACK);
            paint.setAlpha(alpha);
        } else {
            // At exactly 50 the overlay becomes fully transparent, which leaves the background
            // untouched.
            overlayPaint.setAlpha(0x00);
        }
    }

    /**
     * Reads the style attributes, creates the solid background, loads the three key images for the
     * chosen mode, and builds the fixed key layout. The steps run in that order because the
     * drawables need currentAlpha and the keys need nothing else.
     */
    private void readAttributes(AttributeSet attrs, int defStyle)
    {
        colorfulKeyColor = getResources().getColor(R.color.custom_colorful_key_default_color);
        funKeyColor = getResources().getColor(R.color.custom_colorful_fun_default_color);
        skinDir = CustomerSkinUtil.getSupportFolder(getContext());
        // The TypedArray must be recycled after all reads, which the last statement of this method
        // does.
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.customSkinKeyBoardView, defStyle, 0);

        // Attribute indexes: 0 is skinMode (default 1), 1 is overlay level (default 50), 2 is text
        // color, 3 is solid background color, and 4 is a 0..1 opacity factor (default 1).
        skinMode = array.getInt(0, 1);
        overlayLevel = array.getInteger(1, 50);
        textColor = array.getColor(2, Color.BLACK);
        float alpha = array.getFloat(4, 1.0f);
        solidColor = array.getColor(3, 0xffe9e8e4);
        // A screen-sized solid fill serves as the background until an image or pattern is picked.
        fillBackground(solidColor);

        // Called for its side effect of caching screenRect; the returned value is ignored here.
        getScreenRect();

        // Colorful mode loads one image for both normal and line keys and tells them apart only by
        // tint. For example, an opacity factor of 0.5 gives currentAlpha (int) 127.5 = 127.
        if (skinMode == 0) {
            currentAlpha = (int) (alpha * opaqueAlpha);
            normalPath = String.format("custom_skin/%s/colorful/normal.9.png", skinDir);
            linePath = normalPath;

            boxPath = "custom_skin/xdpi/colorful/tool_color_box.9.png";

            normalDrawable = loadDrawable(normalPath);
            lineDrawable = loadDrawable(linePath);
            boxDrawable = loadDrawable(boxPath);

            // SRC_ATOP paints the color only where the image has pixels, keeping the image's shape
            // and transparency. Key and box images get colorfulKeyColor; the line image gets
            // funKeyColor.
            normalDrawable.setColorFilter(colorfulKeyColor, PorterDuff.Mode.SRC_ATOP);
            boxDrawable.setColorFilter(colorfulKeyColor, PorterDuff.Mode.SRC_ATOP);
            lineDrawable.setColorFilter(funKeyColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Default mode sets no color filters, so the images keep their own colors.
            currentAlpha = (int) (alpha * defaultAlpha);
            normalPath = String.format("custom_skin/%s/default/line_normal.9.png", skinDir);
            linePath = String.format("custom_skin/%s/default/line_normal.9.png", skinDir);

            boxPath = "custom_skin/xdpi/toolbar/tool_box_line.9.png";

            normalDrawable = loadDrawable(normalPath);
            lineDrawable = loadDrawable(linePath);
            boxDrawable = loadDrawable(boxPath);
        }

        lineDrawable.setAlpha(currentAlpha);
        normalDrawable.setAlpha(currentAlpha);
        boxDrawable.setAlpha(currentAlpha);

        // Fills the view area outside viewRect, which the scaled buffer does not cover.
        setBackgroundColor(0xffdce1e7);

        // 创建键盘
        BaseKey node = new DigitRowKey();
        node.setOffset(0, 0);
        // The top strip spans the full 720 design width.
        node.setKeyBounds(new FloatRect(0, 0, 720, 96));
        keys.add(node);

        // The left column sits at x 5 and is 124 wide, ending at 129 where the first digit column
        // starts.
        node = new LineGridKey();
        node.setOffset(5, 105);
        node.setKeyBounds(new FloatRect(0, 8, 124, 367));
        keys.add(node);

        //键盘上的键
        node = new TextKey();
        // The center label's key code string becomes an icon glyph, and "1" is drawn as the small
        // corner label.
        node.setOffset(129, 105);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("-2", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("1", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(283, 105);
        ((TextKey)node).setCenterLabel("", new FloatRect(0, 10, 154, 117), 36);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setLabel("2", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(437, 105);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("3", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new LabelKey();
        node.setOffset(591, 105);
        node.setKeyBounds(new FloatRect(0, 8, 124, 127));
        ((LabelKey)node).setCenterLabel("-1", new FloatRect(0, 0, 124, 120), 45);
        // hide does not stop drawing. It makes selectDrawable return lineDrawable, giving this key
        // the function-key look.
        node.hide();
        keys.add(node);

        node = new TextKey();
        node.setOffset(129, 224);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("4", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(283, 224);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("5", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(437, 224);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("6", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(591, 224);
        node.setKeyBounds(new FloatRect(0, 8, 124, 127));
        ((TextKey)node).setLabel("0", new FloatRect(55, 21, 24, 24), 24);
        ((TextKey)node).setCenterLabel("-3", new FloatRect(0, 10, 124, 127), 45);
        keys.add(node);

        // Letter groups are passed as literal center labels; only the listed key code strings are
        // swapped for glyphs.
        node = new TextKey();
        node.setOffset(129, 344);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("PQRS", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("7", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(283, 344);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("8", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(437, 344);
        node.setKeyBounds(new FloatRect(0, 8, 154, 127));
        ((TextKey)node).setCenterLabel("WXYZ", new FloatRect(0, 10, 154, 117), 36);
        ((TextKey)node).setLabel("9", new FloatRect(72, 21, 24, 24), 24);
        keys.add(node);

        node = new TextKey();
        node.setOffset(591, 344);
        node.setKeyBounds(new FloatRect(0, 8, 124, 127));
        ((TextKey)node).setCenterLabel("-4", new FloatRect(0, 0, 124, 127), 45);
        node.hide();
        keys.add(node);

        node = new LabelKey();
        node.setOffset(5, 464);
        node.setKeyBounds(new FloatRect(0, 8, 124, 117));
        ((LabelKey)node).setCenterLabel("", new FloatRect(0, 0, 124, 112), 45);
        node.hide();
        keys.add(node);

        // This key carries three labels. setLabelBounds supplies the third one, whose text size is
        // fixed inside that method.
        node = new DoubleLabelKey();
        node.setOffset(129, 464);
        node.setKeyBounds(new FloatRect(0, 8, 124, 117));
        ((DoubleLabelKey)node).setCenterLabel("", new FloatRect(18, 26, 56, 54), 45);
        ((DoubleLabelKey)node).setLabel("", new FloatRect(71, 49, 36, 38), 38);
        ((DoubleLabelKey)node).setLabelBounds("-8", new FloatRect(63, 28, 35, 27));
        node.hide();
        keys.add(node);

        // The widest key, 212 units, sits between the bottom-row function keys.
        node = new TextKey();
        node.setOffset(256, 464);
        node.setKeyBounds(new FloatRect(0, 8, 212, 117));
        ((TextKey)node).setCenterLabel("-5", new FloatRect(0, 0, 212, 112), 57);
        keys.add(node);

        node = new LabelKey();
        node.setOffset(467, 464);
        node.setKeyBounds(new FloatRect(0, 8, 124, 117));
        ((LabelKey)node).setCenterLabel("-6", new FloatRect(0, 0, 124, 117), 45);
        node.hide();
        keys.add(node);

        node = new LabelKey();
        node.setOffset(591, 464);
        node.setKeyBounds(new FloatRect(0, 8, 124, 117));
        ((LabelKey)node).setCenterLabel("-7", new FloatRect(0, 0, 124, 112), 45);
        node.hide();
        keys.add(node);
        // Recycled only after every attribute read above, as TypedArray requires.
        array.recycle();
    }

    /**
     * New drawables come from loadDrawable with currentAlpha applied but no color filter, so
     * previous tints do not carry over to them. The paths are stored even when loading failed, and
     * later bitmap getters reload from these new paths.
     */
    @Override
    public final void onStyleChanged(String normalPath, String linePath, String boxPath)
    {
        Drawable newNormalDraw = loadDrawable(normalPath);
        Drawable newLineDraw = loadDrawable(linePath);
        Drawable newBoxDraw = loadDrawable(boxPath);
        if (newNormalDraw != null) {
            normalDrawable = newNormalDraw;
        }
        if (newLineDraw != null) {
            lineDrawable = newLineDraw;
        }
        if (boxPath != null) {
            boxDrawable = newBoxDraw;
        }

        this.normalPath = normalPath;
        this.linePath = linePath;
        this.boxPath = boxPath;

        invalidate();
    }

    /**
     * Opens the asset and decodes it with Drawable.createFromStream, which handles the .9.png
     * files used here. A missing or unreadable asset is logged and yields null, so callers must
     * allow for null.
     */
    private Drawable loadDrawable(String path)
    {
        InputStream inputStream;
        Drawable d = null;

        try {
            inputStream = getContext().getAssets().open(path);
            d = Drawable.createFromStream(inputStream, fileNameOf(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Applies the shared alpha, so newly loaded images match the current transparency.
        if (d != null) {
            d.setAlpha(currentAlpha);
        }
        return d;
    }

    /**
     * 从 assets 里面读取图片
     * @param path 图片路径，相对于assets/
     * @return Bitmap
     */
    private Bitmap loadBitmap(String path)
    {
        InputStream inputStream;
        Bitmap result = null;

        // A missing asset is logged and returns null instead of throwing.
        try {
            inputStream = getContext().getAssets().open(path);
            result = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the text after the last slash. For example, "custom_skin/fonts/0.ttf" gives "0.ttf";
     * a path with no slash gives lastIndexOf -1 + 1 = 0, so the whole string.
     */
    private static String fileNameOf(String path)
    {
        if (path == null) {
            return null;
        } else {
            return path.substring(path.lastIndexOf("/") + 1);
        }
    }

    /**
     * Expects textPaint to exist, which the first label draw ensures. iconPaint keeps its own
     * font, so icon glyphs do not change.
     */
    @Override
    public final void onFontSelected(String fontPath)
    {
        this.fontPath = fontPath;
        Typeface typeface = loadTypeface();
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Only paths under custom_skin/fonts resolve, looked up by file name. Any other path returns
     * null, and Paint.setTypeface(null) falls back to the default typeface.
     */
    private Typeface loadTypeface()
    {

        if (fontPath.startsWith("custom_skin/fonts")) {
            String name = fileNameOf(fontPath);
            return CustomerSkinUtil.getTypefaceByName(getContext(), name);
        }
        return null;
    }

    /**
     * drawKey sets textPaint's color from textColor on every draw, so textColor is the value that
     * takes effect.
     */
    @Override
    public final void onColorChanged(int color)
    {
        textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Converts a transparency percentage into an alpha from 255 down to 0. For example, 40 gives
     * (int) (255 * 0.6) = 153; the LineGridKey separators follow at 0.85 of it.
     */
    @Override
    public final void onTransparencyChanged(int percentage)
    {
        int alpha = (int)(defaultAlpha * (1 - percentage / 100f));
        normalDrawable.setAlpha(alpha);
        lineDrawable.setAlpha(alpha);
        boxDrawable.setAlpha(alpha);
        currentAlpha = alpha;
        invalidate();
    }

    /**
     * Only stored here; applyOverlay turns it into an overlay color at draw time, and only in
     * default mode.
     */
    @Override
    public final void onLightChanged(int level)
    {
        overlayLevel = level;
        invalidate();
    }

    /**
     * Decodes an image from a content URI and hands it to setBackgroundBitmap. A decode that
     * yields null makes that method return false. A missing URI is logged, shows a toast, and
     * returns false while the old background stays.
     */
    public final boolean setBackgroundUri(Uri uri)
    {
        boolean success = true;

        InputStream inputStream;

        try {
            inputStream = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            success = setBackgroundBitmap(bitmap);
        } catch(FileNotFoundException e) {
            ErrorLogger.writeError(e, "");
            Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Takes ownership of the bitmap and recycles the previous background, so a caller must not
     * recycle the passed bitmap while it is shown. A null bitmap returns false and changes
     * nothing. hasCustomColor is left as it was.
     */
    public final boolean setBackgroundBitmap(Bitmap bitmap)
    {
        boolean success = true;
        if (bitmap != null) {
            if (background!= null && !background.isRecycled()){
                background.recycle();
            }

            background = bitmap;
            // The source rectangle covers the whole new image, which onDraw stretches to the full
            // design size.
            backgroundSrc = new Rect(0, 0, background.getWidth(), background.getHeight());
            invalidate();
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Computed on the first call from the display metrics via DisplayUtil, then cached, so later
     * calls return the same size.
     */
    private Rect getScreenRect()
    {
        if (screenRect == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float realWidth = DisplayUtil.getScreenWidth(metrics.widthPixels, metrics.heightPixels);
            float realHeight = DisplayUtil.getScreenHeight(metrics.widthPixels, metrics.heightPixels);
            screenRect = new Rect(0, 0, (int)realWidth, (int)realHeight);
        }
        return screenRect;
    }

    /**
     * 获取键盘背景的 Bitmap<br/>
     * 这里是获取的键盘的缓冲区的 Bitmap
     * @return Bitmap
     */
    public final Bitmap getBuffer()
    {
        // Returns the live buffer, not a copy. It is overwritten by every later onDraw and is null
        // until onMeasure or onDraw has allocated it.
        return buffer;
    }
    /**
     * 获取整体的 alpha 值
     * @return alpha 的值。0-255<br/>
     * 0是完全透明，255是完全不透明。
     */
    public final int getCurrentAlpha()
    {
        // While the border toggle hides the skin, currentAlpha is 0 but 255 is reported here.
        return showSkin == true ? currentAlpha : 255;
    }

    /**
     * 获取背景图片
     * @return 获取到的图片
     */
    public final Bitmap getSkinBitmap()
    {
        // Colorful mode returns the live background itself. Default mode builds a new bitmap at
        // the background's own size with the overlay burned in, so the result matches what onDraw
        // shows.
        if (skinMode == 0) {
            return background;
        } else {
            // Sets the overlay color and alpha from overlayLevel using the same rule as onDraw.
            applyOverlay(overlayPaint);
            Bitmap source = background;
            int width = background.getWidth();
            int height = background.getHeight();
            Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            Rect designRect = new Rect(0, 0, bg.getWidth(), bg.getHeight());
            // Scaling to the bitmap's own width and height keeps its size; the copy is drawn at
            // the origin.
            canvas.drawBitmap(Bitmap.createScaledBitmap(source, width, height, false), 0, 0, null);
            canvas.drawRect(designRect, overlayPaint);
            return bg;
        }
    }
    /**
     * 获取透明度调节的值。
     */
    public final float getOverlayLevel()
    {
        // overlayLevel is an int, widened to float here.
        return overlayLevel;
    }
    /**
     * 获取字体文件路径
     * @return 字体文件路径
     */
    public final String getFontPath()
    {
        return fontPath;
    }
    /**
     * 获取文字的颜色
     * @return int 颜色值
     */
    public final int getTextColor()
    {
        return textColor;
    }
    /**
     * 获取普通按键发的路径
     * @return 路径
     */
    public final String getNormalPath()
    {
        return normalPath;
    }
    /**
     * 获取分隔线分隔的键的图片路径
     * @return 路径
     */
    public final String getLinePath()
    {
        return linePath;
    }
    /**
     * 获取工具栏按键图片路径
     * @return 路径
     */
    public final String getBoxPath()
    {
        return boxPath;
    }

    /**
     * Replaces the background with a screen-sized bitmap filled with one color. The old one is
     * recycled first, and backgroundSrc is reset to the new size.
     */
    private void fillBackground(int color)
    {
        Rect screen = getScreenRect();
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        background = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        backgroundSrc = new Rect(0, 0, background.getWidth(), background.getHeight());
        Canvas canvas = new Canvas(background);
        canvas.drawColor(color);
    }

    /**
     * Clears hasCustomColor, so getters that fall back to the background color answer with
     * solidColor.
     */
    @Override
    public final void onColorPicked(int color)
    {
        hasCustomColor = false;
        solidColor = color;
        fillBackground(color);
        invalidate();
    }

    /**
     * Sets hasCustomColor, so the color getters use the color that came with the pattern. The
     * previous background is recycled before the new one is built.
     */
    @Override
    public final void onBackgroundPicked(String path, int color, int type)
    {
        customColor = color;
        hasCustomColor = true;
        Bitmap bitmap = loadBitmap(path);
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }

        // type 0: use the image as is, otherwise tile it over the screen
        if (type == 0) {
            background = bitmap;
        } else {
            Rect screen = getScreenRect();
            background = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(background);
            BitmapShader bshader;
            bshader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setShader(bshader);
            Matrix m = new Matrix();
            m.postTranslate(screen.left, screen.right);
            paint.getShader().setLocalMatrix(m);
            canvas.drawRect(screen, paint);
        }

        // Reset after either branch, because the new background's size differs between them.
        backgroundSrc = new Rect(0, 0, background.getWidth(), background.getHeight());
        invalidate();
    }


    /**
     * Re-tints the normal and box images only; the line image keeps funKeyColor. The stored color
     * also drives getNormalBitmaps, getBoxBitmap and the color getters.
     */
    @Override
    public final void onKeyColorChanged(int newColor)
    {
        normalDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        boxDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        colorfulKeyColor = newColor;
        invalidate();
    }

    /**
     * Re-tints the line image only. The stored color drives getLineBitmaps, getQwertyFunBitmaps
     * and the function-color getters.
     */
    @Override
    public final void onFuncColorChanged(int newColor)
    {
        lineDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        funKeyColor = newColor;
        invalidate();
    }

    /**
     * Checked hides every key image by setting alpha 0. Unchecked restores 255, not any earlier
     * transparency: after a 40% setting gave 153, toggling on and off leaves 255.
     */
    @Override
    public final void onBorderToggled(boolean checked)
    {
        currentAlpha = checked ? 0 : 255;
        normalDrawable.setAlpha(currentAlpha);
        lineDrawable.setAlpha(currentAlpha);
        boxDrawable.setAlpha(currentAlpha);

        showSkin = !checked;
        invalidate();
    }
    /**
     * @return [0]: 按键颜色着色 <br/>[1]: 文字颜色着色 <br/>
     */
    public final Bitmap[] getNormalBitmaps()
    {
        Bitmap srcBitmap = loadBitmap(normalPath);

        Bitmap[] result = new Bitmap[2];

        if (skinMode == 0) {
            if(!showSkin) {
                result[0] = tintBitmap(colorfulKeyColor, srcBitmap, 0);
                result[1] = tintBitmap(textColor, srcBitmap, opaqueAlpha);
            } else {
                result[0] = tintBitmap(colorfulKeyColor, srcBitmap, -1);
                result[1] = tintBitmap(textColor, srcBitmap, -1);
            }
        } else {
            result[0] = tintBitmap(colorfulKeyColor, srcBitmap, -1);
            result[1] = tintBitmap(textColor, srcBitmap, -1);
        }

        return result;
    }

    /**
     * @return [0]: 功能键颜色着色 <br/>[1]: 文字颜色着色 <br/>
     */
    public final Bitmap[] getLineBitmaps()
    {
        Bitmap srcBitmap = loadBitmap(linePath);

        Bitmap[] result = new Bitmap[2];

        if (skinMode == 0) {
            if(!showSkin) {
                result[0] = tintBitmap(funKeyColor, srcBitmap, 0);
                result[1] = tintBitmap(textColor, srcBitmap, opaqueAlpha);
            } else {
                result[0] = tintBitmap(funKeyColor, srcBitmap, -1);
                result[1] = tintBitmap(textColor, srcBitmap, -1);
            }
        } else {
            result[0] = tintBitmap(funKeyColor, srcBitmap, -1);
            result[1] = tintBitmap(textColor, srcBitmap, -1);
        }

        return result;
    }

    /**
     * Always reads the colorful qwerty image for the current density folder, whatever skinMode is,
     * and tints it with the key color.
     */
    public final Bitmap[] getQwertyNormalBitmaps()
    {
        String qwertyNormalPath = String.format("custom_skin/%s/colorful/qwerty_normal.9.png", skinDir);
        Bitmap srcBitmap = loadBitmap(qwertyNormalPath);

        Bitmap[] result = new Bitmap[2];

        if (skinMode == 0) {
            if(!showSkin) {
                result[0] = tintBitmap(colorfulKeyColor, srcBitmap, 0);
                result[1] = tintBitmap(textColor, srcBitmap, opaqueAlpha);
            } else {
                result[0] = tintBitmap(colorfulKeyColor, srcBitmap, -1);
                result[1] = tintBitmap(textColor, srcBitmap, -1);
            }
        } else {
            result[0] = tintBitmap(colorfulKeyColor, srcBitmap, -1);
            result[1] = tintBitmap(textColor, srcBitmap, -1);
        }

        return result;
    }

    /**
     * Same image as getQwertyNormalBitmaps, tinted with funKeyColor instead.
     */
    public final Bitmap[] getQwertyFunBitmaps()
    {
        String qwertyPath = String.format("custom_skin/%s/colorful/qwerty_normal.9.png", skinDir);
        Bitmap srcBitmap = loadBitmap(qwertyPath);

        Bitmap[] result = new Bitmap[2];

        if (skinMode == 0) {
            if(!showSkin) {
                result[0] = tintBitmap(funKeyColor, srcBitmap, 0);
                result[1] = tintBitmap(textColor, srcBitmap, opaqueAlpha);
            } else {
                result[0] = tintBitmap(funKeyColor, srcBitmap, -1);
                result[1] = tintBitmap(textColor, srcBitmap, -1);
            }
        } else {
            result[0] = tintBitmap(funKeyColor, srcBitmap, -1);
            result[1] = tintBitmap(textColor, srcBitmap, -1);
        }

        return result;
    }

    /**
     * Uses currentAlpha, so the result is fully transparent while the border toggle hides the
     * skin.
     */
    public final Bitmap getBoxBitmap()
    {
        Bitmap srcBitmap = loadBitmap(boxPath);
        Bitmap e = tintBitmap(colorfulKeyColor, srcBitmap, currentAlpha);
        return e;
    }

    /**
     * Draws the input into a new ARGB bitmap of the same size through a SRC_ATOP color filter.
     * That replaces every pixel's color with the given color while keeping the input's alpha; the
     * input itself is not modified.
     */
    private static Bitmap tintBitmap(int color, Bitmap inBitmap, int alpha)
    {
        Bitmap outBitmap;
        outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        int colorToApply = color; // AARRGGBB
        PorterDuffColorFilter colorFilter;
        colorFilter = new PorterDuffColorFilter(colorToApply, PorterDuff.Mode.SRC_ATOP);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColorFilter(colorFilter);
        // A negative alpha means leave the paint at its default opaque alpha. For example, 0
        // yields a fully transparent copy and 255 an opaque one.
        if (alpha >= 0) {
            p.setAlpha(alpha);
        }
        canvas.drawBitmap(inBitmap, 0, 0, p);

        return outBitmap;
    }
    /**
     * 多彩键颜色
     * @return 颜色值
     */
    public final int getKeyColor()
    {
        return colorfulKeyColor;
    }

    /**
     * 获取默认键的颜色
     */
    public final int getDefaultKeyColor()
    {
        // Colorful mode gives the key color, or the background color while the skin is hidden.
        // Default mode passes textColor through SkinColorUtils.withAlpha with 0.6.
        if (skinMode == 0) {
            if (showSkin == false) {
                return hasCustomColor ? customColor : solidColor;
            } else {
                return colorfulKeyColor;
            }
        } else {
            return SkinColorUtils.withAlpha(textColor, 0.6f);
        }
    }
    /**
     * 多彩功能键颜色
     * @return 颜色值
     */
    public final int getFunColor()
    {
        return funKeyColor;
    }

    /**
     * Same selection as getDefaultKeyColor, using funKeyColor where the skin is shown.
     */
    public final int getFunTextColor()
    {
        if (skinMode == 0) {
            if (showSkin == false) {
                return hasCustomColor ? customColor : solidColor;
            } else {
                return funKeyColor;
            }
        } else {
            return SkinColorUtils.withAlpha(textColor, 0.6f);
        }
    }

    /**
     * Colorful mode gives the key color, or the background color while the skin is hidden. Default
     * mode answers -1.
     */
    public final int getAltKeyColor()
    {
        if (skinMode == 0) {
            return showSkin == false ? (hasCustomColor ? customColor : solidColor) : colorfulKeyColor;
        } else {
            return -1;
        }
    }
    /**
     * 获取文字的颜色
     * @return 颜色值
     */
    public final int getTextColorOrDefault()
    {
        // Default mode answers -1; colorful mode returns textColor unchanged.
        if (skinMode == 0) {
            return textColor;
        } else {
            return -1;
        }
    }

    public final int getHintColor()
    {
        // The hidden-skin case passes the background color through SkinColorUtils.withAlpha with
        // 0.6, unlike getDefaultKeyColor, which returns it unchanged.
        if (skinMode == 0) {
            return showSkin == true ? colorfulKeyColor
              : (hasCustomColor == true ? SkinColorUtils.withAlpha(customColor, 0.6f)
                                        : SkinColorUtils.withAlpha(solidColor, 0.6f));
        } else {
            return SkinColorUtils.withAlpha(textColor, 0.6f);
        }
    }

    public final int getToolColor()
    {
        // Colorful mode gives funKeyColor, or the background color while the skin is hidden.
        // Default mode returns textColor unchanged.
        if (skinMode == 0) {
            return showSkin == true ? funKeyColor
                    : (hasCustomColor == true ? customColor : solidColor);
        } else {
            return textColor;
        }
    }
    /**
     * 获取新皮肤类型
     * @return 新皮肤类型值
     */
    public final int getTypeIndex()
    {
        // Colorful mode adds 2 when the skin is shown and 1 when a pattern color is in use, on a
        // base of 10. For example, shown skin plus a pattern gives 13; hidden skin with a solid
        // color gives 10. Default mode is 1.
        if (skinMode == 0) {
            if (showSkin == true) {
                return hasCustomColor ? 13 : 12;
            } else {
                return hasCustomColor ? 11 : 10;
            }
        } else {
            return 1;
        }
    }
    /**
     * @return 多彩键盘下的背景颜色，默认键盘为 -1
     */
    public final int getFallbackColor()
    {
        if (skinMode == 0) {
            return hasCustomColor ? customColor : solidColor;
        } else {
            // 0xffffffff is the int -1, which matches the javadoc.
            return 0xffffffff;
        }
    }

    /**
     * A key placed by offset and bounds in design units, drawn with the drawable its subclass
     * selects. Scaling by keyScale happens in place on the first draw, so each key needs its own
     * FloatRect objects; a shared one would be scaled twice.
     */
    private abstract class BaseKey
    {
        protected int offsetX;

        protected int offsetY;

        protected FloatRect bounds;

        protected boolean hidden = false;

        /**
         * Private, so each subclass level keeps its own flag (initialized, initialized2 and so on)
         * for the extra geometry it scales.
         */
        private boolean initialized = false;

        public final void setKeyBounds(FloatRect bounds)
        {
            this.bounds = bounds;
        }

        public final void setOffset(int dx, int dy)
        {
            offsetX = dx;
            offsetY = dy;
        }

        /**
         * If selectDrawable returns null, nothing is drawn and the one-time scaling is postponed.
         * Otherwise the image is placed and drawn before any subclass text, so labels land on top.
         */
        public void drawKey(Canvas g)
        {
            Drawable selected = selectDrawable();
            if (selected != null) {
                if (!initialized) {
                    offsetX = scaleValue(offsetX);
                    offsetY = scaleValue(offsetY);
                    scaleBounds(bounds);
                    initialized = true;
                }
                // The third and fourth bound values act as right and bottom relative to the
                // offset. For example, offset (129, 105) with bounds (0, 8, 154, 127) gives the
                // rectangle 129, 113, 283, 232. That ends where the next column and the next row's
                // image begin.
                selected.setBounds((int) bounds.x + offsetX, (int) bounds.y + offsetY,
                        (int) bounds.width + offsetX, (int) bounds.height + offsetY);
                selected.draw(g);
            }
        }

        /**
         * Returning null skips both the image and the first-draw scaling.
         */
        public abstract Drawable selectDrawable();

        /**
         * Only sets a flag. Each subclass decides what it means, and most map it to lineDrawable.
         */
        public final void hide()
        {
            hidden = true;
        }

        /**
         * Mutates the rectangle in place; a null rectangle is ignored.
         */
        protected final void scaleBounds(FloatRect bounds)
        {
            if (bounds != null) {
                bounds.x *= keyScale;
                bounds.y *= keyScale;
                bounds.width *= keyScale;
                bounds.height *= keyScale;
            }
        }

        /**
         * Truncates toward zero. For example, 45 * 1.5 = 67.5 gives 67.
         */
        protected final int scaleValue(int val)
        {
            return (int) (val * keyScale);
        }
    }

    /**
     * Adds one label centered in its own rectangle on top of the key image, using the shared
     * textPaint, or iconPaint for the special-symbol glyph.
     */
    private class LabelKey
    extends BaseKey
    {
        protected String label;

        protected FloatRect bounds2;

        protected int textSize;

        private boolean initialized = false;

        /**
         * Listed key code strings become icon code points, and any other string is kept as literal
         * text. The label must not be null, because equals is called on it.
         */
        public final void setCenterLabel(String label, FloatRect bounds, int size)
        {
            // key codes are replaced by glyphs of the icon font
            if (label.equals("-5")) {
                label = String.valueOf(iconDelete);
            } else if(label.equals("-2")) {
                label = String.valueOf(iconEmoji);
            } else if (label.equals("-1")) {
                label = String.valueOf(iconShift);
            } else if (label.equals("-4")) {
                label = String.valueOf(emptyLabel);
            } else if (label.equals("-6")) {
                label = String.valueOf(iconReturn);
            } else if (label.equals("-3")) {
                label = String.valueOf(iconSpecial);
            } else if (label.equals("-8")) {
                label = String.valueOf(iconModifier);
            } else if (label.equals("-7")) {
                label = String.valueOf(iconSpace);
            }
            this.label = label;
            this.bounds2 = bounds;
            textSize = size;
        }

        @Override
        public void drawKey(Canvas g)
        {
            super.drawKey(g);
            if (this.label != null) {
                if (!initialized) {
                    scaleBounds(bounds2);
                    textSize = scaleValue(textSize);
                    initialized = true;
                }
                float labelWidth;
                float labelHeight;
                float[] labelSize = new float[2];

                // Whichever key draws text first creates the shared paint. CENTER alignment makes
                // the x passed to drawText the text's horizontal middle.
                if (textPaint == null) {
                    textPaint = new TextPaint();
                    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    Typeface font = loadTypeface();
                    textPaint.setTypeface(font);
                }

                // Size and color are set on every draw because the paint is shared by keys with
                // different text sizes.
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                labelWidth = textPaint.measureText(label);

                Rect text_bounds = new Rect();
                textPaint.getTextBounds(label, 0, label.length(), text_bounds);
                labelHeight = text_bounds.height();
                labelSize[0] = labelWidth;
                labelSize[1] = labelHeight;

                TextPaint painter = textPaint;
                // The special-symbol glyph is drawn with the icon-font paint, so it does not
                // depend on the user-chosen font.
                if(String.valueOf(iconSpecial).equals(label)) {
                    if (iconPaint == null) {
                        iconPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        iconPaint.setTextAlign(Paint.Align.CENTER);
                        Typeface iconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/QSIcon.ttf");
                        iconPaint.setTypeface(iconFont);
                    }
                    labelSize = new float[2];
                    iconPaint.setTextSize(textSize);
                    iconPaint.setColor(textColor);
                    labelWidth = iconPaint.measureText(label);
                    text_bounds = new Rect();
                    iconPaint.getTextBounds(label, 0, label.length(), text_bounds);
                    labelHeight = text_bounds.height();
                    labelSize[0] = labelWidth;
                    labelSize[1] = labelHeight;
                    painter = iconPaint;
                }
                // x is the middle of the label rectangle. The baseline sits half a glyph height
                // below the rectangle's middle, centering the glyph vertically. For example,
                // offset (591, 105) with rectangle (0, 0, 124, 120) gives x = 62 + 591 = 653 and
                // baseline y = 60 + h/2 + 105.
                g.drawText(label, bounds2.x  + bounds2.width / 2 + offsetX,
                        bounds2.y  + bounds2.height / 2 + labelSize[1] / 2 + offsetY, painter);
            }
        }

        @Override
        public Drawable selectDrawable()
        {
            return hidden ? lineDrawable : normalDrawable;
        }

    }

    /**
     * Adds a second, smaller corner label after the center label, drawn with textPaint only.
     */
    private class TextKey
    extends LabelKey
    {
        protected String label2;

        protected FloatRect bounds3;

        protected int textSize2;

        private boolean initialized2 = false;

        /**
         * Maps key code strings the same way setCenterLabel does; the label must be non-null.
         */
        public final void setLabel(String label2, FloatRect bounds, int size)
        {
            if (label2.equals("-5")) {
                label2 = String.valueOf(iconDelete);
            } else if(label2.equals("-2")) {
                label2 = String.valueOf(iconEmoji);
            } else if (label2.equals("-1")) {
                label2 = String.valueOf(iconShift);
            } else if (label2.equals("-4")) {
                label2 = String.valueOf(emptyLabel);
            } else if (label2.equals("-6")) {
                label2 = String.valueOf(iconReturn);
            } else if (label2.equals("-3")) {
                label2 = String.valueOf(iconSpecial);
            } else if (label2.equals("-8")) {
                label2 = String.valueOf(iconModifier);
            } else if (label2.equals("-7")) {
                label2 = String.valueOf(iconSpace);
            }
            this.label2 = label2;
            this.bounds3 = bounds;
            textSize2 = size;
        }

        @Override
        public void drawKey(Canvas g) {
            // The parent draws the image and the center label first, so the corner label is
            // painted last.
            super.drawKey(g);
            if (label2 != null) {
                if (!initialized2) {
                    scaleBounds(bounds3);
                    textSize2 = scaleValue(textSize2);
                    initialized2 = true;
                }
                float labelWidth;
                float labelHeight;
                float[] labelSize = new float[2];

                if (textPaint == null) {
                    textPaint = new TextPaint();
                    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    Typeface font = loadTypeface();
                    textPaint.setTypeface(font);
                }
                textPaint.setTextSize(textSize2);
                textPaint.setColor(textColor);
                labelWidth = textPaint.measureText(label2);
                Rect text_bounds = new Rect();
                textPaint.getTextBounds(label2, 0, label2.length(), text_bounds);
                labelHeight = text_bounds.height();
                labelSize[0] = labelWidth;
                labelSize[1] = labelHeight;

                // With centered alignment, adding half the text width puts the left edge at the
                // rectangle's x. A baseline one glyph height down puts the top near its y. For
                // example, the "1" label starts at 129 + 72 = 201 with its top near 105 + 21 =
                // 126.
                g.drawText(label2, bounds3.x + labelSize[0] / 2 + offsetX,
                        bounds3.y + labelSize[1] + offsetY, textPaint);
            }
        }

        @Override
        public Drawable selectDrawable()
        {
            return hidden ? lineDrawable : normalDrawable;
        }
    }

    /**
     * Adds a third label after the center and corner labels.
     */
    private final class DoubleLabelKey
    extends TextKey
    {
        protected String label3;

        protected FloatRect bounds4;

        protected int textSize3;

        private boolean initialized3 = false;

        /**
         * The text size is set to 27 here whatever the caller wants, because no size argument
         * exists.
         */
        public final void setLabelBounds(String label3, FloatRect bounds)
        {
            if (label3.equals("-5")) {
                label3 = String.valueOf(iconDelete);
            } else if(label3.equals("-2")) {
                label3 = String.valueOf(iconEmoji);
            } else if (label3.equals("-1")) {
                label3 = String.valueOf(iconShift);
            } else if (label3.equals("-4")) {
                label3 = String.valueOf(emptyLabel);
            } else if (label3.equals("-6")) {
                label3 = String.valueOf(iconReturn);
            } else if (label3.equals("-3")) {
                label3 = String.valueOf(iconSpecial);
            } else if (label3.equals("-8")) {
                label3 = String.valueOf(iconModifier);
            } else if (label3.equals("-7")) {
                label3 = String.valueOf(iconSpace);
            }
            this.label3 = label3;
            this.bounds4 = bounds;
            textSize3 = 27;
        }

        @Override
        public final void drawKey(Canvas g)
        {
            super.drawKey(g);
            if (label3 != null) {
                if (!initialized3) {
                    scaleBounds(bounds4);
                    textSize3 = scaleValue(textSize3);
                    initialized3 = true;
                }
                float labelWidth;
                float labelHeight;
                float[] labelSize = new float[2];

                if (textPaint == null) {
                    textPaint = new TextPaint();
                    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    Typeface font = loadTypeface();
                    textPaint.setTypeface(font);
                }
                textPaint.setTextSize(textSize3);
                textPaint.setColor(textColor);
                labelWidth = textPaint.measureText(label3);
                Rect text_bounds = new Rect();
                textPaint.getTextBounds(label3, 0, label3.length(), text_bounds);
                labelHeight = text_bounds.height();
                labelSize[0] = labelWidth;
                labelSize[1] = labelHeight;

                // The baseline sits two glyph heights below the rectangle's top, so this label
                // sits lower than the corner label.
                g.drawText(label3, bounds4.x + labelSize[0] / 2 + offsetX,
                        bounds4.y + labelSize[1] * 2 + offsetY, textPaint);
            }
        }

        @Override
        public final Drawable selectDrawable()
        {
            return hidden ? lineDrawable : normalDrawable;
        }
    }

    /**
     * The left column: four stacked rows, each with centered text and a separator line beneath it,
     * over the normal key image.
     */
    private final class LineGridKey
    extends BaseKey
    {
        private final String[] labels = { "", "", "", "" };

        private int textSize = 45;

        private boolean initialized4 = false;

        /**
         * Its alpha byte is zero; drawKey sets the real alpha from currentAlpha before drawing.
         */
        private int lineColor = 0x00b3c5d5;

        /**
         * Fraction of currentAlpha used for separators. For example, 0.85 * 255 gives 216.
         */
        private float lineAlpha = 0.85f;

        /**
         * Rows as (x, y, width, height), relative to the key offset. The separators fall at y +
         * height: 86, 172, 257 and 345.
         */
        private FloatRect[] rowBounds = new FloatRect[4];

        private Paint linePaint;

        public LineGridKey()
        {
            super();
            rowBounds[0] = new FloatRect(7, 1, 100, 85);
            rowBounds[1] = new FloatRect(7, 87, 100, 85);
            rowBounds[2] = new FloatRect(7, 172, 100, 85);
            rowBounds[3] = new FloatRect(7, 260, 100, 85);

            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor);
        }

        @Override
        public final void drawKey(Canvas g)
        {
            super.drawKey(g);
            // Each row rectangle is scaled once, under this class's own flag.
            if (!initialized4) {
                for (FloatRect bounds : rowBounds) {
                    scaleBounds(bounds);
                }
                textSize = scaleValue(textSize);
                initialized4 = true;
            }
            float labelWidth;
            float labelHeight;
            float[] labelSize = new float[2];

            if (textPaint == null) {
                textPaint = new TextPaint();
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextAlign(Paint.Align.CENTER);
                Typeface font = loadTypeface();
                textPaint.setTypeface(font);
            }
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            // One measured glyph height serves all four rows.
            labelWidth = textPaint.measureText(labels[2]);

            Rect text_bounds = new Rect();
            textPaint.getTextBounds(labels[2], 0, labels[2].length(), text_bounds);
            labelHeight = text_bounds.height();
            labelSize[0] = labelWidth;
            labelSize[1] = labelHeight;

            // Applied on every draw, so separators follow transparency and border-toggle changes.
            linePaint.setAlpha((int)(lineAlpha * currentAlpha));
            for (int i = 0; i < 4; i++) {
                g.drawText(labels[i], rowBounds[i].x + rowBounds[i].width / 2 + offsetX,
                        rowBounds[i].y + rowBounds[i].height / 2 + labelSize[1] / 2 + offsetY, textPaint);
                g.drawLine(rowBounds[i].x + offsetX, rowBounds[i].y + rowBounds[i].height + offsetY,
                        rowBounds[i].x + rowBounds[i].width + offsetX, rowBounds[i].y + rowBounds[i].height + offsetY,
                        linePaint);
            }
        }

        @Override
        public final Drawable selectDrawable()
        {
            // Ignores the hidden flag and always uses the normal key image.
            return normalDrawable;
        }

    }

    /**
     * The top strip: three cells drawn with the icon paint over the box image, plus a divider line
     * along its top.
     */
    private final class DigitRowKey
    extends BaseKey
    {
        private FloatRect[] cellBounds = new FloatRect[3];

        private int textSize = 35;

        private boolean initialized5 = false;

        private final char[] chars = new char[] {

        };

        public DigitRowKey()
        {
            super();
            // The first two cells sit side by side at the left; the third ends at 620 + 100 = 720,
            // the right edge.
            cellBounds[0] = new FloatRect(0, 0, 122, 92);
            cellBounds[1] = new FloatRect(122, 0, 122, 92);
            cellBounds[2] = new FloatRect(620, 0, 100, 92);
            // This is the first key readAttributes builds, so iconPaint exists before any key
            // draws.
            if (iconPaint == null) {
                iconPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                iconPaint.setTextAlign(Paint.Align.CENTER);
                Typeface iconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/QSIcon.ttf");
                iconPaint.setTypeface(iconFont);
            }
        }

        @Override
        public final void drawKey(Canvas g)
        {
            super.drawKey(g);
            if (!initialized5) {
                textSize = scaleValue(textSize);
                initialized5 = true;
            }
            float labelWidth;
            float labelHeight;
            float[] labelSize = new float[2];

            iconPaint.setTextSize(textSize);
            iconPaint.setColor(textColor);
            labelWidth = iconPaint.measureText("");
            Rect able = new Rect();
            iconPaint.getTextBounds("", 0, "".length(), able);
            labelHeight = able.height();
            labelSize[0] = labelWidth;
            labelSize[1] = labelHeight;
            iconPaint.setTextSize(textSize);
            iconPaint.setColor(textColor);

            Paint p = new Paint();
            p.setStrokeWidth(2);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.GREEN);

            for (int i = 0; i < 3; i++) {
                g.drawText(chars[i] + "", cellBounds[i].x + cellBounds[i].width / 2, cellBounds[i].y + cellBounds[i].height / 2
                        + labelSize[1] / 2 - 10, iconPaint);
            }

            // The divider uses the same paint in a fixed color. The next draw restores textColor
            // before drawing text.
            iconPaint.setColor(0xffcbd2d9);
            // Runs from x 0 to the key width, 720 before scaling, one unit below the top.
            g.drawLine(0, 1, bounds.width, 1, iconPaint);
        }

        @Override
        public final Drawable selectDrawable()
        {
            // The strip always uses the box image, with no hidden variant.
            return boxDrawable;
        }
    }
}
