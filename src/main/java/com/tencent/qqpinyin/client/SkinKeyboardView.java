/*
 * Keyboard view that renders a skin panel into an offscreen bitmap and copies the clipped region
 * of that bitmap onto the screen. setKeyboard must run before drawing. It installs the panel,
 * shares the event target's control-to-rect map, and picks a bitmap of the panel's size, reusing
 * the current bitmap or a soft-referenced spare before allocating a new one. On each draw,
 * drawControls repaints either just the controls listed in that map or the whole panel; calling
 * invalidate() empties the map first, so a full repaint follows. Touches go to a TouchHandler, and
 * a static flag records whether a gesture is in progress here.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityProvider;
import com.tencent.qqpinyin.anim.AnimEngine;
import com.tencent.qqpinyin.bitmap2.BitmapLoader;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.FileUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SkinKeyboardView extends View implements NightModeListener {

    private FloatRect keyboardBounds;
    private Rect bounds;
    private SkinPanelBase keyboard;
    private AccessibilityProvider accessibilityProvider = null;
    private boolean needsRefresh = false;
    private TouchHandler touchHandler = null;
    private String tag = "QQInput:KeyboardView";
    /**
     * This is the same map object the panel's event target returns from getControlStyles, so
     * clearing it here also empties it for the target; drawControls treats its entries as the
     * controls to redraw.
     */
    private HashMap<IQSCtrl, FloatRect> ctrlBounds = null;

    Rect clipRect;
    Paint clearPaint = new Paint();
    public static boolean animEnabled = true;
    public static boolean cacheEnabled = true;

    float scale = 1.0f;

    private AnimEngine animator = null;
    /**
     * Last background index seen from the animation engine; while an animation runs, the full
     * repaint is skipped until this index changes.
     */
    private int currentBg = 1;
    Rect dirtyRect = new Rect();

    private Handler invalidateHandler = null;

    private int oneHandAlpha = 255;

    /**
     * When false, onDraw only copies the existing bitmap without repainting into it.
     */
    private boolean drawWithCache = true;
    private Bitmap bitmap;
    /**
     * Spare bitmap kept from an earlier size; the garbage collector may clear it, in which case
     * canReuse reports false.
     */
    private SoftReference<Bitmap> cachedBitmap;
    private IQSCanvas qsCanvas = new QSCanvas();
    private Canvas bitmapCanvas = new Canvas();
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Map<String, List<Long>> timeStamps = new HashMap<>();
    private static long lastTime = 0L;
    private static String lastKey = null;

    private static int activePointer = -1;
    private static int lastPointer = -1;
    private static boolean eventSyncFlag = false;

    public SkinKeyboardView(Context context) {
        super(context);
        bitmapPaint.setFilterBitmap(true);
        // All drawing through qsCanvas lands in the offscreen bitmap held by bitmapCanvas, not on
        // the screen canvas.
        if (qsCanvas.getCanvas() != bitmapCanvas) {
            qsCanvas.bindCanvas(bitmapCanvas);
        }
        if (qsCanvas.getView() != this) {
            qsCanvas.drawView(this);
        }
        bounds = new Rect();
        clipRect = new Rect();
        touchHandler = TouchHandler.create(context);
        clearPaint = new Paint();
        // CLEAR mode makes drawRect erase pixels to transparent before a control or the panel is
        // drawn over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setAccessibilityProvider(AccessibilityProvider provider) {
        this.accessibilityProvider = provider;
        if (provider != null) {
            // Attaches whatever keyboard is set now, which may still be null; setKeyboard attaches
            // again once a panel arrives.
            this.accessibilityProvider.attachPage(this.keyboard, this);
        }
    }

    public void clear() {
        qsCanvas.clear();
    }

    public void setKeyboard(SkinPanelBase keyboard) {
        // A null panel is ignored, and the previous one stays in place.
        if (keyboard == null) return;

        this.animator = SkinManager.getInstance().getCurrentSkinEngine().getAnimEngine();
        this.keyboard = keyboard;
        this.touchHandler.setKeyboardView(this.keyboard);
        this.ctrlBounds = this.keyboard.getEventTarget().getControlStyles();
        this.keyboardBounds = this.keyboard.getBounds();

        // Edges are rounded to the nearest pixel: x 10.4 and width 100.3 give left 10 and right
        // 111, since (int) 111.2 is 111.
        bounds.left = (int) (keyboardBounds.x + 0.5f);
        bounds.top = (int) (keyboardBounds.y + 0.5f);
        bounds.right = (int) (keyboardBounds.x + keyboardBounds.width + 0.5f);
        bounds.bottom = (int) (keyboardBounds.y + keyboardBounds.height + 0.5f);

        if (keyboardBounds != null) {
            // Case 1: the current bitmap already has the panel size and is reused as is.
            if (sizeMatches(keyboardBounds, bitmap)) {
                bitmapCanvas.setBitmap(bitmap);
            } else if (canReuse(cachedBitmap, keyboardBounds)) {
                Bitmap bitmapNew = cachedBitmap.get();
                bitmapNew.eraseColor(Color.TRANSPARENT);
                bitmapCanvas.setBitmap(bitmapNew);
                cachedBitmap = new SoftReference<>(bitmap);
                bitmap = bitmapNew;
            } else {
                // Case 3: a new ARGB_8888 bitmap is allocated, the previous spare is recycled and
                // the old current bitmap becomes the spare, so this view holds at most two
                // bitmaps.
                if (bitmap != null && !bitmap.isRecycled()) {
                    Bitmap bitmapNew = Bitmap.createBitmap((int) keyboardBounds.width, (int) keyboardBounds.height, Bitmap.Config.ARGB_8888);
                    recycleBitmap(cachedBitmap);
                    cachedBitmap = new SoftReference<>(bitmap);
                    bitmap = bitmapNew;
                    bitmapCanvas.setBitmap(bitmap);
                } else {
                    // There is no usable current bitmap, so nothing moves to the spare slot.
                    bitmap = Bitmap.createBitmap((int) keyboardBounds.width, (int) keyboardBounds.height, Bitmap.Config.ARGB_8888);
                    bitmapCanvas.setBitmap(bitmap);
                }
            }
        }

        if (accessibilityProvider != null) {
            accessibilityProvider.attachPage(this.keyboard, this);
        }

        // requestLayout lets onMeasure pick up the new size, and invalidate (the override below)
        // forces a full repaint.
        requestLayout();
        invalidate();
    }

    public void recycleBitmap(SoftReference<Bitmap> softReference) {
        // Does nothing for a null reference, a cleared reference or a bitmap that is already
        // recycled.
        if (softReference == null) return;

        Bitmap softRefBitmap = softReference.get();
        if (softRefBitmap == null || softRefBitmap.isRecycled()) {
            return;
        }

        BitmapLoader.recycle(softRefBitmap);
    }

    public boolean canReuse(SoftReference<Bitmap> softReference, FloatRect bounds) {
        if (softReference == null) return false;

        Bitmap reusableBitmap = softReference.get();
        if (sizeMatches(bounds, reusableBitmap)) {
            return true;
        }
        return false;
    }

    /**
     * Width is compared after truncation, while height is compared to the float value directly;
     * for example, bounds of 1080.0 x 400.0 match a 1080 x 400 bitmap.
     */
    private boolean sizeMatches(FloatRect bounds, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return width == (int) bounds.width && height == bounds.height;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Set by invalidate(); emptying the map sends drawControls down its full-panel branch.
        if (needsRefresh) {
            ctrlBounds.clear();
            needsRefresh = false;
        }

        if (drawWithCache) {
            drawControls();
        }

        canvas.getClipBounds(clipRect);
        // Source and destination are the same clip rect, so bitmap pixels map one-to-one onto view
        // coordinates starting at the origin.
        canvas.drawBitmap(bitmap, clipRect, clipRect, bitmapPaint);
        drawSelectionBorder(canvas);

        if (invalidateHandler != null) {
            // Message 210 is sent to the handler after every draw, if a handler is set.
            invalidateHandler.obtainMessage(210).sendToTarget();
        }
    }

    protected String getSkinFolder() {
        return FileUtils.getAppDataDir(getContext()) + getContext().getString(R.string.skin_file_folder);
    }

    private void drawSelectionBorder(Canvas canvas) {
        if (FloatingKeyboardController.isFloatingEnabled()) {
            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            // One ARGB constant is used for non-default skins and another for the default skin,
            // with alpha scaled by the floating alpha over 255 (128 halves it); the result then
            // passes through the night-mode tint.
            paint.setColor(NightModeFilter.tintColor(SkinColorUtils.withAlpha(!BoardSwitches.isDefaultSkinActive() ? 0x26000000 : 0xFFBFC5D1, FloatingKeyboardController.getAlphaValue() / 255f)));
            paint.setStyle(Paint.Style.STROKE);
            if (keyboardBounds != null) {
                Rect borderRect = new Rect((int) keyboardBounds.x, (int) keyboardBounds.y,
                        (int) (keyboardBounds.x + keyboardBounds.width - 1), (int) (keyboardBounds.y + keyboardBounds.height - 1));
                // Only the bottom, left and right edges are drawn; the right and bottom lines sit
                // one pixel inside the panel's far edges, and the bottom line runs to right+1 so
                // its end pixel is included.
                canvas.drawLine(borderRect.left, borderRect.bottom, borderRect.right + 1, borderRect.bottom, paint);
                canvas.drawLine(borderRect.left, borderRect.top, borderRect.left, borderRect.bottom, paint);
                canvas.drawLine(borderRect.right, borderRect.top, borderRect.right, borderRect.bottom, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (keyboardBounds != null) {
            setMeasuredDimension((int) (keyboardBounds.width + keyboardBounds.x),
                    (int) (keyboardBounds.height + keyboardBounds.y));
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    public void invalidate() {
        needsRefresh = true;
        super.invalidate();
    }

    private void drawControls() {
        // Partial path: each listed control's rect is erased and the control is redrawn if shown,
        // then the map is emptied so the next draw without new entries repaints the whole panel.
        if (ctrlBounds.size() > 0) {
            Set<IQSCtrl> keys = ctrlBounds.keySet();
            for (IQSCtrl c: keys) {
                FloatRect fr = ctrlBounds.get(c);
                RectF r = new RectF(fr.x, fr.y, fr.x + fr.width, fr.y + fr.height);

                clipToRect(r, bitmapCanvas);

                if (c.isShown()) {
                    // Left and top truncate while right and bottom round: x 10.6 and width 20.3
                    // give left 10 and right 31.
                    dirtyRect.set((int)(fr.x), (int)(fr.y), (int)(fr.x + fr.width + 0.5), (int)(fr.y + fr.height + 0.5));
                    bitmapCanvas.drawRect(dirtyRect, clearPaint);
                    c.draw(qsCanvas);
                }
            }

            ctrlBounds.clear();
        } else {
            // While the animation engine runs, the keyboard is not floating and animations are
            // enabled, the full repaint is skipped unless the background index changed, which
            // leaves the previous frame in the bitmap.
            if (animator != null && animator.isRunning() && !FloatingKeyboardController.isFloatingActive() && animEnabled) {
                if (!animator.isBgChangeed(currentBg)) return;
                currentBg = animator.getCurrentBg();
            }

            clipToRect(bounds, bitmapCanvas);
            bitmapCanvas.drawRect(bounds, clearPaint);
            if (keyboard != null) {
                // oneHandAlpha reaches the panel through setIndex before the panel draws.
                keyboard.setIndex(oneHandAlpha);
                keyboard.drawItem(null, keyboardBounds, qsCanvas);
            }
        }
    }

    private void clipToRect(RectF r, Canvas c) {
        // Region.Op.REPLACE is rejected for apps targeting API 28 and later, so those versions use
        // a plain clipRect between save and restore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            c.save();
            c.clipRect(r);
            c.restore();
        } else {
            c.clipRect(r, Region.Op.REPLACE);
        }
    }

    private void clipToRect(Rect r, Canvas c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            c.save();
            c.clipRect(r);
            c.restore();
        } else {
            c.clipRect(r, Region.Op.REPLACE);
        }
    }

    public static boolean getEventSyncFlag() {
        return eventSyncFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // getAction is not masked, so only these exact values match; other pointer-down and
        // pointer-up values fall to default and leave eventSyncFlag unchanged.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case 261: // second pointer down
                // Returning false on a down refuses the whole gesture, so no later events of it
                // arrive here; this happens while ToolbarViewNew reports its own flag set or any
                // tool board is showing.
                if (ToolbarViewNew.getEventSyncFlag() || ToolboardManager.isAnyBoardShowing()) return false;
                // Stays true until an up or cancel arrives, and getEventSyncFlag exposes it to
                // other views.
                eventSyncFlag = true;
                InputController.getInstance(null).dismissTimedTips(false);
                return touchHandler.handleTouch(event);
            case MotionEvent.ACTION_CANCEL:
                eventSyncFlag = false;
                InputController.getInstance(null).dismissTimedTips(false);
                return touchHandler.handleTouch(event);
            case MotionEvent.ACTION_UP:
                eventSyncFlag = false;
                InputController.getInstance(null).dismissTimedTips(false);
                return touchHandler.handleTouch(event);

            default:
                // Every branch dismisses timed tips before forwarding the event to the touch
                // handler.
                InputController.getInstance(null).dismissTimedTips(false);
                return touchHandler.handleTouch(event);
        }
    }

    public void setInvalidateHandler(Handler handler) {
        this.invalidateHandler = handler;
    }

    public void setOneHandAlpha(int alpha) {
        oneHandAlpha = alpha;
    }

    public void setDrawWithCache(boolean enabled) {
        drawWithCache = enabled;
    }

    @Override
    public void onNightModeChanged() {
        // The call goes through the override, so a night-mode switch repaints the whole panel.
        invalidate();
    }
}
