/*
 * Turns accessibility hover events into key presses on keyboard views. attachTouchHover replays
 * hover enter, move and exit as touch down, move and up, so a view's own touch handling runs
 * during touch exploration. attachClickHover instead clicks a view when the pointer leaves it
 * inside its bounds, and speaks state for the copy, cut, select and select-all keys. For the up,
 * down, left, right and delete keys, leaving a key and then re-entering it starts a Timer. That
 * Timer posts repeated clicks to the main thread until the next exit cancels it. hoveredView,
 * lastHoverView and longPressTimer are shared between the hover listener and that timer task.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.Timer;
import java.util.TimerTask;

public class HoverHelper {

    private Context context;

    private AccessibilityManager accessibilityManager;

    private SkinComponents skinConfig;



    /**
     * 长按初始延迟
     */
    private int longPressDelay = 1500;
    /**
     * 长按重复频率
     */
    private int repeatPeriod = 80;


    /**
     * Main-thread handler that LongPressTask uses to move its clicks off the Timer thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HoverHelper(Context context, AccessibilityManager accessibilityManager,
                       SkinComponents skinConfig
    ) {
        this.context = context;
        this.accessibilityManager = accessibilityManager;
        this.skinConfig = skinConfig;
    }

    /**
     * Replaces any hover listener already set on v.
     */
    public void attachTouchHover(View v) {
        v.setOnHoverListener(touchHoverListener);
    }


    private View.OnHoverListener touchHoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            // The event's action is changed in place before it goes to onTouchEvent, so the view
            // sees a down, move or up at the hover position; returning true consumes the hover.
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    event.setAction(MotionEvent.ACTION_DOWN);
                    v.onTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_HOVER_MOVE:
                    event.setAction(MotionEvent.ACTION_MOVE);
                    v.onTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_HOVER_EXIT:
                    event.setAction(MotionEvent.ACTION_UP);
                    v.onTouchEvent(event);
                    return true;
            }
            // Other hover actions are left unconsumed, so the view's default handling still gets
            // them.
            return false;
        }
    };

    /**
     * View under the pointer for clickHoverListener: set on enter, cleared on exit, and clicked by
     * LongPressTask while a repeat runs.
     */
    View hoveredView;

    /**
     * Rect.contains includes left and top but not right and bottom, so after truncation to int a
     * point is inside for x from 1 to width - 1 and y from 1 to height - 1.
     */
    protected boolean isInside(View view, float x, float y) {
        Rect rect = new Rect(1, 1, view.getWidth(), view.getHeight());
        return rect.contains((int) x, (int) y);
    }

    /**
     * run executes on the Timer's background thread, so the click and the field reset are posted
     * to the main thread, where the hover listener also reads and writes these fields.
     */
    class LongPressTask extends TimerTask {
        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (hoveredView != null) {
                        hoveredView.performClick();
                    }
                    lastHoverView = null;
                }
            });
        }
    }

    Timer longPressTimer = null;

    /**
     * Returns true for every action, so a view with this listener consumes hover without acting on
     * it.
     */
    private View.OnHoverListener noOpHoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    return true;
            }
            return true;
        }
    };


    /**
     * View the pointer last left; a later enter on the same repeatable key uses it to start
     * repeated clicks.
     */
    View lastHoverView = null;

    private View.OnHoverListener clickHoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:

                    // Re-entering the same repeatable key starts repeated clicks
                    if (longPressTimer == null && lastHoverView != null) {
                        // The entry point is checked against lastHoverView's size with edges
                        // included. An entry outside that size forgets the previous key; an entry
                        // inside it on a different key keeps it.
                        if (event.getX() >= 0 && event.getY() >= 0
                                && event.getX() <= lastHoverView.getWidth() && event.getY() <= lastHoverView.getHeight()) {
                            if (v.getId() == R.id.up && lastHoverView.getId() == R.id.up
                                    ||
                                    v.getId() == R.id.down && lastHoverView.getId() == R.id.down
                                    ||
                                    v.getId() == R.id.left && lastHoverView.getId() == R.id.left
                                    ||
                                    v.getId() == R.id.right && lastHoverView.getId() == R.id.right
                                    ||
                                    v.getId() == R.id.delete && lastHoverView.getId() == R.id.delete
                            ) {
                                // Both delays are read from the accessibility helper at each
                                // start. For example, with a debounce delay of 1500 ms and a hover
                                // delay of 80 ms, hoveredView is clicked at 1500, 1580, 1660 ms
                                // and so on after entry, until the next exit.
                                longPressDelay = skinConfig.getAccessibilityHelper().getDebounceDelay();
                                repeatPeriod = skinConfig.getAccessibilityHelper().getHoverDelay();
                                longPressTimer = new Timer();
                                longPressTimer.schedule(new LongPressTask(), longPressDelay, repeatPeriod);
                                lastHoverView = null;
                            }
                        } else {
                            lastHoverView = null;
                        }
                    }

                    // Set after the repeat check so LongPressTask clicks the view that was just
                    // entered.
                    hoveredView = v;
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // Recorded before the timer check; if a repeat was running it is cleared again
                    // below, so ending a repeat does not arm another one.
                    lastHoverView = v;
                    if (isInside(v, event.getX(), event.getY())) {

                        if (v.getId() == R.id.copy || v.getId() == R.id.cut) {
                            // The selection is read before performClick runs. String concatenation
                            // turns the CharSequence into text, empty text is not spoken, and
                            // QUEUE_ADD queues it behind speech already playing.
                            if (skinConfig.getInputController().getInputConnection().getSelectedText(0) != null) {
                                String txt = skinConfig.getInputController().getInputConnection().getSelectedText(0) + "";
                                if (!"".equals(txt)) {
                                    skinConfig.getAccessibilityHelper().speakWithMode(txt, TextToSpeech.QUEUE_ADD);
                                }
                            }
                        }
                        v.performClick();



                        // isSelected is read after performClick, so the message follows the state
                        // the click left on the select key; select_all is handled the same way
                        // below.
                        if (v.getId() == R.id.select && v.isSelected()) {
                            skinConfig.getAccessibilityHelper().speak(context.getString(R.string.utility_select_choice_ensure));
                        } else if (v.getId() == R.id.select && !v.isSelected()) {
                            skinConfig.getAccessibilityHelper().speak(context.getString(R.string.utility_select_choice_cancel));
                        }

                        if (v.getId() == R.id.select_all && v.isSelected()) {
                            skinConfig.getAccessibilityHelper().speak(context.getString(R.string.utility_selectall_choice_ensure));
                        } else if (v.getId() == R.id.select_all && !v.isSelected()) {
                            skinConfig.getAccessibilityHelper().speak(context.getString(R.string.utility_selectall_choice_cancel));
                        }

                    }

                    // Any exit, whether inside the view or not, ends a running repeat.
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        lastHoverView = null;
                        longPressTimer = null;
                    }
                    hoveredView = null;
                    break;
            }
            // Returning false leaves the hover unconsumed, so the view's own hover handling still
            // runs.
            return false;
        }
    };

    public void reset() {
    }

    public void attachClickHover(View targetView) {
        targetView.setOnHoverListener(clickHoverListener);
    }

}
