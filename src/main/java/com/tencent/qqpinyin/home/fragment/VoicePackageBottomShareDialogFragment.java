/*
 * Presents a share sheet at the bottom of the screen and hands the chosen share target to the
 * hosting activity. onAttach keeps the activity as the VoicePackageDetailView callback.
 * onCreateDialog and onStart pin the window to the bottom at full width. onViewCreated styles the
 * sheet and calls initShareItems, which builds a pressable icon for each target through
 * createShareIcon and hides targets whose app is missing. onClick maps each button to an index,
 * calls shareDetail and dismisses the sheet.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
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
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.home.fragment.contract.VoicePackageDetailView;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.view.ImageOptionsBuilder;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

public class VoicePackageBottomShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set from the host activity in onAttach; a host that does not implement
     * VoicePackageDetailView makes that cast throw ClassCastException. onClick still checks it for
     * null before use.
     */
    private VoicePackageDetailView shareCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        shareCallback = (VoicePackageDetailView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE requests a window without a title; the dialog itself is built in
        // onCreateDialog with its own style resource.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Uses the NormalBottomDialog style, then pins the window to the bottom edge at full
        // screen width, and lets a tap outside cancel it.
        Dialog dialog = new Dialog(getActivity(), R.style.NormalBottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_quick_phrase_detail_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root = $(view, R.id.ll_quick_share_root);
        View shareTop = $(view, R.id.tv_quick_share_top);
        View shareCenter = $(view, R.id.tv_quick_share_center);
        AutoLayoutScaler.applyScale(shareTop);
        AutoLayoutScaler.applyScale(shareCenter);

        // Radius is 30 design units scaled to screen width. In Android's 8-value radii order only
        // the first two corners, top-left and top-right, are rounded, so the sheet's bottom edge
        // stays square against the screen edge.
        float radius = AutoLayoutScaler.scaleWidth(30);
        Drawable rootBg = DrawableFactory.createRoundedRectRadii(0xfff6f8fa, new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        ViewUtils.setBackground(root, rootBg);

        initShareItems(view);
    }

    /**
     * Wires the five share buttons and cancel to this fragment as click listener. A share button
     * is set to GONE, taking no space, when its app check fails.
     */
    private void initShareItems(View view) {
        View shareWeixin = $(view, R.id.tv_quick_share_weixin);
        View shareFriends = $(view, R.id.tv_quick_share_friends);
        View shareWeibo = $(view, R.id.tv_quick_share_weibo);
        View shareQQ = $(view, R.id.tv_quick_share_qq);
        View shareQZone = $(view, R.id.tv_quick_share_qqzone);
        TextView tvWeixin = (TextView) shareWeixin;
        TextView tvFriends = (TextView) shareFriends;
        TextView tvWeibo = (TextView) shareWeibo;
        TextView tvQQ = (TextView) shareQQ;
        TextView tvQZone = (TextView) shareQZone;
        // dp10 holds 18 design units scaled to screen width and is used as the gap between each
        // icon and its label.
        int dp10 = AutoLayoutScaler.scaleWidth(18);
        Drawable iconWeixin = createShareIcon(R.drawable.ic_share_quick_weixin);
        Drawable iconFriends = createShareIcon(R.drawable.ic_share_quick_friends);
        Drawable iconWeibo = createShareIcon(R.drawable.ic_share_quick_weibo);
        Drawable iconQQ = createShareIcon(R.drawable.ic_share_quick_qq);
        Drawable iconQZone = createShareIcon(R.drawable.ic_share_quick_qqzone);
        tvWeixin.setCompoundDrawablePadding(dp10);
        tvFriends.setCompoundDrawablePadding(dp10);
        tvWeibo.setCompoundDrawablePadding(dp10);
        tvQQ.setCompoundDrawablePadding(dp10);
        tvQZone.setCompoundDrawablePadding(dp10);
        // Icons go in the top slot, so each label sits under its icon at the drawable's intrinsic
        // size.
        tvWeixin.setCompoundDrawablesWithIntrinsicBounds(null, iconWeixin, null, null);
        tvFriends.setCompoundDrawablesWithIntrinsicBounds(null, iconFriends, null, null);
        tvWeibo.setCompoundDrawablesWithIntrinsicBounds(null, iconWeibo, null, null);
        tvQQ.setCompoundDrawablesWithIntrinsicBounds(null, iconQQ, null, null);
        tvQZone.setCompoundDrawablesWithIntrinsicBounds(null, iconQZone, null, null);

        boolean qqInstalled = ShareUtil.isQQInstalled(mContext);//QQ是否安装
        boolean wechatInstalled = ShareUtil.isWeixinInstalled(mContext);//微信是否安装
        boolean weiboInstalled = ShareUtil.isWeiboInstalled(mContext);//微博是否安装
        shareWeixin.setOnClickListener(this);
        shareFriends.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareQZone.setOnClickListener(this);
        shareWeibo.setOnClickListener(this);
        // The weixin and friends views both follow isWeixinInstalled, and the qq and qqzone views
        // both follow isQQInstalled, so one missing app hides two buttons.
        shareWeixin.setVisibility(wechatInstalled ? View.VISIBLE : View.GONE);
        shareFriends.setVisibility(wechatInstalled ? View.VISIBLE : View.GONE);
        shareQQ.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        shareQZone.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        shareWeibo.setVisibility(weiboInstalled ? View.VISIBLE : View.GONE);

        View cancel = $(view, R.id.tv_quick_share_cancel);
        AutoLayoutScaler.applyScale(cancel);
        // White when idle. When pressed, 0x1a000000 (alpha 26 of 255, about 10% black) is
        // composited over white, giving an opaque grey near 0xffe5e5e5. Radius 0 keeps the corners
        // square.
        Drawable cancelBg = DrawableFactory.createColorSelector(0xffffffff, ColorUtils.compositeColors(0x1a000000, 0xffffffff), 0);
        ViewUtils.setBackground(cancel, cancelBg);
        cancel.setOnClickListener(this);
    }

    /**
     * Builds a two-state icon. The resource bitmap is requested at shareWidthPx square, 150 scaled
     * units, and its corners are rounded by radiusPx. The normal state layers it over a white
     * rounded rectangle, and the pressed state layers it over a 10% black rounded square. Both
     * states share one BitmapDrawable.
     */
    private Drawable createShareIcon(int iconRes) {
        int shareWidthPx = AutoLayoutScaler.scaleWidth(150);
        int radiusPx = AutoLayoutScaler.scaleWidth(30);
        Bitmap iconBitmap = BitmapDrawableUtils.scaleResourceBitmapQuietly(mContext, iconRes,
                1.0f, shareWidthPx, shareWidthPx);

        ImageOptionsBuilder builder = new ImageOptionsBuilder();
        builder.setScaleType(ImageView.ScaleType.FIT_XY);
        builder.setCornerRadius(radiusPx);
        builder.setCircle(false);
        iconBitmap = builder.build().transform(iconBitmap);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), iconBitmap);

        ShapeDrawable shapeDrawable = DrawableFactory.createRoundRect(0xffffffff, radiusPx);
        Drawable[] layersNormal = new Drawable[]{shapeDrawable, bitmapDrawable};
        LayerDrawable layersDrawableNormal = new LayerDrawable(layersNormal);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radiusPx);
        gradientDrawable.setColor(0x1a000000);
        // setSize gives the pressed layer a shareWidthPx intrinsic size, which
        // setCompoundDrawablesWithIntrinsicBounds then uses for that state.
        gradientDrawable.setSize(shareWidthPx, shareWidthPx);
        Drawable[] layersPressed = new Drawable[]{gradientDrawable, bitmapDrawable,};
        LayerDrawable layersDrawablePressed = new LayerDrawable(layersPressed);
        Drawable drawable = DrawableFactory.createPressedSelector(layersDrawableNormal, layersDrawablePressed);
        return drawable;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the bottom gravity and full width from onCreateDialog each time the fragment
        // starts, once the dialog's content view is in place.
        Window window = getDialog().getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_quick_share_weixin) {
            if (null != shareCallback)
                shareCallback.shareDetail(0, true);
            dismiss();
        } else if (id == R.id.tv_quick_share_friends) {
            if (null != shareCallback)
                shareCallback.shareDetail(1, true);
            dismiss();
        } else if (id == R.id.tv_quick_share_weibo) {
            if (null != shareCallback)
                shareCallback.shareDetail(2, true);
            dismiss();
        } else if (id == R.id.tv_quick_share_qq) {
            if (null != shareCallback)
                shareCallback.shareDetail(3, true);
            dismiss();
        } else if (id == R.id.tv_quick_share_qqzone) {
            if (null != shareCallback)
                shareCallback.shareDetail(4, true);
            dismiss();
        } else if (id == R.id.tv_quick_share_cancel) {
            dismiss();
        }
    }
}
