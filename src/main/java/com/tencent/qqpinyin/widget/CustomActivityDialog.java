/*
 * Builds a centered dialog from an inflated layout with an optional title, optional content and
 * one or two buttons, each button drawn as a rounded press selector. Most setters only record
 * values in fields. setButtons also writes labels and listeners into the button views straight
 * away. show() reads the recorded state, hides the parts that are not used, applies backgrounds
 * and highlight colors, shows the dialog, and then sets the window width. The Context must be an
 * Activity, because the constructor casts it to set the dialog's owner.
 */
package com.tencent.qqpinyin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.CommonApiWrapper;

public class CustomActivityDialog {
    /**
     * Count of non-null labels given to setButtons. show() picks one-button or two-button styling
     * from it, and 0 leaves the buttons as the layout defines them.
     */
    int btnCount = 0;
    int backgroundColor = Color.WHITE;
    int btnPressColor = -1710619;
    int btnHighLightColor = Color.WHITE;
    int contentColor = -10065288;
    /**
     * Which button gets btnHighLightColor: 0 is the left button (or the only button when there is
     * one), 1 is the right, 2 is both, and any other value is none.
     */
    int highLightBtn = -1;
    int mContentGravity = Gravity.CENTER;
    Context mContext;
    Dialog dialog;
    Window window;
    // 记录标题, 内容
    private String mTitle;
    private String mContent;
    // 加载的布局
    View mContentView;

    public CustomActivityDialog(Context context) {
        this.mContext = context;
        dialog = new Dialog(mContext, R.style.customDialogStyle);
        // Any Context that is not an Activity throws ClassCastException here.
        dialog.setOwnerActivity((Activity) mContext);
        window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
    }

    public View getContainer() {
        return this.mContentView;
    }

    public Dialog show() {
        TextView title = (TextView) mContentView.findViewById(R.id.title);
        TextView content = (TextView) mContentView.findViewById(R.id.content);

        if (mTitle != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitle);
        } else {
            title.setVisibility(View.GONE);
        }

        if (mContent != null) {
            content.setVisibility(View.VISIBLE);
            content.setText(mContent);
            content.setGravity(mContentGravity);
            // When both title and content are shown, the content gets 16 dp padding on the left,
            // right and bottom and none on top, so it sits directly under the title.
            if (mTitle != null) {
                int contentPadingH = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics());
                content.setPadding(contentPadingH, 0, contentPadingH, contentPadingH);
            }
        } else {
            content.setVisibility(View.GONE);
        }

        float radius = CommonApiWrapper.dpToPx(mContext, 3);
        if (btnCount == 1) {
            TextView btn = null;
            // Keeps the left button if it is visible now, otherwise the right. setButtons never
            // changes visibility, so this follows the layout's own state or a previous show().
            if (mContentView.findViewById(R.id.left_btn).getVisibility() == View.VISIBLE) {
                btn = (TextView) mContentView.findViewById(R.id.left_btn);
                mContentView.findViewById(R.id.right_btn).setVisibility(View.GONE);
            } else {
                btn = (TextView) mContentView.findViewById(R.id.right_btn);
                mContentView.findViewById(R.id.left_btn).setVisibility(View.GONE);
            }

            // Only the last four radii are non-zero. The two-button arrays split them between the
            // buttons: the left keeps the last pair and the right keeps the fifth and sixth.
            float[] corner = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
            mContentView.findViewById(R.id.split_line).setVisibility(View.GONE);
            GradientDrawable drawable1 = DrawableFactory.createRoundedRectRadii(backgroundColor, corner);
            if (highLightBtn == 0) {
                btn.setTextColor(btnHighLightColor);
            }
           // Normal state uses backgroundColor and the pressed state uses btnPressColor, both with
           // the same corner shape.
           DeprecatedViewHelper.setBackground(btn, DrawableFactory.createPressedSelector(drawable1, DrawableFactory.createRoundedRectRadii(btnPressColor, corner)));
        } else if (btnCount == 2) {
            // The split line appears only with two buttons; the one-button branch hides it.
            mContentView.findViewById(R.id.split_line).setVisibility(View.VISIBLE);

            /*
             * 左侧按钮的drawable
             */
            float[] cornerLeft = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
            TextView leftBtn = (TextView) mContentView.findViewById(R.id.left_btn);
            GradientDrawable drawable1Left = DrawableFactory.createRoundedRectRadii(backgroundColor, cornerLeft);
           DeprecatedViewHelper.setBackground(leftBtn, DrawableFactory.createPressedSelector(drawable1Left, DrawableFactory.createRoundedRectRadii(btnPressColor, cornerLeft))
                    );

            /*
             * 右侧按钮的
             */
            float[] cornerRight = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
            TextView rightBtn = (TextView) mContentView.findViewById(R.id.right_btn);
            GradientDrawable drawable1Right = DrawableFactory.createRoundedRectRadii(backgroundColor, cornerRight);

            if (highLightBtn == 0) {
                leftBtn.setTextColor(btnHighLightColor);
            } else if (highLightBtn == 1) {
                rightBtn.setTextColor(btnHighLightColor);
            } else if (highLightBtn == 2) {
                leftBtn.setTextColor(btnHighLightColor);
                rightBtn.setTextColor(btnHighLightColor);
            }

           DeprecatedViewHelper.setBackground(rightBtn, DrawableFactory.createPressedSelector(drawable1Right, DrawableFactory.createRoundedRectRadii(btnPressColor, cornerRight)));
        }

        dialog.setContentView(mContentView);
        dialog.show();

        // The window attributes are changed after dialog.show() on the live window. The width is
        // the screen value minus 34 dp on each side: if that value is 1080 and 34 dp is 102 px,
        // the width is 876.
        WindowManager.LayoutParams params = window.getAttributes();
        int width = SkinColorUtils.getScreenDensity(mContext) - CommonApiWrapper.dpToPx(mContext, 34) * 2;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = width;
        params.height = height;
        window.setAttributes(params);

        // Returns the underlying Dialog so callers can attach their own listeners to it.
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The colors take effect only on the next show().
     */
    public void setBackground(int backgroundColor, int btnPressColor) {
        this.backgroundColor = backgroundColor;
        this.btnPressColor = btnPressColor;
    }

    public void setContentColor(int color) {
        this.contentColor = color;
    }

    public void setHighLight(int color, int which) {
        btnHighLightColor = color;
        highLightBtn = which;
    }

    /**
     * A null title or content makes show() hide that view.
     */
    public void setTitleContent(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    public void setContentGravity(int contentGravity) {
        mContentGravity = contentGravity;
    }

    /**
     * Shortcut for one left button. A null label gives btnCount 0, so no button is set.
     */
    public void setButtons(String str1, final View.OnClickListener clickListener1) {
        setButtons(str1, clickListener1, null, null);
    }

    /**
     * Recounts the labels on every call. A listener whose label is null is ignored. If only str2
     * is given, it goes on the right button, and show() then keeps the right button only when the
     * left one is not visible.
     */
    public void setButtons(String str1, final View.OnClickListener clickListener1, String str2, final View.OnClickListener clickListener2) {
        btnCount = 0;
        if (str1 != null) btnCount++;
        if (str2 != null) btnCount++;

        if (btnCount == 1) {
            if (str1 != null) {
                TextView leftBtn = (TextView) mContentView.findViewById(R.id.left_btn);
                leftBtn.setOnClickListener(clickListener1);
                leftBtn.setText(str1);
            } else {
                TextView rightBtn = (TextView) mContentView.findViewById(R.id.right_btn);
                rightBtn.setOnClickListener(clickListener2);
                rightBtn.setText(str2);
            }
        } else if (btnCount == 2) {
            TextView leftBtn = (TextView) mContentView.findViewById(R.id.left_btn);
            TextView rightBtn = (TextView) mContentView.findViewById(R.id.right_btn);
            leftBtn.setOnClickListener(clickListener1);
            rightBtn.setOnClickListener(clickListener2);
            leftBtn.setText(str1);
            rightBtn.setText(str2);
        }
    }
}
