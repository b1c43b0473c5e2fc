/*
 * Turns accessibility hover events on keyboard views into touch events, clicks or repeated clicks,
 * depending on which listener a view is given. hoverClickListener clicks a view when the hover
 * leaves it while still inside its bounds. For the arrow and delete keys, re-entering the same key
 * right after leaving it starts a Timer, and ClickRepeatTask then posts repeated clicks to the
 * main thread. hoverView, pendingView and repeatTimer are shared between the listener and the
 * runnables that ClickRepeatTask posts.
 */
package com.tencent.qqpinyin.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnHoverListener;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(14)
public final class HoverClickHelper {
    /**
     * The view currently under the hover. It is set on enter and cleared on exit, and the repeat
     * task clicks it only while it is non-null.
     */
    View hoverView;
    /**
     * These defaults are overwritten from the host's accessibility settings each time repetition
     * starts.
     */
    private int initialDelayMillis = 1500, repeatPeriodMillis = 80;

    private Context context;
    private AccessibilityManager accessibilityManager;
    private SkinHost imeHost;
    /**
     * Bound to the main looper so that clicks triggered from the Timer thread run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Translates hover events into the matching touch events.
    private View.OnHoverListener touchForwardListener = new View.OnHoverListener() {
        // The event's action is rewritten in place before it is passed to onTouchEvent. Only the
        // three hover actions are consumed; any other action returns false.
        public final boolean onHover(View v, MotionEvent e) {
            boolean rc = true;
            switch (e.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    e.setAction(MotionEvent.ACTION_DOWN);
                    v.onTouchEvent(e);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    e.setAction(MotionEvent.ACTION_MOVE);
                    v.onTouchEvent(e);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    e.setAction(MotionEvent.ACTION_UP);
                    v.onTouchEvent(e);
                    break;
                default:
                    rc = false;
                    break;
            }
            return rc;
        }
    };
    /**
     * Returns true for every action, so every hover event it receives is consumed.
     */
    private OnHoverListener consumeHoverListener = new OnHoverListener() {
        public final boolean onHover(View v, MotionEvent e) {
            boolean rc = false;
            switch (e.getAction()) {
                default:
                    rc = true;
                    break;
            }
            return rc;
        }
    };

    /**
     * Non-null only while repetition runs; a new Timer is created only when this is null.
     */
    Timer repeatTimer = null;

    /**
     * The view most recently exited, kept so that a following enter on the same key can start
     * repetition.
     */
    View pendingView = null;

    // Clicks a view when the hover leaves it; re-entering a direction or delete key starts repeated clicks.
    private OnHoverListener hoverClickListener = new OnHoverListener() {
        public final boolean onHover(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    if (repeatTimer == null && pendingView != null) {
                        // The coordinates are relative to the entered view but are checked against
                        // pendingView's size. For example, with a pendingView of 100x80, entering
                        // at (120, 40) fails the check and clears the pending view.
                        if (event.getX() < 0 || event.getY() < 0
                                || event.getX() > pendingView.getWidth() || event.getY() > pendingView.getHeight()) {
                            pendingView = null;
                        } else if ((view.getId() == R.id.up
                                && pendingView.getId() == R.id.up)
                                || (view.getId() == R.id.down
                                && pendingView.getId() == R.id.down)
                                || (view.getId() == R.id.left
                                && pendingView.getId() == R.id.left)
                                || (view.getId() == R.id.right
                                && pendingView.getId() == R.id.right)
                                || (view.getId() == R.id.delete
                                && pendingView.getId() == R.id.delete)
                                ) {
                            // The delays are re-read on every start, so changes to the settings
                            // apply to the next repetition.
                            initialDelayMillis = imeHost.getAccessibility().getFeedbackDelay();
                            repeatPeriodMillis = imeHost.getAccessibility().getHoverDelay();
                            repeatTimer = new Timer();
                            // The first repeated click comes after initialDelayMillis, then one
                            // follows every repeatPeriodMillis.
                            repeatTimer.schedule(new ClickRepeatTask(), initialDelayMillis, repeatPeriodMillis);
                            pendingView = null;
                        }
                    }
                    hoverView = view;

                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    pendingView = view;
                    // A click happens only if the exit point lies inside the view; see
                    // isPosInsideView for the exact edges.
                    if (isPosInsideView(event.getX(), event.getY(), view)) {
                        if (view.getId() == R.id.copy || view.getId() == R.id.cut
                                ) {
                            // The selected text is spoken before the click, so the text about to
                            // be copied or cut is announced.
                            if (imeHost.getInputService().getInputConnection().getSelectedText(0) != null) {
                                String content = "" + imeHost.getInputService().getInputConnection().getSelectedText(0);
                                if (!"".equals(content)) {
                                    imeHost.getAccessibility().speakWithMode(content, 1);
                                }
                            }
                        }
                        view.performClick();

                        // The selection state is read after performClick, so the announcement
                        // matches the state the click just produced.
                        if (view.getId() == R.id.select && view.isSelected()) {
                            imeHost.getAccessibility().speak(context.getString(R.string.utility_select_choice_ensure));
                        } else if (view.getId() == R.id.select && !view.isSelected()) {
                            imeHost.getAccessibility().speak(context.getString(R.string.utility_select_choice_cancel));
                        }
                        if (view.getId() == R.id.select_all && view.isSelected()) {
                            imeHost.getAccessibility().speak(context.getString(R.string.utility_selectall_choice_ensure));
                        } else if (view.getId() == R.id.select_all && !view.isSelected()) {
                            imeHost.getAccessibility().speak(context.getString(R.string.utility_selectall_choice_cancel));
                        }
                    }

                    // Exiting during repetition stops it and also drops the pending view just set,
                    // so the next enter does not restart repetition.
                    if (repeatTimer != null) {
                        repeatTimer.cancel();
                        pendingView = null;
                        repeatTimer = null;
                    }
                    hoverView = null;
                    break;
            }

            // Returns false so that the view's own hover handling still runs.
            return false;
        }
    };

    public HoverClickHelper(Context context, AccessibilityManager accessibilityManager, SkinHost host) {
        this.context = context;
        this.accessibilityManager = accessibilityManager;
        this.imeHost = host;
    }

    public final void attachTouchForwarder(View v) {
        v.setOnHoverListener(touchForwardListener);
    }

    public final void attachClickListener(View v) {
        v.setOnHoverListener(hoverClickListener);
    }

    /**
     * Rect.contains includes the left and top edges but excludes the right and bottom edges. For a
     * 100x80 view this accepts x from 1 to 99 and y from 1 to 79, so (0, 10) counts as outside.
     */
    private boolean isPosInsideView(float x, float y, View v) {
        Rect r = new Rect(1, 1, v.getWidth(), v.getHeight());
        return r.contains((int) x, (int) y);
    }

    final class ClickRepeatTask extends TimerTask {
        @Override
        public final void run() {
            // run executes on the Timer's thread, so the click is handed to the main-thread
            // handler.
            handler.post(new Runnable() {
                public final void run() {
                    if (hoverView != null) {
                        hoverView.performClick();
                    }
                    // Clearing pendingView after each repeated click keeps a later enter from
                    // starting a second timer from a stale exit.
                    pendingView = null;
                }
            });
        }
    }
}
