/*
 * Builds a row or column of small indicator views, one per item, and marks one as selected by
 * swapping its background drawable and, if configured, running an animator on it. Each constructor
 * reads XML attributes into an IndicatorConfig, and applyConfig turns that into pixel sizes,
 * drawables, four animators, orientation and gravity. createItems adds the views through
 * createItemView and reports each one to the optional listener. selectItem later moves the
 * selection from the child at currentPosition to the requested child, using the non-item animator
 * pair.
 */
package com.tencent.qqpinyin.widget.indicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;

/**
 * 气泡指示器基类，实现了指示器的属性读取、动态创建和选择
 **/
class BaseCircleIndicator extends LinearLayout {
    /**
     * Background drawable ids for the two states; after applyConfig neither is 0.
     */
    protected int unselectedDrawableRes;
    protected int selectedDrawableRes;

    /**
     * selectedAnimator and unselectedAnimator animate selection changes in selectItem; the two
     * item animators are separately loaded copies set to zero duration, applied as views are
     * created so new views jump straight to the animated end values.
     */
    protected Animator selectedAnimator;
    protected Animator unselectedAnimator;
    protected Animator selectedItemAnimator;
    protected Animator unselectedItemAnimator;

    /**
     * -1 means unset; applyConfig always replaces these three with a non-negative size.
     */
    protected int itemMargin = -1;
    protected int itemWidth = -1;
    protected int itemHeight = -1;
    /**
     * -1 means no previous selection, so selectItem skips un-marking an old child.
     */
    protected int currentPosition = -1;

    private IndicatorCreatedListener listener;

    public BaseCircleIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BaseCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BaseCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public BaseCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Every constructor ends here; with null attrs the IndicatorConfig field defaults are applied
     * unchanged.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        IndicatorConfig config = readAttributes(context, attrs);
        applyConfig(config);
    }

    private IndicatorConfig readAttributes(Context context, AttributeSet attrs) {
        IndicatorConfig config = new IndicatorConfig();
        // No attributes: the config keeps its defaults of horizontal, centred, bubble drawable and
        // no animators.
        if (attrs == null) return config;

        // Attributes are read by fixed index into the styleable array; -1 sizes and 0 animator ids
        // mark an absent value for applyConfig to fill in.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseCircleIndicator);
        config.itemWidth = ta.getDimensionPixelSize(8, -1);
        config.itemHeight = ta.getDimensionPixelSize(5, -1);
        config.itemMargin = ta.getDimensionPixelSize(6, -1);

        config.selectedAnimatorId = ta.getResourceId(0, 0);
        config.unselectedAnimatorId = ta.getResourceId(1, 0);
        config.selectedDrawableRes = ta.getResourceId(2, R.drawable.bubble_indicator);
        // The unselected drawable falls back to the selected one, so both states look the same
        // unless a separate drawable is given.
        config.unselectedDrawableRes = ta.getResourceId(3, config.selectedDrawableRes);

        // -1 marks orientation or gravity as absent; applyConfig maps these to horizontal and
        // centre.
        config.orientation = ta.getInt(7, -1);
        config.gravity = ta.getInt(4, -1);

        // The TypedArray must be recycled before returning, since config already holds every value
        // needed.
        ta.recycle();

        return config;
    }

    public void applyConfig(IndicatorConfig config) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Default size is 2dp rounded to the nearest pixel: at density 1.5 this is 3.0 + 0.5 =
        // 3.5, which truncates to 3 px.
        int defaultSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, metrics) + 0.5f);

        // Only negative values fall back to the default, so an explicit 0 gives zero-size items or
        // no margin.
        itemWidth = config.itemWidth < 0 ? defaultSize : config.itemWidth;
        itemHeight = config.itemHeight < 0 ? defaultSize : config.itemHeight;
        itemMargin = config.itemMargin < 0 ? defaultSize : config.itemMargin;

        selectedAnimator = createSelectedAnimator(config);
        // Loaded a second time so the zero-duration item copy does not change the duration of
        // selectedAnimator.
        selectedItemAnimator = createSelectedAnimator(config);
        if (selectedItemAnimator != null) {
            selectedItemAnimator.setDuration(0);
        }
        unselectedAnimator = createUnselectedAnimator(config);
        unselectedItemAnimator = createUnselectedAnimator(config);
        if (unselectedItemAnimator != null) {
            unselectedItemAnimator.setDuration(0);
        }

        selectedDrawableRes = config.selectedDrawableRes == 0 ? R.drawable.bubble_indicator
                : config.selectedDrawableRes;
        unselectedDrawableRes = config.unselectedDrawableRes == 0 ? selectedDrawableRes
                : config.unselectedDrawableRes;

        // Any value other than VERTICAL, including the -1 "absent" marker, yields HORIZONTAL.
        setOrientation(config.orientation != VERTICAL ? HORIZONTAL : VERTICAL);
        // Negative gravity becomes CENTER; 0 is kept as given.
        setGravity(config.gravity >= 0 ? config.gravity : Gravity.CENTER);
    }

    public void setIndicatorCreatedListener(IndicatorCreatedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no selected animator id is configured, which callers check before every
     * use.
     */
    protected Animator createSelectedAnimator(IndicatorConfig config) {
        if (config.selectedAnimatorId == 0) {
            return null;
        }

        return AnimatorInflater.loadAnimator(getContext(), config.selectedAnimatorId);
    }

    /**
     * With a selected animator id, that animator is loaded again with ReverseInterpolator so
     * un-selecting plays the selection backwards; the unselected id is used only when there is no
     * selected id.
     */
    protected Animator createUnselectedAnimator(IndicatorConfig config) {
        Animator unselectedAnimator = null;
        if (config.selectedAnimatorId != 0) {
            unselectedAnimator = AnimatorInflater.loadAnimator(getContext(), config.selectedAnimatorId);
            unselectedAnimator.setInterpolator(new ReverseInterpolator());

        } else if (config.unselectedAnimatorId != 0) {
            unselectedAnimator = AnimatorInflater.loadAnimator(getContext(), config.unselectedAnimatorId);
        }

        return unselectedAnimator;
    }

    /**
     * Appends count views after any existing children; the view at index currentItem gets the
     * selected look, and a currentItem outside 0..count-1 leaves every new view unselected.
     */
    protected void createItems(int count, int currentItem) {
        int orientation = getOrientation();
        View view;

        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                view = createItemView(orientation, selectedDrawableRes, selectedItemAnimator);

            } else {
                view = createItemView(orientation, unselectedDrawableRes, unselectedItemAnimator);
            }

            if (listener != null) {
                listener.onItemCreated(view, i);
            }
        }
    }

    /**
     * One animator instance is shared by all views of a state, so a still-running run is ended and
     * cancelled before it is retargeted to this new view.
     */
    protected View createItemView(int orientation, int drawableRes, Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View itemView = new View(getContext());
        itemView.setBackgroundResource(drawableRes);
        // addView with a width and height gives the child LinearLayout.LayoutParams, which makes
        // the cast on the next line valid.
        addView(itemView, itemWidth, itemHeight);
        LayoutParams params = (LayoutParams) itemView.getLayoutParams();

        // Margins go on both sides along the layout axis, so neighbours are 2 * itemMargin apart:
        // with 3 px that is 6 px between items and 3 px at each end.
        if (orientation == HORIZONTAL) {
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;

        } else {
            params.topMargin = itemMargin;
            params.bottomMargin = itemMargin;
        }

        // Re-setting the params makes the layout take the margins just changed.
        itemView.setLayoutParams(params);

        if (animator != null) {
            animator.setTarget(itemView);
            animator.start();
        }

        return itemView;
    }

    /**
     * Running animations are stopped first so both can be retargeted; an index with no child only
     * un-marks the old item.
     */
    protected void selectItem(int selectItem) {
        if (unselectedAnimator != null && unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
            unselectedAnimator.cancel();
        }

        if (selectedAnimator != null && selectedAnimator.isRunning()) {
            selectedAnimator.end();
            selectedAnimator.cancel();
        }

        if (currentPosition >= 0) {
            View currentItem = getChildAt(currentPosition);
            if (currentItem != null) {
                currentItem.setBackgroundResource(unselectedDrawableRes);

                if (unselectedAnimator != null) {
                    unselectedAnimator.setTarget(currentItem);
                    unselectedAnimator.start();
                }
            }
        }

        View selectedItem = getChildAt(selectItem);
        if (selectedItem != null) {
            selectedItem.setBackgroundResource(selectedDrawableRes);

            if (selectedAnimator != null) {
                selectedAnimator.setTarget(selectedItem);
                selectedAnimator.start();
            }
        }
    }

    /**
     * Maps fraction t to |1 - t|: 0 gives 1, 0.25 gives 0.75 and 1 gives 0, so the animation runs
     * from its end values back to its start.
     */
    protected class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float value) {

            return Math.abs(1.0f - value);
        }
    }

    /**
     * Called once for each view createItems adds, with the view's index within that batch.
     */
    public interface IndicatorCreatedListener {

        void onItemCreated(View item, int position);
    }
}
