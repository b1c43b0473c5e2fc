/*
 * Shares a skin to Weibo, WeChat chat, WeChat Moments, QQ and QZone, and reports each share. Every
 * share method chooses between two modes with the same test. A positive skinId plus a non-empty
 * filePath means a composite image is built and shared as a local file. Otherwise a web link from
 * buildShareUrl is shared, with a title, a summary and an image or thumbnail. Slow work runs in an
 * HttpAsyncTask, and its onPostExecute does the actual share. The five share methods also call
 * sendFeedbackReport with their own type code, 1 for Weibo through 5 for QZone. That method
 * uploads the skin file once per distinct content hash, tracked in the static lastFeedbackKey.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.share.ImageShareHelper;
import com.tencent.qqpinyin.util.ShareHelper;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.FeedBackData;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.util.TempFileHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.easter2.EasterShareImage;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.Md5Utils;
import com.tencent.qqpinyin.task.FeedbackUploadTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public final class SkinShareUtils {
    /** 
     * Key of the last skin image reported to the feedback system, to avoid duplicate reports.
     */
    private static String lastFeedbackKey = "";

    /**
     * Carries one share request. Strings default to empty so the TextUtils.isEmpty checks fall
     * back to resource defaults. A positive skinId with a non-empty filePath switches every share
     * method into composite-image mode.
     */
    public static final class ShareInfo {
        public String title = "";
        public String imageUrl = "";
        public String skinUrl = "";
        /**
         * When true, the skin_share_sound_prefix string is placed before the share text or
         * summary.
         */
        public boolean hasSoundPrefix;
        
        /**
         * When non-empty, these three override the resource title, the resource summary and the
         * URL built from skinUrl, respectively.
         */
        public String shareTitle = "";
        public String shareContent = "";
        public String shareUrlOverride = "";
        /**
         * When true, buildShareUrl appends the URL-encoded friendSkinTitle and an is_friends_skin
         * flag.
         */
        public boolean isFriendsSkin;
        public String friendSkinTitle = "";
        /**
         * Read only by reportShareEvent, where false on a link share sends an extra event.
         */
        public boolean published;
        public boolean enabled;
        
        public String filePath = ""; // Used for compose image with skin
        public int skinId;

        public ShareInfo() {
            super();
        }

        /** Used for compose image with skin. */
        public ShareInfo(final String filePath, final int skinId) {
            super();
            this.filePath = filePath;
            this.skinId = skinId;
        }

        /**
         * Link-share constructor. It leaves skinId at 0, so shares built from it always take the
         * link path.
         */
        public ShareInfo(final String title, final String skinUrl, final String imageUrl,
                final boolean hasSoundPrefix) {
            super();
            this.title = title;
            this.skinUrl = skinUrl;
            this.imageUrl = imageUrl;
            this.hasSoundPrefix = hasSoundPrefix;
        }
    }

    /**
     * The activity is dereferenced before info is checked, so it must not be null. A null info
     * does nothing.
     */
    public static void shareToWeibo(final Activity activity, final ShareInfo info) {
        final Context context = activity.getApplicationContext();
        if (null != info) {
            final HttpAsyncTask shareTask = new HttpAsyncTask() {
                @Override
                protected Object doInBackground(final Object... params) {
                    final ShareInfo info = (ShareInfo) params[0];
                    String imagePath = "";
                    // In composite mode the image comes from composeShareImage. Otherwise the item
                    // bitmap is saved to a temp file under the same name, skin_share.png.
                    if ((info.skinId > 0) && !TextUtils.isEmpty(info.filePath)) {
                        imagePath = SkinShareUtils.composeShareImage(context, info.filePath,
                                info.skinId);
                    } else {
                        final Bitmap bitmap = ShareHelper.loadItemBitmap(info);
                        imagePath = TempFileHelper.saveBitmapToTemp(context, bitmap,
                                "skin_share.png");
                    }
                    return imagePath;
                }

                @Override
                protected void onPostExecute(final Object result) {
                    super.onPostExecute(result);
                    final String imagePath = (String) result;
                    // An empty path means composing or saving failed, and then nothing is posted.
                    if (!TextUtils.isEmpty(imagePath)) {
                        String shareText = "";
                        // This repeats the mode test from doInBackground, so the text always
                        // matches the kind of image.
                        if ((info.skinId > 0) && !TextUtils.isEmpty(info.filePath)) {
                            shareText = SkinShareUtils.pickShareText(context, info.skinId);
                        } else {
                            final String url = buildShareUrl(info, activity);
                            String text = info.shareContent;
                            if (TextUtils.isEmpty(text)) {
                                text = ShareHelper.getShareText(activity, info.title);
                            }
                            // For example, with hasSoundPrefix false and shareContent empty, the
                            // text is getShareText(activity, title) followed directly by the share
                            // URL.
                            shareText = (info.hasSoundPrefix ? context.getResources().getString(
                                    R.string.skin_share_sound_prefix) : "")
                                    + text + url;
                        }
                        ShareHelper.shareImageToWeibo(activity, shareText,
                                imagePath);
                    }
                }
            };
            // doInBackground reads the request from params[0], while onPostExecute uses the
            // captured info. Both refer to the same object.
            shareTask.execute(new ShareInfo[] {info});

            // The report is sent right after the task starts, without waiting for the share to
            // finish or succeed.
            sendFeedbackReport(context, info, 1);
        }
    }

    /**
     * currentTab selects the WeChat target: shareToWeChat passes 0 and shareToWeChatMoments passes
     * 1. In composite mode an image file is sent; otherwise a webpage message is sent.
     */
    private static void shareWebpage(final Activity activity, final ShareInfo info,
            final int currentTab) {
        if (info != null) {
            final Context context = activity.getApplicationContext();
            if ((info.skinId > 0) && !TextUtils.isEmpty(info.filePath)) {
                final HttpAsyncTask shareTask = new HttpAsyncTask() {
                    @Override
                    protected Object doInBackground(final Object... params) {
                        final ShareInfo info = (ShareInfo) params[0];
                        return SkinShareUtils.composeShareImage(context, info.filePath,
                                info.skinId);
                    }

                    @Override
                    protected void onPostExecute(final Object result) {
                        super.onPostExecute(result);
                        final String imagePath = (String) result;
                        if (!TextUtils.isEmpty(imagePath)) {
                            ImageShareHelper.shareToWeChat(activity, imagePath,
                                    currentTab);
                        }
                    }
                };
                shareTask.execute(new ShareInfo[] {info});
            } else {
                final HttpAsyncTask shareTask = new HttpAsyncTask() {
                    @Override
                    protected Object doInBackground(final Object... params) {
                        final ShareInfo info = (ShareInfo) params[0];
                        // The thumbnail for imageUrl is loaded in the background step because it
                        // may need network or disk access.
                        final Bitmap thumbnail = ShareHelper
                                .loadBitmapOrDefault(context, info.imageUrl);
                        return thumbnail;
                    }

                    @Override
                    protected void onPostExecute(final Object result) {
                        super.onPostExecute(result);
                        final Bitmap thumbnail = (Bitmap) result;
                        // Defaults come from resources. A non-empty shareTitle or shareContent
                        // replaces them, and the sound prefix goes only before the description.
                        String shareTitle = activity.getString(R.string.skin_share_title,
                                info.title);
                        if (!TextUtils.isEmpty(info.shareTitle)) {
                            shareTitle = info.shareTitle;
                        }
                        String soundPrefix = "";
                        if (info.hasSoundPrefix) {
                            soundPrefix = activity.getString(R.string.skin_share_sound_prefix);
                        }
                        String description = activity.getString(R.string.skin_share_content);
                        if (!TextUtils.isEmpty(info.shareContent)) {
                            description = info.shareContent;
                        }
                        final WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = SkinShareUtils.buildShareUrl(info, activity);

                        final WXMediaMessage message = new WXMediaMessage(webpage);
                        message.title = shareTitle;
                        message.description = soundPrefix + description;
                        // A null or recycled thumbnail is skipped, and the message is still sent
                        // without one.
                        if ((thumbnail != null) && !thumbnail.isRecycled()) {
                            message.setThumbImage(thumbnail);
                        }
                        ShareHelper.shareToWeChat(activity,
                                currentTab, message);
                    }
                };
                shareTask.execute(new ShareInfo[] {info});
            }
        }
    }

    /**
     * The report with type 2 is sent only when activity is non-null.
     */
    public static void shareToWeChat(final Activity activity, final ShareInfo info) {
        SkinShareUtils.shareWebpage(activity, info, 0);

        if (null != activity) {
            final Context context = activity.getApplicationContext();
            sendFeedbackReport(context, info, 2);
        }
    }

    /**
     * Same as shareToWeChat, but posts to Moments and reports type 3.
     */
    public static void shareToWeChatMoments(final Activity activity, final ShareInfo info) {
        SkinShareUtils.shareWebpage(activity, info, 1);
        if (null != activity) {
            final Context context = activity.getApplicationContext();
            sendFeedbackReport(context, info, 3);
        }
    }

    /**
     * Composite mode sends the image file through ImageShareHelper. Link mode sends a Bundle with
     * title, summary, target URL, app name and a single image URL through ShareHelper.shareViaSdk.
     */
    public static void shareToQQ(final Activity activity, final ShareInfo info) {
        if (info != null) {
            final Context context = activity.getApplicationContext();
            if ((info.skinId > 0) && !TextUtils.isEmpty(info.filePath)) {
                final HttpAsyncTask shareTask = new HttpAsyncTask() {
                    @Override
                    protected Object doInBackground(final Object... params) {
                        final ShareInfo info = (ShareInfo) params[0];
                        return SkinShareUtils.composeShareImage(context, info.filePath,
                                info.skinId);
                    }

                    @Override
                    protected void onPostExecute(final Object result) {
                        super.onPostExecute(result);
                        final String imagePath = (String) result;
                        if (!TextUtils.isEmpty(imagePath)) {
                            ImageShareHelper.shareToQQ(activity, imagePath);
                        }
                    }
                };
                shareTask.execute(new ShareInfo[] {info});
            } else {
                String title = activity.getString(R.string.skin_share_title, info.title);
                String summary = activity.getString(R.string.skin_share_content);
                if (!TextUtils.isEmpty(info.shareContent)) {
                	summary = info.shareContent;
                }
                final String targetUrl = SkinShareUtils.buildShareUrl(info, activity);
                final String appName = activity.getString(R.string.skin_share_app_name);
                if (!TextUtils.isEmpty(info.shareTitle)) {
                	title = info.shareTitle;
                }
                String soundPrefix = "";
                if (info.hasSoundPrefix) {
                    soundPrefix = activity.getString(R.string.skin_share_sound_prefix);
                }

                // These keys are what shareViaSdk receives. Here imageUrl is a single string,
                // unlike the list sent for QZone.
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", soundPrefix + summary);
                params.putString("targetUrl", targetUrl);
                params.putString("appName", appName);
                params.putString("imageUrl", info.imageUrl);
                // An ExceptionInInitializerError from static setup in the share path is logged
                // rather than crashing the activity, and the report below is still sent.
                try {
                    ShareHelper.shareViaSdk(activity,
                            params);
                } catch (ExceptionInInitializerError e) {
                    e.printStackTrace();
                }

            }

            sendFeedbackReport(context, info, 4);
        }
    }

    /**
     * Follows the same structure as shareToQQ but posts to QZone, omits appName, and reports type
     * 5.
     */
    public static void shareToQZone(final Activity activity, final ShareInfo info) {
        if (info != null) {
            final Context context = activity.getApplicationContext();
            if ((info.skinId > 0) && !TextUtils.isEmpty(info.filePath)) {
                final HttpAsyncTask shareTask = new HttpAsyncTask() {
                    @Override
                    protected Object doInBackground(final Object... params) {
                        final ShareInfo info = (ShareInfo) params[0];
                        return SkinShareUtils.composeShareImage(context, info.filePath,
                                info.skinId);
                    }

                    @Override
                    protected void onPostExecute(final Object result) {
                        super.onPostExecute(result);
                        final String imagePath = (String) result;
                        if (!TextUtils.isEmpty(imagePath)) {
                            ImageShareHelper.shareToQZone(activity, imagePath);
                        }
                    }
                };
                shareTask.execute(new ShareInfo[] {info});
            } else {
                String soundPrefix = "";
                if (info.hasSoundPrefix) {
                    soundPrefix = activity.getString(R.string.skin_share_sound_prefix);
                }
                String title = activity.getString(R.string.skin_share_title, info.title);
                String summary = activity.getString(R.string.skin_share_content);
                if (!TextUtils.isEmpty(info.shareTitle)) {
                	title = info.shareTitle;
                }
                if (!TextUtils.isEmpty(info.shareContent)) {
                	summary = info.shareContent;
                }
                final String targetUrl = SkinShareUtils.buildShareUrl(info, activity);

                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", soundPrefix + summary);
                params.putString("targetUrl", targetUrl);
                // The QZone Bundle takes images as a string list, so the single imageUrl is
                // wrapped in a one-element list.
                final ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(info.imageUrl);
                params.putStringArrayList("imageUrl", imageUrls);
                ShareHelper.shareToQZone(activity,
                        params);
            }

            sendFeedbackReport(context, info, 5);
        }
    }

    /**
     * Despite its name, font receives the caller's skinId. The background asset is drawn first,
     * then the skin screenshot scaled to 480x390, then a caption overlay chosen by font, then a QR
     * code. The composite is saved as skin_share.png and its path is returned. Any failure returns
     * an empty string.
     */
    private static String composeShareImage(final Context context, final String skinImagePath,
            final int font) {
        Bitmap bmpBase = null;
        InputStream is;
        try {
            is = context.getAssets().open("bg_skin_keyeaster_share.png");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        bmpBase = BitmapFactory.decodeStream(is);
        // The composite takes the background's size, so every fixed offset below is relative to
        // that asset.
        final Bitmap bmpComposite = Bitmap.createBitmap(bmpBase.getWidth(), bmpBase.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas decorator = new Canvas(bmpComposite);
        decorator.drawBitmap(bmpBase, 0, 0, null);

        bmpBase = BitmapFactory.decodeFile(skinImagePath);
        // The screenshot is scaled to 480x390 and drawn at (120, 99), so it covers x 120 to 600
        // and y 99 to 489.
        final Bitmap resizedBase = BitmapDrawableUtils.scaleBitmap(bmpBase, 480, 390, false);

        decorator.drawBitmap(resizedBase, 120, 99, null);

        try {
            String fn = "";
            // Only the values 6 and 5 have overlays. For skinId 3, for example, the work drawn so
            // far is discarded, an empty string is returned, and callers share nothing.
            if (6 == font) {
                fn = "ic_skin_font_wallpaper.png";
            } else if (5 == font) {
                fn = "ic_skin_font_colorful.png";
            }
            if (TextUtils.isEmpty(fn)) {
                return "";
            }
            is = context.getAssets().open(fn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        final Bitmap bmpFont = BitmapFactory.decodeStream(is);
        decorator.drawBitmap(bmpFont, 80, 566, null);
        // The QR code is drawn last so it sits on top of the other layers.
        EasterShareImage.drawQrCode(decorator, context, false);
        // The save and restore pair leaves the canvas state as it was before.
        decorator.save(Canvas.ALL_SAVE_FLAG);
        decorator.restore();
        return TempFileHelper.saveBitmapToTemp(context, bmpComposite, "skin_share.png");
    }

    /**
     * For 6 or 5, this returns a random entry from the matching Weibo text array, falling back to
     * the default string. Any other value returns an empty string.
     */
    private static String pickShareText(final Context context, final int font) {
        String text = "";
        String[] textArray = null;
        if (6 == font) {
            text = context.getResources().getString(R.string.share_wallpaper_skin_default);
            textArray = context.getResources().getStringArray(
                    R.array.share_wallpaper_skin_to_weibo);
        } else if (5 == font) {
            text = context.getResources().getString(R.string.share_colorful_skin_default);
            textArray = context.getResources().getStringArray(R.array.share_colorful_skin_to_weibo);
        }

        if (null != textArray) {
            try {
                // nextInt throws on an empty array. The exception is caught, and the default text
                // is kept. With three entries, the index is 0, 1 or 2.
                final int i = new Random().nextInt(textArray.length);
                text = textArray[i];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * type uses the same codes as the share methods pass to sendFeedbackReport, 1 through 5. One
     * broadcast carries the per-target event id, and a second carries a mode tag when one applies.
     */
    public static void reportShareEvent(final Context context, final ShareInfo info,
            final int type) {
        if (info != null) {
            final boolean isComposeImage = (info.skinId > 0) && !TextUtils.isEmpty(info.filePath);
            // In composite mode the tag is 130. An unpublished link share gets 105. A published
            // link share keeps -1, so no second broadcast is sent.
            int unpublishtag = -1;
            if (isComposeImage) {
                unpublishtag = 130;
            }else if (!info.published && !isComposeImage) { 
                unpublishtag = 105;
            }
            int eventId = -1;
            // For example, type 2 with a link share gives 106, and with a composite gives 131. An
            // unknown type leaves -1, which is still broadcast.
            switch (type) {
                case 1:
                    eventId = isComposeImage ? 133 : 110;
                    break;
                case 2:
                    eventId = isComposeImage ? 131 : 106;
                    break;
                case 3:
                    eventId = isComposeImage ? 132 : 107;
                    break;
                case 4:
                    eventId = isComposeImage ? 134 : 108;
                    break;
                case 5:
                    eventId = isComposeImage ? 135 : 109;
                    break;
                default:
                    break; 
            }
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context,eventId);
            if (unpublishtag > 0) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(context,unpublishtag);
            }
        }

    }

    /**
     * A null info gives an empty string, and a non-empty shareUrlOverride is returned unchanged.
     * Otherwise skinUrl is formatted into the skin_share_url resource, and friend-skin parameters
     * may be appended.
     */
    private static String buildShareUrl(final ShareInfo info, final Activity activity) {
        if (null == info) {
            return "";
        }
        if (!TextUtils.isEmpty(info.shareUrlOverride)) {
            return info.shareUrlOverride;
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(activity.getString(R.string.skin_share_url, info.skinUrl));
        if (info.isFriendsSkin) { // Pass some extra parameters if Friends Skin
            String eTitle = "";
            try {
                // URLEncoder turns spaces into plus signs, so the title "a b" appends
                // "&skin_title=a+b&is_friends_skin=1".
                eTitle = URLEncoder.encode(info.isFriendsSkin ? info.friendSkinTitle : "", "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.append("&skin_title=").append(eTitle);
            builder.append("&is_friends_skin=").append(info.isFriendsSkin ? 1 : 0);
        }
        return builder.toString();
    }

    /**
     * Runs only in composite mode. It uploads the skin file with a feedback record labelled by
     * share target, skipping any file whose MD5 equals the last one sent.
     */
    private static void sendFeedbackReport(final Context context, final ShareInfo info,
            final int type) {
        if ((null != context) && (null != info)
                && (info.skinId > 0)
                && !TextUtils.isEmpty(info.filePath)) {
            // An unreadable file yields an empty key. The check below then always passes, so empty
            // keys are never deduplicated.
            final String key = SkinShareUtils.readSkinFile(info);
            // For example, sharing one screenshot to Weibo and then to QQ uploads only once. A
            // different screenshot uploads again.
            if (TextUtils.isEmpty(lastFeedbackKey) || !lastFeedbackKey.equals(key)) { // Skip if
                                                                                      // already
                                                                                      // reported
                final String[] categories = context.getResources().getStringArray(
                        R.array.skin_share_to_list);
                String category = "";
                try {
                    // The array is indexed directly by type, from 1 to 5. An index out of range is
                    // caught and leaves category empty.
                    category = categories[type];
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                String content = context.getResources().getString(R.string.skin_share_feedback_label, category);

                final FeedBackData feedback = new FeedBackData();
                feedback.contact = " ";
                feedback.content = content; 
                feedback.imei = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                feedback.phoneModel = Build.MODEL;
                feedback.systemVersion = Build.VERSION.RELEASE;
                final int height = ScreenInfo.getInstance().getHeight();
                feedback.resolution = ScreenInfo.getInstance().getWidth()
                        + "*" + height;
                feedback.network = DictConfigClient.getNetworkType(context);
                feedback.version = AppVersionUtil.getVersionName(context);
                
                feedback.channelId = DeviceInfoReporter.getInstance(context).getChannel();
                
                feedback.fromType = 6;

                feedback.extraInfo = "" + SettingsManager.getInstance().getOldSoftVersionNo();
                // A Handler bound to the main looper is passed to the upload task along with the
                // record and the file path.
                final Handler mUIHandler = new Handler(Looper.getMainLooper());
                final FeedbackUploadTask mUploadFeedbackTask = new FeedbackUploadTask(context, mUIHandler,
                        feedback, info.filePath);
                // The upload runs on a new plain thread, so this method returns without waiting
                // for it.
                final Thread feedbackThread = new Thread(mUploadFeedbackTask);
                feedbackThread.start();
                // The key is recorded as soon as the thread starts, whether or not the upload
                // later succeeds.
                lastFeedbackKey = key;
            }
        }
    }

    /**
     * Returns the MD5 hex of the file at filePath, or an empty string on any failure. The stream
     * is closed in every case.
     */
    private static String readSkinFile(final ShareInfo info) {
        FileInputStream fis = null;
        String fileKey = "";
        try {
            fis = new FileInputStream(info.filePath);
            fileKey = Md5Utils.md5Hex(fis);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final Exception e2) {
            e2.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return fileKey;
    }
}
