/*
 * Shares a voice-package category as a link to QQ, Qzone, a WeChat chat or the WeChat timeline
 * through ShareManager. All four methods build the same category URL from string resources using
 * the bean's id, and the title from its name. The QQ and Qzone paths pass the cover URL in a
 * Bundle and share at once. The WeChat paths first fetch the cover as a Bitmap in an
 * HttpAsyncTask, then build a WXMediaMessage in onPostExecute. A null Activity or bean makes every
 * method return without doing anything.
 */
package com.tencent.qqpinyin.home.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.bean.VoicePackageCateShareBean;
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.share.api.ShareApi.ShareManager;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;

import java.util.Random;

public class VoicePackageShare {

    public static void shareToQq(final Activity context, VoicePackageCateShareBean shareBean) {
        if (context == null || shareBean == null) {
            return;
        }
        // The category name is filled into the title resource and the id into the URL resource, so
        // both depend on the bean's fields being set.
        String title = context.getString(R.string.voice_package_cate_share_title, shareBean.name);
        String summary = context.getString(R.string.voice_package_cate_share_desc);
        String targetUrl = context.getString(R.string.voice_package_cate_share_url, shareBean.id);
        // Only the QQ bundle carries an app name; the Qzone bundle below omits it.
        String appName = context.getString(R.string.skin_share_app_name);
        Bundle mBundle = new Bundle();
        mBundle.putInt("req_type", 1);
        mBundle.putString("title", title);
        mBundle.putString("summary", summary);
        mBundle.putString("targetUrl", targetUrl);
        mBundle.putString("appName", appName);
        // The cover is passed as a URL here rather than a downloaded bitmap, unlike the WeChat
        // methods.
        mBundle.putString("imageUrl", shareBean.cover);
        try{
            ShareManager.getInstance().shareToQQ(context, mBundle, null);
        } catch (ExceptionInInitializerError e){
            e.printStackTrace();
        }
    }

    public static void shareToQzone(final Activity context, VoicePackageCateShareBean shareBean) {
        if (context == null || shareBean == null) {
            return;
        }
        String title = context.getString(R.string.voice_package_cate_share_title, shareBean.name);
        String summary = context.getString(R.string.voice_package_cate_share_desc);
        String targetUrl = context.getString(R.string.voice_package_cate_share_url, shareBean.id);
        Bundle mBundle = new Bundle();
        mBundle.putInt("req_type", 1);
        mBundle.putString("title", title);
        mBundle.putString("summary", summary);
        mBundle.putString("targetUrl", targetUrl);
        mBundle.putString("imageUrl", shareBean.cover);

        try{
            ShareManager.getInstance().shareToQzone(context, mBundle, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void shareToWeixinSession(final Activity context, final VoicePackageCateShareBean shareBean) {
        if (context == null || shareBean == null) {
            return;
        }

        // The background download uses the application context. The Activity itself is still
        // captured for building strings and for the share call after the download.
        final Context appContext = context.getApplicationContext();
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // params[0] is the shareBean.cover value passed to execute below.
                String imgUrl = params[0];
                return ShareUtil.loadShareBitmap(appContext, imgUrl);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                String title = context.getString(R.string.voice_package_cate_share_title, shareBean.name);
                String summary = context.getString(R.string.voice_package_cate_share_desc);
                String targetUrl = context.getString(R.string.voice_package_cate_share_url, shareBean.id);

                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = targetUrl;
                WXMediaMessage mediaMessage = new WXMediaMessage(webPage);
                mediaMessage.title = title;
                mediaMessage.description = summary;
                // A missing or recycled bitmap just leaves the message without a thumbnail; the
                // share still goes ahead.
                if(result != null && !result.isRecycled()) {
                    mediaMessage.setThumbImage(result);
                }

                // scene 0: WeChat chat session
                ShareManager.getInstance().shareToWeiXin(context, 0, mediaMessage, null);
            }
        }.execute(shareBean.cover);
    }

    public static void shareToWeixinTimeline(final Activity context, final VoicePackageCateShareBean shareBean) {
        if (context == null || shareBean == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                String imgUrl = params[0];
                return ShareUtil.loadShareBitmap(appContext, imgUrl);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                String targetUrl = context.getString(R.string.voice_package_cate_share_url, shareBean.id);

                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = targetUrl;
                WXMediaMessage mediaMessage = new WXMediaMessage(webPage);
                // The timeline message puts a randomly chosen sentence in the title. The
                // description is set to a single space rather than the summary used for chat
                // sessions.
                mediaMessage.title = buildRandomShareText(appContext, shareBean);
                mediaMessage.description = " ";
                if(result != null && !result.isRecycled()) {
                    mediaMessage.setThumbImage(result);
                }
                // scene 1: WeChat moments timeline
                ShareManager.getInstance().shareToWeiXin(context, 1, mediaMessage, null);
            }
        }.execute(shareBean.cover);
    }

    /**
     * Picks one format from a string array resource and fills in the category name. With three
     * formats, nextInt(3) yields an index from 0 to 2. An empty array makes nextInt(0) throw
     * IllegalArgumentException, which is caught, so the result is then the empty string.
     */
    private static String buildRandomShareText(Context context, VoicePackageCateShareBean shareBean) {
        String result = "";
        try {
            String[] formatStrings = context.getResources().getStringArray(R.array.voice_package_cate_share_friends);
            if (formatStrings != null) {
                Random random = new Random();
                result = String.format(formatStrings[random.nextInt(formatStrings.length)], shareBean.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
