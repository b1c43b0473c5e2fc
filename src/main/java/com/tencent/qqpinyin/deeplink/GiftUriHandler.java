/*
 * Handles gift links. A logged-in user goes to the user center; otherwise a pingback is logged and
 * the login screen opens. Either way the gift id travels as the "giftid" extra, and links with any
 * other authority do nothing.
 */
package com.tencent.qqpinyin.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.qqpinyin.activity.PersonalCenterLoginActivity;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.util.PassportLoginUtil;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class GiftUriHandler implements UriHandler {

	private String host;
	private Context context;
	private String scheme;
	private Uri uri;
	
	public GiftUriHandler(Uri uri, Context context) {
		this.context = context;
		this.uri = uri;
		this.host = uri.getAuthority();
		this.scheme = uri.getScheme();
	}
	
	@Override
	public void handle() {
		if ("gift".equals(host)) { // 礼物
			String id = uri.getQueryParameter("id");
			Intent intent;
			if (PassportLoginUtil.isLogin()) {
				intent = new Intent(context, UserCenterActivity.class);
			} else {
				// The pingback is recorded only on the not-logged-in path.
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b511");
				intent = new Intent(context, PersonalCenterLoginActivity.class);
			}
			// NEW_TASK is set because the handler holds a plain Context, which may not be an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("giftid", id);
			context.startActivity(intent);
		}
	}
}
