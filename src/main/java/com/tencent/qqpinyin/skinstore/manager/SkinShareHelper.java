/*
 * Builds skin share requests for Weibo, QQ, Qzone and WeChat, and records share statistics. Each
 * share entry point checks storage and the SkinShareInfo flags to choose one of two forms. The
 * first is a link card with a title, summary, target URL and thumbnail. The second is a composed
 * image, drawn on a Canvas by one of three renderers inside an HttpAsyncTask and saved as skinDir
 * + "skin_share.png". The saved path then goes to the platform helper in onPostExecute.
 * recordShareStat is not called by the share methods here; callers use it to send broadcasts and
 * pingback events for a share.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.easter.ShareHelper;
import com.tencent.qqpinyin.easter2.EasterShareImage;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.EventCountReport;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.QrCodeUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Only static methods; the SkinShareInfo passed into each call is the only per-share data, and no
 * fields are kept between calls.
 */
public class SkinShareHelper {

    /* 分享到微博 */
    public static void shareToWeibo(final Activity activity, final SkinShareInfo skinShareInfo) {

        // Weibo always receives an image file. doInBackground returns that file's path, and
        // onPostExecute builds the text and posts it with the image. An empty path ends the share
        // without posting anything.
        final Context context = activity.getApplicationContext();
        if (null == skinShareInfo) {
            return;
        }

        new HttpAsyncTask<SkinShareInfo, Integer, String>() {

            @Override
            protected String doInBackground(SkinShareInfo... params) {

                final SkinShareInfo info = params[0];

                // Because && binds tighter than ||, this reads isSpecial || (skinType > 0 &&
                // skinType != 13 && localPath non-empty). Special skins always try a composed
                // image, even with an empty localPath, in which case imageUrl is rendered instead.
                // Other skins need a local path and a type other than 13.
                if (info.isSpecial || info.skinType > 0 && info.skinType != 13 && !TextUtils.isEmpty(info.localPath)) {
                    String tempPath = "";
                    if (TextUtils.isEmpty(info.localPath)) {
                        tempPath = info.imageUrl;
                    } else {
                        tempPath = info.localPath;
                    }
                    if (!TextUtils.isEmpty(tempPath)) {
                        // isWeibo true sends every type except 13 to the 1080 by 1434 DIY layout.
                        // A special skin of type 13 still gets the square image. A render that
                        // fails returns "" here and does not fall through to the plain download
                        // below.
                        return buildShareImage(context, tempPath, info, true);
                    }
                }

                // Reached only when the condition above failed or both paths were empty. In that
                // case the raw skin image is shared: the URL download is tried first and the local
                // file is decoded only if it returned null.
                Bitmap bitmap = ShareUtils.loadShareBitmapSafe(context, info.imageUrl);
                if (null == bitmap && !TextUtils.isEmpty(info.localPath)) {
                    bitmap = BitmapFactory.decodeFile(info.localPath);
                }

                // Uses the same file name as the renderers, so each share of a skin overwrites the
                // previous image for that skin.
                String shareFilePath = ScreenshotHelper.saveBitmap(context, bitmap, skinShareInfo.skinDir + "skin_share.png");
                return shareFilePath;
            }

            @Override
            protected void onPostExecute(String shareFilePath) {
                super.onPostExecute(shareFilePath);
                if (TextUtils.isEmpty(shareFilePath)) {
                    return;
                }
                StringBuilder builder = new StringBuilder();
                // This test repeats the image test without isSpecial. A special skin therefore
                // gets the composed image but the link-style text from the else branch.
                if (skinShareInfo.skinType > 0 && skinShareInfo.skinType != 13 && !TextUtils.isEmpty(skinShareInfo.localPath)) {
                    builder.append(buildWeiboShareText(context, skinShareInfo));
                } else {
                    // Text is the optional sound prefix, then shareText or the ShareUtils default,
                    // a space and the URL. For example, isSound false, shareText "Nice" and URL u
                    // give "Nice u".
                    String shareUrl = buildShareUrl(skinShareInfo, activity);
                    builder.append(skinShareInfo.isSound ? context.getResources().getString(R.string.skin_share_sound_prefix) : "");
                    if (!TextUtils.isEmpty(skinShareInfo.shareText)) {
                        builder.append(skinShareInfo.shareText);
                    } else {
                        builder.append(ShareUtils.getWeiboShareText(activity, skinShareInfo));
                    }
                    builder.append(" ");
                    builder.append(shareUrl);
                }
                ShareUtils.shareToWeibo(activity, builder.toString(), shareFilePath);
            }
        }.execute(skinShareInfo);
    }

    /* 分享到QQ，默认不带回调 */
    public static void shareToQq(final Activity activity, SkinShareInfo skinShareInfo) {
        // Same as shareToQqWithListener with no listener, so the caller gets no result callback.
        shareToQqWithListener(activity, skinShareInfo, null);
    }

    /**
     * 分享到QQ，满足条件时先生成皮肤分享图
     *
     * @param listener 分享回调
     */
    public static void shareToQqWithListener(
            final Activity activity, SkinShareInfo skinShareInfo, final IResponseUIListener listener) {
        // Returns before reading the activity, so a null info never starts a task or touches
        // resources.
        if (null == skinShareInfo) {
            return;
        }
        final Context context = activity.getApplicationContext();

        // A link card is sent unless storage is available, skinType > 0, localPath is non-empty
        // and the skin is not special. Special skins therefore always share a link card to QQ,
        // unlike the Weibo and WeChat timeline paths.
        if (!StorageUtil.isStorageAvailable(activity)
                || !(skinShareInfo.skinType > 0 && !TextUtils.isEmpty(skinShareInfo.localPath) && !skinShareInfo.isSpecial)) {
            String defaultShareTitle = activity.getString(R.string.skin_share_title, skinShareInfo.skinName);
            String defaultShareContent = TextUtils.isEmpty(skinShareInfo.shareContent)
                    ? activity.getString(R.string.skin_share_content) : skinShareInfo.shareContent;
            String shareUrl = buildShareUrl(skinShareInfo, activity);
            String shareAppName = activity.getString(R.string.skin_share_app_name);
            String shareTitle = TextUtils.isEmpty(skinShareInfo.shareTitle) ? defaultShareTitle : skinShareInfo.shareTitle;
            // The sound prefix goes before the content, whether custom or default, but never
            // before the title.
            String shareContent = (skinShareInfo.isSound ? activity.getString(R.string.skin_share_sound_prefix) : "") + defaultShareContent;

            Bundle shareParams = new Bundle();
            shareParams.putInt("req_type", 1);
            shareParams.putString("title", shareTitle);
            shareParams.putString("summary", shareContent);
            shareParams.putString("targetUrl", shareUrl);
            shareParams.putString("appName", shareAppName);
            // isReview replaces the thumbnail with a fixed review image URL, whatever imageUrl
            // holds.
            shareParams.putString("imageUrl",
                    skinShareInfo.isReview ? "https://cdn.share.example/skin_review.png" : skinShareInfo.imageUrl);

            // Only ExceptionInInitializerError is caught; it is printed and the share does not
            // happen.
            try {
                ShareUtils.shareToQq(activity, shareParams, listener);
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
        } else {
            new HttpAsyncTask<SkinShareInfo, Integer, String>() {

                @Override
                protected String doInBackground(SkinShareInfo... params) {
                    final SkinShareInfo info = params[0];
                    // This branch requires !isSpecial. buildShareImage therefore chooses the
                    // square layout for type 13, the DIY layout for type 11, and otherwise the
                    // asset-background layout, which produces a file only for types 5 and 6.
                    String shareFilePath = buildShareImage(context, info.localPath, info, false);
                    return shareFilePath;
                }

                @Override
                protected void onPostExecute(String shareFilePath) {
                    super.onPostExecute(shareFilePath);
                    // An empty path means rendering failed; nothing is shared and the listener is
                    // not called from here.
                    if (!TextUtils.isEmpty(shareFilePath)) {
                        ShareHelper.shareLocalImageToQq(activity, shareFilePath, listener);
                    }
                }
            }.execute(skinShareInfo);
        }
    }

    /* 分享到QQ Zone，默认不带回调 */
    public static void shareToQzone(final Activity activity, SkinShareInfo skinShareInfo) {
        // Same as shareToQzoneWithListener with no listener.
        shareToQzoneWithListener(activity, skinShareInfo, null);
    }

    /**
     * 分享到QQ Zone
     *
     * @param listener 分享回调
     */
    public static void shareToQzoneWithListener(
            final Activity activity, SkinShareInfo skinShareInfo, final IResponseUIListener listener) {

        // Both branches below send a link-style bundle to ShareUtils.shareToQzone; localPath only
        // chooses which branch runs and is never read as an image.
        if (null == skinShareInfo) {
            return;
        }
        final boolean isExistSdcard = StorageUtil.isStorageAvailable(activity);
        final Context context = activity.getApplicationContext();

        // Link card with buildShareUrl when storage is missing, when skinType <= 0 and the skin is
        // not special, or when localPath is empty. For example, a special skin with a local path
        // and storage takes the else branch.
        if (!isExistSdcard || !(skinShareInfo.skinType > 0 || skinShareInfo.isSpecial) || TextUtils.isEmpty(skinShareInfo.localPath)) {
            final boolean isEasterEgg = skinShareInfo.isSound;
            String shareContentPrefix = isEasterEgg ? activity.getString(R.string.skin_share_sound_prefix) : "";

            String defaultShareTitle = activity.getString(R.string.skin_share_title, skinShareInfo.skinName);
            String shareTitle = TextUtils.isEmpty(skinShareInfo.shareTitle) ? defaultShareTitle : skinShareInfo.shareTitle;

            String defaultShareContent = TextUtils.isEmpty(skinShareInfo.shareContent)
                    ? activity.getString(R.string.skin_share_content) : skinShareInfo.shareContent;
            String shareContent = shareContentPrefix + defaultShareContent;

            String shareUrl = buildShareUrl(skinShareInfo, activity);

            Bundle shareParams = new Bundle();
            shareParams.putInt("req_type", 1);
            shareParams.putString("title", shareTitle);
            shareParams.putString("summary", shareContent);
            shareParams.putString("targetUrl", shareUrl);
            shareParams.putString("imageUrl",
                    skinShareInfo.isReview ? "https://cdn.share.example/skin_review.png" : skinShareInfo.imageUrl);
            ShareUtils.shareToQzone(activity, shareParams, listener);
        } else {
            // The image-eligible branch drops the sound prefix and ignores the targetUrl field.
            // Its target URL is skin_share_url_pic formatted with skinDir, not the buildShareUrl
            // result.
            String shareTitle = TextUtils.isEmpty(skinShareInfo.shareTitle) ?
                    activity.getString(R.string.skin_share_title, skinShareInfo.skinName) : skinShareInfo.shareTitle;
            String shareContent = TextUtils.isEmpty(skinShareInfo.shareContent) ?
                    activity.getString(R.string.skin_share_content) : skinShareInfo.shareContent;
            String targetUrl = context.getResources().getString(R.string.skin_share_url_pic, skinShareInfo.skinDir);

            Bundle shareParams = new Bundle();
            shareParams.putInt("req_type", 1);
            shareParams.putString("title", shareTitle);
            shareParams.putString("summary", shareContent);
            shareParams.putString("targetUrl", targetUrl);
            shareParams.putString("imageUrl",
                    skinShareInfo.isReview ? "https://cdn.share.example/skin_review.png" : skinShareInfo.imageUrl);
            ShareUtils.shareToQzone(activity, shareParams, listener);
        }
    }

    /**
     * Session share with no listener; see shareToWeChatSessionWithListener.
     */
    public static void shareToWeChatSession(final Activity activity, SkinShareInfo skinShareInfo) {
        shareToWeChatSessionWithListener(activity, skinShareInfo, null);
    }

    /**
     * Timeline share with no listener; see shareToWeChatTimelineWithListener.
     */
    public static void shareToWeChatTimeline(final Activity activity, final SkinShareInfo skinShareInfo) {
        shareToWeChatTimelineWithListener(activity, skinShareInfo, null);
    }

    /**
     * shareIndex 0 marks the session and 1 the timeline. dispatchShare passes it unchanged to
     * ShareHelper.shareImage or ShareUtils.shareToWeixin.
     */
    public static void shareToWeChatSessionWithListener(
            final Activity activity, SkinShareInfo skinShareInfo, final IResponseUIListener listener) {

        dispatchShare(activity, skinShareInfo, 0, listener);
    }

    public static void shareToWeChatTimelineWithListener(
            final Activity activity, SkinShareInfo skinShareInfo, final IResponseUIListener listener) {

        dispatchShare(activity, skinShareInfo, 1, listener);
    }

    /**
     * shareStat is expected to be 1 to 5; any other value still sends the two general broadcasts
     * and then the id -1.
     */
    public static void recordShareStat(final Context context, SkinShareInfo shareInfo, int shareStat) {

        if (null == shareInfo) {
            return;
        }

        // A local skin needs a non-empty localPath and type 5 or 6. It uses the 130 to 135
        // broadcast ids and skips EventCountReport and the type-based pingback.
        boolean isLocalSkin = !TextUtils.isEmpty(shareInfo.localPath)
                && (shareInfo.skinType == 5 || shareInfo.skinType == 6);
        int shareStatId = -1;

        if (isLocalSkin) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 130);
        } else {
            EventCountReport.getInstance().increment(shareInfo.skinDir, shareInfo.skinName);
            // Types 13 and 11 log one pingback event and every other non-local type logs the
            // other.
            if (13 == shareInfo.skinType || 11 == shareInfo.skinType) {
                PingbackLogger.getInstance(context).log("b628");
            } else {
                PingbackLogger.getInstance(context).log("b629");
            }
        }

        // One of these two broadcasts is always sent, chosen by isNewSkin, before the
        // stat-specific one.
        if (shareInfo.isNewSkin) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 104);
        } else {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 105);
        }

        // For example, shareStat 4 sends 134 for a local skin and 108 otherwise. A value outside 1
        // to 5 leaves shareStatId at -1, and -1 is still broadcast at the end.
        switch (shareStat) {
            case 2:
                shareStatId = isLocalSkin ? 131 : 106;
                break;
            case 3:
                shareStatId = isLocalSkin ? 132 : 107;
                break;
            case 1:
                shareStatId = isLocalSkin ? 133 : 110;
                break;
            case 4:
                shareStatId = isLocalSkin ? 134 : 108;
                break;
            case 5:
                shareStatId = isLocalSkin ? 135 : 109;
                break;
            default:
                break;
        }

        // Special skins also log the detailed pingback chosen by logShareEvent from the same
        // shareStat.
        if (shareInfo.isSpecial) {
            logShareEvent(shareInfo, shareStat);
        }
        SettingProcessBroadcastReceiver.sendSettingBroadcast(context, shareStatId);
    }

    /**
     * Mutable carrier for one share. Strings default to "", so the TextUtils.isEmpty checks treat
     * unset and blank alike. skinType defaults to 0, which fails every skinType > 0 test, so such
     * an info takes the link-card paths.
     */
    public static class SkinShareInfo {

        public String shareText = "";
        public String skinName = "";
        /**
         * Thumbnail and download source for link cards and the Weibo fallback; replaced by the
         * fixed review image when isReview is set.
         */
        public String imageUrl = "";
        public String skinDir = "";
        public String shareTitle = "";
        public String shareContent = "";
        /**
         * When non-empty, buildShareUrl returns it unchanged instead of building a URL from
         * skinDir.
         */
        public String targetUrl = "";
        public String skinTitle = "";
        /**
         * File path or http URL of the skin image; the renderers check for the "http" prefix to
         * choose between download and decodeFile.
         */
        public String localPath = "";
        /**
         * Compared in this class with 5, 6, 11, 13 and -1, and with > 0 for image eligibility.
         */
        public int skinType;
        public boolean isSound;
        public boolean isSpecial;
        public boolean isReview;
        public boolean flagK;
        public boolean isNewSkin;
        public boolean isSelfMade;
        public boolean isAltPingback;
        public boolean hideAuthor;
        public boolean friendsSkin;
        // Set by the detail, try and friends screens; the share paths above do not read them.
        public String shareTag = "";
        public boolean isChecked;
        public boolean isPureMode;
        public boolean fromDetail;
        public boolean shareImage;
        public boolean shareSkin;
        public boolean useCustomTitle;

        public SkinShareInfo() {
        }

        /**
         * Sets only these three fields; all other strings stay "" and all flags false.
         */
        public SkinShareInfo(String skinDir, String localPath, int skinType) {
            this.skinDir = skinDir;
            this.localPath = localPath;
            this.skinType = skinType;
        }

        /**
         * Sets the name, directory, image URL and isSound; localPath stays "", so this info is not
         * eligible for a composed image on the QQ, Qzone or non-special WeChat paths.
         */
        public SkinShareInfo(String skinName, String skinDir, String imageUrl, boolean isSound) {
            this.skinName = skinName;
            this.skinDir = skinDir;
            this.imageUrl = imageUrl;
            this.isSound = isSound;
        }
    }

    /**
     * Routes WeChat shares. A special skin with storage shares a webpage for index 0 and an image
     * for index 1. A non-special skin with storage, skinType > 0 and a local path shares an image
     * for both indexes. Everything else shares a webpage. For example, a type-6 skin with a local
     * path posts the composed image to both session and timeline.
     */
    private static void dispatchShare(
            final Activity activity, SkinShareInfo skinShareInfo, final int shareIndex, final IResponseUIListener listener) {
        if (null == skinShareInfo) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final boolean isExistSdcard = StorageUtil.isStorageAvailable(activity);

        if (isExistSdcard && skinShareInfo.isSpecial) {
            if (shareIndex == 0) {
                shareWebpageChannel(activity, skinShareInfo, shareIndex, listener);
            } else {
                shareImageChannel(activity, skinShareInfo, shareIndex, listener);
            }
        } else if (isExistSdcard && skinShareInfo.skinType > 0 && !TextUtils.isEmpty(skinShareInfo.localPath)) {
            shareImageChannel(activity, skinShareInfo, shareIndex, listener);
        } else {
            shareWebpageChannel(activity, skinShareInfo, shareIndex, listener);
        }
    }

    /**
     * The image is rendered in doInBackground and handed to ShareHelper.shareImage with the same
     * shareIndex. An empty path ends the share without calling the listener.
     */
    private static void shareImageChannel(final Activity activity, SkinShareInfo skinShareInfo, final int shareIndex, final IResponseUIListener listener) {
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<SkinShareInfo, Integer, String>() {

            @Override
            protected String doInBackground(SkinShareInfo... params) {
                final SkinShareInfo info = params[0];
                // isWeibo is false here, so special skins get the 800 by 952 DIY layout, not the
                // Weibo one.
                String shareFilePath = buildShareImage(context, info.localPath, info, false);
                return shareFilePath;
            }

            @Override
            protected void onPostExecute(String shareFilePath) {
                super.onPostExecute(shareFilePath);
                if (!TextUtils.isEmpty(shareFilePath)) {
                    ShareHelper.shareImage(activity, shareFilePath, shareIndex, listener);
                }
            }
        }.execute(skinShareInfo);
    }

    /**
     * Sends a webpage message whose thumbnail is loaded in doInBackground. A null or recycled
     * thumbnail is left out, but the message is still sent.
     */
    private static void shareWebpageChannel(final Activity activity, final SkinShareInfo skinShareInfo, final int shareIndex, final IResponseUIListener listener) {
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<SkinShareInfo, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(SkinShareInfo... params) {
                final SkinShareInfo info = params[0];
                String imageUrl = "";
                // As in the QQ and Qzone bundles, isReview swaps in the fixed review image URL.
                if (info.isReview) {
                    imageUrl = "https://cdn.share.example/skin_review.png";
                } else {
                    imageUrl = info.imageUrl;
                }
                Bitmap thumb = ShareUtils.loadShareBitmap(context, imageUrl);
                return thumb;
            }

            @Override
            protected void onPostExecute(Bitmap thumb) {
                super.onPostExecute(thumb);
                // Title and content follow the same defaults as the QQ link card: the custom value
                // wins, and the sound prefix applies only to the content.
                String shareTitle = TextUtils.isEmpty(skinShareInfo.shareTitle)
                        ? activity.getString(R.string.skin_share_title, skinShareInfo.skinName) : skinShareInfo.shareTitle;
                String shareContentPrefix = skinShareInfo.isSound ? activity.getString(R.string.skin_share_sound_prefix) : "";
                String shareContent = shareContentPrefix
                        + (TextUtils.isEmpty(skinShareInfo.shareContent)
                        ? activity.getString(R.string.skin_share_content) : skinShareInfo.shareContent);


                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = buildShareUrl(skinShareInfo, activity);
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareTitle;
                msg.description = shareContent;
                if (null != thumb && !thumb.isRecycled()) {
                    msg.setThumbImage(thumb);
                }

                ShareUtils.shareToWeixin(activity, shareIndex, msg, listener);
            }
        }.execute(skinShareInfo);
    }

    /**
     * 生成分享图并保存，返回保存后的文件路径
     */
    private static String buildShareImage(Context context, String appLogoPath, SkinShareInfo skinShareInfo, boolean isWeibo) {

        // Chooses a renderer: type 13 gets the square layout; type 11, Weibo or special skins get
        // the DIY layout; the rest use the asset-background layout below. Every path returns the
        // saved file path, or "" on failure.
        if (null == skinShareInfo) {
            return "";
        }

        if (13 == skinShareInfo.skinType) {
            return renderSquareShareImage(context, appLogoPath, skinShareInfo);
        }

        if (11 == skinShareInfo.skinType || isWeibo || skinShareInfo.isSpecial) {
            return renderDiyShareImage(context, appLogoPath, skinShareInfo, isWeibo);
        }

        InputStream isLogo = null;
        try {
            final AssetManager am = context.getAssets();

            // This bundled background sets the output size. The fixed offsets below assume its
            // dimensions.
            final String bitmapFilePath = "bg_skin_keyeaster_share.png";
            final InputStream inputStream = am.open(bitmapFilePath);
            final Bitmap bgBitmap = BitmapFactory.decodeStream(inputStream);

            int outWidth = bgBitmap.getWidth();
            int outHeight = bgBitmap.getHeight();
            Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

            Canvas bitmapCanvas = new Canvas(outBitmap);
            bitmapCanvas.drawBitmap(bgBitmap, 0, 0, null);

            Bitmap skinBitmap = null;
            // appLogoPath can be a URL or a local file; a null result ends the render before any
            // file is written.
            if (appLogoPath.startsWith("http")) {
                skinBitmap = ShareUtils.loadShareBitmapSafe(context, appLogoPath);
            } else {
                skinBitmap = BitmapFactory.decodeFile(appLogoPath);
            }
            if (null == skinBitmap) {
                return "";
            }
            // A bitmap scaled to exactly 480 by 390 and drawn at (120, 99) would cover x 120 to
            // 600 and y 99 to 489, above the type logo at y 566.
            skinBitmap = BitmapHelper.scaleBitmap(skinBitmap, 480, 390, true);

            bitmapCanvas.drawBitmap(skinBitmap, 120, 99, null);

            // Returns "" for any type other than 5 or 6, so this layout produces a file only for
            // those two types.
            String type_logo = getShareLogoAsset(skinShareInfo.skinType);
            if (TextUtils.isEmpty(type_logo)) {
                return "";
            }
            isLogo = am.open(type_logo);
            Bitmap logoBitmap = BitmapFactory.decodeStream(isLogo);
            bitmapCanvas.drawBitmap(logoBitmap, 80, 566, null);

            final boolean isEasterEgg = false;

            // The QR code is drawn by EasterShareImage with the easter-egg flag fixed to false.
            EasterShareImage.drawQrCode(bitmapCanvas, context, isEasterEgg);

            bitmapCanvas.save();
            bitmapCanvas.restore();

            String fileName = skinShareInfo.skinDir + "skin_share.png";
            String outFile = ScreenshotHelper.saveBitmap(context, outBitmap, fileName, false);
            return outFile;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成1:1分享图
     * 800 * 800
     */
    private static String renderSquareShareImage(Context context, String appLogoPath, SkinShareInfo skinShareInfo) {

        // 800 by 800 image. The skin fills the top 642 rows, the name and statement sit below it,
        // and the QR code is in the bottom-right corner.
        if (TextUtils.isEmpty(appLogoPath)) {
            return "";
        }
        String shareUrl = context.getResources().getString(R.string.skin_share_url_pic, skinShareInfo.skinDir);
        InputStream is = null;
        Bitmap skinBitmap = null;
        Bitmap qrImageBitmap = null;

        try {
            is = context.getAssets().open("ic_qrcode_logo.png");
            qrImageBitmap = BitmapFactory.decodeStream(is);

            if (appLogoPath.startsWith("http")) {
                skinBitmap = ShareUtils.loadShareBitmapSafe(context, appLogoPath);
            } else {
                skinBitmap = BitmapFactory.decodeFile(appLogoPath);
            }
            // Any exception, including a missing QR logo asset (opened first), leaves skinBitmap
            // null, so the method returns "".
            skinBitmap = BitmapHelper.scaleBitmap(skinBitmap, 800, 642, true);
        } catch (Exception e) {
            e.printStackTrace();
            skinBitmap = null;
        }

        if (null == skinBitmap) {
            return "";
        }

        int qrCodeSizePx = 125;
        // The QR encodes skin_share_url_pic formatted with skinDir, at 125 px, with the logo
        // bitmap and a ratio of 0.256 passed to createQrCodeBitmap.
        Bitmap qrCodeBitmap = QrCodeUtils.createQrCodeBitmap(shareUrl, qrCodeSizePx, qrImageBitmap, 0.256f);
        int outSizePx = 800;
        int outWidth = outSizePx;
        int outHeight = outSizePx;
        Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(outBitmap);
        // White fill under the text area, since the skin image covers only the top 642 rows.
        bitmapCanvas.drawColor(Color.WHITE);
        bitmapCanvas.drawBitmap(skinBitmap, 0, 0, null);
        String skinName = skinShareInfo.skinName;
        String defaultStatement = context.getResources().getString(R.string.skin_share_content);
        String skinStatement = TextUtils.isEmpty(skinShareInfo.shareContent)
                ? defaultStatement : skinShareInfo.shareContent;

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF000000);

        int lineType = 0;
        int paddingTop = 18;
        int skinNameRegionHeight = 76;
        int skinStatementRegionHeight = 44;
        int qrCodePadding = 16;

        // lineType 0 draws a 60 px name and a single-line statement. lineType 1 is for statements
        // over 20 chars, which wrap. lineType 2 is for names over 10 chars when the statement
        // fits, and moves the name down by 35 px. For example, a 12-char name with a 15-char
        // statement gives lineType 2, a 48 px region at y 677 and bold 36 px text.
        if (skinStatement.length() > 20) {
            lineType = 1;
        } else if (skinName.length() > 10) {
            paddingTop = 35;
            lineType = 2;
        }
        if (0 != lineType) {
            skinNameRegionHeight = 48;
            textPaint.setFakeBoldText(true);
        }
        textPaint.setTextSize(lineType == 0 ? 60 : 36);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // 皮肤名称区域，位于642高的皮肤图下方
        int skinNameRegionTop = paddingTop + 642;
        int skinNameRegionBottom = skinNameRegionTop + skinNameRegionHeight;
        // Centers the text vertically in the region. The baseline is top + (height - (bottom -
        // top)) / 2 - top, using font metrics. For example, with region top 660, height 76 and
        // metrics top -63 and bottom 16, the baseline is 660 - 1.5 + 63 = 721.5.
        float skinNameBaseLY = skinNameRegionTop + (skinNameRegionBottom - skinNameRegionTop - fm.bottom + fm.top) / 2 - fm.top;
        float textLeft = 30;
        bitmapCanvas.drawText(skinName, textLeft, skinNameBaseLY, textPaint);

        //皮肤描述区域
        int skinStatementRegionTop = skinNameRegionBottom;
        int skinStatementRegionBottom = skinStatementRegionTop + skinStatementRegionHeight;

        textPaint.setTextSize(30);
        // Alpha 0xB2 is 178 of 255, about 70 percent, so the statement draws lighter than the
        // name.
        textPaint.setAlpha(0xB2);
        textPaint.setFakeBoldText(false);

        Paint.FontMetrics fm2 = textPaint.getFontMetrics();
        float skinStatementBaseLY = skinStatementRegionTop + (skinStatementRegionBottom - skinStatementRegionTop - fm2.bottom + fm2.top) / 2 - fm2.top;
        if (lineType == 1) {
            // Wraps at 604 px from the top of the statement region. Several wrapped lines can run
            // past the 44 px region height toward the bottom edge.
            StaticLayout description = new StaticLayout(skinStatement, textPaint, 604, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            bitmapCanvas.save();
            bitmapCanvas.translate(textLeft, skinStatementRegionTop);
            description.draw(bitmapCanvas);
            bitmapCanvas.restore();
        } else {
            bitmapCanvas.drawText(skinStatement, textLeft, skinStatementBaseLY, textPaint);
        }
        // The QR code is inset 16 px from the bottom-right corner; a 125 px code lands at (659,
        // 659).
        bitmapCanvas.drawBitmap(qrCodeBitmap, outSizePx - qrCodeBitmap.getWidth() - qrCodePadding, outHeight - qrCodeBitmap.getHeight() - qrCodePadding, null);
        textPaint.setAlpha(38);
        // Faint divider along the bottom edge of the skin image, drawn with the same paint at
        // alpha 38.
        bitmapCanvas.drawLine(0, 642, outBitmap.getWidth(), 642, textPaint);
        // 边框
        Rect frame = new Rect(0, 0, outBitmap.getWidth(), outBitmap.getHeight());
        // Switching to stroke after the fills makes drawRect outline the whole 800 by 800 bitmap
        // instead of painting over it.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(1);
        bitmapCanvas.drawRect(frame, textPaint);
        bitmapCanvas.save();
        bitmapCanvas.restore();

        String fileName = skinShareInfo.skinDir + "skin_share.png";
        String outFile = ScreenshotHelper.saveBitmap(context, outBitmap, fileName, false);
        return outFile;
    }

    /**
     * 渲染DIY分享图
     * 微博：1080*1434；其他：800*952
     */
    private static String renderDiyShareImage(Context context, String appLogoPath, SkinShareInfo skinShareInfo, boolean isWeibo) {

        // 800 by 952 for most targets, with an author header, name and statement; 1080 by 1434 for
        // Weibo, with only the background, skin and QR code. Returns "" when the skin image or the
        // QR logo asset cannot be loaded.
        if (TextUtils.isEmpty(appLogoPath)) {
            return "";
        }
        String shareUrl = context.getResources().getString(R.string.skin_share_url_pic, skinShareInfo.skinDir);
        InputStream is = null;
        Bitmap skinBitmap = null;
        Bitmap qrImageBitmap = null;

        try {
            is = context.getAssets().open("ic_qrcode_logo.png");
            qrImageBitmap = BitmapFactory.decodeStream(is);

            if (skinShareInfo.isReview) {
                // isReview replaces the skin with a bundled preview asset matching the target
                // layout. appLogoPath is then not read, beyond the emptiness check above.
                String reviewFile = isWeibo ? "ic_diy_skin_share_weibo.png" : "ic_diy_skin_share_weixin.png";
                InputStream inputStream = context.getAssets().open(reviewFile);
                skinBitmap = BitmapFactory.decodeStream(inputStream);
                IoUtils.closeQuietly(inputStream);
            } else if (appLogoPath.startsWith("http")) {
                skinBitmap = ShareUtils.loadShareBitmapSafe(context, appLogoPath);
            } else {
                skinBitmap = BitmapFactory.decodeFile(appLogoPath);
            }
            // The skin is scaled to 882 by 702 for Weibo and 740 by 570 otherwise.
            skinBitmap = isWeibo ? BitmapHelper.scaleBitmap(skinBitmap, 882, 702, true)
                    : BitmapHelper.scaleBitmap(skinBitmap, 740, 570, true);
        } catch (Exception e) {
            e.printStackTrace();
            skinBitmap = null;
        }

        if (null == skinBitmap) {
            return "";
        }

        // The QR code is 147 px here, larger than the 125 px one in the square layout.
        int qrCodeSizePx = 147;
        Bitmap qrCodeBitmap = QrCodeUtils.createQrCodeBitmap(shareUrl, qrCodeSizePx, qrImageBitmap, 0.256f);
        int outSizePx = 800;
        int outWidth = outSizePx;
        int outHeight = 952;
        if (isWeibo){
            outWidth = 1080;
            outHeight = 1434;
        }
        Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(outBitmap);
        // The Weibo background is scaled to the full 1080 by 1434. The other background is scaled
        // to 800 by 930, so the bottom 22 rows of 952 keep this white fill.
        if (!isWeibo) {
            bitmapCanvas.drawColor(Color.WHITE);
        }

        // A missing or undecodable background is printed and drawing continues without it.
        try {
            String diyFile = isWeibo ? "bg_diy_weibo_share.jpg" : "bg_diy_share.png";
            InputStream inputStream = context.getAssets().open(diyFile);
            Bitmap diyBmp = BitmapFactory.decodeStream(inputStream);
            diyBmp = BitmapHelper.scaleBitmap(diyBmp, !isWeibo ? 800 : 1080, !isWeibo ? 930 : 1434, true);
            bitmapCanvas.drawBitmap(diyBmp, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 作者信息
        int padding = 30;
        // The author header, skin name and statement are drawn only for non-Weibo targets.
        if (!isWeibo) {
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(0xFF3C4048);
            textPaint.setTextSize(48);
            // 头像
            String portraitFilePath = "";
            String portraitUrl = "";
            String nickname = "";
            User currentUser = UserManager.getInstance().getCurrentUser();
            // The user's portrait is used only when the user has an sgid and either a portrait
            // file or URL. Otherwise the nickname stays empty and falls back below.
            if (null != currentUser && !TextUtils.isEmpty(currentUser.getSgid())
                    && (!TextUtils.isEmpty(currentUser.getPortraitFilePath())
                    || !TextUtils.isEmpty(currentUser.getPortraitUrl()))) {
                portraitFilePath = currentUser.getPortraitFilePath();
                portraitUrl = currentUser.getPortraitUrl();
                nickname = currentUser.getThirdPartName();
                if (TextUtils.isEmpty(nickname)) {
                    nickname = currentUser.getName();
                }
            }
            Bitmap avatarBitmap = null;
            BorderTransformation borderTransformation = new BorderTransformation(1.0f, 0x66969CA6);
            // get() blocks until Glide delivers the 120 px bitmap. This renderer is reached only
            // from the doInBackground methods above. A failure leaves the avatar null and the
            // header is drawn without it.
            try {
                if (!TextUtils.isEmpty(portraitFilePath)) {
                    avatarBitmap = Glide.with(context).asBitmap().load(new File(portraitFilePath)).transform(borderTransformation).submit(120, 120).get();
                } else if (!TextUtils.isEmpty(portraitUrl)) {
                    avatarBitmap = Glide.with(context).asBitmap().load(portraitUrl).transform(borderTransformation).submit(120, 120).get();
                } else {
                    avatarBitmap = Glide.with(context).asBitmap().load(R.drawable.ic_user_default_icon).transform(borderTransformation).submit(120, 120).get();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != avatarBitmap) {
                bitmapCanvas.drawBitmap(avatarBitmap, padding, padding, null);
            }
            // 昵称区域
            int namePaddingLeft = padding + 150;
            // A fixed fallback name is drawn when no nickname could be read.
            if (TextUtils.isEmpty(nickname)) {
                nickname = "QQ输入法";
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centers the 48 px nickname in the band from y 70 to 118, at x 180, to the right of
            // the 120 px avatar drawn at (30, 30).
            float baseLY = 70 + (48 - fm.bottom + fm.top) / 2 - fm.top;
            bitmapCanvas.drawText(nickname, namePaddingLeft, baseLY, textPaint);
            try {
                is = context.getAssets().open("ic_diy_corner_mark.png");
                Bitmap cornerBitmap = BitmapFactory.decodeStream(is);
                // The corner mark sits 30 px from the right edge at y 180, the same top as the
                // skin image.
                bitmapCanvas.drawBitmap(cornerBitmap, outSizePx - cornerBitmap.getWidth() - padding, 180, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With hideAuthor the name line draws a single space. A length of 1 never triggers
            // lineType 2.
            String skinName = skinShareInfo.hideAuthor ? " " : skinShareInfo.skinName;
            String defaultStatement = context.getResources().getString(R.string.skin_share_diy_content);
            String skinStatement = TextUtils.isEmpty(skinShareInfo.shareContent)
                    ? defaultStatement : skinShareInfo.shareContent;

            int lineType = 0;
            int paddingTop = 18;
            int skinNameRegionHeight = 76;
            int skinStatementRegionHeight = 44;


            // Same thresholds as the square layout. The name region starts at 768 + paddingTop,
            // below the skin, which starts at y 180 and is at most 570 tall, ending by 750.
            if (skinStatement.length() > 20) {
                lineType = 1;
            } else if (skinName.length() > 10) {
                paddingTop = 35;
                lineType = 2;
            }
            if (0 != lineType) {
                skinNameRegionHeight = 48;
                textPaint.setFakeBoldText(true);
            }
            textPaint.setColor(0xFF3C4048);
            textPaint.setTextSize(lineType == 0 ? 60 : 36);

            // 皮肤名称区域
            int skinNameRegionTop = paddingTop + 768;
            int skinNameRegionBottom = skinNameRegionTop + skinNameRegionHeight;

            Paint.FontMetrics fm2 = textPaint.getFontMetrics();
            float skinNameBaseLY = skinNameRegionTop + (skinNameRegionBottom - skinNameRegionTop - fm2.bottom + fm2.top) / 2 - fm2.top;
            float textLeft = 30;
            bitmapCanvas.drawText(skinName, textLeft, skinNameBaseLY, textPaint);

            //皮肤描述区域
            int skinStatementRegionTop = skinNameRegionBottom;
            int skinStatementRegionBottom = skinStatementRegionTop + skinStatementRegionHeight;
            // The statement uses 33 px grey text. The lineType 1 wrap width stays 604 px, as in
            // the square layout.
            textPaint.setTextSize(33);
            textPaint.setColor(0xFF666A78);
            Paint.FontMetrics fm3 = textPaint.getFontMetrics();
            float skinStatementBaseLY = skinStatementRegionTop + (skinStatementRegionBottom - skinStatementRegionTop - fm3.bottom + fm3.top) / 2 - fm3.top;
            if (lineType == 1) {
                StaticLayout description = new StaticLayout(skinStatement, textPaint, 604, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                bitmapCanvas.save();
                bitmapCanvas.translate(textLeft, skinStatementRegionTop);
                description.draw(bitmapCanvas);
                bitmapCanvas.restore();
            } else {
                bitmapCanvas.drawText(skinStatement, textLeft, skinStatementBaseLY, textPaint);
            }
        }

        // The skin is drawn after the header, over the background. For Weibo it is centered
        // horizontally at y 466, so an 882 px wide skin starts at x 99. Otherwise it starts at
        // (30, 180).
        bitmapCanvas.drawBitmap(skinBitmap, isWeibo ? (outWidth - skinBitmap.getWidth()) / 2 : padding, isWeibo ? 466 : 180, null);
        // For Weibo the code is at x 99, 53 px above the bottom. Otherwise it is 30 px from the
        // right and 27 px from the bottom, so a 147 px code lands at (623, 778).
        bitmapCanvas.drawBitmap(qrCodeBitmap, isWeibo ? 99 : outSizePx - qrCodeBitmap.getWidth() - padding, isWeibo ? outHeight - qrCodeBitmap.getHeight() - 53 : outHeight - qrCodeBitmap.getHeight() - 27, null);
        bitmapCanvas.save();
        bitmapCanvas.restore();

        String fileName = skinShareInfo.skinDir + "skin_share.png";
        String outFile = ScreenshotHelper.saveBitmap(context, outBitmap, fileName, false);
        return outFile;
    }

    /**
     * Picks random Weibo text for types 6, 5, 11 and -1; other types return "".
     */
    private static String buildWeiboShareText(Context context, SkinShareInfo skinShareInfo) {
        String shareText = "";
        String[] shareArray = null;
        // Types 6 and 5 have a default that is kept if formatting fails. Types 11 and -1 have
        // none, and isSelfMade selects their template array.
        if (6 == skinShareInfo.skinType) {
            shareText = context.getResources().getString(R.string.share_wallpaper_skin_default);
            shareArray = context.getResources().getStringArray(R.array.share_wallpaper_skin_to_weibo);
        } else if (5 == skinShareInfo.skinType) {
            shareText = context.getResources().getString(R.string.share_colorful_skin_default);
            shareArray = context.getResources().getStringArray(R.array.share_colorful_skin_to_weibo);
        } else if (11 == skinShareInfo.skinType || -1 == skinShareInfo.skinType) {
            int resId = skinShareInfo.isSelfMade ? R.array.share_diy_self_to_weibo : R.array.share_diy_other_to_weibo;
            shareArray = context.getResources().getStringArray(resId);
        }
        if (null != shareArray) {
            try {
                Random random = new Random();
                // nextInt(length) picks any template with equal chance. An empty array makes
                // nextInt throw IllegalArgumentException, which is caught, so the default (or "")
                // is returned. The template is formatted with the skin name, or "", as its only
                // argument.
                int shareTextIdx = random.nextInt(shareArray.length);
                String skinNameShow = TextUtils.isEmpty(skinShareInfo.skinName) ? "" : skinShareInfo.skinName;
                shareText = String.format(shareArray[shareTextIdx], skinNameShow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shareText;
    }

    /**
     * Chooses one of four event tables by isSelfMade and isNewSkin, then an entry by shareStatId 1
     * to 5. isAltPingback picks the second id of each pair. For example, a self-made new skin with
     * stat 3 logs b774, or b905 with isAltPingback. Other stat values log nothing.
     */
    private static void logShareEvent(SkinShareInfo shareInfo, int shareStatId) {
        if (shareInfo.isSelfMade) {
            if (shareInfo.isNewSkin) {
                switch (shareStatId) {
                    case 2:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b904" : "b773");
                        break;
                    case 3:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b905" : "b774");
                        break;
                    case 1:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b906" : "b775");
                        break;
                    case 4:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b907" : "b776");
                        break;
                    case 5:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b908" : "b777");
                        break;
                }
            } else {
                switch (shareStatId) {
                    case 2:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b909" : "b778");
                        break;
                    case 3:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b910" : "b779");
                        break;
                    case 1:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b911" : "b780");
                        break;
                    case 4:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b912" : "b781");
                        break;
                    case 5:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b913" : "b782");
                        break;
                }
            }

        } else {
            if (shareInfo.isNewSkin) {
                switch (shareStatId) {
                    case 2:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b894" : "b762");
                        break;
                    case 3:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b895" : "b763");
                        break;
                    case 1:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b896" : "b764");
                        break;
                    case 4:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b897" : "b765");
                        break;
                    case 5:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b898" : "b766");
                        break;
                }
            } else {
                switch (shareStatId) {
                    case 2:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b899" : "b768");
                        break;
                    case 3:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b900" : "b769");
                        break;
                    case 1:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b901" : "b770");
                        break;
                    case 4:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b902" : "b771");
                        break;
                    case 5:
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(shareInfo.isAltPingback ? "b903" : "b772");
                        break;
                }
            }
        }
    }

    /**
     * A non-empty targetUrl wins. Otherwise skin_share_url is formatted with skinDir, and friend
     * skins get two extra parameters appended.
     */
    private static String buildShareUrl(SkinShareInfo skinShareInfo, Activity activity) {
        if (null == skinShareInfo) {
            return "";
        }
        if (!TextUtils.isEmpty(skinShareInfo.targetUrl)) {
            return skinShareInfo.targetUrl;
        }
        StringBuilder result = new StringBuilder();
        String shareUrl = activity.getString(R.string.skin_share_url, skinShareInfo.skinDir);
        result.append(shareUrl);
        if (skinShareInfo.friendsSkin) {
            String skinTitle = "";
            try {
                // URLEncoder turns spaces into +. If UTF-8 is reported unsupported, skinTitle
                // stays "".
                skinTitle = URLEncoder.encode((skinShareInfo.friendsSkin ? skinShareInfo.skinTitle : ""), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // For example, skinTitle "My Skin" appends "&skin_title=My+Skin&is_friends_skin=1" to
            // the formatted URL.
            result.append("&skin_title=" + skinTitle + "&is_friends_skin=" + (skinShareInfo.friendsSkin ? 1 : 0));
        }
        return result.toString();
    }

    /**
     * Maps type 6 and type 5 to their bundled logo assets. Any other type gets "", which makes the
     * default layout in buildShareImage return "".
     */
    private static String getShareLogoAsset(int type) {
        String shareLogo = "";
        if (6 == type) {
            shareLogo = "ic_skin_font_wallpaper.png";
        } else if (5 == type) {
            shareLogo = "ic_skin_font_colorful.png";
        }
        return shareLogo;
    }
}
