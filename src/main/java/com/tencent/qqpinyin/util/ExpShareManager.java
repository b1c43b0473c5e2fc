/*
 * Builds share content for an expression package and hands it to WeChat, Weibo, QQ or Qzone
 * through ShareUtils. Each public entry point returns early on a null bean and then picks a URL,
 * title and text. When isShare is set, the bean's own share fields are used, and an empty shareUrl
 * falls back to exp_share_url formatted with expPkgId. Otherwise localized string resources are
 * filled with the package name and long description. Only the WeChat path loads a thumbnail, on a
 * background task, and builds the message in onPostExecute; the other targets send at once.
 * ExpShareBean carries the fields and is Parcelable, so it can travel between components.
 */
package com.tencent.qqpinyin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.thirdexp.ExpInfo;

import java.util.Random;

import org.json.JSONObject;

public class ExpShareManager implements IEntity {
    /**
     * 分享到微信
     */
    public static void shareToWeChat(final Activity activity, final ExpShareBean bean) {
        shareWebpage(activity, bean, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享到微信朋友圈
     */
    public static void shareToWeChatMoments(final Activity activity, final ExpShareBean bean) {
        shareWebpage(activity, bean, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * shareType is one of the SendMessageToWX scene constants. It only decides whether the title
     * is replaced by the body text. The task captures the Activity and the bean, so both are used
     * again after the download finishes.
     */
    private static void shareWebpage(final Activity activity, final ExpShareBean bean, final int shareType) {
        if (bean == null) {
            return;
        }
        // The background bitmap load uses the application context, while getString and the final
        // share call in onPostExecute still use the captured Activity.
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<ExpShareBean, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(ExpShareBean... expInfoList) {
                // Only the first varargs element is read, which matches the single bean passed to
                // execute below.
                ExpShareBean info = expInfoList[0];
                return ShareUtils.loadShareBitmap(context, info.iconUrl);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                String url, title, text;
                if (bean.isShare) {
                    // With isShare set and an empty shareUrl, the fallback is the same formatted
                    // URL the non-share branch builds.
                    url = TextUtils.isEmpty(bean.shareUrl) ? activity.getString(R.string.exp_share_url, bean.expPkgId) : bean.shareUrl;
                    title = bean.shareTitle;
                    // The two parts are joined with no separator, so shareText "Try " and longDesc
                    // "cats" give "Try cats".
                    text = bean.shareText + bean.longDesc;
                } else {
                    url = activity.getString(R.string.exp_share_url, bean.expPkgId);
                    title = activity.getString(R.string.exp_share_qq_title, bean.expName);
                    text = activity.getString(R.string.exp_share_qq_zone_content, bean.expName, bean.longDesc);
                }
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = url;
                final WXMediaMessage message = new WXMediaMessage(webpageObject);
                message.title = title;
                // For Moments the title is overwritten with the body text, so the title and the
                // description carry the same string.
                if (shareType == SendMessageToWX.Req.WXSceneTimeline) { // 朋友圈
                    message.title = text;
                }
                message.description = text;
                // The thumbnail is optional: a null result from the loader or a recycled bitmap
                // still shares the page, just without an image.
                if (bitmap != null && !bitmap.isRecycled()) {
                    message.setThumbImage(bitmap);
                }

                ShareUtils.shareToWeixinNoListener(activity, shareType, message);
            }
        }.execute(bean);
    }

    /**
     * 分享到微博
     */
    public static void shareText(final Activity activity, final ExpShareBean bean) {
        if (bean == null) {
            return;
        }
        String url = activity.getString(R.string.exp_share_url, bean.expPkgId);
        String text;
        if (bean.isShare) {
            if (TextUtils.isEmpty(bean.shareUrl)) {
                url = activity.getString(R.string.exp_share_url, bean.expPkgId);
            } else {
                url = bean.shareUrl;
            }
            // In share mode the Weibo text is shareText followed directly by the URL; unlike the
            // QQ and WeChat paths, longDesc is left out.
            text = bean.shareText + url;
        } else {
            String textContent = randomWeiboContent(activity);
            url = activity.getString(R.string.exp_share_url, bean.expPkgId);
            // The randomly chosen template receives expName and then the URL as format arguments.
            text = String.format(textContent, bean.expName, url);
        }
        // Weibo receives the icon URL itself rather than a preloaded bitmap.
        ShareUtils.shareToWeibo(activity, text, bean.iconUrl);
    }

    /**
     * Returns a random entry of the exp_share_weibo_content array. An empty array makes nextInt(0)
     * throw IllegalArgumentException, which is caught, so the method returns "".
     */
    private static String randomWeiboContent(Context context) {
        String share_content = "";
        String[] shardContents = context.getResources().getStringArray(R.array.exp_share_weibo_content);
        if (shardContents != null) {
            try {
                share_content = shardContents[new Random().nextInt(shardContents.length)];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return share_content;
    }

    /**
     * 分享到 QQ
     */
    public static void shareToQq(final Activity activity, final ExpShareBean bean) {
        if (bean == null) {
            return;
        }
        String url, text;
        // This default title is used only outside share mode; share mode replaces it with
        // shareTitle.
        String title = activity.getString(R.string.exp_share_qq_title, bean.expName);
        url = activity.getString(R.string.exp_share_url, bean.expPkgId);
        if (bean.isShare) {
            if (TextUtils.isEmpty(bean.shareUrl)) {
                url = activity.getString(R.string.exp_share_url, bean.expPkgId);
            } else {
                url = bean.shareUrl;
            }
            title = bean.shareTitle;
            text = bean.shareText + bean.longDesc;
        } else {
            text = activity.getString(R.string.exp_share_qq_content, bean.expName, bean.longDesc);
        }
        String appName = activity.getString(R.string.skin_share_app_name);
        // The parameters go in a Bundle keyed by strings. Qzone below uses the same keys except
        // appName.
        final Bundle parms = new Bundle();
        parms.putInt("req_type", 1);
        parms.putString("title", title);
        parms.putString("summary", text);
        parms.putString("targetUrl", url);
        parms.putString("appName", appName);
        parms.putString("imageUrl", bean.iconUrl);
        // An ExceptionInInitializerError from the QQ share call is caught and logged, so the share
        // ends without crashing the caller. The Qzone call has no such guard.
        try {
            ShareUtils.shareToQqNoListener(activity, parms);
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到 QZone
     */
    public static void shareToQzone(final Activity activity, final ExpShareBean bean) {
        if (bean == null) {
            return;
        }
        String url, text, title;
        url = activity.getString(R.string.exp_share_url, bean.expPkgId);
        if (bean.isShare) {
            if (TextUtils.isEmpty(bean.shareUrl)) {
                url = activity.getString(R.string.exp_share_url, bean.expPkgId);
            } else {
                url = bean.shareUrl;
            }
            // Qzone uses one string for both title and summary in each branch.
            title = bean.shareText + bean.longDesc;
            text = title;
        } else {
            text = activity.getString(R.string.exp_share_qq_zone_content, bean.expName, bean.longDesc);
            title = text;
        }

        final Bundle parms = new Bundle();
        parms.putInt("req_type", 1);
        parms.putString("title", title);
        parms.putString("summary", text);
        parms.putString("targetUrl", url);
        parms.putString("imageUrl", bean.iconUrl);
        ShareUtils.shareToQzoneNoListener(activity, parms);
    }

    /**
     * The manager has no fields, so this IEntity method reads nothing.
     */
    @Override
    public void readFromJson(JSONObject jObj) throws AppException {
    }

    /**
     * A flat carrier of share data, filled from an ExpInfo or from a Parcel. longDesc is private
     * and is read only by the enclosing class.
     */
    public static class ExpShareBean implements Parcelable, IEntity {
        public String expPkgId;
        public String expName;
        public boolean isShare;
        public String shareTitle;
        public String shareText;
        public String iconUrl;
        public String shareUrl;
        private String longDesc;

        public ExpShareBean() {
        }

        public ExpShareBean(ExpInfo info) {
            expPkgId = info.expPkgId;
            expName = info.expName;
            isShare = info.isShare;

            shareTitle = info.shareTitle;
            shareText = info.shareText;
            iconUrl = info.iconUrl;
            // sharePic replaces the package icon only when sharing is enabled and sharePic is
            // non-empty. With isShare false, the plain iconUrl is kept.
            if (info.isShare
                    && !TextUtils.isEmpty(info.sharePic)) {
                iconUrl = info.sharePic;
            }
            shareUrl = info.shareUrl;

            // longDesc is normalised to "" so that the text concatenations never append "null" for
            // a missing description.
            longDesc = TextUtils.isEmpty(info.longDesc) ? "" : info.longDesc;
        }

        @Override
        public void readFromJson(JSONObject jObj) throws AppException {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor field for
            // field, or the values shift into the wrong fields. The boolean is stored as a single
            // byte, 1 or 0.
            dest.writeString(this.expPkgId);
            dest.writeString(this.expName);
            dest.writeByte(this.isShare ? (byte) 1 : (byte) 0);
            dest.writeString(this.shareTitle);
            dest.writeString(this.shareText);
            dest.writeString(this.iconUrl);
            dest.writeString(this.shareUrl);
            dest.writeString(this.longDesc);
        }

        protected ExpShareBean(Parcel in) {
            this.expPkgId = in.readString();
            this.expName = in.readString();
            // Any non-zero byte reads back as true.
            this.isShare = in.readByte() != 0;
            this.shareTitle = in.readString();
            this.shareText = in.readString();
            this.iconUrl = in.readString();
            this.shareUrl = in.readString();
            this.longDesc = in.readString();
        }

        /**
         * Parcelable needs this CREATOR to rebuild single beans and arrays of beans from a Parcel.
         */
        public static final Creator<ExpShareBean> CREATOR = new Creator<ExpShareBean>() {
            @Override
            public ExpShareBean createFromParcel(Parcel source) {
                return new ExpShareBean(source);
            }

            @Override
            public ExpShareBean[] newArray(int size) {
                return new ExpShareBean[size];
            }
        };
    }

}
