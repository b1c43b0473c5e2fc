/*
 * A relative layout that acts as a Checkable: setChecked and toggle update a flag, and
 * refreshDrawableState then adds state_checked to the layout's drawable state and copies the flag
 * into the selected state of every leaf descendant. A drawable passed to setCheckableDrawable
 * becomes the background and gets each new state in drawableStateChanged.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.tencent.qqpinyin.keyboardstyle.ScaleRelativeLayout;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;

public class QQCheckableRelativeLayout extends ScaleRelativeLayout implements
        Checkable {
    /**
     * Changed only through setChecked, so each change is followed by a state refresh.
     */
    private boolean mIsChecked = false;
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    private Drawable mDrawable;

    public QQCheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default, so this flag must be cleared for the layout to draw.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping an unchanged value avoids a redundant refresh and child walk.
        if(mIsChecked != checked){
            mIsChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // With no drawable from setCheckableDrawable, only the base behaviour runs.
        if (mDrawable == null) {
            return;
        }
        int[] myDrawableState = getDrawableState();
        mDrawable.setState(myDrawableState);
        invalidate();
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // Reserves room so mergeDrawableStates can add state_checked when the layout is checked.
        int[] state = super.onCreateDrawableState(extraSpace
                + CHECKED_STATE_SET.length);
        if(isChecked()){
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        updateChildState(this);
    }

    // change select state of child views
    private void updateChildState(ViewGroup parent) {
        if (parent.getChildCount() <= 0) {
            return;
        }
        int nChild = parent.getChildCount();
        for (int i = 0; i < nChild; i++) {
            // Nested groups are searched but not marked themselves, so a text view inside a child
            // layout is selected while that layout is not.
            if (parent.getChildAt(i) instanceof ViewGroup) {
                updateChildState((ViewGroup) parent.getChildAt(i));
            }else{
                parent.getChildAt(i).setSelected(isChecked());;
            }
        }
    }

    public void setCheckableDrawable(Drawable drawable) {
        mDrawable = drawable;
        DeprecatedViewHelper.setBackground(this, mDrawable);
    }
}
