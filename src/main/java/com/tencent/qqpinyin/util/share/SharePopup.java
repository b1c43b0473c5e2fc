/*
 * Builds and shows a share popup and hides the buttons for apps that are not installed. Subclasses
 * supply the sender, the title, the head-image flag and a hook that runs after each share. show
 * dismisses any previous window and builds a new PopupWindow each time. bindShareButtons routes
 * every button to this object's onClick, which maps the pressed view to a type code or to dismiss.
 * The popupWindow field holds at most one window and is cleared on dismiss.
 */
package com.tencent.qqpinyin.util.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.WindowUtil;

/**
 * Popup listing the installed share targets. A tap stores the sender in ShareManager, starts
 * ShareActivity with a type code from 1 to 5, then closes the popup and the input window.
 */
public abstract class SharePopup implements View.OnClickListener {

    /**
     * Holds the application context, taken in the constructor. It is used for the installed-app
     * checks, the close icon and starting ShareActivity, so it outlives the caller's context.
     */
    protected Context context;

    /**
     * Created from the constructor's own context rather than the application context, so the
     * layout inflates with that context's theme.
     */
    private LayoutInflater inflater;
    private PopupWindow popupWindow;

    /**
     * Used only to hide the input view after a share is started. The constructor does not check
     * it, so a null value would fail on the first share tap.
     */
    private SkinComponents skinListener;

    public SharePopup(Context context, SkinComponents skinListener) {
        this.context = context.getApplicationContext();
        this.skinListener = skinListener;
        inflater = LayoutInflater.from(context);
    }

    public void show(View anchor) {
        // Without a sender, show returns before dismiss, so an already open popup stays as it is.
        // The installed-app check comes after dismiss, so when no app is installed the old popup
        // closes and no new one opens.
        ShareSender sender = getSender();
        if (sender == null) {
            return;
        }
        dismiss();
        boolean weixinInstalled = ShareUtils.isWeixinInstalled(context);
        boolean qqInstalled = ShareUtils.isQqInstalled(context);
        boolean weiboInstalled = ShareUtils.isWeiboInstalled(context);
        if (!weixinInstalled && !qqInstalled && !weiboInstalled) {
            return;
        }
        View content = inflater.inflate(R.layout.view_emotion_share, null, false);
        String title = getTitle();
        // The title view and head image are configured only for a non-empty title; otherwise the
        // layout's defaults stay.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) content.findViewById(R.id.tv_share_to_title);
            View headView = content.findViewById(R.id.head_img);
            boolean hasHeadImage = hasHeadImage();
            headView.setVisibility(hasHeadImage ? View.VISIBLE : View.GONE);
            titleView.setText(getTitle());
        }
        popupWindow = new PopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(content);
        popupWindow.setTouchable(true);
        // 点击区域外则消失
        popupWindow.setOutsideTouchable(true);
        // popupWindow不处理物理键
        popupWindow.setFocusable(false);
        // 布局出嵌入nav bar
        popupWindow.setClippingEnabled(false);
        // A transparent background drawable lets outside touches dismiss the window; on older
        // platform versions setOutsideTouchable has no effect without a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.balloon_anim_style);
        bindShareButtons(content);
        WindowUtil.showPopupSafely(popupWindow, anchor, Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    private void bindShareButtons(View content) {
        View weixinFriendsView = findViewOf(content, R.id.tv_share_weixin);
        View weixinTimelineView = findViewOf(content, R.id.tv_share_friends);
        View weiboView = findViewOf(content, R.id.tv_share_weibo);
        View qqView = findViewOf(content, R.id.tv_share_qq);
        View qzoneView = findViewOf(content, R.id.tv_share_qqzone);
        ImageView closeView = (ImageView) findViewOf(content, R.id.iv_share_close);
        View background = findViewOf(content, R.id.v_background);
        // Two colours for the close icon: the same RGB fully opaque for the normal state and at
        // alpha 0x7f (about half) for the pressed state. They are passed pressed first, then
        // normal.
        int drawableColor = Color.parseColor("#ff494f5b");
        int pressedDrawableColor = Color.parseColor("#7f494f5b");
        Drawable closeDrawable = BitmapHelper.createStatefulDrawableFromResource(context, R.drawable.voice_icon_close, pressedDrawableColor, drawableColor);
        closeView.setImageDrawable(closeDrawable);
        // All seven views share this listener, and onClick tells them apart by view id.
        weixinFriendsView.setOnClickListener(this);
        weixinTimelineView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        background.setOnClickListener(this);

        // One check hides both Weixin buttons, friends and timeline, and another hides both QQ and
        // Qzone. This matches the three checks that show used to decide whether to open at all.
        if (!ShareUtils.isWeixinInstalled(context)) {
            weixinFriendsView.setVisibility(View.GONE);
            weixinTimelineView.setVisibility(View.GONE);
        }
        if (!ShareUtils.isQqInstalled(context)) {
            qqView.setVisibility(View.GONE);
            qzoneView.setVisibility(View.GONE);
        }
        if (!ShareUtils.isWeiboInstalled(context)) {
            weiboView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the caller receive any View subtype without an explicit cast. A wrong type argument
     * fails with ClassCastException where the result is assigned.
     */
    protected <T extends View> T findViewOf(View parent, int id) {
        return parent.findViewById(id);
    }

    @Override
    public void onClick(View view) {
        // Codes must match the switch in ShareActivity.handleIntent: weixin 1, friends (timeline)
        // 2, weibo 3 (the bubble-image path), qq 4, qzone 5. Ids not listed fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.tv_share_weixin:
                shareTo(context, 1);
                break;
            case R.id.tv_share_friends:
                shareTo(context, 2);
                break;
            case R.id.tv_share_weibo:
                shareTo(context, 3);
                break;
            case R.id.tv_share_qq:
                shareTo(context, 4);
                break;
            case R.id.tv_share_qqzone:
                shareTo(context, 5);
                break;
            case R.id.iv_share_close:
            case R.id.v_background:
                dismiss();
                break;
        }
    }

    private void shareTo(Context context, int shareType) {
        // The sender goes into ShareManager before the activity starts, because ShareActivity reads
        // it from there and finishes at once if it is null.
        ShareManager.getInstance().setShareSender(getSender());
        ShareActivity.start(context, shareType);
        // Runs as soon as ShareActivity has been requested, before the sender's share method is
        // called after ShareActivity's 500 ms delay. Its second argument is hasHeadImage().
        onShareDone(shareType, hasHeadImage());
        dismiss();
        skinListener.getInputController().hideInputView();
    }

    /**
     * Nulling the field makes a second call a no-op, so show and onClick can call this freely.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Decides whether the head image is visible when a title is set, and is also passed to
     * onShareDone.
     */
    protected abstract boolean hasHeadImage();

    protected abstract String getTitle();

    /**
     * Called once in show and again on every share tap. The sender returned at tap time is the one
     * stored in ShareManager.
     */
    protected abstract ShareSender getSender();

    protected abstract void onShareDone(int shareType, boolean succeed);
}
