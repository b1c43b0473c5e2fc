/*
 * Sends the voice package requests: banners, module list, module detail, category detail, search
 * tags and search results. Each request is a RequestWrapper on the application context from
 * AppContextHolder, using ENCRYPT_WALL with caching off and the endpoint URL as its tag, queued on
 * the shared RequestManager. Results go straight to the caller's JsonDataParser. Only
 * refreshUserCommunityUid checks for a pending request first. For a logged-in user without a
 * community uid, it fetches the user info and then either stores the returned uid or logs the user
 * out.
 */
package com.tencent.qqpinyin.home.helper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.api.MyInfoBean;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.home.bean.VoicePackageBannerList;
import com.tencent.qqpinyin.home.bean.VoicePackageCategoryDetail;
import com.tencent.qqpinyin.home.bean.VoicePackageModuleDetail;
import com.tencent.qqpinyin.home.bean.VoicePackageModuleList;
import com.tencent.qqpinyin.home.bean.VoicePackageSearchTagList;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.module.AppInterfaceProxyImpl;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice package api
 */

public class VoicePackageApi {

    /**
     * All endpoints are fixed when the class loads from CommunityUrls.apiHost.
     */
    public static final String BANNER_LIST_URL =  CommunityUrls.apiHost + "/api/voice_pkg/banner_list";

    public static final String MODULE_LIST_URL = CommunityUrls.apiHost + "/api/voice_pkg/module_list";

    /**
     * Used by loadModuleDetail, which posts a moduleId to it.
     */
    public static final String MODULE_CATE_LIST_URL = CommunityUrls.apiHost + "/api/voice_pkg/module/cate_list";

    public static final String CATEGORY_DETAIL_URL = CommunityUrls.apiHost + "/api/voice_pkg/category_detail";

    /**
     * Used by loadSearchTags.
     */
    public static final String SEARCH_CONFIG_URL = CommunityUrls.apiHost + "/api/voice_pkg/search_config";

    /**
     * Used by searchVoicePackages, which sends the keyword under "word".
     */
    public static final String SEARCH_RESULT_URL = CommunityUrls.apiHost + "/api/voice_pkg/search_result";

    public static void loadModuleList(JsonDataParser<VoicePackageModuleList> callback) {
        String url = MODULE_LIST_URL;
        // No parameters are passed, as in loadBannerList.
        RequestWrapper wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(), url, null, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static void loadSearchTags(JsonDataParser<VoicePackageSearchTagList> callback) {
        String url = SEARCH_CONFIG_URL;
        List<KeyValue> valueList = new ArrayList<>();
        valueList.add(new KeyValue("ver", ""));
        RequestWrapper wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(), url, valueList, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static void searchVoicePackages(String keyword, JsonDataParser<VoicePackageModuleDetail> callback) {
        String url = SEARCH_RESULT_URL;
        List<KeyValue> valueList = new ArrayList<KeyValue>();
        valueList.add(new KeyValue("word", keyword));
        RequestWrapper wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(), url, valueList, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        // The only request in this class besides refreshUserCommunityUid's neighbours in
        // MineHelper that sets a UTF-8 charset, applied to the keyword request.
        wrapper.setCharset("UTF-8");
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static void loadBannerList(JsonDataParser<VoicePackageBannerList> callback) {
        String url = BANNER_LIST_URL;
        RequestWrapper wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(), url, null, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static void loadModuleDetail(String moduleId, JsonDataParser<VoicePackageModuleDetail> callback) {
        String url = MODULE_CATE_LIST_URL;
        List<KeyValue> valueList = new ArrayList<KeyValue>();
        // The module id is the only parameter, sent under "moduleId".
        valueList.add(new KeyValue("moduleId", moduleId));
        RequestWrapper wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(), url, valueList, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static void loadCategoryDetail(String cateId, JsonDataParser<VoicePackageCategoryDetail> callback) {
        String url = CATEGORY_DETAIL_URL;
        List<KeyValue> valueList = new ArrayList<KeyValue>();
        // The category id is the only parameter, sent under "cateId".
        valueList.add(new KeyValue("cateId", cateId));
        RequestWrapper wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(), url, valueList, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(callback);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * 如果用户已经登录但没有社区uid，则通过接口获取uid
     */
    public static void refreshUserCommunityUid(Context context) {
        // Returns without any request for a null context, a missing AccountApi, a logged-out user,
        // a user who already has a community uid, or no network connection.
        if (context == null) {
            return;
        }
        final AccountApi accountApi = AccountApi.Holder.getInstance(context);
        if (accountApi == null) { // 未初始化账号，不请求我的信息
            return;
        }
        if (accountApi.isLogin() && TextUtils.isEmpty(accountApi.getCommunityUid())) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                // 没有网络，不请求我的信息
                return;
            }
            String url = AppInterfaceProxyImpl.URL_MY_USER_INFO;
            // The key is the URL plus a fixed query suffix, and both hasTag and setTag use this
            // same string, so a second call while a request with that tag is registered returns
            // early. The suffix goes only into the tag; the request itself uses the plain URL.
            String urlKey = url + "?uid=1";
            if (RequestManager.getInstance().hasTag(urlKey)) {
                // 任务已经存在，不再去执行
                return;
            }
            List<KeyValue> valueList = new ArrayList<KeyValue>();
            // Sends an empty parameter list.
            RequestWrapper wrapper = new RequestWrapper<>(context, url, valueList, Request.RequestMethod.ENCRYPT_WALL);
            wrapper.setCacheEnabled(false);
            wrapper.setTag(urlKey);
            wrapper.setCallback(new JsonDataParser<MyInfoBean>() {
                @Override
                public void onResult(MyInfoBean obj) {
                    super.onResult(obj);
                    // A response carrying a non-empty uid stores it through
                    // setUidForOldVersionData. A null bean or an empty uid calls logout, as does
                    // any request error in onError below, so every completed call ends either with
                    // a stored uid or with a logout.
                    if (obj != null && !TextUtils.isEmpty(obj.uid)) {
                        accountApi.setUidForOldVersionData(obj.uid);
                    } else {
                        // 社区的UID拉取失败时，强制退出登录
                        accountApi.logout();
                    }
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    // 社区的UID拉取异常时，强制退出登录
                    if (accountApi != null) {
                        accountApi.logout();
                    }
                }
            });
            RequestManager.getInstance().addRequest(wrapper.getRequest());
        }
    }
}
