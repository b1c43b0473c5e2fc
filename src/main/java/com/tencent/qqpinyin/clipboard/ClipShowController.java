/*
 * Decides when clipboard text is committed through the skin platform's commitText, posting each
 * commit on a main-thread Handler. setText stores the full text and a truncated copy and computes
 * the state. A stable text (state 1) is committed at once; otherwise tryShow commits it after 500
 * ms and then resets, so it shows once. Every commit path checks canShow again, which needs the
 * controller not paused and not suspended, text set, state not -1, non-empty pending text and no
 * voice recording.
 */
package com.tencent.qqpinyin.clipboard;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.event.ClipStateEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.voice.VoiceInputManager;

import org.greenrobot.eventbus.EventBus;

public class ClipShowController {
    private static final int MAX_CANDCLIPTEXT_SIZE = 60;
    // -1: no text yet, 0: show once then reset, 1: show right away, 2: held back
    private int state = -1;
    private String text;
    private String pendingText = null;
    /**
     * Set by setText and cleared by reset.
     */
    private boolean textSet = false;
    private boolean suspended = false;
    private boolean paused = false;
    /**
     * True after a scheduled commit has run; setText, dismissIfShown and cancelPending clear it,
     * but reset does not.
     */
    private boolean shown = false;
    private ImeSkinController platform;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ClipShowController(ImeSkinController platformImp) {
        this.platform = platformImp;
    }

    public void tryShow() {
        // Nothing happens, not even the event, until the privacy agreement check passes.
        if (!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
            return;
        }
        if (!canShow()) {
            // When nothing can be shown, a sticky ClipStateEvent is posted if the clip event
            // setting is on and isWeixinCommentEditor holds; because it is sticky, later
            // subscribers still receive it.
            if (SettingsManager.getInstance().isClipEventEnabled()
                    && ExpressionInputController.isWeixinCommentEditor()) {
                EventBus.getDefault().postSticky(new ClipStateEvent());
            }
            return;
        }
        scheduleShow(500, true);
    }

    /**
     * Turning the candidate clip setting off drops the text through reset instead of posting. When
     * isFalse is true, the state is reset after the run whether or not the commit happened.
     */
    private void scheduleShow(long delay, final boolean isFalse) {
        if (!SettingsManager.getInstance().isCandClipOpen()) {
            reset();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again at run time because pause, suspend or a voice recording may have
                // started during the delay.
                if (canShow()) {
                    platform.commitText(pendingText);
                    shown = true;
                }
                if (isFalse) {
                    reset();
                }
            }

        }, delay);

    }

    /**
     * Returns true when a commit had been shown and was consumed here, which also clears the
     * pending text and state.
     */
    public boolean dismissIfShown() {
        if (shown) {
            reset();
            shown = false;
            return true;
        }
        return false;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Acts only while canShow holds: it clears shown, and for state 0 it also drops the pending
     * text; state 1 keeps it.
     */
    public void cancelPending() {
        if (!canShow())
            return;
        shown = false;
        switch (state) {
            case 0: {
                reset();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Clears only paused; a suspended controller still shows nothing.
     */
    public void resumeShow() {
        paused = false;
        if (!canShow())
            return;
        showNow();
    }

    public void pause() {
        paused = true;
    }

    public void suspend() {
        markSuspended();
    }

    /**
     * resume and resumeWithDelay behave the same: both clear suspended and, if canShow passes,
     * commit with zero delay.
     */
    public void resume() {
        suspended = false;
        if (!canShow())
            return;
        showNow();
    }

    public void suspendShow() {
        markSuspended();
    }

    public void resumeWithDelay() {
        suspended = false;
        if (!canShow())
            return;
        showNow();
    }

    public void markSuspended() {
        suspended = true;
    }

    public void onDestroy() {
        if (shown) {
            reset();
            if (SettingsManager.getInstance().isClipEventEnabled()
                    && ExpressionInputController.isWeixinCommentEditor()) {
                EventBus.getDefault().post(new ClipStateEvent());
            }
        }
    }

    public String getText() {
        return this.text;
    }

    /**
     * Empty or null text is ignored and any previous text is kept. A stable text (stableFlag true)
     * gets state 1 and is committed at once when canShow passes.
     */
    public void setText(String t, boolean stableFlag) {
        if (TextUtils.isEmpty(t)) {
            return;
        }
        this.text = t;
        pendingText = truncate(t);
        state = computeState(stableFlag);
        textSet = true;
        shown = false;
        showIfState();

    }

    /**
     * Texts of up to 63 characters are kept whole; longer ones are cut. For example, a
     * 64-character text becomes its first 60 characters plus "...", 63 in all.
     */
    private String truncate(String text) {
        if (text.length() <= MAX_CANDCLIPTEXT_SIZE + 3) {
            return text;
        }
        return text.substring(0, MAX_CANDCLIPTEXT_SIZE) + "...";
    }

    private void showNow() {
        scheduleShow(0, false);
    }

    private void showIfState() {
        if (!canShow())
            return;
        switch (state) {
            case 1: {
                scheduleShow(0, false);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns state 2 only when paused, suspended and stable, 1 for any other stable text and 0
     * otherwise; it assigns the field as well as returning it.
     */
    private int computeState(boolean stableFlag) {
        if (paused && suspended && stableFlag) {
            state = 2;
        } else {
            if (stableFlag) {
                state = 1;
            } else {
                state = 0;
            }
        }
        return state;
    }

    /**
     * Leaves state at 0 rather than -1 and does not touch paused or shown; clearing textSet and
     * pendingText alone makes canShow fail until the next setText.
     */
    public void reset() {
        state = 0;
        pendingText = null;
        textSet = false;
        suspended = false;
    }

    private boolean canShow() {
        return !paused && !suspended && textSet &&
                state != -1 &&
                !TextUtils.isEmpty(pendingText)
                && !VoiceInputManager.create(platform.getComponents()).isRecording();
    }

}
