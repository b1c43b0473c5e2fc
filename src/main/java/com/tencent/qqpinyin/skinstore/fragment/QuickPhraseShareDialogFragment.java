/*
 * Bottom-sheet dialog that lists share targets and reports the user's pick to the host activity.
 * onCreateDialog and onStart pin the window to the bottom at full width, onViewCreated rounds the
 * sheet's top, and bindShareButtons gives each target a rounded icon with a pressed state. The
 * weixin and friends buttons show only when ShareUtils reports Weixin installed, qq and qqzone
 * only when QQ is, and weibo only when Weibo is. A tap sends the target's index to
 * QuickPhraseCategoryListener.onTabSelected and closes the dialog, while cancel only closes it.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCateShareBean;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.callback.QuickPhraseCategoryListener;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.view.ImageOptionsBuilder;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.BitmapHelper;

public class QuickPhraseShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private QuickPhraseCateShareBean shareInfo;

    /**
     * Host activity, cast in onAttach; receives the chosen target index from onClick.
     */
    private QuickPhraseCategoryListener shareListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the activity implements
        // QuickPhraseCategoryListener.
        shareListener = (QuickPhraseCategoryListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);

        final Bundle args = getArguments();
        if (args != null) {
            shareInfo = args.getParcelable("share_info");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by super is discarded; a new Dialog styled NormalBottomDialog takes its
        // place.
        super.onCreateDialog(savedInstanceState);
        Dialog dlg = new Dialog(getActivity(), R.style.NormalBottomDialog);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        dlg.setCanceledOnTouchOutside(true);

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_quick_phrase_detail_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

         final View ll = $(view, R.id.ll_quick_share_root);
         final View top = $(view, R.id.tv_quick_share_top);
         final View center = $(view, R.id.tv_quick_share_center);

         // Only the top and center views are scaled here; the cancel button is scaled in
         // bindShareButtons.
         AutoLayoutScaler.applyScale(top);
         AutoLayoutScaler.applyScale(center);

        final float r = AutoLayoutScaler.scaleWidth(30f);

        // Of the eight corner radii, the first four are r and the last four 0, which in the usual
        // corner-radii order rounds only the top two corners of the sheet.
        DeprecatedViewHelper.setBackground(ll, DrawableFactory
                .createRoundedRectRadii(
                        0xFFF6F8FA,
                        new float[]{r,r,r,r,0,0,0,0}));

        bindShareButtons(view);
    }

    private void bindShareButtons(View view) {
        TextView tvShareWx = (TextView) $(view, R.id.tv_quick_share_weixin);
        TextView tvShareFriends = (TextView) $(view, R.id.tv_quick_share_friends);
        TextView tvShareWeibo = (TextView) $(view, R.id.tv_quick_share_weibo);
        TextView tvShareQQ = (TextView) $(view, R.id.tv_quick_share_qq);
        TextView tvShareQZone = (TextView) $(view, R.id.tv_quick_share_qqzone);

        final int padding = AutoLayoutScaler.scaleWidth(18f);

        Drawable dWx = createIconDrawable(R.drawable.ic_share_quick_weixin);
        Drawable dFriends = createIconDrawable(R.drawable.ic_share_quick_friends);
        Drawable dWeibo = createIconDrawable(R.drawable.ic_share_quick_weibo);
        Drawable dQQ = createIconDrawable(R.drawable.ic_share_quick_qq);
        Drawable dQZone = createIconDrawable(R.drawable.ic_share_quick_qqzone);

        tvShareWx.setCompoundDrawablePadding(padding);
        tvShareFriends.setCompoundDrawablePadding(padding);
        tvShareWeibo.setCompoundDrawablePadding(padding);
        tvShareQQ.setCompoundDrawablePadding(padding);
        tvShareQZone.setCompoundDrawablePadding(padding);

        tvShareWx.setCompoundDrawablesWithIntrinsicBounds(null, dWx, null, null);
        tvShareFriends.setCompoundDrawablesWithIntrinsicBounds(null, dFriends, null, null);
        tvShareWeibo.setCompoundDrawablesWithIntrinsicBounds(null, dWeibo, null, null);
        tvShareQQ.setCompoundDrawablesWithIntrinsicBounds(null, dQQ, null, null);
        tvShareQZone.setCompoundDrawablesWithIntrinsicBounds(null, dQZone, null, null);

        final boolean isAppQQInstalled = ShareUtils.isQqInstalled(getActivity());
        final boolean isAppWXInstalled = ShareUtils.isWeixinInstalled(getActivity());
        // isAppAlbumInstalled holds ShareUtils.isWeiboInstalled and drives only the weibo button's
        // visibility.
        final boolean isAppAlbumInstalled = ShareUtils.isWeiboInstalled(getActivity());

        // Listeners are set on every button, hidden ones included; a GONE view gets no taps, so
        // only visible targets can fire.
        tvShareWx.setOnClickListener(this);
        tvShareFriends.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShareQZone.setOnClickListener(this);
        tvShareWeibo.setOnClickListener(this);

        tvShareWx.setVisibility(isAppWXInstalled ? View.VISIBLE : View.GONE);
        tvShareFriends.setVisibility(isAppWXInstalled ? View.VISIBLE : View.GONE);
        tvShareQQ.setVisibility(isAppQQInstalled ? View.VISIBLE : View.GONE);
        tvShareQZone.setVisibility(isAppQQInstalled ? View.VISIBLE : View.GONE);
        tvShareWeibo.setVisibility(isAppAlbumInstalled ? View.VISIBLE : View.GONE);

        TextView tvCancel = (TextView) $(view, R.id.tv_quick_share_cancel);
        AutoLayoutScaler.applyScale(tvCancel);
        // Radius 0 keeps square corners; the pressed color is the translucent black composited
        // over white, giving an opaque color a little darker than the white normal state.
        DeprecatedViewHelper.setBackground(tvCancel,
                DrawableFactory.createColorSelector(
                        Color.WHITE,
                        ColorUtils.compositeColors(0x1A000000,Color.WHITE),
                        0));
        tvCancel.setOnClickListener(this);
    }

    /**
     * Builds a pressed-state icon of side w: the resource is decoded at w by w, its corners
     * rounded by radius r, then layered over a white rounded rect normally and over a translucent
     * rounded rect of the same size when pressed.
     */
    private Drawable createIconDrawable(int icon) {
        final int w = AutoLayoutScaler.scaleWidth(150f);
        final int r = AutoLayoutScaler.scaleWidth(30f);

        Bitmap bmp = BitmapHelper.decodeResourceBitmap(mContext, icon, 1f, w, w);
        ImageOptionsBuilder builder = new ImageOptionsBuilder();
        builder.setScaleType(ImageView.ScaleType.FIT_XY);
        builder.setCornerRadius(r);
        builder.setCircle(false);
        // FIT_XY with a corner radius and no circle crops the decoded bitmap into a rounded square
        // rather than a round icon.
        Bitmap bna = builder.build().transform(bmp);

        // normal state: icon over a white rounded background
        Drawable iconOffDrawable = new BitmapDrawable(mContext.getResources(), bna);
        Drawable pressOffDrawable = DrawableFactory.createRoundRect(Color.WHITE, r);
        Drawable buttonOffDrawable = new LayerDrawable(new Drawable[]{pressOffDrawable, iconOffDrawable});

        // pressed state: icon over a translucent dark rounded background
        Drawable pressOnDrawable = new GradientDrawable();
        ((GradientDrawable)pressOnDrawable).setCornerRadius(r);
        ((GradientDrawable)pressOnDrawable).setColor(0x1A000000);
        ((GradientDrawable)pressOnDrawable).setSize(w, w);

        // The same BitmapDrawable instance sits in both layer lists, so both states draw one
        // shared bitmap.
        Drawable iconOnDrawable = iconOffDrawable;
        Drawable buttonOnDrawable = new LayerDrawable(new Drawable[]{pressOnDrawable, iconOnDrawable});
        Drawable d = DrawableFactory.createPressedSelector(buttonOffDrawable, buttonOnDrawable);
        return d;
    }

    /**
     * Applies the same full width and bottom gravity again each time the dialog starts, on the
     * window that now exists.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Targets map to indexes in layout order: weixin 0, friends 1, weibo 2, qq 3, qqzone 4.
        final int id = v.getId();

        if (id == R.id.tv_quick_share_weixin) {
            if (shareListener != null) {
                shareListener.onTabSelected(0);
            }
            // Each target dismisses even when no listener is set, so a tap always closes the
            // sheet.
            this.dismiss();
        } else if (id == R.id.tv_quick_share_friends) {
            if (shareListener != null) {
                shareListener.onTabSelected(1);
            }
            this.dismiss();
        } else if (id == R.id.tv_quick_share_weibo) {
            if (shareListener != null) {
                shareListener.onTabSelected(2);
            }
            this.dismiss();
        } else if (id == R.id.tv_quick_share_qq) {
            if (shareListener != null) {
                shareListener.onTabSelected(3);
            }
            this.dismiss();
        } else if (id == R.id.tv_quick_share_qqzone) {
            if (shareListener != null) {
                shareListener.onTabSelected(4);
            }
            this.dismiss();
        } else if (id == R.id.tv_quick_share_cancel) {
            this.dismiss();
        }
    }
}
