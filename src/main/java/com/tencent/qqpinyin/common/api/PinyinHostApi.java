/*
 * Declares the services a host application provides to this module: opening browser pages and
 * in-app links, pingbacks and vibration, HTTP string and file-upload requests, local skin
 * installation, and login and phone binding. It also covers a shared voice-package search tag and
 * skin and user-profile lookups. Calls that may finish later report through this package's binder
 * callback types rather than through a return value.
 */
package com.tencent.qqpinyin.common.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.urihandler.UriHandler;

import java.util.List;
import java.util.Map;

public interface PinyinHostApi {

    void initContext(Context context);

    /**
     * 打开QQ浏览器
     *
     * @param isBindPhoneNewPage 是否打开绑定手机页面
     */
    void openQQBrowserActivity(Context context, BoardEventBean boardEvent, boolean isBindPhoneNewPage);

    void openQQBrowserActivityBundle(Context context, Bundle bundle);

    // js 跳转到app内页面入口拦截，处理app内部的一些页面。
    public void jsStartFromDlink(Uri uri, int backgroundIds, Context context);

    public UriHandler VoicePackageJsLinkHome(Uri uri, Context context);

    public void jsPingback(Map<String, String> params);

    void vibrate(Context context);

    public String httpFileUploadRequest(String url, String key, List<String> filePaths);

    public String httpStringRequest(String url, String postParams);

    public String httpStringRequest(String url, String postParams, String ext);

    /**
     * Install stages come back through the callback's onStart, onSuccess, onInstalled and onFailed
     * methods.
     */
    public void installLocalSkin(String path, SkinInstallStateCallbackInterface skinInstallStateCallbackInterface);

    public boolean isBindPhone();

    /**
     * 获取用户uid
     */
    public String getUid();

    public void login(Context context, LoginCallbackInterface loginCallback);

    public boolean isLogin();

    public void loginBindPhone(Context context, LoginCallbackInterface callback);

    /**
     * 跳转到语音包首页回传搜索的key
     */
    String getVoicePackageSearchTag();

    /**
     * 语音包首页传过来的key
     */
    void setVoicePackageSearchTag(String key);

    public int getDbGlobalVersion();

    public String getSkinDIYSync();

    public SkinInfoBean getSkinInfoBean();

    SkinInfoBean getOtherSkinInfoBean(String authors);

    String getMyLevel();
    /**
     * The outcome comes back through the callback, where onSuccess may receive a null MyInfoBean.
     */
    void getMyInfo(Context context, final MyInfoCallbackInterface callback);
}
