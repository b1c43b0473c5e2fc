/*
 * Shows a no-title dialog that previews a self-made skin and lets the user share it to WeChat
 * chat, WeChat Moments, QQ, QQ Zone or Weibo. onCreate styles the dialog and onCreateDialog gives
 * it a transparent window. onViewCreated then turns the fragment arguments into a share info
 * object, loads a rounded preview image and shows only the share buttons whose app is installed.
 * Each share click counts one event for the skin and passes the share info, with the host
 * activity, to the matching SkinShareHelper method.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.EventCountReport;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.ShareUtils;

import java.io.File;

@RouterSchema("app/SkinDIYShareDialogFragment")
public class SkinDIYShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Host activity saved in onAttach; it supplies the string resources for the share text and is
     * the context every share call receives.
     */
    private Activity activity;
    /**
     * Built from the arguments in onViewCreated and left null when no arguments were set, in which
     * case onClick ignores every button but close.
     */
    private SkinShareHelper.SkinShareInfo shareBean;
    private int skinCategory;
    private boolean isShareSuccess;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before the dialog is built, for the no-title style and zoom theme to
        // apply to it.
        setStyle(STYLE_NO_TITLE, R.style.DialogZoomTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window lets the white rounded background set in onViewCreated show its
            // corners instead of a rectangular frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A touch outside the dialog does not dismiss it; the close button calls dismiss instead.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_diy_share_dialog, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View shareLayout = $(view, R.id.rl_skin_diy_share_top);
        AutoLayoutResolver.applyScaled(shareLayout);
        // White rounded rectangle whose 10-unit corner radius is scaled by AutoLayoutResolver so
        // it matches the scaled layout.
        GradientDrawable shareBg = DrawableFactory
                .createRoundedRect(Color.WHITE, AutoLayoutResolver.scaleHeight(10f));
        DeprecatedViewHelper.setBackground(shareLayout, shareBg);
        ImageView shareIcon = (ImageView) $(view, R.id.iv_diy_share_icon);
        ImageView musicIcon = (ImageView) $(view, R.id.iv_diy_music);
        ImageView threeDIcon = (ImageView) $(view, R.id.iv_diy_3d);

        Bundle bundle = getArguments();
        if (bundle != null) {
            skinCategory = bundle.getInt("skinCategory", 0);
            shareBean = new SkinShareHelper.SkinShareInfo();
            shareBean.skinDir = bundle.getString("skinId");
            shareBean.skinName = bundle.getString("skinName");
            String skinImgPath = bundle.getString("image");
            int shareType = bundle.getInt("shareType");
            String imageUrl = bundle.getString("imageUrl");
            // A shareType of 0 shares a remote picture by URL with skinType -1, and a missing
            // shareType also reads as 0. Any other value shares the local image with skinType 11.
            if (shareType == 0) {
                shareBean.skinType = -1;
                shareBean.imageUrl = imageUrl;
            } else {
                shareBean.skinType = 11;
                shareBean.localPath = skinImgPath;
            }
            // Both flags default to false when their keys are absent.
            shareBean.isReview = bundle.getBoolean("reviewImg", false);
            shareBean.hideAuthor = bundle.getBoolean("reviewName", false);
            shareBean.localPath = skinImgPath;
            shareBean.isSelfMade = true;
            shareBean.isSpecial = true;
            // Title and body come from string resources, so the arguments supply only the skin
            // identity, the image and the flags.
            shareBean.shareTitle = activity.getResources().getString(R.string.skin_share_diy_self_title_review);
            shareBean.shareContent = activity.getResources().getString(R.string.skin_share_diy_self_content);

            // Each badge flag is stored as an int where only 1 means on; a missing key reads as 0
            // and hides the badge.
            boolean showThreeD = bundle.getInt("is3d") == 1;
            boolean showMusic = bundle.getInt("isSound") == 1;

            if (!TextUtils.isEmpty(skinImgPath)) {
                String path = skinImgPath;
                String preview;
                // For a 3D skin the portrait preview from SkinManager replaces the passed image,
                // but only when its path is non-empty. Example: with is3d 1 and an empty preview
                // path, path stays equal to the image argument.
                if (showThreeD && !TextUtils.isEmpty(preview = SkinManager.getInstance().getPortraitPreviewPath(shareBean.skinDir))) {
                    path = preview;
                }
                int radius = AutoLayoutResolver.scaleHeight(6f);
                // Rounds the preview corners by a scaled 6 units and draws a border of width 1 in
                // the given ARGB color.
                RoundedBorderTransformation transformation = new RoundedBorderTransformation(radius, 0x66969CA6, 1f);
                // Glide loads from a File, so path must be a local file path; with an empty image
                // argument no load is started at all.
                Glide.with(mContext)
                        .load(new File(path))
                        .transform(transformation)
                        .into(shareIcon);
            }

            musicIcon.setVisibility(showMusic ? View.VISIBLE : View.GONE);
            threeDIcon.setVisibility(showThreeD ? View.VISIBLE : View.GONE);
        }

        ImageView btnClose = (ImageView) $(view, R.id.iv_diy_share_close);
        TextView btnWeixin = (TextView) $(view, R.id.tv_diy_share_weixin);
        TextView btnFriends = (TextView) $(view, R.id.tv_diy_share_friends);
        TextView btnWeibo = (TextView) $(view, R.id.tv_diy_share_weibo);
        TextView btnQq = (TextView) $(view, R.id.tv_diy_share_qq);
        TextView btnQZone = (TextView) $(view, R.id.tv_diy_share_qqzone);

        btnClose.setOnClickListener(this);
        // Install state is read once, when the view is created, so an app installed while the
        // dialog is open keeps its button hidden.
        boolean hasInstallQq = ShareUtils.isQqInstalled(getActivity());
        boolean hasInstallWeixin = ShareUtils.isWeixinInstalled(getActivity());
        boolean hasInstallWeibo = ShareUtils.isWeiboInstalled(getActivity());

        btnWeixin.setOnClickListener(this);
        btnFriends.setOnClickListener(this);
        btnQq.setOnClickListener(this);
        btnQZone.setOnClickListener(this);
        btnWeibo.setOnClickListener(this);

        // Both WeChat targets share one install check, as do QQ and QQ Zone; Weibo has its own.
        btnWeixin.setVisibility(hasInstallWeixin ? View.VISIBLE : View.GONE);
        btnFriends.setVisibility(hasInstallWeixin ? View.VISIBLE : View.GONE);
        btnQq.setVisibility(hasInstallQq ? View.VISIBLE : View.GONE);
        btnQZone.setVisibility(hasInstallQq ? View.VISIBLE : View.GONE);
        btnWeibo.setVisibility(hasInstallWeibo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Close must work even without share data, so it is the only id let through when shareBean
        // is null.
        if (shareBean == null && v.getId() != R.id.iv_diy_share_close) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_diy_share_close:
                dismiss();
                break;
            case R.id.tv_diy_share_weixin:
                // Every share target follows the same steps: set the flag, count one event keyed
                // by skin directory and name, then hand off to SkinShareHelper. The dialog stays
                // open afterwards.
                isShareSuccess = true;
                EventCountReport.getInstance().increment(shareBean.skinDir, shareBean.skinName);
                SkinShareHelper.shareToWeChatSession(activity, shareBean);
                break;
            case R.id.tv_diy_share_friends:
                isShareSuccess = true;
                EventCountReport.getInstance().increment(shareBean.skinDir, shareBean.skinName);
                SkinShareHelper.shareToWeChatTimeline(activity, shareBean);
                break;
            case R.id.tv_diy_share_qq:
                isShareSuccess = true;
                EventCountReport.getInstance().increment(shareBean.skinDir, shareBean.skinName);
                SkinShareHelper.shareToQq(activity, shareBean);
                break;
            case R.id.tv_diy_share_qqzone:
                isShareSuccess = true;
                EventCountReport.getInstance().increment(shareBean.skinDir, shareBean.skinName);
                SkinShareHelper.shareToQzone(activity, shareBean);
                break;
            case R.id.tv_diy_share_weibo:
                isShareSuccess = true;
                EventCountReport.getInstance().increment(shareBean.skinDir, shareBean.skinName);
                SkinShareHelper.shareToWeibo(activity, shareBean);
                break;
            default:
                break;
        }
    }
}
