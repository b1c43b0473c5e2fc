/*
 * Implements one skinned control: it keeps a state word whose top byte holds the touch or enable
 * state and whose low 24 bits hold other flags, and findStateIndex turns that word into a
 * style-table index whenever isFlagSet or setEnabled changes it. drawItem(Object, FloatRect,
 * IQSCanvas) paints the background and overlay layers for that style and may replace the label
 * with an easter-egg bitmap, while drawText and drawBitmap paint label text or icons into
 * normalRect. handleEvent routes touch events either to the hold-slide handler, which latches a
 * slide direction from the touch-down point, or to the flick handler, and both report through the
 * data callback target and the dispatcher. layout derives normalRect, boundsC and the padded
 * touchArea from drawRect and the parent's content rect, and setBoundsRect, setPosition, move and
 * applyRect call it after changing drawRect.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.clipboard.ClipShowController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.easter2.EasterScheme;
import com.tencent.qqpinyin.easter2.EggPeriod;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.data.api.ControlElement;
import com.tencent.qqpinyin.skin.data.impl.ControlItemData;
import com.tencent.qqpinyin.skin.loader.KeyboardUtils;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.interfaces.ComponentRegistry;
import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderer;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.keyboard.KeyboardPanel;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.BitmapScaler;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.List;

public class SkinCtrlView extends AbstractCtrl {
    /**
     * Records where the current touch began; handleSlideEvent creates one on event 1 and clears it
     * on release, and detectSlideDirection measures movement from its point.
     */
    class TouchDown {
        PixelPoint point = new PixelPoint();

        public TouchDown() {
        }
    }

    /**
     * Shared by every instance; loadFromNode overwrites it with the square of the loaded drawRect
     * height, so the last control loaded sets it for all.
     */
    public static int minSlideDistance = 30;
    protected TouchDown touchDown;
    /**
     * Scratch rectangle shared by all instances: drawText and drawIcon overwrite it on every call,
     * so its contents only mean something inside the call that filled it.
     */
    public static FloatRect scratchRect = new FloatRect();
    /**
     * Slide code of the current touch: 1002 when no direction is latched, 1003 to 1006 for a
     * latched move toward smaller x, larger x, smaller y and larger y.
     */
    protected int slideState;
    protected boolean active;
    private float scaleFactor;
    protected ElementRegistry styleTable;
    /**
     * Style-table index for the current stateFlags; -1 means not yet resolved, and drawItem
     * resolves it lazily through findStateIndex.
     */
    protected int imageIndex;
    protected FloatRect sourceRect;
    private boolean dirty3;
    private FloatRect tmpRect;
    private Paint textPaint;
    protected ComponentRegistry skinResources;
    protected KeyValueStore textResolver;
    private String deviceModel;
    /**
     * Set by drawItem when an easter-egg bitmap was painted in this pass; drawText then skips the
     * label.
     */
    private boolean imageDrawn;

    /**
     * Forwards touch notifications to the host's animator; drawItem posts messages 1, 2 and 3
     * instead of calling the animator directly, so those calls run later on the Looper this
     * Handler was bound to.
     */
    private Handler uiHandler;
    protected String labelText;
    protected String secondaryText;
    private float textMargin;
    private float marginY;
    private boolean selected;
    protected EventDispatcher dispatcher;
    protected IQSSetting settings;
    /**
     * Cells pairing a flag mask with a value, built from the node's state items; getStateValue and
     * setStateValue scan only the first stateMapCount cells.
     */
    protected Cell[] stateMap;
    protected int stateMapCount;
    /**
     * The top byte holds one exclusive state such as 0x1000000 set on touch event 1, 0x2000000 set
     * on release, or 0x4000000 set by setEnabled(false); the low 24 bits hold flags that isFlagSet
     * replaces as a group.
     */
    protected int stateFlags;
    /**
     * boundsC grown by the paddings plus one pixel per side, recomputed by updatePaddingRect at
     * the end of layout.
     */
    protected FloatRect touchArea;
    protected FloatRect slideRect;
    /**
     * Extra touch margins gathered from the style dimensions in computePaddings; they widen
     * touchArea only, never the drawn rects.
     */
    protected float paddingTop;
    protected float paddingBottom;
    protected float paddingLeft;
    protected float paddingRight;
    private float defaultScale;
    private float scale;
    protected float textScale;
    protected boolean clickable;
    /**
     * Reused by every isPointInside call.
     */
    Rect hitTestRect;

    /**
     * Builds a control with no parent or host; the handler still dereferences host when a message
     * is handled, so host must be set before drawItem posts any message.
     */
    public SkinCtrlView() {
        this.scaleFactor = 1;
        this.styleTable = null;
        this.skinResources = null;
        this.dirty3 = false;
        this.tmpRect = new FloatRect();
        this.textScale = 1.0f;

        this.clickable = true;
        this.touchArea = new FloatRect();
        this.slideRect = new FloatRect();
        this.paddingTop = 0;
        this.paddingBottom = 0;
        this.paddingLeft = 0;
        this.paddingRight = 0;
        this.defaultScale = 1.0f;
        this.scale = this.defaultScale;
        this.textScale = 1.0f;
        this.styleTable = null;
        this.skinResources = null;
        this.textPaint = new Paint();
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    host.getAnimator().onTouchUp();
                } else if (msg.what == 2) {
                    host.getAnimator().onTouchCancel();
                } else if (msg.what == 3) {
                    host.getAnimator().onTouchMove();
                }
            }
        };
        this.hitTestRect = new android.graphics.Rect();
        this.textMargin = (float) 6;
        this.marginY = (float) 8;
    }

    /**
     * Wires the control to its parent and host and fetches the shared services from the host once;
     * the style table and key-value store come from the host's component registry, so host must be
     * non-null here.
     */
    public SkinCtrlView(IQSCtrl parent, SkinComponents host) {
        this.scaleFactor = 1;
        this.styleTable = null;
        this.skinResources = null;
        this.dirty3 = false;
        this.tmpRect = new FloatRect();
        this.textScale = 1.0f;

        this.clickable = true;
        this.touchArea = new FloatRect();
        this.slideRect = new FloatRect();
        this.paddingTop = 0;
        this.paddingBottom = 0;
        this.paddingLeft = 0;
        this.paddingRight = 0;
        this.defaultScale = 1.0f;
        this.scale = this.defaultScale;
        this.textScale = 1.0f;
        this.styleTable = null;
        this.skinResources = null;
        this.textPaint = new Paint();
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    SkinCtrlView.this.host.getAnimator().onTouchUp();
                } else if (msg.what == 2) {
                    SkinCtrlView.this.host.getAnimator().onTouchCancel();
                } else if (msg.what == 3) {
                    SkinCtrlView.this.host.getAnimator().onTouchMove();
                }
            }
        };
        this.hitTestRect = new android.graphics.Rect();
        this.textMargin = (float) 6;
        this.marginY = (float) 8;

        this.parent = parent;
        this.host = host;

        this.stateMap = null;
        this.stateMapCount = 0;
        this.imageIndex = -1;
        // Starts at 0x2800000, the 0x2000000 top-byte state plus the 0x800000 low flag, the same
        // bits event 505 sets in handleSlideEvent.
        this.stateFlags = 41943040;
        this.ctrlType = (short) IQSCtrl.QSCtrlType.QS_CTRL_UNKNOWN.value;
        this.flags = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;

        this.data = this.host.getMessageHandler();
        this.dispatcher = this.host.getSkinResources();

        this.settings = this.host.getSetting();
        this.skinResources = this.host.getComponentRegistry();
        this.styleTable = skinResources.getElementRegistry();
        this.textResolver = this.host.getComponentRegistry().getKeyValueStore();

    }

    /**
     * Returns the value of the first cell whose type mask shares a bit with flags, judged by the
     * AND being greater than zero, or -1 when there is no map or no match; drawItem asks with 1 to
     * find the label string index.
     */
    @Override
    public int getStateValue(int flags) {
        if (this.stateMap == null) return -1;
        for (int i = 0; i < this.stateMapCount; ++i) {
            if ((this.stateMap[i].type & flags) > 0) {
                return this.stateMap[i].value;
            }
        }
        return -1;
    }

    /**
     * Unlike getStateValue, this writes value into every matching cell, not just the first, and
     * returns -1 in every case.
     */
    public int setStateValue(int value, int state) {
        if (this.stateMap == null) return -1;
        for (int i = 0; i < this.stateMapCount; ++i) {
            if ((this.stateMap[i].type & state) > 0) {
                this.stateMap[i].value = value;
            }
        }
        return -1;
    }

    /**
     * Replaces drawRect and recomputes every derived rect through layout.
     */
    public void setBoundsRect(FloatRect rect) {
        FloatRect.copy(this.drawRect, rect);
        this.layout();
    }

    /**
     * Only stores the rect; the next layout adds drawRect's origin to it.
     */
    public void setSlideRect(FloatRect rect) {
        FloatRect.copy(this.slideRect, rect);
    }

    /**
     * Hiding only clears the show bit; showing sets it and, only when it was clear before,
     * repaints through hitTest(null).
     */
    @Override
    public void setShown(boolean isShow) {
        boolean stateChanged = false;
        if (!isShow) {
            if ((this.flags & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) == IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) {
                this.flags &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
            }
        } else if ((this.flags & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) {
            this.flags |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
            stateChanged = true;
        }

        if (stateChanged) this.hitTest(null);
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    /**
     * The 0xffffff mask clears the whole top byte first, so any touch state is discarded, and the
     * style index is then recomputed. Example: 0x1800000 disabled becomes 0x4800000.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            this.stateFlags &= 0xffffff;
            this.stateFlags |= 0x4000000;
        } else {
            this.stateFlags &= 0xffffff;
            this.stateFlags |= 0x2000000;
        }
        this.imageIndex = this.findStateIndex(this.stateFlags);
    }

    /**
     * True unless the 0x4000000 bit from setEnabled(false) is set; while it is false handleEvent
     * passes only event 3 on, to dispatchTouch.
     */
    @Override
    public boolean isFocused() {
        return (this.stateFlags & 0x4000000) == 0;
    }

    /**
     * Returns the raw stateFlags word.
     */
    @Override
    public int getPageCount() {
        return this.stateFlags;
    }

    /**
     * Rejects a null array or zero count and keeps the previous map; otherwise stores the caller's
     * array itself, so later edits by the caller show through.
     */
    public boolean setStateMap(Cell[] array, int count) {
        if (array == null || count == 0) return false;
        if (this.stateMap != null) this.stateMapCount = 0;
        this.stateMap = array;
        this.stateMapCount = count;
        return true;
    }

    /**
     * Draws the parent before this control so the control paints over it, and does nothing while
     * the show bit is clear.
     */
    @Override
    public void draw(IQSCanvas canvas2) {
        if (this.isShown()) {
            this.canvas = canvas2;
            this.parent.draw(canvas2);
            this.drawItem(null, null, canvas2);
        }
    }

    /**
     * Paints the control for its current style: the level layer goes into boundsC, or a bundled
     * bitmap for the three folded tags, and the colorId layer goes into slideRect. It then reads
     * the label for state value 1 and, when that label is an enabled easter-egg shortcut and obj1
     * is not a CandidateController, picks a period and may draw its bitmap in place of the text.
     * It returns early when the style, scheme, items or period is missing.
     */
    @Override
    public void drawItem(Object obj1, FloatRect rect, IQSCanvas canvas) {
        this.canvas = canvas;
        // Once found, the index is kept until isFlagSet or setEnabled recomputes it.
        if (this.imageIndex == -1) {
            this.imageIndex = this.findStateIndex(this.stateFlags);
        }
        BaseCtrl baseCtrl = (BaseCtrl) this.styleTable.get(this.imageIndex);
        if (baseCtrl == null) return;
        int level = baseCtrl.getLevel();
        int overlayLevel = baseCtrl.getColorId();
        // A folded-tag asset takes the place of the level layer; other tags get null from
        // loadFoldedIcon and fall back to drawBitmapLayer.
        if (level != -1) {
            Bitmap foldedIcon = this.loadFoldedIcon();
            if (foldedIcon != null) {
                canvas.drawBitmap(this.normalRect.x, this.normalRect.y, this.normalRect.width, this.normalRect.height, foldedIcon);
            } else {
                this.drawBitmapLayer(level);
            }
        }
        if (overlayLevel != -1) {
            this.drawLayer(overlayLevel);
        }
        String str = this.textResolver.getStringAt(this.getStateValue(1));
        // Reset on every draw so drawText skips text only when the egg bitmap was painted in this
        // same pass.
        imageDrawn = false;
        final EasterManager easterManager = EasterManager.getInstance();
        if (!(obj1 instanceof CandidateController) && easterManager.isShortcutEnabled(str)) {
            // When eggs are switched off in settings, only message 3 is posted, so the animator
            // gets onTouchMove.
            if (!SettingsManager.getInstance().isEasterClosed()) {
                EasterScheme scheme = easterManager.findSchemeByShortcut(str);
                if (scheme == null) return;
                final List<EggPeriod> list = scheme.getItems();
                if (list.isEmpty()) return;
                EggPeriod period;
                // A single period is used as is; a scheme with language items picks by keyboard
                // type; otherwise EasterManager chooses among several.
                if (list.size() == 1) {
                    period = firstPeriod(scheme, list);
                } else if (scheme.hasLanguageItem()) {
                    period = pickItemByLanguage(scheme);
                } else {
                    period = pickRandomPeriod(scheme);
                }
                // Recorded even when null, which clears any earlier selection before the return
                // below.
                easterManager.setCurrentItem(period);
                if (period == null) return;
                // "static" posts message 2 so onTouchCancel runs on the animator, then paints a
                // bitmap scaled to fit; imageDrawn becomes true only if that draw succeeds, and a
                // failed load also clears the current item.
                if ("static".equals(period.getEndTime())) {
                    // update ui
                    Message msg = this.uiHandler.obtainMessage();
                    msg.what = 2;
                    this.uiHandler.sendMessage(msg);
                    Bitmap bitmap = easterManager.loadStaticBitmap(period.getName());
                    if (bitmap == null) easterManager.setCurrentItem(null);

                    if (bitmap == null || !drawScaledBitmap(canvas, bitmap)) {
                        imageDrawn = false;
                    } else imageDrawn = true;
                } else if ("dynamic".equals(period.getEndTime())) {
                    // For "dynamic", the animator is prepared with the control's rect first; in
                    // floating mode the dynamic bitmap is painted here just like a static one.
                    host.getAnimator().prepareDynamic(normalRect, period, host);
                    if (FloatingKeyboardController.isFloatingEnabled()) {
                        Bitmap bitmap2 = easterManager.loadDynamicBitmap(period.getName());
                        if (bitmap2 == null) easterManager.setCurrentItem(null);

                        if (bitmap2 == null || !drawScaledBitmap(canvas, bitmap2)) {
                            imageDrawn = false;
                        } else imageDrawn = true;
                    } else {
                        // Nothing is painted in this branch, so imageDrawn stays false and
                        // drawText still paints the label; fitBitmap only computes where the
                        // bitmap would sit and hands that to the animator before message 1
                        // triggers onTouchUp.
                        Bitmap bitmap = easterManager.loadStaticBitmap(period.getName());
                        if (bitmap != null) {
                            fitBitmap(canvas, bitmap);
                        }
                        Message msg = this.uiHandler.obtainMessage();
                        msg.what = 1;
                        this.uiHandler.sendMessage(msg);
                        easterManager.setCurrentItem(period);
                    }
                }
            } else {
                Message msg = this.uiHandler.obtainMessage();
                msg.what = 3;
                this.uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Takes the first period; scheme is not consulted.
     */
    private EggPeriod firstPeriod(EasterScheme scheme, List<EggPeriod> list) {
        return list.get(0);
    }

    private EggPeriod pickRandomPeriod(EasterScheme scheme) {
        return EasterManager.getInstance().selectItem(scheme);
    }

    /**
     * Keyboard type 14 on the current panel selects getEnglishItem, every other type
     * getChineseItem.
     */
    private EggPeriod pickItemByLanguage(EasterScheme scheme) {
        return this.host.getThemeLoader().getCurrentPanel().getKeyboardType() == 14 ? scheme.getEnglishItem() : scheme.getChineseItem();
    }

    /**
     * Fits bmp into 75 percent of normalRect on both axes with one uniform factor, centers it,
     * draws it and gives the animator its box. Example: a 100x80 control and a 50x50 bitmap give
     * factors 1.5 and 1.2, so 1.2 is used and the 60x60 result lands at offset (20, 10). The input
     * is recycled whenever a new bitmap is made, so callers must not use it after a scaled draw.
     * Returns false only when scaling yields null.
     */
    private boolean drawScaledBitmap(IQSCanvas canvas2, Bitmap bmp) {
        float scale = this.normalRect.width * 0.75f / bmp.getWidth();
        float s1 = this.normalRect.height * 0.75f / bmp.getHeight();
        if (scale > s1) scale = s1;

        Bitmap resized;
        // Enlarging goes through a filtered Matrix; shrinking goes through BitmapScaler to the
        // truncated integer size; a factor of exactly 1 keeps bmp.
        if (scale > 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resized = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
        } else if (scale < 1.0f) {
            BitmapScaler scaler = new BitmapScaler(bmp);
            resized = scaler.scale((int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale));
            bmp.recycle();
        } else {
            resized = bmp;
        }

        if (resized != null) {
            // The offsets subtract integer halves of the bitmap size, so an odd width or height
            // places the image half a pixel right of or below true center.
            canvas2.drawBitmap((float) (this.normalRect.x + (this.normalRect.width / 2.0f) - (resized.getWidth() / 2)), (float) (this.normalRect.y + (this.normalRect.height / 2.0f) - (resized.getHeight() / 2)), (float) resized.getWidth(), (float) resized.getHeight(), resized);
            float[] arrayOfFloat = new float[]{(float) (this.normalRect.x + (this.normalRect.width / 2.0f) - (resized.getWidth() / 2)), (float) (this.normalRect.y + (this.normalRect.height / 2.0f) - (resized.getHeight() / 2)), (float) resized.getWidth(), (float) resized.getHeight()};
            // The animator receives the same x, y, width and height that were drawn.
            this.host.getAnimator().setTouchPoints(arrayOfFloat);
            return true;
        }
        return false;
    }

    /**
     * Same 75 percent fit and centering as drawScaledBitmap but with float halves, no drawing and
     * no recycling; it returns and hands the animator {x, y, w, h}. Example: a 100x80 control and
     * a 200x100 bitmap give min(0.375, 0.6) = 0.375, so a 75x37.5 box at offset (12.5, 21.25).
     */
    private float[] fitBitmap(IQSCanvas canvas2, Bitmap bmp) {
        float scale = Math.min(this.normalRect.width * 0.75f / bmp.getWidth(), this.normalRect.height * 0.75f / bmp.getHeight());
        float w = bmp.getWidth() * scale;
        float h = bmp.getHeight() * scale;
        float x = this.normalRect.x + (this.normalRect.width / 2.0f) - (w / 2.0f);
        float y = this.normalRect.y + (this.normalRect.height / 2.0f) - (h / 2.0f);
        float[] arrayOfFloat = new float[]{x, y, w, h};
        this.host.getAnimator().setTouchPoints(arrayOfFloat);
        return arrayOfFloat;
    }

    /**
     * Draws style item n with normalRect as the direct target and slideRect as the rect given to
     * the bitmap cache and fallback draw.
     */
    public boolean drawLayer(int n) {
        return this.drawItem(n, this.normalRect, this.slideRect);
    }

    /**
     * Same as drawLayer but gives boundsC, the inset rect, to the bitmap cache and fallback draw.
     */
    public boolean drawBitmapLayer(int n) {
        return this.drawItem(n, this.normalRect, this.boundsC);
    }

    /**
     * Sets state rather than testing it: a flag above 0xFFFFFF replaces the top byte and keeps the
     * low 24 bits, any other flag replaces the low 24 bits and keeps the top byte. A top-byte flag
     * already in place returns at once with no repaint. Example: 0x2800000 given 0x1000000 becomes
     * 0x1800000. Always returns true.
     */
    @Override
    public boolean isFlagSet(int flag) {
        if (flag > 0xFFFFFF) {
            if ((0xFF000000 & this.stateFlags) == flag) {
                return true;
            }
            this.stateFlags &= 0x00FFFFFF;
        } else {
            this.stateFlags &= 0xFF000000;
        }
        this.stateFlags |= flag;
        int i1 = this.findStateIndex(this.stateFlags);
        if (-1 != i1) {
            this.imageIndex = i1;
            // A new style index triggers a repaint through hitTest(null) except for flag 0x880000;
            // if no style matches, imageIndex keeps its old value while stateFlags has already
            // changed.
            if (flag != 8912896) {
                this.hitTest(null);
            }
        }
        return true;
    }

    /**
     * A non-null rect is relative to normalRect and needs canvas set. Null strokes the whole bounds
     * only when canvas exists. This always returns true.
     */
    @Override
    public boolean hitTest(FloatRect rect) {
        if (rect == null) {
            if (null != this.canvas) {
                this.canvas.strokeRect(normalRect);
            }
        } else {
            FloatRect rect2 = new FloatRect(rect.x + this.normalRect.x,
                    rect.y + this.normalRect.y, rect.width,
                    rect.height);
            this.canvas.strokeRect(rect2);
        }

        // Each call also records this control and its normalRect in childMap when that map exists.
        if (this.childMap != null) {
            this.childMap.put(this, this.normalRect);
        }


        return true;

    }

    /**
     * Tests against normalRect truncated to ints; android.graphics.Rect.contains excludes the
     * right and bottom edges.
     */
    private boolean isPointInside(int x, int y) {
        this.hitTestRect.set((int) this.normalRect.x, (int) this.normalRect.y, (int) (this.normalRect.x + this.normalRect.width), (int) (this.normalRect.y + this.normalRect.height));
        boolean isInside = this.hitTestRect.contains(x, y);
        return isInside;
    }

    /**
     * Keeps a latched direction only while the point is still more than a quarter of the control's
     * size beyond that side; otherwise, and for 1002, it re-detects from the current point.
     * Example: for a control spanning x 0 to 80, 1004 holds while x > 100. A non-PixelPoint gives
     * 0.
     */
    public int getSlideState(Object obj) {
        if (!(obj instanceof PixelPoint)) return 0;
        PixelPoint curPos = (PixelPoint) obj;
        switch (this.slideState) {
            case 1003: {
                float touchY = this.normalRect.x - (this.normalRect.width * 1.0f / 4.0f);
                if ((float) (curPos.x) < touchY) return this.slideState;
                break;
            }
            case 1004: {
                float touchY = this.normalRect.x + this.normalRect.width * 5.0f / 4.0f;
                if ((float) (curPos.x) > touchY) return this.slideState;
                break;
            }
            case 1005: {
                float touchY = this.normalRect.y - this.normalRect.height * 1.0f / 4.0f;
                if ((float) (curPos.y) < touchY) return this.slideState;
                break;
            }
            case 1006: {
                float touchY = this.normalRect.y + this.normalRect.height * 5.0f / 4.0f;
                if ((float) (curPos.y) > touchY) return this.slideState;
                break;
            }

        }
        return this.detectSlideDirection(curPos);
    }

    /**
     * Classifies movement from the touch-down point as 1002 or a direction code; without a
     * touch-down it returns 1002. The local dy holds the x change and dx the y change.
     */
    public int detectSlideDirection(PixelPoint point2dim) {
        if (this.touchDown == null) return 1002;
        long dy = point2dim.x - this.touchDown.point.x;
        long dx = point2dim.y - this.touchDown.point.y;
        long dxAbs = Math.abs(dy);
        long dyAbs = Math.abs(dx);

        // The point is pulled a third of the way toward the control's center; if the pulled point
        // is still inside, no slide is reported. Example: level with the center of a control
        // spanning x 0 to 90, x must reach 112.5, a quarter width past the edge, since 112.5 -
        // 67.5/3 = 90.
        int x = (int) (point2dim.x - (point2dim.x - this.normalRect.x - this.normalRect.width / 2.0f) / 3.0f);
        int y = (int) (point2dim.y - (point2dim.y - this.normalRect.y - this.normalRect.height / 2.0f) / 3.0f);
        // 0.57735 is tan 30°, so a horizontal code needs the move within 30° of the x axis and
        // longer than a quarter of the width; any other move longer than a quarter of the height
        // is vertical, with larger y giving 1006.
        if (this.isPointInside(x, y)) return 1002;
        else if (dxAbs * 0.57735 > (double) dyAbs && dxAbs > this.normalRect.width / 4.0f) {
            if (dy > 0L) return 1004;
            else return 1003;
        } else if (dxAbs * 0.57735 <= (double) dyAbs && dyAbs > this.normalRect.height / 4.0f) {
            if (dx > 0L) return 1006;
            else return 1005;
        }
        return 1002;
    }

    /**
     * Latches a direction only while none is set, so the first detected direction sticks until
     * event 1 resets slideState.
     */
    public void updateSlideState(Object obj) {
        if (obj instanceof PixelPoint && this.slideState == 1002) {
            this.slideState = this.detectSlideDirection((PixelPoint) obj);
        }
    }

    /**
     * Hold-slide handling: event 1 enters the 0x1000000 state and records the touch-down, 2 and 5
     * report movement, 3 releases with a slide result, 4 releases unless data is 1, and 501 to 507
     * set state directly. The 0x2000000 test lets a release's callbacks run at most once per
     * touch. Always returns 0.
     */
    public int handleSlideEvent(int handle, int event, int data, Object obj) {
        switch (event) {
            case 1:
                // A new touch starts with no latched direction.
                this.slideState = 1002;
                this.isFlagSet(16777216);
                if (this.data != null) {
                    this.data.handleCallback(1000, this, obj);
                }
                // Held after the press callback, which releases every other held key.
                this.dispatcher.dispatchEvent(handle, 0, this, obj);
                this.touchDown = null;
                this.touchDown = new TouchDown();
                // The stored point is the event's own PixelPoint object, so later changes to that
                // object move the recorded touch-down.
                this.touchDown.point = (PixelPoint) obj;
                break;
            case 2:
                // Movement can latch a direction but never clears one.
                this.updateSlideState(obj);
                if (this.data != null) {
                    this.data.handleCallback(1016, this, obj);
                }
                break;

            case 3:
                // dispatchTouch runs even when the control was already released, and callback 5022
                // follows every event 3.
                this.dispatcher.dispatchTouch(handle, 0, this, obj);
                if ((this.stateFlags & 0x2000000) != 33554432) {
                    this.isFlagSet(33554432);
                    // The slide code is read at release, so the final point decides between 1002
                    // and a direction.
                    int state = this.getSlideState(obj);
                    ClipShowController mClipShowController = this.host.getClipboard();
                    if ("s_a_close".equals(this.tag) && mClipShowController != null && mClipShowController.isShown()) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b515");
                    }
                    // 1001 goes before the slide code here; event 4 sends them in the opposite
                    // order.
                    if (this.data != null) {
                        this.data.handleCallback(1001, this, obj);
                    }
                    if (this.data != null) {
                        // The slide code is sent with the int data rather than obj.
                        this.data.handleCallback(state, this, data);
                    }
                    this.touchDown = null;
                }

                if (this.data != null) {
                    this.data.handleCallback(5022, this, data);
                }
                break;
            case 4:
                // data 1 releases silently: no callbacks, and touchDown is left as it was.
                if (data == 1) {
                    this.isFlagSet(33554432);
                } else if ((this.stateFlags & 0x2000000) != 33554432) {
                    this.isFlagSet(33554432);
                    int n = this.getSlideState(obj);
                    if (this.data != null) {
                        this.data.handleCallback(n, this, obj);
                    }
                    if (this.data != null) {
                        this.data.handleCallback(1001, this, obj);
                    }

                    this.touchDown = null;
                }
                break;
            case 5:
                if (this.data != null) {
                    this.data.handleCallback(1016, this, obj);
                }
                break;
            case 501:
                this.isFlagSet(data);
                break;

            case 505:
                // 505 and 506 are ignored while a touch is in progress, so they cannot override a
                // held control's state.
                if (this.touchDown == null) {
                    this.isFlagSet(41943040);
                }
                break;
            case 506:
                if (this.touchDown == null) {
                    this.isFlagSet(25165824);
                }
                break;
            case 507:
                // Drops the touch without any callback.
                this.touchDown = null;
                this.isFlagSet(33554432);
                break;
        }
        return 0;
    }

    /**
     * Flick-mode handling with no direction tracking; touchDown and slideState are left untouched.
     * Event 2 becomes a long press through the host's skin resources, event 3 always releases and
     * reports 1002 then 1001, event 4 releases only if not yet released, and event 5 re-enters the
     * 0x1000000 state with callback 1000 and 0 as argument. Always returns 0.
     */
    public int handleFlickEvent(int handle, int event, int data, Object obj) {
        switch (event) {
            case 1:
                this.isFlagSet(16777216);
                if (this.data != null) {
                    this.data.handleCallback(1000, this, obj);
                }
                this.dispatcher.dispatchEvent(handle, 0, this, obj);
                break;
            case 2:
                this.host.getSkinResources().dispatchLongPress(1, 0, this, obj);
                break;
            case 3:
                this.dispatcher.dispatchTouch(handle, 0, this, obj);
                this.isFlagSet(33554432);
                if (this.data != null) {
                    this.data.handleCallback(1002, this, 0);
                }
                if (this.data != null) {
                    this.data.handleCallback(1001, this, obj);
                }
                break;
            case 4:
                if ((this.stateFlags & 0x2000000) != 33554432) {
                    this.isFlagSet(33554432);
                    if (this.data != null) {
                        this.data.handleCallback(1002, this, 0);
                    }
                }
                break;
            case 5:
                this.isFlagSet(16777216);
                if (this.data != null) {
                    this.data.handleCallback(1000, this, 0);
                }
                break;
            case 501:
                this.isFlagSet(data);
                break;
        }
        return 0;
    }

    /**
     * While the 0x4000000 bit is set, only event 3 reaches the dispatcher. Otherwise the
     * slide-type setting picks the handler: -1 ignores the event, QS_SLIDE_HOLD uses
     * handleSlideEvent, and any other value uses handleFlickEvent.
     */
    @Override
    public int handleEvent(int handle, int event, int data, Object obj) {
        if (!this.isFocused()) {
            switch (event) {
                case 3:
                    this.dispatcher.dispatchTouch(handle, 0, this, obj);
                    break;
            }
            return 0;
        }
        int slideType = IQSSetting.QSSlideType.QS_SLIDE_HOLD.value;
        slideType = this.settings.getSetting(IQSSetting.QSSettingType.QS_SETTING_SLIDE_TYPE);

        if (slideType == -1) return 0;
        else if (slideType == IQSSetting.QSSlideType.QS_SLIDE_HOLD.value) return this.handleSlideEvent(handle, event, data, obj);
        return this.handleFlickEvent(handle, event, data, obj);
    }

    /**
     * Each pair of the name's Bitmask is {mask, styleIndex}. A mask qualifies when mask + (mask ^
     * stateFlags) equals stateFlags, which is the case when all its bits are in stateFlags, since
     * the XOR is then just the missing bits. The smallest missing part wins and ties keep the
     * earliest. Example: for 0x1800000, masks 0x1000000 and 0x1800000 qualify with 0x800000 and 0,
     * so the second's index is returned; 0x2000000 does not qualify.
     */
    public int findStateIndex(int stateFlags) {
        Bitmask touchStates = this.styleTable.lookup(this.getName());
        if (touchStates == null) return -1;

        int minDiff = Integer.MAX_VALUE;
        int minDiffIdx = -1;

        for (int i = 0; i < touchStates.getCount(); ++i) {
            int diff = touchStates.getPairs()[i][0] ^ stateFlags;
            if (touchStates.getPairs()[i][0] + diff == stateFlags && diff < minDiff) {
                minDiff = diff;
                minDiffIdx = i;
            }
        }
        // A name missing from the table, an empty Bitmask or no qualifying mask gives -1.
        if (minDiff != Integer.MAX_VALUE) {
            return touchStates.getPairs()[minDiffIdx][1];
        }
        return -1;
    }

    /**
     * Draws the string at index textColorId of the key-value store inside rect, offset by
     * normalRect's origin and topMargin. Returns true at once when an egg bitmap replaced the
     * label, false for empty text or a null rect, and true after drawing otherwise. textScaleId
     * goes to setFontSize, and through ColorBlendUtils.multiplyAlpha with 0.5 to the secondary
     * text.
     */
    protected boolean drawText(FloatRect rect, int textColorId, int textScaleId, int fontStyleId, float topMargin) {
        if(imageDrawn) return true;
        String text = textResolver.getStringAt(textColorId);
        if(TextUtils.isEmpty(text)) return false;
        if(null == rect) return false;

        TextStyle style = this.skinResources.getFontManager().getStyle(fontStyleId);
        if (null != style) {
            // On devices isSpecialDevice matches, text starting with a digit or an uppercase ASCII
            // letter gets a null typeface in setFont; the typeface is still loaded.
            if (isSpecialDevice() && ((text.charAt(0) >= '0' && text.charAt(0) <= '9') || (text.charAt(0) >= 'A' && text.charAt(0) <= 'Z'))) {
                skinResources.getFontManager().loadTypeface(style.getFontName());
                this.canvas.setFont(style, null);
            } else {
                Typeface font = skinResources.getFontManager().loadTypeface(style.getFontName());
                this.canvas.setFont(style, font);
            }
            this.canvas.setFontSize(textScaleId);
            // The dimension is looked up by the style's color value cast to short; a found one
            // configures drawArc, a missing one turns anti-aliasing off.
            Dimensions dimension = this.skinResources.getFontHelper().getDimension((short) style.getColor());
            if (null != dimension) {
                this.canvas.drawArc(dimension.getWidth(), dimension.getHeight(), dimension.getCount(), dimension.getSpacing(), style.getLineSpacing());
            } else {
                this.canvas.setAntiAlias(false);
            }
        }
        SkinCtrlView.scratchRect.x = rect.x + this.normalRect.x;
        SkinCtrlView.scratchRect.y = rect.y + this.normalRect.y + topMargin;
        SkinCtrlView.scratchRect.width = rect.width;
        SkinCtrlView.scratchRect.height = rect.height;

        // Shrinking applies only on simple or mask skins, once dirty was set by computePadding or
        // loadFromNode, and never for bold styles.
        if ((SkinManager.isSimpleSkin || SkinManager.isMaskSkin) && dirty && null != style && !style.isBold()) {
            fitTextSize(text, normalRect.width, style, scratchRect);
        }

        // Text that the skin drawer maps to an emoji is drawn as that emoji bitmap instead, with
        // no secondary text; a missing bitmap draws nothing but still returns true.
        String emoji = this.host.getSkinDrawer().getStringValue(text);
        if (!TextUtils.isEmpty(emoji)) {
            Bitmap emojiBMP = EmojiRepository.getEmojiBitmap(emoji);
            if (emojiBMP != null) {
                this.drawIcon(topMargin, emojiBMP);
            }
        } else {
            this.canvas.drawTextScaled(text, SkinCtrlView.scratchRect, textScale);
            // secondaryText is drawn at half the style size in the bottom-right corner, inset by
            // textMargin. Example: a control at (0, 0) sized 100x80, style size 40 and an
            // 11-pixel-wide string give size 20 at (83, 54).
            if (null != style && !TextUtils.isEmpty(secondaryText)) {
                FloatRect.copy(tmpRect, SkinCtrlView.scratchRect);
                float fontSize = style.getSize() / 2.0f;
                textPaint.setTextSize(fontSize);
                float textWidth = textPaint.measureText(secondaryText);
                tmpRect.width = textWidth;
                tmpRect.height = fontSize;
                tmpRect.x = normalRect.x + normalRect.width - tmpRect.width - this.textMargin;
                tmpRect.y = normalRect.y + normalRect.height - tmpRect.height - this.textMargin;
                int secondaryColor = ColorBlendUtils.multiplyAlpha(textScaleId, 0.5f);
                this.canvas.setFontSize(secondaryColor);
                this.canvas.setStrokeWidth(fontSize);
                this.canvas.drawTextScaled(secondaryText, tmpRect, textScale);
            }
        }
        return true;
    }

    /**
     * Repeatedly sets the canvas stroke width to the smaller of the width and height ratios times
     * measureTextStyle(style) until the measured text is within 0.1 of the frame on both axes.
     * Example: text 120x30 in a 100x40 frame gives ratios 0.833 and 1.333, so 0.833 is used. A
     * frame under 1 pixel either way sets the stroke width to 0 instead. After any shrinking the
     * style's size becomes the final height, and any frame of at least 1 pixel sets the style
     * italic, changing the TextStyle object itself.
     */
    private void fitTextSize(String text, float extra, TextStyle style, FloatRect frame) {
        float strokeWidth = canvas.measureTextWidth(text);
        float height = canvas.measureTextHeight(text);
        float frameWidth = frame.width;
        float frameHeight = frame.height;
        if (frameHeight < 1.0f || frameWidth < 1.0f) {
            this.canvas.setStrokeWidth(0);
        } else {
            boolean changed = false;
            while (strokeWidth - frameWidth > 0.1f || height - frameHeight > 0.1f) {
                float scaleX = frameWidth / strokeWidth;
                float scaleY = frameHeight / height;
                this.canvas.setStrokeWidth(Math.min(scaleX, scaleY) * this.canvas.measureTextStyle(style));
                strokeWidth = canvas.measureTextWidth(text);
                height = canvas.measureTextHeight(text);
                changed = true;
            }
            if (changed) {
                style.setSize(height);
            }
            style.setItalic(true);
        }
    }

    /**
     * Loads the bitmap named by the control's label and draws it centered in normalRect, never
     * larger than its own size or the control; returns false only when the bitmap is missing.
     */
    protected boolean drawBitmap(BaseCtrl ctrl) {
        String bmpName = ctrl.getLabel();
        Bitmap bmp = host.getComponentRegistry().getImageManager().loadSkinBitmap(bmpName);
        if (null == bmp) return false;

        float bmpWidth = bmp.getWidth();
        float bmpHeight = bmp.getHeight();
        float w = Math.min(bmpWidth, this.normalRect.width);
        float h = Math.min(bmpHeight, this.normalRect.height);
        float x = this.normalRect.x;
        float y = this.normalRect.y;

        // With padding, the box is limited by the padding rect's size and the bitmap is scaled
        // uniformly into it. Example: a 100x80 control, a 60x60 bitmap and fractions 0.2 to 0.8 on
        // both axes give a 60x48 box, ratio 0.8, and a 48x48 icon placed 26 and 16 pixels in.
        if (null != ctrl.getPadding() && !ctrl.getPadding().isEmpty()) {
            FloatRect padRect = new FloatRect();
            computePadding(ctrl.getPadding(), padRect);
            padRect.y *= 1.25f;
            w = Math.min(padRect.width, w);
            h = Math.min(padRect.height, h);
            // The smaller ratio keeps the aspect, so both sides stay within their limits.
            float ratio = Math.min((w / bmp.getWidth()), (h / bmp.getHeight()));
            // 计算图标实际绘图长宽
            w = bmp.getWidth() * ratio;
            h = bmp.getHeight() * ratio;
            float rightSide = this.normalRect.width - w;
            float bottomSide = this.normalRect.height - h;
            x += Math.max(rightSide / 2, 0);
            y += Math.max(bottomSide / 2, 0);
        } else {
            float rightSide = this.normalRect.width - w;
            float bottomSide = this.normalRect.height - h;
            x += Math.max(rightSide / 2, 0);
            y += Math.max(bottomSide / 2, 0);
        }
        // On the fold layout the box shrinks by ScreenScaler.getMinRatio() around its own center,
        // so the center stays where it was.
        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            float scale = ScreenScaler.getMinRatio();
            float scaledW = w * scale;
            float scaledH = scale * h;
            // shrink the icon around its center
            y += (h - scaledH) / 2.0f;
            x += (w - scaledW) / 2.0f;
            w = scaledW;
            h = scaledH;
        }

        this.canvas.drawBitmapMasked(x, y, w, h, bmp);
        return true;
    }

    /**
     * Converts iconRect, given as fractions of the control, into pixels relative to normalRect and
     * trims only the width so the right edge stays within the control. Example: left 0.1 and right
     * 1.2 on a 100-wide control give x 10 and width 110, trimmed to 90. It also sets dirty, which
     * enables fitTextSize in drawText.
     */
    protected void computePadding(RectF iconRect, FloatRect outRect) {
        outRect.x = iconRect.left * this.normalRect.width;
        outRect.y = iconRect.top * this.normalRect.height;
        outRect.width = (iconRect.right - iconRect.left) * this.normalRect.width;
        outRect.height = (iconRect.bottom - iconRect.top) * this.normalRect.height;
        if (outRect.x + outRect.width > this.normalRect.width) {
            outRect.width -= outRect.x + outRect.width - this.normalRect.width;
        }

        this.dirty = true;
    }

    /**
     * Draws icon at 85 percent size, centered horizontally on that scaled width and then shifted
     * left by textMargin; the vertical margin uses the full height, plus yBase. Example: a
     * 100-wide control and a 40-wide icon give a 34-wide draw starting 33 pixels in, minus
     * textMargin. The icon is recycled afterwards, so callers must not reuse it.
     */
    protected void drawIcon(float yBase, Bitmap icon) {
        float marginLeft = Math.max(0, (this.normalRect.width - (icon.getWidth() * 0.85f)) / 2.0f);
        float marginY = (this.normalRect.height - icon.getHeight()) / 2.0f;
        SkinCtrlView.scratchRect.x = this.normalRect.x + marginLeft - this.textMargin;
        SkinCtrlView.scratchRect.y = this.normalRect.y + marginY + yBase;
        SkinCtrlView.scratchRect.width = icon.getWidth() * 0.85f;
        SkinCtrlView.scratchRect.height = icon.getHeight() * 0.85f;
        this.canvas.drawBitmapMasked(SkinCtrlView.scratchRect.x, SkinCtrlView.scratchRect.y, SkinCtrlView.scratchRect.width, SkinCtrlView.scratchRect.height, icon);
        BitmapHelper.recycleBitmap(icon);
    }

    /**
     * Draws style item id: an item whose getWidth is 6, or a textured QSRoundRect, draws straight
     * into recA; any other item asks the bitmap cache, passing id, recB and the four inset values,
     * for another id. A negative id draws the item itself into recB; otherwise this recurses with
     * the new id for as long as the cache returns non-negative ids. Returns false when id has no
     * item.
     */
    public boolean drawItem(int id, FloatRect recA, FloatRect recB) {
        DrawElement item = skinResources.getItemList().getItem(id);
        if (item == null) {
            return false;
        }
        int itemTag = item.getWidth();
        // this.alpha is passed to setState before any path draws the item.
        item.setState(this.alpha);
        if (itemTag == 6) {
            return item.draw(this.canvas, recA, this.skinResources.getImageManager());
        } else if (item instanceof QSRoundRect) {
            if (((QSRoundRect) item).hasTexture()) {
                return item.draw(this.canvas, recA, this.skinResources.getItemList());
            }
        }

        int id2 = this.skinResources.getBitmapCache().getOrRender(id, recB, this.getHeight(), this.getItemCount(), this.getLayer(), this.getRowCount());
        if (id2 < 0) {
            return item.draw(this.canvas, recB, this.skinResources.getItemList());
        }
        return this.drawItem(id2, recA, recB);
    }

    @Override
    public void layout() {
        // normalRect is drawRect moved by the parent's content origin. boundsC is drawRect inset, with
        // getItemCount as the top inset and getRowCount as the bottom inset, then moved the same
        // way.
        FloatRect.copy(this.normalRect, this.drawRect);
        // getHeight is the left inset and getLayer the right inset, pairing with the top and
        // bottom insets named above.
        this.boundsC.x = (this.drawRect.x + this.getHeight());
        this.boundsC.y = (this.drawRect.y + this.getItemCount());
        this.boundsC.width = (this.drawRect.width - this.getHeight() - this.getLayer());
        this.boundsC.height = (this.drawRect.height - this.getItemCount() - this.getRowCount());
        // The parent's content origin moves normalRect and boundsC alike, so their offset from
        // each other stays as computed.
        FloatRect mRect = this.parent.getContentRect();

        this.boundsC.x += mRect.x;
        this.boundsC.y += mRect.y;
        this.normalRect.x += mRect.x;
        this.normalRect.y += mRect.y;
        // This adds to slideRect instead of setting it, so each layout() call shifts it again by
        // drawRect's origin.
        this.slideRect.x += this.drawRect.x;
        this.slideRect.y += this.drawRect.y;

        // Runs last because touchArea is derived from the final boundsC.
        this.updatePaddingRect();
    }

    /**
     * Shifts drawRect by a padding from UiUtils.getPaddingPixels: a control at x 0 moves right by
     * the second value, any other moves left by the first value clamped at 0. It also moves down
     * by the skin style's font size, so each call shifts again before relayout; a null rect does
     * nothing.
     */
    public void applyRect(Rect rect) {
        if (rect == null) {
            return;
        }
        final int leftDelta = rect.right;
        final int rightDelta = rect.left;
        final int[] paddings = UiUtils.getPaddingPixels(rect, host);
        final int paddingLeft = paddings[0];
        final int paddingRight = paddings[1];
        if (drawRect.x == 0) {
            drawRect.x += paddingRight;
        } else {
            drawRect.x -= Math.max(0, paddingLeft);
        }
        drawRect.y += SkinManager.getInstance().getSkinStyle().getFontSize();
        this.layout();
    }

    /**
     * Scales the margins and every stored rect by xk and yk, then relayouts. Example: xk 1.5 turns
     * textMargin 6 into 9; the margins compound across calls since each multiplies its current
     * value.
     */
    @Override
    public void setPosition(float xk, float yk) {
        super.setPosition(xk, yk);
        this.textMargin *= xk;
        this.marginY *= yk;
        if (this.drawRect != null) {
            scaleBounds(this.drawRect, xk, yk);
        }
        // Snaps an x that sits just below an integer up to it so float error from scaling does not
        // truncate it, e.g. 49.99995 becomes 50; other values are left unchanged.
        if ((int) (this.drawRect.x + 0.0001) != (int) (this.drawRect.x)) {
            this.drawRect.x = (int) (this.drawRect.x + 0.0001);
        }

        if (this.slideRect != null) {
            scaleBounds(this.slideRect, xk, yk);
        }

        if (this.normalRect != null) {
            scaleBounds(this.normalRect, xk, yk);
        }

        if (null != this.sourceRect) {
            scaleBounds(this.sourceRect, xk, yk);
        }

        // layout must follow so boundsC and touchArea match the scaled drawRect.
        this.layout();
    }

    /**
     * This is the top inset used by layout. When the grandparent is a KeyboardPanel whose mode has
     * bit 2 set, a control whose top lies less than four of its own heights down gets it doubled.
     * Example: height 50 at y 150 gives 3, doubled; at y 200 gives 4, not doubled.
     */
    @Override
    public int getItemCount() {
        if (this.parent.getParent() instanceof KeyboardPanel) {
            KeyboardPanel mFullKeyPan = (KeyboardPanel) this.parent.getParent();
            int sz = mFullKeyPan.getKeyboardMode();
            if ((sz & 2) != 0) {
                if ((this.normalRect.y / this.normalRect.height) < 4.0f) {
                    return 2 * super.getItemCount();
                }
            }
        }
        return super.getItemCount();
    }

    @Override
    public int getRowCount() {
        return super.getRowCount();
    }

    /**
     * Loads geometry, text and state cells from a skin node: drawRect is the node's icon rect,
     * sourceRect defaults to drawRect's size at the origin, and slideRect restarts at zero.
     * setName must run before computePaddings, which looks up the style table by name.
     */
    public void loadFromNode(ControlElement node) {
        this.nameId = textResolver.getInt(node.getTag());
        this.tag = node.getTag();
        this.drawRect = node.getIcon();
        this.labelText = node.getText();
        this.sourceRect = node.getStyleShadow();
        this.clickable = node.isClickable();

        if (null == this.sourceRect) {
            this.sourceRect = new FloatRect(0f, 0f, drawRect.width, drawRect.height);
        }
        // Writes the static field for every instance: the square of this control's height.
        SkinCtrlView.minSlideDistance = (int) (this.drawRect.height * this.drawRect.height);
        this.slideRect = new FloatRect(0, 0, 0, 0);
        this.flags = 0x3;
        this.stateMapCount = node.getWidth();
        // dirty from the node enables text fitting in drawText on simple and mask skins.
        this.dirty = node.isVisible();
        this.stateMap = buildStateMap(node.getItems());

        setName(node.getDescription());
        computePaddings();

    }

    /**
     * Builds one cell per item: type is KeyboardUtils.countKeyFlags of the state name and value
     * the integer the key-value store holds for the item text.
     */
    private Cell[] buildStateMap(List<ControlItemData.StateItem> items) {
        int size = items.size();
        Cell[] cells = new Cell[size];
        int i = 0;
        while (i < size) {
            ControlItemData.StateItem item = items.get(i);
            cells[i] = new Cell();
            cells[i].type = KeyboardUtils.countKeyFlags(item.stateName);
            cells[i].value = host.getComponentRegistry().getKeyValueStore().getInt(item.text);
            ++i;
        }

        return cells;
    }

    /**
     * Only callback 1002 is forwarded to data, with this and 0 as arguments, and its result
     * returned; any other id, or a null data, gives 0.
     */
    @Override
    public int handleCallback(int id, Object arg, Object extra) {
        switch (id) {
            case 1002: {
                if (this.data != null) {
                    return this.data.handleCallback(1002, this, 0);
                }
                break;
            }
        }

        return 0;
    }

    /**
     * Stores into nameId, the same field getColumnCount returns and loadFromNode fills from the
     * tag.
     */
    @Override
    public void setY(int y) {
        this.nameId = y;
    }

    @Override
    public int getColumnCount() {
        return this.nameId;
    }

    /**
     * Moves the top-left corner by the offsets while shrinking the size by the same amounts, so
     * the right and bottom edges stay put. Example: (10, 10, 100, 50) moved by (5, 5) becomes (15,
     * 15, 95, 45), right edge still 110. onMoved runs before layout.
     */
    public void move(int offX, int offY) {
        this.drawRect.x += offX;
        this.drawRect.y += offY;
        this.drawRect.width -= offX;
        this.drawRect.height -= offY;
        this.onMoved(offX, offY);
        this.layout();
    }

    /**
     * Copies from the second argument into the first. Scalars and references such as parent, host,
     * canvas and touchDown end up shared, state cells are copied one by one, and the four rects go
     * through FloatRect.copy. A destination map is allocated only when it is null, so an existing
     * one must be at least as long as the source's.
     */
    public static void copyFrom(SkinCtrlView ctrl, SkinCtrlView newCtrl) {
        ctrl.paddingLeft = newCtrl.paddingLeft;
        ctrl.paddingRight = newCtrl.paddingRight;
        ctrl.paddingTop = newCtrl.paddingTop;
        ctrl.paddingBottom = newCtrl.paddingBottom;
        ctrl.nameId = newCtrl.nameId;
        ctrl.flags = newCtrl.flags;
        ctrl.stateFlags = newCtrl.stateFlags;
        ctrl.stateMapCount = newCtrl.stateMapCount;
        ctrl.setName(newCtrl.getName());
        ctrl.imageIndex = newCtrl.imageIndex;
        ctrl.ctrlType = newCtrl.ctrlType;
        ctrl.data = newCtrl.data;
        ctrl.parent = newCtrl.parent;
        ctrl.touchDown = newCtrl.touchDown;
        ctrl.canvas = newCtrl.canvas;
        ctrl.host = newCtrl.host;
        ctrl.settings = newCtrl.settings;
        if (null != newCtrl.stateMap) {
            int length = newCtrl.stateMap.length;
            if (ctrl.stateMap == null) {
                ctrl.stateMap = new Cell[length];
            }
            int i = 0;
            while (i < length) {
                Cell source = newCtrl.stateMap[i];
                ctrl.stateMap[i] = new Cell();
                ctrl.stateMap[i].type = source.type;
                ctrl.stateMap[i].value = source.value;
                ++i;
            }
        }

        FloatRect.copy(ctrl.normalRect, newCtrl.normalRect);
        FloatRect.copy(ctrl.boundsC, newCtrl.boundsC);
        FloatRect.copy(ctrl.drawRect, newCtrl.drawRect);
        FloatRect.copy(ctrl.slideRect, newCtrl.slideRect);
        ctrl.dispatcher = newCtrl.dispatcher;
    }

    /**
     * Restores scale to defaultScale.
     */
    @Override
    public void reset() {
        this.scale = this.defaultScale;
    }

    /**
     * Only on mask or simple skins: true when width or height is at most 1 pixel; null or any
     * other skin gives false.
     */
    protected boolean isDegenerate(RectF rect) {
        if (rect != null && (SkinManager.isMaskSkin || SkinManager.isSimpleSkin)) {
            if (((double) rect.width()) <= 1 || ((double) rect.height()) <= 1) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * True only on a dark skin with an empty rect; rect is dereferenced only when the skin is
     * dark.
     */
    protected boolean isEmptyRect(RectF rect) {
        if ((SkinManager.getInstance().isDarkSkin()) && (rect.isEmpty())) {
            return true;
        }

        return false;
    }


    public boolean getSelected() {
        return this.selected;
    }

    public void setSelectedFlag(boolean selected) {
        this.selected = selected;
    }

    /**
     * Accepts every item in this class.
     */
    protected boolean acceptsEvent(LayoutItem item) {
        return true;
    }

    /**
     * Maps the three folded tags to bundled assets; any other tag yields null so drawItem falls
     * back to the level layer. Unless the default skin is active, the asset is scaled to the
     * toolboard's maximum icon height.
     */
    private Bitmap loadFoldedIcon() {
        String name = "";
        if ("folded_merge".equals(this.tag)) {
            name = "skin_configer/folded_merge.png";
        } else if ("folded_split".equals(this.tag)) {
            name = "skin_configer/folded_split.png";
        } else if ("folded_switch".equals(this.tag)) {
            name = "skin_configer/folded_switch.png";
        }

        if (!TextUtils.isEmpty(name)) {
            Bitmap mBitmap = BitmapHelper.loadAssetBitmap(name, QQPYInputMethodApplication.getApplictionContext());
            int maxHeight = SkinManager.getInstance().getToolboardConfig().getMaxIconHeight();
            return BoardSwitches.defaultSkinActive ? mBitmap : BitmapHelper.scaleToHeight(mBitmap, maxHeight);
        }
        return null;
    }

    public void onMoved(int x, int y) {
    }

    /**
     * Caches the device model on first use; an empty model is fetched again on each call. True
     * when the model contains either of the two listed substrings.
     */
    protected boolean isSpecialDevice() {
        if (TextUtils.isEmpty(this.deviceModel)){
            this.deviceModel = DeviceProfile.Holder.get(QQPYInputMethodApplication.getApplictionContext()).getModel();
        }
        if (!TextUtils.isEmpty(this.deviceModel)) {
            if (this.deviceModel.contains("R80") || this.deviceModel.contains("XT910")){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Always -1 in this class.
     */
    public int getMode() {
        return -1;
    }

    /**
     * Collects touch paddings from every style state of this control: each style's level item
     * gives a dimension id through getHeight, skipped when negative. A dimension with zero width
     * and height sets all four paddings to its spacing when positive, overwriting earlier values;
     * otherwise a positive width or height raises the right or bottom padding and a negative one
     * the left or top padding to its magnitude, never lowering them. Example: (4, -3) then (-6, 0)
     * give right 4, top 3, left 6, bottom 0.
     */
    public void computePaddings() {
        ItemList l = skinResources.getItemList();
        SkinRenderer dimensionTable = skinResources.getFontHelper();

        Bitmask states = styleTable.lookup(this.getName());
        if (null == states) return;

        for (int i = 0; i < states.getPairs().length; i++) {
            LayoutItem style = styleTable.get(states.getPairs()[i][1]);
            if (null == style) continue;

            DrawElement item = l.getItem(style.getLevel());
            if (null == item) continue;

            int itemTag = item.getHeight();
            if (itemTag < 0) continue;

            Dimensions dimension = dimensionTable.getDimension((short) itemTag);
            if (null == dimension) continue;

            float width = dimension.getWidth();
            float height = dimension.getHeight();
            if (width == 0 && height == 0) {
                float spacing = dimension.getSpacing();
                if (spacing > 0) {
                    this.paddingRight = spacing;
                    this.paddingLeft = spacing;
                    this.paddingBottom = spacing;
                    this.paddingTop = spacing;
                }
            } else {
                if (width > 0) {
                    if (this.paddingRight < width) {
                        this.paddingRight = width;
                    }
                } else if (width < 0 && this.paddingLeft < Math.abs(width)) {
                    this.paddingLeft = Math.abs(width);
                }

                if (height > 0) {
                    if (this.paddingBottom < height) {
                        this.paddingBottom = height;
                    }
                } else if (height < 0 && this.paddingTop < Math.abs(height)) {
                    this.paddingTop = Math.abs(height);
                }
            }

        }

    }

    /**
     * Converts drawRect, not normalRect, through FloatRect.toRect.
     */
    public Rect getBoundsRect() {
        return this.drawRect.toRect();
    }

    /**
     * Grows boundsC by the paddings plus one pixel on each side. Example: boundsC (10, 20, 80, 40)
     * with left 2, right 3, top 0 and bottom 4 gives (7, 19, 87, 46).
     */
    public void updatePaddingRect() {
        this.touchArea.x = (this.boundsC.x - this.paddingLeft - 1);
        this.touchArea.y = (this.boundsC.y - this.paddingTop - 1);
        this.touchArea.width = (this.boundsC.width + this.paddingLeft + this.paddingRight + 2);
        this.touchArea.height = (this.boundsC.height + this.paddingTop + this.paddingBottom +
                2);
    }
}
