/*
 * Builds a dialog from a fixed layout with an optional title, an optional message and up to two
 * buttons. The setters only store values or configure the buttons; show() then hides unused parts,
 * gives the buttons rounded backgrounds that match how many are shown, and sizes the window.
 * setButtons must run before show(), because show() relies on buttonCount and on which button
 * setButtons made visible.
 */
package com.tencent.qqpinyin.common.api.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class CustomDialogBuilder {
    Context context;

    private String title;
    private String message;
    int buttonCount = 0;
    int buttonColor = Color.WHITE;
    int pressedColor = 0xffe5e5e5;
    int textColor = Color.WHITE;
    int textColorIndex = -1;
    int gravity = Gravity.CENTER;
    Dialog dialog;
    Window window;
    View contentView;

    public CustomDialogBuilder(Context context) {
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        dialog = new Dialog(this.context, R.style.commonCustomDialogStyle);
        dialog.setOwnerActivity((Activity) this.context);
        window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Inflated once without a parent; every setter and show() work on this same view.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.custom_dialog, null);
    }

    public Dialog show() {
        TextView titleText = (TextView) contentView.findViewById(R.id.title);
        TextView msgText = (TextView) contentView.findViewById(R.id.content);
        if (title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (message != null) {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(message);
            msgText.setGravity(gravity);
            // Beneath a title, the message gets 16 dp padding on left, right and bottom and none
            // on top.
            if (title != null) {
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                msgText.setPadding(padding ,0, padding, padding);
            }
        } else {
            msgText.setVisibility(View.GONE);
        }

        // Radius is 3 dp. The arrays below follow GradientDrawable's corner order (top-left,
        // top-right, bottom-right, bottom-left, two values each), so only bottom corners are ever
        // rounded.
        float radius = DensityUtils.dp2px(this.context, 3);
        if (buttonCount == 1) {
            TextView btn;
            // setButtons left exactly one button visible; the other button and the divider are
            // hidden, and the remaining button rounds both bottom corners.
            if (contentView.findViewById(R.id.left_btn).getVisibility() == View.VISIBLE) {
                btn = (TextView) contentView.findViewById(R.id.left_btn);
                contentView.findViewById(R.id.right_btn).setVisibility(View.GONE);
            } else {
                btn = (TextView) contentView.findViewById(R.id.right_btn);
                contentView.findViewById(R.id.left_btn).setVisibility(View.GONE);
            }
            float[] radii = {0f, 0f, 0f, 0f, radius, radius, radius, radius};
            contentView.findViewById(R.id.split_line).setVisibility(View.GONE);
            GradientDrawable normal = DrawableFactory.createRoundedRectRadii(this.buttonColor, radii);
            // Index 0 colours the single button whichever side it is on; index 1 has no effect
            // with one button.
            if (this.textColorIndex == 0) {
                btn.setTextColor(this.textColor);
            }
            ViewUtils.setBackground(btn, DrawableFactory.createPressedSelectedCheckedSelector(normal,
                    DrawableFactory.createRoundedRectRadii(this.pressedColor, radii)));
        } else if (buttonCount == 2) {
            contentView.findViewById(R.id.split_line).setVisibility(View.VISIBLE);
            // The left button rounds only its bottom-left corner and the right button only its
            // bottom-right, so together they follow the dialog's bottom edge.
            float[] radii = {0f, 0f, 0f, 0f, 0f, 0f, radius, radius};
            TextView btn = (TextView) contentView.findViewById(R.id.left_btn);
            GradientDrawable normal = DrawableFactory.createRoundedRectRadii(this.buttonColor, radii);
            DrawableFactory.createRoundedRectRadii(this.pressedColor, radii);
            if (this.textColorIndex == 0) {
                btn.setTextColor(this.textColor);
            }
            ViewUtils.setBackground(btn, DrawableFactory.createPressedSelectedCheckedSelector(normal,
                    DrawableFactory.createRoundedRectRadii(this.pressedColor, radii)));
            float[] radii1 = {0f, 0f, 0f, 0f, radius, radius, 0f, 0f};
            btn = (TextView) contentView.findViewById(R.id.right_btn);
            normal = DrawableFactory.createRoundedRectRadii(this.buttonColor, radii1);
            DrawableFactory.createRoundedRectRadii(this.pressedColor, radii1);
            if (this.textColorIndex == 1) {
                btn.setTextColor(this.textColor);
            }
            ViewUtils.setBackground(btn, DrawableFactory.createPressedSelectedCheckedSelector(normal,
                    DrawableFactory.createRoundedRectRadii(this.pressedColor, radii1)));
        }

        dialog.setContentView(contentView);
        // Width and height are set after show(), overriding the layout's size: a fixed width and a
        // height that wraps the content.
        dialog.show();

        WindowManager.LayoutParams params = window.getAttributes();
        // Width is ScreenUtils.getMinScreenSize minus 34 dp on each side.
        params.width = ScreenUtils.getMinScreenSize(context) - DensityUtils.dp2px(context, 34f) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Index 0 means the left button (or the sole button), 1 the right; the default -1 colours
     * neither.
     */
    public void setButtonTextColor(int color, int index) {
        this.textColor = color;
        this.textColorIndex = index;
    }

    public void setTitleAndMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setButton(String text, View.OnClickListener listener) {
        this.setButtons(text, listener, null, null);
    }

    public void setButtons(String text1, View.OnClickListener listener1, String text2, View.OnClickListener listener2) {
        // A null text marks that button as absent, and the count is recomputed on every call.
        this.buttonCount = 0;
        if (text1 != null) {
            this.buttonCount++;
        }
        if (text2 != null) {
            this.buttonCount++;
        }
        if (buttonCount == 1) {
            if (text1 != null) {
                TextView btn = (TextView) contentView.findViewById(R.id.left_btn);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(listener1);
                btn.setText(text1);
            } else {
                // Only text2 is given: the left button is hidden and the right one carries the
                // text, so show() picks the right button.
                contentView.findViewById(R.id.left_btn).setVisibility(View.GONE);
                TextView btn = (TextView) contentView.findViewById(R.id.right_btn);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(listener2);
                btn.setText(text2);
            }
        } else if (buttonCount == 2) {
            TextView btn1 = (TextView) contentView.findViewById(R.id.left_btn);
            TextView btn2 = (TextView) contentView.findViewById(R.id.right_btn);
            btn1.setOnClickListener(listener1);
            btn2.setOnClickListener(listener2);
            btn1.setText(text1);
            btn2.setText(text2);
        }
    }
}
