/*
 * Captures handwriting touches, draws them through a drawer, and buffers each point as an x/y
 * integer pair that is handed in slices to a background recognition worker. Down, move and up
 * events append points and flush the new slice at once. A pen-up also schedules message 4, which
 * closes the character after releaseDelay ms unless another stroke starts first. Recognition
 * results come back through onResult and reach the main thread through MessageHandler, which
 * delivers candidates, shows error toasts and starts the ink fade. A final result, an engine reset
 * or a 5 s idle timer rewinds the buffer through reset(), which also reconfigures the engine.
 */
package com.tencent.qqpinyin.handwrite;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityHelper;
import com.tencent.qqpinyin.activity.HandwriteSettingActivity;
import com.tencent.qqpinyin.client.HWView;
import com.tencent.qqpinyin.handwrite.brush.HandwriteFactory;
import com.tencent.qqpinyin.handwrite.brush.HandwriteStyle;
import com.tencent.qqpinyin.handwrite.brush.Style0Metrics;
import com.tencent.qqpinyin.handwrite.brush.Style1Metrics;
import com.tencent.qqpinyin.handwrite.brush.Style2Metrics;
import com.tencent.qqpinyin.handwrite.brush.Style3Metrics;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.geometry.SkinBounds;
import com.tencent.qqpinyin.skin.interfaces.CandidateListener;
import com.tencent.qqpinyin.skin.interfaces.InputHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.widget.DialogPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class StyledHandwriteView extends View implements ResultListener, EngineListener {
    public static int selectedIndex = -1;

    /**
     * Source of the measured size; setBounds replaces it with a copy of the caller's rect.
     */
    protected Rect bounds;
    public SkinLayout skin;
    /**
     * Moves HW_IDLE to HW_ACTIVE on down, to HW_WAITING on up, and back to HW_IDLE when reset runs
     * while waiting; move and up events are ignored unless the state is HW_ACTIVE.
     */
    protected HWView.HWState state;
    private Context context;
    private int styleId;
    private int target;
    /**
     * Milliseconds between a pen-up and message 4, which closes the character if no new stroke has
     * begun.
     */
    private int releaseDelay;
    /**
     * Handed to the engine only in checkEngine.
     */
    private int recogSpeed = 5;
    HandwriteStyle style;
    HandwriteDrawer drawer;
    RecognizerEngine engine = null;
    // x/y pairs; an x of -1 marks the end of a stroke
    private int[] pointData;
    private final int maxPoints = 500;
    /**
     * Stored so checkEngine can reapply it to the engine.
     */
    private int versionId;
    // offset into pointData of the first value not yet handed to the worker
    private int drawnCount;
    protected int inputMode;
    /**
     * While true, flushPoints sends nothing to the worker; it is set after a final result, an
     * engine reset or an idle timeout, and cleared by the next touch.
     */
    private boolean suppressResult = false;
    private String tag = "StyledHandwriteView";
    private int fadeAlpha;
    protected Rect viewBounds = new Rect();
    private MotionEvent[] touchHistory;
    /**
     * Number of pairs stored in pointData, pen-up markers included; pair i starts at index i << 1.
     */
    private short pointCount = 0;
    /**
     * Counts completed strokes and is sent as arg1 on non-final flushes; reset() sets it back to
     * 0.
     */
    private int strokeCount = 0;
    /**
     * Set once a character is finished; it makes message 0 report code 2 instead of 1, and the
     * next down posts message 2 once and clears it.
     */
    private boolean needsClear;
    private boolean ready = false;
    protected InputHost host;
    protected int brushType = 1;
    /**
     * Squared pixel distance, so 900 means a radius of 30 px.
     */
    private int moveThreshold = 900;

    /**
     * True from a pen-up until the next down; message 4 acts only while it is set, so a stroke
     * begun in time keeps the same character open.
     */
    private boolean penReleased;
    /**
     * Cleared when checkEngine fails, so the next down calls engine.init() before drawing.
     */
    private boolean engineReady = true;
    private CandidateListener candidateListener;
    protected enum WriteStatus {TOUCH_DOWN, TOUCH_MOVE, TOUCH_UP, CLEAR_CANVAS, CLEAR_WORD};
    protected WriteStatus writeStatus = WriteStatus.CLEAR_CANVAS;
    /**
     * One 5000 ms countdown that is restarted on each pen-up and cancelled by onResult; if it runs
     * out, the engine buffer is dropped and the view is reset with output suppressed.
     */
    private final class IdleTimer extends CountDownTimer {

        public IdleTimer() {
            // The tick interval equals the full duration, so only onFinish does any work.
            super(5000, 5000);
        }

        @Override
        public final void onTick(long millisUntilFinished)
        {}

        @Override
        public final void onFinish() {
            if (engine != null) {
                engine.resetBuffer();
                // Marks the character as finished, so the next candidate delivery uses code 2 and
                // the next down posts the clear message.
                needsClear = true;
                suppressResult = true;
                reset();
            }
        }
    }
    
    private ValueAnimator fadeAnimator = null;
    private final LinearInterpolator interpolator = new LinearInterpolator();
    private MessageHandler handler;
    private RecognizeWorker worker;

    /**
     * Reads recognition and brush settings, builds the style and drawer, takes the shared engine
     * with this view as its listener, and starts the worker on its own thread.
     */
    public StyledHandwriteView(Context c, InputHost ih) {
        super(c);

        host = ih;
        touchHistory = new MotionEvent[maxPoints];

        bounds = new Rect();

        state = HWView.HWState.HW_IDLE;
        context = c;

        SettingsManager sm = SettingsManager.getInstance();
        inputMode = sm.getHwRecognizePort();
        styleId = sm.getHwPaintStyle();
        target = sm.getHwRecoRange();
        versionId = sm.getHwChineseConversion();
        releaseDelay = sm.getHwWaitingTime();

        recogSpeed = 5;

        pointCount = 0;
        drawnCount = 0;
        // 4096 ints hold 2048 pairs, which matches the 2048 limits in addPoint and addPenUp.
        pointData = new int[4096];
        needsClear = false;

        style = HandwriteFactory.createStyle(context, styleId);
        drawer = HandwriteFactory.createDrawer(context, style, this);

        if (engine == null) {
            engine = RecognizerEngine.getInstance(c);
            engine.setListener(this);
        }

        // The worker receives point slices through its handler in flushPoints.
        worker = new RecognizeWorker(this, engine); 
        worker.prepare();
        Thread recognitionThread = new Thread(worker);
        recognitionThread.start();
    }

    /**
     * Ignores the measure specs and reports the bounds size, or 1x1 when bounds is null.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bounds != null) {
            setMeasuredDimension (bounds.width(), bounds.height());
        } else {
            setMeasuredDimension (1, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handler == null) {
            handler = new MessageHandler(context);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Retries engine setup after checkEngine has reported a failure.
                if (!engineReady) {
                    engine.init();
                }

                if (suppressResult) {
                    suppressResult = false;
                }

                // A new stroke stops any fade; if the fade was still running, the drawer's alpha
                // drops to 0 and the old ink is hidden at once.
                if (fadeAnimator != null) {
                    if (fadeAnimator.isRunning()) {
                        drawer.setAlpha(0);
                        invalidate();
                    }

                    fadeAnimator.cancel();
                    fadeAnimator = null;
                }

                writeStatus = WriteStatus.TOUCH_DOWN;
                state = HWView.HWState.HW_ACTIVE;

                if (needsClear) {
                    handler.obtainMessage(2).sendToTarget();
                    needsClear = false;
                }

                penReleased = false;
                addPoint((int) x - 2, (int) y - 2, 0);
                CandidateListener cl = candidateListener;

                // Drops the pending close from the previous pen-up, so a stroke that starts within
                // releaseDelay stays in the same character.
                handler.removeMessages(4);
                flushPoints(false);
                break;

            case MotionEvent.ACTION_MOVE:
                // Ignored unless a down has set HW_ACTIVE.
                if (state == HWView.HWState.HW_ACTIVE) {
                    if (suppressResult) {
                        suppressResult = false;
                    }

                    writeStatus = WriteStatus.TOUCH_MOVE;
                    addPoint((int) x, (int) y, 2);
                    flushPoints(false);
                }

                break;

            case MotionEvent.ACTION_UP:
                if (state == HWView.HWState.HW_ACTIVE) {
                    if (suppressResult) {
                        suppressResult = false;
                    }

                    // Restarted on every pen-up, so the 5 s timeout counts from the last stroke.
                    if (idleTimer == null) {
                        idleTimer = new IdleTimer();
                    } else {
                        idleTimer.cancel();
                    }

                    idleTimer.start();

                    state = HWView.HWState.HW_WAITING;
                    writeStatus = WriteStatus.TOUCH_UP;

                    // Order matters: the up point is flushed first, then the (-1, 0) stroke marker
                    // is added and flushed after message 4 is scheduled.
                    addPoint((int) x, (int) y, 1);
                    flushPoints(false);
                    addPenUp(0);
                    strokeCount++;

                    penReleased = true;
                    handler.sendEmptyMessageDelayed(4, releaseDelay);
                    flushPoints(false);
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Copies pointData from drawnCount to pointCount*2 and sends it as message 0 to the worker,
     * then advances drawnCount. For example, with 3 pairs and drawnCount 0 it sends 6 ints and
     * drawnCount becomes 6. The copy lets the UI thread keep writing while the worker reads. arg1
     * is 1 for the final flush and strokeCount otherwise.
     */
    private void flushPoints(boolean isUp) {
        if (!suppressResult) {
            if (isUp) {
                int[] pointsToSend = Arrays.copyOfRange(pointData, drawnCount, pointCount << 1);
                drawnCount = pointCount << 1;

                Message msg = new Message();
                msg.what = 0;
                msg.obj = pointsToSend;
                msg.arg1 = 1;
                worker.getHandler().sendMessage(msg);

                // redrawPending allows only one queued invalidate while it is set.
                if (!redrawPending) {
                    redrawPending = true;
                    postInvalidate();
                }
            } else {
                // A non-final flush with no stored points sends nothing; the final flush always
                // sends its slice, even an empty one.
                if (pointCount > 0) {
                    int[] pointsToProcess = Arrays.copyOfRange(pointData, drawnCount, pointCount << 1);
                    drawnCount = pointCount << 1;

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = pointsToProcess;
                    msg.arg1 = strokeCount;
                    worker.getHandler().sendMessage(msg);

                    // Redraw is requested only once more than 3 pairs exist.
                    if (pointCount > 3 && !redrawPending) {
                        redrawPending = true;
                        postInvalidate();
                    }
                }
            }
        }
    }

    private void sendPoint(int x, int y, int actionType) {
        drawer.onPoint(x, y, actionType);
    }

    /**
     * The drawer sees every point, but a pair is stored only while pointCount+2 < 2048. At
     * pointCount 2045 the pair is stored; at 2046 it is drawn but never reaches recognition.
     * Values are cast to short before storage.
     */
    private final void addPoint(int x, int y, int action) {
        sendPoint(x, y, action);

        if (pointCount + 2 < 2048) {
            int pos = pointCount << 1;
            pointData[pos + 0] = (short) x;
            pointData[pos + 1] = (short) y;
            pointCount++;
        }
    }

    /**
     * Writes the marker pair (-1, action): action 0 ends a stroke and -1 ends a character. Its
     * looser limit still lets a marker in at pointCount 2046, when ordinary points no longer fit.
     */
    private final void addPenUp(int action) {
        sendPoint(-1, action, 1);

        if (pointCount + 1 < 2048) {
            int index = pointCount << 1;
            pointData[index + 0] = -1;
            pointData[index + 1] = (short) action;
            pointCount++;
        }
    }

    /**
     * Rewinds the counters without clearing pointData, leaves HW_ACTIVE untouched so a stroke in
     * progress continues, posts message 5 so the fade starts on the main thread, and then
     * reapplies target and mode and empties the engine buffer, toasting -2 or -3 on failure.
     */
    public final void reset() {
        writeStatus = WriteStatus.CLEAR_CANVAS;
        drawnCount = 0;
        pointCount = 0;
        strokeCount = 0;

        if (state == HWView.HWState.HW_WAITING) {
            state = HWView.HWState.HW_IDLE;
        }

        if (handler == null) {
            handler = new MessageHandler(context);
        }

        handler.obtainMessage(5).sendToTarget();

        if (engine != null) {
            int returnValue = engine.setTargetAndMode(target, inputMode);
            if (returnValue != 0) {
                sendError(-2);
            }

            returnValue = engine.resetBuffer();
            if (returnValue != 0) {
                sendError(-3);
            }
        }
    }

    /**
     * Maps a 0–100 size linearly between the current style's min and max width, scales it by
     * display density and raises it to at least 1. With min 2, max 12, size 50 and density 2: (2 +
     * 0.5*10) * 2 = 14.
     */
    public final void setSize(float size, int type) {
        int styleId = style.getType();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        float resultSize;
        switch (styleId) {
            case 1:
                resultSize = Style1Metrics.minWidth + (size / 100.0F * (Style1Metrics.maxWidth - Style1Metrics.minWidth));
                resultSize *= metrics.density;
                break;
            case 2:
                resultSize = Style2Metrics.minWidth + (size / 100.0F * (Style2Metrics.maxWidth - Style2Metrics.minWidth));
                resultSize *= metrics.density;
                break;
            case 3:
                resultSize = Style3Metrics.minWidth + (size / 100.0F * (Style3Metrics.maxWidth - Style3Metrics.minWidth));
                resultSize *= metrics.density;
                break;
            default:
                resultSize = HandwriteStyle.defaultMinWidth + (size / 100.0F * (Style0Metrics.maxWidth - Style0Metrics.minWidth));
                resultSize *= metrics.density;
                break;
        }

        if (resultSize < 1.0F) {
            resultSize = 1.0F;
        }

        // Resizes the existing style in place; setStyle builds a new style and drawer instead.
        style.setSize((int) resultSize, type);
    }

    /**
     * Mode 1 turns the drawer's continuous mode off and every other mode turns it on; the engine
     * is told as well, and error -2 is reported on failure.
     */
    public final void setMode(int mode) {
        inputMode = mode;
        if (inputMode == 1) {
            drawer.setContinuousMode(false);
        } else {
            drawer.setContinuousMode(true);
        }

        if (engine != null) {
            if (engine.setTargetAndMode(target, inputMode) != 0) {
                sendError(-2);
            }
        }
    }

    /**
     * Uses the same width mapping as setSize but switches on the new styleId, then replaces both
     * style and drawer.
     */
    public final void setStyle(int styleId, float size, int type) {
        this.styleId = styleId;

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        float resultSize;
        switch (styleId) {
            case 1:
                resultSize = Style1Metrics.minWidth + (size / 100.0F * (Style1Metrics.maxWidth - Style1Metrics.minWidth));
                resultSize *= metrics.density;
                break;
            case 2:
                resultSize = Style2Metrics.minWidth + (size / 100.0F * (Style2Metrics.maxWidth - Style2Metrics.minWidth));
                resultSize *= metrics.density;
                break;
            case 3:
                resultSize = Style3Metrics.minWidth + (size / 100.0F * (Style3Metrics.maxWidth - Style3Metrics.minWidth));
                resultSize *= metrics.density;
                break;
            default:
                resultSize = HandwriteStyle.defaultMinWidth + (size / 100.0F * (Style0Metrics.maxWidth - Style0Metrics.minWidth));
                resultSize *= metrics.density;
                break;
        }

        if (resultSize < 1.0F) {
            resultSize = 1.0F;
        }

        style = HandwriteFactory.createSizedStyle(context, this.styleId, (int) resultSize, type);
        drawer = HandwriteFactory.createDrawer(context, style, this);

        // Pushes the current bounds to the new drawer through setBounds.
        if (viewBounds.width() > 0 && viewBounds.width() > 0) {
            setBounds(viewBounds);
        }
    }

    public final int getStyle() {
        return styleId;
    }

    /**
     * A target of 0 is replaced by a fixed value before it reaches the engine.
     */
    public final void setTarget(int target) {
        this.target = target;

        if (this.target == 0) {
            this.target = 1194;
        }

        if (engine != null) {
            if (engine.setTargetAndMode(this.target, inputMode) != 0) {
                sendError(-2);
            }
        }
    }

    /**
     * Used the next time a pen-up schedules message 4.
     */
    public final void setReleaseDelay(int value) {
        releaseDelay = value;
    }

    /**
     * The unselected colours and selectedTextColor style the mode dialog items in
     * updateModeDialog.
     */
    int selectedBgColor = 0xFF258BFD;
    int selectedTextColor = 0xFFFFFFFF;
    int unselectedBgColor = 0xFFF6F6F6; 
    int unselectedTextColor = 0xFF484848;
    private IdleTimer idleTimer;
    DialogPopupWindow modeDialog;
    TextView item1View;
    TextView item2View;
    TextView item3View;
    ImageView previewView;
    TextView titleView;
    TextView settingsView;
    /**
     * Gates postInvalidate in flushPoints.
     */
    protected boolean redrawPending = false;

    /**
     * Saves the version for checkEngine and applies it right away if an engine exists.
     */
    public final void setVersion(int version) {
        versionId = version;
        if (engine != null) {
            int returnValue = engine.setVersion(version);
            String s = "setReconginazeVersion,returnValue:" + returnValue;
        }
    }

    /**
     * Filled by onResult and read on the main thread when message 0 is handled.
     */
    private ArrayList<CharSequence> candidates = new ArrayList<>();
    private int candidateIndex = -1;

    @Override
    public final void onResult(List<String> resultList, boolean isFinal, int candidateIndex) {
        idleTimer.cancel();

        if (resultList.size() == 0) {            
            isFinal = true;
        } else {
            candidates.clear();
        }

        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < resultList.size(); i++) {
            resultBuilder.append(resultList.get(i)).append(" ");
            candidates.add(resultList.get(i));
        }

        // A final result suppresses further sends and resets the buffer; otherwise the engine's
        // candidate index is kept and the character stays open.
        if (isFinal) {
            needsClear = true;
            suppressResult = true;
            this.candidateIndex = -1;
            reset();
        } else {
            this.candidateIndex = candidateIndex;
            needsClear = false;
        }

        if (handler == null) {
            handler = new MessageHandler(context);
        }

        handler.obtainMessage(0).sendToTarget();
    }

    /**
     * Bound to the main looper, so candidate delivery, toasts, character closing and the fade run
     * on the UI thread whatever thread posts them. Codes: 0 candidates, 1 error toast, 4 close
     * character, 5 fade.
     */
    public final class MessageHandler extends Handler {
        MessageHandler(Context ctx) {
            super(ctx.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            String errorMessage;

            switch (msg.what) {
                case 0:
                    int result = needsClear? 2 : 1;
                    candidateListener.onCandidates(candidates, result);
                    break;

                case 1:
                    errorMessage = "";
                    // -4 and -5 share one message; any other code leaves the text empty, and no
                    // toast is shown.
                    switch(msg.arg1) {
                        case -5:
                        case -4:
                            errorMessage = "识别错误";
                            break;

                        case -3:
                            errorMessage = "重置缓冲区错误";
                            break;

                        case -2:
                            errorMessage = "配置识别模式错误";
                            break;

                        case -1:
                            errorMessage = "初始化识别引擎错误";
                            break;

                        default:
                            break;
                    }

                    if (!errorMessage.isEmpty()) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 4:
                    // the pen stayed up long enough: close the character
                    if (penReleased) {
                        // Adds the character-end marker and sends the final slice with arg1 = 1.
                        addPenUp(-1);
                        flushPoints(true);
                    }
                    break;

                case 5:
                    startFade();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    @Override
    public final void onReset() {
        needsClear = true;
        suppressResult = true;
        candidateIndex = -1;
        reset();
        sendError(-5);
    }

    /**
     * Posts message 1 with the code in arg1, so the toast appears on the main thread.
     */
    private void sendError(int errorCode) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = errorCode;
        if (handler == null) {
            handler = new MessageHandler(context);
        }
        handler.sendMessage(msg);
    }

    public final void setAccessibilityHelper(AccessibilityHelper ah) {
        // Attaches only on API 14 or later and only with a non-null helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && ah != null) {
            ah.attachView(this);
        }
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setCandidateListener(CandidateListener cl) {
        candidateListener = cl;
    }

    /**
     * Both rects start at 0,0 and take the size of the skin's handwriting rect, when it has one.
     */
    public void setSkin(SkinLayout sl) {
        this.skin = sl;
        SkinBounds skinBounds = sl.getHandwriteRect();
        bounds.top = 0;
        bounds.left = 0;
        // Without a handwriting rect, right and bottom keep their earlier values.
        if (skinBounds != null) {
            bounds.right = (int) skinBounds.width;
            bounds.bottom = (int) skinBounds.height;
        }

        viewBounds.top = 0;
        viewBounds.left = 0;
        if (skinBounds != null) {
            viewBounds.right = (int) skinBounds.width;
            viewBounds.bottom = (int) skinBounds.height;
        }
    }

    public final HWView.HWState getState() {
        return state;
    }

    public final Rect getBounds() {
        return bounds;
    }

    /**
     * Copies the rect, so later changes to the caller's object don't affect it. viewBounds keeps
     * its origin at 0,0 but takes the caller's right and bottom; for example, (10,20,110,220)
     * gives (0,0,110,220). A null rect is ignored.
     */
    public final void setBounds(Rect bounds) {
        if (bounds != null) {
            this.bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);

            viewBounds.top = 0;
            viewBounds.left = 0;
            viewBounds.right = bounds.right;
            viewBounds.bottom = bounds.bottom;

            drawer.setBounds(bounds);
        }
    }

    /**
     * Resets first so the fade is queued, then repaints the view-local area.
     */
    public final void refresh() {
        reset();
        invalidate(viewBounds);
    }

    public final short getPointCount() {
        return pointCount;
    }

    /**
     * Takes the bounding box of the first pointCount events in touchHistory and compares its
     * squared diagonal with moveThreshold. A 20x25 box gives 400+625 = 1025 > 900, which returns
     * true. Returns false if the first entry is null.
     */
    public final boolean hasMovedFar() {
        boolean farEnough = false;

        if (touchHistory != null && touchHistory.length != 0 && touchHistory[0] != null) {
            float maxX = touchHistory[0].getX();
            float minX = touchHistory[0].getX();
            float maxY = touchHistory[0].getY();
            float minY = touchHistory[0].getY();

            for (int i = 0; i < pointCount; i++) {
                float currentX = touchHistory[i].getX();

                if (currentX > maxX) {
                    maxX = currentX;
                }

                if (currentX < minX) {
                    minX = currentX;
                }

                float currentY = touchHistory[i].getY();

                if (currentY > maxY) {
                    maxY = currentY;
                }

                if (currentY < minY) {
                    maxY = currentY;
                }
            }

            if ((maxX - minX) * (maxX - minX) + (maxY - minY) * (maxY - minY) > moveThreshold) {
                farEnough = true;
            }
        }

        return farEnough;
    }

    /**
     * A tap means the two events are less than 30 px apart: (0,0) to (20,20) gives 800 < 900. It
     * never counts as a tap while the drawer is drawing.
     */
    public final boolean isTap(MotionEvent event1, MotionEvent event2) {
        int deltaX = ((int) event2.getX()) - ((int) event1.getX());
        int deltaY = ((int) event2.getY()) - ((int) event1.getY());

        boolean isTap = deltaX * deltaX + deltaY * deltaY < moveThreshold;

        if (isTap && drawer.isDrawing()) {
            isTap = false;
        }

        return isTap;
    }

    /**
     * Builds the mode dialog: the three items select modes 1, 3 and 4 locally, cancel only
     * dismisses, and confirm saves the mode for the current orientation, applies it to the engine,
     * dispatches an event through the host, then calls onModeChanged. The argument is only
     * null-checked; the popup uses the field host.
     */
    public void showModeDialog(InputHost host) {
        if (host != null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.hw_mode_dialog, null);

            modeDialog = new DialogPopupWindow(context, this.host);
            modeDialog.setCustomView(dialogView);
            modeDialog.showAtLocation();

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.list_item1:
                            updateModeDialog(1);
                            break;

                        case R.id.list_item2:
                            updateModeDialog(3);
                            break;

                        case R.id.list_item3:
                            updateModeDialog(4);
                            break;

                        case R.id.left_bt:
                            modeDialog.dismiss();
                            break;

                        case R.id.right_bt:
                            // Portrait and landscape keep separate saved modes.
                            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                SettingsManager.getInstance().setHwRecognizePort(inputMode);
                            } else {
                                SettingsManager.getInstance().setHwRecognizeLand(inputMode);
                            }

                            SettingsManager.getInstance().setHwModeConfirmed(1);
                            setMode(inputMode);
                            StyledHandwriteView.this.host.getInputManager().getDispatcher().dispatch(0, 501, 2048, Integer.valueOf(0));
                            modeDialog.dismiss();

                            onModeChanged();
                            break;

                        default:
                            break;
                    }
                }
            };

            // The icon font is loaded only when the cache does not have it.
            Typeface iconFont = TypefaceManager.getTypeface("QSIcon");
            if (iconFont == null) {
                iconFont = TypefaceManager.loadTypeface("QSIcon", context);
            }

            settingsView = (TextView) dialogView.findViewById(R.id.set_item);
            settingsView.setTypeface(iconFont);
            settingsView.setText(String.valueOf('\uee98'));

            OnClickListener settingsClickListener = new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Configuration config = context.getResources().getConfiguration();
                    // 1 is Configuration.ORIENTATION_PORTRAIT; a different log key is written for
                    // each orientation.
                    if (config.orientation == 1) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b383");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b385");
                    }

                    modeDialog.dismiss();
                    Intent intent = new Intent(context, HandwriteSettingActivity.class);
                    // NEW_TASK lets the activity start from a context that is not an Activity;
                    // CLEAR_TOP reuses an existing instance on the stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };

            settingsView.setOnClickListener(settingsClickListener);

            titleView = (TextView) dialogView.findViewById(R.id.title_item);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                titleView.setText("竖屏");
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b382");
            } else {
                titleView.setText("横屏");
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b384");
            }

            item1View = (TextView) dialogView.findViewById(R.id.list_item1);
            item1View.setOnClickListener(clickListener);

            item2View = (TextView) dialogView.findViewById(R.id.list_item2);
            item2View.setOnClickListener(clickListener);

            item3View = (TextView) dialogView.findViewById(R.id.list_item3);
            item3View.setOnClickListener(clickListener);

            previewView = (ImageView) dialogView.findViewById(R.id.preview);

            TextView cancelView = (TextView) dialogView.findViewById(R.id.left_bt);
            cancelView.setOnClickListener(clickListener);

            TextView okView = (TextView) dialogView.findViewById(R.id.right_bt);
            okView.setOnClickListener(clickListener);

            // The initial highlight shows the mode currently in effect.
            updateModeDialog(inputMode);
        }
    }

    /**
     * Tapping an item changes only inputMode and the highlight; the engine is updated on confirm.
     * Modes other than 1, 3 and 4 update inputMode but leave the highlight as it was.
     */
    private void updateModeDialog(int mode) {
        inputMode = mode;

        if (mode == 1) {
            item1View.setBackgroundResource(R.drawable.hw_dialog_bt_bg);
            item1View.setTextColor(selectedTextColor);

            item2View.setBackgroundColor(unselectedBgColor);
            item2View.setTextColor(unselectedTextColor);

            item3View.setBackgroundColor(unselectedBgColor);
            item3View.setTextColor(unselectedTextColor);

            previewView.setImageResource(R.drawable.hw_preview1);

        } else if (mode == 3) {
            item1View.setBackgroundColor(unselectedBgColor);
            item1View.setTextColor(unselectedTextColor);

            item2View.setBackgroundResource(R.drawable.hw_dialog_bt_bg);
            item2View.setTextColor(selectedTextColor);

            item3View.setBackgroundColor(unselectedBgColor);
            item3View.setTextColor(unselectedTextColor);

            previewView.setImageResource(R.drawable.hw_preview2);

        } else if (mode == 4) {

            item1View.setBackgroundColor(unselectedBgColor);
            item1View.setTextColor(unselectedTextColor);

            item2View.setBackgroundColor(unselectedBgColor);
            item2View.setTextColor(unselectedTextColor);

            item3View.setBackgroundResource(R.drawable.hw_dialog_bt_bg);
            item3View.setTextColor(selectedTextColor);

            previewView.setImageResource(R.drawable.hw_preview3);
        }
    }

    public final void dismissModeDialog() {
        if (modeDialog != null && modeDialog.isShowing()) {
            modeDialog.dismiss();
        }
    }

    /**
     * Hook for subclasses, called after a mode is confirmed.
     */
    protected void onModeChanged() {
    }

    /**
     * All stroke rendering, including the fade alpha, is left to the drawer.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawer.draw(canvas);
    }

    @Override
    public final void checkEngine() {
        int returnValue = engine.setVersion(versionId);
        String s = "setVersion, return:" + returnValue + ".";

        returnValue = engine.setRecogSpeed(recogSpeed);
        s = "setRecogSpeed, return:" + returnValue + ".";

        returnValue = engine.setTargetAndMode(target, inputMode);
        s = "setTargetAndMode, return:" + returnValue + ".";

        if (returnValue != 0) {
            sendError(-2);
            engineReady = false;
        }
    }

    /**
     * Cancels any running fade, then animates the drawer's alpha once from 255 to 0 over 300 ms,
     * invalidating on every frame. Halfway, at 150 ms, the linear value is (int)(255 - 127.5) =
     * 127.
     */
    public final void startFade() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }

        fadeAnimator = ValueAnimator.ofInt(new int[] {255, 0});
        fadeAnimator.setRepeatMode(ValueAnimator.RESTART);
        fadeAnimator.setRepeatCount(0);
        fadeAnimator.setDuration(300L);
        fadeAnimator.setInterpolator(interpolator);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                fadeAlpha = ((Integer) animator.getAnimatedValue()).intValue();
                drawer.setAlpha(fadeAlpha);
                invalidate();
            }
        });

        fadeAnimator.start();
    }
}
