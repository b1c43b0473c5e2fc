/*
 * Draws the composing string of the input method and lets the user move a caret through it. When
 * idle, the string sits on one line: layoutIdle sizes it, layoutText draws it (shortening it with
 * a leading ellipsis if needed), and drawIcons adds correction marks. A tap on that line may
 * switch into composing mode. There, layoutExpanded and buildLines wrap the string over at most
 * five lines and fill charX and lines, which locateCaret and caretInfoAt use to place the caret.
 * recordEvent takes text, cursor split and caret index from the engine, handleEvent turns touches
 * into caret gestures sent to the host, drawItem paints whichever mode is active, and blinkTask
 * flips the caret's visibility while composing.
 */
package com.tencent.qqpinyin.compose;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.controller.GestureState;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSStaticTextCtrl;
import com.tencent.qqpinyin.skin.ctrl.TouchRegionCtrl;
import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinControl;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.source.ComposingText;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Skin control for composing text. attach must run before any layout, because the constructor
 * leaves normalBounds, bounds and defaultBounds null and the layout methods read them.
 */
public class ComposeCtrl extends SkinControl {

    /**
     * Base sizes in unscaled units. The constructor copies padLeft, padRight, mediumGap,
     * iconPadding, iconWidth, rowHeight and boxSize into mutable fields, and only those copies are
     * later scaled by setPosition.
     */
    private final int padLeft = 12;
    private final int padRight = 12;
    private final int smallGap = 3;
    private final int mediumGap = 5;
    private final int largeGap = 5;
    private final int iconGap = 6;
    private final int dividerWidth = 2;
    private final int boxSize = 12;
    private final int iconWidth = 22;
    private final int iconPadding = 12;
    private final int rowHeight = 40;
    private final int barHeight = 28;
    private final int footerHeight = 60;
    private final int headerHeight = 60;
    /**
     * Copied into renderScale. In composing mode scaleRenderer enlarges every text style by it, so
     * wrapped text is drawn larger than the idle line.
     */
    private final float scaleFactor = 1.3F;

    /**
     * Mutable because setPosition multiplies each by its first factor. penIconSize also serves as
     * the right padding of the idle line while the pen hint is shown.
     */
    private float penIconSize = 30.0F;
    private float deleteIconSize = 28.0F;
    private float wrongIconSize = 43.0F;
    private float addIconSize = 28.0F;
    private float switchIconSize = 18.0F;

    private final int normalTextColor = 0xFF666A78;
    private final int focusTextColor = 0xFF3399FF;

    /**
     * setStateValue treats stateIdle as a step toward the start of the text and any other value as
     * a step toward the end.
     */
    private final int stateIdle = 0;
    private final int stateActive = 1;

    private final String iconFontChar = "\uee26";

    /**
     * Child names that attach searches for in the compose panel; each child's registry entry
     * yields focusCtrlId or normalCtrlId, the ids that select the text styles.
     */
    private final String focusTextKey = "text_focus";
    private final String normalTextKey = "text_nomal";
    private final int shadowColor = 0xD8000000;

    /**
     * Selects the mode: true means multi-line composing with a caret, false means the single idle
     * line. Layout, drawing and touch handling all branch on it.
     */
    protected boolean composing = false;
    private boolean needsRefresh = false;
    /**
     * Raised whenever the size or mode may have changed; isReady returns it and update clears it.
     */
    protected boolean dirty2 = true;

    /**
     * Return button images: returnIcon is loaded lazily from the skin, and the normal and focus
     * variants are tinted copies that getReturnIcon builds once and then reuses.
     */
    private Bitmap composeBuffer = null;
    private Bitmap penIcon = null;
    private Bitmap returnIcon = null;
    private Bitmap returnIconNormal = null;
    private Bitmap returnIconFocus = null;

    /**
     * Bound to canvasCtrl in the constructor, until drawItem swaps canvasCtrl for the canvas it
     * receives.
     */
    private Canvas drawCanvas = null;
    protected int handleSize = 0;

    /**
     * getClearRect and getPenRect rewrite and return clearBounds and penBounds on every call, so
     * the returned object changes under any caller that keeps it. touchArea is filled by
     * drawCaretIcon and tested by handleEvent, so the handle can only be grabbed after it has been
     * drawn.
     */
    private FloatRect clearBounds = new FloatRect();
    private FloatRect penBounds = new FloatRect();
    private FloatRect touchArea = new FloatRect();

    /**
     * Normal and focus text styles, fetched on first use by getCtrlStyle and then reused.
     */
    protected TextStyle normalStyleCache = null;
    protected TextStyle focusStyleCache = null;
    /**
     * Last canvas handed to drawItem; the caret, handle and return button are painted on it.
     */
    protected IQSCanvas canvasRef = null;
    /**
     * Blink phase: blinkTask flips it, recordEvent sets it while composing, and drawItem paints
     * the caret bar only while it is true.
     */
    protected boolean caretVisible = false;

    /**
     * Text actually drawn on the idle line: text2 itself, or '...' plus a tail of text2 when the
     * line had to be shortened. findCursorIndex and drawIcons map indices between it and text2 by
     * counting from the end.
     */
    private String displayText = "";
    private boolean textChanged = false;
    /**
     * Set by recordEvent when the engine's caret or text changes during composing; prepareLayout
     * then calls syncCaret after the new layout, and a successful sync clears it.
     */
    private boolean caretMoved = false;
    /**
     * True from a subType 1 touch that lands in the handle area until a subType 3 event.
     */
    private boolean dragging = false;

    /**
     * Set by layoutText. highlightIndex is the text2 index where the kept tail of a shortened line
     * starts, or -1 when the whole text fits; remainderOffset is the width left unused in
     * textArea. drawIcons uses both to skip hidden marks and shift visible ones.
     */
    protected int highlightIndex = -1;
    protected float remainderOffset = 0.0F;
    /**
     * Whether the idle line reserves room for the pen hint and draws it; entering composing turns
     * it off and writes that to the settings.
     */
    private boolean showPenIcon = true;

    /**
     * Taken from the canvas in drawItem; blinkTask invalidates only through it and skips
     * repainting while it is null.
     */
    private View hostView = null;
    private Context appContext = QQPYInputMethodApplication.getApplictionContext();
    private float renderScale = scaleFactor;
    /**
     * Color of the last region applied by applyCtrlStyle; it tints the pen icon and is the
     * fallback caret and handle color when no region is found.
     */
    private int tintColor = 0xff000000;

    /**
     * Touch-down point and the caret centre at that moment. While dragging, the target is
     * dragOrigin moved by the finger's offset from downPoint, so the caret keeps its distance from
     * the finger.
     */
    PixelPoint downPoint = new PixelPoint();
    PixelPoint dragOrigin = new PixelPoint();
    /**
     * Set by handleEvent on each subType 1 event: touchNone for the handle, touchScroll for other
     * touches once lines exist, and touchDrag for the return button rect, which overrides the
     * other two.
     */
    int touchState = 0;

    final int touchNone = 0;
    final int touchDrag = 1;
    final int touchScroll = 2;

    /**
     * textBounds is the idle control's frame and textArea the text rectangle inside its paddings
     * and insets. layoutIdle sets both; computeBounds sets only textBounds.
     */
    private FloatRect textBounds = new FloatRect();
    private FloatRect textArea = new FloatRect();
    /**
     * Created with the constructing thread's looper, so blinkTask runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Host callback that receives caret gestures; handleEvent and setStateValue send nothing while
     * it is null.
     */
    private ControlCallback messageHandler;

    /**
     * caret is the caret being shown and lastCaret the last one reported to the editor.
     * handleEvent compares the two so that an unchanged caret is not resent, except at the end of
     * the text.
     */
    protected CaretInfo caret;
    protected CaretInfo lastCaret;
    /**
     * Width of the caret bar, scaled by setPosition.
     */
    protected float caretWidth;

    // Blinks the caret and repaints the caret and its drag handle
    private Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            if (hostView != null && caret.isValid()) {
                // Invalidates just the caret bar, then the handle below it.
                Rect dirty = new Rect();
                dirty.left = (int) caret.bounds.x;
                dirty.right = (int) (caret.bounds.x + caret.bounds.width);
                dirty.top = (int) caret.bounds.y;
                dirty.bottom = (int) (caret.bounds.y + caret.bounds.height);
                hostView.invalidate(dirty);

                // Handle region: totalH tall and 2 * totalH / 1.73 wide, centred on the caret.
                // With the unscaled iconHeight 22 and textPaddingY 12, totalH is 34 and the half
                // width about 19.7.
                float totalH = iconHeight + textPaddingY;
                float cx = caret.bounds.x + caret.bounds.width / 2.0F;
                float top = caret.bounds.y + caret.bounds.height;
                float hw = totalH / 1.73f;
                dirty.left = (int) (cx - hw);
                dirty.right = (int) (cx + hw);
                dirty.top = (int) top;
                dirty.bottom = (int) (top + totalH);
                hostView.invalidate(dirty);
            }
            // The phase flips even without a view, so the next paint by drawItem still alternates.
            caretVisible = !caretVisible;
            // Reschedules every 500 ms only while composing, so leaving composing ends the
            // blinking on the next run.
            if (!composing) {
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 500L);
            }
        }
    };

    protected boolean initialized;
    protected SkinComponents host2;
    protected IQSCtrl ctrl;
    /**
     * cursorPos splits text2: characters before it use the focus style and the rest the normal
     * style. recordEvent clamps it to the text length.
     */
    protected long cursorPos;
    protected String text2;
    /**
     * Caret index reported by the engine through recordEvent; syncCaret moves the drawn caret to
     * it.
     */
    protected long caretPos;
    /**
     * defaultBounds is the skin's size and sets the minimum idle height. normalBounds is the
     * control's own size, and bounds is the same size moved by the host control's content offset.
     */
    protected FloatRect defaultBounds;
    protected FloatRect normalBounds;
    protected FloatRect bounds;
    /**
     * Insets taken from the normal region's bounds in attach; they frame the text vertically on
     * the idle line and in every wrapped line.
     */
    protected int topInset;
    protected int bottomInset;
    protected float leftPad;
    protected float rightPad;
    /**
     * Registry ids of the normal and focus text regions found in attach; normalCtrlId stays -1
     * when the skin has no usable normal child.
     */
    protected int normalCtrlId;
    protected int focusCtrlId;
    protected TextStyle normalStyle;
    protected Typeface typeface;
    protected IQSCanvas canvasCtrl;
    protected ControlListener listener;
    protected int ctrlType;

    /**
     * Spacings scaled by setPosition: charGap follows ordinary characters, apostropheGap is used
     * next to an apostrophe, and lineGap insets each wrapped line and offsets caret positions.
     */
    private float charGap;
    private float apostropheGap;
    private float lineGap;
    /**
     * textPaddingY sits above the text in each wrapped line and iconHeight below it; together they
     * give the height of the caret handle.
     */
    private float textPaddingY;
    private float iconHeight;
    private float topMargin;
    private float bottomMargin;
    /**
     * rightInset keeps the return button off the right edge, and minWidth is the side of the
     * return button.
     */
    private float rightInset;
    private float minWidth;
    private float maxHeight;

    /**
     * charX holds, for each character placed by buildLines, the x where the following character
     * would start (its right edge plus spacing), indexed like text2 across all lines. lines holds
     * each line's inclusive start and end.
     */
    private List<Integer> charX;
    private List<LineRange> lines;
    /**
     * Height of one wrapped line, set by layoutExpanded; pageBounds spans five such lines across
     * the available width.
     */
    private int lineHeight;
    private FloatRect pageBounds;

    /**
     * Inclusive character range of one wrapped line, with its line number.
     */
    class LineRange {
        public int start;
        public int end;
        public int line;

        public LineRange() {
        }
    }

    /**
     * A caret position: its index in text2 (-1 when invalid) and the rectangle of the bar.
     */
    class CaretInfo {
        public int index = -1;
        public FloatRect bounds;

        public CaretInfo() {
            bounds = new FloatRect();
            bounds.x = 0.0F;
            bounds.y = 0.0F;
            bounds.width = 0.0F;
            bounds.height = 0.0F;
        }

        public boolean isValid() {
            return index >= 0;
        }

        public void copyFrom(CaretInfo other) {
            bounds.x = other.bounds.x;
            bounds.y = other.bounds.y;
            bounds.width = other.bounds.width;
            bounds.height = other.bounds.height;
            index = other.index;
        }

        /**
         * Compares all four edges and the index exactly; handleEvent uses it to tell whether a
         * touch moved the caret.
         */
        public boolean equalsTo(CaretInfo other) {
            if (other == null) {
                return false;
            }
            return (bounds.x == other.bounds.x
                    && bounds.y == other.bounds.y
                    && bounds.width == other.bounds.width
                    && bounds.height == other.bounds.height
                    && index == other.index);
        }
    }

    /**
     * Sets unscaled defaults; the bounds fields stay null until attach.
     */
    public ComposeCtrl(SkinComponents components) {
        host2 = components;
        initialized = true;
        cursorPos = 0L;

        leftPad = padLeft;
        rightPad = padRight;
        charGap = mediumGap;
        apostropheGap = 6.0F;
        lineGap = 2.0F;
        textPaddingY = iconPadding;
        iconHeight = iconWidth;
        topMargin = 12.0F;
        bottomMargin = rowHeight;
        rightInset = deleteIconSize;
        // minWidth becomes 60 unscaled and is the side of the return button; maxHeight gets the
        // same value.
        minWidth = (float) boxSize * 5.0F;
        maxHeight = (float) boxSize * 5.0F;
        topInset = 0;
        bottomInset = 0;

        canvasCtrl = new QSCanvas();
        drawCanvas = new Canvas();

        // Routes canvasCtrl's drawing to the offscreen Canvas until drawItem supplies another
        // canvas.
        if (canvasCtrl.getCanvas() != drawCanvas) {
            canvasCtrl.bindCanvas(drawCanvas);
        }

        messageHandler = host2.getMessageHandler();
        charX = new ArrayList<>();
        lines = new ArrayList<>();
        caret = new CaretInfo();
        lastCaret = new CaretInfo();
        caretWidth = 3.0F;
        text2 = "";
        cursorPos = 0L;
        caretPos = 0L;
    }

    /**
     * Turns a touch into a caret change. subType 1 events classify the touch and may start a
     * handle drag, and subType 3 ends a drag. While composing, a release on the return button
     * leaves composing, and drags and taps move the caret through locateCaret. While idle, a
     * subType 3 tap on the text may enter composing. Any resulting caret index is sent to the host
     * as a gesture.
     */
    @Override
    public int handleEvent(int eventType, int subType, int id, Object obj) {
        CaretInfo hitCaret = new CaretInfo();
        // obj must be a PixelPoint; it is compared directly with the layout rectangles.
        PixelPoint pt = (PixelPoint) obj;
        boolean notifyEditor = true;

        if (subType != 1) {
            // subType 3 ends any drag and restores the normal return button image.
            if (subType == 3) {
                dragging = false;
                updateClearIcon(false);
            }
        } else {
            // a touch on the caret handle starts dragging the caret
            if (touchArea.containsPoint(pt.x, pt.y)) {
                // Only the first event of a drag records the origin, so later moves keep measuring
                // from the same press.
                if (!dragging) {
                    downPoint.x = pt.x;
                    downPoint.y = pt.y;
                    dragOrigin.x = (int) (caret.bounds.x + caret.bounds.width / 2.0F);
                    dragOrigin.y = (int) (caret.bounds.y + caret.bounds.height / 2.0F);
                }
                dragging = true;
                touchState = touchNone;
            } else if (lines.size() > 0) {
                // Other touches count as taps on the text only once buildLines has produced lines.
                touchState = touchScroll;
            }

            // Checked last, so a press on the return button wins over both the handle case and the
            // text case.
            if (getClearRect().containsPoint(pt.x, pt.y)) {
                touchState = touchDrag;
            }
        }

        int caretIdx = -1;
        boolean exitComposing;

        if (composing) {
            // A touch on the return button that started there highlights it; only its subType 3
            // leaves composing.
            if (getClearRect().containsPoint(pt.x, pt.y) && touchState == touchDrag) {
                exitComposing = subType == 3;
                updateClearIcon(true);
            } else if (dragging) {
                // Moves the target by the finger's offset. For example, pressing 10 px right of
                // the caret centre and sliding 30 px further right targets a point 30 px right of
                // the original caret centre.
                PixelPoint moved = new PixelPoint();
                moved.x = dragOrigin.x + (pt.x - downPoint.x);
                moved.y = dragOrigin.y + (pt.y - downPoint.y);
                hitCaret = locateCaret(moved, 0);
                exitComposing = false;
            } else {
                // Outside a drag, only subType 1 is acted on; other events return without
                // notifying.
                if (subType != 1) {
                    return 0;
                }
                // Taps on the text use locateCaret's band search; a touch classified any other way
                // leaves hitCaret invalid.
                if (touchState == touchScroll) {
                    hitCaret = locateCaret(pt, 2);
                }
                exitComposing = false;
            }
        } else if (subType == 3) {
            // Idle taps only matter on release. findCursorIndex returns -1 outside the text, which
            // blocks entering composing below.
            caretIdx = findCursorIndex(pt);
            exitComposing = false;
        } else {
            exitComposing = false;
        }

        CloudCandManager cloud = host2.getCloudCandidates();

        if (composing) {
            // Leaving composing reports the text length as the caret, which puts it at the end,
            // and shows the cloud candidates again.
            if (exitComposing) {
                composing = false;
                cloud.setLayoutHidden(false);
                needsRefresh = true;
                dirty2 = true;
                caretIdx = text2.length();
            } else {
                // An invalid hit keeps the current caret.
                if (hitCaret.isValid()) {
                    caret.copyFrom(hitCaret);
                }

                // An unchanged caret is resent only when its index equals the text length;
                // anywhere else nothing is sent.
                if (caret.equalsTo(lastCaret)) {
                    if (text2 == null || text2.length() != caret.index) {
                        notifyEditor = false;
                    } else {
                        lastCaret.copyFrom(caret);
                        caretIdx = caret.index;
                    }
                } else {
                    lastCaret.copyFrom(caret);
                    caretIdx = caret.index;
                }
            }
        } else {
            // Entering composing needs unlocked input, session status 2 or 3, temp mode 4 or 1,
            // the flag's 4 bit clear and a tapped index. Only a subType 3 tap inside the text
            // supplies that index, so other idle events end with notifyEditor false.
            int status = host2.getViewConfig().getSession().getStatus();
            short tempMode = host2.getViewConfig().getSession().getContext().GetInfoContext().mTempMode;
            long flag = host2.getViewConfig().getSession().getContext().GetInfoContext().mFlag;

            if (!host2.getInputController().isInputLocked()
                    && (status == 2 || status == 3)
                    && (tempMode == 4 || tempMode == 1)
                    && (4L & flag) == 0L
                    && caretIdx >= 0) {
                composing = true;
                needsRefresh = true;
                dirty2 = true;

                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b106");

                // The pen hint is switched off the first time composing starts, and the setting is
                // written so that layoutIdle keeps it off.
                if (showPenIcon) {
                    showPenIcon = false;
                    SettingsManager.getInstance().setComposePenHint(showPenIcon);
                    SettingsManager.getInstance().hasPendingWrites(1);
                }
            } else {
                notifyEditor = false;
            }
        }

        // Tells the proxy whether composing is active, then sends callback 1014 with pressIndex
        // 147 and the caret index in pressLock.
        if (notifyEditor && messageHandler != null) {
            IMProxy.inComposingEditor(composing);

            GestureState gestureState = new GestureState();
            gestureState.pressCount = 2;
            gestureState.pressIndex = 147;
            gestureState.pressLock = caretIdx;
            gestureState.releaseLock = 0;

            messageHandler.handleCallback(1014, 2, gestureState);
        }

        return 0;
    }

    /**
     * Swaps in the tinted return button image for the pressed or released state and outlines its
     * rect on canvasCtrl.
     */
    private void updateClearIcon(boolean isDown) {
        returnIcon = getReturnIcon(isDown);
        canvasCtrl.strokeRect(clearBounds);
        canvasCtrl.save();
    }

    /**
     * Asks the host to move the caret one step. stateIdle sends code 187 and is ignored at
     * position 0; any other value sends 148 and is ignored at the end of the text. The current
     * caretPos goes to the proxy first; caretPos itself changes only later, through recordEvent.
     */
    @Override
    public void setStateValue(int direction) {
        int arrowType = -1;
        long targetPos;
        if (direction == stateIdle) {
            arrowType = 187;
            targetPos = caretPos;
            if (targetPos <= 0L) {
                return;
            }
        } else {
            arrowType = 148;
            targetPos = caretPos;
            if (targetPos >= text2.length()) {
                return;
            }
        }

        if (messageHandler != null) {
            IMProxy.setComposerCaretPos(caretPos);

            GestureState gestureState = new GestureState();
            gestureState.pressCount = 2;
            gestureState.pressIndex = arrowType;
            gestureState.pressLock = 0;
            gestureState.releaseLock = 0;

            messageHandler.handleCallback(1014, 2, gestureState);
        }
    }

    /**
     * Adopts the given canvas for all later drawing and measuring, then lays out and draws the
     * text. Afterwards it adds the caret, handle and return button when composing, or the pen hint
     * when idle. Nothing is drawn when the skin drawer's version of the text is empty.
     */
    @Override
    public void drawItem(Object obj, FloatRect rect, IQSCanvas canvas) {
        canvasRef = canvas;
        canvasCtrl = canvas;
        hostView = canvas.getView();

        String filtered = host2.getSkinDrawer().getStringValue(text2);

        if (TextUtils.isEmpty(filtered)) {
            return;
        }

        prepareLayout();

        if (composing) {
            // The engine's caret index takes precedence over the one last drawn.
            if (caretPos != caret.index) {
                syncCaret();
            }

            // The bar follows the blink phase, but the handle and return button are drawn on every
            // paint.
            if (caretVisible) {
                drawCaret(canvasRef);
            }

            drawCaretIcon(canvasRef);
            drawCursorBar(canvasRef, false);
        } else {
            drawPenIcon(canvasRef);
        }
    }

    @Override
    public void refreshState() {
        updateBounds();
    }

    /**
     * Moves caret and lastCaret to the engine's caretPos using the current line layout. An index
     * outside the text or beyond charX leaves both unchanged and caretMoved still set.
     */
    private void syncCaret() {
        CaretInfo info = caretInfoAt((int) caretPos);
        if (info != null && info.isValid()) {
            caret.copyFrom(info);
            lastCaret.copyFrom(caret);
            caretMoved = false;
        }
    }

    /**
     * Layout comes first, so lines and charX match the current text before syncCaret reads them.
     */
    private void prepareLayout() {
        if (composing) {
            layoutComposing();
        } else {
            layoutEditing();
        }

        if (caretMoved && composing) {
            syncCaret();
        }
    }

    /**
     * Draws the background over the full five-line page, then the characters; pageBounds must
     * already have been set by layoutExpanded.
     */
    private void layoutComposing() {
        drawCtrlAt(pageBounds);
        buildLines(true);
    }

    /**
     * Recomputes sizes for the current mode; reached from refreshState and setPosition.
     */
    private void updateBounds() {
        if (composing) {
            layoutExpanded();
        } else {
            layoutIdle();
        }
    }

    /**
     * Sizes the idle line without touching textArea or showPenIcon. Width is the text plus
     * paddings, capped at the available width; height is the text plus insets, but at least the
     * height of defaultBounds. Text 100 wide with paddings 12 and 12 on a 1080 screen gives 124; a
     * text height of 30 against a default of 40 gives 40.
     */
    public void computeBounds() {
        CellSize size = measureLayout(false);
        int availableW = getAvailableWidth();

        textBounds.x = 0.0F;
        textBounds.y = 0.0F;
        textBounds.width = size.width + leftPad + getTextPadding();
        float maxW = availableW;
        textBounds.width = (int) ((textBounds.width < maxW) ? textBounds.width : maxW);
        textBounds.height = size.height + topInset + bottomInset;
        textBounds.height = (int) ((textBounds.height > defaultBounds.height) ? textBounds : defaultBounds).height;

        bounds.width = normalBounds.width = textBounds.width;
        bounds.height = normalBounds.height = textBounds.height;
    }

    /**
     * Right padding of the text: the pen icon's width while the hint is shown, rightPad otherwise.
     */
    private float getTextPadding() {
        return showPenIcon ? penIconSize : rightPad;
    }

    /**
     * Draws the background at textBounds, then the text, then the correction marks over it.
     */
    private void layoutEditing() {
        drawCtrlAt(textBounds);
        layoutText();
        drawIcons(canvasCtrl);
    }

    /**
     * Sizes the idle line: decides whether the pen hint shows, measures the text, caps the width
     * and derives textArea. Empty text leaves every size unchanged.
     */
    private void layoutIdle() {
        if (text2 == null || text2.length() == 0) {
            return;
        }

        ImeSessionHolder sessionHolder = host2.getViewConfig();
        ImeSession session = sessionHolder.getSession();
        int status = -1;
        short tempMode = -1;
        long flag = 0L;

        if (session != null) {
            tempMode = session.getContext().GetInfoContext().mTempMode;
            flag = session.getContext().GetInfoContext().mFlag;
            status = session.getStatus();
        }

        boolean isSuggestBoardMode = host2.getInputController().isInputLocked();

        // The pen hint is hidden unless the session has status 2 or 3 with temp mode 4 or 1, the
        // flag's 4 bit is clear, input is not locked and the animator is not showing. Otherwise
        // the stored setting decides.
        if (status != 2 && status != 3
                || tempMode != 4 && tempMode != 1
                || (4L & flag) != 0L
                || isSuggestBoardMode
                || host2.getAnimator().isShowing()) {
            showPenIcon = false;
        } else {
            showPenIcon = SettingsManager.getInstance().isComposePenHint();
        }

        CellSize size = measureLayout(false);

        float maxW;
        // When the session's status equals the session id and that id is neither 30 nor 34, the
        // line may use only 137/288 of the width. For 1080 that is 513 after the cast, and 483
        // after subtracting the pen size of 30.
        if (session != null && session.getStatus() == sessionHolder.getSessionId()
                && sessionHolder.getSessionId() != 30
                && sessionHolder.getSessionId() != 34) {
            maxW = (int) (getAvailableWidth() * 137 / 288.0F) - penIconSize;
        } else {
            maxW = getAvailableWidth() - penIconSize;
        }

        textBounds.x = 0.0F;
        textBounds.y = 0.0F;
        textBounds.width = size.width + leftPad + getTextPadding();
        textBounds.width = (int) ((textBounds.width < maxW) ? textBounds.width : maxW);
        textBounds.height = size.height + topInset + bottomInset;
        textBounds.height = ((textBounds.height > defaultBounds.height) ? textBounds : defaultBounds).height;

        // textArea is the frame minus leftPad, the right padding and the insets. A 483 frame with
        // leftPad 12 and the pen hint shown gives 441.
        textArea.x = leftPad;
        textArea.y = topInset;
        textArea.width = textBounds.width - leftPad - getTextPadding();
        textArea.height = textBounds.height - topInset - bottomInset;

        if (penIconSize != bounds.height) {
            dirty2 = true;
        }

        bounds.width = normalBounds.width = textBounds.width;
        bounds.height = normalBounds.height = textBounds.height;
    }

    /**
     * Draws the idle text into textArea and records displayText, highlightIndex and
     * remainderOffset for hit testing and mark placement.
     */
    private void layoutText() {
        applyCtrlStyle(normalCtrlId);

        highlightIndex = -1;
        remainderOffset = 0.0F;

        if (text2 == null || text2.length() <= 0) {
            return;
        }

        // Recomputes the narrow cap from layoutIdle; the equality test below holds when the frame
        // width landed on that cap.
        float availW = (int) (getAvailableWidth() * 137 / 288.0F) - penIconSize;

        // text wider than the half-width box is shown with a leading ellipsis
        if (textArea.width == availW - leftPad - getTextPadding()) {
            int len = text2.length();
            int start = 1;

            // Drops one leading character at a time until '...' plus the rest fits. For abcdef the
            // tries are '...bcdef', then '...cdef', and so on; the first one that fits is drawn
            // and its start index kept. If none fits, nothing is drawn.
            while (start < len) {
                String truncated = "..." + text2.substring(start);
                CellSize size = canvasCtrl.measureTextLayout(truncated, null);

                if (size.width <= textArea.width) {
                    canvasCtrl.drawTextScaled(truncated, textArea, 1.0F);
                    displayText = truncated;
                    highlightIndex = start;
                    remainderOffset = textArea.width
                            - canvasCtrl.measureTextLayout(truncated, null).width;
                    break;
                }

                start++;
            }
        } else {
            // Text before cursorPos is drawn in the focus style and the rest in the normal style,
            // which is applied again before the second part.
            if (cursorPos > 0L) {
                String before = text2.substring(0, (int) cursorPos);
                String after = text2.substring((int) cursorPos);
                applyCtrlStyle(focusCtrlId);

                canvasCtrl.drawTextPair(null, before, textArea);

                applyCtrlStyle(normalCtrlId);

                canvasCtrl.drawTextPair(before, after, textArea);
            } else {
                canvasCtrl.drawText(text2, textArea);
            }

            displayText = text2;
        }
    }

    /**
     * Sizes the composing page; one line holds the scaled text height, the insets and the handle
     * room. Text 40 high with insets 0, textPaddingY 12 and iconHeight 22 gives lines of 74 and a
     * page 370 high. buildLines then fills lines and charX and sets the height without drawing.
     */
    private void layoutExpanded() {
        CellSize size = measureLayout(true);
        lineHeight = (int) (size.height + topInset + bottomInset + textPaddingY + iconHeight);

        int w = getAvailableWidth();
        int h = lineHeight * 5;
        pageBounds = new FloatRect(0.0F, 0.0F, w, h);

        buildLines(false);
    }

    /**
     * Wraps text2 into at most five lines inside the rectangles from getLineRect, fills charX and
     * lines, and sets bounds to the height used. When forMeasure is true, each fitting character
     * is also drawn. The style switches from focus to normal at cursorPos, and both are enlarged
     * by scaleRenderer.
     */
    protected void buildLines(boolean forMeasure) {
        charX.clear();
        lines.clear();

        LineRange currentLine = new LineRange();

        if (text2 == null || text2.length() <= 0) {
            return;
        }

        applyCtrlStyle(focusCtrlId);
        TextStyle style = getCtrlStyle(1);
        TextStyle focusStyle = scaleRenderer(style);

        FloatRect rect = getLineRect(0);
        currentLine.start = 0;
        currentLine.line = 0;

        // Each line starts lineGap / 2 in from its rectangle.
        rect.x = (float) ((double) rect.x + lineGap / 2.0D);
        rect.width = (float) ((double) rect.width - lineGap / 2.0D);

        int lineIndex = 0;

        for (int ci = 0; ci < text2.length(); ci++) {
            if (ci == cursorPos) {
                applyCtrlStyle(normalCtrlId);
                style = getCtrlStyle(0);
                focusStyle = scaleRenderer(style);
            }

            String charStr = "" + text2.charAt(ci);
            // A character fits only if its width is less than the room left; the spacing after it
            // is subtracted but not tested. With 100 of room, characters 30 wide and a gap of 5,
            // two fit: the room goes from 100 to 65, then to 30, and the third character fails 30
            // < 30.
            int charW = measureText(charStr, focusStyle).width;

            float spacing = getCharSpacing(ci);
            float totalRequired = charW;

            if (totalRequired < rect.width) {
                if (forMeasure) {
                    canvasCtrl.drawTextPair(null, charStr, rect);
                }

                rect.x = rect.x + spacing + totalRequired;
                rect.width = rect.width - spacing - totalRequired;
                // One entry per placed character, so charX stays indexed like text2.
                charX.add((int) rect.x);
            } else {
                // Closes the current line at the previous character and opens the next line at
                // this one.
                lineIndex++;
                currentLine.end = ci - 1;
                lines.add(currentLine);

                currentLine = new LineRange();
                currentLine.start = ci;
                currentLine.line = lineIndex;

                rect = getLineRect(lineIndex);

                // There is no sixth line, so layout stops here with the remaining characters
                // unplaced and the height left unchanged.
                if (rect == null) {
                    return;
                }

                rect.x = (float) ((double) rect.x + lineGap / 2.0D);
                rect.width = (float) ((double) rect.width - lineGap / 2.0D);
                // retry the same character on the new line
                ci--;
            }
        }

        // Closes the last open line at the final character.
        if (lines.size() == 0 || lines.get(lines.size() - 1).end < text2.length()) {
            currentLine.end = text2.length() - 1;
            lines.add(currentLine);
        }

        // The height covers every line plus the top and bottom margins: two lines of 74 with
        // margins 12 and 40 give 200.
        float totalH = lineHeight * (lineIndex + 1) + topMargin + bottomMargin;
        totalH = (int) totalH;

        float newH = totalH;
        if (newH != bounds.height) {
            dirty2 = true;
        }

        bounds.width = normalBounds.width = getAvailableWidth();
        normalBounds.height = newH;
        bounds.height = newH;
    }

    /**
     * Draws the return button image at the rect from getClearRect, loading the plain image if no
     * tinted one has replaced it.
     */
    private void drawCursorBar(IQSCanvas canvas, boolean focus) {
        if (returnIcon == null) {
            returnIcon = host2.getComponentRegistry().getImageManager().loadSkinBitmap("compose_edit_return.png");
        }

        FloatRect rect = getClearRect();
        canvas.drawBitmap(rect.x, rect.y, rect.width, rect.height, returnIcon);
    }

    /**
     * Tints the return image once per state: blue under the default skin, otherwise a color from
     * one of the two text regions. Each copy is built once and reused.
     */
    private Bitmap getReturnIcon(boolean focused) {
        if (returnIcon == null) {
            returnIcon = host2.getComponentRegistry().getImageManager().loadSkinBitmap("compose_edit_return.png");
        }

        if (focused) {
            if (returnIconFocus == null) {
                int color = BoardSwitches.defaultSkinActive ? 0xFF3399FF : getCtrlColor(normalCtrlId);
                returnIconFocus = BitmapHelper.tintBitmap(returnIcon, color);
            }
            return returnIconFocus;
        } else {
            if (returnIconNormal == null) {
                int color = BoardSwitches.defaultSkinActive ? 0xFF666A78 : getCtrlColor(focusCtrlId);
                returnIconNormal = BitmapHelper.tintBitmap(returnIcon, color);
            }
            return returnIconNormal;
        }
    }

    /**
     * Draws the pen hint at the top right of the idle frame, under the same session conditions
     * that allow entering composing. A missing session or context shows up as a
     * NullPointerException, and drawing is skipped.
     */
    private void drawPenIcon(IQSCanvas canvas) {
        int status;
        short tempMode;
        long flag;

        try {
            status = host2.getViewConfig().getSession().getStatus();
            tempMode = host2.getViewConfig().getSession().getContext().GetInfoContext().mTempMode;
            flag = host2.getViewConfig().getSession().getContext().GetInfoContext().mFlag;
        } catch (NullPointerException e) {
            return;
        }

        boolean isSuggestBoardMode = host2.getInputController().isInputLocked();

        if (status != 2 && status != 3
                || tempMode != 4 && tempMode != 1
                || (4L & flag) != 0L
                || isSuggestBoardMode) {
            return;
        }

        if (!showPenIcon) {
            return;
        }

        FloatRect rect = getPenRect();
        Bitmap icon = getPenBitmap();
        canvas.drawBitmapMasked(rect.x, rect.y, rect.width, rect.height, icon);
    }

    /**
     * Returns the pen image, tinted with tintColor on custom or dark skins. Tinted copies are
     * cached in the image manager under the name plus the color in hex, such as
     * icon_compose_pen.pngff000000 for the default tintColor.
     */
    private Bitmap getPenBitmap() {
        Bitmap icon = host2.getComponentRegistry().getImageManager().loadSkinBitmap("icon_compose_pen.png");

        if (SkinManager.isCustomSkin || SkinManager.getInstance().isDarkSkin()) {
            String cacheKey = "icon_compose_pen.png" + Integer.toHexString(tintColor);
            Bitmap cached = host2.getComponentRegistry().getImageManager().loadSkinBitmap(cacheKey);

            if (cached == null) {
                icon = BitmapHelper.tintBitmap(icon, tintColor);
                host2.getComponentRegistry().getImageManager().putBitmap(cacheKey, icon);
            } else {
                icon = cached;
            }
        }

        return icon;
    }

    /**
     * Draws correction marks over the idle text. The composer supplies a count, a character index
     * for each mark and a mark kind. Marks are placed by measuring the text to the right of the
     * marked character, because a shortened line keeps only the tail of text2.
     */
    private void drawIcons(IQSCanvas canvas) {
        ComposingText composing = IMAdaptSogou.getInstance().getComposer();
        // No composer or a zero count means there is nothing to mark; the setting can also turn
        // marks off.
        if (composing == null || composing.correctMarkType == 0) {
            return;
        }

        if (!SettingsManager.getInstance().isCorrectionMarkEnabled()) {
            return;
        }

        int status;
        short tempMode;
        long flag;

        try {
            status = host2.getViewConfig().getSession().getStatus();
            tempMode = host2.getViewConfig().getSession().getContext().GetInfoContext().mTempMode;
            flag = host2.getViewConfig().getSession().getContext().GetInfoContext().mFlag;
        } catch (NullPointerException e) {
            return;
        }

        // Marks need status 2 or 3, or status 4 while the composer's lock state is on, plus temp
        // mode 1 or 4 and the flag's 4 bit clear.
        if (status != 2 && status != 3 && (status != 4 || !IMAdaptSogou.getInstance().getlPinyinLockState())
                || tempMode != 1 && tempMode != 4
                || (4L & flag) != 0L) {
            return;
        }

        // Uses the icon font and an unscaled copy of the normal style, so the cached style stays
        // unchanged.
        Typeface iconFont = host2.getComponentRegistry().getFontManager().loadTypeface("QSIcon");
        TextStyle style = getCtrlStyle(0);
        TextStyle iconStyle = copyRenderer(style);
        canvas.setFont(iconStyle, iconFont);
        canvas.setTypeface("QSIcon", iconFont);

        int iconColor = SkinManager.getInstance().getToolboardConfig().getMarkIconColor();
        int markCount = composing.correctMarkType;
        // Mark indices count from cursorPos, so only the part after it is matched against the
        // display.
        String showText = (cursorPos > 0L) ? text2.substring((int) cursorPos) : text2;

        for (int i = 0; i < markCount; i++) {
            FloatRect dst = new FloatRect();
            int markIndex = composing.markTypes.get(i);

            // Stops at the first mark that lies past the end of that part or inside the dropped
            // head of a shortened line.
            if (markIndex >= showText.length() || highlightIndex > markIndex + cursorPos) {
                break;
            }

            int markType = composing.markPositions.get(i);
            // The offset from the end is the same in both strings. With showText nihao and a mark
            // at 2, endOff is 3; for displayText '...hao', startIdx is 3, which is the h.
            int endOff = showText.length() - markIndex;
            int startIdx = displayText.length() - endOff;

            switch (markType) {
                case 0: {
                    // wrong mark
                    String left = displayText.substring(startIdx);
                    String right = displayText.substring(startIdx + 1);
                    int totalW = measureSingle(left).width;
                    int rightW = measureSingle(right).width;

                    Bitmap bm = loadTintedBitmap("icon_compose_wrong.png", iconColor);
                    // Centres the icon over the marked character: the right edge, minus the text
                    // after it, minus half the character, minus half the icon, minus half the
                    // unused width. With textArea at 12 and 200 wide, 40 of text after, a
                    // character 20 wide, a 28 icon and no remainder: 12 + 200 - 40 - 10 - 14 =
                    // 148.
                    dst.x = textArea.x + textArea.width - rightW - (totalW - rightW) * 0.5F
                            - deleteIconSize * 0.5F - remainderOffset * 0.5F;
                    dst.y = (float) (textArea.y + wrongIconSize * 0.2);
                    dst.width = deleteIconSize;
                    dst.height = wrongIconSize;
                    canvasCtrl.drawBitmap(dst.x, dst.y, dst.width, dst.height, bm);
                    break;
                }
                case 1: {
                    // delete mark
                    String left = displayText.substring(startIdx);
                    String right = displayText.substring(startIdx + 1);
                    int totalW = measureSingle(left).width;
                    int rightW = measureSingle(right).width;

                    Bitmap bm = loadTintedBitmap("icon_compose_delete.png", iconColor);
                    dst.x = textArea.x + textArea.width - rightW - (totalW - rightW) * 0.5F
                            - deleteIconSize * 0.5F - remainderOffset * 0.5F;
                    dst.y = (float) (textArea.y + wrongIconSize * 0.2);
                    dst.width = deleteIconSize;
                    dst.height = wrongIconSize;
                    canvasCtrl.drawBitmap(dst.x, dst.y, dst.width, dst.height, bm);
                    break;
                }
                case 2: {
                    // add mark
                    int leftW = measureSingle(displayText.substring(startIdx)).width;
                    Bitmap bm = loadTintedBitmap("icon_compose_add.png", iconColor);

                    // Centres the icon on the left edge of the marked character; at the very start
                    // it moves further left, by 0.6 of its width instead of 0.5.
                    if (startIdx == 0) {
                        dst.x = textArea.x + textArea.width - leftW
                                - 0.6F * addIconSize - remainderOffset * 0.5F;
                    } else {
                        dst.x = textArea.x + textArea.width - leftW
                                - addIconSize * 0.5F - remainderOffset * 0.5F;
                    }

                    dst.y = (float) (textArea.y + switchIconSize * 0.3);
                    dst.width = addIconSize;
                    dst.height = switchIconSize;
                    canvasCtrl.drawBitmap(dst.x, dst.y, dst.width, dst.height, bm);
                    break;
                }
                case 3: {
                    // switch mark
                    int leftW = measureSingle(displayText.substring(startIdx + 1)).width;
                    Bitmap bm = loadTintedBitmap("icon_compose_switch.png", iconColor);
                    dst.x = textArea.x + textArea.width - leftW
                            - deleteIconSize * 0.5F - remainderOffset * 0.5F;
                    dst.y = (float) (textArea.y + wrongIconSize * 0.2);
                    dst.width = deleteIconSize;
                    dst.height = wrongIconSize;
                    canvasCtrl.drawBitmap(dst.x, dst.y, dst.width, dst.height, bm);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Tinted variant of a skin image, created once for each name and color and cached in the image
     * manager under the name plus the hex color.
     */
    private Bitmap loadTintedBitmap(String name, int color) {
        String cacheKey = name + Integer.toHexString(color);
        Bitmap cached = host2.getComponentRegistry().getImageManager().loadSkinBitmap(cacheKey);

        if (cached == null) {
            Bitmap original = host2.getComponentRegistry().getImageManager().loadSkinBitmap(name);
            cached = BitmapHelper.tintBitmap(original, color);
            host2.getComponentRegistry().getImageManager().putBitmap(cacheKey, cached);
        }

        return cached;
    }

    /**
     * Gap after a character: apostropheGap when it or the next character is an apostrophe, charGap
     * otherwise, and 0 past the end. In xi'an, the i and the apostrophe get 6 and the a gets 5,
     * unscaled.
     */
    private float getCharSpacing(int charIndex) {
        if (text2 == null || text2.length() <= 0) {
            return 0.0F;
        }

        if (charIndex >= text2.length()) {
            return 0.0F;
        }

        if (charIndex < text2.length() && ("" + text2.charAt(charIndex)).equals("'")) {
            return apostropheGap;
        }

        int nextIdx = charIndex + 1;
        if (nextIdx < text2.length() && ("" + text2.charAt(nextIdx)).equals("'")) {
            return apostropheGap;
        }

        return charGap;
    }

    /**
     * Maps a tap on the idle line to a text2 index, the length of the longest prefix of
     * displayText no wider than the tap's offset. A tap before the first character gives -1. On a
     * shortened line the index is carried over by its distance from the end: with text2 abcdefgh,
     * display '...efgh' and a tap after '...ef' (5), the result is 8 - 2 = 6.
     */
    private int findCursorIndex(PixelPoint pt) {
        if (!textArea.containsPoint(pt.x, pt.y)) {
            return -1;
        }

        int idx = displayText.length();
        while (idx > 0) {
            String sub = displayText.substring(0, idx);
            // No style is passed, so the width uses whatever font the canvas currently holds.
            CellSize size = measureText(sub, null);

            if (size.width <= pt.x - textArea.x) {
                break;
            }
            idx--;
        }

        if (idx <= 0) {
            idx = -1;
        }

        if (!text2.equals(displayText)) {
            idx = text2.length() - (displayText.length() - idx);
        }

        return idx;
    }

    /**
     * Finds the caret for a touch on the wrapped lines. Mode 0 (drag) picks the line by dividing y
     * by lineHeight; mode 2 (tap) matches y against bands that reach most of the way into the
     * handle room below each line; other modes return an invalid caret. Within the line the caret
     * goes after the touched character, and x outside the line snaps it to the line's start or
     * end.
     */
    private CaretInfo locateCaret(PixelPoint pt, int mode) {
        CaretInfo caret = new CaretInfo();
        // x is shifted right by half of lineGap before it is compared with charX.
        int adjustedX = (int) (pt.x + lineGap / 2.0F);
        int caretIndex = -1;
        boolean prevLine = false;
        FloatRect targetRect;
        int lineIdx;

        if (mode != 0) {
            if (mode != 2) {
                return caret;
            }

            lineIdx = 0;
            while (true) {
                if (lineIdx >= lines.size()) {
                    lineIdx = -1;
                    break;
                }
                // With only one line, any y picks it.
                if (lines.size() == 1) {
                    lineIdx = 0;
                    break;
                }

                float free = lineHeight - (bottomInset + iconHeight + topInset + textPaddingY);
                float lo, hi;

                if (lineIdx == 0) {
                    lo = normalBounds.y;
                    hi = normalBounds.y + topMargin + (topInset + textPaddingY) + free + (lineHeight - free) * 0.9F;
                } else if (lineIdx == lines.size() - 1) {
                    lo = normalBounds.y + topMargin + (lineIdx - 1) * lineHeight + (topInset + textPaddingY)
                            + free + (lineHeight - free) * 0.9F;
                    hi = normalBounds.y + normalBounds.height;
                } else {
                    lo = normalBounds.y + topMargin + (lineIdx - 1) * lineHeight + (topInset + textPaddingY)
                            + free + (lineHeight - free) * 0.9F;
                    hi = normalBounds.y + topMargin + lineHeight * lineIdx + (topInset + textPaddingY)
                            + free + (lineHeight - free) * 0.9F;
                }

                if (pt.y >= lo && pt.y <= hi) {
                    break;
                }
                lineIdx++;
            }

            // A y outside every band gives no caret.
            if (lineIdx == -1) {
                return caret;
            }
        } else if (pt.y >= normalBounds.y && pt.y <= normalBounds.y + normalBounds.height) {
            float relY = pt.y - (normalBounds.y + topMargin);
            if (relY < 0.0F) {
                lineIdx = 0;
            } else if (relY >= 0.0F && relY <= normalBounds.height - topMargin - bottomMargin) {
                lineIdx = (int) (relY / lineHeight);
            } else {
                lineIdx = lines.size() - 1;
            }
        } else if (pt.y < normalBounds.y) {
            lineIdx = 0;
        } else {
            lineIdx = lines.size() - 1;
        }

        // Also clamps the mode 0 result, since relY / lineHeight can reach one row past the last
        // line.
        if (lineIdx > lines.size() - 1) {
            lineIdx = lines.size() - 1;
        }

        targetRect = getLineRect(lineIdx);

        if (targetRect.x <= pt.x && pt.x <= targetRect.x + targetRect.width) {
            int end = lines.get(lineIdx).end;

            // charX[ci] is the right edge plus gap of character ci, so the first entry beyond x
            // marks the touched character and the caret goes after it.
            for (int ci = lines.get(lineIdx).start; ci <= end; ci++) {
                if (charX.get(ci) > adjustedX) {
                    caretIndex = ci + 1;
                    break;
                }
            }

            if (caretIndex == -1) {
                caretIndex = lines.get(lineIdx).end + 1;
            }
        } else if (pt.x < targetRect.x) {
            // Left of any line after the first, the caret goes to the end of the line above and is
            // drawn on that line.
            if (lineIdx == 0) {
                caretIndex = 0;
            } else {
                caretIndex = lines.get(lineIdx - 1).end + 1;
                prevLine = true;
            }
        } else if (pt.x > targetRect.x + targetRect.width) {
            caretIndex = lines.get(lineIdx).end + 1;
        }

        if (prevLine) {
            targetRect = getLineRect(lineIdx - 1);
        }

        // The bar sits midway into the gap after the previous character: charX 105 with a gap of 5
        // gives x 102.5.
        if (caretIndex == 0) {
            caret.bounds.x = targetRect.x;
        } else {
            caret.bounds.x = charX.get(caretIndex - 1) - getCharSpacing(caretIndex - 1) / 2.0F;
        }

        caret.bounds.y = targetRect.y;
        caret.bounds.width = caretWidth;
        caret.bounds.height = targetRect.height;
        caret.index = caretIndex;

        return caret;
    }

    /**
     * Builds the caret rectangle for a text index from the current lines and charX. It returns
     * null for an index outside 0..length or one with no line, and an invalid caret when charX has
     * no entry for the previous character.
     */
    private CaretInfo caretInfoAt(int index) {
        CaretInfo info = new CaretInfo();

        if (index > text2.length() || index < 0) {
            return null;
        }

        int lineIdx = -1;

        if (index == 0) {
            lineIdx = 0;
        } else {
            for (int i = 0; i < lines.size(); i++) {
                // The caret after index - 1 belongs to the line that holds that character.
                if (index - 1 <= lines.get(i).end) {
                    lineIdx = i;
                    break;
                }
            }
        }

        if (lineIdx == -1) {
            return null;
        }

        FloatRect lineRect = getLineRect(lineIdx);

        if (index != 0) {
            if (charX.size() <= 0) {
                return info;
            }

            if (index - 1 >= charX.size()) {
                return info;
            }

            // Placed lineGap / 2 left of where the next character would start.
            info.bounds.x = charX.get(index - 1) - lineGap / 2.0F;
        } else {
            info.bounds.x = lineRect.x;
        }

        info.bounds.y = lineRect.y;
        info.bounds.width = caretWidth;
        info.bounds.height = lineRect.height;
        info.index = index;

        return info;
    }

    private FloatRect getLineRect(int line) {
        if (line >= 5) {
            return null;
        }

        FloatRect out = new FloatRect();
        FloatRect content = new FloatRect();

        out.x = 0.0F;
        out.y = lineHeight * line + 0 + topMargin;
        out.width = getAvailableWidth();
        out.height = lineHeight;

        content.x = out.x + leftPad;
        content.y = out.y + topInset + textPaddingY;

        if (line == 0) {
            content.width = out.width - leftPad - getTextPadding() - getClearRect().width;
        } else {
            content.width = out.width - leftPad - getTextPadding();
        }

        content.height = out.height - topInset - bottomInset - textPaddingY - iconHeight;

        return content;
    }

    /**
     * Square return button at the top right of the page, with side minWidth and x = available
     * width - side - rightInset, for example 1080 - 60 - 28 = 992. Returns null once lines reaches
     * six entries.
     */
    private FloatRect getClearRect() {
        if (lines.size() - 1 >= 5) {
            return null;
        }

        handleSize = (int) minWidth;

        clearBounds.x = getAvailableWidth() - handleSize - rightInset;
        clearBounds.y = topMargin;
        clearBounds.width = handleSize;
        clearBounds.height = handleSize;

        return clearBounds;
    }

    /**
     * Square pen hint at the top right of the idle frame.
     */
    private FloatRect getPenRect() {
        penBounds.x = textBounds.width - penIconSize;
        penBounds.y = 0.0F;
        penBounds.width = penIconSize;
        penBounds.height = penIconSize;
        return penBounds;
    }

    /**
     * Scales the three bounds by both factors and every length field by terra, then lays out
     * again. Values are multiplied in place, so each call scales the results of the previous one.
     * In fold layout the factors are first multiplied by the screen ratios, and a zero terra
     * leaves the lengths unchanged.
     */
    @Override
    public void setPosition(float terra, float evolve) {
        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            terra = terra * ScreenScaler.getHeightRatio();
            evolve = evolve * ScreenScaler.getWidthRatio();
        }

        if (normalBounds != null) {
            scaleBounds(normalBounds, terra, evolve);
        }

        if (bounds != null) {
            scaleBounds(bounds, terra, evolve);
        }

        if (defaultBounds != null) {
            scaleBounds(defaultBounds, terra, evolve);
        }

        if (terra != 0.0F) {
            this.leftPad = this.leftPad * terra;
            this.rightPad = this.rightPad * terra;
            this.caretWidth = this.caretWidth * terra;
            this.charGap = this.charGap * terra;
            this.apostropheGap = this.apostropheGap * terra;
            this.lineGap = this.lineGap * terra;
            this.textPaddingY = this.textPaddingY * terra;
            this.iconHeight = this.iconHeight * terra;
            this.topMargin = this.topMargin * terra;
            this.bottomMargin = this.bottomMargin * terra;
            this.rightInset = this.rightInset * terra;
            this.minWidth = this.minWidth * terra;
            this.maxHeight = this.maxHeight * terra;
            this.penIconSize = this.penIconSize * terra;
            this.deleteIconSize = this.deleteIconSize * terra;
            this.wrongIconSize = this.wrongIconSize * terra;
            this.addIconSize = this.addIconSize * terra;
            this.switchIconSize = this.switchIconSize * terra;
        }

        updateBounds();
    }

    /**
     * Returns the width the control may use. With the hardware keyboard hidden, the display width
     * is multiplied by the one-handed ratio when the floating keyboard is on, or by the portrait
     * ratio in portrait; 1080 with a ratio of 0.8 gives 864. Landscape without floating, and every
     * other configuration, keeps the full width.
     */
    private int getAvailableWidth() {
        int width = host2.getInputController().getDisplayWidth();
        Context context = host2.getContext();
        int hardKeys = context.getResources().getConfiguration().hardKeyboardHidden;
        int orientation = context.getResources().getConfiguration().orientation;

        if (hardKeys == Configuration.HARDKEYBOARDHIDDEN_YES && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (FloatingKeyboardController.isFloatingEnabled()) {
                width = (int) (host2.getInputController().getDisplayWidth()
                        * SettingsManager.getInstance().getOneHandLandWidth());
            }
        } else if (hardKeys == Configuration.HARDKEYBOARDHIDDEN_YES && orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = FloatingKeyboardController.isFloatingEnabled()
                    ? (int) (host2.getInputController().getDisplayWidth()
                            * SettingsManager.getInstance().getOneHandPortWidth())
                    : (int) (host2.getInputController().getDisplayWidth()
                            * SettingsManager.getInstance().getPortraitWidthRatio());
        }

        return width;
    }

    /**
     * Binds the control to its skin: looks up the compose panel's normal and focus text children
     * and takes their registry ids. It copies the normal child's bounds (offset by ctrl2's content
     * rectangle into bounds), adds the region's insets to the paddings and saves the result as
     * defaultBounds. Without the panel the 50 by 40 defaults stay.
     */
    @Override
    public void attach(SkinComponents components, IQSCtrl ctrl2) {
        host2 = components;
        ctrl = ctrl2;
        normalBounds = new FloatRect(0.0F, 0.0F, 50.0F, 40.0F);
        bounds = new FloatRect(normalBounds);
        ctrlType = IQSCtrl.QSCtrlType.QS_CTRL_COMPOSE.value;
        topInset = 0;
        bottomInset = 0;
        normalCtrlId = -1;

        PanelCtrl panel = host2.getSkinInfo().findControl("all_all_all_compose");

        if (panel != null) {
            QSStaticTextCtrl normalText = (QSStaticTextCtrl) panel.findChildByName(normalTextKey);

            if (normalText != null) {
                ElementRegistryImpl.Bitmask mask = host2.getComponentRegistry().getElementRegistry()
                        .lookup(normalText.getName());
                if (mask != null && mask.pairs != null) {
                    // The id is the second value of the first pair in the registry's mask for the
                    // child.
                    normalCtrlId = mask.pairs[0][1];
                }

                normalBounds = normalText.getBounds();
                bounds = new FloatRect(normalBounds);

                if (ctrl2 != null) {
                    bounds.x = normalBounds.x + ctrl2.getContentRect().x;
                    bounds.y = normalBounds.y + ctrl2.getContentRect().y;
                }
            }

            TouchRegionCtrl rgn = (TouchRegionCtrl) host2.getComponentRegistry().getElementRegistry()
                    .get(normalCtrlId);

            if (rgn != null) {
                Rect rect = rgn.getBounds();
                // Top and bottom are added as they are, while left and right are scaled for the
                // input controller first.
                topInset += rect.top;
                bottomInset += rect.bottom;
                leftPad += UiUtils.scaleDimension(host2.getInputController(), rect.left);
                rightPad += UiUtils.scaleDimension(host2.getInputController(), rect.right);
            }

            QSStaticTextCtrl focusText = (QSStaticTextCtrl) panel.findChildByName(focusTextKey);

            if (focusText != null) {
                ElementRegistryImpl.Bitmask mask = host2.getComponentRegistry().getElementRegistry()
                        .lookup(focusText.getName());
                if (mask != null && mask.pairs != null) {
                    focusCtrlId = mask.pairs[0][1];
                }
            }
        }

        // Taken after the skin lookup, so it holds the skin's size and later serves as the minimum
        // idle height.
        defaultBounds = new FloatRect(normalBounds);

        if (host2.getAnimator().isShowing()) {
            showPenIcon = false;
        } else {
            showPenIcon = SettingsManager.getInstance().isComposePenHint();
        }
    }

    /**
     * Receives new text, the cursor split and the caret index from the engine. It flags changes,
     * clamps cursorPos, updates the cloud candidate prefix, restarts the blink or leaves composing
     * on empty text, then reports bounds to the listener.
     */
    @Override
    public void recordEvent(String text, long cursor, long internalPos) {
        if (text == null) {
            return;
        }

        text = (text == null) ? "" : text;

        if (!text2.equals(text) || cursorPos != cursor || showPenIcon) {
            textChanged = true;
        }

        // While composing, a new caret index or changed text makes prepareLayout resync the caret.
        if (caretPos != internalPos || textChanged) {
            if (composing) {
                caretMoved = true;
            }
        }

        text2 = text;
        cursorPos = Math.min(cursor, text2.length());

        CloudCandManager cloud = host2.getCloudCandidates();
        String prefix = null;

        // The cloud prefix is the text before the cursor, ending in an apostrophe: text niha with
        // cursor 2 gives prefix ni' and rest ha. With cursor 0 the prefix is null.
        if (cursorPos > 0L) {
            prefix = text2.substring(0, (int) cursorPos);
            char last = prefix.charAt(prefix.length() - 1);
            if (last != '\'') {
                prefix += "'";
            }
            cloud.setPrefix(prefix);
            cloud.setPrefixText(text2.substring((int) cursorPos));
        } else {
            cloud.setPrefix(prefix);
        }

        caretPos = internalPos;

        if (composing) {
            // Each update shows the caret and restarts blinking after one second, so the caret
            // stays visible while the text is changing.
            caretVisible = true;

            if (text2.length() > 0) {
                handler.removeCallbacks(blinkTask);
                handler.postDelayed(blinkTask, 1000L);
            } else {
                // Empty text ends composing, recomputes the idle size and stops the blinking.
                composing = false;
                dirty2 = true;
                computeBounds();
                handler.removeCallbacks(blinkTask);
            }
        }

        if (listener != null) {
            listener.onRectChanged(this, bounds);
        }
    }

    /**
     * Returns the region's index value as a color, or opaque black when the id is not a touch
     * region.
     */
    public int getCtrlColor(int ctrlIndex) {
        ElementRegistry registry = host2.getComponentRegistry().getElementRegistry();
        LayoutItem item = registry.get(ctrlIndex);

        if (item != null && item instanceof TouchRegionCtrl) {
            TouchRegionCtrl rgn = (TouchRegionCtrl) item;
            return rgn.getIndex();
        }

        return 0xff000000;
    }

    /**
     * Makes ctrlIndex's region the canvas's current style: its font (enlarged while composing),
     * the font size from the region's index, and tintColor. Any later measuring with a null style
     * depends on this call. For unknown ids only the size is set, to the black value.
     */
    private void applyCtrlStyle(int ctrlIndex) {
        ElementRegistry registry = host2.getComponentRegistry().getElementRegistry();
        LayoutItem item = registry.get(ctrlIndex);

        CloudCandManager cloud = host2.getCloudCandidates();
        cloud.setIconColor(ctrlIndex);

        if (item != null && item instanceof TouchRegionCtrl) {
            TouchRegionCtrl rgn = (TouchRegionCtrl) item;
            normalStyle = host2.getComponentRegistry().getFontManager().getStyle(rgn.getLayer());

            if (normalStyle != null) {
                typeface = host2.getComponentRegistry().getFontManager().loadTypeface(normalStyle.getFontName());

                if (composing) {
                    canvasCtrl.setFont(scaleRenderer(normalStyle), typeface);
                } else {
                    canvasCtrl.setFont(normalStyle, typeface);
                }
            }

            canvasCtrl.setFontSize(rgn.getIndex());
            tintColor = rgn.getIndex();
        } else {
            canvasCtrl.setFontSize(0xff000000);
        }
    }

    /**
     * Returns a scaled copy so the cached style is never changed. A text size of 20 becomes 26 at
     * 1.3. The style must be a skin.render.TextStyle.
     */
    private com.tencent.qqpinyin.skin.render.TextStyle scaleRenderer(TextStyle style) {
        if (style == null) {
            return null;
        }

        com.tencent.qqpinyin.skin.render.TextStyle copy = com.tencent.qqpinyin.skin.render.TextStyle.getBaseStyle((com.tencent.qqpinyin.skin.render.TextStyle) style);
        float scale = renderScale;
        copy.setSize(copy.getSize() * scale);
        copy.setDefaultSize(copy.getShadowRadius() * scale);
        copy.setScale(copy.getLineSpacing() * scale);

        return copy;
    }

    /**
     * Unscaled copy, so callers may change it without touching the cached style.
     */
    private com.tencent.qqpinyin.skin.render.TextStyle copyRenderer(TextStyle style) {
        if (style == null) {
            return null;
        }

        com.tencent.qqpinyin.skin.render.TextStyle copy = com.tencent.qqpinyin.skin.render.TextStyle.getBaseStyle((com.tencent.qqpinyin.skin.render.TextStyle) style);
        copy.setSize(copy.getSize() * 1.0F);
        copy.setDefaultSize(copy.getShadowRadius() * 1.0F);
        copy.setScale(copy.getLineSpacing() * 1.0F);

        return copy;
    }

    /**
     * Returns the style for 0 (normal) or 1 (focus), looked up once and cached. It returns null
     * for other values, or when the id is not a touch region.
     */
    private TextStyle getCtrlStyle(int which) {
        switch (which) {
            case 0:
                int id0 = normalCtrlId;
                if (normalStyleCache == null) {
                    ElementRegistry reg = host2.getComponentRegistry().getElementRegistry();
                    LayoutItem item = reg.get(id0);

                    if (item != null && item instanceof TouchRegionCtrl) {
                        TouchRegionCtrl rgn = (TouchRegionCtrl) item;
                        normalStyleCache = host2.getComponentRegistry().getFontManager().getStyle(rgn.getLayer());
                    }
                }
                return normalStyleCache;

            case 1:
                int id1 = focusCtrlId;
                if (focusStyleCache == null) {
                    ElementRegistry reg = host2.getComponentRegistry().getElementRegistry();
                    LayoutItem item = reg.get(id1);

                    if (item != null && item instanceof TouchRegionCtrl) {
                        TouchRegionCtrl rgn = (TouchRegionCtrl) item;
                        focusStyleCache = host2.getComponentRegistry().getFontManager().getStyle(rgn.getLayer());
                    }
                }
                return focusStyleCache;

            default:
                return null;
        }
    }

    private CellSize measureText(String text, TextStyle style) {
        return canvasCtrl.measureTextLayout(text, style);
    }

    /**
     * Measures the whole text as one line: width is the sum of the normal tail and the focus head,
     * height the larger of the two. A head of 40 by 30 and a tail of 60 by 32 give 100 by 32.
     * large switches to the enlarged styles.
     */
    private CellSize measureLayout(Boolean large) {
        String afterText;
        String beforeText;

        if (cursorPos > 0L) {
            beforeText = text2.substring(0, (int) cursorPos);
            afterText = text2.substring((int) cursorPos);
        } else {
            beforeText = "";
            afterText = text2;
        }

        applyCtrlStyle(normalCtrlId);

        TextStyle styleA, styleB;

        if (large) {
            styleA = scaleRenderer(getCtrlStyle(0));
            styleB = scaleRenderer(getCtrlStyle(1));
        } else {
            styleA = getCtrlStyle(0);
            styleB = getCtrlStyle(1);
        }

        CellSize result = new CellSize(0, 0);

        CellSize sizeA = canvasCtrl.measureTextLayout(afterText, styleA);
        result.width = result.width + sizeA.width;
        result.height = result.height + sizeA.height;

        CellSize sizeB = canvasCtrl.measureTextLayout(beforeText, styleB);
        result.width = result.width + sizeB.width;
        result.height = result.height > sizeB.height ? result.height : sizeB.height;

        return result;
    }

    /**
     * Width of text in the cached normal style. It also sets the canvas font the way
     * applyCtrlStyle does, but leaves tintColor and the font size alone.
     */
    private CellSize measureSingle(String text) {
        ElementRegistry registry = host2.getComponentRegistry().getElementRegistry();
        LayoutItem item = registry.get(normalCtrlId);

        CloudCandManager cloud = host2.getCloudCandidates();
        cloud.setIconColor(normalCtrlId);

        if (item != null && item instanceof TouchRegionCtrl) {
            TouchRegionCtrl rgn = (TouchRegionCtrl) item;
            normalStyle = host2.getComponentRegistry().getFontManager().getStyle(rgn.getLayer());

            if (normalStyle != null) {
                typeface = host2.getComponentRegistry().getFontManager().loadTypeface(normalStyle.getFontName());

                if (composing) {
                    canvasCtrl.setFont(scaleRenderer(normalStyle), typeface);
                } else {
                    canvasCtrl.setFont(normalStyle, typeface);
                }
            }
        }

        TextStyle style = getCtrlStyle(0);
        CellSize size = new CellSize(0, 0);
        CellSize measured = canvasCtrl.measureTextLayout(text, style);
        size.width = size.width + measured.width;
        size.height = size.height + measured.height;

        return size;
    }

    /**
     * Draws one skin element by id with an alpha of 255, or with the one-handed alpha when
     * floating. The element's getWidth value picks the path: 6 draws with the image manager, 4
     * draws a rounded rectangle with a background color, and anything else draws with the item
     * list. Returns false for unknown ids.
     */
    protected boolean drawCtrl(int ctrlId, FloatRect rect) {
        DrawElement element = host2.getComponentRegistry().getItemList().getItem(ctrlId);

        if (element == null) {
            return false;
        }

        int alpha = 255;

        if (FloatingKeyboardController.isFloatingEnabled()) {
            alpha = (int) (SettingsManager.getInstance().getOneHandAlpha() * 255.0F);
        }

        element.setState(alpha);

        int drawType = element.getWidth();

        if (drawType == 6) {
            return element.draw(canvasCtrl, rect, host2.getComponentRegistry().getImageManager());
        }

        if (drawType == 4) {
            // The background is translucent black; when floating, only the alpha byte is set, so
            // 0.5 gives 127 shifted up, which is 0x7F000000.
            int bgColor = 0xD8000000;

            if (FloatingKeyboardController.isFloatingEnabled()) {
                int alphaVal = (int) (SettingsManager.getInstance().getOneHandAlpha() * 255.0F) << 24;
                bgColor = alphaVal;
            }

            return ((QSRoundRect) element)
                    .drawWithAlpha(canvasCtrl, rect, host2.getComponentRegistry().getItemList(), bgColor);
        }

        return element.draw(canvasCtrl, rect, host2.getComponentRegistry().getItemList());
    }

    /**
     * Draws the region's two layers, getLevel then getImageId, so the second lands on top. Simple
     * skins use the focus region's layers while composing.
     */
    protected void drawCtrlAt(FloatRect rect) {
        ElementRegistry registry = host2.getComponentRegistry().getElementRegistry();
        LayoutItem item = registry.get(normalCtrlId);

        if (SkinManager.isSimpleSkin) {
            if (composing) {
                item = registry.get(focusCtrlId);
            } else {
                item = registry.get(normalCtrlId);
            }
        }

        if (item != null && item instanceof TouchRegionCtrl) {
            TouchRegionCtrl rgn = (TouchRegionCtrl) item;
            int normal = rgn.getLevel();
            int fill = rgn.getImageId();
            drawCtrl(normal, rect);
            drawCtrl(fill, rect);
        }
    }

    /**
     * Fills the caret bar with the normal region's color, or blue under the default skin, passed
     * through the night filter; an invalid caret draws nothing.
     */
    protected void drawCaret(IQSCanvas canvas) {
        int caretColor = tintColor;
        ElementRegistry registry = host2.getComponentRegistry().getElementRegistry();
        LayoutItem item = registry.get(normalCtrlId);

        if (item != null && item instanceof TouchRegionCtrl) {
            TouchRegionCtrl rgn = (TouchRegionCtrl) item;
            caretColor = rgn.getIndex();
        }

        if (caret.isValid()) {
            caretColor = BoardSwitches.isDefaultSkinActive() ? 0xFF3399FF : caretColor;
            caretColor = NightModeFilter.tintColor(caretColor);
            canvas.setColor(caretColor);
            canvas.fillRect(caret.bounds);
        }
    }

    /**
     * Draws the handle under the caret and sets touchArea, which is larger than the drawn shape.
     */
    protected void drawCaretIcon(IQSCanvas canvas) {
        int tintColor = this.tintColor;
        ElementRegistry registry = host2.getComponentRegistry().getElementRegistry();
        LayoutItem item = registry.get(normalCtrlId);
        int resolvedTint;

        if (item == null || !(item instanceof TouchRegionCtrl)) {
            resolvedTint = tintColor;
        } else {
            TouchRegionCtrl rgn = (TouchRegionCtrl) item;
            resolvedTint = rgn.getIndex();
        }

        int iconColor = resolvedTint;

        if (BoardSwitches.isDefaultSkinActive()) {
            iconColor = 0xFF4AA5FF;
        }

        // markW and markH are both iconHeight + textPaddingY; ty starts 4 above the caret's
        // bottom.
        float markW = (iconHeight + textPaddingY) * 1.0F;
        float markH = iconHeight + textPaddingY;

        int cx = (int) (caret.bounds.x + caret.bounds.width / 2.0F);
        int ty = (int) (caret.bounds.y + caret.bounds.height);
        ty -= 4;

        Canvas nativeCanvas = canvas.getCanvas();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        Path path = buildPenPath(markW, markH);
        paint.setColorFilter(NightModeFilter.getColorFilter());

        nativeCanvas.drawPath(path, paint);

        // touch area of the drag handle below the caret
        touchArea.x = cx - 1.4F * markH;
        // With markH 34, the area is 95.2 wide and centred on the caret (x starts at cx - 47.6),
        // and it is 85 tall.
        touchArea.y = ty;
        touchArea.height = 1.0F * markW + markH + markW * 0.5F;
        touchArea.width = markH * 2.8F;
    }

    /**
     * Builds the handle outline below the caret. It is an arc over the top of a circle of radius
     * 4, lines from that circle out to the top corners of a box, and the box itself as a rounded
     * rectangle arcW wide and arcH tall, grown by 1.172 on each side with 2 dp corners.
     */
    private Path buildPenPath(float arcH, float arcW) {
        float cx = caret.bounds.x + caret.bounds.width / 2.0F;
        float ty = caret.bounds.y + caret.bounds.height;

        Path path = new Path();

        RectF topCircle = new RectF(
                cx - 4.0F,
                ty + 1.656F,
                cx + 4.0F,
                ty + 9.656F
        );

        RectF rect = new RectF(
                cx - arcW / 2.0F - 1.172F,
                ty + arcW / 2.0F - 1.172F,
                cx + arcW / 2.0F + 1.172F,
                ty + arcW / 2.0F + arcH + 1.172F
        );

        path.arcTo(topCircle, -45.0F, -135.0F);
        // The points at (±2.828, +2.828) from the caret bottom lie on the circle, whose centre is
        // 5.656 below: each is 4 away from it at 45 degrees.
        path.moveTo(cx - 2.828F, ty + 2.828F);
        path.lineTo(cx - arcW / 2.0F, ty + arcW / 2.0F);
        path.lineTo(cx + arcW / 2.0F, ty + arcW / 2.0F);
        path.lineTo(cx + 2.828F, ty + 2.828F);

        int radius = SkinColorUtils.dpToPx(2.0F);
        float[] radii = new float[]{
                radius, radius, radius, radius, radius, radius, radius, radius
        };

        path.addRoundRect(rect, radii, Path.Direction.CCW);
        path.close();

        return path;
    }

    /**
     * Own size without the host offset; getContentRect returns bounds, which includes that offset.
     */
    @Override
    public FloatRect getBounds() {
        return normalBounds;
    }

    @Override
    public String getSkinName() {
        return text2;
    }

    @Override
    public FloatRect getContentRect() {
        return bounds;
    }

    @Override
    public int getIndex() {
        return IQSCtrl.QSCtrlType.QS_CTRL_COMPOSE.value;
    }

    /**
     * True after any size or mode change until update is called.
     */
    @Override
    public boolean isReady() {
        return dirty2;
    }

    @Override
    public void update() {
        dirty2 = false;
    }

    @Override
    public boolean isActive() {
        return composing;
    }

    /**
     * Leaves composing and falls back to the idle size; blinkTask stops on its next run because
     * composing is false.
     */
    @Override
    public void dispose() {
        composing = false;
        needsRefresh = true;
        dirty2 = true;
        computeBounds();
    }
}
