/*
 * Talks to the quick-phrase server and keeps the local phrase store and the red-dot settings in
 * step with it. The asynchronous methods each build a RequestWrapper whose tag is its endpoint URL
 * and queue it on RequestManager, and most first return early when a request with that tag is
 * already queued. The synchronous methods open the HttpURLConnection themselves and parse the
 * response on the calling thread. loadCategories is the main entry point: it picks the default or
 * user category list by login state. The handler's parseResult then runs parseCategoryList, which
 * compares the server list with the cached categories, downloads changed details, writes the
 * differences through QuickPhraseDao and only then lets the callback receive the list.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.quickphrase.category.Category;
import com.tencent.qqpinyin.quickphrase.category.Word;
import com.tencent.qqpinyin.quickphrase.category.WordPackage;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseDao;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestHandler;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; calls on any instance share only the RequestManager tag registry,
 * SettingsManager, QuickPhraseDao and the account state.
 */
public class QuickPhraseApi {

    //加载快捷短语红点信息
    public void fetchRedPoint(){
        // Returns without doing anything, and without calling any callback, when RequestManager
        // already holds a request tagged with this URL; the same URL is set as the tag below so
        // that later calls see it.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/red_point"))
            return;
        // parseResult is routed to processEntity so that the settings are written while the
        // response is parsed, before onResult runs; onResult and onError only pass through to the
        // base class.
        AbstractResponseHandler<StringEntity> handler = new AbstractResponseHandler<StringEntity>(){

            @Override
            public void onResult(StringEntity data) {
                notifyResult(data);
            }

            @Override
            public StringEntity parseResult(StringEntity T) throws AppException {
                return processEntity(T);
            }

            @Override
            protected StringEntity parseString(String text) throws AppException {
                return parseStringEntity(text);
            }

            // Wraps the raw body in a StringEntity via readFromJson; malformed JSON leaves as an
            // AppException of type JSON instead of a JSONException.
            protected StringEntity parseStringEntity(String text) throws AppException {

                StringEntity stringEntity = new StringEntity();
                try {
                    JSONObject jo = new JSONObject(text);
                    stringEntity.readFromJson(jo);
                    return stringEntity;
                } catch (JSONException e) {
                    throw new AppException(AppException.ErrorType.JSON, e.getMessage());
                }

            }

            public StringEntity processEntity(StringEntity entity) throws AppException {
                JSONObject json = entity.json;
                // A missing JSON object is an IO error and a non-zero code is a SERVER error
                // carrying the server's msg; optInt yields 0 when code is absent, so a body
                // without code passes this check.
                if(json == null){
                    throw new AppException(AppException.ErrorType.IO, "空数据");
                }
                int status = json.optInt("code");
                String msg = json.optString("msg");
                if(0 != status){
                    throw new AppException(AppException.ErrorType.SERVER, msg);
                }
                // Red dots are set only when the server's ver differs from the stored one. For
                // example, stored "3" and received "4" with toolRedPoint 1 saves "4" and sets
                // toolbar dot 21; a second response with "4" changes nothing even if the flags are
                // still 1. A missing data object makes data.optString throw, and the catch reports
                // that as an IO parse error.
                try {
                    JSONObject data = entity.json.optJSONObject("data");
                    String ver = data.optString("ver");
                    String oldVer = SettingsManager.getInstance().getQuickPhraseVersion();
                    if(!oldVer.equals(ver)){
                        SettingsManager.getInstance().setQuickPhraseVersion(ver);
                        int redPoint = data.optInt("toolRedPoint");
                        if(1 == redPoint){
                            SettingsManager.getInstance().setToolbarRedDot(21, true);
                        }
                        redPoint = data.optInt("shopRedPoint");
                        if(1 == redPoint){
                            SettingsManager.getInstance().setShopRedPoint(true);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    throw new AppException(AppException.ErrorType.IO, "解析错误");
                }
                // Only reached after the checks and settings writes succeed; returns what the base
                // class's parseResult yields for the entity.
                return super.parseResult(entity);
            }

            public void notifyResult(StringEntity stringEntity){
                super.onResult(stringEntity);
            }

            @Override
            public void onError(AppException exception) {
                super.onError(exception);
            }
        };

        // Sent without post data or a RequestMethod, unlike the other endpoints here; caching is
        // disabled and UTF-8 is set, as for every request in this class.
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/red_point", null);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/red_point");
        wrapper.setCallback(handler);
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    //加载默认的分类列表
    public void fetchDefaultCategories(final MainThreadRequestCallback<List<Category>, AppException> callback){
        // Skipped silently while a default-category request is queued, so the callback of the
        // skipped call is never invoked.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/default_category"))
            return;
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {

            // Carries the parsed list from parseResult to onResult, because parseResult has to
            // return the StringEntity itself.
            private List<Category> categories;

            @Override
            public void onResult(StringEntity data) {
                deliverCategories(data);
            }

            @Override
            public StringEntity parseResult(StringEntity T) throws AppException {
                return processEntity(T);
            }

            public StringEntity processEntity(StringEntity entity) throws AppException {
                // parseCategoryList does network and database work here; any AppException it
                // throws, including the CANCEL one for "nothing changed", leaves categories unset
                // and skips the base parseResult.
                categories = parseCategoryList(entity);
                return super.parseResult(entity);
            }

            public void deliverCategories(StringEntity entity){
                // The callback gets the list before the base class's onResult runs.
                callback.postSuccess(categories);
                super.onResult(entity);
            }

            @Override
            public void onError(AppException exception) {
               // Failures, including the CANCEL "no update" case from parseCategoryList, reach the
               // caller through postFailure before the base onError.
               callback.postFailure(exception);
                super.onError(exception);
            }
        };
        // Uses the ENCRYPT_WALL request method, like the other calls below except fetchRedPoint
        // and publishUserPhrases.
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/default_category", null, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/default_category");
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        wrapper.setCallback(handler);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    //加载用户的分类列表
    public void fetchUserCategories(final MainThreadRequestCallback<List<Category>, AppException> callback){
        // Same flow as fetchDefaultCategories against the user-category URL, but with no hasTag
        // check, so each call queues a request even when one is already pending.
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {

            private List<Category> categories;

            @Override
            public void onResult(StringEntity data) {
                deliverCategories(data);
            }

            @Override
            public StringEntity parseResult(StringEntity T) throws AppException {
                return processEntity(T);
            }

            public StringEntity processEntity(StringEntity entity) throws AppException {
                categories = parseCategoryList(entity);
                return super.parseResult(entity);
            }

            public void deliverCategories(StringEntity entity){
                callback.postSuccess(categories);
                super.onResult(entity);
            }

            @Override
            public void onError(AppException exception) {
                callback.postFailure(exception);
                super.onError(exception);
            }
        };
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/user_category", null, Request.RequestMethod.ENCRYPT_WALL);
        // The tag is what fetchUserCategoriesOnce tests, so a pending request from either method
        // blocks that one.
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/user_category");
        wrapper.setCallback(handler);
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public void fetchUserCategoriesOnce(final MainThreadRequestCallback<List<Category>, AppException> callback) {
        // Unlike fetchUserCategories, this only parses cateList and never consults or updates the
        // local cache, so it can't end in the CANCEL "no update" failure.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/user_category"))
            return;
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {

            // Starts empty for each call because a new handler is made per request; each entry is
            // appended with its array position as the index.
            List<Category> categories = new ArrayList<>();

            @Override
            public void onResult(StringEntity data) {
                deliverCategories(data);
            }

            @Override
            public StringEntity parseResult(StringEntity T) throws AppException {
                return processEntity(T);
            }

            public StringEntity processEntity(StringEntity entity) throws AppException {
                try {
                    // A missing cateList makes cateArray null, and the resulting exception is
                    // reported as an IO parse error.
                    JSONArray cateArray = entity.json.optJSONArray("cateList");
                    for(int i = 0; i < cateArray.length(); i++){
                        JSONObject o = cateArray.optJSONObject(i);
                        Category category = Category.fromJson(o, i);
                        categories.add(category);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    throw new AppException(AppException.ErrorType.IO, "解析错误");
                }
                return super.parseResult(entity);
            }

            public void deliverCategories(StringEntity entity){
                callback.postSuccess(categories);
                super.onResult(entity);
            }

            @Override
            public void onError(AppException exception) {
                callback.postFailure(exception);
                super.onError(exception);
            }
        };
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/user_category", null, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/user_category");
        wrapper.setCallback(handler);
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    //获取用户分类的短语, 同步方法，加载快捷短语用
    public Category fetchMineDetail() throws AppException {
        // Builds the user's own category with id 0L, one of the two ids that parseCategoryList
        // treats as the user's category when it is absent from the server list.
        final Category category = new Category();
        category.categoryId = 0L;
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/mine_detail", null, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/mine_detail");
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {};
        wrapper.setCallback(handler);
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        // The connection is opened and parsed here on the calling thread, so the request is never
        // added to RequestManager and this call blocks until the response is read; AppExceptions
        // from parseResponse propagate unchanged.
        HttpURLConnection connection = HttpConnector.openConnection(wrapper.getRequest(), null);
        StringEntity entity = (StringEntity) wrapper.getRequest().callback.parseResponse(connection, wrapper.getRequest());
        try {
            JSONObject jo = entity.json;
            // The version comes from userVer and every package is tagged with category id -1L.
            // Words are flattened into category.words, each linked to its package by typeId: two
            // packages with 3 and 1 words give 2 packages and 4 words.
            category.version = jo.optLong("userVer");
            JSONArray typeList = jo.optJSONArray("typeList");
            for(int i = 0; i < typeList.length(); i++){
                JSONObject tl = typeList.optJSONObject(i);
                WordPackage wordPackage = WordPackage.fromJson(tl, i, -1L);
                category.packages.add(wordPackage);
                JSONArray wordList = tl.optJSONArray("wordList");
                for(int j = 0; j < wordList.length(); j++){
                    JSONObject wl = wordList.optJSONObject(j);
                    Word word = Word.fromJson(wl, wordPackage.typeId);
                    category.words.add(word);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new AppException(AppException.ErrorType.IO, "解析错误");
        }
        return category;
    }

    //获取分类里的短语，同步方法
    public Category fetchCategoryDetail(Category category) throws AppException {
        // Posts the category's cateId and blocks until the full detail is read.
        List<KeyValue> postData = new ArrayList<>();
        postData.add(new KeyValue("cateId", category.categoryId));
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/category_detail", postData, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/category_detail");
        wrapper.setCacheEnabled(false);
        // Both parseString and parseDataEntity go through the base class's parseDataEntity, and
        // the raw body in entity.text is parsed below.
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {
            @Override
            protected StringEntity parseString(String text) throws AppException {
                return parseStringEntity(text);
            }

            @Override
            protected StringEntity parseDataEntity(String response) throws AppException {
                return parseStringEntity(response);
            }

            protected StringEntity parseStringEntity(String text) throws AppException{
                return (StringEntity) super.parseDataEntity(text);
            }
        };
        wrapper.setCallback(handler);
        HttpURLConnection connection = HttpConnector.openConnection(wrapper.getRequest(), null);
        StringEntity entity = (StringEntity) wrapper.getRequest().callback.parseResponse(connection, wrapper.getRequest());
        try {
            // Replaces the local reference with a new Category built from the response; only the
            // index is taken from the argument, and the argument object itself is not modified
            // here.
            category = parseCategoryDetail(entity.text, category.index);
        } catch (Exception e){
            e.printStackTrace();
            throw new AppException(AppException.ErrorType.IO, "解析错误");
        }
        return category;
    }

    //解析categoryDetail
    public static Category parseCategoryDetail(String body, int index) throws Exception {
        Category category;
        try {

            // Any exception while parsing, including a missing typeList or wordList, is rethrown
            // as an AppException of type IO, so callers only see AppException despite the throws
            // clause.
            JSONObject jo = new JSONObject(body);
            category = Category.fromJson(jo, index);
            JSONArray typeList = jo.optJSONArray("typeList");
            for(int i = 0; i < typeList.length(); i++){
                JSONObject tl = typeList.optJSONObject(i);
                // Packages are linked to the parsed category's id and words to their package's
                // typeId, and all words of all packages go into the one category.words list.
                WordPackage wordPackage = WordPackage.fromJson(tl, i, category.categoryId);
                category.packages.add(wordPackage);
                JSONArray wordList = tl.optJSONArray("wordList");
                for(int j = 0; j < wordList.length(); j++){
                    JSONObject wl = wordList.optJSONObject(j);
                    Word word = Word.fromJson(wl, wordPackage.typeId);
                    category.words.add(word);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new AppException(AppException.ErrorType.IO, "解析错误");
        }
        return category;
    }

    //增加用户的短语
    public void addUserTypeAsync(String typeIds, JsonDataParser<StringEntity> handler){
        // The caller's handler receives the result; nothing is sent and the handler is not called
        // when an add-type request is already queued.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/user_add_type"))
            return;
        List<KeyValue> postData = new ArrayList<>();
        postData.add(new KeyValue("typeIds", typeIds));
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/user_add_type", postData, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/user_add_type");
        wrapper.setCallback(handler);
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public void addUserType(String typeIds) throws AppException {
        // The blocking version sends through HttpConnector, not RequestManager, so the hasTag
        // check only sees requests queued by addUserTypeAsync.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/user_add_type"))
            return;
        List<KeyValue> postData = new ArrayList<>();
        postData.add(new KeyValue("typeIds", typeIds));
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/user_add_type", postData, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/user_add_type");
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {};
        wrapper.setCallback(handler);
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        Request request = wrapper.getRequest();
        HttpURLConnection connection = HttpConnector.openConnection(request, null);
        // The parsed result is discarded: success means parseResponse returned without throwing,
        // and any AppException reaches the caller.
        request.callback.parseResponse(connection, request);
    }

    //删除或者重新排序分类
    public boolean deleteAndSortCategories(String cateIds, String newOrder) {
        // Returns false without sending anything while either a delete or a sort request is
        // queued.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/user_del_cate") ||
                RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/user_sort_cate"))
            return false;
        List<KeyValue> postData = new ArrayList<>();
        postData.add(new KeyValue("cateIds", cateIds));
        RequestWrapper delWrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/user_del_cate", postData, Request.RequestMethod.ENCRYPT_WALL);
        delWrapper.setTag("https://android.api.quickphrase.example/api/quick_word/user_del_cate");
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {};
        delWrapper.setCallback(handler);
        delWrapper.setCacheEnabled(false);
        delWrapper.setCharset("UTF-8");
        // A fresh list, so the list already handed to delWrapper is not changed; the sort call
        // also sends its value under the cateIds key.
        postData = new ArrayList<>();
        postData.add(new KeyValue("cateIds", newOrder));
        RequestWrapper sortWrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/user_sort_cate", postData, Request.RequestMethod.ENCRYPT_WALL);
        sortWrapper.setTag("https://android.api.quickphrase.example/api/quick_word/user_sort_cate");
        handler = new JsonDataParser<StringEntity>() {};
        sortWrapper.setCallback(handler);
        sortWrapper.setCacheEnabled(false);
        sortWrapper.setCharset("UTF-8");
        // Delete runs before sort, and each is skipped when its string is empty, so two empty
        // strings still return true. If delete fails, sort is never sent and false is returned; if
        // sort fails after delete succeeded, false is returned although the deletion was already
        // sent.
        try {
            if(!TextUtils.isEmpty(cateIds)){
                HttpURLConnection connection = HttpConnector.openConnection(delWrapper.getRequest(), null);
                delWrapper.getRequest().callback.parseResponse(connection, delWrapper.getRequest());
            }
            if(!TextUtils.isEmpty(newOrder)){
                HttpURLConnection connection = HttpConnector.openConnection(sortWrapper.getRequest(), null);
                sortWrapper.getRequest().callback.parseResponse(connection, sortWrapper.getRequest());
            }
            return true;
        } catch (AppException e) {
            e.printStackTrace();
            return false;
        }
    }

    public RequestWrapper publishUserPhrases(String typeName, String typeDetail, List<PhraseData> phrases,
                                             RequestHandler<StringEntity> handler) {
        // Returns null instead of a wrapper when a publish request is already queued, so callers
        // must check before using the result.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/user_publish"))
            return null;
        List<KeyValue> postData = new ArrayList<>();
        postData.add(new KeyValue("typeName", typeName));
        JSONArray array = new JSONArray();
        // Each phrase becomes an object holding only its name under wordContent; a phrase whose
        // put throws JSONException is left out of the array.
        for(int i = 0; i < phrases.size(); i++){
            PhraseData data = phrases.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("wordContent", data.getName());
                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        postData.add(new KeyValue("typeLabel", typeDetail));
        postData.add(new KeyValue("wordList", array));
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/user_publish", postData,
                Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/user_publish");
        wrapper.setCallback(handler);
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        // Reports progress with equal current and total values before the request is queued.
        wrapper.notifyProgress(5000, 5000);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
        // The wrapper is returned so the caller keeps a handle on the queued request.
        return wrapper;
    }

    // 当登陆时，加载用户分类短语，否则加载默认分类短语
    public void loadCategories(final MainThreadRequestCallback<List<Category>, AppException> callback){

        // Login is checked once per call: logged-out users get the default list and logged-in
        // users get their own list, both ending in parseCategoryList.
        if(!AccountApi.Holder.getInstance(AppContextHolder.getInstance().getContext()).isLogin()){
            fetchDefaultCategories(callback);
        } else{
            fetchUserCategories(callback);
        }

    }

    //解析短语
    private List<Category> parseCategoryList(StringEntity entity) throws AppException {
        try {
            // Any failure while reading cateList becomes an IO parse error before the cache is
            // read.
            ArrayList<Category> categories = new ArrayList<>();
            try {
                JSONArray cateArray = entity.json.optJSONArray("cateList");
                for(int i = 0; i < cateArray.length(); i++){
                    JSONObject o = cateArray.optJSONObject(i);
                    Category category = Category.fromJson(o, i);
                    categories.add(category);
                }
            } catch (Exception e){
                e.printStackTrace();
                throw new AppException(AppException.ErrorType.IO, "解析错误");
            }
            // The cache key is the user id when logged in and the literal string "null" otherwise,
            // so all logged-out states share one cached set.
            String id = AccountApi.Holder.getInstance(AppContextHolder.getInstance().getContext()).isLogin() ?
                    AccountApi.Holder.getInstance(AppContextHolder.getInstance().getContext()).getUserId() : "null";
            List<Category> cachedCategories = QuickPhraseDao.loadCategories(AppContextHolder.getInstance().getContext(), id);
            List<Category> removeCates = new ArrayList<>();
            Category cateMine = null;
            // indexOf relies on Category.equals. A cached category absent from the server list is
            // removed, except one with id 0 or 1, which becomes cateMine; if several match, the
            // last one wins.
            for(Category category : cachedCategories){
                if(categories.indexOf(category) < 0){
                    if(category.categoryId == 0L || category.categoryId == 1L){
                        cateMine = category;
                    } else
                        removeCates.add(category);
                }
            }
            // When no such category is cached, a fresh one with id 0 stands in, so its version is
            // compared with the server's mine version below.
            if(null == cateMine){
                cateMine = new Category();
                cateMine.categoryId = 0L;
            }

            List<Category> newCates = new ArrayList<>();   //新增的短语或版本更新后的短语
            List<Category> updateCates = new ArrayList<>(); //只是顺序改变的短语
            // Example: cached A(v1,index 0), B(v2,index 1), C; server B(v2,index 0), A(v3,index
            // 1). A goes to newCates because its version changed, B goes to updateCates because
            // only its index changed, and C, unless its id is 0 or 1, is already in removeCates.
            for(Category category : categories){
                int i = cachedCategories.indexOf(category);
                if(i >= 0){
                    Category cated = cachedCategories.get(i);
                    if(cated.version != category.version){
                        newCates.add(category);
                    } else if(cated.index != category.index){
                        updateCates.add(category);
                    }
                } else {
                    newCates.add(category);
                }
            }
            ArrayList<Category> changeCates = new ArrayList<>();
            // Each new or re-versioned category is fetched in full, one blocking request at a
            // time; a failure aborts the whole sync before anything is written.
            if(!newCates.isEmpty()){
                for(Category category : newCates)
                    changeCates.add(fetchCategoryDetail(category));
            }
            // Logged-in users also get their own category, added only when its version differs
            // from the cached one.
            if(AccountApi.Holder.getInstance(AppContextHolder.getInstance().getContext()).isLogin()){
                Category mine = fetchMineDetail();
                if(mine.version != cateMine.version)
                    changeCates.add(mine);
            }
            // With nothing to add, remove or reorder, a CANCEL error is thrown, so "up to date"
            // reaches the callbacks as a failure and the database is left untouched.
            if(changeCates.isEmpty() && removeCates.isEmpty() && updateCates.isEmpty()){
                throw new AppException(AppException.ErrorType.CANCEL, "无更新");
            }
            // All changes are written in one call and the server list, not the merged cache, is
            // returned.
            QuickPhraseDao.applyPhraseChanges(AppContextHolder.getInstance().getContext(), changeCates, removeCates, updateCates);
            return categories;
        } catch (AppException e){
            // AppExceptions, including CANCEL and download errors, are rethrown as they are; any
            // other exception becomes an IO error.
            e.printStackTrace();
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            throw new AppException(AppException.ErrorType.IO, "解析出错");
        }
    }

    //下载短语主题
    public void cacheSmallDetail(Context context, String typeId) throws AppException {
        // Blocking download of one phrase package by typeId; returns silently, with no error, when
        // a request with the same tag is queued.
        if(RequestManager.getInstance().hasTag("https://android.api.quickphrase.example/api/quick_word/small_detail_for_client"))
            return;
        List<KeyValue> postData = new ArrayList<>();
        postData.add(new KeyValue("typeId", typeId));
        RequestWrapper wrapper = new RequestWrapper<StringEntity>(QQPYInputMethodApplication.getApplictionContext(),
                "https://android.api.quickphrase.example/api/quick_word/small_detail_for_client", postData, Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setTag("https://android.api.quickphrase.example/api/quick_word/small_detail_for_client");
        wrapper.setCacheEnabled(false);
        wrapper.setCharset("UTF-8");
        JsonDataParser<StringEntity> handler = new JsonDataParser<StringEntity>() {};
        wrapper.setCallback(handler);
        wrapper.notifyProgress(5000, 5000);
        HttpURLConnection connection = HttpConnector.openConnection(wrapper.getRequest(), null);
        StringEntity entity = (StringEntity) wrapper.getRequest().callback.parseResponse(connection, wrapper.getRequest());
        try {
            // The package is given category id 1L, one of the ids parseCategoryList keeps as the
            // user's own category. Unlike parseCategoryDetail, its words are attached to the
            // package itself.
            WordPackage wordPackage = WordPackage.fromJson(entity.json, 0, 1L);
            JSONArray wordList = entity.json.optJSONArray("wordList");
            for(int i = 0; i < wordList.length(); i++){
                JSONObject wl = wordList.optJSONObject(i);
                Word word = Word.fromJson(wl, wordPackage.typeId);
                wordPackage.words.add(word);
            }
            // Saved only after every word parses; a missing wordList or a parse failure is
            // reported as an IO error and nothing is saved.
            QuickPhraseDao.saveTheme(context, wordPackage);
        } catch (Exception e){
            e.printStackTrace();
            throw new AppException(AppException.ErrorType.IO, "解析错误");
        }
    }
}
