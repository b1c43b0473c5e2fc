/*
 * Implements the host-side PinyinHostApi and connects callers to the account layer, the app state
 * store, the pingback logger and the skin-store HTTP stack. Callback-style methods wrap account or
 * HTTP listeners and forward each event to a remote callback, logging any RemoteException instead
 * of rethrowing it. Blocking methods build a RequestWrapper, open an HttpURLConnection on the
 * calling thread, parse the response with the chosen parser and disconnect in finally. getMyInfo
 * runs its network work in a background task and can fall back to locally stored profile fields.
 * Most methods read mContext, so initContext must run before them; several requests use the
 * application context from AppContextHolder instead.
 */
package com.tencent.qqpinyin.home.module;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginCallback;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.app.api.host.service.AppOpenStateStore;
import com.tencent.qqpinyin.app.api.skin.SkinInterface.AccountManager;
import com.tencent.qqpinyin.common.api.MyInfoBean;
import com.tencent.qqpinyin.common.api.MyInfoCallbackInterface;
import com.tencent.qqpinyin.common.api.OtherInfoBean;
import com.tencent.qqpinyin.common.api.SkinInfoBean;
import com.tencent.qqpinyin.common.api.SkinItemBean;
import com.tencent.qqpinyin.common.api.PinyinHostApi;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.common.api.ResultCallback;
import com.tencent.qqpinyin.common.api.IStringCallback;
import com.tencent.qqpinyin.common.api.StringCallback;
import com.tencent.qqpinyin.common.api.SkinInstallStateCallbackInterface;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.home.bean.SkinDownloadedInfo;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.http.HomeHttpClient;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.DataStringParser;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.JsonResponseParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation binds this implementation to the given router schema path.
 */
@RouterSchema("/hostapp/remote_service")
public class AppInterfaceProxyImpl implements PinyinHostApi {
    /**
     * getSkinInfoBean and getSkinDIYSync both use this sync URL, each with its own parameter list;
     * deleteSkinDIYList uses the delete URL below.
     */
    public static final String URL_SKIN_DIY_SYNC = "https://config.input.example/QQinput/mobile_skin/skin_maker/pb_skin_sync?q=";
    public static final String URL_SKIN_DIY_DEL = "https://config.input.example/QQinput/mobile_skin/skin_maker/skin_del?q=";
    private static final String TAG = "AppInterfaceProxyImpl";
    /**
     * Every community endpoint below is built on CommunityUrls.apiHost, so changing that host
     * moves all of them at once.
     */
    public static final String URL_MY_COMMUNITY_INFO = CommunityUrls.apiHost + "/api/community/my/user_community_data";
    public static final String URL_OTHER_USER_INFO = CommunityUrls.apiHost + "/api/community/user/userinfo";
    public static final String URL_UPLOAD_GET_TOKEN = CommunityUrls.apiHost + "/api/community/upload/get_token";
    public static final String URL_USER_FOLLOW = CommunityUrls.apiHost + "/api/community/user/follow";
    public static final String URL_USER_UNFOLLOW = CommunityUrls.apiHost + "/api/community/user/unfollow";
    public static final String URL_OTHER_SKIN_LIST = CommunityUrls.apiHost + "/api/community/skin/user_skin_list";
    public static final String URL_MY_BG_IMG = CommunityUrls.apiHost + "/api/user/bg_img/change";
    public static final String URL_MY_USER_INFO = CommunityUrls.apiHost + "/api/user/get_user_profile";
    public static final String URL_SKIN_DOWNLOAD_SYNC = CommunityUrls.apiHost + "/api/skin/sync_downloaded_skin";
    public static final String URL_SKIN_DOWNLOAD_GET = CommunityUrls.apiHost + "/api/skin/get_downloaded_skin";

    /**
     * Set only by initContext and used by most account and state-store calls; until initContext
     * runs it is null and gets passed on as null.
     */
    private Context mContext;

    @Override
    public void initContext(Context context) {
        mContext = context;
    }

    public long getCurrentSkinId() {
        // Used by getOtherSkinInfoBean to mark which listed skin is the user's active one.
        return AccountManager.getInstance(mContext).getCurrentSkinId();
    }

    /**
     * When the privacy agreement check fails this returns without ever calling the callback, so
     * the caller receives no result at all, not even an empty one.
     */
    public void httpRequest(final String url, String body, final IStringCallback callback) {
        if (!PrivacyStateUtils.checkAndReportAgreement(mContext)) {
            return;
        }
        HomeHttpClient.requestJson(new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // The callback may live in another process; a RemoteException here is only
                    // logged, and no retry is made.
                    callback.onResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, url, body);
    }

    @Override
    public void login(Context context, final LoginCallbackInterface callback) {
        // The listener turns login success and error into onSuccess and onError on the remote
        // callback; when the callback is null, both events are dropped.
        AccountApi.Holder.getInstance(context).login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
                if (callback != null) {
                    try {
                        callback.onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void handleLoginError(int code, String msg) {
                if (callback != null) {
                    try {
                        callback.onError(code, msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean isLogin() {
        return AccountApi.Holder.getInstance(mContext).isLogin();
    }

    @Override
    public void loginBindPhone(Context context, final LoginCallbackInterface callback) {
        // Same adaptation as login, for phone binding: bind success maps to onSuccess and bind
        // failure passes its code and message to onError.
        AccountApi.Holder.getInstance(context).bind(new LoginCallback() {
            @Override
            public void onBindSuccess() {
                if (callback != null) {
                    try {
                        callback.onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBindFail(int code, String msg) {
                if (callback != null) {
                    try {
                        callback.onError(code, msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean isBindPhone() {
        // A phone counts as bound only when the stored number is non-empty; both null and "" count
        // as unbound.
        return !TextUtils.isEmpty(AccountApi.Holder.getInstance(mContext).getPhoneNumber());
    }

    public String getUserId() {
        return AccountApi.Holder.getInstance(mContext).getUserId();
    }

    /**
     * Each Bundle entry becomes a KeyValue that holds the raw object value, so parameter order
     * follows Bundle.keySet. A null or empty Bundle sends no parameters. The request is queued,
     * and results arrive later through the parser callbacks, not as a return value.
     */
    public void executeHttpRequest(String url, Bundle requestBody, final ResultCallback callback) {
        List<KeyValue> params = new ArrayList<>();
        if (requestBody != null) {
            Set<String> keys = requestBody.keySet();
            if (CollectionUtils.isNotEmpty(keys)) {
                for (String key : keys) {
                    Object value = requestBody.get(key);
                    params.add(new KeyValue(key, value));
                }
            }
        }
        // Built with the application context from AppContextHolder rather than mContext, using the
        // ENCRYPT_WALL request method.
        RequestWrapper<String> requestWrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(), url, params, Request.RequestMethod.ENCRYPT_WALL);
        // The URL doubles as the tag, so every request to the same URL carries the same tag.
        requestWrapper.setTag(url);
        requestWrapper.setCallback(new DataStringParser() {
            @Override
            public void onStart() {
                // The remote callback's onSuccess fires here, when the request starts; the
                // response body arrives later through onMessage.
                super.onStart();
                if (callback != null) {
                    try {
                        callback.onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResult(String s) {
                super.onResult(s);
                if (callback != null) {
                    try {
                        callback.onMessage(s);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (callback != null) {
                    try {
                        int statusCode;
                        // A nonzero HTTP status is sent as is. Otherwise the ordinal of the error
                        // type is sent: an exception with statusCode 0 whose type is the third
                        // enum constant reports 2.
                        if (e.statusCode != 0) {
                            statusCode = e.statusCode;
                        } else {
                            statusCode = e.type.ordinal();
                        }
                        callback.onError(statusCode, e.responseMessage);
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    }
                }
            }
        });

        // Only the built Request is queued, and the wrapper is dropped, so the callback set above
        // is the only route for results.
        RequestManager.getInstance().addRequest(requestWrapper.getRequest());

    }

    /**
     * 我的信息
     */
    @Override
    public void getMyInfo(final Context context, final MyInfoCallbackInterface callback) {
        // doInBackground does all network work and returns a bean; onPostExecute receives that
        // bean afterwards and decides between the server data, the local data and an error.
        new HttpAsyncTask<String, Integer, MyInfoBean>() {
            @Override
            protected MyInfoBean doInBackground(String... params) {
                HttpURLConnection connection = null;
                try {
                    // The first account refresh decides whether community data is fetched; the
                    // second refresh below runs whether or not the first one succeeded.
                    boolean success = AccountApi.Holder.getInstance(context).requestUpdateQQUserInfo();
                    // 请求成功，把头像帐号等信息存储 sp
                    AccountApi.Holder.getInstance(context).requestUpdateSogouData();
                    MyInfoBean bean;
                    if (success) {
                        // req data http
                        String communityUid = AccountApi.Holder.getInstance(context).getCommunityUid();
                        // Stays 0 when there is no community uid, which is the same value
                        // isBlackList returns on failure.
                        int blacklistStatus = 0;
                        if (!TextUtils.isEmpty(communityUid)) {
                            blacklistStatus = isBlackList(communityUid);
                        }
                        RequestWrapper<MyInfoBean> requestWrapper = new RequestWrapper<>(context,
                                URL_MY_COMMUNITY_INFO, null, Request.RequestMethod.ENCRYPT_WALL);

                        // Caching is off, so every getMyInfo call goes to the network.
                        requestWrapper.setCacheEnabled(false);
                        requestWrapper.setTag(URL_MY_COMMUNITY_INFO);
                        // The empty braces create an anonymous subclass, so MyInfoBean is recorded
                        // in its generic superclass type and can be read at runtime.
                        JsonDataParser<MyInfoBean> dataParser = new JsonDataParser<MyInfoBean>() {
                        };
                        requestWrapper.setCallback(dataParser);
                        Request<MyInfoBean> request = requestWrapper.getRequest();
                        // Opens the connection synchronously on this worker thread; the finally
                        // block below disconnects it whatever the outcome.
                        connection = HttpConnector.openConnection(request, null);
                        bean = request.callback.parseResponse(connection, request);
                        // The blacklist status is set after parsing, so it replaces any value the
                        // response carried.
                        bean.blackListStatus = blacklistStatus;
                        // 没有社区 uid 时，从用户资料接口补全 uid、背景图和头像
                        if (TextUtils.isEmpty(communityUid)) {
                            MyInfoBean myUserBgImg = getMyUserBgImg(context);
                            if (myUserBgImg != null) {
                                // The uid is also written back to the account layer through
                                // mContext, not the context argument, before it is copied onto the
                                // bean.
                                AccountApi.Holder.getInstance(mContext).setUidForOldVersionData(myUserBgImg.communityUid);
                                bean.communityUid = myUserBgImg.communityUid; // 此接口返回字段为 uid
                                bean.bgImg = myUserBgImg.bgImg;
                                bean.portraitUrl = myUserBgImg.portraitUrl;
                            }
                        }
                    } else {
                        bean = new MyInfoBean();
                        // -1 marks a failed account refresh; onPostExecute then tries the local
                        // profile instead.
                        bean.resultCode = -1;
                    }
                    return bean;
                } catch (AppException e) {
                    e.printStackTrace();
                    MyInfoBean bean = new MyInfoBean();
                    // The exception's status code becomes resultCode, so any nonzero code sends
                    // onPostExecute into its fallback branch.
                    bean.resultCode = e.statusCode;
                    return bean;
                } finally {
                    // connection stays null when opening failed, and close accepts null.
                    close(connection);
                }
            }

            @Override
            protected void onPostExecute(MyInfoBean bean) {
                super.onPostExecute(bean);
                // A nonzero resultCode sends locally stored data (resultCode -2) when the user is
                // logged in, or an error carrying that code otherwise, and the return skips the
                // merge below. If the callback throws RemoteException, execution falls through
                // into the merge.
                if (bean != null && bean.resultCode != 0 && callback != null) {
                    try {
                        MyInfoBean localMyInfoBean = getLocalMyInfoBean();
                        if (localMyInfoBean != null) {
                            callback.onSuccess(localMyInfoBean);
                        } else {
                            callback.onError(bean.resultCode, "request error");
                        }
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // On the success path, locally stored account fields are laid over the server
                // bean. The portrait is filled only when the server left it empty; every other
                // field is replaced unconditionally.
                if (AccountApi.Holder.getInstance(mContext).isLogin()) {

                    bean.birthday = AccountApi.Holder.getInstance(mContext).getBirthday();
                    bean.editable = AccountApi.Holder.getInstance(mContext).getEditable() ? 1 : 0;
                    if (TextUtils.isEmpty(bean.portraitUrl)) {
                        bean.portraitUrl = AccountApi.Holder.getInstance(mContext).getPortraitUrl();
                    }
                    bean.phoneNumber = AccountApi.Holder.getInstance(mContext).getPhoneNumber();
                    bean.name = AccountApi.Holder.getInstance(mContext).getName();
                    try {
                        // When the stored gender is not numeric, bean.gender keeps the value it
                        // already had.
                        bean.gender = Integer.parseInt(AccountApi.Holder.getInstance(mContext).getGender());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    bean.signature = AccountApi.Holder.getInstance(mContext).getSignature();
                    bean.communityUid = AccountApi.Holder.getInstance(mContext).getCommunityUid();
                    bean.unionId = AccountApi.Holder.getInstance(mContext).getUnionId();
                    bean.bgImg = AccountApi.Holder.getInstance(mContext).getBgImg();
                    // These counters are copied raw here, while getLocalMyInfoBean normalises
                    // empty values to "0".
                    bean.level = AccountApi.Holder.getInstance(mContext).getLevel();
                    bean.todayInputWords = AccountApi.Holder.getInstance(mContext).getTodayInputWords();
                    bean.activeDay = AccountApi.Holder.getInstance(mContext).getActiveDay();
                    bean.daysToUpgrade = AccountApi.Holder.getInstance(mContext).getDaysToUpgrade();
                    bean.continueLoginDays = AccountApi.Holder.getInstance(mContext).getContinueLoginDays();

                    if (callback != null) {
                        try {
                            callback.onSuccess(bean);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (callback != null) {
                        try {
                            // 401 is the code reported to callers when the account layer says
                            // nobody is logged in.
                            callback.onError(401, "need login");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.execute("");
    }


    /**
     * Normalises empty counters: null, "", "null" and "NULL" all become "0", while "12" stays
     * "12".
     */
    private static String parseEmptyToZero(String str) {
        if (TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str)) {
            return "0";
        }
        return str;
    }

    /**
     * Builds a profile purely from locally stored account data; it returns null when logged out,
     * which lets onPostExecute report the request error instead.
     */
    private MyInfoBean getLocalMyInfoBean() {
        // 已登录时，返回本地数据
        if (AccountApi.Holder.getInstance(mContext).isLogin()) {
            MyInfoBean bean = new MyInfoBean();
            // -2 sets this bean apart from server results (0) and from failed refreshes (-1).
            bean.resultCode = -2; // -2 本地数据
            bean.birthday = AccountApi.Holder.getInstance(mContext).getBirthday();
            bean.editable = AccountApi.Holder.getInstance(mContext).getEditable() ? 1 : 0;
            if (TextUtils.isEmpty(bean.portraitUrl)) {
                bean.portraitUrl = AccountApi.Holder.getInstance(mContext).getPortraitUrl();
            }
            bean.phoneNumber = AccountApi.Holder.getInstance(mContext).getPhoneNumber();
            bean.name = AccountApi.Holder.getInstance(mContext).getName();
            try {
                bean.gender = Integer.parseInt(AccountApi.Holder.getInstance(mContext).getGender());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            bean.signature = AccountApi.Holder.getInstance(mContext).getSignature();
            bean.communityUid = AccountApi.Holder.getInstance(mContext).getCommunityUid();
            bean.unionId = AccountApi.Holder.getInstance(mContext).getUnionId();
            bean.bgImg = AccountApi.Holder.getInstance(mContext).getBgImg();
            bean.level = parseEmptyToZero(AccountApi.Holder.getInstance(mContext).getLevel());
            bean.todayInputWords = parseEmptyToZero(AccountApi.Holder.getInstance(mContext).getTodayInputWords());
            bean.activeDay = parseEmptyToZero(AccountApi.Holder.getInstance(mContext).getActiveDay());
            bean.daysToUpgrade = parseEmptyToZero(AccountApi.Holder.getInstance(mContext).getDaysToUpgrade());
            bean.continueLoginDays = parseEmptyToZero(AccountApi.Holder.getInstance(mContext).getContinueLoginDays());
            return bean;
        }
        return null;
    }

    /**
     * Blocking fetch of the user profile, used to fill in the uid, background image and portrait.
     * It returns null on AppException or on an empty body. The bean is created before JSON
     * parsing, so malformed JSON yields a bean whose fields this method never set.
     */
    private static MyInfoBean getMyUserBgImg(Context context) {
        RequestWrapper<String> requestWrapper = new RequestWrapper<>(context,
                URL_MY_USER_INFO, new ArrayList<>(), Request.RequestMethod.ENCRYPT_WALL);
        requestWrapper.setCacheEnabled(false);
        requestWrapper.setTag(URL_MY_USER_INFO);
        requestWrapper.setCallback(new DataStringParser());
        Request<String> request = requestWrapper.getRequest();
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(request, null);
            String data = request.callback.parseResponse(connection, request);
            MyInfoBean myInfoBean = null;
            // A body consisting of the literal text null is treated the same as an empty body.
            if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                try {
                    myInfoBean = new MyInfoBean();
                    JSONObject json = new JSONObject(data);
                    // optString returns "" for a missing key, so absent fields become empty
                    // strings rather than null.
                    myInfoBean.bgImg = json.optString("bgImg");
                    // The profile endpoint names this field uid; it is stored as communityUid.
                    myInfoBean.communityUid = json.optString("uid");
                    myInfoBean.portraitUrl = json.optString("figureUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return myInfoBean;
        } catch (AppException e) {
            e.printStackTrace();
        } finally {
            close(connection);
        }
        return null;
    }

    /**
     * 关闭当前连接对象，释放系统资源,不需要对外提供
     */
    private static void close(HttpURLConnection uc) {
        // Never throws: a null connection is ignored and any exception from disconnect is logged,
        // so the finally blocks that call this cannot mask an earlier result.
        try {
            if (uc != null) {
                uc.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取自己的黑名单状态
     * 要求uid是我的uid
     *
     * @return status，失败时返回 0
     */
    private int isBlackList(String uid) {
        // Blocking call with caching off. The status comes from the JSON "status" field via
        // optInt, which gives 0 when the field is missing; an empty body, an HTTP error or bad
        // JSON also leave 0.
        String url = CommunityUrls.blacklistStatusUrl;
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", uid));

        int status = 0;
        RequestWrapper<String> wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(),
                url, params, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);

        wrapper.setCallback(new DataStringParser() {
        });

        Request<String> request = wrapper.getRequest();
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(request, null);
            String data = request.callback.parseResponse(connection, request);
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataObject = new JSONObject(data);
                status = dataObject.optInt("status");
            }
        } catch (AppException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            close(connection);
        }
        return status;
    }


    /**
     * skinhost api 接口
     */
    @Override
    public SkinInfoBean getSkinInfoBean() {

        // Blocking: fetches the user's DIY skins with no parameters and the default request
        // method, then adds synthetic group entries to the list. Returns null on AppException.
        List<KeyValue> params = new ArrayList<>();
        Context context = AppContextHolder.getInstance().getContext();
        RequestWrapper<SkinInfoBean> requestWrapper = new RequestWrapper<>(context,
                URL_SKIN_DIY_SYNC, params);
        requestWrapper.setCallback(new JsonEntityParser<SkinInfoBean>() {
        });
        Request<SkinInfoBean> request = requestWrapper.getRequest();


        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(request, null);

            SkinInfoBean result = request.callback.parseResponse(connection, request);

            if (result != null) {
                // A null or empty list is replaced with an empty ArrayList so the synthetic
                // entries below can be inserted.
                if (CollectionUtils.isEmpty(result.skins)) {
                    result.skins = new ArrayList<SkinItemBean>();
                } else {
                    long currentSkinId = AccountManager.getInstance(context).getCurrentSkinId();
                    for (SkinItemBean skinItemBean : result.skins) {
                        // Marks the entry whose id matches the currently applied skin as hidden.
                        skinItemBean.isHidden = skinItemBean.skinId == currentSkinId;
                    }
                }

                // The total starts from the server's skinCount and grows by the size of each
                // synthetic group that gets added.
                int totalCount = result.skinCount;
                Pair<Integer, Pair<String, String>> unuploadedSkinInfo = AccountManager.getInstance(mContext).getUnuploadedSkinInfo();
                // first holds the number of skins not yet uploaded; second holds that group's
                // preview URL and creation time. The group is added only when the count is
                // positive.
                if (unuploadedSkinInfo.first > 0) {
                    SkinItemBean skinItemBean = new SkinItemBean();
                    skinItemBean.installState = 3;
                    skinItemBean.skinId = -3;
                    skinItemBean.skinName = String.format("未上传（%d）", unuploadedSkinInfo.first);
                    skinItemBean.previewUrl = unuploadedSkinInfo.second.first;
                    skinItemBean.createTime = unuploadedSkinInfo.second.second;
                    // Each group is inserted at index 0, so later inserts push earlier ones down.
                    // The final order is DIY (-1), downloaded (-2), not uploaded (-3), then the
                    // server skins.
                    result.skins.add(0, skinItemBean);
                    totalCount += unuploadedSkinInfo.first;
                }

                // Runs before the downloaded-skin query so that, on a user's first sync, the
                // server count can already include locally downloaded skins.
                syncDownloadedSkin(context);

                // A null result or a zero total means no downloaded group is shown.
                SkinDownloadedInfo DownloadedInfo = getDownloadedSkinInfo(context);
                if (DownloadedInfo != null && DownloadedInfo.totalCount > 0) {
                    SkinItemBean skinItemBean = new SkinItemBean();
                    skinItemBean.installState = 2;
                    skinItemBean.skinId = -2;
                    skinItemBean.skinName = String.format("已下载（%d）", DownloadedInfo.totalCount);
                    skinItemBean.previewUrl = DownloadedInfo.previewUrl;
                    result.skins.add(0, skinItemBean);
                    totalCount += DownloadedInfo.totalCount;
                }

                // The DIY entry is added whenever the result is non-null but is not counted: a
                // server skinCount of 5 with 2 not uploaded and 3 downloaded gives skinCount 10
                // and three synthetic entries before the five server skins.
                SkinItemBean diySkin = new SkinItemBean();
                diySkin.installState = 1;
                diySkin.skinId = -1;
                diySkin.skinName = "DIY皮肤";
                diySkin.previewUrl = "";
                result.skins.add(0, diySkin);
                result.skinCount = totalCount;
            }
            return result;

        } catch (AppException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Uploads the locally downloaded skin ids once per user, guarded by a per-user flag in
     * AppOpenStateStore; nothing happens when there is no user id. The flag is set only after the
     * request parses without an exception, so a failed upload is retried on the next call. An
     * empty id list sets the flag without any request.
     */
    private void syncDownloadedSkin(Context context) {
        HttpURLConnection connection = null;
        try {
            String userId = AccountApi.Holder.getInstance(context).getUserId();
            if (TextUtils.isEmpty(userId)) return;
            String isSyncDownloadedSkin = "is_sync_downloaded_skin_" + userId;
            if (!AppOpenStateStore.getInstance(context).getBoolean(isSyncDownloadedSkin, false)) {
                List<String> skinIds = AccountManager.getInstance(context).getDownloadedSkinIds();
                if (CollectionUtils.isEmpty(skinIds)) {
                    AppOpenStateStore.getInstance(context).putBoolean(isSyncDownloadedSkin, true);
                    return;
                }

                String url = URL_SKIN_DOWNLOAD_SYNC;
                List<KeyValue> params = new ArrayList<>();

                JSONArray skinIdList = new JSONArray();
                for (String skinId : skinIds) {
                    // parseLong turns a non-numeric id into 0, and that 0 is still sent.
                    skinIdList.put(parseLong(skinId));
                }

                params.add(new KeyValue("skinIds", skinIdList));

                // The skinIds are sent as a JSONArray value using the method variant named for
                // carrying the q parameter in the POST body.
                RequestWrapper<SkinItemBean> requestWrapper = new RequestWrapper<>(context, url, params, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
                requestWrapper.setCacheEnabled(false);
                requestWrapper.setTag(url);
                requestWrapper.setCallback(new JsonDataParser<SkinItemBean>() {
                });

                Request<SkinItemBean> request = requestWrapper.getRequest();
                connection = HttpConnector.openConnection(request, null);
                // The parsed value is discarded; the call only serves to throw when the upload
                // fails.
                request.callback.parseResponse(connection, request);
                AppOpenStateStore.getInstance(context).putBoolean(isSyncDownloadedSkin, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Page 1 with page size 1 is requested, so the response carries the total count and one
     * preview URL. Any exception, not only AppException, gives null.
     */
    public static SkinDownloadedInfo getDownloadedSkinInfo(Context context) {
        HttpURLConnection connection = null;
        try {
            String url = URL_SKIN_DOWNLOAD_GET;
            List<KeyValue> params = new ArrayList<>();
            params.add(new KeyValue("pn", 1));
            params.add(new KeyValue("ps", 1));

            RequestWrapper<SkinDownloadedInfo> requestWrapper = new RequestWrapper<>(context, url, params, Request.RequestMethod.ENCRYPT_WALL);
            requestWrapper.setCacheEnabled(false);
            requestWrapper.setTag(url);
            requestWrapper.setCallback(new JsonDataParser<SkinDownloadedInfo>() {
            });

            Request<SkinDownloadedInfo> request = requestWrapper.getRequest();
            connection = HttpConnector.openConnection(request, null);
            SkinDownloadedInfo skin = request.callback.parseResponse(connection, request);

            return skin;


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 for null or non-numeric input; "12a" gives 0 and "12" gives 12.
     */
    private static Integer parseInt(String data) {
        Integer result = 0;
        try {
            result = Integer.valueOf(data);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same contract as parseInt but for long: null or unparseable text gives 0.
     */
    private static long parseLong(String data) {
        long result = 0;
        try {
            result = Long.parseLong(data);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }


    // skin host api
    @Override
    public void installLocalSkin(String appName, SkinInstallStateCallbackInterface callback) {

    }

    public boolean installSkin(String appName) {
        return false;
    }


    /**
     * Defaults the request type to "get".
     */
    @Override
    public String httpStringRequest(String url, String body) {
        return httpStringRequest(url, body, "get");
    }

    @Override
    public String httpStringRequest(String url, String body, String type) {
        // Returns "" when the privacy agreement check fails, which callers cannot tell apart from
        // an empty response.
        if (!PrivacyStateUtils.checkAndReportAgreement(mContext)) {
            return "";
        }
        return HomeHttpClient.postForm(url, body, type);
    }

    @Override
    public String httpFileUploadRequest(String url, String body, List<String> files) {
        // Same privacy gate as httpStringRequest: no upload is attempted and "" is returned.
        if (!PrivacyStateUtils.checkAndReportAgreement(mContext)) {
            return "";
        }
        return HomeHttpClient.uploadFiles(url, body, files);
    }

    /**
     * 删除皮肤diy列表数据
     */
    public String deleteSkinDIYList(List<String> ids) {
        // Joins ids with commas and removes the trailing one: ["7","9"] becomes "7,9". A null or
        // empty list sends no skin_ids_str parameter at all. The value is passed as the
        // StringBuilder itself.
        List<KeyValue> params = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(ids)) {
            StringBuilder sb = new StringBuilder();
            for (String id : ids) {
                sb.append(id);
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            params.add(new KeyValue("skin_ids_str", sb));
        }

        RequestWrapper<String> requestWrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(),
                URL_SKIN_DIY_DEL, params);
        requestWrapper.setTag(URL_SKIN_DIY_DEL);
        requestWrapper.setCallback(new DataStringParser() {
        });

        Request<String> request = requestWrapper.getRequest();
        HttpURLConnection connection = null;
        // Stays "" when the request throws AppException, so an empty string can also mean failure.
        String response = "";
        try {
            connection = HttpConnector.openConnection(request, null);
            response = request.callback.parseResponse(connection, request);

        } catch (AppException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }


    @Override
    public void vibrate(Context context) {
        AppOpenStateStore.getInstance(context).vibrate();
    }

    public void logout(Context context) {
        AccountApi.Holder.getInstance(context).logout();
    }


    /**
     * Blocking: posts from=1 to the sync URL and returns the string produced by
     * JsonResponseParser, or null on AppException.
     */
    @Override
    public String getSkinDIYSync() {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("from", 1));
        RequestWrapper<String> requestWrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(),
                URL_SKIN_DIY_SYNC, params);
        requestWrapper.setCallback(new JsonResponseParser() {
        });
        Request<String> request = requestWrapper.getRequest();
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(request, null);

            String data = request.callback.parseResponse(connection, request);
            return data;


        } catch (AppException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public OtherInfoBean getOtherInfo(String uid) {
        return null;
    }

    public boolean follow(String uid) {
        // follow and unfollow differ only in the endpoint passed to processFollow.
        return processFollow(URL_USER_FOLLOW, uid);
    }

    public boolean unfollow(String uid) {
        return processFollow(URL_USER_UNFOLLOW, uid);
    }

    /**
     * Returns true whenever parseResponse completes without AppException; the response content is
     * never inspected. postContent is replaced with the JSON built by generatorPostParams.
     */
    private boolean processFollow(String url, String uid) {
        boolean success = false;
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", uid));
        RequestWrapper<String> wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(),
                url, params, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(new DataStringParser() {
        });
        Request<String> request = wrapper.getRequest();
        request.postContent = generatorPostParams(params);
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(request, null);
            request.callback.parseResponse(connection, request);
            success = true;
        } catch (AppException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Wraps the parameters twice: uid "42" first becomes {"uid":"42"}, which is then stored as a
     * string under "data", giving {"data":"{\"uid\":\"42\"}"}. Empty params or a JSONException
     * give "". A KeyValue with a null value is dropped by JSONObject.put, so a null uid still
     * yields {"data":"{}"}.
     */
    private String generatorPostParams(List<KeyValue> params) {
        String dataStr = "";
        String postContent = "";
        try {
            if (CollectionUtils.isNotEmpty(params)) {
                JSONObject paramJASON = new JSONObject();
                for (KeyValue param : params) {
                    paramJASON.put(param.getKey(), param.getValue());
                }
                dataStr = paramJASON.toString();
            }
            if (!TextUtils.isEmpty(dataStr)) {
                JSONObject posyJSON = new JSONObject();
                posyJSON.put("data", dataStr);
                postContent = posyJSON.toString();
            }
        } catch (JSONException e) {
            postContent = "";
            e.printStackTrace();
        }
        return postContent;
    }

    /**
     * Blocking fetch of another user's skin list, posted in the same JSON shape as processFollow.
     * Entries matching the caller's own applied skin are flagged hidden, and no synthetic entries
     * are added. Returns null on AppException.
     */
    @Override
    public SkinInfoBean getOtherSkinInfoBean(String uid) {
        String url = URL_OTHER_SKIN_LIST;
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", uid));
        RequestWrapper<SkinInfoBean> wrapper = new RequestWrapper<>(AppContextHolder.getInstance().getContext(),
                url, params, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(url);
        wrapper.setCallback(new JsonEntityParser<SkinInfoBean>() {
        });
        Request<SkinInfoBean> request = wrapper.getRequest();
        request.postContent = generatorPostParams(params);
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(request, null);

            SkinInfoBean result = request.callback.parseResponse(connection, request);

            if (result != null) {
                if (CollectionUtils.isEmpty(result.skins)) {
                    result.skins = new ArrayList<>();
                } else {
                    // Reads the current skin through mContext, while getSkinInfoBean uses the
                    // application context.
                    long myCurrentSkinId = getCurrentSkinId();
                    for (SkinItemBean skinItemBean : result.skins) {
                        skinItemBean.isHidden = skinItemBean.skinId == myCurrentSkinId ? true : false;
                    }
                }
                return result;
            }
            return result;

        } catch (AppException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 设置 未读消息数
     */
    public void setUnreadMessageCount(int count) {
        // Stored in AppOpenStateStore through mContext, so initContext must have run first.
        AppOpenStateStore.getInstance(mContext).setUnreadMessageCount(count);
    }


    /**
     * 返回是不是首次启动
     *
     * @return true 为第一次
     */
    public boolean getFirstOpenApp() {
        // Reads the flag from AppOpenStateStore through mContext.
        return AppOpenStateStore.getInstance(mContext).getFirstOpenApp();
    }

    /**
     * 设置是否首次启动
     */
    public void setFirstOpenApp(boolean value) {
        AppOpenStateStore.getInstance(mContext).setFirstOpenApp(value);
    }

    @Override
    public String getMyLevel() {
        // Returns the raw stored level, without the "0" normalisation that getLocalMyInfoBean
        // applies.
        return AccountApi.Holder.getInstance(mContext).getLevel();
    }

    @Override
    public void jsPingback(Map<String, String> data) {
        // The map goes to the pingback logger as key-value pairs.
        CClassPingbackLogger.getInstance(mContext).logWithKeyValue(data);
    }

    @Override
    public String getUid() {
        // Returns the community uid, which is a different value from the account user id returned
        // by getUserId.
        return AccountApi.Holder.getInstance(mContext).getCommunityUid();
    }


    @Override
    public void setVoicePackageSearchTag(String tag) {
        AppOpenStateStore.getInstance(mContext).setVoicePackageSearchTag(tag);
    }

    @Override
    public String getVoicePackageSearchTag() {
        return AppOpenStateStore.getInstance(mContext).getVoicePackageSearchTag();
    }


    public boolean getCoreMijiEnabled() {
        return AppOpenStateStore.getInstance(mContext).getCoreMijiEnabled();
    }

    @Override
    public int getDbGlobalVersion() {
        return AppOpenStateStore.getInstance(mContext).getDbGlobalVersion();
    }

    @Override
    public void openQQBrowserActivity(Context context, BoardEventBean bean, boolean isNet) {
        // The store is looked up with mContext, while the caller's context is passed through for
        // opening the activity.
        AppOpenStateStore.getInstance(mContext).openQQBrowserActivity(context,bean,isNet);
    }

    @Override
    public void openQQBrowserActivityBundle(Context context, Bundle bundle) {
        AppOpenStateStore.getInstance(mContext).openQQBrowserActivityBundle(context,bundle);
    }

    @Override
    public UriHandler VoicePackageJsLinkHome(Uri url, Context context) {
        // Delegates link handling to AppOpenStateStore and returns whatever UriHandler it
        // produces.
        return AppOpenStateStore.getInstance(mContext).VoicePackageJsLinkHome(url,context);
    }

    @Override
    public void jsStartFromDlink(Uri url, int match, Context context) {
        AppOpenStateStore.getInstance(mContext).jsStartFromDlink(url,match,context);
    }


}
