/*
 * Shows a full-width popup of share targets for an expression package. Buttons are hidden for apps
 * that are not installed, and nothing is shown when WeChat, QQ and Weibo are all missing. Tapping
 * a target reports share type 1–5 to the optional listener, then starts EmotionShareActivity with
 * the bean built at show time. It then closes the popup and hides the input view. The class holds
 * at most one popup: each show first dismisses the one before, and dismissal drops the reference.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.exp.EmotionShareActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ExpShareManager;
import com.tencent.qqpinyin.util.ShareUtils;

public class ExpressionSharePopup implements View.OnClickListener {

    /**
     * Reached only by chaining from the public constructor.
     */
    private ExpressionSharePopup(){

    }

    private Context context;
    private SkinComponents skinProvider;
    private PopupWindow popupWindow;
    private LayoutInflater layoutInflater;
    /**
     * Built in showSharePopup; until then it is null and shareTo does nothing.
     */
    private ExpShareManager.ExpShareBean shareBean;
    ShareListener shareListener;
    /**
     * When set, the popup shows a hint title and shareTo calls the startShare overload that takes
     * the extra true flag. showDetailMode chooses between the detail hint with a head image and
     * the plain hint, and it is also reported to the listener.
     */
    boolean showHint = false; //是否显示提示
    boolean showDetailMode = false;
    public ExpressionSharePopup(Context context, SkinComponents skinProvider) {
        this();
        // Only the application context is kept, but the inflater is built from the context passed
        // in, so layouts inflate with that context.
        this.context = context.getApplicationContext();
        this.skinProvider = skinProvider;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setHintEnabled(boolean showHint) {
        this.showHint = showHint;
    }

    public void setDetailMode(boolean showDetailMode) {
        this.showDetailMode = showDetailMode;
    }

    public void showSharePopup(View view, final ExpInfo info) {
        if (info == null) {
            return;
        }
        // Closing any earlier popup first keeps only one on screen and frees the field for the new
        // window.
        dismissPopup();
        shareBean = new ExpShareManager.ExpShareBean(info);
        boolean weixinInstalled = ShareUtils.isWeixinInstalled(context);
        //qq、微信、微博都没装，就不显示控件
        boolean qqInstalled = ShareUtils.isQqInstalled(context);
        boolean weiboInstalled = ShareUtils.isWeiboInstalled(context);
        if (!weixinInstalled && !qqInstalled && !weiboInstalled) {
            return;
        }

        View contentView = layoutInflater.inflate(R.layout.view_emotion_share, null, false);

        // When hints are off, the title and head image stay as the layout defines them.
        if (showHint) {
            TextView tvTitle = contentView.findViewById(R.id.tv_share_to_title);
            if (showDetailMode) {
                contentView.findViewById(R.id.head_img).setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.quick_phrase_detail_share_hint);
            } else {
                contentView.findViewById(R.id.head_img).setVisibility(View.GONE);
                tvTitle.setText(R.string.quick_phrase_share_hint);
            }
        }
        // The constructor's focusable value is overridden by the later setFocusable(false), so the
        // popup ends up not focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);//点击外部关闭弹窗
        popupWindow.setFocusable(false);
        // Disabling clipping lets the popup extend past the window bounds. The transparent
        // background drawable lets outside touches dismiss it.
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.balloon_anim_style);


        bindShareButtons(contentView);

        if (FloatingKeyboardController.isFloatingEnabled() || skinProvider.getInputController().getInputService().isExtractViewShown()) {
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
        } else {
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    private void bindShareButtons(View contentView) {
        View tvShareWx = findViewById(contentView, R.id.tv_share_weixin);
        View tvShareWxFriend = findViewById(contentView, R.id.tv_share_friends);
        View tvShareWb = findViewById(contentView, R.id.tv_share_weibo);
        View tvShareQQ = findViewById(contentView, R.id.tv_share_qq);
        View tvShareQzone = findViewById(contentView, R.id.tv_share_qqzone);
        ImageView ivClose = findViewById(contentView, R.id.iv_share_close);
        View vBackground = findViewById(contentView, R.id.v_background);


        // The close icon is built as a stateful drawable from two tints of the same colour, one at
        // about half alpha and one opaque.
        int fontColor = Color.parseColor("#ff494f5b");
        int fontColorCan = Color.parseColor("#7f494f5b");
        Drawable ivClosed = BitmapHelper.createStatefulDrawableFromResource(context, R.drawable.voice_icon_close, fontColorCan, fontColor);
        ivClose.setImageDrawable(ivClosed);


        tvShareWx.setOnClickListener(this);
        tvShareWxFriend.setOnClickListener(this);
        tvShareWb.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShareQzone.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        vBackground.setOnClickListener(this);

        // Each app is checked separately: WeChat hides two buttons, QQ hides two and Weibo hides
        // one.
        if (!ShareUtils.isWeixinInstalled(context)) {
            tvShareWx.setVisibility(View.GONE);
            tvShareWxFriend.setVisibility(View.GONE);
        }
        if (!ShareUtils.isQqInstalled(context)) {
            tvShareQQ.setVisibility(View.GONE);
            tvShareQzone.setVisibility(View.GONE);
        }
        if (!ShareUtils.isWeiboInstalled(context)) {
            tvShareWb.setVisibility(View.GONE);
        }
    }

    /**
     * Generic, so that results can be assigned to a subtype such as ImageView without a cast.
     */
    protected <T extends View> T findViewById(View view, int id) {

        return view.<T>findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // The same type number, 1 to 5, goes to the listener and to shareTo, and the listener is
        // told before the share activity starts. The background and the close icon both only
        // dismiss.
        switch (v.getId()) {
            case R.id.tv_share_weixin:  //1. 分享给微信
                if (shareListener != null) {
                    shareListener.onShare(1, showDetailMode);
                }
                shareTo(context, 1, shareBean);
                break;
            case R.id.tv_share_friends: //2. 分享给朋友
                if (shareListener != null) {
                    shareListener.onShare(2, showDetailMode);
                }
                shareTo(context, 2, shareBean);
                break;
            case R.id.tv_share_weibo:   //3. 分享给新浪微博
                if (shareListener != null) {
                    shareListener.onShare(3, showDetailMode);
                }
                shareTo(context, 3, shareBean);
                break;
            case R.id.tv_share_qq:  //4. 分享给qq好友
                if (shareListener != null) {
                    shareListener.onShare(4, showDetailMode);
                }
                shareTo(context, 4, shareBean);
                break;
            case R.id.tv_share_qqzone:  //5. 分享给qq空间
                if (shareListener != null) {
                    shareListener.onShare(5, showDetailMode);
                }
                shareTo(context, 5, shareBean);
                break;
            case R.id.v_background: //关闭
            case R.id.iv_share_close:
                dismissPopup();
                break;
        }

    }

    /**
     * After starting the share activity, the method closes the popup and hides the input view.
     */
    private void shareTo(Context context, int shareType, ExpShareManager.ExpShareBean expShareBean) {
        if (expShareBean == null) {
            return;
        }
        if (showHint) {
            EmotionShareActivity.startShare(context, shareType, expShareBean, true);
        } else {
            EmotionShareActivity.startShare(context, shareType, expShareBean);
        }
        dismissPopup();
        skinProvider.getInputController().hideInputView();
    }

    /**
     * Clearing the field makes repeated calls harmless.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Receives the chosen share type (1 to 5) and whether detail mode was on.
     */
    public interface ShareListener {
        void onShare(int shareType, boolean isDetailMode);
    }

}
