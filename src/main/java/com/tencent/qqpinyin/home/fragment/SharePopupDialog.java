/*
 * Shows a full-width bottom-sheet share dialog whose tappable icons and cancel button all use one
 * externally supplied click listener; the dialog itself handles none of their clicks.
 * setClickListener and setCompact must be called before the view is created, because setupViews
 * reads both fields once while binding. Each share target row is shown only if ShareUtil reports
 * the matching app as installed, and one check can control two rows. The report slot is turned
 * into a save-image action with its own icon and label, and compact mode hides the share icon row
 * and divider.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class SharePopupDialog extends BaseDialogFragment{

    private TextView cancelButton;

    private ImageView shareWeixinIcon;

    private ImageView shareFriendsIcon;

    private ImageView shareQqIcon;

    private ImageView shareQzoneIcon;

    private ImageView shareWeiboIcon;

    /**
     * Null until setClickListener is called; if it is still null when views are bound, the icons
     * get no click handling.
     */
    private View.OnClickListener clickListener;

    private ImageView reportIcon;

    private ImageView collectIcon;

    private LinearLayout shareIconLayout;

    private View dividingLine;

    private TextView shareToText;

    /**
     * False by default, which shows the full layout with share icons.
     */
    private boolean compact = false;

    private LinearLayout weixinLayout;

    private LinearLayout friendsLayout;

    private LinearLayout weiboLayout;

    private LinearLayout qqLayout;

    private LinearLayout qqzoneLayout;

    private TextView reportText;

    private LinearLayout collectLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.NormalBottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_community_share, container, false);
        AutoLayoutScaler.applyScale(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View centerView = view.findViewById(R.id.ll_share_container);
        AutoLayoutScaler.applyScale(centerView);
        // Corner radius of 30 layout units, scaled to the screen by AutoLayoutScaler. In the
        // eight-value array only the first four entries get it and the last four are 0.
        float radius = AutoLayoutScaler.scaleWidth(30.0F);
        ViewUtils.setBackground(centerView, DrawableFactory.createRoundedRectRadii(0xff_F6F8FA, new float[]{
                radius, radius, radius, radius, 0, 0, 0, 0
        }));
        cancelButton = view.findViewById(R.id.tv_btn_cancel);
        shareIconLayout = view.findViewById(R.id.ll_share_icon);
        dividingLine = view.findViewById(R.id.view_dividing_line);
        shareToText = view.findViewById(R.id.tv_share_to);
        shareWeixinIcon = view.findViewById(R.id.iv_share_weixin);
        shareFriendsIcon = view.findViewById(R.id.iv_share_friends);
        shareWeiboIcon = view.findViewById(R.id.iv_share_weibo);
        shareQqIcon = view.findViewById(R.id.iv_share_qq);
        shareQzoneIcon = view.findViewById(R.id.iv_share_qqzone);
        weixinLayout = view.findViewById(R.id.ll_share_weixin);
        friendsLayout = view.findViewById(R.id.ll_share_friends);
        qqLayout = view.findViewById(R.id.ll_share_qq);
        qqzoneLayout = view.findViewById(R.id.ll_share_qqzone);
        weiboLayout = view.findViewById(R.id.ll_share_weibo);
        // Must run after every lookup above, because setupViews dereferences each of these views.
        collectLayout = view.findViewById(R.id.ll_action_collect);

        reportIcon = view.findViewById(R.id.iv_report);
        // The report slot shows the save-image drawable here and gets the matching label in
        // setupViews.
        reportIcon.setImageResource(R.drawable.bt_sava_image);
        collectIcon = view.findViewById(R.id.iv_collect);
        reportText = view.findViewById(R.id.tv_report);
        setupViews();
    }



    public void setupViews(){
        // Attaches the listener held at this moment; a later setClickListener call does not reach
        // views already bound.
        cancelButton.setOnClickListener(clickListener);
        shareWeixinIcon.setOnClickListener(clickListener);
        shareFriendsIcon.setOnClickListener(clickListener);
        shareWeiboIcon.setOnClickListener(clickListener);
        shareQqIcon.setOnClickListener(clickListener);
        shareQzoneIcon.setOnClickListener(clickListener);
        reportIcon.setOnClickListener(clickListener);
        collectIcon.setOnClickListener(clickListener);
        // Icons get press backgrounds with the same scaled radius, one selector instance per view,
        // while the cancel button uses a zero radius.
        float radius = AutoLayoutScaler.scaleWidth(30.0F);
        StateListDrawable d = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, radius);
        ViewUtils.setBackground(shareWeixinIcon, d);
        StateListDrawable d1 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, radius);
        ViewUtils.setBackground(shareFriendsIcon, d1);
        StateListDrawable d2 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, radius);
        ViewUtils.setBackground(shareQqIcon, d2);
        StateListDrawable d3 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, radius);
        ViewUtils.setBackground(shareQzoneIcon, d3);
        StateListDrawable d4 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, radius);
        ViewUtils.setBackground(shareWeiboIcon, d4);
        StateListDrawable d5 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, radius);
        ViewUtils.setBackground(reportIcon, d5);
        StateListDrawable d7 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, radius);
        ViewUtils.setBackground(collectIcon, d7);
        StateListDrawable d6 = DrawableFactory.createColorSelector(0xff_FFFFFF, 0x1A_000000, 0.0F);
        ViewUtils.setBackground(cancelButton, d6);
        // Installed-app checks run each time views are bound, so they reflect the device state
        // when the dialog is shown.
        boolean qqInstalled = ShareUtil.isQQInstalled(mContext);
        boolean weixinInstalled = ShareUtil.isWeixinInstalled(mContext);
        boolean weiboInstalled = ShareUtil.isWeiboInstalled(mContext);
        // One check drives two rows here, and the QQ check below likewise controls two rows.
        weixinLayout.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);
        friendsLayout.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);
        qqLayout.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        qqzoneLayout.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        weiboLayout.setVisibility(weiboInstalled ? View.VISIBLE : View.GONE);
        // Fixed label for the repurposed slot, shown in Chinese text as "save image".
        reportText.setText("保存图片");
        collectLayout.setVisibility(View.VISIBLE);
        // Compact mode hides the share icons and divider. It empties the "share to" text and sets
        // its height to 30 scaled units, so it stays only as a spacer.
        if (compact) {
            shareIconLayout.setVisibility(View.GONE);
            dividingLine.setVisibility(View.GONE);
            shareToText.setText("");
            ViewGroup.LayoutParams textLp = shareToText.getLayoutParams();
            textLp.height = AutoLayoutScaler.scaleWidth(30.0F);
            shareToText.setLayoutParams(textLp);
        }
    }

    /**
     * Must be called before the view is created to take effect.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be called before the view is created; setupViews reads it only once.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
