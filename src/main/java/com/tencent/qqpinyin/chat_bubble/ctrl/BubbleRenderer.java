/*
 * Base class for building a chat bubble image from a bubble directory. init() loads BubbleConfig,
 * copies its padding, images, masks, color and elements, decodes the body images into weak caches,
 * then calls the subclass's onInitialized(). Subclasses implement load() and get protected helpers
 * for each step: a text bitmap, a frame sized from it, drawable placement through computeDrawRect,
 * rounded-corner and stroke masking in drawFrame, and an optional tag band below. startLoad() sets
 * busy, and sendResult or sendError posts the outcome to the handler and clears it. Decoded
 * bitmaps are held only through weak references and are reloaded from disk once collected.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.skinstore.helper.StaticLayoutCompat;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 气泡基类
 */
public abstract class BubbleRenderer {

    //气泡布局的padding
    protected Rect bubblePadding = new Rect(66, 36, 69, 36);
    //气泡资源的目录
    protected String bubbleDir;
    //接收气泡结果消息的Handler
    private Handler handler;
    //是否正在执行气泡
    protected boolean busy;

    //星星数据
    private List<StarData> stars = new ArrayList<StarData>();
    //按照气泡步骤显示图片数组
    private List<BubbleRegion> images;
    //气泡的遮罩图片
    private BubbleRegion mask;
    //移动的遮罩图片
    private BubbleRegion moveMask;
    //气泡的元素
    private List<BubbleElement> elements;
    //气泡配置
    private BubbleConfig config;
    /**
     * Created once by initTextPaint and shared by every text helper, so a color or shader set for
     * one call stays in effect until replaced.
     */
    private TextPaint textPaint;
    private int color;  //气泡的颜色
    /**
     * Set in init to 405 minus the left and right padding. With padding 66 and 69 that gives 270,
     * the width text is laid out to.
     */
    private int contentWidth;  //气泡内容的宽度
    private int textSize = 45; //气泡上字体的大小
    private int lineSpacing = 10; //气泡上字的行间距
    private int skinType;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private List<Bitmap> bitmapPool = new ArrayList<Bitmap>();
    //动画每帧的时长
    private static final int[] frameDelays = {200, 200, 200, 200, 200,
            200, 200, 200, 200};
    //动画的序列帧
    private static final int[] frameIndices = {0, 1, 2, 0, 0,
            0, 0, 0, 0};
    //动画的步骤
    private float frameStep = 1.0f / (frameIndices.length - 1);
    //星星的文件名
    private static final String[] starFileNames = {
            "star_1.png", "star_2.png", "star_3.png", "star_4.png"
    };
    //帧动画的文件名
    private static final String[] animationFileNames = {
            "animation_1.png", "animation_2.png", "animation_3.png"
    };
    //Drawable的缓存
    private Map<String, WeakReference<Drawable>> drawableCache = new HashMap<String, WeakReference<Drawable>>();
    //气泡的缓存位图
    private Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    private int labelWidth = 54; //标签的宽度
    /**
     * Rounded-rect mask cached by drawFrame and rebuilt when the canvas height changes; strokeMask
     * is derived from it.
     */
    private Bitmap cornerMask = null;
    private Bitmap strokeMask = null;
    private int minHeight = 42;
    /**
     * Set by createFrame when a single-line frame was raised to its minimum height.
     */
    private boolean heightClamped;
    private Context context;
    //绘制文字用的canvas
    Canvas textCanvas = new Canvas();

    //气泡图片的回收
    public void recycleBitmaps() {
        // Recycles every cached bitmap that is still reachable, plus both masks; plain
        // BitmapDrawables built from these bitmaps draw the same bitmaps.
        for (Map.Entry<String, WeakReference<Bitmap>> stringWeakReferenceEntry : bitmapCache.entrySet()) {
            if (stringWeakReferenceEntry.getValue() != null) {
                recycleBitmap(stringWeakReferenceEntry.getValue().get());
            }
        }
        recycleBitmap(cornerMask);
        recycleBitmap(strokeMask);
    }

    /**
     * Skips null and already recycled bitmaps, so repeated calls are harmless.
     */
    public void recycleBitmap(Bitmap bitmap) {
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }

    public BubbleRenderer(Handler handler) {
        this.handler = handler;
        this.context = QQPYInputMethodApplication.getApplictionContext();
    }

    //返回气泡结果
    protected void sendResult(ExpItem expItem){
        // what 0 carries the ExpItem, and what -1 in sendError carries the error text; both clear
        // busy.
        Message msg = this.handler.obtainMessage();
        msg.obj = expItem;
        msg.what = 0;
        this.handler.sendMessage(msg);
        this.busy = false;
    }


    protected void sendError(String error) {
        Message msg = this.handler.obtainMessage();
        msg.obj = error;
        msg.what = -1;
        this.handler.sendMessage(msg);
        this.busy = false;
    }

    //标记为正在执行并加载气泡
    public ExpItem startLoad(String content) throws FileNotFoundException {
        // busy stays set until sendResult or sendError runs; an exception from load() does not
        // clear it.
        this.busy = true;
        return load(content);
    }

    //具体类实现加载
    public abstract ExpItem load(String content) throws FileNotFoundException;

    /**
     * Order matters here. The config must load before padding, images and masks are read,
     * contentWidth depends on the new padding, and onInitialized runs last so subclasses see the
     * filled state. An unreadable ini throws IOException before any of this happens.
     */
    public void init(String bubbleDir)
            throws IOException {
        this.bubbleDir = bubbleDir;
        int screenType = SkinColorUtils.getScreenDensity(context);
        this.skinType = screenType;
        this.config = new BubbleConfig(bubbleDir);
        this.config.load();
        this.bubblePadding = this.config.getPadding();
        this.contentWidth = 405 - this.bubblePadding.left - this.bubblePadding.right;
        this.images = this.config.getImages();

        //缓存一下气泡上的完成图片
        preloadImages(this.images);
        this.mask = this.config.getMask();
        this.moveMask = this.config.getMoveMask();

        //气泡的颜色
        this.color = this.config.getColor();
        //获得气泡中的元素
        loadElements();

        onInitialized();
    }

    protected List<BubbleElement> getElements() {
        return this.elements;
    }

    //具体类去实现自己额初始化工作
    public abstract void onInitialized();

    //具体类去实现自己是否是多行气泡
    public abstract boolean isMultiLine();

    private void loadElements() {
        this.elements = this.config.getElements();
    }

    //缓存一下气泡上的完成图片
    protected void preloadImages(List<BubbleRegion> images) {
        // Decodes each region into the caches so that getDrawableAt, which reads a cache entry
        // directly, finds it. A null or empty list does nothing.
        if ((images == null) || (images.isEmpty())) {
            return;
        }
        Iterator<BubbleRegion> localIterator = images.iterator();
        while (localIterator.hasNext()) {
            BubbleRegion r = (BubbleRegion) localIterator.next();
            loadImage(r);
        }
    }

    //角标的高度
    protected int getTagHeight() {
        // Height in pixels of the band that attachTagWithColor adds below the bubble.
        return 66;
    }

    protected Bitmap attachTag(Canvas canvas, Bitmap src) {
        return attachTagWithColor(canvas, src, 0);
    }

    //画一下角标
    protected Bitmap attachTagWithColor(Canvas canvas, Bitmap src, int bgColor) {
        // The output is src plus a getTagHeight() band below it. The canvas is retargeted to the
        // output and filled with bgColor (0 from attachTag leaves it transparent). Then src is
        // drawn at the top and tag.png at the band's left edge. Both src and the tag are recycled,
        // so callers must not use src afterwards.
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight() + getTagHeight(), Bitmap.Config.ARGB_8888);
        //assets的原图
        Bitmap tag = HandwriteBitmapUtils.loadAssetBitmap("bubble/tag.png", this.context);
        canvas.setBitmap(output);
        //先画上背景的颜色
        canvas.drawColor(bgColor);
        //把原图画在最上面
        canvas.drawBitmap(src, 0.0F, 0.0F, null);
        //在原图下方绘制角标
        RectF localRectF = new RectF();
        localRectF.left = 0.0F;
        localRectF.top = src.getHeight();
        localRectF.right = 210.0F;
        localRectF.bottom = output.getHeight();
        Paint localPaint = new Paint(1);
        canvas.drawBitmap(tag, localRectF.left, localRectF.top, localPaint);
        src.recycle();
        tag.recycle();
        return output;
    }


    //获取气泡的Drawable
    public Drawable getDrawable(BubbleRegion region) {
        // Reloads from disk when the weak entry is missing or cleared, then returns what loadImage
        // stored.
        WeakReference<Drawable> refDrawable = this.drawableCache.get(region.getName());
        Drawable localDrawable = refDrawable == null ? null : refDrawable.get();
        if (localDrawable == null) {
            loadImage(region);
        }
        return (Drawable) this.drawableCache.get(region.getName()).get();
    }

    /**
     * Both caches are keyed by region name, so regions sharing a name share one bitmap and one
     * drawable. Regions with bounds become nine-patches, and others become plain BitmapDrawables.
     */
    private void loadImage(BubbleRegion region) {
        if (region == null) {
            return;
        }
        String fileName = this.bubbleDir + File.separator + region.getName();
        Bitmap localBitmap = decodeScaled(fileName);
        Drawable localDrawable = region.getBounds() == null
                ? new BitmapDrawable(localBitmap)
                : BitmapHelper.createNinePatch(localBitmap, region.getBounds());
        this.bitmapCache.put(region.getName(), new WeakReference<Bitmap>(localBitmap));
        this.drawableCache.put(region.getName(), new WeakReference<Drawable>(localDrawable));
    }

    /**
     * Decodes twice: first bounds only, then with a sample size taken from the larger side over
     * 405, truncated. For 1000x600, max(1.48, 2.47) truncates to 2, giving 500x300. BitmapFactory
     * also rounds the sample size down to a power of two, so a result can still exceed 405.
     */
    private Bitmap decodeScaled(String fileName) {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, localOptions);
        int outHeight = localOptions.outHeight;
        int outWidth = localOptions.outWidth;
        if ((outWidth > 405) || (outHeight > 405)) {
            float f = Math.max(outHeight * 1.0f / 405.0f, outWidth * 1.0f / 405.0f);
            localOptions.inSampleSize = ((int) f);
        } else {
            localOptions.inSampleSize = 1;
        }
        localOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, localOptions);
    }


    protected int getImageWidth(BubbleRegion region) {
        return getRegionBitmap(region).getWidth();
    }

    protected int getImageHeight(BubbleRegion region) {
        return getRegionBitmap(region).getHeight();
    }

    //获取气泡的位图
    protected Bitmap getRegionBitmap(BubbleRegion region) {
        // Like getDrawable, reloads on a missing or cleared entry; widths and heights read from it
        // are sizes after sampling.
        WeakReference<Bitmap> refBitmap = this.bitmapCache.get(region.getName());
        Bitmap localBitmap = refBitmap == null ? null : (Bitmap) refBitmap.get();
        if (localBitmap == null) {
            loadImage(region);
        }
        return (Bitmap) bitmapCache.get(region.getName()).get();
    }

    /**
     * The config order gives a 0-based index, clamped to the last image; with no order and three
     * images, index 5 gives image 2. The first lookup reads the cache entry directly, so init must
     * have preloaded the images.
     */
    protected Drawable getDrawableAt(int index) {
        int i = this.config.getOrderIndex(index);
        if (i >= this.images.size()) {
            i = this.images.size() - 1;
        }
        Drawable localDrawable = (Drawable) this.drawableCache.get(this.images.get(i).getName()).get();
        if (localDrawable == null) {
            loadImage(this.images.get(i));
        }
        return (Drawable) this.drawableCache.get(this.images.get(i).getName()).get();
    }

    /**
     * Shapes content already on the canvas. With corner above 0, it clips to a rounded rect and
     * can add a stroke ring. It then draws stroke_bg stretched over the whole canvas when that is
     * configured.
     */
    protected void drawFrame(Canvas canvas) {
        //圆角
        int corner = this.config.getCorner();

        if (corner > 0) {
            //画布大小的区域
            RectF rect = new RectF(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight());
            Paint mPaint = new Paint(1);
            // Only the mask's alpha matters for the DST_IN step, so this color has no visible
            // effect.
            mPaint.setColor(-16776961);
            if ((this.cornerMask == null) || (this.cornerMask.getHeight() != canvas.getHeight())) {
                if (this.cornerMask != null) {
                    this.cornerMask.recycle();
                }
                this.cornerMask = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

                //画布
                Canvas maskCanvas = new Canvas(this.cornerMask);

                //按照画布画圆角
                maskCanvas.drawRoundRect(rect, corner, corner, mPaint);
            }
            // DST_IN keeps existing canvas pixels only where the mask is opaque, cutting away
            // everything outside the rounded rect.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(this.cornerMask, 0.0F, 0.0F, mPaint);
            //气泡边框的宽度和颜色
            int strokeWidth = this.config.getStrokeWidth();
            int strokeColor = this.config.getStrokeColor();
            if (strokeWidth > 0) {
                if ((this.strokeMask == null) || (this.strokeMask.getHeight() != canvas.getHeight())) {
                    // The ring is the corner mask tinted with strokeColor via SRC_IN, with an
                    // inner rounded rect inset by strokeWidth then cleared. On a 405x200 canvas
                    // with width 4, the cleared rect runs from 4,4 to 401,196.
                    this.strokeMask = this.cornerMask.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas maskCanvas = new Canvas(this.strokeMask);
                    maskCanvas.drawColor(strokeColor, PorterDuff.Mode.SRC_IN);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    rect = new RectF(rect.left + strokeWidth, rect.top + strokeWidth, rect.right - strokeWidth, rect.bottom - strokeWidth);
                    maskCanvas.drawRoundRect(rect, corner, corner, mPaint);
                }
                // Resets the paint's DST_IN or CLEAR mode so the ring draws normally over the
                // content.
                mPaint.setXfermode(null);
                canvas.drawBitmap(this.strokeMask, 0.0F, 0.0F, mPaint);
            }
        }

        if (this.config.getStrokeBg() != null) {
            Drawable localDrawable = getDrawable(this.config.getStrokeBg());
            localDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            localDrawable.draw(canvas);
        }
    }

    /**
     * Returns the bitmap width of the first ordered frame; any drawable that is not a
     * BitmapDrawable gives 405.
     */
    protected int getFrameWidth() {
        Drawable localDrawable = getDrawableAt(0);
        if ((localDrawable instanceof BitmapDrawable)) {
            return ((BitmapDrawable) localDrawable).getBitmap().getWidth();
        }
        return 405;
    }

    protected int getFrameHeight() {
        Drawable localDrawable = getDrawableAt(0);
        if ((localDrawable instanceof BitmapDrawable)) {
            return ((BitmapDrawable) localDrawable).getBitmap().getHeight();
        }
        return 405;
    }

    /**
     * Places the drawable against a source bitmap according to the config type. The width always
     * matches the source and only the vertical position varies. Non-bitmap drawables and unlisted
     * types fill the source exactly.
     */
    protected Rect computeDrawRect(Bitmap sourceBitmap, Drawable drawable) {
        Rect localRect = new Rect();
        String localObject = this.config.getType();
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        if ((drawable instanceof BitmapDrawable)) {

            Bitmap drawableBitmap = ((BitmapDrawable) drawable).getBitmap();
            // Type 4 puts the image's crop_position line at the source's middle when it fits. With
            // source 200 and drawable 300, crop 140 gives top -40 and bottom 260, while crop 200
            // gives bottom 200 and top -100.
            if ("4".equals(localObject)) {
                int cropPosition = this.config.getCropPosition();
                localRect.left = 0;
                localRect.right = width;
                if (cropPosition > drawableBitmap.getHeight() / 2) {
                    int k = drawableBitmap.getHeight() - cropPosition;
                    int i = height / 2;
                    localRect.bottom = (drawableBitmap.getHeight() - cropPosition >= i ? k + i : height);
                    localRect.top = (localRect.bottom - drawableBitmap.getHeight());
                } else {
                    int i = height / 2 - cropPosition;
                    localRect.top = (i > 0 ? 0 : i);
                    localRect.bottom = (localRect.top + drawableBitmap.getHeight());
                }
            } else if ("1".equals(localObject)) {
                localRect.left = 0;
                localRect.top = 0;
                localRect.right = width;
                localRect.bottom = (drawableBitmap.getHeight() >= height ? drawableBitmap.getHeight() : height);
            } else if ("2".equals(localObject)) {
                localRect.left = 0;
                localRect.top = (drawableBitmap.getHeight() >= height ? -(drawableBitmap.getHeight() - height) : 0);
                localRect.right = width;
                localRect.bottom = height;
            } else if ("3".equals(localObject)) {
                localRect.left = 0;
                localRect.top = (drawableBitmap.getHeight() >= height ? -(drawableBitmap.getHeight() - height) / 2 : 0);
                localRect.right = width;
                localRect.bottom = (drawableBitmap.getHeight() >= height ? height - localRect.top : height);
            } else {
                localRect.left = 0;
                localRect.top = 0;
                localRect.right = width;
                localRect.bottom = height;
            }
        } else {
            localRect.left = 0;
            localRect.top = 0;
            localRect.right = width;
            localRect.bottom = height;
        }

        return localRect;
    }

    protected BubbleAnimationConfig getGif() {
        return this.config.getGif();
    }

    /**
     * Null when no mask is configured; getMoveMaskBitmap follows the same rule.
     */
    protected Bitmap getMaskBitmap() {
        if (this.mask == null) {
            return null;
        }
        return getRegionBitmap(this.mask);
    }

    protected Bitmap getMoveMaskBitmap() {
        if (this.moveMask == null) {
            return null;
        }
        return getRegionBitmap(this.moveMask);
    }

    protected boolean isHeightClamped() {
        return this.heightClamped;
    }

    /**
     * Frame size is the text size plus padding. Single-line bubbles get a minimum height of 135
     * under isQqEditor, or 226 otherwise: text 60 high with padding 36 and 36 gives 132, which is
     * raised to 226. For width, text 270 with padding 66 and 69 gives 405.
     */
    protected Bitmap createFrame(int textWidth, int textHeight) {
        this.heightClamped = false;
        int h = textHeight + this.bubblePadding.top + this.bubblePadding.bottom;
        if (!isMultiLine()) {
            int minH = ExpressionInputController.isQqEditor() ? 135 : 226;
            if (h < minH) {
                this.heightClamped = true;
                h = minH;
            }
        }
        return Bitmap.createBitmap(textWidth + this.bubblePadding.left + this.bubblePadding.right, h, Bitmap.Config.ARGB_8888);
    }

    protected Bitmap createColoredText(String content, int colorValue) {
        initTextPaint();
        textPaint.setColor(colorValue);
        return layoutText(content);
    }

    protected Bitmap createShadedText(String content, Shader shader) {
        initTextPaint();
        textPaint.setShader(shader);
        return layoutText(content);
    }

    protected int getColor() {
        return this.color;
    }

    /**
     * Lays text out to contentWidth with an end ellipsis, then draws it into a new bitmap of that
     * width and the layout's height, reusing the shared textCanvas.
     */
    private Bitmap layoutText(String content) {
        StaticLayout layout = StaticLayoutCompat.buildEllipsizedLayout(content, 0, content.length(), textPaint, this.contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, this.contentWidth, 6, TextDirectionHeuristicsCompat.LTR, 0, 0, 0, null, null);

        int height = layout.getHeight();
        Bitmap result = Bitmap.createBitmap(this.contentWidth, height, Bitmap.Config.ARGB_8888);
        this.textCanvas.setBitmap(result);
        layout.draw(this.textCanvas);
        return result;
    }

    /**
     * Size 45 and black are applied only when the paint is first made; flag 1 turns on
     * anti-aliasing.
     */
    private void initTextPaint() {
        if (this.textPaint == null) {
            this.textPaint = new TextPaint(1);
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setColor(-16777216);
        }
    }


    /**
     * Passing a null shader clears any shader left by an earlier call; the color stays whatever
     * was last set, which is black by default.
     */
    protected Bitmap createTextBitmap(String content) {
        return createShadedText(content, null);
    }
}
