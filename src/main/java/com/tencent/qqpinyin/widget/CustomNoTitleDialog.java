/*
 * Builds a title-less dialog made of content text and left and right buttons from a layout. The
 * constructor scales the container, gives it a rounded white background and gives the buttons
 * press-selector backgrounds. Callers set text and listeners through the views returned by the
 * getters, then call show(). show() attaches the layout, shows the dialog and sizes its width from
 * the smaller screen dimension. The Context must be an Activity because of the cast for
 * setOwnerActivity.
 */
package com.tencent.qqpinyin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class CustomNoTitleDialog {
    int btnCount = 0;
    int backgroundColor = Color.WHITE;
    int btnPressColor = -1710619;
    int btnHighLightColor = Color.WHITE;
    int contentColor = -10065288;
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
    TextView contentTv;
    TextView LeftBtn;
    TextView RightBtn;

    public CustomNoTitleDialog(Context context) {
        this.mContext = context;
        dialog = new Dialog(mContext, R.style.customDialogStyle);
        dialog.setOwnerActivity((Activity) mContext);
        window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.no_title_dialog, null);
        // The radius uses the same height scaling as the layout, so the corners match the scaled
        // container.
        AutoLayoutResolver.applyScaled(mContentView.findViewById(R.id.container));
        float radius = AutoLayoutResolver.scaleHeight(10);
        ViewUtils.setBackground(mContentView.findViewById(R.id.container), DrawableFactory.createRoundedRect(Color.WHITE, radius));
        contentTv = (TextView) mContentView.findViewById(R.id.content);
        LeftBtn = (TextView) mContentView.findViewById(R.id.left_btn);
        RightBtn = (TextView) mContentView.findViewById(R.id.right_btn);

         /*
              * 左侧按钮的drawable
              */
        float[] cornerLeft = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
        float[] cornerRight = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
        // The selectors are built from the default backgroundColor and btnPressColor at
        // construction. This class has no setters for those fields, so the colors stay fixed.
        StateListDrawable bg = DrawableFactory.createPressedSelector(DrawableFactory.createRoundedRectRadii(backgroundColor, cornerLeft),
                DrawableFactory.createRoundedRectRadii(btnPressColor, cornerLeft));
        ViewUtils.setBackground(LeftBtn, bg);
        bg = DrawableFactory.createPressedSelector(DrawableFactory.createRoundedRectRadii(backgroundColor, cornerRight),
                DrawableFactory.createRoundedRectRadii(btnPressColor, cornerRight));
        ViewUtils.setBackground(RightBtn, bg);
    }

    public TextView getContentText() {
        return contentTv;
    }

    public TextView getLeftBtn() {
        return LeftBtn;
    }

    public TextView getRightBtn() {
        return RightBtn;
    }

    /**
     * Both split lines always get the same color.
     */
    public void setSplitLineColor(int color) {
        mContentView.findViewById(R.id.split_line).setBackgroundColor(color);
        mContentView.findViewById(R.id.split_line2).setBackgroundColor(color);
    }

    /**
     * The width is set after show() on the live window: the minimum screen size minus twice
     * scaleHeight(100). For example, with 1080 and 150 the width is 780.
     */
    public void show() {

        dialog.setContentView(mContentView);
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = ScreenUtils.getMinScreenSize(mContext) - AutoLayoutResolver.scaleHeight(100) * 2;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = width;
        params.height = height;
        window.setAttributes(params);

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
