/*
 * Singleton that loads, diffs, caches and syncs magic-voice lists, voice categories and recorded
 * voice items, joining HTTP requests queued through RequestManager with local storage in
 * MagicVoiceDao. Network methods build a RequestWrapper, attach a JsonEntityParser subclass whose
 * parseResult does the parsing and database writes, and whose onResult/onError forward the outcome
 * to a MainThreadRequestCallback. Local-only methods run their DAO work on TaskExecutor and report
 * back through the callback. Per-operation boolean flags and request tags keep the same load from
 * being started twice. Most per-user data is keyed by the community uid when logged in, or by
 * "local" otherwise.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.speech.core.MagicVoiceEngine;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.app.api.host.service.AppOpenStateStore;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.MainThreadCallback;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.voice.api.VoiceCollectionInterface;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;
import com.tencent.qqpinyin.voice.api.model.MagicVoiceResult;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;
import com.tencent.qqpinyin.voice.api.model.VoiceExtraInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceFileInfo;
import com.tencent.qqpinyin.voice.api.model.VoicePackageData;
import com.tencent.qqpinyin.voice.api.model.VoicePackageItem;
import com.tencent.qqpinyin.voice.http.VoiceApiUrls;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the magic voice data
 */
public class MagicVoiceManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-constructed
     * manager to another thread.
     */
    private static volatile MagicVoiceManager instance;

    /**
     * True from the start of loadVoiceList until its onResult or onError runs; package-private and
     * exposed through getLoadingVoiceList.
     */
    boolean loadingVoiceList = false;
    /**
     * Guards loadVoiceData so a second call while the background load runs is rejected with a
     * CANCEL failure instead of running again.
     */
    private boolean loadingVoiceData = false;
    /**
     * Set when a category request is queued in loadCategories and cleared in that request's
     * onResult or onError.
     */
    private boolean loadingCategories = false;
    /**
     * Application context taken once from AppContextHolder and shared by every DAO call, request
     * wrapper and preference lookup in this class.
     */
    private Context context;

    /**
     * Lazily creates the single manager. The second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static MagicVoiceManager getInstance() {
        if (instance == null) {
            synchronized (MagicVoiceManager.class) {
                if (instance == null) {
                    instance = new MagicVoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so construction only happens through getInstance. The voice engine is initialised
     * here, so any caller that obtains the manager has an initialised engine.
     */
    private MagicVoiceManager() {
        context = AppContextHolder.getInstance().getContext();
        MagicVoiceEngine.getInstance().init(context);
    }

    /**
     * Reports whether loadVoiceList has a request in flight, as set and cleared by that method's
     * callbacks.
     */
    public boolean getLoadingVoiceList() {
        return loadingVoiceList;
    }

    /**
     * 获取全部声音列表
     */
    public void loadVoiceList(final MainThreadRequestCallback<MagicVoiceResult, AppException> callback) {
        // The request tag doubles as a busy marker. If a voice-list request with this tag is still
        // queued, the caller gets an immediate CANCEL failure and no second request is made.
        if (RequestManager.getInstance().hasTag("https://api.example/api/voice/voice_list")) {
            callback.postFailure(new AppException(AppException.ErrorType.CANCEL, "is downloading"));
            return;
        }
        // Raised before the request is queued and lowered only in onResult or onError below.
        loadingVoiceList = true;
        final RequestWrapper<StringEntity> w = new RequestWrapper<StringEntity>(context, "https://api.example/api/voice/voice_list", null,
                Request.RequestMethod.ENCRYPT_WALL);
        w.setCacheEnabled(false);
        w.setTag("https://api.example/api/voice/voice_list");
        w.notifyProgress(4000, 4000);
        // The parser owns the result object. parseResult fills it while the response is parsed,
        // and onResult hands it to the callback.
        w.setCallback(new JsonEntityParser<StringEntity>() {

            // Filled during parseResult and posted as-is in onResult. The callback receives this
            // object, not the raw StringEntity.
            MagicVoiceResult result = new MagicVoiceResult();

            // Sends the locally stored list version as "ver", so the server can reply without a
            // voice_list when nothing changed, which parseResult treats as "already updated".
            @Override
            public List<KeyValue> getParams() {
                List<KeyValue> params = new ArrayList<>();
                params.add(new KeyValue("ver", VoiceSharedPrefs.getInstance(context).getMagicVoiceVersion()));
                return params;
            }

            // Parses the data block, stores app credentials and red-dot flags, replaces the stored
            // voice list, and only then records the new version. Any thrown AppException ends in
            // onError instead of onResult.
            @Override
            public StringEntity parseResult(StringEntity entity) throws AppException {
                int version;

                // A response without JSON, or without a data object, falls through to the default
                // parsing, leaving result with no voices.
                if (entity.json == null) {
                    return super.parseResult(entity);
                }
                JSONObject data = entity.json.optJSONObject("data");
                if (data == null) {
                    return super.parseResult(entity);
                }

                version = data.optInt("ver");
                String appid = data.optString("appid");
                // Credentials are only overwritten when the server sends a non-empty value, so an
                // omitted field keeps the previously stored one.
                if (!TextUtils.isEmpty(appid)) {
                    VoiceSharedPrefs.getInstance(context).setMagicVoiceAppId(appid);
                }
                String appKey = data.optString("appkey");
                if (!TextUtils.isEmpty(appKey)) {
                    VoiceSharedPrefs.getInstance(context).setMagicVoiceAppKey(appKey);
                }
                // Both red-dot flags count as set only when the value is exactly 1. A missing key
                // defaults to 0, meaning false.
                result.hasMore = data.optInt("toolbar_red_dot", 0) == 1;
                result.isLoaded = data.optInt("voice_board_red_dot", 0) == 1;

                String recommend = data.optString("recommend_voice");

                JSONArray list = data.optJSONArray("voice_list");
                // A missing voice_list means the client is up to date. Throwing CANCEL routes this
                // through onError, so the callback sees a failure rather than an empty success.
                if (list == null) {
                    throw new AppException(AppException.ErrorType.CANCEL, "already updated");
                }
                result.voices = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    MagicVoice voice = new MagicVoice();
                    // Each voice's state is seeded with its position in the server list, e.g. the
                    // third entry gets 2, before parseFromJson runs on it.
                    voice.state = i;
                    voice.parseFromJson(o);
                    result.voices.add(voice);
                    int isNew = voice.isNew;
                } // end of for

                // An empty list is reported as an IO "save failed" error, so the stored voices are
                // never replaced with nothing.
                if (result.voices.isEmpty()) {
                    throw new AppException(AppException.ErrorType.IO, "save failed");
                }

                // The database copy is replaced wholesale with the parsed list. If the DAO reports
                // failure, the request fails and the version below is not advanced.
                if (!MagicVoiceDao.replaceVoices(context, result.voices)) {
                    throw new AppException(AppException.ErrorType.IO, "save failed");
                }

                // The version is saved last and only when non-zero. Because a failed save throws
                // first, the old version stays stored and the next request asks for the full list
                // again.
                if (version != 0) {
                    VoiceSharedPrefs.getInstance(context).setMagicVoiceVersion(version);
                }
                return super.parseResult(entity);
            }

            @Override
            public void onResult(StringEntity result) {
                callback.postSuccess(this.result);
                loadingVoiceList = false;
                super.onResult(result);
            }

            @Override
            public void onError(AppException error) {
                callback.postFailure(error);
                super.onError(error);
                loadingVoiceList = false;
            }
        });
        RequestManager.getInstance().addRequest(w.getRequest());
    }

    /**
     * Fetches the category list for the current user, or the default list when logged out, and
     * diffs it against the stored categories. Changed categories are refetched in full before
     * saving. The callback may be null, and every use of it is guarded.
     */
    public void loadCategories(final MainThreadRequestCallback<List<VoiceCategory>, AppException> callback) {
        String url;
        final String cateUid;

        // The uid picked here keys both the stored categories read in parseResult and the save at
        // its end, so logged-in and logged-out category sets never mix.
        if (AccountApi.Holder.getInstance(context).isLogin()) {
            cateUid = AccountApi.Holder.getInstance(context).getCommunityUid();
            url = VoiceApiUrls.USER_CATEGORY_URL;
        } else {
            cateUid = "local";
            url = VoiceApiUrls.DEFAULT_CATEGORY_URL;
        }

        // As in loadVoiceList, a queued request with the same URL tag makes this call fail fast
        // with CANCEL.
        if (RequestManager.getInstance().hasTag(url)) {
            if (callback != null) {
                callback.postFailure(new AppException(AppException.ErrorType.CANCEL, "It is downloading"));
            }
            return;
        }

        loadingCategories = true;
        final RequestWrapper<StringEntity> w = new RequestWrapper<StringEntity>(context, url, null,
                Request.RequestMethod.ENCRYPT_WALL);
        w.setCacheEnabled(false);
        w.setTag(url);
        w.notifyProgress(4000, 4000);
        w.setCallback(new JsonEntityParser<StringEntity>() {

            // Starts empty, so onResult posts an empty list when the response has no usable
            // cateList.
            List<VoiceCategory> categories = new ArrayList<>();

            @Override
            public StringEntity parseResult(StringEntity entity) throws AppException {

                if (entity.json == null) {
                    return super.parseResult(entity);
                }
                JSONObject data = entity.json.optJSONObject("data");
                if (data == null) {
                    return super.parseResult(entity);
                }

                JSONArray array = data.optJSONArray("cateList");
                if (array == null) {
                    return super.parseResult(entity);
                }
                Gson gson = new Gson();
                List<VoiceCategory> deleted = new ArrayList<>();
                List<VoiceCategory> updated = new ArrayList<>();
                List<VoiceCategory> modified = new ArrayList<>();

                // parse all categories
                categories = gson.fromJson(array.toString(), new TypeToken<ArrayList<VoiceCategory>>() {}.getType());

                // 获取旧的分组信息
                ArrayList<VoiceCategory> cateList = new ArrayList<>();
                HashMap<String, VoiceFileInfo> redDotCateMap = new HashMap<>();
                HashMap<String, VoiceExtraInfo> packageInfoMap = new HashMap<>();
                // Reads the previously stored categories for this uid. The two maps are filled as
                // a side effect and are not used further here.
                MagicVoiceDao.loadCategories(context, cateUid, cateList, redDotCateMap, packageInfoMap);

                // diff with deleted categories
                for (VoiceCategory voiceCategory : cateList) {
                    // Matching relies on VoiceCategory's equals through indexOf. Example: stored
                    // [A, B] and server [A, C] puts B into deleted here, and C into updated in the
                    // next loop.
                    int index = categories.indexOf(voiceCategory);
                    if (index < 0) {
                        deleted.add(voiceCategory);
                    }
                }

                for (VoiceCategory category : categories) {

                    int index = cateList.indexOf(category);
                    //1. 是新增的 or 版本变化的
                    if (index < 0) {
                        updated.add(category);
                        continue;
                    }

                    VoiceCategory oldCategory = cateList.get(index);
                    // A version change makes the category's packages refetch below. An order-only
                    // change just reuses the stored packages. Example: stored A with version 1 and
                    // order 2 against server A with version 1 and order 3 lands in modified.
                    if (oldCategory.version != category.version) {
                        updated.add(category);
                    } else if (oldCategory.order != category.order) {
                        //2. 显示顺序变化的
                        modified.add(category);
                        category.packages = oldCategory.packages;
                    } else {
                        category.packages = oldCategory.packages;
                    }
                }

                if (!updated.isEmpty()) {
                    // Each updated category is refetched synchronously through fetchCategory, one
                    // blocking request per category. A failure there throws out of parseResult and
                    // ends in onError.
                    for (VoiceCategory category : updated) {
                        VoiceCategory fullCategory = fetchCategory(category.cateId);
                        category.packages = fullCategory.packages;
                    }
                }
                // The database is only written when at least one category was added, changed,
                // reordered or removed. The full list is passed, so the stored order follows the
                // server.
                if (!updated.isEmpty() || !modified.isEmpty() || !deleted.isEmpty()) {
                    MagicVoiceDao.saveCategoryVoices(context, cateUid, updated, categories);
                }

                // Returns the entity directly rather than calling the default parseResult, unlike
                // the early-exit paths above.
                return entity;
            }

            @Override
            public void onResult(StringEntity result) {
                if (callback != null) {
                    callback.postSuccess(categories);
                }
                loadingCategories = false;
                super.onResult(result);
            }

            @Override
            public void onError(AppException error) {
                if (callback != null) {
                    callback.postFailure(error);
                }
                loadingCategories = false;
                super.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(w.getRequest());
    }

    /**
     * Blocking fetch of one category's full detail on the calling thread. It opens the connection
     * and parses the response directly instead of queuing the request. A response without a data
     * object becomes a JSON-type AppException.
     */
    public VoiceCategory fetchCategory(String requestCateId) throws AppException {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("cateId", requestCateId));
        RequestWrapper<StringEntity> w = new RequestWrapper<>(context, VoiceApiUrls.CATEGORY_DETAIL_URL,
                params, Request.RequestMethod.ENCRYPT_WALL);
        w.setCacheEnabled(false);
        w.setTag(VoiceApiUrls.CATEGORY_DETAIL_URL);
        // An empty parser subclass is attached only so parseResponse below has a callback to run
        // the default JSON parsing.
        w.setCallback(new JsonEntityParser<StringEntity>() {  });

        HttpURLConnection conn = HttpConnector.openConnection(w.getRequest(), null);
        StringEntity entity = (StringEntity) w.getRequest().callback.parseResponse(conn, w.getRequest());
        String json;
        try {
            json = entity.json.getJSONObject("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AppException(AppException.ErrorType.JSON, "failed to read json");
        }
        // Gson maps the data object onto VoiceCategory, including its packages, which
        // loadCategories copies into its own category objects.
        return new Gson().fromJson(json, VoiceCategory.class);
    }

    /**
     * Asynchronously fetches one category's detail and hands the raw data JSON text to the
     * callback. This is only available to logged-in users; logged-out callers get an IO "Need
     * login" failure without a request.
     */
    public void fetchCategoryJson(String cateId, final MainThreadRequestCallback<String, AppException> callback) {
        String url;
        final String cateUid;

        if (AccountApi.Holder.getInstance(context).isLogin()) {
            cateUid = AccountApi.Holder.getInstance(context).getCommunityUid();
            url = VoiceApiUrls.CATEGORY_DETAIL_URL;
        } else {
            callback.postFailure(new AppException(AppException.ErrorType.IO, "Need login"));
            return;
        }

        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("cateId", cateId));
        RequestWrapper<StringEntity> w = new RequestWrapper<StringEntity>(context, url,
                params, Request.RequestMethod.ENCRYPT_WALL);
        w.setCacheEnabled(false);
        w.setTag(url);
        w.setCallback(new JsonEntityParser<StringEntity>() {

            @Override
            public void onResult(StringEntity result) {
                super.onResult(result);
                // Success is only posted for a non-null result. The data object's JSON text is
                // passed on unparsed.
                if (result != null) {
                    JSONObject data = result.json.optJSONObject("data");
                    callback.postSuccess(data.toString());
                }
            }

            @Override
            public void onError(AppException error) {
                callback.postFailure(error);
                super.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(w.getRequest());
    }

    /**
     * Adds a category described by dataJson for the logged-in user. It first posts the category id
     * to the server, then stores the category in the database and makes it the current tab.
     */
    public void uploadCategory(String dataJson, final MainThreadRequestCallback<Void, AppException> callback) {

        final String cateUid;

        if (AccountApi.Holder.getInstance(context).isLogin()) {
            cateUid = AccountApi.Holder.getInstance(context).getCommunityUid();
        } else {
            callback.postFailure(new AppException(AppException.ErrorType.IO, "Need login"));
            return;
        }

        final JSONObject dataObject;
        String cateId;
        try {
            // Malformed dataJson is reported as a JSON failure before any request is built.
            dataObject = new JSONObject(dataJson);
            cateId = dataObject.optString("cateId");
        } catch (JSONException e) {
            AppException ex = new AppException(AppException.ErrorType.JSON, "fail to read json from dataJson");
            callback.postFailure(ex);
            return;
        }

        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("cateId", cateId));
        RequestWrapper<StringEntity> w = new RequestWrapper<StringEntity>(context, VoiceApiUrls.USER_ADD_CATEGORY_URL,
                params, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        w.setCacheEnabled(false);
        w.setTag(VoiceApiUrls.USER_ADD_CATEGORY_URL);
        w.setCallback(new JsonEntityParser<StringEntity>() {

            // Built in loadCachedEntity from the caller's JSON and read later by parseResult when
            // saving. parseResult depends on this field having been set first.
            VoiceCategory category;
            @Override
            public IEntity loadCachedEntity() throws AppException {
                String cid = dataObject.optString("cateId");
                String cateName = dataObject.optString("cateName");
                long cver = dataObject.optLong("cateVer");
                int cateRed = dataObject.optInt("cateRedPoint");
                String cateLogo = dataObject.optString("cateLogo");

                JSONArray pkgList = dataObject.optJSONArray("pkgList");
                List<VoicePackageItem> vpiList = new ArrayList<>();

                if (pkgList != null) {

                    // j counts every iteration, just like i, so each package's position is its
                    // index in pkgList. For example, the third entry gets position 2.
                    for (int i = 0, j = 0; i < pkgList.length(); i ++) {

                        JSONObject tmp = pkgList.optJSONObject(i);

                        String voicePkgId = tmp.optString("voicePkgId");
                        String voicePkgText = tmp.optString("voicePkgText");
                        String voicePkgUrl = tmp.optString("voicePkgUrl");
                        String voicePkgMd5 = tmp.optString("voicePkgMd5");
                        int forceShare = tmp.optInt("forceShare");

                        VoicePackageItem vpi = new VoicePackageItem(voicePkgId, cid, voicePkgText,
                                voicePkgUrl, voicePkgMd5, forceShare, j);
                        vpiList.add(vpi);
                        j ++;
                    }

                }

                // Builds the category with -1 in the order slot.
                category = new VoiceCategory(cid, cateName, cateRed, vpiList, -1, cver, cateLogo);

                return null;
            }

            @Override
            public StringEntity parseResult(StringEntity entity) throws AppException {
                try {
                    MagicVoiceDao.insertCategory(context, category, cateUid);
                    VoiceSharedPrefs.getInstance(context).setMagicPackageCurrentTabId(category.cateId);
                } catch(Exception e) {
                    e.printStackTrace();
                    throw new AppException(AppException.ErrorType.IO, "failed to save db");
                }
                return entity;
            }

            @Override
            public void onResult(StringEntity result) {
                super.onResult(result);
                // Success carries no payload. The callback only learns that the category was
                // saved.
                if (result != null) {
                    callback.postSuccess(null);
                }
            }

            @Override
            public void onError(AppException error) {
                callback.postFailure(error);
                super.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(w.getRequest());
    }

    /**
     * Returns what MagicVoiceDao.hasCategoryVoice reports for this category under the current uid,
     * or "local" when logged out. Any exception from the lookup yields false.
     */
    public boolean removeVoicePackage(String cateId) {
        boolean exist = false;
        try {
            String cateUid = AccountApi.Holder.getInstance(context).isLogin()
                    ? AccountApi.Holder.getInstance(context).getCommunityUid() : "local";
            exist = MagicVoiceDao.hasCategoryVoice(context, cateId, cateUid);
        } catch(Exception ignored) {}
        return exist;
    }

    /**
     * Runs the isVoiceLocked lookup on TaskExecutor and dispatches the result through the
     * callback. An exception reports false.
     */
    public void queryVoicePackageAsync(final String packageId, final MainThreadCallback<Boolean> callback) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean exist = false;
                try {
                    exist = MagicVoiceDao.isVoiceLocked(context, packageId);
                } catch(Exception ignored) {}
                callback.dispatch(exist);
            }
        });
    }

    /**
     * Synchronous form of the isVoiceLocked lookup, run on the caller's thread. Any exception is
     * reported as false.
     */
    public boolean checkVoicePackage(String cateId) {
        boolean exist = false;
        try {
            exist = MagicVoiceDao.isVoiceLocked(context, cateId);
        } catch(Exception ignored) {}
        return exist;
    }

    /**
     * On a background task, calls lockVoice for the id and then markUpdated. Exceptions are
     * swallowed, so the caller gets no result either way.
     */
    public void deleteVoicePackageAsync(final String cateId) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    MagicVoiceDao.lockVoice(context, cateId);

                    MagicVoiceDao.markUpdated(context);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Pushes category deletions, then the new order, to the server in that order, then applies
     * both to the database. The first failure posts to the callback and stops the remaining steps.
     * Logged-out callers fail immediately.
     */
    public void syncCategories(final List<String> deleteCateList, final List<String> orderCateList, final MainThreadRequestCallback<Void, AppException> callback) {
        final String cateUid;
        if (!AccountApi.Holder.getInstance(context).isLogin()) {
            AppException ex = new AppException(AppException.ErrorType.JSON, "need Login");
            callback.postFailure(ex);
            return;
        }

        cateUid = AccountApi.Holder.getInstance(context).getCommunityUid();
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // sync deleting categories
                if (!deleteCateList.isEmpty()) {

                    StringBuilder sb = new StringBuilder();
                    for (String s : deleteCateList) {
                        sb.append(s);
                        sb.append(",");
                    }
                    // Drops the trailing comma from the join. For example, ids ["a", "b"] build
                    // "a,b," and are sent as "a,b".
                    sb.deleteCharAt(sb.length() - 1);
                    List<KeyValue> params = new ArrayList<>();
                    params.add(new KeyValue("cateIds", sb.toString()));
                    RequestWrapper<StringEntity> w = new RequestWrapper<StringEntity>(context, VoiceApiUrls.USER_DEL_CATEGORY_URL,
                            params, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
                    w.setCacheEnabled(false);
                    w.setTag(VoiceApiUrls.USER_DEL_CATEGORY_URL);
                    w.setCallback(new JsonEntityParser<StringEntity>() {  });

                    try {
                        // Runs synchronously on the TaskExecutor thread. A server failure posts
                        // the error and returns, so neither the order request nor the database
                        // update happens.
                        HttpURLConnection conn = HttpConnector.openConnection(w.getRequest(), null);
                        StringEntity entity = (StringEntity) w.getRequest().callback.parseResponse(conn, w.getRequest());
                    } catch (AppException ex) {
                        callback.postFailure(ex);
                        ex.printStackTrace();
                        return;
                    }
                }

                // sync order
                if (!orderCateList.isEmpty()) {

                    StringBuilder sb = new StringBuilder();
                    for (String s : orderCateList) {
                        sb.append(s);
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    List<KeyValue> params = new ArrayList<>();
                    params.add(new KeyValue("cateIds", sb.toString()));
                    RequestWrapper<StringEntity> w = new RequestWrapper<StringEntity>(context, VoiceApiUrls.USER_SORT_CATEGORY_URL,
                            params, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
                    w.setCacheEnabled(false);
                    w.setTag(VoiceApiUrls.USER_SORT_CATEGORY_URL);
                    w.setCallback(new JsonEntityParser<StringEntity>() {  });

                    try {
                        HttpURLConnection conn = HttpConnector.openConnection(w.getRequest(), null);
                        StringEntity entity = (StringEntity) w.getRequest().callback.parseResponse(conn, w.getRequest());
                    } catch (AppException ex) {
                        callback.postFailure(ex);
                        ex.printStackTrace();
                        return;
                    }
                }

                // The local database is updated only after both server calls succeeded. A database
                // exception becomes an IO "failed to save db" failure.
                String[] deleteCate = deleteCateList.toArray(new String[0]);

                try {
                    MagicVoiceDao.updateCategoryOrder(context, deleteCate, orderCateList, cateUid);
                } catch (Exception e) {
                    AppException ex = new AppException(AppException.ErrorType.IO, "failed to save db");
                    callback.postFailure(ex);
                    e.printStackTrace();
                    return;
                }

                callback.postSuccess(null);
            }
        });
    }

    /**
     * Set while loadVoiceCache's background load is running, and cleared after its result is
     * posted.
     */
    private boolean loadingCache;
    public boolean getLoadingCache() {
        return loadingCache;
    }

    /**
     * Loads the stored voice list, plus a map keyed by integer, on TaskExecutor. A call made while
     * a load is still running is rejected with CANCEL.
     */
    public void loadVoiceCache(final MainThreadRequestCallback<Pair<List<MagicVoice>, Map<Integer, MagicVoice>>, AppException> callback) {
        if (loadingCache) {
            callback.postFailure(new AppException(AppException.ErrorType.CANCEL, "It is loading"));
            return;
        }
        loadingCache = true;

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Pair<List<MagicVoice>, Map<Integer, MagicVoice>> result = MagicVoiceDao.loadVoices(context);
                callback.postSuccess(result);
                // The flag is cleared only after the result is posted.
                loadingCache = false;
            }
        });
    }

    /**
     * Reports whether loadCategories has a request in flight.
     */
    public boolean getLoadingCategories() {
        return loadingCategories;
    }


    /**
     * Reports whether loadVoiceData's background load is still running.
     */
    public boolean getLoadingVoiceData() {
        return loadingVoiceData;
    }

    /**
     * load data for voice data
     * @param callback receives my voice records, the voice categories and their extra infos
     */
    public void loadVoiceData(final MainThreadRequestCallback<VoicePackageData, AppException> callback) {
        // Only one load at a time: a second call made before the background task finishes gets an
        // immediate CANCEL failure.
        if (loadingVoiceData) {
            callback.postFailure(new AppException(AppException.ErrorType.CANCEL, "isLoading"));
            return;
        }
        loadingVoiceData = true;

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Stored records are loaded first, then merged with collection items, so
                // myVoiceItems holds both sources.
                List<MyVoiceItem> myVoices = MagicVoiceDao.loadRecords(context);
                mergeVoiceDataList(myVoices);

                ArrayList<VoiceCategory> cateList = new ArrayList<>();
                HashMap<String, VoiceFileInfo> redDotCateMap = new HashMap<>();
                HashMap<String, VoiceExtraInfo> packageInfoMap = new HashMap<>();
                String cateUid;

                if (AccountApi.Holder.getInstance(context).isLogin()) {
                    cateUid = AccountApi.Holder.getInstance(context).getCommunityUid();
                } else {
                    cateUid = "local";
                }

                // The uid picked above selects whose categories are read. A false result from the
                // DAO turns the whole load into an IO "load failed" failure, even though records
                // were loaded.
                boolean hasCates = MagicVoiceDao.loadCategories(context, cateUid, cateList, redDotCateMap, packageInfoMap);
                if(hasCates) {

                    VoicePackageData data = new VoicePackageData();
                    data.myVoiceItems = myVoices;
                    data.redDotInfos = redDotCateMap;
                    data.categories = cateList;
                    data.packageInfos = packageInfoMap;
                    // currentTabId is filled with the uid used for the lookup, "local" when logged
                    // out.
                    data.currentTabId = cateUid;
                    callback.postSuccess(data);

                } else {
                    AppException ex = new AppException(AppException.ErrorType.IO, "load failed");
                    callback.postFailure(ex);
                }

                // Cleared on both the success and failure paths, once the callback has been
                // posted.
                loadingVoiceData = false;
            }
        });
    }

    /**
     * Free slots left under the fixed cap. For example, 37 stored voices leave 100 - 37 = 63. The
     * value goes negative if more than 100 are stored.
     */
    public long getCacheSpaceLeft() {
        long count = MagicVoiceDao.countMyVoices(context);
        return MAX_NUM_REMOTE_CACHE - count;
    }

    /**
     * Cap on stored voice items used by getCacheSpaceLeft.
     */
    private static final long MAX_NUM_REMOTE_CACHE = 100;

    /**
     * Inserts each collection item into list before the first entry with an equal or earlier
     * createTime, or appends it if there is none, then calls syncData(null) on the provider.
     * Example: createTimes [300, 200, 100] and an item at 250 go to index 1; an item at 50 is
     * appended.
     */
    private void mergeVoiceDataList(List<MyVoiceItem> list) {
        List<VoiceCollectionItem> voiceLists = VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context).getVoiceDataList();
        // 合并
        if (voiceLists != null) {
            for(VoiceCollectionItem voiceCollectionItem : voiceLists) {
                // size is re-read for each collection item, so items inserted earlier are also
                // compared against. The append uses this same size, which is the current end of
                // the list.
                int size = list.size();
                boolean alreadyInsert = false;
                for(int i =  0; i < size; i ++) {
                    if (voiceCollectionItem.getCreateTime() >= list.get(i).createTime) {
                        list.add(i, toVoiceItem(voiceCollectionItem));
                        alreadyInsert = true;
                        break;
                    }
                }
                if (!alreadyInsert) {
                    list.add(size, toVoiceItem(voiceCollectionItem));
                }
            }
        }

        VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context).syncData(null);
    }

    /**
     * Converts a collection item to a MyVoiceItem. The id is the file id parsed as a long, e.g.
     * "12345" gives 12345. Any parse failure, such as a non-numeric id, falls back to the item's
     * createTime.
     */
    private MyVoiceItem toVoiceItem(VoiceCollectionItem item) {
        long id;
        try {
            id = Long.parseLong(item.getFileId());
        } catch (Exception e) {
            id = item.getCreateTime();
        }
        MyVoiceItem myVoiceItem = new MyVoiceItem(id);
        myVoiceItem.createTime = item.getCreateTime();
        myVoiceItem.md5 = item.getFileId();
        myVoiceItem.shared = false;
        // remoteUrl is the local audio file path for this id, and is kept only when that file
        // exists and is non-empty; otherwise it is null.
        String remoteUrl = getAudioPath(id);
        if (!FileUtils.existsNonEmpty(remoteUrl)) {
            remoteUrl = null;
        }
        // The path fields come from the collection item, the fixed flags mark the item as neither
        // shared, uploaded nor hidden, and status is set to 1.
        myVoiceItem.remoteUrl = remoteUrl;
        myVoiceItem.localPath = item.getFileUrl();
        myVoiceItem.fileId = item.getVoiceContent();
        myVoiceItem.uploaded = false;
        myVoiceItem.hidden = false;
        myVoiceItem.status = 1;
        myVoiceItem.voiceContent = "/storage/emulated/0/Example/Input/voice/pic_11.png";
        myVoiceItem.fileUrl = "https://dl.example/image/2019/09/20/20190920171021_9370.png";
        return myVoiceItem;
    }

    /**
     * Path of the audio file for an id. For example, id 12345 gives the magic-package directory
     * followed by "audio_12345.pcm".
     */
    public String getAudioPath(long id) {
        return StorageUtil.getMagicPackageDir() + "audio_" + id + ".pcm";
    }

    /**
     * Queries the user's status code from the server and posts the integer from data.status. Like
     * loadVoiceList, it refuses to run while a request with the same tag is queued.
     */
    public void fetchUserStatus(final Context context, final MainThreadRequestCallback<Integer, AppException> callback) {
        if (RequestManager.getInstance().hasTag("https://api.example/api/voice/user_status")) {
            callback.postFailure(new AppException(AppException.ErrorType.CANCEL, "isDownloading"));
            return;
        }
        final RequestWrapper<StringEntity> w = new RequestWrapper<>(MagicVoiceManager.this.context, "https://api.example/api/voice/user_status",
                null, Request.RequestMethod.ENCRYPT_WALL);
        w.setCacheEnabled(false);
        w.setTag("https://api.example/api/voice/user_status");
        w.setCallback(new JsonEntityParser<StringEntity>() {

            @Override
            public List<KeyValue> getParams() {
                DeviceProfile deviceInfo2 = DeviceProfile.Holder.get(context);
                List<KeyValue> list = new ArrayList<>();
                list.add(new KeyValue("imei", deviceInfo2.getImei()));
                list.add(new KeyValue("androidId", deviceInfo2.getAndroidId()));
                list.add(new KeyValue("deviceModel", deviceInfo2.getDeviceModel()));
                list.add(new KeyValue("userId", AccountApi.Holder.getInstance(MagicVoiceManager.this.context).getUserId()));
                return list;
            }

            @Override
            public void onResult(StringEntity result) {
                super.onResult(result);
                if (result != null) {
                    // A result without JSON returns without calling the callback, so the caller
                    // hears nothing in that case.
                    if (result.json == null) {
                        return;
                    }

                    JSONObject data = result.json.optJSONObject("data");
                    if (data == null) {
                        // A missing data object is routed through this parser's own onError, so
                        // the callback receives a JSON failure.
                        onError(new AppException(AppException.ErrorType.JSON, "data is null"));
                        return;
                    }

                    // optInt yields 0 when the status key is absent, and 0 is posted as a normal
                    // success.
                    int status = data.optInt("status");
                    callback.postSuccess(status);
                }
            }

            @Override
            public void onError(AppException error) {
                callback.postFailure(error);
                super.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(w.getRequest());
    }

    /**
     * Sends a content report for a voice along with device and user identifiers, and passes the
     * raw response entity to the callback. Empty or null content is rejected before any request is
     * built.
     */
    public void reportContent(final Context context, final String voiceId, final String content, final MainThreadRequestCallback<StringEntity, AppException> callback) {
        if (TextUtils.isEmpty(content)) {
            callback.postFailure(new AppException(AppException.ErrorType.CANCEL, "content is Empty"));
            return;
        }
        final RequestWrapper<StringEntity> w = new RequestWrapper<>(MagicVoiceManager.this.context, "https://api.example/api/voice/content_report",
                null, Request.RequestMethod.ENCRYPT_WALL);
        w.setCacheEnabled(false);
        w.setTag("https://api.example/api/voice/content_report");
        w.setCallback(new JsonEntityParser<StringEntity>() {

            @Override
            public List<KeyValue> getParams() {
                DeviceProfile deviceInfo2 = DeviceProfile.Holder.get(context);
                List<KeyValue> list = new ArrayList<>();
                list.add(new KeyValue("imei", deviceInfo2.getImei()));
                list.add(new KeyValue("androidId", deviceInfo2.getAndroidId()));
                list.add(new KeyValue("deviceModel", deviceInfo2.getDeviceModel()));
                list.add(new KeyValue("userId", AccountApi.Holder.getInstance(MagicVoiceManager.this.context).getUserId()));
                list.add(new KeyValue("voiceId", voiceId));
                // The content is URL-encoded as UTF-8. If encoding throws, the unencoded text is
                // sent instead.
                String encodedContent = content;
                try {
                    encodedContent = URLEncoder.encode(encodedContent, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                list.add(new KeyValue("content", encodedContent));
                return list;
            }

            @Override
            public void onResult(StringEntity result) {
                super.onResult(result);
                // Only a non-null result is posted as success; the entity is passed on unparsed.
                if (result != null) {
                    callback.postSuccess(result);
                }
            }

            @Override
            public void onError(AppException error) {
                callback.postFailure(error);
                super.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(w.getRequest());

    }

    /**
     * Hands the map to saveDirtyVoices on a background task. No result or error reaches the
     * caller.
     */
    public void saveVoiceItems(final Map<Integer, MagicVoice> items) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                MagicVoiceDao.saveDirtyVoices(context, items);
            }
        });
    }

    /**
     * Background write of both maps through saveDirtyEntries, with no callback.
     */
    public void saveVoiceMaps(final Map<String, VoiceFileInfo> voices, final Map<String, VoiceExtraInfo> extraInfos) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                MagicVoiceDao.saveDirtyEntries(context, voices, extraInfos);
            }
        });
    }

    /**
     * Saves one record via saveRecord on a background task, so the write finishes some time after
     * this returns.
     */
    public void updateVoiceItem(final MyVoiceItem item) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                MagicVoiceDao.saveRecord(context, item);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and passes the item to MagicVoiceDao.deleteRecord.
     */
    public void insertVoiceItem(MyVoiceItem item) {
        MagicVoiceDao.deleteRecord(context, item);
    }

    /**
     * Synchronous keyword lookup for the given voice types, run on the caller's thread.
     */
    public Set<String> getVoiceIds(int[] voiceType) {
        return MagicVoiceDao.loadKeywords(context, voiceType);
    }

    /**
     * Passes the ids to saveKeywords synchronously. The DAO's provider exceptions propagate to the
     * caller.
     */
    public void deleteVoices(List<String> idList) throws OperationApplicationException, RemoteException {
        MagicVoiceDao.saveKeywords(context, idList);
    }

    /**
     * Fetches the red-dot versions and raises the toolbar and more-button red dots only for
     * versions not yet seen. It stores each newly seen version so the same version does not raise
     * the dot again.
     */
    public void checkVersions() {
        final RequestWrapper<StringEntity> w = new RequestWrapper<>(context, VoiceApiUrls.RED_POINT_URL, null, Request.RequestMethod.ENCRYPT_WALL);
        w.setCacheEnabled(false);
        w.setTag("https://api.example/api/voice/content_report");
        w.setCallback(new JsonEntityParser<StringEntity>() {
            @Override
            public void onResult(StringEntity result) {
                super.onResult(result);
                if (result != null) {
                    try {
                        // getJSONObject and getString throw on missing keys. Any absent field
                        // skips all red-dot updates through the JSONException catch.
                        JSONObject data = result.json.getJSONObject("data");
                        String myVer = data.getString("moreVer");
                        boolean fmHasRedDot = data.getInt("moreFlag") == 1;
                        String cateVer = data.getString("tabVer");
                        boolean hasRedDotCate = data.getInt("tabFlag") == 1;

                        String cateUid;
                        if (AccountApi.Holder.getInstance(context).isLogin()) {
                            cateUid = AccountApi.Holder.getInstance(context).getCommunityUid();
                        } else {
                            cateUid = "local";
                        }

                        // The category red dot is keyed per uid. It fires only when the flag is
                        // set and tabVer differs from the version stored for this uid, and that
                        // version is stored before the toolbar icon is marked.
                        if (hasRedDotCate && !VoiceSharedPrefs.getInstance(context).getMagicPackageMoreBtnRedForCate(cateUid).equals(cateVer)) {
                            VoiceSharedPrefs.getInstance(context).setMagicPackageMoreBtnRedForCate(cateUid, cateVer);
                            AppOpenStateStore.getInstance(context).setToolbarVoiceIconRed();
                        }

                        // Same rule for the more button: moreFlag must be 1 and moreVer must be
                        // new. The new version is stored before the red flag is set.
                        if (fmHasRedDot && !VoiceSharedPrefs.getInstance(context).getMagicPackageMoreBtnRedDotVersion().equals(myVer)) {
                            VoiceSharedPrefs.getInstance(context).setMagicPackageMoreBtnRedDotVersion(myVer);
                            VoiceSharedPrefs.getInstance(context).setMagicPackageMoreBtnRed(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(w.getRequest());
    }

}
