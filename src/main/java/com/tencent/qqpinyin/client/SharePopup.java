/*
 * Shows a small, non-focusable popup of share buttons next to an anchor image and turns a click on
 * one of them into a share request. Before showing, it hides buttons whose share apps are not
 * installed, narrows the strip to the number still visible, and shows nothing if none remain. A
 * click maps the button id to a channel code from 1 to 5. The share then goes through ShareManager
 * and ShareActivity when a ShareSender was supplied, or as a titled text share otherwise. Both
 * paths dismiss the popup and hide the input view before the optional listener is notified.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.KeyEasterShareActivity;
import com.tencent.qqpinyin.expression.ExpressionSharePopup;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.share.ShareActivity;
import com.tencent.qqpinyin.util.share.ShareManager;
import com.tencent.qqpinyin.util.share.ShareSender;

public class SharePopup implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private View contentView;
    private String shareTitle;
    ShareSender shareInfo;
    ExpressionSharePopup.ShareListener expressionCallback;
    private SkinComponents skinHost;

    private SharePopup() {

    }

    public SharePopup(Context context, SkinComponents skinContext) {
        this();
        // The stored application context serves resources, install checks and share launches,
        // while the inflater and the window are built from the context passed in.
        this.context = context.getApplicationContext();
        this.skinHost = skinContext;
        inflater= LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_gameboard_share, null, false);
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup does not take focus or interact with the soft input, and outside touches are
        // enabled so a tap elsewhere can dismiss it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.balloon_anim_style);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    public void show(View parentView, ImageView v, int offsetX, int offsetY, PopupWindow.OnDismissListener dismissListener) {
        // Uses the close icon and supplies no listener or sender, so clicks take the text-share
        // path.
        showAtAnchor(parentView, v, offsetX, offsetY, dismissListener, null, true, null);
    }

    public void showAtAnchor(View parentView, ImageView v, int offsetX, int offsetY, PopupWindow.OnDismissListener dismissListener, ExpressionSharePopup.ShareListener callback, boolean isClose, ShareSender info) {
        expressionCallback = callback;
        shareInfo = info;
        // When no channel is available, nothing is shown and the anchor keeps its icon and
        // listener.
        if (setupShareButtons(contentView)) {
            if (isClose) {
                // In close mode the anchor's click listener is removed and its image becomes the
                // close icon.
                v.setOnClickListener(null);
                v.setImageResource(R.drawable.ic_game_close);
            }

            popupWindow.setOnDismissListener(dismissListener);
            shareTitle = context.getResources().getString(R.string.game_board_share_weibo_title);
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int arrowOffsetX = DensityUtils.dip2px(context, 10.0F);
            int arrowOffsetY = DensityUtils.dip2px(context, 2.0F);
            // The popup's left edge sits 10dp inside the anchor's right edge and 2dp above its
            // top. For example, location (900,300), width 96 and 3x density give x = offsetX + 966
            // and y = offsetY + 294, measured in window coordinates.
            offsetX = offsetX + location[0] + v.getWidth() - arrowOffsetX;
            offsetY = offsetY + location[1] - arrowOffsetY;

            popupWindow.showAtLocation(parentView, Gravity.TOP|Gravity.LEFT, offsetX, offsetY);
        }
    }

    private boolean setupShareButtons(View v) {
        boolean result = false;
        View weixin = findView(v, R.id.iv_share_weixin);
        View weixinMoment = findView(v, R.id.iv_share_friends);
        View weibo = findView(v, R.id.iv_share_weibo);
        View qq = findView(v, R.id.iv_share_qq);
        View qZone = findView(v, R.id.iv_share_qqzone);
        View shareLayout = findView(v, R.id.tv_gameboard_share_view);
        // Listeners are attached on every show, and each click is routed to onClick on this
        // instance.
        weixin.setOnClickListener(this);
        weixinMoment.setOnClickListener(this);
        weibo.setOnClickListener(this);
        qq.setOnClickListener(this);
        qZone.setOnClickListener(this);
        // The paired checks each add 2 and the single check adds 1, so channelCount runs from 0 to
        // 5.
        int channelCount = 0;
        if (!ShareUtils.isWeixinInstalled(context)) {
            weixin.setVisibility(View.GONE);
            weixinMoment.setVisibility(View.GONE);
        }
        else {
            channelCount = channelCount + 2;
            weixin.setVisibility(View.VISIBLE);
            weixinMoment.setVisibility(View.VISIBLE);
        }
        if (!ShareUtils.isQqInstalled(context)) {
            qq.setVisibility(View.GONE);
            qZone.setVisibility(View.GONE);
        }
        else {
            channelCount = channelCount + 2;
            qq.setVisibility(View.VISIBLE);
            qZone.setVisibility(View.VISIBLE);
        }
        if (!ShareUtils.isWeiboInstalled(context)) {
            weibo.setVisibility(View.GONE);
        }
        else {
            channelCount = channelCount + 1;
            weibo.setVisibility(View.VISIBLE);
        }
        if (channelCount > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)shareLayout.getLayoutParams();
            int defaultWidth = DensityUtils.dip2px(context, 273.0F);
            int expandWidth = DensityUtils.dip2px(context, 48.0F);
            // Each missing channel takes 48dp off the 273dp full width; for example, two channels
            // give 273 − 3×48 = 129dp, and all five keep 273dp.
            lp.width = defaultWidth - (5 - channelCount) * expandWidth;
        }
        // The true result is what lets showAtAnchor display the popup.
        result = channelCount > 0;
        return result;
    }

    protected <T extends View> T findView(View v, int viewId) {
        // The unchecked cast means a view of the wrong type fails at the caller's assignment with
        // ClassCastException.
        return (T) v.findViewById(viewId);
    }

    @Override
    public void onClick(View v) {
        int target;
        // 分享渠道：1 微信，2 朋友圈，3 微博，4 QQ，5 QQ空间
        switch (v.getId()) {
            case R.id.iv_share_weixin:
                target = 1;
                break;
            case R.id.iv_share_friends:
                target = 2;
                break;
            case R.id.iv_share_weibo:
                target = 3;
                break;
            case R.id.iv_share_qq:
                target = 4;
                break;
            case R.id.iv_share_qqzone:
                target = 5;
                break;
            default:
                // Clicks on any other id return without sharing, dismissing or notifying.
                return;
        }
        // Whether a sender was passed to the latest showAtAnchor call decides between channel
        // sharing and plain text sharing.
        if (shareInfo != null) {
            shareToChannel(context, target);
        }
        else {
            shareWithText(context, target, shareTitle);
        }
        if (target != -1 && expressionCallback != null) {
            // The listener hears the channel code only after the share screen has started and the
            // popup is gone.
            expressionCallback.onShare(target, true);
        }
    }

    private void shareToChannel(Context context, int targetType) {
        // The sender is handed to the ShareManager singleton before the share screen starts, so
        // that screen can read it.
        ShareManager.getInstance().setShareSender(shareInfo);
        ShareActivity.start(context, targetType);
        dismissPopup();
        skinHost.getInputController().hideInputView();
    }

    private void shareWithText(Context context, int target, String title) {
        // 直接弹出分享话框
        KeyEasterShareActivity.startShareActivity(context, target, "", title);
        dismissPopup();
        if (skinHost != null) {
            skinHost.getInputController().hideInputView();
        }
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
