/*
 * Frame in the keyboard action bar that holds up to two panels: the one being shown and one it
 * interrupted, to be restored later. showView attaches a panel when nothing shows, or replaces the
 * showing panel if that panel accepts the new type, keeping the replaced one as lastAction.
 * hideView dismisses the current panel and calls tryShow on the saved one. Skin, theme, destroy,
 * rebuild and editor-info calls are forwarded to the held panels, and touches are reported to an
 * optional balloon renderer before normal dispatch.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.tencent.qqpinyin.client.balloon.BalloonRenderer;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * 键盘主键盘上actionbar viewgroup
 */
public class KeyboardActionbarViewGroup extends FrameLayout {

    /**
     * Static and false by default; when true, the show, hide and editor-info paths log under the
     * tag "actionbar".
     */
    private static boolean DEBUG; //调试开关
    private BalloonRenderer balloonHint;
    /**
     * A single Point is reused for every down and move event, so the renderer receives the same
     * instance each time.
     */
    private Point touchPoint = new Point();
    /**
     * currentAction is the panel last attached; lastAction is the panel it interrupted. Only one
     * level is kept: a further interruption replaces lastAction with the panel just interrupted.
     */
    private ActionBarPanel currentAction;
    private ActionBarPanel lastAction;

    /**
     * Passed to each panel on attach, so it should be set before showView.
     */
    private SkinComponents skin;

    public KeyboardActionbarViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 设置actionbar的气泡提示
     */
    public void setBalloonHint(BalloonRenderer balloonHint) {
        this.balloonHint = balloonHint;
    }

    /**
     * 设置当前的皮肤资源
     */
    public void setSkinComponents(SkinComponents skin) {
        this.skin = skin;
    }

    /**
     * 显示view
     * @return true 代表显示成功
     */
    public boolean showView(ActionBarPanel action) {

        if (DEBUG) {
            Log.d("actionbar", "showView: action : " + action.getType());
            Log.d("actionbar", "showView: current action : " + (currentAction == null ? "current aciton is null " : currentAction.getType() + " ## isshowing : " + currentAction.isPanelShowing()));
            Log.d("actionbar", "showView: last action : " + (lastAction == null ? "last aciton is null " : lastAction.getType()));
        }

        // A panel of the same type as the showing one counts as already shown: true is returned
        // without attaching again.
        if (currentAction != null && currentAction.isPanelShowing()) {
            if (action.getType() == currentAction.getType()) {
                return true;
            }

            // The showing panel decides, by the incoming type, whether it may be interrupted; if
            // so it is dismissed with false and kept as lastAction.
            if (currentAction.accepts(action.getType())) {
                if (DEBUG) {
                    Log.d("actionbar", "showView: can interrupt current showing " + currentAction.getType());
                }
                currentAction.dismiss(false);
                lastAction = currentAction;
                currentAction = action;
                currentAction.attach(skin , this);
            } else {
                if (DEBUG) {
                    Log.d("actionbar", "showView: cannot interrupt !!!!!!! " + currentAction.getType());
                }
                // Refused: both fields stay unchanged and the caller gets false.
                return false;
            }
        } else {
            if (DEBUG) {
                Log.d("actionbar", "showView: nothing showing.........");
            }
            // Nothing showing: any saved panel is dropped, so hiding the new panel restores
            // nothing. A current panel that is held but not showing is replaced without dismiss.
            lastAction = null;
            currentAction = action;
            currentAction.attach(skin , this);
        }
        return true;
    }

    /**
     * True while a panel is attached and showing.
     */
    public boolean isPanelShowing() {
        return currentAction != null && currentAction.isPanelShowing();
    }

    /**
     * 隐藏view，若有上一个action则恢复显示它
     */
    public void hideView(ActionBarPanel action) {

        if (DEBUG) {
            Log.d("actionbar", "hiddenView: action : " + action.getType());
            Log.d("actionbar", "hiddenView: current action : " + (currentAction == null ? "current aciton is null " : currentAction.getType() + " ### isshowing : " + currentAction.isPanelShowing()));
            Log.d("actionbar", "hiddenView: last action : " + (lastAction == null ? "last aciton is null " : lastAction.getType()));
        }

        // Compared by identity, so hiding any panel that is not the current one, including the
        // saved lastAction, does nothing.
        if (currentAction != null && action == currentAction) {
            currentAction.dismiss(true);
            if(lastAction != null) {
                currentAction = lastAction;
                lastAction = null;
                // The restored panel gets tryShow rather than attach, so its skin and parent are
                // not set again.
                currentAction.tryShow();
            }else {
                currentAction = null;
            }
        }

    }

    /**
     * Both panels are updated so the saved one already matches the new skin when hideView restores
     * it.
     */
    public void refresh() {
        if(currentAction != null) {
            currentAction.onSkinChanged();
        }
        if(lastAction != null) {
            lastAction.onSkinChanged();
        }
    }

    public void applyNightMode() {
        if(currentAction != null) {
            currentAction.onThemeChanged();
        }
        if(lastAction != null) {
            lastAction.onThemeChanged();
        }
    }

    /**
     * Calls onDestroy on both held panels; currentAction and lastAction keep their references.
     */
    public void clearItems() {
        if(currentAction != null) {
            currentAction.onDestroy();
        }
        if(lastAction != null) {
            lastAction.onDestroy();
        }
    }

    public  void collapse(){
        if(currentAction != null){
            currentAction.onRebuild();
        }
        // The current panel is always rebuilt; a saved panel of type 1004 is left out.
        if(lastAction != null && lastAction.getType() != 1004)
            lastAction.onRebuild();
    }

    /**
     * Only the current panel receives the editor info; a saved panel does not.
     */
    public void setEditorInfo(EditorInfo attribute){
        if(DEBUG){
            Log.d("actionbar", "onStartInputView: ");
        }
        if(currentAction != null){
            currentAction.onStartInput(attribute);
        }
    }

    /**
     * The balloon only observes touches, using raw screen coordinates; cancel and outside events
     * are ignored, and the event always continues to the children through the superclass, whose
     * result is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (balloonHint != null) {
                    touchPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                    balloonHint.onTouchDown(touchPoint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (balloonHint != null) {
                    touchPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                    balloonHint.onTouchMove(touchPoint, 2);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                if (balloonHint != null) {
                    balloonHint.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
