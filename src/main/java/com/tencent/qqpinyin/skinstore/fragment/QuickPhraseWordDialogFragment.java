/*
 * Shows a dialog with two image buttons, each of which starts an external app through an explicit
 * launcher component, plus a close button and a decorative header image. onCreate sets the dialog
 * style, onViewCreated scales the views and builds their rounded backgrounds, and onClick either
 * closes the dialog or starts an app and then closes it. When an app can't be started, a toast
 * says it is not installed.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedCornersTransformation;
import com.tencent.qqpinyin.util.BitmapHelper;

// 自定义Dialog
public class QuickPhraseWordDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is built, which is why it is in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.ExpTagAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_quick_phrase_word, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View topView = $(view, R.id.ll_quick_word_try_top);
        AutoLayoutScaler.applyScale(topView);


        ImageView qq = $(view, R.id.iv_quick_word_qq);
        ImageView weixin = $(view, R.id.iv_quick_word_weixin);
        qq.setOnClickListener(this);
        weixin.setOnClickListener(this);

        // Both app buttons share one corner radius, scaled from 66.
        float radius = AutoLayoutScaler.scaleWidth(66);
        Drawable qqDrawable = createRoundedDrawable(radius);
        Drawable weixinDrawable = createRoundedDrawable(radius);
        qq.setImageDrawable(qqDrawable);
        weixin.setImageDrawable(weixinDrawable);

        ImageView imageView = $(view, R.id.iv_quick_word_close);
        AutoLayoutScaler.applyScale(imageView);
        imageView.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(getContext(),
                R.drawable.bubble_close_btn, 0xffffffff, Integer.MAX_VALUE));
        imageView.setOnClickListener(this);

        ImageView tryImageView = $(view, R.id.iv_quick_phrase_word_try);
        float tryRadius = AutoLayoutScaler.scaleWidth(15);
        int tryHeight = AutoLayoutScaler.scaleWidth(50);
        // The scaled radius is cut to an int, and only the top corners are rounded, with no
        // margin.
        RoundedCornersTransformation tryTransformation = new RoundedCornersTransformation(
                (int) tryRadius, 0, RoundedCornersTransformation.CornerType.TOP);
        RequestBuilder<Drawable> tryRequest = Glide.with(getContext()).load(
                R.drawable.bg_quick_phrase_word_try)
                .transform(tryTransformation);
        tryRequest.into(tryImageView);

        View tryLayout = $(view, R.id.ll_quick_phrase_word_try);
        // In the usual corner-radii order (top-left, top-right, bottom-right, bottom-left, each as
        // an x and y pair), the top corners take tryHeight, scaled from 50, and the bottom corners
        // take tryRadius, scaled from 15.
        float[] tryRadii = new float[]{tryHeight, tryHeight, tryHeight, tryHeight, tryRadius, tryRadius, tryRadius, tryRadius};
        Drawable tryBackgroundDrawable = DrawableFactory.createRoundedRectRadii(0xffffffff, tryRadii);
        DeprecatedViewHelper.setBackground(tryLayout, tryBackgroundDrawable);

    }

    /**
     * Builds a selector from a fully transparent ColorDrawable and a rounded rectangle filled with
     * translucent black.
     */
    private Drawable createRoundedDrawable(float radius) {
        Drawable pressedDrawable = new ColorDrawable(0);
        Drawable focusedDrawable = DrawableFactory.createRoundedRect(0x1A000000, radius);
        return DrawableFactory.createPressedSelector(pressedDrawable, focusedDrawable);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each app button closes the dialog after the launch attempt, whether or not the app
            // started.
            case R.id.iv_quick_word_qq:
                openQQ();
                dismiss();
                break;
            case R.id.iv_quick_word_weixin:
                openWeixin();
                dismiss();
                break;
            case R.id.iv_quick_word_close:
                dismiss();
                break;
        }
    }

    private void openWeixin() {
        try {
            // Uses an explicit launcher intent with a new task, so the app opens on its own task;
            // if the component is missing, startActivity throws and the catch shows the
            // not-installed toast.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.quick_phrase_uninstalled_weixin);
        }
    }

    private void openQQ() {
        try {
            // Builds the same explicit launcher intent as openWeixin, only for another package and
            // activity, and shows its own not-installed message when the launch fails.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.SplashActivity");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.quick_phrase_uninstalled_qq);
        }
    }
}
