/*
 * Shows a rounded share dialog for a voice package and forwards the chosen target to the host
 * activity. Each share row is visible only when ShareUtil reports its app installed. The weixin
 * check controls two rows, the QQ check controls two rows, and the weibo check controls one.
 * Tapping a target icon calls the host's shareDetail with a fixed index and false, then dismisses.
 * The close icon only dismisses. The host must implement VoicePackageDetailView, which is captured
 * in onAttach.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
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
import com.tencent.qqpinyin.home.fragment.contract.VoicePackageDetailView;
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

public class VoicePackageShareDialogFragment extends BaseDialogFragment implements
        View.OnClickListener {

    private VoicePackageDetailView shareListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host activity that is not a VoicePackageDetailView fails here with a
        // ClassCastException.
        shareListener = (VoicePackageDetailView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ExpTagAlertDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The dialog returned here is a new one using ShareDialogTheme with a transparent window
        // background, so only the rounded root background drawn in onViewCreated is visible.
        Dialog dialog = new Dialog(getActivity(), R.style.ShareDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_voice_package_detail_share, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = $(view, R.id.ll_voice_share_root);
        AutoLayoutScaler.applyScale(rootView);
        float radius = AutoLayoutScaler.scaleWidth(15.0F);
        // All eight entries hold the same scaled 15-unit radius, so the corners are rounded
        // equally.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ViewUtils.setBackground(rootView, DrawableFactory.createRoundedRectRadii(0xFFFFFFFF, radii));
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_voice_share_close);
        imageView.setOnClickListener(this);
        // The close icon is tinted from one resource with the same gray at full and at half alpha
        // as its two states.
        imageView.setImageDrawable(BitmapDrawableUtils.createStatefulDrawableFromResource(mContext,
                R.drawable.bubble_close_btn, 0xFF969CA6, 0x7F969CA6));
        TextView tv_voice_share_title = (TextView) view.findViewById(R.id.tv_voice_share_title);
        TextPaint paint = tv_voice_share_title.getPaint();
        paint.setFakeBoldText(true);
        LinearLayout weixinLayout = (LinearLayout) view.findViewById(R.id.ll_share_weixin);
        LinearLayout friendsLayout = (LinearLayout) view.findViewById(R.id.ll_share_friends);
        LinearLayout weiboLayout = (LinearLayout) view.findViewById(R.id.ll_share_weibo);
        LinearLayout qqLayout = (LinearLayout) view.findViewById(R.id.ll_share_qq);
        LinearLayout qqzoneLayout = (LinearLayout) view.findViewById(R.id.ll_share_qqzone);
        // Installation is checked once, when the view is created. An app installed while the
        // dialog is open does not reveal its row until the view is built again.
        boolean isQQInstalled = ShareUtil.isQQInstalled(mContext);
        boolean isWeixinInstalled = ShareUtil.isWeixinInstalled(mContext);
        boolean isWeiboInstalled = ShareUtil.isWeiboInstalled(mContext);
        ImageView iv_share_weixin = (ImageView) view.findViewById(R.id.iv_share_weixin);
        ImageView iv_share_friends = (ImageView) view.findViewById(R.id.iv_share_friends);
        ImageView iv_share_weibo = (ImageView) view.findViewById(R.id.iv_share_weibo);
        ImageView iv_share_qq = (ImageView) view.findViewById(R.id.iv_share_qq);
        ImageView iv_share_qqzone = (ImageView) view.findViewById(R.id.iv_share_qqzone);
        iv_share_weixin.setOnClickListener(this);
        iv_share_friends.setOnClickListener(this);
        iv_share_qq.setOnClickListener(this);
        iv_share_qqzone.setOnClickListener(this);
        iv_share_weibo.setOnClickListener(this);
        weixinLayout.setVisibility(isWeixinInstalled ? View.VISIBLE : View.GONE);
        // The friends row depends on the weixin check rather than a check of its own, so it
        // appears and disappears together with the weixin row.
        friendsLayout.setVisibility(isWeixinInstalled ? View.VISIBLE : View.GONE);
        qqLayout.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
        qqzoneLayout.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
        weiboLayout.setVisibility(isWeiboInstalled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied in onStart because the dialog window exists by then. Width
        // wraps content and the dialog is centered each time it starts.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Target indices are weixin 0, friends 1, weibo 2, qq 3 and qqzone 4, always passed with
        // false. Every branch dismisses even when no listener is attached.
        if (viewId == R.id.iv_share_weixin) {
            if (shareListener != null) {
                shareListener.shareDetail(0, false);
            }
            dismiss();
        } else if (viewId == R.id.iv_share_friends) {
            if (shareListener != null) {
                shareListener.shareDetail(1, false);
            }
            dismiss();
        } else if (viewId == R.id.iv_share_weibo) {
            if (shareListener != null) {
                shareListener.shareDetail(2, false);
            }
            dismiss();
        } else if (viewId == R.id.iv_share_qq) {
            if (shareListener != null) {
                shareListener.shareDetail(3, false);
            }
            dismiss();
        } else if (viewId == R.id.iv_share_qqzone) {
            if (shareListener != null) {
                shareListener.shareDetail(4, false);
            }
            dismiss();
        } else if (viewId == R.id.iv_voice_share_close) {
            dismiss();
        }
    }
}
