/*
 * Shows a sharing panel for an easter-egg word near the bottom of a view and sends the chosen
 * target to KeyEasterShareActivity. showSharePopup inflates the layout and hides buttons for share
 * apps that are not installed. It then builds the slogan and asks EasterShareImage for an image
 * whose URL arrives later through a callback into shareUrl. onClick maps each share button to an
 * engine number from 1 to 5 and passes shareUrl and the slogan along, while the close button only
 * dismisses. A share tap does nothing until shareUrl holds a non-empty value.
 */
package com.tencent.qqpinyin.easter2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.KeyEasterShareActivity;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.ShareUtils;

/**
 * 分享选项浮层
 */
public class EggSharePopup implements View.OnClickListener {
    /**
     * The application context, used for app checks, strings and starting the share activity; the
     * inflater is built from the caller's context instead.
     */
    private Context appContext;
    private PopupWindow popupWindow;

    private SkinComponents listener;
    private LayoutInflater inflater;

    /**
     * Rebuilt on every show from the slogan resource, with the word filled in.
     */
    private String shareSlogan;
    private String shareUrl;

    private EggSharePopup() {
    }

    public EggSharePopup(Context context, SkinComponents listener) {
        this();
        appContext = context.getApplicationContext();
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 展示分享浮层
     */
    public void showSharePopup(View displayView, String word, String action, String content, String url) {
        // When none of the three share targets checked by ShareUtils is installed, the method
        // returns before building anything, so popupWindow keeps any earlier window.
        boolean isWeixinInstalled = ShareUtils.isWeixinInstalled(appContext);
        boolean isQqInstalled = ShareUtils.isQqInstalled(appContext);
        boolean isWeiboInstalled = ShareUtils.isWeiboInstalled(appContext);
        if (!(isWeixinInstalled || isQqInstalled || isWeiboInstalled)) {
            return;
        }

        View pop_view = inflater.inflate(R.layout.view_keyeaster_favor_share, null, false);
        bindShareButtons(pop_view);

        // 创建窗口
        popupWindow = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // This later call overrides the focusable flag passed to the constructor and leaves the
        // window unfocusable.
        popupWindow.setFocusable(false);
        popupWindow.setClippingEnabled(false);
        // A background drawable is set alongside outside-touchable so that touches outside the
        // window can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 进入退出的动画
        popupWindow.setAnimationStyle(R.style.balloon_anim_style);

        // The window's top is placed 249dp above the bottom of displayView. If 249dp converts to
        // 498 px and the view is 800 px tall, y is 302. A view shorter than 249dp gives a negative
        // y, which disabled clipping permits.
        int h = DensityUtils.dip2px(appContext, 249.0F);
        int y = displayView.getHeight() - h;

        // 设置slogan
        shareSlogan = appContext.getString(R.string.key_easter_slogan_share);
        // The slogan resource is a format string whose first argument is the word.
        shareSlogan = String.format(shareSlogan, word);

        // 生成分享图片
        EasterShareImage generator = new EasterShareImage(appContext, listener);
        // The image may be ready later. Until onShared runs, shareUrl is empty or left from an
        // earlier show, and taps use that value.
        generator.share(word, action, content, url, new EasterShareImage.ShareCallback() {

            @Override
            public void onShared(String url) {
                shareUrl = url;
            }
        });

        // 显示Popup
        popupWindow.showAtLocation(displayView, Gravity.TOP | Gravity.LEFT, 0, y);
    }

    private void bindShareButtons(View parentView) {
        View weixin = findView(parentView, R.id.iv_share_weixin);
        View wxfriends = findView(parentView, R.id.iv_share_friends);
        View weibo = findView(parentView, R.id.iv_share_weibo);
        View qq = findView(parentView, R.id.iv_share_qq);
        View qzone = findView(parentView, R.id.iv_share_qqzone);
        View close = findView(parentView, R.id.iv_keyeaster_close);

        weixin.setOnClickListener(this);
        wxfriends.setOnClickListener(this);
        weibo.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        close.setOnClickListener(this);

        // iv_share_weixin and iv_share_friends depend on one app check, iv_share_qq and
        // iv_share_qqzone on another, and iv_share_weibo on the third; a button whose app is
        // missing is set GONE but keeps its listener.
        boolean isWeiXinInstalled = ShareUtils.isWeixinInstalled(appContext);
        if (!isWeiXinInstalled) {
            weixin.setVisibility(View.GONE);
            wxfriends.setVisibility(View.GONE);
        }
        boolean isQqInstalled = ShareUtils.isQqInstalled(appContext);
        if (!isQqInstalled) {
            qq.setVisibility(View.GONE);
            qzone.setVisibility(View.GONE);
        }
        boolean isWeiboInstalled = ShareUtils.isWeiboInstalled(appContext);
        if (!isWeiboInstalled) {
            weibo.setVisibility(View.GONE);
        }
    }

    /**
     * The cast is unchecked: the caller's target type decides T, so a wrong type fails with
     * ClassCastException at the assignment.
     */
    protected <T extends View> T findView(View parentView, int id) {
        return (T) parentView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Each share button passes a fixed engine number from 1 to 5; the close button only
        // dismisses and does not hide the input view.
        switch (v.getId()) {
        case R.id.iv_share_weixin:
            shareTo(appContext, 1, shareUrl, shareSlogan);
            break;
        case R.id.iv_share_friends:
            shareTo(appContext, 2, shareUrl, shareSlogan);
            break;
        case R.id.iv_share_weibo:
            shareTo(appContext, 3, shareUrl, shareSlogan);
            break;
        case R.id.iv_share_qq:
            shareTo(appContext, 4, shareUrl, shareSlogan);
            break;
        case R.id.iv_share_qqzone:
            shareTo(appContext, 5, shareUrl, shareSlogan);
            break;

        case R.id.iv_keyeaster_close:
            popupWindow.dismiss();
            break;
        }
    }

    public boolean isShowing() {
        return null != popupWindow && popupWindow.isShowing();
    }

    private void shareTo(Context context, int engine, String url, String content) {
        // Returns while shareUrl is null or empty, so a tap before the image callback has run does
        // nothing and the popup stays open.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        KeyEasterShareActivity.startShareActivity(context, engine, url, content);

        // The popup is dismissed and the keyboard hidden only after the share activity has been
        // started.
        popupWindow.dismiss();

        listener.getInputController().hideInputView();
    }

    /**
     * Null-safe, so it may be called before any popup exists; isShowing is also false in that
     * case.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
