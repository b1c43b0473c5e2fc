/*
 * Represents one on-screen key of a skinned keyboard. It loads its rectangle, state-to-key-code
 * mappings and shadow paddings from a SkinPanel. It draws its skin layers, text, corner label and
 * any easter-egg or emoji bitmap onto an IQSCanvas, and turns touch events into control messages.
 * State lives in stateFlags, whose high byte and low 24 bits are replaced independently;
 * findStateIndex maps the combined flags to a skin rule, and drawItem reads that cached rule index
 * to pick layers. Geometry flows from drawRect through layout into normalRect, tempRect,
 * contentRect and outerRect, so any change to drawRect needs a layout before the next draw.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.clipboard.ClipShowController;
import com.tencent.qqpinyin.eggs.EasterEggGroup;
import com.tencent.qqpinyin.eggs.EasterEggManager;
import com.tencent.qqpinyin.eggs.EggText;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.Bounds;
import com.tencent.qqpinyin.skin.interfaces.RenderItem;
import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.GlyphProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.PopupController;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderTable;
import com.tencent.qqpinyin.skin.interfaces.SkinResources;
import com.tencent.qqpinyin.skin.ctrldata.ControlListData;
import com.tencent.qqpinyin.skin.layout.grid.SkinPanel;
import com.tencent.qqpinyin.skin.layout2.KeyboardPanel;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.BitmapScaler;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.ColorUtils;

import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class KeyCtrl extends QSAbstractCtrl {
    /**
     * Area for hits and redraws: tempRect grown by the four paddings plus one pixel on each side,
     * recomputed by every layout.
     */
    protected FloatRect outerRect = new FloatRect();
    /**
     * Foreground layer area; each layout adds the drawRect origin to it, without the parent
     * offset.
     */
    protected FloatRect contentRect = new FloatRect();
    /**
     * The paddings start at zero, are raised in loadFromPanel from the shadow offsets of this
     * key's skin states, and only feed outerRect.
     */
    protected float paddingTop = 0.0F;
    protected float paddingBottom = 0.0F;
    protected float paddingLeft = 0.0F;
    protected float paddingRight = 0.0F;
    private float defaultScale = 1.0F;
    private float currentScale;
    protected SkinItemTable styleSheet;
    protected EventDispatcher eventDispatcher;
    /**
     * One instance shared by every key for text and bitmap placement, so its contents hold only
     * until the next draw call of any key.
     */
    public static FloatRect scratchRect;
    protected IQSSetting settings;
    protected SkinResources resources;
    /**
     * Each entry pairs a bit mask of click or slide states with a key code; lookups scan only the
     * first keyMappingCount entries.
     */
    protected QSAbstractCtrl.Pos[] keyMappings;
    protected int keyMappingCount;
    /**
     * Index into styleSheet of the rule for the current stateFlags, or -1 until computed; drawItem
     * fills it lazily.
     */
    protected int cachedStateIndex;
    /**
     * Slide direction of the current touch: 1002 while none is chosen, 1003/1004 for a move toward
     * smaller/larger x, 1005/1006 for smaller/larger y.
     */
    protected int slideState;
    /**
     * Holds two independent parts, the high byte (values above 0xFFFFFF) and the low 24 bits, and
     * isFlagSet replaces each part as a whole.
     */
    protected int stateFlags;
    /**
     * Press point of the touch in progress; while it is null, computeSlideDirection returns 1002.
     */
    protected TouchState touchState;
    /**
     * Optional caption drawn in the key's bottom-right corner at half the font size.
     */
    protected String labelText;
    protected boolean pendingUpdate;
    protected KeyMapper keyTextProvider;
    private boolean hasPendingShow;
    /**
     * True on device models whose name contains either of two fixed substrings; drawText then
     * draws leading digits and capitals with a null typeface.
     */
    private static boolean isSpecialModel;
    /**
     * Static, so the value from the most recently loaded key applies to all keys; loadFromPanel
     * sets it to the square of the key height.
     */
    public static int slideThreshold;
    private FloatRect labelRect;
    /**
     * Set while drawItem has drawn an easter-egg bitmap over the key; drawText then draws nothing
     * and reports success.
     */
    private boolean isImageDrawn;
    protected float textScale;
    private float fontScale;
    private Paint paint;
    /**
     * Relays view-manager calls posted from drawItem: what 1 calls onStop, 2 onRefresh and 3
     * onReset.
     */
    private Handler messageHandler;
    /**
     * Label insets, multiplied by the same factors as the key geometry in setPosition.
     */
    private float labelPadX;
    private float labelPadY;

    public KeyCtrl() {
        currentScale = defaultScale;
        styleSheet = null;
        resources = null;
        keyTextProvider = null;
        hasPendingShow = false;
        labelRect = new FloatRect();
        isImageDrawn = false;
        textScale = 1.0F;
        fontScale = 1.0F;
        paint = new Paint();
        // The no-argument Handler binds to the Looper of the constructing thread, so the posted
        // view-manager calls run on that thread after drawItem returns rather than during the
        // draw.
        messageHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == 1) {
                    KeyCtrl.this.skin.getViewManager().onStop();
                } else if (msg.what == 2) {
                    KeyCtrl.this.skin.getViewManager().onRefresh();
                } else if (msg.what == 3) {
                    KeyCtrl.this.skin.getViewManager().onReset();
                }

            }
        };
        labelPadX = 6.0F;
        labelPadY = 8.0F;
    }

    public KeyCtrl(IQSCtrl parentCtrl, SkinHost host) {
        // Chains to the no-argument constructor so the paint, label rectangle and handler exist
        // before the host's collaborators are wired in.
        this();
        parent = parentCtrl;
        skin = host;
        keyMappings = null;
        keyMappingCount = 0;
        cachedStateIndex = -1;
        // Initial state flags; event type 505 restores the same value.
        stateFlags = 41943040;
        ctrlType = (short) IQSCtrl.QSCtrlType.QS_CTRL_UNKNOWN.value;
        showFlags = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        // styleSet receives the control messages from touch handling, while eventDispatcher gets
        // the raw key and control events.
        styleSet = skin.getEventHandler();
        eventDispatcher = skin.getSlotManager();
        settings = skin.getSettings();
        resources = skin.getCtrlManager();
        styleSheet = resources.getAddressManager();
        keyTextProvider = skin.getKeyMapper().getKeyMapper();
    }

    @Override
    public final int getStateValue(int propertyM) {
        // Returns the key code of the first mapping whose mask shares any bit with the argument,
        // so mapping order settles overlaps; -1 when there are no mappings or no match. Example:
        // masks {1, 8193} with argument 8192 pick the second entry.
        if (keyMappings != null) {
            for (int i = 0; i < keyMappingCount; ++i) {
                if ((keyMappings[i].mask & propertyM) > 0) {
                    return keyMappings[i].keyCode;
                }
            }
        }

        return -1;
    }

    /**
     * Overwrites the key code of every mapping whose mask shares a bit with mask, not only the
     * first; the return value is always -1.
     */
    public final int setKeyCodeForMask(int keyCode, int mask) {
        if (keyMappings != null) {
            for (int i = 0; i < keyMappingCount; ++i) {
                if ((keyMappings[i].mask & mask) > 0) {
                    keyMappings[i].keyCode = keyCode;
                }
            }
        }

        return -1;
    }

    /**
     * Takes a new key rectangle and recomputes all derived rectangles from it.
     */
    public void drawIcon(FloatRect rect) {
        FloatRect.copy(drawRect, rect);
        layout();
    }

    public final void setContentBounds(FloatRect rect) {
        FloatRect.copy(contentRect, rect);
    }

    @Override
    public final void setShown(boolean enabled) {
        // The flag becomes true only when the show bit goes from clear to set, so hitTest runs for
        // a newly shown key but not on repeated calls or on hiding.
        boolean disabled = false;
        if (enabled) {
            if ((showFlags & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) {
                showFlags |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
                disabled = true;
            }
        } else if ((showFlags & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) == IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) {
            showFlags &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        }

        if (disabled) {
            hitTest(null);
        }

    }

    public final void setTextScale(float scale) {
        textScale = scale;
    }

    @Override
    public final void setEnabled(boolean visible) {
        // Clears the high byte and sets 0x2000000 for true or 0x4000000 for false, keeping the low
        // 24 bits.
        if (visible) {
            stateFlags &= 16777215;
            stateFlags |= 33554432;
        } else {
            stateFlags &= 16777215;
            stateFlags |= 67108864;
        }

        // The rule index is refreshed at once and becomes -1 if no rule fits the new flags.
        cachedStateIndex = findStateIndex(stateFlags);
    }

    @Override
    public final boolean isFocused() {
        // True unless the 0x4000000 bit set by setEnabled(false) is present; when false,
        // handleEvent only forwards type 3 events.
        return (stateFlags & 67108864) == 0;
    }

    @Override
    public final int getStateFlags() {
        return stateFlags;
    }

    public final boolean setKeyMappings(QSAbstractCtrl.Pos[] keyModifiers, int numData) {
        // Null or zero-count input is rejected and the current mappings stay; otherwise the array
        // is adopted by reference together with the given count.
        if (keyModifiers != null && numData != 0) {
            if (keyMappings != null) {
                keyMappingCount = 0;
            }

            keyMappings = keyModifiers;
            keyMappingCount = numData;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void draw(IQSCanvas canvas) {
        // Hidden keys draw nothing; otherwise the parent draws first, then this key with a null
        // target, which still lets the easter-egg branch of drawItem run.
        if (isShown()) {
            this.canvas = canvas;
            parent.draw(canvas);
            drawItem((Object) null, (FloatRect) null, canvas);
        }
    }

    @Override
    public void drawItem(Object inputTarget, FloatRect dirty, IQSCanvas canvas) {
        this.canvas = canvas;
        // Lazy lookup; a -1 result leaves the cache at -1, so the lookup repeats on the next draw.
        if (cachedStateIndex == -1) {
            cachedStateIndex = findStateIndex(stateFlags);
        }

        // The background goes into tempRect and the foreground into contentRect; drawLayer
        // receives those as its third argument, with normalRect as its second.
        QSSkinnedCtrl skinCtrl = (QSSkinnedCtrl) styleSheet.getItemAt(cachedStateIndex);
        if (skinCtrl != null) {
            int bgLayer = skinCtrl.getBackgroundLayer();
            int fgLayer = skinCtrl.getForegroundLayer();
            if (bgLayer != -1) {
                drawLayer(bgLayer, normalRect, tempRect);
            }

            if (fgLayer != -1) {
                drawLayer(fgLayer, normalRect, contentRect);
            }

            // Easter eggs are keyed by the text of the key's normalClick mapping, mask bit 1.
            String keyText = keyTextProvider.getStringValue(getStateValue(1));
            isImageDrawn = false;
            EasterEggManager eggMgr = EasterEggManager.getInstance();
            EggText selectedEgg = null;
            // Skipped when the target is a CandidateController; when key eggs are disabled in
            // settings, the view manager is reset instead.
            if (!(inputTarget instanceof CandidateController) && eggMgr.isSwitchKey(keyText)) {
                if (!SettingsManager.getInstance().isKeyEasterDisabled()) {
                    EasterEggGroup eggGroup = eggMgr.findSwitchEntry(keyText);
                    if (eggGroup != null) {
                        List<EggText> eggs = eggGroup.getEntries();
                        if (!eggs.isEmpty()) {
                            // A single entry is used directly; with several, language-tagged
                            // groups pick English on keyboard type 14 and Chinese otherwise, and
                            // other groups let the manager choose.
                            if (eggs.size() == 1) {
                                selectedEgg = (EggText) eggs.get(0);
                            } else if (eggGroup.hasLanguage()) {
                                if (skin.getLayoutManager().getCurrentKeyboard().getKeyboardType() == 14) {
                                    selectedEgg = eggGroup.getEnglish();
                                } else {
                                    selectedEgg = eggGroup.getChinese();
                                }
                            } else {
                                selectedEgg = EasterEggManager.getInstance().selectEntry(eggGroup);
                            }

                            // The forced entry is set even when the choice is null, and cleared
                            // again below if its bitmap fails to load.
                            eggMgr.setForcedEntry(selectedEgg);
                            if (selectedEgg != null) {
                                Message msg;
                                Bitmap bmp;
                                // Static eggs post a refresh, then draw the bitmap over the key;
                                // isImageDrawn stays false if loading or scaling fails, so the key
                                // text is drawn as usual.
                                if ("static".equals(selectedEgg.getContent())) {
                                    msg = messageHandler.obtainMessage();
                                    msg.what = 2;
                                    messageHandler.sendMessage(msg);
                                    bmp = eggMgr.loadStaticBitmap(selectedEgg.getTitle());
                                    if (bmp == null) {
                                        eggMgr.setForcedEntry((EggText) null);
                                    }

                                    if (bmp == null || !drawBitmap(canvas, bmp)) {
                                        isImageDrawn = false;
                                    } else {
                                        isImageDrawn = true;
                                    }
                                } else if ("dynamic".equals(selectedEgg.getContent())) {
                                    // Dynamic eggs mark the key area as the brush target; with the
                                    // floating keyboard enabled the dynamic bitmap is drawn on the
                                    // key itself.
                                    PopupController viewMgr = skin.getViewManager();
                                    FloatRect brush = normalRect;
                                    SkinHost skinHost = skin;
                                    viewMgr.setBrushTarget(brush, selectedEgg);
                                    if (FloatingKeyboardController.isFloatingEnabled()) {
                                        bmp = eggMgr.loadDynamicBitmap(selectedEgg.getTitle());
                                        if (bmp == null) {
                                            eggMgr.setForcedEntry((EggText) null);
                                        }

                                        if (bmp == null || !drawBitmap(canvas, bmp)) {
                                            isImageDrawn = false;
                                        } else {
                                            isImageDrawn = true;
                                        }
                                    } else {
                                        // Otherwise only the popup rectangle is computed, from the
                                        // static bitmap fitted into 75% of the key and centred;
                                        // then a stop is posted and the forced entry reapplied.
                                        // Example: a 100x80 key at (0,0) with a 40x40 bitmap gives
                                        // scales 1.875 and 1.5, so the rectangle is 60x60 at
                                        // (20,10).
                                        bmp = eggMgr.loadStaticBitmap(selectedEgg.getTitle());
                                        if (bmp != null) {
                                            float scaleX = normalRect.width * 0.75F / (float) bmp.getWidth();
                                            float scaleY = normalRect.height * 0.75F
                                                    / (float) bmp.getHeight();
                                            float scale = Math.min(scaleX, scaleY);
                                            float scaledWidth = (float) bmp.getWidth() * scale;
                                            float scaledHeight = (float) bmp.getHeight() * scale;
                                            float[] winRect = new float[]{
                                                    normalRect.x + normalRect.width / 2.0F - scaledWidth / 2.0F,
                                                    normalRect.y + normalRect.height / 2.0F - scaledHeight / 2.0F,
                                                    scaledWidth, scaledHeight
                                            };
                                            skin.getViewManager().setFloatValues(winRect);
                                        }

                                        msg = messageHandler.obtainMessage();
                                        msg.what = 1;
                                        messageHandler.sendMessage(msg);
                                        eggMgr.setForcedEntry(selectedEgg);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * Fits the bitmap into 75% of the key on both axes while keeping its aspect ratio, draws it
     * centred and reports the drawn rectangle to the view manager. Upscaling uses a Matrix and
     * downscaling BitmapScaler; either way the input bitmap is recycled afterwards and must not be
     * drawn again. Example: a 100x80 key with a 50x50 bitmap gives min(1.5, 1.2) = 1.2, so a 60x60
     * image is drawn 20 in from the left and 10 down. Returns false only when the scaled image is
     * null.
     */
    private boolean drawBitmap(IQSCanvas canvas, Bitmap bmp) {
        boolean isDone = false;
        float scaleX = normalRect.width * 0.75F / (float) bmp.getWidth();
        float scaleY = normalRect.height * 0.75F / (float) bmp.getHeight();
        float scale = scaleX > scaleY ? scaleY : scaleX;
        Bitmap destImage;
        if (scale > 1.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            destImage = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
        } else if (scale < 1.0F) {
            BitmapScaler bitmapScaler = new BitmapScaler(bmp);
            destImage = bitmapScaler.scale((int) ((float) bmp.getWidth() * scale),
                    (int) (scale * (float) bmp.getHeight()));
            bmp.recycle();
        } else {
            destImage = bmp;
        }

        if (destImage == null) {
            return false;
        } else {
            canvas.drawBitmapRect(normalRect.x + normalRect.width / 2.0F - (float) (destImage.getWidth() / 2),
                    normalRect.y + normalRect.height / 2.0F - (float) (destImage.getHeight() / 2),
                    destImage.getWidth(), destImage.getHeight(), destImage);
            float[] winRect = new float[]{
                    normalRect.x + normalRect.width / 2.0F - (float) (destImage.getWidth() / 2),
                    normalRect.y + normalRect.height / 2.0F - (float) (destImage.getHeight() / 2),
                    destImage.getWidth(), destImage.getHeight()
            };
            skin.getViewManager().setFloatValues(winRect);
            isDone = true;
            return isDone;
        }
    }

    /**
     * Hook for subclasses; this class accepts every skin item.
     */
    protected boolean canHandle(SkinItem skinItem) {
        return true;
    }

    @Override
    public final boolean isFlagSet(int propertyM) {
        // Arguments above 0xFFFFFF replace the high byte of stateFlags, smaller ones the low 24
        // bits; if that part already equals the argument nothing changes. Example: flags 0x2800000
        // with argument 0x1000000 keep the low part 0x800000 and become 0x1800000.
        if (propertyM > 16777215) {
            if ((stateFlags & -16777216) == propertyM) {
                return true;
            }

            stateFlags &= 16777215;
        } else {
            if ((stateFlags & 16777215) == propertyM) {
                return true;
            }

            stateFlags &= -16777216;
        }

        // The new flags stay even if no rule fits; the cached index and the hitTest redraw change
        // only when one does, and argument 0x880000 updates the index without calling hitTest. The
        // result is always true.
        stateFlags |= propertyM;
        int index = findStateIndex(stateFlags);
        if (-1 != index) {
            cachedStateIndex = index;
            if (propertyM != 8912896) {
                hitTest(null);
            }
        }

        return true;
    }

    @Override
    public final boolean hitTest(FloatRect rect) {
        // Ignores its argument: it strokes the key rectangle on the last canvas used for drawing
        // and records the key in childRects, skipping each step when its target is null; always
        // returns true.
        if (canvas != null) {
            canvas.strokeRect(normalRect);
        }

        if (childRects != null) {
            childRects.put(this, normalRect);
        }

        return true;
    }

    /**
     * Used when a touch finishes: a direction chosen earlier is kept if the end point lies more
     * than a quarter key beyond the matching edge, otherwise it is recomputed from the end point.
     * Non-IntPoint targets give 0.
     */
    private int resolveSlideDirection(Object inputTarget) {
        int result = 0;
        if (!(inputTarget instanceof IntPoint)) {
            return result;
        } else {
            IntPoint point = (IntPoint) inputTarget;
            switch (slideState) {
                case 1003:
                    // Example: a key at x 100 with width 60 keeps 1003 for an end x below 85.
                    if ((float) point.x < normalRect.x - normalRect.width * 1.0F / 4.0F) {
                        return slideState;
                    }
                    break;
                case 1004:
                    if ((float) point.x > normalRect.x + normalRect.width * 5.0F / 4.0F) {
                        return slideState;
                    }
                    break;
                case 1005:
                    if ((float) point.y < normalRect.y - normalRect.height * 1.0F / 4.0F) {
                        return slideState;
                    }
                    break;
                case 1006:
                    if ((float) point.y > normalRect.y + normalRect.height * 5.0F / 4.0F) {
                        return slideState;
                    }
            }

            result = this.computeSlideDirection(point);
            return result;
        }
    }

    /**
     * Returns 1002 without a recorded start, or when the point, pulled a third of the way toward
     * the key centre, still lies on the key. Example: a key spanning x 100 to 160 (centre 130)
     * moves x 190 to 170, which is off the key, so a direction is considered.
     */
    private int computeSlideDirection(IntPoint point) {
        int direction = 1002;
        if (touchState != null) {
            long dx = (long) (point.x - touchState.startPoint.x);
            long dy = (long) (point.y - touchState.startPoint.y);
            long mx = Math.abs(dx);
            long my = Math.abs(dy);
            int fixX = (int) ((float) point.x
                    - ((float) point.x - normalRect.x - normalRect.width / 2.0F) / 3.0F);
            int fixY = (int) ((float) point.y
                    - ((float) point.y - normalRect.y - normalRect.height / 2.0F) / 3.0F);
            Rect rect = new Rect((int) normalRect.x, (int) normalRect.y, (int) (normalRect.x + normalRect.width),
                    (int) (normalRect.y + normalRect.height));
            if (rect.contains(fixX, fixY)) {
                return direction;
            }

            // 0.57735 is tan 30°: motion within 30 degrees of horizontal counts as horizontal if
            // it exceeds a quarter key width, otherwise as vertical if it exceeds a quarter key
            // height. Example: dx 40 and dy 20 on a 60-wide key give 23.1 > 20 and 40 > 15, so
            // 1004.
            if ((double) mx * 0.57735D > (double) my && mx > normalRect.width / 4.0F) {
                direction = dx > 0L ? 1004 : 1003;
            } else if ((double) mx * 0.57735D <= (double) my && my > normalRect.height / 4.0F) {
                direction = dy > 0L ? 1006 : 1005;
            }
        }

        return direction;
    }

    /**
     * A key for which isFocused is false only forwards type 3 events to the dispatcher. Other keys
     * branch on the slide-type setting and do nothing when it reads -1; the result is always 0.
     */
    @Override
    public int handleEvent(int slotIndex, int type, int index, Object inputTarget) {
        if (!isFocused()) {
            if (type == 3) {
                eventDispatcher.dispatchKeyEvent(slotIndex, 0, this, inputTarget);
            }
        } else {
            int slideType = IQSSetting.QSSlideType.QS_SLIDE_HOLD.value;
            slideType = this.settings.getSetting(IQSSetting.QSSettingType.QS_SETTING_SLIDE_TYPE);
            if (slideType != -1) {
                int keyCode;
                if (slideType == IQSSetting.QSSlideType.QS_SLIDE_HOLD.value) {
                    switch (type) {
                        case 1:
                            // Type 1 starts a touch: the direction resets to 1002, the high byte
                            // becomes 0x1000000, message 1000 is sent and the target is stored as
                            // the start point, so it must be an IntPoint.
                            slideState = 1002;
                            eventDispatcher.dispatchCtrlEvent(slotIndex, this, inputTarget);
                            isFlagSet(16777216);
                            if (styleSet != null) {
                                styleSet.handleCtrlMessage(1000, this, inputTarget);
                            }

                            touchState = null;
                            touchState = new TouchState();
                            touchState.startPoint = (IntPoint) inputTarget;
                            break;
                        case 2:
                            // The first move that leaves the no-slide zone fixes the direction;
                            // later moves cannot change it until the next touch starts.
                            if (inputTarget instanceof IntPoint && slideState == 1002) {
                                slideState = this.computeSlideDirection((IntPoint) inputTarget);
                            }

                            if (styleSet != null) {
                                styleSet.handleCtrlMessage(1016, this, inputTarget);
                            }
                            break;
                        case 3:
                            eventDispatcher.dispatchKeyEvent(slotIndex, 0, this, inputTarget);
                            // The 0x2000000 check makes the finishing steps run once even if both
                            // type 3 and type 4 arrive. Message 1001 goes before the direction
                            // code, which is sent with index as its payload.
                            if ((stateFlags & 33554432) != 33554432) {
                                isFlagSet(33554432);
                                keyCode = this.resolveSlideDirection(inputTarget);
                                ClipShowController clipCtrl = skin.getTouchHandler();
                                // Logs an event when the key named s_a_close finishes a touch
                                // while the ClipShowController from getTouchHandler reports it is
                                // shown.
                                if ("s_a_close".equals(name) && clipCtrl != null && clipCtrl.isShown()) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b515");
                                }

                                if (styleSet != null) {
                                    styleSet.handleCtrlMessage(1001, this, inputTarget);
                                }

                                if (styleSet != null) {
                                    styleSet.handleCtrlMessage(keyCode, this, (Object) index);
                                }

                                touchState = null;
                            }

                            // Message 5022 goes out on every type 3 event, including ones after
                            // the touch already finished.
                            if (styleSet != null) {
                                styleSet.handleCtrlMessage(5022, this, (Object) index);
                            }
                            break;
                        case 4:
                            // With index 1 the key only returns to the 0x2000000 state and reports
                            // nothing; otherwise it finishes like type 3, but sends the direction
                            // code before 1001 and passes the target instead of index.
                            if (index == 1) {
                                isFlagSet(33554432);
                                break;
                            }

                            if ((stateFlags & 33554432) != 33554432) {
                                isFlagSet(33554432);
                                keyCode = this.resolveSlideDirection(inputTarget);
                                if (styleSet != null) {
                                    styleSet.handleCtrlMessage(keyCode, this, inputTarget);
                                }

                                if (styleSet != null) {
                                    styleSet.handleCtrlMessage(1001, this, inputTarget);
                                }

                                touchState = null;
                            }
                            break;
                        case 5:
                            if (styleSet != null) {
                                styleSet.handleCtrlMessage(1016, this, inputTarget);
                            }
                            break;
                        // 501 sets whichever state part index holds; 505 restores the
                        // constructor's initial flags.
                        case 501:
                            isFlagSet(index);
                            break;
                        case 505:
                            isFlagSet(41943040);
                    }
                } else {
                    // This mode tracks no direction: type 2 goes to the slot manager, and
                    // finishing sends 1002 with payload 0 before 1001.
                    switch (type) {
                        case 1:
                            eventDispatcher.dispatchCtrlEvent(slotIndex, this, inputTarget);
                            isFlagSet(16777216);
                            if (styleSet != null) {
                                styleSet.handleCtrlMessage(1000, this, inputTarget);
                            }
                            break;
                        case 2:
                            skin.getSlotManager().dispatchTargetEvent(this, inputTarget);
                            break;
                        case 3:
                            eventDispatcher.dispatchKeyEvent(slotIndex, 0, this, inputTarget);
                            isFlagSet(33554432);
                            if (styleSet != null) {
                                styleSet.handleCtrlMessage(1002, this, 0);
                                styleSet.handleCtrlMessage(1001, this, inputTarget);
                            }
                            break;
                        // Type 4 reports 1002 only once, behind the same 0x2000000 check; type 5
                        // re-enters the 0x1000000 state and repeats message 1000.
                        case 4:
                            if ((stateFlags & 33554432) != 33554432) {
                                isFlagSet(33554432);
                                if (styleSet != null) {
                                    styleSet.handleCtrlMessage(1002, this, 0);
                                }
                            }
                            break;
                        case 5:
                            isFlagSet(16777216);
                            if (styleSet != null) {
                                styleSet.handleCtrlMessage(1000, this, 0);
                            }
                            break;
                        case 501:
                            isFlagSet(index);
                    }
                }
            }

        }
        return 0;
    }

    // Picks the rule whose mask is a subset of the given state with the fewest extra bits.
    public final int findStateIndex(int mask) {
        // lastFitZoff starts at Integer.MAX_VALUE, so any fitting rule replaces it, and on equal
        // fits the earlier rule is kept.
        int count = -1;
        int lastFit = -1;
        int lastFitZoff = 2147483647;
        SkinTable.MaskRule item = styleSheet.getItemByName(getName());
        if (item != null) {
            int[][] table = item.rules;
            int col = 0;

            while (true) {
                if (col >= item.ruleCount) {
                    if (lastFitZoff != 2147483647) {
                        // Column 1 of the chosen rule is the styleSheet index; -1 is returned when
                        // no rule fits or the key has no rule set.
                        count = table[lastFit][1];
                    }

                    return count;
                }

                // rule + (rule ^ mask) equals mask exactly when every rule bit is in mask, and
                // zoff is then the value of the state bits the rule lacks. Example: rules
                // 0x1000000 and 0x1000001 against state 0x1000001 give zoff 1 and 0, so the second
                // rule wins.
                int zoff = table[col][0] ^ mask;
                if (table[col][0] + zoff == mask && zoff < lastFitZoff) {
                    lastFitZoff = zoff;
                    lastFit = col;
                }

                ++col;
            }
        } else {
            return count;
        }
    }

    /**
     * Draws the text mapped to keyId into drawRect, offset by the key origin and textOffsetY, or
     * an emoji bitmap when the text maps to one, plus labelText when set. Returns true without
     * drawing while an easter-egg image covers the key, and false when the text or rectangle is
     * null.
     */
    protected boolean drawText(FloatRect drawRect, int keyId, int alpha, int style, float textOffsetY) {
        if (isImageDrawn) {
            return true;
        } else {
            String text = keyTextProvider.getStringValue(keyId);
            if (text != null && drawRect != null) {
                FontSource fontStyle = resources.getTextManager().getFontStyle(style);
                if (fontStyle != null) {
                    // On the special models, text starting with a digit or a capital A-Z gets a
                    // null typeface instead of the style's.
                    if (!isSpecialModel
                            || (text.charAt(0) < '0' || text.charAt(0) > '9')
                            && (text.charAt(0) < 'A' || text.charAt(0) > 'Z')) {
                        Typeface typeface = resources.getTextManager().getTypeface(fontStyle.getName());
                        canvas.setTextTypeface(fontStyle, typeface);
                    } else {
                        resources.getTextManager().getTypeface(fontStyle.getName());
                        canvas.setTextTypeface(fontStyle, null);
                    }

                    canvas.setAlpha(alpha);
                    // The font style indexes a shadow entry; without one the canvas state is saved
                    // instead of a shadow being set.
                    Bounds glyphBounds = resources.getSlotManager().getRenderAt((short) fontStyle.getStyle());
                    if (glyphBounds != null) {
                        canvas.setShadowLayer(glyphBounds.getX(), glyphBounds.getY(), glyphBounds.getWidth(),
                                glyphBounds.getHeight(), fontStyle.getAscent());
                    } else {
                        canvas.save();
                    }
                }

                scratchRect.x = drawRect.x + normalRect.x;
                scratchRect.y = drawRect.y + normalRect.y + textOffsetY;
                scratchRect.width = drawRect.width;
                scratchRect.height = drawRect.height;
                // Auto-fit applies only to non-bold fonts on the two Qis skins.
                if ((SkinManager.isQisSkin || SkinManager.isQisxSkin) && autoFit && fontStyle != null
                        && !fontStyle.isBold()) {
                    float maxTextH = this.canvas.measureTextWidth(text);
                    float txtHeight = this.canvas.getHeight();
                    float maxWidth = scratchRect.width;
                    float maxHeight = scratchRect.height;
                    if (!(maxHeight < 1.0F) && !(maxWidth < 1.0F)) {
                        boolean bAdjustSize = false;
                        // Shrink the text until it fits into the key
                        while (maxTextH > maxWidth || txtHeight > maxHeight) {
                            // Each pass multiplies the canvas value by the tighter of the two
                            // ratios and remeasures. Example: text 120 wide and 30 high in an
                            // 80x40 rectangle gives ratios 0.67 and 1.33, so the value shrinks to
                            // 0.67 of itself.
                            float adjH = maxWidth / maxTextH;
                            float adjV = maxHeight / txtHeight;
                            float adjRate = Math.min(adjH, adjV) * this.canvas.getWidth();
                            canvas.setStrokeWidth(adjRate);
                            maxTextH = this.canvas.measureTextWidth(text);
                            txtHeight = this.canvas.getHeight();
                            bAdjustSize = true;
                        }

                        // Only an actual shrink stores the final measured height back into the
                        // font style.
                        if (bAdjustSize) {
                            fontStyle.setSize(txtHeight);
                        }

                        fontStyle.reset();
                    } else {
                        // Rectangles under one pixel on either side get 0 instead of a fitted
                        // value.
                        canvas.setStrokeWidth(0.0F);
                    }
                }

                String mappedText = this.skin.getTextManager().mapText(text);
                // A non-empty mapping means the text stands for an emoji: only its cached bitmap
                // is drawn, and nothing at all when the cache has none.
                if (!TextUtils.isEmpty(mappedText)) {
                    Bitmap bitmap = EmojiCache.getBitmapByKey(mappedText);
                    if (bitmap != null) {
                        drawCenteredBitmap(textOffsetY, bitmap);
                    }
                } else {
                    canvas.drawTextWithBrushSize(text, scratchRect, textScale);
                    // The label is measured with its own Paint at half the font size, inset by
                    // labelPadX from both the right and bottom key edges, and drawn with the alpha
                    // passed through ColorUtils.withAlpha with 0.5.
                    if (fontStyle != null && !TextUtils.isEmpty(labelText)) {
                        FloatRect.copy(labelRect, scratchRect);
                        float labelSize = fontStyle.getSize() / 2.0F;
                        paint.setTextSize(labelSize);
                        float labelWidth = paint.measureText(labelText);
                        labelRect.width = labelWidth;
                        labelRect.height = labelSize;
                        labelRect.x = normalRect.x + normalRect.width - labelRect.width - labelPadX;
                        labelRect.y = normalRect.y + normalRect.height - labelRect.height - labelPadX;
                        int keyAlpha = ColorUtils.withAlpha(alpha, 0.5F);
                        canvas.setAlpha(keyAlpha);
                        canvas.setStrokeWidth(labelSize);
                        canvas.drawTextWithBrushSize(labelText, labelRect, textScale);
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Draws the control's named bitmap inside its fractional bounds or centred on the key, never
     * larger than the bitmap or the key. Returns false only when there is neither a bitmap nor
     * bounds.
     */
    protected final boolean drawSkinnedBitmap(QSSkinnedCtrl ctrl) {
        String bitmapName = ctrl.getDescription();
        Bitmap bitmap = skin.getCtrlManager().getImageManager().getBitmap(bitmapName);
        boolean isVisible = true;
        if (bitmap == null) {
            if (ctrl.getBoundsF() == null) {
                isVisible = false;
            }
        } else {
            float bitmapWidth = (float) bitmap.getWidth();
            float bitmapHeight = (float) bitmap.getHeight();
            float targetWidth = Math.min(bitmapWidth, normalRect.width);
            float targetHeight = Math.min(bitmapHeight, normalRect.height);
            float offsetX = normalRect.x;
            float offsetY = normalRect.y;
            float targetX;
            float targetY;
            if (ctrl.getBoundsF() != null) {
                FloatRect bounds = new FloatRect();
                copyScaledRect(ctrl.getBoundsF(), bounds);
                // The top offset is stretched by 1.25 after scaling. Example: top 0.2 on a 50-high
                // key gives 10, then 12.5.
                bounds.y *= 1.25F;
                targetX = offsetX + bounds.x;
                targetY = offsetY + bounds.y;
                targetWidth = Math.min(bounds.width, targetWidth);
                targetHeight = Math.min(bounds.height, targetHeight);
            } else {
                // Without bounds the bitmap is centred; one larger than the key is cut to the key
                // size and pinned at its origin.
                targetX = offsetX + Math.max((normalRect.width - targetWidth) / 2.0F, 0.0F);
                targetY = offsetY + Math.max((normalRect.height - targetHeight) / 2.0F, 0.0F);
            }

            canvas.drawBitmapRectFlipped(targetX, targetY, targetWidth, targetHeight, bitmap);
        }

        return isVisible;
    }

    /**
     * Converts fractions of the key size into pixels relative to the key and trims the width so it
     * ends at the key's right edge; the height is not trimmed. Example: on a 100-wide key, left
     * 0.6 and right 1.2 give x 60 and width 60, trimmed to 40. Turns autoFit on as a side effect.
     */
    protected void copyScaledRect(RectF canvasRect, FloatRect outRect) {
        outRect.x = canvasRect.left * normalRect.width;
        outRect.y = canvasRect.top * normalRect.height;
        outRect.width = (canvasRect.right - canvasRect.left) * normalRect.width;
        outRect.height = (canvasRect.bottom - canvasRect.top) * normalRect.height;
        if (outRect.x + outRect.width > normalRect.width) {
            outRect.width -= outRect.x + outRect.width - normalRect.width;
        }

        autoFit = true;
    }

    /**
     * Draws the bitmap at 85% size, centred horizontally and then shifted left by labelPadX. The
     * vertical centring uses the unscaled height, so the image sits 7.5% of its height above
     * centre before textOffsetY is added. The bitmap goes to BitmapDrawableUtils.recycleBitmap
     * after drawing.
     */
    protected final void drawCenteredBitmap(float textOffsetY, Bitmap bitmap) {
        float circleWidth = 0.85F;
        float availableHoriz = Math.max(0.0F,
                (normalRect.width - (float) bitmap.getWidth() * circleWidth) / 2.0F);
        scratchRect.x = availableHoriz + normalRect.x - labelPadX;
        scratchRect.y = normalRect.y + (normalRect.height - (float) bitmap.getHeight()) / 2.0F + textOffsetY;
        scratchRect.width = (float) bitmap.getWidth() * circleWidth;
        scratchRect.height = (float) bitmap.getHeight() * circleWidth;
        canvas.drawBitmapRectFlipped(scratchRect.x, scratchRect.y, scratchRect.width, scratchRect.height, bitmap);
        BitmapDrawableUtils.recycleBitmap(bitmap);
    }

    // Follows the render chain until an entry draws itself or the chain ends.
    private boolean drawLayer(int index, FloatRect fontBrush, FloatRect normalRect) {
        // Each entry gets the control's alpha as its priority; priority 6 entries draw with the
        // image manager, QSRoundRect entries with children draw with the layout manager, and
        // others move to the next index from the config manager. A missing entry gives false.
        RenderItem resElem;

        do {
            resElem = resources.getLayoutManager().getItemAt(index);
            if (resElem == null) {
                return false;
            }

            // The skin's priority is read before alpha overwrites it, so the check uses the skin
            // value.
            int priority = resElem.getPriority();
            resElem.setPriority(alpha);
            if (priority == 6) {
                return resElem.draw(canvas, fontBrush, resources.getImageManager());
            }

            if (resElem instanceof QSRoundRect && ((QSRoundRect) resElem).hasChild()) {
                return resElem.draw(canvas, fontBrush, resources.getLayoutManager());
            }

            index = resources.getConfigManager().getNextIndex(index, normalRect, getLayer(), getItemCount(),
                    getHeight(), super.getRowCount());
        } while (index >= 0);

        // When the chain ends, the last entry draws into the third argument (tempRect or
        // contentRect in drawItem) rather than the key rectangle.
        return resElem.draw(canvas, normalRect, resources.getLayoutManager());
    }

    /**
     * Replaces drawRect with the Android Rect converted to floats and recomputes the derived
     * rectangles.
     */
    public final void setRect(Rect rect) {
        drawRect.height = (float) rect.height();
        drawRect.width = (float) rect.width();
        drawRect.x = (float) rect.left;
        drawRect.y = (float) rect.top;
        layout();
    }

    public final Rect getRect() {
        return drawRect.toRect();
    }

    @Override
    public final void layout() {
        // normalRect is the whole key; tempRect is inset by getLayer on the left, getItemCount on
        // top, getHeight on the right and getRowCount at the bottom, and both move by the parent's
        // content origin. Example: a 60x50 key at (0,0) with insets 2,3,2,3 in a parent at
        // (10,100) gives tempRect (12,103,56,44).
        FloatRect.copy(normalRect, drawRect);
        tempRect.x = drawRect.x + getLayer();
        tempRect.y = drawRect.y + getItemCount();
        tempRect.width = drawRect.width - getLayer() - getHeight();
        tempRect.height = drawRect.height - getItemCount() - super.getRowCount();
        FloatRect fontBrush = parent.getContentRect();
        tempRect.x += fontBrush.x;
        tempRect.y += fontBrush.y;
        normalRect.x += fontBrush.x;
        normalRect.y += fontBrush.y;
        contentRect.x += drawRect.x;
        contentRect.y += drawRect.y;
        // Continuing the example with paddings of 3, outerRect becomes (8,99,64,52).
        outerRect.x = tempRect.x - paddingLeft - 1.0F;
        outerRect.y = tempRect.y - paddingTop - 1.0F;
        outerRect.width = tempRect.width + paddingLeft + paddingRight + 2.0F;
        outerRect.height = tempRect.height + paddingTop + paddingBottom + 2.0F;
    }

    /**
     * Moves the key using the edges from AppUtils.getMirroredEdges: a key at x 0 moves right by
     * the second edge, others move left by the first edge when it is positive, and every key moves
     * down by the skin style's font size before layout. Null does nothing.
     */
    public final void adjustBounds(Rect allowedRect) {
        if (allowedRect != null) {
            int allowedRight = allowedRect.right;
            int allowedLeft = allowedRect.left;
            int[] allowedEdges = AppUtils.getMirroredEdges(allowedRect, this.skin);
            int padding1 = allowedEdges[0];
            int padding2 = allowedEdges[1];
            if (drawRect.x == 0.0F) {
                drawRect.x += (float) padding2;
            } else {
                drawRect.x -= (float) Math.max(0, padding1);
            }

            drawRect.y += (float) SkinManager.getInstance().getSkinStyle().getFontSize();
            layout();
        }

    }

    /**
     * Multiplies the geometry and label insets by the given factors, then relays out. After
     * scaling, an x whose fraction is 0.9999 or more is snapped up to the next integer, so
     * 29.99995 becomes 30.
     */
    @Override
    public void setPosition(float offsetX, float offsetY) {
        super.setPosition(offsetX, offsetY);
        labelPadX *= offsetX;
        labelPadY *= offsetY;
        if (drawRect != null) {
            scaleRect(drawRect, offsetX, offsetY);
        }

        if ((int) (drawRect.x + 1.0E-4D) != (int) drawRect.x) {
            drawRect.x = (float) ((int) (drawRect.x + 1.0E-4D));
        }

        if (contentRect != null) {
            scaleRect(contentRect, offsetX, offsetY);
        }

        if (contentRect != null) {
            scaleRect(normalRect, offsetX, offsetY);
        }

        layout();
    }

    /**
     * Doubles the inherited top inset when the grandparent is a KeyboardPanel with flag bit 2 set
     * and normalRect.y is under four key heights. Example: y 150 with height 50 gives 3, so the
     * inset doubles; y 200 gives 4, so it does not. layout uses this value as the top inset of
     * tempRect.
     */
    @Override
    public final int getItemCount() {
        if (parent.getParent() instanceof KeyboardPanel && (((KeyboardPanel) parent.getParent()).getFlags()
                & 2) != 0 ? normalRect.y / normalRect.height < 4.0F : false) {
            return super.getItemCount() * 2;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public final int getRowCount() {
        return super.getRowCount();
    }

    /**
     * Builds the key from a panel description: name, rectangle, mappings, autoFit and shadow
     * paddings. drawRect takes what panel.getRect returns, and slideThreshold, a static shared by
     * all keys, becomes the key height squared.
     */
    public final void loadFromPanel(SkinPanel panel) {
        nameId = keyTextProvider.indexOfKey(panel.getKeyName());
        name = panel.getKeyName();
        drawRect = panel.getRect();
        slideThreshold = (int) (drawRect.height * drawRect.height);
        // Content offsets restart at zero, and layoutInParent later adds the key origin.
        contentRect = new FloatRect(0.0F, 0.0F, 0.0F, 0.0F);
        showFlags = 3;
        keyMappingCount = panel.getMappingCount();
        autoFit = panel.isAutoFit();
        List<ControlListData.StateItem> maps = panel.getStateItems();
        int mapsCount = maps.size();
        int i = 0;
        QSAbstractCtrl.Pos[] keyMappings = new QSAbstractCtrl.Pos[mapsCount];

        for (int i1 = 0; i1 < mapsCount; ++i1) {
            ControlListData.StateItem mapItem = maps.get(i1);
            keyMappings[i1] = new QSAbstractCtrl.Pos();
            QSAbstractCtrl.Pos targetMapping = keyMappings[i1];
            // Each state string lists names separated by |, whose bits are ORed; unknown names
            // count as normalClick. Example: "normalClick|shiftTop" gives 1 | 8192 = 8193.
            String[] maskStrs = mapItem.states.split("\\|");
            i = 0;

            for (String maskStr : maskStrs) {
                int mask;
                if ("normalClick".equals(maskStr)) {
                    mask = 1;
                } else if ("shiftClick".equals(maskStr)) {
                    mask = 2;
                } else if ("fnClick".equals(maskStr)) {
                    mask = 4;
                } else if ("capClick".equals(maskStr)) {
                    mask = 8;
                } else if ("normalTop".equals(maskStr)) {
                    mask = 4096;
                } else if ("shiftTop".equals(maskStr)) {
                    mask = 8192;
                } else if ("fnTop".equals(maskStr)) {
                    mask = 16384;
                } else if ("capTop".equals(maskStr)) {
                    mask = 32768;
                } else if ("shiftBottom".equals(maskStr)) {
                    mask = 131072;
                } else if ("fnBottom".equals(maskStr)) {
                    mask = 262144;
                } else if ("normalBottom".equals(maskStr)) {
                    mask = 65536;
                } else if ("capBottom".equals(maskStr)) {
                    mask = 524288;
                } else if ("normalLeft".equals(maskStr)) {
                    mask = 16;
                } else if ("fnLeft".equals(maskStr)) {
                    mask = 64;
                } else if ("shiftLeft".equals(maskStr)) {
                    mask = 32;
                } else if ("capLeft".equals(maskStr)) {
                    mask = 128;
                } else if ("normalRight".equals(maskStr)) {
                    mask = 256;
                } else if ("fnRight".equals(maskStr)) {
                    mask = 1024;
                } else if ("shiftRight".equals(maskStr)) {
                    mask = 512;
                } else if ("capRight".equals(maskStr)) {
                    mask = 2048;
                } else {
                    mask = 1;
                }

                i |= mask;
            }

            targetMapping.mask = i;
            // The key code is the index of the mapped key name in the host's key mapper.
            keyMappings[i1].keyCode = skin.getKeyMapper().getKeyMapper().indexOfKey(mapItem.key);
        }

        this.keyMappings = keyMappings;

        // The control name must be set before the rule lookup below, which is keyed by it.
        setName(panel.getCtrlName());
        SkinItemTable styleSheet = this.styleSheet;
        SkinRenderTable layoutManager = resources.getLayoutManager();
        GlyphProvider textureManager = resources.getSlotManager();
        SkinTable.MaskRule maskRule = styleSheet.getItemByName(getName());
        if (maskRule != null) {
            int[][] items = maskRule.rules;

            // Widen the paddings to the largest shadow offset of any state
            for (int i1 = 0; i1 < items.length; ++i1) {
                // Each rule's second column leads to a skin item, its count to a render entry, and
                // that entry's item height to a shadow bounds entry; any missing link skips the
                // rule.
                SkinItem ruleItem = styleSheet.getItemAt(items[i1][1]);
                if (ruleItem != null) {
                    RenderItem restableItem = layoutManager.getItemAt(ruleItem.getCount());
                    if (restableItem != null) {
                        int textureIndex = restableItem.getItemHeight();
                        if (textureIndex >= 0) {
                            Bounds reswithTexture = textureManager.getRenderAt((short) textureIndex);
                            if (reswithTexture != null) {
                                float frameX = reswithTexture.getX();
                                float frameY = reswithTexture.getY();
                                // Zero X and Y offsets mean an even shadow: its positive height is
                                // written to all four paddings, replacing larger values found
                                // earlier. Otherwise a positive offset raises the right or bottom
                                // padding and a negative one the left or top, keeping the maximum.
                                // Example: offsets -3 and 2 raise paddingLeft to 3 and
                                // paddingBottom to 2.
                                if (frameX == 0.0F && frameY == 0.0F) {
                                    float frameRes = reswithTexture.getHeight();
                                    if (frameRes > 0.0F) {
                                        paddingRight = frameRes;
                                        paddingLeft = frameRes;
                                        paddingBottom = frameRes;
                                        paddingTop = frameRes;
                                    }
                                } else {
                                    if (frameX > 0.0F) {
                                        if (paddingRight < frameX) {
                                            paddingRight = frameX;
                                        }
                                    } else if (frameX < 0.0F && paddingLeft < Math.abs(frameX)) {
                                        paddingLeft = Math.abs(frameX);
                                    }

                                    if (frameY > 0.0F) {
                                        if (paddingBottom < frameY) {
                                            paddingBottom = frameY;
                                        }
                                    } else if (frameY < 0.0F && paddingTop < Math.abs(frameY)) {
                                        paddingTop = Math.abs(frameY);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Only message 1002 is forwarded to styleSet, with payload 0; every other message returns 0.
     */
    @Override
    public final int handleCallback(int msg, Object param1, Object param2) {
        int result = 0;
        switch (msg) {
            case 1002:
                if (styleSet != null) {
                    result = styleSet.handleCtrlMessage(1002, this, 0);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * nameId is written here and read back by getColumnCount.
     */
    @Override
    public final void setCtrlId(int id) {
        nameId = id;
    }

    @Override
    public final int getColumnCount() {
        return nameId;
    }

    /**
     * Hook that insetBounds calls after changing drawRect and before layout; empty here.
     */
    public void onLayoutChanged() {
    }

    /**
     * Moves the origin by 6 and 8 and shrinks the size by the same amounts, so the right and
     * bottom edges stay put. Example: 100x60 at (0,0) becomes 94x52 at (6,8).
     */
    public final void insetBounds() {
        float padding1 = 6.0F;
        float padding2 = 8.0F;
        drawRect.x += padding1;
        drawRect.y += padding2;
        drawRect.width -= padding1;
        drawRect.height -= padding2;
        onLayoutChanged();
        layout();
    }

    public int getDefaultIndex() {
        return -1;
    }

    /**
     * Copies state, geometry and key mappings from src into dest. Mappings get fresh Pos objects,
     * but a dest array that already exists is reused, so it must hold at least as many entries as
     * src. Collaborators such as parent, styleSet, canvas, touchState and skin are shared by
     * reference.
     */
    public static void copyFrom(KeyCtrl dest, KeyCtrl src) {
        dest.paddingLeft = src.paddingLeft;
        dest.paddingRight = src.paddingRight;
        dest.paddingTop = src.paddingTop;
        dest.paddingBottom = src.paddingBottom;
        dest.nameId = src.nameId;
        dest.showFlags = src.showFlags;
        dest.stateFlags = src.stateFlags;
        dest.keyMappingCount = src.keyMappingCount;
        dest.setName(src.getName());
        dest.cachedStateIndex = src.cachedStateIndex;
        dest.ctrlType = src.ctrlType;
        dest.styleSet = src.styleSet;
        dest.parent = src.parent;
        dest.touchState = src.touchState;
        dest.canvas = src.canvas;
        dest.skin = src.skin;
        dest.settings = src.settings;
        if (src.keyMappings != null) {
            int numMappings = src.keyMappings.length;
            if (dest.keyMappings == null) {
                dest.keyMappings = new QSAbstractCtrl.Pos[numMappings];
            }

            for (int i = 0; i < numMappings; ++i) {
                QSAbstractCtrl.Pos srcPos = src.keyMappings[i];
                dest.keyMappings[i] = dest.new Pos();
                QSAbstractCtrl.Pos destPos = dest.keyMappings[i];
                destPos.mask = srcPos.mask;
                destPos.keyCode = srcPos.keyCode;
            }
        }

        FloatRect.copy(dest.normalRect, src.normalRect);
        FloatRect.copy(dest.tempRect, src.tempRect);
        FloatRect.copy(dest.drawRect, src.drawRect);
        FloatRect.copy(dest.contentRect, src.contentRect);
        dest.eventDispatcher = src.eventDispatcher;
    }

    /**
     * Restores the scale to its default and leaves the geometry unchanged.
     */
    @Override
    public final void reset() {
        currentScale = defaultScale;
    }

    static {
        scratchRect = new FloatRect();
        isSpecialModel = false;
        slideThreshold = 30;
        // Build.MODEL is read once per process, so the special-model choice holds for all keys.
        isSpecialModel = Build.MODEL.contains("R80") || Build.MODEL.contains("XT910");
    }

    /**
     * Records where the current touch began; handleEvent replaces the default start point with the
     * event target.
     */
    final class TouchState {
        IntPoint startPoint;

        public TouchState() {
            startPoint = new IntPoint();
        }
    }
}
