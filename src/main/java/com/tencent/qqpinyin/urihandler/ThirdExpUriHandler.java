/*
 * Handles expression-package URIs by authority, starting the target activity from the given
 * Activity. The expstore, emotion_detail, emotion_download and exp_import authorities each open a
 * dedicated screen, and all of them except expstore pass the "id" query parameter on unchanged.
 * Any other authority falls through to openExpInfo, which parses the whole URI string with
 * ShareLinkInfo and copies its fields into the info screen's extras.
 */
package com.tencent.qqpinyin.urihandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.qqpinyin.activity.EmotionDownloadDialogActivity;
import com.tencent.qqpinyin.activity.ThirdExpInfoActivity;
import com.tencent.qqpinyin.activity.ThirdExpListActivity;
import com.tencent.qqpinyin.custom_skin.HaveATryActivity;
import com.tencent.qqpinyin.util.ShareLinkInfo;

public class ThirdExpUriHandler implements UriHandler {

    private String authority;
    private String scheme;

    private Uri uri;
    private Activity activity;

    public ThirdExpUriHandler(Uri uri, Activity activity) {
        this.activity = activity;
        this.uri = uri;
        parseUri(uri);
    }

    @Override
    public void handle() {
        if ("expstore".equals(authority)) {
            openExpStore();
        } else if ("emotion_detail".equals(authority)) {
            openEmotionDetail();
        } else if ("emotion_download".equals(authority)) {
            openEmotionDownload();
        } else if ("exp_import".equals(authority)) {
            openExpImport();
        } else {
            // This is the default branch, so even a null or unknown authority ends here.
            openExpInfo();
        }
    }

    private void openExpImport() {
        String expPkdId = uri.getQueryParameter("id");
        HaveATryActivity.startWithExpPkgId(activity, expPkdId);
    }

    private void openEmotionDownload() {
        String expPkdId = uri.getQueryParameter("id");
        EmotionDownloadDialogActivity.start(activity, expPkdId);
    }

    private void openEmotionDetail() {
        String expPkdId = uri.getQueryParameter("id");
        ThirdExpInfoActivity.start(activity, expPkdId);
    }

    private void openExpStore() {
        Intent intent = new Intent(activity, ThirdExpListActivity.class);
        // The store opens in a new, cleared task, unlike the other targets here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void openExpInfo() {
        ShareLinkInfo shareLinkInfo = new ShareLinkInfo();
        shareLinkInfo.parse(uri.toString());

        Intent intent = new Intent();
        intent.setClass(activity, ThirdExpInfoActivity.class);
        // The package id from the share link travels under the "switch_input" key.
        intent.putExtra("switch_input", shareLinkInfo.id);
        intent.putExtra("url", shareLinkInfo.url);
        intent.putExtra("text", shareLinkInfo.text);
        intent.putExtra("is_local", shareLinkInfo.isLocal);
        intent.putExtra("image_url", shareLinkInfo.picUrl);
        activity.startActivity(intent);
    }

    public void parseUri(Uri uri) {
        authority = uri.getAuthority();
        scheme = uri.getScheme();
    }

}
