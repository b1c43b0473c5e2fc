package com.tencent.qqpinyin.urihandler;

import android.app.Activity;
import android.net.Uri;

import com.tencent.qqpinyin.home.activity.VoicePackageDetailActivity;
import com.tencent.qqpinyin.home.activity.VoicePackageListActivity;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;

/**
 * Voice package links: {@code com.tencent.qqpinyin.voicepackage://cate?id=…} opens a category's
 * detail page, {@code …://module?id=…} a module's list page. prepare reads the link before handle.
 */
public class VoicePackageUriHandler implements UriHandler {

    private final Uri uri;
    private final Activity context;
    private String authority;
    private String id;

    public VoicePackageUriHandler(Uri uri, Activity context) {
        this.uri = uri;
        this.context = context;
    }

    public void prepare() {
        authority = uri.getAuthority();
        id = StringHelper.trimOrEmpty(uri.getQueryParameter("id"));
    }

    @Override
    public void handle() {
        if ("cate".equals(authority)) {
            VoicePackageDetailActivity.startAction(context, id);
        } else if ("module".equals(authority)) {
            VoicePackageListActivity.startAction(context, id);
        }
    }
}
