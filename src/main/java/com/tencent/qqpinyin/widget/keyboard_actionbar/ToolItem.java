/*
 * Manages one fixed-height bar with a centred dot inside the action bar's parent container.
 * onResume builds the views once. tryShow puts the bar into the parent in place of whatever the
 * parent held and makes the parent visible, and dismiss or onRebuild take the bar out again.
 * Whether the bar counts as shown is read from its current parent, and the blink follows both that
 * and binkShowing.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;

/**
 * 工具条目: the action bar entry of type 1001. The input view attaches it once when it is built and
 * shows or hides it on the host's request; while shown, its bar holds one dot that blinks as long as
 * the host marks it blinking.
 */
public class ToolItem extends BaseActionBarView {

    private FrameLayout barView;
    private View dotView;
    /**
     * This flag only asks for blinking; the dot blinks only while the flag is true and the bar is
     * in the parent.
     */
    private boolean binkShowing;

    public void setBinkShowing(boolean binkShowing) {
        this.binkShowing = binkShowing;
        updateBlink();
    }

    /** Builds the bar; the first attach comes before any show, so nothing is added to the parent here. */
    @Override
    public void onResume() {
        if (barView == null) {
            barView = new FrameLayout(context);
            dotView = new View(context);
            // The dot's side is 12 px times the screen's smallest scale factor.
            int size = (int) (12 * ScreenScaler.getMinScale());
            barView.addView(dotView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            applyColors();
        }
    }

    /** Reached from a later attach, that is from the action bar's showView. */
    @Override
    protected void refresh() {
        tryShow();
    }

    @Override
    public boolean tryShow() {
        // Fails until onResume has built the bar, or while there is no parent.
        if (parent == null || barView == null) {
            return false;
        }
        if (barView.getParent() != parent) {
            // A view may have only one parent, so the bar is detached from any earlier container
            // before addView.
            if (barView.getParent() != null) {
                ((ViewGroup) barView.getParent()).removeView(barView);
            }
            // The bar takes the whole container, replacing any other panel's views.
            parent.removeAllViews();
            parent.addView(barView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (40 * ScreenScaler.getMinScale())));
        }
        parent.setVisibility(View.VISIBLE);
        updateBlink();
        return true;
    }

    @Override
    public void dismiss(boolean locked) {
        // The locked argument is not used; when the bar is not shown, this call does nothing.
        if (isPanelShowing()) {
            dotView.clearAnimation();
            parent.removeAllViews();
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean accepts(int boardType) {
        return true;
    }

    @Override
    public boolean isPanelShowing() {
        // Shown means attached to the current parent, not merely visible, so a bar left in an old
        // parent counts as hidden.
        return barView != null && parent != null && barView.getParent() == parent;
    }

    @Override
    public void onSkinChanged() {
        applyColors();
    }

    @Override
    public void onThemeChanged() {
        applyColors();
    }

    @Override
    public void onDestroy() {
        if (dotView != null) {
            dotView.clearAnimation();
        }
    }

    @Override
    public void onRebuild() {
        dismiss(false);
    }

    @Override
    public int getType() {
        return 1001;
    }

    @Override
    public void onStartInput(EditorInfo attribute) {
    }

    private void applyColors() {
        if (barView == null) {
            return;
        }
        ToolboardSkin config = SkinManager.getInstance().getToolboardConfig();
        DeprecatedViewHelper.setBackground(barView, new ColorDrawable(config.getBackgroundColor()));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(config.getNormalColor());
        DeprecatedViewHelper.setBackground(dotView, dot);
    }

    private void updateBlink() {
        if (dotView == null) {
            return;
        }
        if (binkShowing && isPanelShowing()) {
            // A running animation is left alone, so repeated calls do not restart the blink.
            if (dotView.getAnimation() == null) {
                // Alpha goes from 1 to 0 in 500 ms, then reverses, without end, so one full blink
                // takes one second.
                AlphaAnimation blink = new AlphaAnimation(1f, 0f);
                blink.setDuration(500);
                blink.setRepeatMode(Animation.REVERSE);
                blink.setRepeatCount(Animation.INFINITE);
                dotView.startAnimation(blink);
            }
        } else {
            dotView.clearAnimation();
        }
    }
}
