/*
 * Shows a share panel for an egg and starts sharing. showPopup inflates the share buttons, hides
 * those whose app is missing, and starts a ShareTask whose callback stores the rendered share URL
 * in shareText. onClick logs a pingback and, through shareTo, passes shareText, the slogan and a
 * channel number to KeyEasterShareActivity, then closes the popup and hides the host window. Until
 * the callback has delivered a URL, share taps do nothing.
 */
package com.tencent.qqpinyin.eggs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.KeyEasterShareActivity;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.ShareHelper;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * 用于处理彩蛋分享
 * */
public final class EggSharePopup implements View.OnClickListener {
	
	private PopupWindow popupWindow = null;
	private SkinHost skinCallback = null;
	
	private Context appContext = null;
	private LayoutInflater inflater = null;
	
	private String shareText = null;
	private String slogan = null;

	private EggSharePopup() {
		
	}
	
	/**使用上下文与{@link SkinHost}实例来初始化分享Popup*/
	public EggSharePopup(Context context, SkinHost skinCallback) {
		this();
		// The application context is kept for app checks and strings, while the inflater comes
		// from the caller's context so the layout uses its theme.
		Context ac = context.getApplicationContext();
		this.appContext = ac;
		this.skinCallback = skinCallback;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 显示分享popup对话框
	 * @param anchor 用于获取anchor window token，防止popup无法正常显示
	 * @param imgUrl 需要分享的图片的url地址
	 * @param title 需要分享的彩蛋标题，用于合成分享的文本
	 * @param categoryId 需要分享的彩蛋套餐ID
	 * @param groupId 需要分享的彩蛋ID
	 * */
	@SuppressLint("InflateParams")
	public void showPopup(View anchor, String imgUrl, String title, String categoryId,
			String groupId) {
		// Nothing is shown unless at least one of the three apps is installed.
		boolean isWeixinAvaliable = ShareHelper.isWeChatInstalled(appContext);
		boolean isQqAvaliable = ShareHelper.isQQInstalled(appContext);
		boolean isWeiboAvaliable = ShareHelper.isWeiboInstalled(appContext);
		
		if(isWeixinAvaliable || isQqAvaliable || isWeiboAvaliable) {
			View contentView = inflater.inflate(
					R.layout.view_keyeaster_favor_share, null, false);
			
			View weixin = contentView.findViewById(R.id.iv_share_weixin);
			View weixinFriends = contentView.findViewById(R.id.iv_share_friends);
			View sinaWeibo = contentView.findViewById(R.id.iv_share_weibo);
			View qq = contentView.findViewById(R.id.iv_share_qq);
			View qzone = contentView.findViewById(R.id.iv_share_qqzone);
			View close = contentView.findViewById(R.id.iv_keyeaster_close);
			
			weixin.setOnClickListener(this);
			weixinFriends.setOnClickListener(this);
			sinaWeibo.setOnClickListener(this);
			qq.setOnClickListener(this);
			qzone.setOnClickListener(this);
			close.setOnClickListener(this);
			
			//控制显示内容
			if(!ShareHelper.isWeChatInstalled(appContext)) {
				weixin.setVisibility(View.GONE);
				weixinFriends.setVisibility(View.GONE);
			}
			if(!ShareHelper.isQQInstalled(appContext)) {
				qq.setVisibility(View.GONE);
				qzone.setVisibility(View.GONE);
			}
			if(!ShareHelper.isWeiboInstalled(appContext)) {
				sinaWeibo.setVisibility(View.GONE);
			}
			
			//开始创建并显示Popup
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// Overrides the focusable flag passed to the constructor, so the popup does not take
			// focus.
			popupWindow.setFocusable(false);
			popupWindow.setClippingEnabled(false);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// PopupWindow needs a background drawable for outside touches to dismiss it on older
			// Android releases; a transparent one keeps it invisible.
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setAnimationStyle(R.style.balloon_anim_style);
			//获取合适的坐标位置，使popup靠anchor的bottom显示，防止被遮挡
			int dp = DensityUtils.dip2px(appContext, 249.0F);
			// Y offset from the anchor's top: the anchor's height minus 249 dp in pixels. Example:
			// a 1000 px anchor where dip2px returns 498 gives 502, so the panel's top sits 502 px
			// down.
			int height = anchor.getHeight() - dp;
			slogan = String.format(appContext.getString(R.string.key_easter_slogan_share), title);
			EasterShareRenderer shareRenderer = new EasterShareRenderer(appContext, this.skinCallback);
			// Runs in the background; shareText stays null until onResult fires, and shareTo skips
			// empty text. The four strings reach the task in this order.
			new ShareTask(shareRenderer, 
					new EasterShareRenderer.ShareCallback() {

						@Override
						public void onResult(String url) {
							shareText = url;
						}
			}).execute(imgUrl, title, categoryId, groupId);
			
			// Each call creates a new PopupWindow and replaces the field, so dismissPopup and
			// isPopupShowing act only on the latest one.
			popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, height);
		}
	}

	@Override
	public void onClick(View view) {
		// Every share button logs the same "b301" event and passes its own channel number from 1
		// to 5; close only dismisses the popup.
		switch(view.getId()) {
		case R.id.iv_share_weixin:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b301");
			shareTo(appContext, 1,
					shareText, slogan);
			break;
		case R.id.iv_share_friends:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b301");
			shareTo(appContext, 2,
					shareText, slogan);
			break;
		case R.id.iv_share_weibo:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b301");
			shareTo(appContext, 3,
					shareText, slogan);
			break;
		case R.id.iv_share_qq:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b301");
			shareTo(appContext, 4,
					shareText, slogan);
			break;
		case R.id.iv_share_qqzone:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b301");
			shareTo(appContext, 5,
					shareText, slogan);
			break;
		case R.id.iv_keyeaster_close:
			popupWindow.dismiss();
			break;
		}
	}
	
	/**查询目前分享的Popup是否正在显示*/
	public boolean isPopupShowing() {
		if(popupWindow != null && popupWindow.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * weixin carries whichever channel number onClick chose. With empty text nothing happens and
	 * the popup stays open; otherwise the popup is dismissed and the host window hidden after the
	 * activity starts.
	 */
	private void shareTo(Context context, int weixin, String text, String message) {
		if(!TextUtils.isEmpty(text)) {
			KeyEasterShareActivity.startShareActivity(context, weixin, text, message);
			popupWindow.dismiss();
			skinCallback.getRenderContext().hideWindow();
		}
	}
	
	/**关闭分享Popup*/
	public void dismissPopup() {
		if(popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
}
