/*
 * Static helpers that send skin and app content to outside sharing targets. Package checks decide
 * which targets exist. shareToWeChat, shareToQQ and shareToQZone hand a prepared message or Bundle
 * straight to each SDK, while shareViaSdk maps the same Bundle keys onto a QQShareObject for the
 * passport share manager. The image helpers download a bitmap, pass it through
 * ImageCache.flattenOnWhite and crop it with createThumbnail to a square no larger than 150
 * pixels, falling back to the bundled logo. The only shared state is the lazily built
 * shareManager, which release() destroys.
 */
package com.tencent.qqpinyin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.manager.SkinShareUtils;
import com.tencent.qqpinyin.thirdexp.ImageCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public final class ShareHelper {
	/**
	 * Created on the first shareViaSdk call and reused by later calls until release() destroys it
	 * and sets it back to null.
	 */
	private static IShareManager shareManager;

	public static boolean isWeiboInstalled(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// getApplicationInfo throws NameNotFoundException when the package is absent; the
			// GET_UNINSTALLED_PACKAGES flag also matches packages uninstalled with their data
			// kept.
			packageManager.getApplicationInfo("com.sina.weibo",
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getShareText(Context context, String skinName) {
		// This single-template text is the fallback kept whenever the random pick or its
		// formatting below throws.
		String text = context.getString(R.string.share_skin_to_weibo, skinName);

		try {
			String[] texts = context.getResources().getStringArray(
					R.array.share_skin_to_weibo);
			Random random = new Random();
			// An empty array makes nextInt(0) throw IllegalArgumentException, which the catch
			// absorbs, leaving the fallback text.
			String randomText = texts[random.nextInt(texts.length)];
			// A template with a bad format specifier throws here and also leaves the fallback
			// text.
			text = String.format(randomText, skinName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}

	/**
	 * Whether the WeChat has been installed on the device?(check by package
	 * name)
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public static boolean isWeChatInstalled(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			packageManager.getApplicationInfo("com.tencent.mm",
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Unlike the other two checks, a missing package is logged and then reported as false through
	 * the null info.
	 */
	public static final boolean isQQInstalled(Context context) {
		ApplicationInfo info = null;
		try {
			info = context.getPackageManager().getApplicationInfo(
					"com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info != null;
	}

	public static void shareToWeChat(Context context, int itemToShareBy,
			WXMediaMessage msg) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext()
				.getApplicationContext(), null);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A millisecond timestamp gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 sends to a chat session; any other value, including 1, posts to the timeline.
		req.scene = itemToShareBy == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	
	public static void shareToQQ(Activity activity, Bundle bundle) {
		final String QQAPIID = "YOUR_QQ_APP_ID";
		// 初始化QQ的分享操作
		com.tencent.tauth.Tencent mTencent = com.tencent.tauth.Tencent.createInstance(
				QQAPIID, activity);
		// If createInstance returns null, nothing is shared and the caller gets no signal.
		if (mTencent != null)
			mTencent.shareToQQ(activity, bundle, new com.tencent.tauth.IUiListener() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(com.tencent.tauth.UiError arg0) {
				}

				@Override
				public void onComplete(Object arg0) {
				}
			});
	}

	public static void shareToQZone(Activity activity, Bundle bundle) {
		// 初始化QQ的分享操作
		final String QQAPIID = "YOUR_QQ_APP_ID";
		com.tencent.tauth.Tencent mTencent = com.tencent.tauth.Tencent.createInstance(
				QQAPIID, activity);
		if (mTencent != null)
			mTencent.shareToQzone(activity, bundle, new com.tencent.tauth.IUiListener() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(com.tencent.tauth.UiError arg0) {
				}

				@Override
				public void onComplete(Object arg0) {
				}
			});
	}

	/**
	 * Destroys the cached manager so the next shareViaSdk call builds a new one with the activity
	 * it is given.
	 */
	public static void release() {
		if (shareManager != null) {
			shareManager.destroy();
			shareManager = null;
		}
	}
	
	public static void shareViaSdk(Activity activity, Bundle bundle) {
		// Only the first call's activity is used to build the manager; later calls reuse it until
		// release().
		if (shareManager == null) {
			AppidObject appidObject = new AppidObject();
			appidObject.appid = "YOUR_QQ_APP_ID";
	
			shareManager = ShareManagerFactory.getInstance(activity).createShareManager(appidObject,
		            ShareManagerFactory.ProviderType.QQ);
		}

		QQShareObject qqShareObject = new QQShareObject();
		// getInt returns 0 for a missing key. Values 1, 2, 5 and 6 select image-text, audio, image
		// and app sharing, and every other value keeps the QZone app type set on the next line.
		int req_type = bundle.getInt("req_type");
		IShareManager.ShareType shareType = IShareManager.ShareType.SHARE_TO_QZONE_TYPE_APP;
		switch (req_type) {
		case 1:
			shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT;
			break;
		case 2:
			shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_AUDIO;
			break;
		case 5:
			shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE;
			break;
		case 6:
			shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_APP;
			break;
		}

		qqShareObject.shareType = shareType;
		qqShareObject.activity = activity;
		qqShareObject.title = bundle
				.getString("title");
		qqShareObject.summary = bundle
				.getString("summary");
		qqShareObject.targetUrl = bundle
				.getString("targetUrl");
		qqShareObject.imageUrl = bundle
				.getString("imageUrl");
		// A null or empty remote imageUrl falls back to the local image path under the
		// imageLocalUrl key.
		if (TextUtils.isEmpty(qqShareObject.imageUrl)) {
			qqShareObject.imageUrl = bundle
				.getString("imageLocalUrl");
		}

		shareManager.share(qqShareObject, new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject arg0) {
			}

			@Override
			public void onFail(int errCode, String errString) {
			}
		});
	}

	/**
	 * Creates the thumbnail.
	 * 
	 * @param bmp
	 *            the bitmap
	 * @return the bitmap
	 */
	public static Bitmap createThumbnail(Bitmap bmp) {
		// Crops the centre square of bmp and scales it down to 150×150 when it is larger; null
		// input, a recycled bitmap, OutOfMemoryError or any exception gives null.
		if (bmp == null || bmp.isRecycled())
			return null;

		final int thumbSize = 150;
		Bitmap thumb = null;
		try {
			int height = bmp.getHeight();
			int width = bmp.getWidth();

			if (height == -1 || width == -1)
				return null;

			if (height > width) {
				// For a 300×400 portrait image, off = 200 − 151 = 49, so rows 49 to 348 are
				// cropped into a 300×300 square, which is then scaled to 150×150 and the
				// intermediate recycled.
				int off = (int) (height / 2) - (int) (width / 2 + 1);
				// Very small images can give a negative offset, for example width 2 and height 3
				// gives 1 − 2 = −1, so it is clamped to 0.
				off = off >= 0 ? off : 0;
				thumb = Bitmap.createBitmap(bmp, 0, off, width, width);
				if (thumb != null && !thumb.isRecycled()) {
					if (width > thumbSize) {
						Bitmap tmp = Bitmap.createScaledBitmap(thumb, thumbSize,
								thumbSize, false);
						thumb.recycle();
						thumb = tmp;
					}
				}
			} else if (height < width) {
				// The same centring as the portrait case, applied across the width for landscape
				// images.
				int off = (int) (width / 2) - (int) (height / 2 + 1);
				off = off >= 0 ? off : 0;
				thumb = Bitmap.createBitmap(bmp, off, 0, height, height);
				if (thumb != null && !thumb.isRecycled()) {
					if (height > thumbSize) {
						Bitmap tmp = Bitmap.createScaledBitmap(thumb, thumbSize,
								thumbSize, false);
						thumb.recycle();
						thumb = tmp;
					}
				}
			} else {
				// A square image of 150 pixels or less is returned as the same object, so
				// recycling the result also recycles the caller's bitmap.
				if (height > thumbSize)
					thumb = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize,
							false);
				else
					thumb = bmp;
			}

			if (thumb == null || thumb.isRecycled())
				thumb = null;
		} catch (OutOfMemoryError e) {
			thumb = null;
		} catch (Exception ex) {
			thumb = null;
		}
		return thumb;
	}

	/**
	 * Share a single image to weibo
	 * 
	 * @param context
	 *            Context
	 * @param text
	 *            the text to share
	 * @param filePath
	 *            path of the image to share
	 */
	public static void shareImageToWeibo(Context context, String text, String filePath) {
		PackageManager manager = context.getPackageManager();
		Pair<String, String> info = null;
		Intent it = new Intent(Intent.ACTION_SEND, null);
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.setType("image/*");

		List<ResolveInfo> matches = manager.queryIntentActivities(it, 0);
		if (matches != null)
			for (int j = 0; j < matches.size(); j++) {
				ResolveInfo match = matches.get(j);
				if ("com.sina.weibo".equals(match.activityInfo.packageName)) {
					info = Pair.create(match.activityInfo.packageName,
							match.activityInfo.name);
					break;
				}
			}

		if (info != null)
			try {
				Intent intent = new Intent();
				ComponentName cn = new ComponentName(info.first, info.second);

				intent.setComponent(cn);
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				try {
					File file = new File(filePath);
					// A missing file still starts the share, with a null stream extra, so only the
					// text is sent.
					if (file.exists()) {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					} else {
						intent.putExtra(Intent.EXTRA_STREAM, (Uri) null);
					}
				} catch (Exception e) {
				}
				// The text goes into both sms_body and EXTRA_TEXT so that receivers reading either
				// key get it.
				intent.putExtra("sms_body", text);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity; without it
				// startActivity throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	/**
	 * Load the bitmap by downloading it from the net. If that fails, it returns
	 * the default bitmap.
	 * 
	 * @param context
	 *            the context
	 * @param imagePath
	 *            the image url
	 * @return the bitmap
	 */
	public static Bitmap loadBitmapOrDefault(Context context, String imagePath) {
		Bitmap bitmap = null;
		try {
			if (!TextUtils.isEmpty(imagePath)) {
				try {
					// Any download failure yields null here, and the default logo is used below.
					Bitmap temp = downloadBitmap(imagePath);
					bitmap = createThumbnail(ImageCache.flattenOnWhite(temp));
					// The downloaded bitmap is recycled once flattenOnWhite and createThumbnail
					// have produced the result.
					if (temp != null){
                    	if(!temp.isRecycled()){
                    	  temp.recycle();
                    	}
                     }
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}

			}
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError while downloading returns null at once, without trying the default
			// logo.
			return null;
		}

		try {
			// The fallback runs the bundled version_logo through the same flatten-and-thumbnail
			// steps as a download.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.version_logo);
				bitmap = ImageCache.flattenOnWhite(bitmap);
				bitmap = createThumbnail(bitmap);
			}
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}

	/**
	 * Returns the downloaded image at full size with no thumbnailing; it is null for an empty
	 * imageUrl or any failure.
	 */
	public static Bitmap loadItemBitmap(SkinShareUtils.ShareInfo itemToShare) {
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(itemToShare.imageUrl)) {
			try {
				bitmap = downloadBitmap(itemToShare.imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {

			}
		}
		return bitmap;
	}

	private static Bitmap downloadBitmap(String icon) {
		URL url;
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			url = new URL(icon);
			connection = (HttpURLConnection) url.openConnection();
			// The connect timeout is 10 seconds, set before connect() so it applies to the
			// connection attempt.
			connection.setConnectTimeout(10 * 1000);
			connection.connect();
			is = connection.getInputStream();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			// decodeStream returns null when the response is not a decodable image.
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The stream is closed before the connection is disconnected, and both steps run even
			// after an exception.
			if (is != null)
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}
}
