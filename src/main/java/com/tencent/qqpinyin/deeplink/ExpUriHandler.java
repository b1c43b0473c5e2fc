/*
 * Routes an expression-related deep link to a screen based on the URI's authority. The recognised
 * authorities open the store list, a detail page, a download dialog or an import screen. Any other
 * authority opens a detail page filled from the whole link. The constructor reads the authority
 * once, and handle() branches on that cached value.
 */
package com.tencent.qqpinyin.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.qqpinyin.activity.EmotionDownloadDialogActivity;
import com.tencent.qqpinyin.activity.ThirdExpInfoActivity;
import com.tencent.qqpinyin.activity.ThirdExpListActivity;
import com.tencent.qqpinyin.custom_skin.HaveATryActivity;
import com.tencent.qqpinyin.util.LinkParams;

/**
 * 表情UriHandler
 */
public final class ExpUriHandler implements UriHandler {
	private String host;
	private String scheme;
	private Activity activity;
	private Uri uri;
	
	public ExpUriHandler(Uri uri, Activity activity) {
		this.activity = activity;
		this.uri = uri;
		// This matches the authority, not the host, so a link that carries a port or user info
		// matches no named case and falls through to the default branch.
		this.host = uri.getAuthority();
		this.scheme = uri.getScheme();
	}

	@Override
	public void handle() {
		if ("expstore".equals(host)) { // 表情商店列表
			Intent intent = new Intent(activity, ThirdExpListActivity.class);
			// CLEAR_TOP brings an existing list screen to the front and finishes the activities
			// above it, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} else if ("emotion_detail".equals(host)) { // 表情详情
			String id = uri.getQueryParameter("id");
			ThirdExpInfoActivity.launch(activity, id);
		} else if ("emotion_download".equals(host)) { // 表情下载弹窗
			String id = uri.getQueryParameter("id");
			EmotionDownloadDialogActivity.start(activity, id);
		} else if ("exp_import".equals(host)) {  //导入表情
			String id = uri.getQueryParameter("id");
			HaveATryActivity.launchDelayed(activity, id);
		}else {
            // In the fallback, LinkParams parses the full link string and its fields become
            // extras; note that its id goes under the "switch_input" key.
            LinkParams params = new LinkParams();
            params.parse(uri.toString());
            Intent intent = new Intent();
            intent.setClass(activity, ThirdExpInfoActivity.class);
            intent.putExtra("switch_input", params.id);
            intent.putExtra("url", params.url);
            intent.putExtra("text", params.text);
            intent.putExtra("is_local", params.isLocal);
            intent.putExtra("image_url", params.picUrl);
            activity.startActivity(intent);
		}
	}
}
