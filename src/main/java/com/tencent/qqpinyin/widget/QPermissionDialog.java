/*
 * Wraps a Dialog around the permission_dialog layout and exposes setters for its title, content
 * text, left and right buttons, padding and background. Everything is inflated in the constructor,
 * so every setter can be called right after construction, before show.
 */
package com.tencent.qqpinyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class QPermissionDialog extends Dialog {
    protected View mDialogView;
    protected TextView mTvTitle;
    protected TextView mTvContent;
    protected TextView mButtonRight;
    protected TextView mButtonLeft;
    private View mLine;
    private int radius;

    public QPermissionDialog(Context context) {
        super(context, R.style.PermissionDialogStyle);
        // Corner radius of 5dp in pixels, used only when the left button is hidden.
        radius = DensityUtils.dpToPx(context, 5.0F);
        ViewGroup mDecorView = (ViewGroup) getWindow().getDecorView();
        // Inflating against the decor view without attaching it gives the root real layout params,
        // which setContentView then reuses.
        mDialogView = LayoutInflater.from(context).inflate(R.layout.permission_dialog, mDecorView,
                false);
        mTvTitle = mDialogView.findViewById(R.id.tv_title);
        mTvContent = mDialogView.findViewById(R.id.tv_content);
        mButtonRight = mDialogView.findViewById(R.id.btn_right);
        mButtonLeft = mDialogView.findViewById(R.id.btn_left);
        mLine = mDialogView.findViewById(R.id.v_premission_line);
        setContentView(mDialogView, mDialogView.getLayoutParams());
        // Back can cancel the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setContentText(int contentId) {
        mTvContent.setText(contentId);
    }

    public void setContentText(String content) {
        mTvContent.setText(content);
    }

    public void setButtonRightText(int rightResId) {
        mButtonRight.setText(rightResId);
    }

    public void setButtonRightText(String rightStr) {
        mButtonRight.setText(rightStr);
    }

    public void setButtonLeftVisible() {
        mButtonLeft.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the left button and its divider leaves the right button alone on the bottom row, so
     * it gets its own background: a state selector built from two shapes, white and light grey,
     * whose first four radii are 0 and last four are the 5dp radius.
     */
    public void setButtonLeftInVisible() {
        mButtonLeft.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        float[] rad =
                new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        StateListDrawable drawable = DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRectRadii(0xFFFFFFFF, rad),
                DrawableFactory.createRoundedRectRadii(0xFFDDDDDD, rad));
        DeprecatedViewHelper.setBackground(mButtonRight, drawable);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mDialogView.setPadding(left, top, right, bottom);
    }

    public void setBackgroundColor(int color) {
        mDialogView.setBackgroundColor(color);
    }

    public void setOnClickButtonRightListener(View.OnClickListener listener) {
        mButtonRight.setOnClickListener(listener);
    }

    public void setOnClickButtonLeftListener(View.OnClickListener leftListener) {
        mButtonLeft.setOnClickListener(leftListener);
    }

    public View getDialogView() {
        return mDialogView;
    }

    /**
     * The listener is attached to the whole root view, so it fires on taps anywhere in the dialog
     * body that no child consumes.
     */
    public void setOnBackClickListener(View.OnClickListener cancelListener) {
        mDialogView.setOnClickListener(cancelListener);
    }

    public TextView getContentView() {
        return mTvContent;
    }
}
