/*
 * Implements the router-registered share API by delegating to ShareHelper. The Weibo and WeiXin
 * variants first load the image through Glide and share only from onResourceReady, so sharing is
 * asynchronous and a failed load shares nothing. The QQ and Qzone variants build a parameter
 * Bundle synchronously. An empty image URL is replaced by a default icon URL, except for Weibo,
 * which then shares text only.
 */
package com.tencent.qqpinyin.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.share.api.ShareApi;

import java.io.File;

/**
 * Share API implementation exposed through the router.
 *
 */
@RouterSchema("share/api")
public class ShareMgrImpl implements ShareApi {

	/**
	 * Fallback thumbnail for WeiXin, QQ and Qzone shares when the caller passes no image URL.
	 */
	private static final String URL_DEFUTAL_ICON = "https://cdn.example/icon.png";

	@Override
	public void shareToWeiXin(Context context, int method, WXMediaMessage message, IResponseUIListener lis) {
		ShareHelper.shareToWeiXin(context, method, message, lis);
	}

	@Override
	public void shareToWeibo(Activity activity, final String title,
			final String summary, final String content, String imageUrl) {
		// Without an image the text is shared at once with an empty image path; title and content
		// are joined around a fixed mention, and summary is not used.
		if (TextUtils.isEmpty(imageUrl)) {
			ShareHelper.shareToWeibo(activity, title + " @示例键盘 "
					+ content, "");
			return;
		}
		// downloadOnly stores the image as a file, and its absolute path is handed to ShareHelper.
		Glide.with(activity).downloadOnly().load(imageUrl)
				.into(new CustomTarget<File>() {

					@Override
					public void onResourceReady(File resource,
								  Transition<? super File> arg1) {
						if (resource != null) {
							String st = title + " @示例键盘 " + content;
							ShareHelper.shareToWeibo(activity, st, resource
									.getAbsolutePath());
						}
					}

					@Override
					public void onLoadCleared(Drawable errorDrawable) {

					}
				});
	}

	@Override
	public void shareToWeixin(Activity activity, String title,
			String summary, String url, String imageUrl) {
		// The public overloads differ only in the method value, 0 here and 1 for
		// shareToWeixinFriend, which is passed through to ShareHelper.
		shareToWeixin(activity, title, summary, url, imageUrl, 0);
	}

	@Override
	public void shareToWeixinFriend(Activity activity, final String title,
			final String summary, final String url, String imageUrl) {
		shareToWeixin(activity, title, summary, url, imageUrl, 1);
	}

	private void shareToWeixin(Activity activity, final String title,
			final String summary, final String url, String imageUrl,
			final int method) {
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = URL_DEFUTAL_ICON;
		}
		// The bitmap is requested at 150 by 150 pixels and becomes the thumbnail of a webpage
		// message carrying url, title and summary.
		Glide.with(activity).asBitmap()
				.load(imageUrl)
				.into(new CustomTarget<Bitmap>(150, 150) {

					@Override
					public void onResourceReady(Bitmap resource,
								  Transition<? super Bitmap> arg1) {
						if (resource != null) {
							WXWebpageObject webpageObject = new WXWebpageObject();
							webpageObject.webpageUrl = url;
							WXMediaMessage msg = new WXMediaMessage(webpageObject);
							msg.title = title;
							msg.description = summary;
							if (resource != null && !resource.isRecycled()) {
								msg.setThumbImage(resource);
							}
							ShareHelper.shareToWeiXin(activity,
									method, msg);
						}
					}

					@Override
					public void onLoadCleared(Drawable errorDrawable) {

					}
				});
	}

	@Override
	public void shareToQQZone(Activity activity, String title,
							  String summary, String targetUrl, String imageUrl) {

		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = URL_DEFUTAL_ICON;
		}

		Bundle params = new Bundle();
		// With title, summary and targetUrl all empty, the request type is 5 and no text fields
		// are sent; otherwise type 1 carries all three.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summary) && TextUtils.isEmpty(targetUrl)) {
			params.putInt("req_type", 5);
		} else {
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", summary);
			params.putString("targetUrl", targetUrl);
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			params.putString("imageUrl", imageUrl);
		}
		ShareHelper.shareToQZone(activity, params);
	}

	@Override
	public void shareToQQ(Activity activity, String title, String summary,
			String targetUrl, String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = URL_DEFUTAL_ICON;
		}

		Bundle params = new Bundle();
		params.putString("appName", "示例键盘");
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summary) && TextUtils.isEmpty(targetUrl)) {
			params.putInt("req_type", 5);
			params.putString("targetUrl", targetUrl);
		} else {
			params.putString("title", title);
			params.putString("targetUrl", targetUrl);
			params.putString("summary", summary);
			params.putInt("req_type", 1);
			if (!TextUtils.isEmpty(imageUrl)) {
				params.putString("imageUrl", imageUrl);
			}
			try {
				ShareHelper.shareToQQ(activity, params);
			}catch (ExceptionInInitializerError e){
				e.printStackTrace();
			}
		}
	}

    @Override
	public void shareToQzone(Activity activity, Bundle bundle, IResponseUIListener lis) {
		// The Bundle overloads pass caller-built parameters and a listener straight through.
		ShareHelper.shareToQZone(activity, bundle, lis);
	}

    @Override
	public void shareToQQ(Activity activity, Bundle bundle, IResponseUIListener lis) {
		ShareHelper.shareToQQ(activity, bundle, lis);
	}

    @Override
    public void shareToWeiboActivity(Context context, String titile, String path) {
       ShareHelper.shareToWeibo(context, titile, path);
    }
}
