/*
 * Bottom-sheet dialog that shares one item to WeChat chat, WeChat Moments, Weibo, QQ or Qzone,
 * with only a cancel button besides the channels. setShareInfo copies the item's texts, links, pid
 * and audit state into fields read by onClick. A share proceeds only when shareStatus is 2;
 * otherwise performShareCheck asks the server in the background and replays the tap if the item is
 * approved. A url containing /share/topic/ skips that check and switches logging from key c219 to
 * c210, with the id taken from the url.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.home.model.ShareInfo;
import com.tencent.qqpinyin.home.net.ApiResponse;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.net.ShareStatus;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ToastUtil;

import org.json.JSONObject;

public class SharePopupDialogSingleJs extends BaseDialogFragment implements View.OnClickListener {
    private String title = "";
    private String weiboTitle = "";
    private String content = "";
    private String url = "";
    private String imageUrl = "";
    private String weiboLink = "";
    /**
     * Sent to the share check and used in pingback params. For topic shares, logShare overwrites
     * it with the url's last path segment.
     */
    private String pid;
    // 2 表示已确认可直接分享
    private int shareStatus;
    /**
     * Kept so dismissWithResult can send result codes. While it is null, those codes are dropped.
     */
    private ShareInfo shareInfo;

    private TextView cancelButton;
    private ImageView weixinIcon;
    private ImageView friendsIcon;
    private ImageView weiboIcon;
    private ImageView qqIcon;
    private ImageView qqZoneIcon;
    private LinearLayout weixinLayout;
    private LinearLayout friendsLayout;
    private LinearLayout weiboLayout;
    private LinearLayout qqLayout;
    private LinearLayout qqZoneLayout;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁用标题栏
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    /**
     * Builds a fresh Dialog with the app's bottom style and ignores the one from super. It is
     * pinned to the bottom, full width, and closes on an outside tap.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog( getActivity(), R.style.NormalBottomDialog);   //自定义的dialog
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度充满全屏
        window.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true); //点击外部Dialog消失
        return dialog;
    }

    /**
     * Reapplies bottom gravity and full width every time the fragment starts, so each showing
     * keeps that placement.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window =getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //设置窗口弹出来时的宽度充满全屏
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口弹出来时的位置
        layoutParams.gravity = Gravity.BOTTOM;//在下方
        window.setAttributes(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the single layout, which has no divider or action row, so no such views are looked
        // up below.
        View view = inflater.inflate(R.layout.activity_community_share_single, container, false);
        AutoLayoutScaler.applyScale(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View shareContanier = view.findViewById(R.id.ll_share_container);
        AutoLayoutScaler.applyScale(shareContanier);
        // The corner radius is width-scaled. Only the first four of the eight radius slots are
        // rounded, and the rest stay at zero.
        float shareRadius = AutoLayoutScaler.scaleWidth(30.0F);
        float []shareRadii = {shareRadius, shareRadius, shareRadius,shareRadius,0,0,0,0};
        ViewUtils.setBackground(shareContanier, DrawableFactory.createRoundedRectRadii(0xFFF6F8FA, shareRadii));

        cancelButton = view.findViewById(R.id.tv_btn_cancel);
        weixinIcon = view.findViewById(R.id.iv_share_weixin);
        friendsIcon = view.findViewById(R.id.iv_share_friends);
        weiboIcon = view.findViewById(R.id.iv_share_weibo);
        qqIcon = view.findViewById(R.id.iv_share_qq);
        qqZoneIcon = view.findViewById(R.id.iv_share_qqzone);
        weixinLayout = view.findViewById(R.id.ll_share_weixin);
        friendsLayout = view.findViewById(R.id.ll_share_friends);
        qqLayout = view.findViewById(R.id.ll_share_qq);
        qqZoneLayout = view.findViewById(R.id.ll_share_qqzone);
        weiboLayout = view.findViewById(R.id.ll_share_weibo);

        // Requires every view above to be found, since setupViews touches each one without null
        // checks.
        setupViews();
    }

    /**
     * Registers this fragment as the listener for the five icons and cancel, and gives them
     * pressed-state backgrounds with a scaled radius (square for cancel). It then hides rows whose
     * apps are not installed.
     */
    public void setupViews() {
        cancelButton.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        friendsIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qqZoneIcon.setOnClickListener(this);

        float shareItenRadius = AutoLayoutScaler.scaleWidth(30.0F);

        //share item
        StateListDrawable weixinBackgroung = DrawableFactory.createColorSelector(Color.WHITE, 0x1a000000, shareItenRadius);
        ViewUtils.setBackground(weixinIcon, weixinBackgroung);

        StateListDrawable friendsBackgroung = DrawableFactory.createColorSelector(Color.WHITE, 0x1a000000, shareItenRadius);
        ViewUtils.setBackground(friendsIcon, friendsBackgroung);

        StateListDrawable qqBackgroung = DrawableFactory.createColorSelector(Color.WHITE, 0x1a000000, shareItenRadius);
        ViewUtils.setBackground(qqIcon, qqBackgroung);

        StateListDrawable qqZoneBackgroung = DrawableFactory.createColorSelector(Color.WHITE, 0x1a000000, shareItenRadius);
        ViewUtils.setBackground(qqZoneIcon, qqZoneBackgroung);

        StateListDrawable weiboBackgroung = DrawableFactory.createColorSelector(Color.WHITE, 0x1a000000, shareItenRadius);
        ViewUtils.setBackground(weiboIcon, weiboBackgroung);

        //cancel button
        StateListDrawable cancelBackgroung = DrawableFactory.createColorSelector(Color.WHITE, 0x1a000000, 0.0F);
        ViewUtils.setBackground(cancelButton, cancelBackgroung);

        // One check covers two rows each: WeChat controls the chat and Moments rows, and QQ
        // controls the QQ and Qzone rows.
        boolean qqInstalled = ShareUtil.isQQInstalled(mContext);
        boolean weixinInstalled = ShareUtil.isWeixinInstalled(mContext);
        boolean weiboInstalled = ShareUtil.isWeiboInstalled(mContext);

        weixinLayout.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);
        friendsLayout.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);
        qqLayout.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        qqZoneLayout.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        weiboLayout.setVisibility(weiboInstalled ? View.VISIBLE : View.GONE);
    }

    /**
     * Null is ignored, leaving the empty-string defaults and audit state 0, so every non-topic
     * share would need a server check.
     */
    public void setShareInfo(ShareInfo shareInfo) {
        if (shareInfo == null) return;
        this.shareInfo = shareInfo;
        this.title = this.shareInfo.getShareTitle();
        this.weiboTitle = this.shareInfo.getShareTitleWeibo();
        this.content = this.shareInfo.getShareSummary();
        this.url = this.shareInfo.getShareUrl();
        this.imageUrl = this.shareInfo.getImageUrl();
        this.weiboLink = this.shareInfo.getImageUrlWeibo();
        this.pid = this.shareInfo.getPid();
        this.shareStatus = this.shareInfo.getAuditState();
    }

    /**
     * Each share icon shares through ShareUtil with its channel code only when shareStatus is 2.
     * Otherwise it starts performShareCheck and returns early, leaving the dialog open. On success
     * it sends result 10 and logs with the topic flag computed below.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The topic test runs on every tap, including the tap replayed after a server check.
        // Forcing shareStatus to 2 here lasts for the rest of the dialog's life, so topic shares
        // never reach performShareCheck.
        boolean topicFromH5 = false;
        if (!TextUtils.isEmpty(url) && url.contains("/share/topic/")) {
            topicFromH5 = true;
            //话题分享跳过审核检查
            shareStatus = 2;
        }

        if (viewId == R.id.iv_share_weixin) {
            if (this.shareStatus != 2) {
                this.performShareCheck(weixinIcon);
                return;
            }

            ShareUtil.share(getActivity(), 1, this.title, this.content, this.url, this.imageUrl);
            this.dismissWithResult(10);
            this.logShare(1, topicFromH5);
        } else if (viewId == R.id.iv_share_friends) {
            if (this.shareStatus != 2) {
                this.performShareCheck(friendsIcon);
                return;
            }

            ShareUtil.share(getActivity(), 2, this.title, this.content, this.url, this.imageUrl);
            this.dismissWithResult(10);
            this.logShare(2, topicFromH5);
        } else if (viewId == R.id.iv_share_weibo) {
            if (this.shareStatus != 2) {
                this.performShareCheck(weiboIcon);
                return;
            }

            // Weibo uses its own title and image link, while the summary and url match the other
            // channels.
            ShareUtil.share(getActivity(), 5, this.weiboTitle, this.content, this.url, this.weiboLink);
            this.dismissWithResult(10);
            this.logShare(5, topicFromH5);
        } else if (viewId == R.id.iv_share_qq) {
            if (this.shareStatus != 2) {
                this.performShareCheck(qqIcon);
                return;
            }

            ShareUtil.share(getActivity(), 3, this.title, this.content, this.url, this.imageUrl);
            this.dismissWithResult(10);
            this.logShare(3, topicFromH5);
        } else if (viewId == R.id.iv_share_qqzone) {
            if (this.shareStatus != 2) {
                this.performShareCheck(qqZoneIcon);
                return;
            }

            ShareUtil.share(getActivity(), 4, this.title, this.content, this.url, this.imageUrl);
            this.dismissWithResult(10);
            this.logShare(4, topicFromH5);
        } else if (viewId == R.id.tv_btn_cancel) {
            // Cancel reports Activity.RESULT_CANCELED and does not log, matching the rule that
            // cancelled shares are not counted.
            this.dismissWithResult(Activity.RESULT_CANCELED);
        }

        // Reached by every branch that did not return early. After dismissWithResult this
        // dismisses a second time.
        this.dismiss();
    }

    /**
     * Sends the code to the ShareInfo response first, when one is set, then closes the dialog.
     */
    public void dismissWithResult(int code) {
        if (null != this.shareInfo) {
            this.shareInfo.sendResponse(code);
        }

        this.dismiss();
    }

    /**
     * Does nothing when pid is empty, so such a tap neither shares nor closes the dialog.
     * Otherwise it posts the pid as JSON to the share-check url on a background task.
     */
    public void performShareCheck(final ImageView shareIcon) {
        if (TextUtils.isEmpty(this.pid)) {
            return;
        }

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pid", SharePopupDialogSingleJs.this.pid);

                    String response = RemoteServiceProxy.getInstance(mContext).getRemoteService().httpStringRequest(CommunityUrls.shareCheckUrl, jsonObject.toString());
                    ApiResponse<ShareStatus> status = ApiResponse.fromJson(response, ShareStatus.class);
                    final ShareStatus data = status.getData();

                    // Approval needs response code 0, non-null data and canShare equal to 1.
                    // Anything else leads to the refusal toast.
                    if (status.getCode() == 0 && data != null && data.getCanShare() == 1) {
                        // Written before the click is posted, so the replayed onClick sees 2 and
                        // shares instead of looping back into another check.
                        SharePopupDialogSingleJs.this.shareStatus = 2;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The server answer can arrive after the dialog is gone. The
                                // replayed click runs only while the fragment is still attached.
                                if (isAdded()) {
                                    shareIcon.performClick();
                                }
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                SharePopupDialogSingleJs.this.showToast(SharePopupDialogSingleJs.this.mContext.getResources().getString(R.string.community_share_toast));
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures in the request or parsing are only printed, with no toast and no
                    // share.
                    e.printStackTrace();
                }
            }
        });
    }

    /* c219 分享统计：点击分享时上报一次，取消分享不上报；话题分享上报 c210
    分享渠道：5：微博，1：微信好友，2：微信朋友圈，3：QQ，4：空间 */
    public void logShare(int shareType, boolean topicFromH5) {
        // For a topic share the pid is replaced by the text after the url's last slash. For
        // example, a url ending in /share/topic/42 gives pid 42, and a WeChat chat share logs c210
        // with 1_42. A url ending in a slash gives an empty id, such as 1_. A code outside 1 to 5
        // leaves params null.
        String params = null;

        if (topicFromH5) {
            int index = url.lastIndexOf("/");
            this.pid = url.substring(index + 1);
        }

        switch (shareType) {
            case 1:
                params = "1_" + this.pid;
                break;
            case 2:
                params = "2_" + this.pid;
                break;
            case 3:
                params = "3_" + this.pid;
                break;
            case 4:
                params = "4_" + this.pid;
                break;
            case 5:
                params = "5_" + this.pid;
                break;
            default:
                break;
        }

        // Topic shares go under c210 and all other shares under c219, each logged once per
        // completed share.
        if (topicFromH5) {
            PingbackLogger.getInstance(getActivity()).logWithKeyValue("c210", params);
        } else {
            PingbackLogger.getInstance(getActivity()).logWithKeyValue("c219", params);
        }

    }

    /**
     * Refusals use the send-fail toast layout, shown centred for the short duration.
     */
    private void showToast(String toastMsg) {
        showToastWithLayout(toastMsg, R.layout.home_send_fail_layout);
    }

    private void showToastWithLayout(String toastMsg, int layoutId) {
        Toast toast = ToastUtil.makeToast(this.mContext, toastMsg, Toast.LENGTH_SHORT, layoutId);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
