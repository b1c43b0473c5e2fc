/*
 * Shows a dialog with scrollable text and cancel and OK buttons. The attaching activity is kept as
 * a VisibilityListener. OK calls SettingsManager's setDiyPublishConfirmed and tells that listener
 * true, and either button closes the dialog. The window is transparent and the layout draws its
 * own white rounded backgrounds.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.VisibilityListener;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class SkinDIYPublishDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Null when the attaching activity does not implement VisibilityListener; the failed cast is
     * caught and only printed.
     */
    private VisibilityListener host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.host = (VisibilityListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, on the device-default light dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_skin_diy_publish_dialog, container, false);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window lets only the layout's rounded backgrounds show; touching outside
        // does not close the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvContent = (TextView) $(view, R.id.tv_content);
        // Lets long content scroll inside the text view.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        View bgLayout = $(view, R.id.ll_diy_publish_dialog);
        TextView tvClose = (TextView) $(view, R.id.tv_cancel);
        TextView tvOk = (TextView) $(view, R.id.tv_ok);
        int cornerRadius = AutoLayoutResolver.scaleHeight(10.0F);
        final float radius = cornerRadius;
        // Corner radii given as x/y pairs. The body rounds only the first two pairs, the top
        // corners in the usual top-left, top-right, bottom-right, bottom-left order, and leaves
        // its bottom edge square for the buttons.
        float[] topRadius = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        DeprecatedViewHelper.setBackground(bgLayout, DrawableFactory.createRoundedRectRadii(Color.WHITE, topRadius));
        // Cancel rounds only the last pair and OK below only the third, so together the two
        // buttons complete the dialog's bottom corners. Each button is white normally and light
        // grey while pressed.
        float[] radiusArray = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
        Drawable normalLeft = DrawableFactory.createRoundedRectRadii(Color.WHITE, radiusArray);
        Drawable pressedLeft = DrawableFactory.createRoundedRectRadii(0xFFDDDDDD, radiusArray);
        DeprecatedViewHelper.setBackground(tvClose, DrawableFactory.createPressedSelector(normalLeft, pressedLeft));
        float[] radiusArray2 = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
        Drawable normalRight = DrawableFactory.createRoundedRectRadii(Color.WHITE, radiusArray2);
        Drawable pressedRight = DrawableFactory.createRoundedRectRadii(0xFFDDDDDD, radiusArray2);
        DeprecatedViewHelper.setBackground(tvOk, DrawableFactory.createPressedSelector(normalRight, pressedRight));
        tvClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // OK saves the confirmation and notifies the host only when a host exists; both buttons
        // dismiss the dialog either way.
        switch (v.getId()) {
            case R.id.tv_ok: {
                if (host != null) {
                    SettingsManager.getInstance().setDiyPublishConfirmed();
                    host.onVisibilityChanged(true);
                }
                dismiss();
                break;
            }
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }


}
