/*
 * Helpers for sharing skins and images to Weibo, Weixin, QQ and Qzone. Package checks report
 * whether each target app is installed, and share calls pass straight to the ShareManager
 * singleton with an optional listener. Share text is drawn at random from string-array resources.
 * Share images follow one path: downloadBitmap fetches the URL, loadShareBitmap puts it on a white
 * background and crops it with makeSquareThumbnail to a square of at most 150 pixels a side, and
 * the bundled logo is used when that fails. Most failures are caught and turned into false, null
 * or a default, so callers check results instead of catching exceptions.
 */
package com.tencent.qqpinyin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.share.api.ShareApi.ShareManager;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.thirdexp.ExpImageUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class ShareUtils {
    /**
     * Reports installation by asking the package manager for the package's ApplicationInfo. A
     * NameNotFoundException means the app is absent.
     */
    public static boolean isWeiboInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.sina.weibo", 8192);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Builds a Weibo share message by formatting a randomly chosen template from a string array
     * with the skin name, using an empty name when the skin has none. Skin types 11 and -1 switch
     * to the DIY arrays, chosen by isSelfMade. Any failure, such as an empty array making
     * nextInt(0) throw, returns the single share_skin_to_weibo string instead.
     */
    public static String getWeiboShareText(Context context, SkinShareHelper.SkinShareInfo skinShareInfo) {
        String str = "";
        if (!TextUtils.isEmpty(skinShareInfo.skinName)) {
            str = skinShareInfo.skinName;
        }
        String string = context.getString(R.string.share_skin_to_weibo, str);
        try {
            String[] stringArray = context.getResources().getStringArray(R.array.share_skin_to_weibo);
            if (11 == skinShareInfo.skinType || -1 == skinShareInfo.skinType) {
                stringArray = context.getResources().getStringArray(skinShareInfo.isSelfMade ? R.array.share_diy_self_to_weibo : R.array.share_diy_other_to_weibo);
            }
            return String.format(stringArray[new Random().nextInt(stringArray.length)], str);
        } catch (Exception e) {
            e.printStackTrace();
            return string;
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mm", 8192);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Makes the same check as isWeixinInstalled, but logs the stack trace when QQ is absent and
     * derives the result from whether an ApplicationInfo was found.
     */
    public static final boolean isQqInstalled(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 8192);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        return applicationInfo != null;
    }

    public static void shareToWeixin(Context context, int i, WXMediaMessage wXMediaMessage, IResponseUIListener iResponseUIListener) {
        ShareManager.getInstance().shareToWeiXin(context, i, wXMediaMessage, iResponseUIListener);
    }

    public static void shareToWeixinNoListener(Context context, int i, WXMediaMessage wXMediaMessage) {
        shareToWeixin(context, i, wXMediaMessage, null);
    }

    public static void shareToQzoneNoListener(Activity activity, Bundle bundle) {
        shareToQzone(activity, bundle, null);
    }

    public static void shareToQzone(Activity activity, Bundle bundle, IResponseUIListener iResponseUIListener) {
        ShareManager.getInstance().shareToQzone(activity, bundle, iResponseUIListener);
    }

    public static void shareToQq(Activity activity, Bundle bundle, IResponseUIListener iResponseUIListener) {
        ShareManager.getInstance().shareToQQ(activity, bundle, iResponseUIListener);
    }

    public static void shareToQqNoListener(Activity activity, Bundle bundle) {
        shareToQq(activity, bundle, null);
    }

    /**
     * Crops a bitmap to a centred square and scales it down to 150x150 when its side exceeds 150;
     * smaller squares keep their size. Returns null for a null or recycled input, and on any
     * exception or OutOfMemoryError.
     */
    public static Bitmap makeSquareThumbnail(Bitmap bitmap) {
        Bitmap createScaledBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        if (height != -1 && width != -1) {
            try {
                if (height > width) {
                    // The offset is half the excess height minus one pixel, clamped at 0. A
                    // 300-wide, 400-high bitmap gives 200 - 151 = 49, so rows 49 to 348 are kept,
                    // and the result is then scaled to 150x150 because 300 > 150.
                    int i = (height / 2) - ((width / 2) + 1);
                    bitmap = Bitmap.createBitmap(bitmap, 0, i < 0 ? 0 : i, width, width);
                    if (bitmap != null && !bitmap.isRecycled() && width > 150) {
                        createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                        // The intermediate crop is recycled once the scaled copy exists; the
                        // caller's input bitmap is not recycled on this path.
                        bitmap.recycle();
                        bitmap = createScaledBitmap;
                    }
                } else if (height < width) {
                    // Applies the same centring to wide bitmaps, along the x axis.
                    int i2 = (width / 2) - ((height / 2) + 1);
                    bitmap = Bitmap.createBitmap(bitmap, i2 < 0 ? 0 : i2, 0, height, height);
                    if (bitmap != null && !bitmap.isRecycled() && height > 150) {
                        createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                        bitmap.recycle();
                        bitmap = createScaledBitmap;
                    }
                } else if (height > 150) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    return null;
                }
                return bitmap;
            } catch (OutOfMemoryError | Exception unused) {
                return null;
            }
        }
        return null;
    }

    public static void shareToWeibo(Context context, String str, String str2) {
        ShareManager.getInstance().shareToWeiboActivity(context, str, str2);
    }

    /**
     * Produces a share thumbnail for a URL: it downloads the image, puts it on a white background,
     * squares it, then recycles the downloaded original. An empty URL, a failed download, or a
     * thumbnail that ends up null or recycled falls back to the bundled version_logo drawable,
     * processed the same way.
     */
    public static Bitmap loadShareBitmap(Context context, String str) {
        Bitmap decodeResource = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                try {
                    Bitmap downloadBitmap = downloadBitmap(str);
                    Bitmap makeSquareThumbnail = makeSquareThumbnail(ExpImageUtils.whiteBackground(downloadBitmap));
                    try {
                        if (downloadBitmap != null && !downloadBitmap.isRecycled()) {
                            downloadBitmap.recycle();
                        }
                        decodeResource = makeSquareThumbnail;
                    } catch (OutOfMemoryError e) {
                        // If recycling runs out of memory, the thumbnail already built is still
                        // returned.
                        return makeSquareThumbnail;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (decodeResource != null && !decodeResource.isRecycled()) {
                return decodeResource;
            }
            // Fall back to the app logo when the remote image is unavailable
            return makeSquareThumbnail(ExpImageUtils.whiteBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.version_logo)));
        } catch (OutOfMemoryError unused) {
            return decodeResource;
        }
    }

    /**
     * Returns the raw downloaded bitmap with no white background or cropping. The result is null
     * for an empty URL, or when the download throws or runs out of memory.
     */
    public static Bitmap loadShareBitmapSafe(Context context, String str) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                bitmap = downloadBitmap(str);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    /**
     * Fetches a URL and decodes the response body as a bitmap, returning null when connecting or
     * decoding fails. The connect timeout is 10 seconds.
     */
    public static Bitmap downloadBitmap(String str) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(str).openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();
            inputStream = connection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 halves the memory per pixel compared with ARGB_8888 but has no alpha
            // channel, so transparent areas do not survive decoding.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed and the connection released even after a
            // failure.
            IoUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Sends an image URI directly to a fixed Weixin activity with an explicit SEND intent, started
     * from the application context. Any exception, such as the activity not existing, is
     * swallowed, so the caller gets no failure signal.
     */
    public static void shareImageToWeixin(Uri uri) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.addFlags(1);
            intent.setFlags(335544320);
            QQPYInputMethodApplication.getApplictionContext().startActivity(intent);
        } catch (Exception unused) {
        }
    }
}
