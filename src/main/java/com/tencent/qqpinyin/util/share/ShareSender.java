/*
 * Turns content from the subclass getters into share requests through ShareUtils. Weixin friends
 * and timeline get a webpage message, the bubble image is saved to a file and sent with
 * shareToWeibo, and QQ and Qzone get a Bundle. The activity must be set through setActivity, as
 * ShareActivity does, before any share method runs, because each method passes it on or reads
 * strings from it. The Weixin and bubble-image paths load their image in an HttpAsyncTask and send
 * from onPostExecute. Each path that reaches ShareUtils reports true to the optional callback once
 * that call returns.
 */
package com.tencent.qqpinyin.util.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.util.ShareUtils;

public abstract class ShareSender {
    protected Activity activity;
    protected ShareCallback callback;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads a string resource from the activity, so it needs setActivity first; shareToQq uses it
     * as appName.
     */
    public String getAppName() {
        return activity.getString(R.string.skin_share_app_name);
    }

    public void shareToWeixinFriends() {
        // targetType 0 is passed to shareToWeixinNoListener for friends and 1 for timeline;
        // onPostExecute also checks for 1 to swap the title.
        shareWebpage(0);
    }

    public void shareToWeixinTimeline() {
        shareWebpage(1);
    }

    /**
     * getThumbnail is called in doInBackground. The title, description and URL getters are read in
     * onPostExecute, only after the thumbnail step has returned.
     */
    private void shareWebpage(final int targetType) {
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return getThumbnail();
            }

            @Override
            protected void onPostExecute(Bitmap thumb) {
                super.onPostExecute(thumb);
                String description = getDescription();
                String title = getTitle();
                String targetUrl = getTargetUrl();

                WXWebpageObject webPageObject = new WXWebpageObject();
                webPageObject.webpageUrl = targetUrl;
                WXMediaMessage msg = new WXMediaMessage(webPageObject);
                msg.title = title;
                // the timeline share shows the description as its title
                if (targetType == 1) {
                    msg.title = description;
                }
                msg.description = description;
                // A null or recycled thumbnail does not stop the share: the message goes out
                // without a thumb image.
                if (thumb != null && !thumb.isRecycled()) {
                    msg.setThumbImage(thumb);
                }
                ShareUtils.shareToWeixinNoListener(activity, targetType, msg);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        }.execute("");
    }

    public void shareBubbleImage() {
        // With no activity, nothing is sent and the callback is never called.
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        // The path is read here, on the calling thread, and handed to the task as its only
        // parameter.
        String imagePath = getImagePath();
        new HttpAsyncTask<
                String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String imagePath = params[0];
                // An empty path skips loading and saving. onPostExecute still calls shareToWeibo,
                // with an empty string as the image path.
                if (TextUtils.isEmpty(imagePath)) {
                    return "";
                }
                Bitmap shareBmp = ShareUtils.loadShareBitmapSafe(context, imagePath);
                // The loaded bitmap is saved under the fixed name bubble_share.png, and the
                // returned path is what onPostExecute sends.
                return ScreenshotHelper.saveBitmap(context, shareBmp, "bubble_share.png");
            }

            @Override
            protected void onPostExecute(String tempImagePath) {
                super.onPostExecute(tempImagePath);
                String fileTitle = getFileTitle();
                ShareUtils.shareToWeibo(activity, fileTitle, tempImagePath);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        }.execute(imagePath);
    }

    public void shareToQq() {
        String title = getTitle();
        String summary = getSummary();
        String targetUrl = getTargetUrl();
        String appName = getAppName();
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("appName", appName);
        params.putString("imageUrl", getImageUrl());
        // Only ExceptionInInitializerError is caught. In that case the stack trace is printed and
        // the callback is not called; any other throwable propagates to the caller.
        try {
            ShareUtils.shareToQq(activity, params, null);
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    public void shareToQzone() {
        String title = getQzoneTitle();
        String targetUrl = getTargetUrl();

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        // Unlike shareToQq, the Qzone request uses getQzoneTitle, sends an empty summary and omits
        // appName.
        params.putString("summary", "");
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", getImageUrl());
        ShareUtils.shareToQzoneNoListener(activity, params);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    public abstract String getTitle();

    public abstract String getTargetUrl();

    public abstract String getDescription();

    public abstract Bitmap getThumbnail();

    public abstract String getImagePath();

    public abstract String getFileTitle();

    public abstract String getImageUrl();

    public abstract String getQzoneTitle();

    public abstract String getSummary();
}
