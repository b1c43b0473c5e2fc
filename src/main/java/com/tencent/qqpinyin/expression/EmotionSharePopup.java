/*
 * Shows a full-width popup of share targets for an emoticon and sends the chosen target to a share
 * activity. showAt builds a share bean from the ExpInfo. If WeChat, QQ or Weibo is installed, it
 * inflates the layout, hides the buttons of missing apps and places the window relative to the
 * keyboard. onClick turns each target view into a numeric share type for shareTo, which starts
 * EmotionShareActivity, closes the popup and hides the keyboard. showAt replaces popupWindow and
 * shareBean, while dismissPopup clears only the window, so a second dismiss does nothing.
 */
package com.tencent.qqpinyin.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.exp.EmotionShareActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.ExpShareManager;
import com.tencent.qqpinyin.util.ShareHelper;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * 表情分享弹窗
 */
public final class EmotionSharePopup implements View.OnClickListener {

    /**
     * Replaced by each showAt call with a non-null ExpInfo and read by onClick, and dismissPopup
     * does not clear it.
     */
    private ExpShareManager.ExpShareBean shareBean;
    private SkinHost skinHost;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /**
     * Application context, used for the install checks, the typeface load and the screen and
     * navigation bar sizes.
     */
    private Context appContext;

    private EmotionSharePopup() {}

    /**
     * The inflater is built from the given context, while appContext keeps only the application
     * context.
     */
    public EmotionSharePopup(Context context, SkinHost skinHost) {
        this();
        this.appContext = context.getApplicationContext();
        this.skinHost = skinHost;
        this.inflater = LayoutInflater.from(context);
    }

    @SuppressLint("InflateParams")
    public final void showAt(View anchorView, ExpInfo expInfo) {
        if (expInfo != null) {
            // Closes any window still open so it is not orphaned when popupWindow is reassigned
            // below.
            this.dismissPopup();
            shareBean = new ExpShareManager.ExpShareBean(expInfo);

            boolean isWeChatInstalled = ShareHelper.isWeChatInstalled(this.appContext);
            boolean isQQInstalled = ShareHelper.isQQInstalled(this.appContext);
            boolean isWeiboInstalled = ShareHelper.isWeiboInstalled(this.appContext);
            // When none of the three apps is installed, nothing is shown, but the pingback below
            // is still logged.
            if (isWeChatInstalled || isQQInstalled || isWeiboInstalled) {
                View view = this.inflater.inflate(R.layout.view_emotion_share, null, false);
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // The focusable true passed here is overridden by setFocusable(false) below, so
                // the final window is not focusable.
                this.popupWindow = new PopupWindow(view, width, height, true);
                this.popupWindow.setContentView(view);
                this.popupWindow.setTouchable(true);
                this.popupWindow.setOutsideTouchable(true);
                this.popupWindow.setFocusable(false);
                this.popupWindow.setClippingEnabled(false);
                // A background drawable is set because PopupWindow on older Android versions needs
                // one for outside touches to dismiss it.
                this.popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                this.popupWindow.setAnimationStyle(R.style.balloon_anim_style);

                View weChatShare = view.findViewById(R.id.tv_share_weixin);
                View weChatFriendShare = view.findViewById(R.id.tv_share_friends);
                View weiboShare = view.findViewById(R.id.tv_share_weibo);
                View qqShare = view.findViewById(R.id.tv_share_qq);
                View qZoneShare = view.findViewById(R.id.tv_share_qqzone);
                TextView closeView = (TextView) view.findViewById(R.id.tv_share_close);
                View backGroundView = view.findViewById(R.id.v_background);

                // The cached typeface is used if present, otherwise it is loaded by name.
                Typeface typeface = TypefaceManager.getTypeface("QSIcon");
                closeView.setTypeface(typeface == null ? TypefaceManager.loadTypeface("QSIcon", this.appContext) : typeface);
                closeView.setText(SkinStoreConstants.IconGlyphs.closeIcon);
                // The pressed state uses the same colour at 0x7f alpha instead of 0xff.
                closeView.setTextColor(ColorUtils.createPressedColorStateList(Color.parseColor("#ff494f5b"), Color.parseColor("#7f494f5b")));

                weChatShare.setOnClickListener(this);
                weChatFriendShare.setOnClickListener(this);
                weiboShare.setOnClickListener(this);
                qqShare.setOnClickListener(this);
                qZoneShare.setOnClickListener(this);
                closeView.setOnClickListener(this);
                backGroundView.setOnClickListener(this);

                // Each app is checked again and decides its own buttons: no WeChat hides chat and
                // friends, no QQ hides QQ and Qzone.
                boolean isWeChat = ShareHelper.isWeChatInstalled(this.appContext);
                if (!isWeChat) {
                    weChatShare.setVisibility(View.GONE);
                    weChatFriendShare.setVisibility(View.GONE);
                }

                isQQInstalled = ShareHelper.isQQInstalled(this.appContext);
                if (!isQQInstalled) {
                    qqShare.setVisibility(View.GONE);
                    qZoneShare.setVisibility(View.GONE);
                }

                isWeiboInstalled = ShareHelper.isWeiboInstalled(this.appContext);
                if (!isWeiboInstalled) {
                    weiboShare.setVisibility(View.GONE);
                }

                // With the floating keyboard or the extract view showing, the popup goes at the
                // window's top-left corner with no offset.
                if (FloatingKeyboardController.isFloatingEnabled() || this.skinHost.getRenderContext().getLayoutManager().isExtractViewShown()) {
                    this.popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, 0, 0);
                } else {
                    int[] offset = ScreenUtils.getScreenSize(appContext, true);
                    int navigationBarHeight = AppUtils.getNavigationBarHeight(appContext);
                    // Worked example: screen height 2000, anchor 300, keyboard view 700,
                    // navigation bar 100 gives yOffset = -(2000 - 300 - 700 - 100) = -900.
                    int yOffset = -(offset[1] - anchorView.getHeight() - skinHost.getViewManager().getKeyboardView().getHeight() - navigationBarHeight);
                    this.popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, 0, yOffset);
                }
            }

            // Logged for every non-null ExpInfo, whether or not a popup appeared.
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b440");
        }
    }

    @Override
    public final void onClick(View view) {
        // Share types 1 to 5 stand for WeChat, WeChat friends, Weibo, QQ and Qzone, following the
        // view ids. The close button and the background both only dismiss.
        switch (view.getId()) {
            case R.id.tv_share_weixin:
                this.shareTo(this.appContext, 1, this.shareBean);
                break;
            case R.id.tv_share_friends:
                this.shareTo(this.appContext, 2, this.shareBean);
                break;
            case R.id.tv_share_weibo:
                this.shareTo(this.appContext, 3, this.shareBean);
                break;
            case R.id.tv_share_qq:
                this.shareTo(this.appContext, 4, this.shareBean);
                break;
            case R.id.tv_share_qqzone:
                this.shareTo(this.appContext, 5, this.shareBean);
                break;
            case R.id.tv_share_close:
            case R.id.v_background:
                dismissPopup();
                break;
            default:
                break;
        }
    }

    /**
     * A null bean means showAt never received an ExpInfo, so the tap does nothing and the popup
     * stays open.
     */
    private void shareTo(Context context, int shareType, ExpShareManager.ExpShareBean shareBean) {
        if (shareBean != null) {
            EmotionShareActivity.startShare(context, shareType, shareBean);
            // The share activity is started before the popup is dismissed and the keyboard is
            // hidden.
            dismissPopup();
            skinHost.getRenderContext().hideKeyboard();
        }
    }

    /**
     * Nulling the field makes repeated calls, and the dismiss at the start of showAt, do nothing
     * when no window is open.
     */
    public final void dismissPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }
}
