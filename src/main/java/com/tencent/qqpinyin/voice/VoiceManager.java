/*
 * Finds voice clips that match keywords in the text around the cursor and shows them in an
 * action-bar panel. A lazily created single instance loads the keyword set from local storage on a
 * background task and calls fetchKeywords when that set is empty; fetchKeywords downloads the
 * list, saves it encrypted, and then swaps in a new set and filter. searchAroundCursor builds a
 * context string and hands it to search, which cancels the previous search request by tag,
 * extracts a keyword, and sends a request. The callback drops any response whose text no longer
 * equals currentKeyword. bindView must run before the panel methods, because it creates
 * actionBarHelper.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpTabHelper;
import com.tencent.qqpinyin.util.CryptoUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.magicvoice.VoiceDbHelper;
import com.tencent.qqpinyin.widget.keyboard_actionbar.KeyboardActionbarViewGroup;
import com.tencent.qqpinyin.widget.keyboard_actionbar.MagicVoicePanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魔音管理类：关键字的加载、更新与检索
 */
public class VoiceManager {
    /**
     * Also used as the request tag, so the hasTag check in fetchKeywords allows only one
     * dictionary request to be pending at a time.
     */
    private static final String dicUrl = CommunityUrls.apiHost + "/api/qqinput/magic/voice/dic";
    /**
     * Used as the tag for search requests, so search, cancelSearch and removeActionBar can cancel
     * an in-flight search by this value.
     */
    private static final String searchUrl = CommunityUrls.apiHost + "/api/qqinput/magic/voice/search";
    /**
     * Keyword extracted by the last response that parsed successfully; search skips a new request
     * when the extracted word equals it, and resets it to "" when nothing matches.
     */
    public String lastMatched = "";
    /**
     * Counts search attempts that reach keyword extraction while both tabs are shown; errorCount
     * counts the misses and failures among them; reportCounts sends both and resets them.
     */
    int matchCount = 0;
    int errorCount = 0;
    /**
     * Cleaned text of the most recent search; callbacks compare it with their own text so that
     * responses to older text are dropped.
     */
    String currentKeyword = "";
    private Context context;
    private VoiceDbHelper voiceStore;
    private static VoiceManager instance = null;
    private SkinComponents skinView;
    private MagicVoicePanel actionBarHelper;
    /**
     * Raw, uncleaned text of the most recent search, returned by getKeyword.
     */
    private String keyword;

    /**
     * Replaced as a whole by loadKeywords and by the dictionary callback rather than modified in
     * place; while it is empty, search does not run.
     */
    Set<String> keywords = new HashSet<>();
    /**
     * Number of characters read on each side of the cursor; starts at 10 and is replaced by the
     * count reported by loadKeyWords when that count is positive.
     */
    public int contextLength = 10;
    // 关键词过滤器
    KeywordFilter keywordMatcher;

    /**
     * The first call runs the constructor, which starts the background keyword load, so matching
     * may find nothing until that task finishes.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    private VoiceManager() {
        context = QQPYInputMethodApplication.getApplictionContext();
        voiceStore = new VoiceDbHelper(context);
        keywordMatcher = new KeywordFilter();
        // 从本地刷新关键字
        loadKeywords();
    }

    /**
     * Each call replaces the panel with a new MagicVoicePanel; cancelSearch, isShowingResults and
     * search use actionBarHelper without a null check, so this must be called first.
     */
    public void bindView(SkinComponents skinView) {
        this.skinView = skinView;
        actionBarHelper = new MagicVoicePanel();
    }

    /**
     * 在光标周围搜索
     */
    public void searchAroundCursor(int offset, int width, int selStart, int selEnd) {

        // Nothing to read from or show into until a view is bound.
        if (skinView == null) {
            return;
        }
        // 如果已经有选中内容了, 则不再进行悬浮
        if (selStart >= 0 && selEnd >= 0 && selEnd > selStart) {
            return;
        }

        // 光标之前的文本
        String str = skinView.getInputController().getTextBeforeCursorOrEmpty(contextLength);
        // 光标之后的文本
        String moreStr = skinView.getInputController().getTextAfterCursorOrEmpty(contextLength);
        // Joins the text before the cursor, any selected text the connection reports, and the text
        // after the cursor with no separator; for example, "good" before and "night" after with no
        // selection gives "goodnight".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            builder.append(str);
        }

        InputConnection inputConnection = skinView.getInputController().getInputConnection();
        if (inputConnection != null) {
            // Flag 0 asks for the selected text without style spans.
            CharSequence selectionText = inputConnection.getSelectedText(0);
            if (!TextUtils.isEmpty(selectionText)) {
                builder.append(selectionText);
            }
        }
        if (!TextUtils.isEmpty(moreStr)) {
            builder.append(moreStr);
        }
        search(builder.toString());
    }

    /**
     * Switches the action bar to the panel before setting the list, so the items appear in the
     * visible panel.
     */
    public void showResults(List<MagicVoiceItem> results) {
        if (skinView == null) {
            return;
        }
        KeyboardActionbarViewGroup actionBar = (KeyboardActionbarViewGroup) skinView.getAnimator().getActionBarView();
        actionBar.showView(actionBarHelper);
        actionBarHelper.setVoiceList(results);
    }

    /**
     * Shows the panel in its loading state; search calls this just before sending a request when
     * both tabs are shown.
     */
    public void hideActionBar() {
        if (skinView == null) {
            return;
        }
        KeyboardActionbarViewGroup actionBar = (KeyboardActionbarViewGroup) skinView.getAnimator().getActionBarView();
        if (actionBar == null) {
            return;
        }
        actionBar.showView(actionBarHelper);
        actionBarHelper.showLoading();
    }

    /**
     * Shows the panel's empty state; network callbacks may call this, so off the main looper the
     * work is posted to the action bar's thread.
     */
    public void showActionBar() {
        KeyboardActionbarViewGroup actionBar = (KeyboardActionbarViewGroup) skinView.getAnimator().getActionBarView();
        if (actionBar == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            actionBar.showView(actionBarHelper);
            actionBarHelper.showEmptyState();
        } else {
            actionBar.post(new Runnable() {
                @Override
                public void run() {
                    actionBar.showView(actionBarHelper);
                    actionBarHelper.showEmptyState();
                }
            });
        }
    }

    /**
     * Cancels any pending search before hiding the panel, so a late response cannot fill a panel
     * that is already hidden.
     */
    public void removeActionBar() {
        if (skinView == null) {
            return;
        }
        if (RequestManager.getInstance().hasTag(searchUrl)) {
            RequestManager.getInstance().cancelByTag(searchUrl);
        }
        KeyboardActionbarViewGroup actionBar = (KeyboardActionbarViewGroup) skinView.getAnimator().getActionBarView();
        actionBar.hideView(actionBarHelper);
    }

    /**
     * 用户打字时，取消当前的检索
     */
    public void cancelSearch() {
        // Cancels both the network request and the panel's own pending task.
        if (RequestManager.getInstance().hasTag(searchUrl)) {
            RequestManager.getInstance().cancelByTag(searchUrl);
        }
        actionBarHelper.cancelPendingTask();
    }

    public boolean isShowingResults() {
        // Reports the panel's empty-state flag, not whether any result items are present.
        return actionBarHelper.isEmptyShown();
    }

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    /**
     * 上报匹配和失败次数
     */
    public void reportCounts() {
        // Skips logging when there is nothing to report; otherwise logs, for example, matchCount 3
        // and errorCount 1 as {"matchCount":3,"errorCount":1} under key c176, then resets both.
        if (matchCount == 0 && errorCount == 0)
            return;

        JSONObject object = new JSONObject();
        try {
            object.put("matchCount", matchCount);
            object.put("errorCount", errorCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingbackLogger.logKeyValue("c176", object.toString());
        matchCount = 0;
        errorCount = 0;
    }

    /**
     * 根据光标周围的关键字搜索相应的语音
     */
    public void search(final String keyword) {
        // Whitespace is removed and invalid characters are stripped; this cleaned form is used for
        // matching, request params and staleness checks.
        String words = StringHelper.stripInvalidChars(StringHelper.removeWhitespace(keyword));
        // 记录原始文本
        this.keyword = keyword;
        // 如果有之前的请求，则取消
        if (RequestManager.getInstance().hasTag(searchUrl)) {
            // Cancellation happens before any early return, so any change of text, even to empty,
            // drops the older request.
            RequestManager.getInstance().cancelByTag(searchUrl);
        }
        currentKeyword = words;
        // Tests the raw text, so whitespace-only text still goes on to the later checks.
        if (keyword.isEmpty()) {
            removeActionBar();
            return;
        }
        // 关键字集合为空，则不能搜
        if (keywords.isEmpty()) {
            // Without a keyword set, nothing can match, so the panel is dismissed.
            actionBarHelper.dismiss(false);
            return;
        }
        // 判断网络连接状况
        if (!UpdateService.isConnected(context)) {
            // Offline: returns without changing the panel or the counters.
            return;
        }

        // Returns "" when no known keyword is found in the cleaned text.
        String word = keywordMatcher.extractKeywords(words);
        // 统计匹配次数
        if (ExpTabHelper.isBothTabsShown()) {
            matchCount++;
        }
        // 如果关键字没有匹配到 则不搜索
        if (word.isEmpty()) {
            if (ExpTabHelper.isBothTabsShown()) {
                showActionBar();
                errorCount++;
            } else {
                removeActionBar();
            }
            lastMatched = "";
            return;
        }
        // 如果跟上次匹配的串一样，则不搜索
        if (word.equals(lastMatched)) {
            // 重新上报一次检索结果
            actionBarHelper.reportSearch(words,actionBarHelper.getVoiceCount());
            return;
        }

        if (ExpTabHelper.isBothTabsShown()) {
            hideActionBar();
        }

        // Parameters are passed as null here; the callback's getParams supplies the cleaned text
        // instead.
        final RequestWrapper wrapper = new RequestWrapper<>(context, searchUrl, null,
                Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(searchUrl);
        // Values passed to the request wrapper unchanged.
        wrapper.notifyProgress(4000, 4000);
        // 请求体的 charset
        wrapper.setPostContent("UTF-8");
        wrapper.setCallback(new JsonEntityParser<StringEntity>() {
            List<MagicVoiceItem> results;

            @Override
            public void onResult(StringEntity result) {
                handleResult(result);
            }

            @Override
            public StringEntity parseResult(StringEntity resultData) throws AppException {
                return parseKeywordResponse(resultData);
            }

            @Override
            public IEntity loadCachedEntity() throws AppException {
                return validateKeyword();
            }

            // Throws a CANCEL error when no keyword set is loaded or the filter does not contain
            // the cleaned text; returns null otherwise, so no cached entity is supplied.
            public StringEntity validateKeyword() throws AppException {
                if (keywords.isEmpty()) {
                    throw new AppException(AppException.ErrorType.CANCEL, "关键字集合不存在");
                }

                if (!keywordMatcher.contains(words)) {
                    throw new AppException(AppException.ErrorType.CANCEL, "不存在关键字:" + words);
                }
                return null;
            }

            @Override
            public List<KeyValue> getParams() {
                List<KeyValue> params = new ArrayList<>();
                // Sends the whole cleaned text, not the extracted keyword.
                params.add(new KeyValue("keyword", words));

                return params;
            }

            // Requires a "data" object holding a non-empty "audios" array. It cancels when the
            // panel is hidden while both tabs are shown, and builds one item per entry from
            // content, source and url. lastMatched is set before the staleness check, so a stale
            // response still blocks a repeat request for the same keyword. For example, after
            // searching "abc" and then typing on to "abcd", currentKeyword is "abcd" and the "abc"
            // response ends as CANCEL.
            public StringEntity parseKeywordResponse(StringEntity result) throws AppException {
                if (result == null || result.json == null || result.json.optJSONObject("data") == null) {
                    throw new AppException(AppException.ErrorType.JSON, "Json解析失败");
                }
                // 解析json， 读取列表
                JSONObject data = result.json.optJSONObject("data");

                JSONArray array = data.optJSONArray("audios");

                if (array == null || array.length() == 0) {
                    throw new AppException(AppException.ErrorType.IO, "无数据");
                }

                if (!actionBarHelper.isPanelShowing() && ExpTabHelper.isBothTabsShown())
                    throw new AppException(AppException.ErrorType.CANCEL, "魔音不显示");

                // 解析为 MagicVoiceItem 列表
                results = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.optJSONObject(i);
                    results.add(new MagicVoiceItem(item.optString("content"), item.optString("source"), item.optString("url"), ""));
                }
                // 记录上次已解析的关键字， 防止重复解析
                lastMatched = keywordMatcher.extractKeywords(words);
                if (currentKeyword.isEmpty() || !currentKeyword.equals(words)) {
                    throw new AppException(AppException.ErrorType.CANCEL, "魔音不显示");
                }
                return result;
            }

            // Checks staleness again, because the text may change between parsing and delivery of
            // the result; only then are the results reported and shown.
            public void handleResult(StringEntity result) {
                if (currentKeyword.equals(words)) {
                    // 展示到界面上
                    actionBarHelper.reportSearch(words,results.size());
                    showResults(results);
                }

                super.onResult(result);
            }

            @Override
            public void onError(AppException exception) {
                super.onError(exception);
                if (exception.type != AppException.ErrorType.CANCEL) {
                    actionBarHelper.reportSearch(words,0);
                    if (ExpTabHelper.isBothTabsShown()) {
                        showActionBar();
                        errorCount++;
                    } else {
                        removeActionBar();
                    }
                }
            }
        });
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * 从服务端拉取关键字，落库后刷新内存
     */
    public void fetchKeywords() {
        // No dictionary request is made unless the privacy check passes.
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return;
        }
        // 如果当前有上次的请求还没完成，则不再进行本次请求
        if (RequestManager.getInstance().hasTag(dicUrl)) {
            // A dictionary request is already pending under the same tag.
            return;
        }
        List<KeyValue> params = new ArrayList<>();
        // The version stored after the last successful save is sent with the request.
        long version = SettingsManager.getInstance().getVoiceVersion();
        params.add(new KeyValue("version", Long.valueOf(version)));

        final RequestWrapper wrapper = new RequestWrapper<>(context, dicUrl, params,
                Request.RequestMethod.ENCRYPT_WALL);
        wrapper.setCacheEnabled(false);
        wrapper.setTag(dicUrl);
        wrapper.setCallback(new JsonEntityParser<StringEntity>() {
            @Override
            public void onResult(StringEntity result) {
                handleResult(result);
            }

            @Override
            public StringEntity parseResult(StringEntity resultData) throws AppException {
                return parseKeywordList(resultData);
            }

            public StringEntity parseKeywordList(StringEntity result) throws AppException {
                if (result == null || result.json == null) {
                    throw new AppException(AppException.ErrorType.JSON, "Json解析失败");
                }
                // 解析json， 读取列表
                JSONObject data = result.json.optJSONObject("data");
                if (data == null) {
                    throw new AppException(AppException.ErrorType.JSON, "Json解析失败");
                }
                JSONArray array = data.optJSONArray("keywords");

                if (array == null || array.length() == 0) {
                    throw new AppException(AppException.ErrorType.IO, "无数据");
                }

                // A local set is filled first, so the field keeps the old keywords if parsing or
                // saving fails.
                Set<String> keywords = new HashSet<>();
                List<String> tmp = new ArrayList<String>();
                for (int i = 0; i < array.length(); ++i) {
                    tmp.add(array.optString(i));
                    keywords.add(array.optString(i));
                }

                try {
                    // Saving happens before memory is updated; if the database write fails, this
                    // throws an IO error and the in-memory set and filter stay as they were.
                    saveKeywords(tmp);
                } catch (Exception e) {
                    throw new AppException(AppException.ErrorType.IO, "数据库写入失败");
                }
                // 如果本次请求过来的数据落库成功，则刷新内存中的关键字
                VoiceManager.this.keywords = keywords;
                // A new filter is fully built before being assigned, so the field changes from the
                // old complete filter to the new one in a single assignment.
                KeywordFilter matcher = new KeywordFilter();
                matcher.build(VoiceManager.this.keywords);
                keywordMatcher = matcher;
                // Stored only after a successful save; optLong yields 0 when "version" is missing.
                SettingsManager.getInstance().setVoiceVersion(data.optLong("version"));
                return result;
            }

            public void handleResult(StringEntity result) {
                super.onResult(result);
            }

            @Override
            public void onError(AppException exception) {
                super.onError(exception);
            }
        });
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * 将关键字集合加密后持久化至数据库
     *
     * @param keywordList 关键字集合
     */
    public void saveKeywords(List<String> keywordList) throws Exception {

        // Each keyword is encrypted to a hex string with CryptoUtils before the provider saves the
        // list.
        ArrayList<String> ekeywordList = new ArrayList<String>();
        for (String str : keywordList) {
            ekeywordList.add(CryptoUtils.encryptHex(str, "YOUR_AES_KEY_16B"));
        }
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).saveKeyWords(ekeywordList);
    }

    /**
     * 在子线程中载入关键字数据集
     */
    public void loadKeywords() {
        // Runs on TaskExecutor. The one-element array is an out parameter that loadKeyWords fills
        // with a count, used as contextLength when positive. If nothing is stored, a download is
        // started; otherwise the existing filter is built from the loaded set.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int[] count = {0};
                keywords = IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).loadKeyWords(count);
                if (count[0] > 0) {
                    contextLength = count[0];
                }
                if (keywords.isEmpty()) {
                    fetchKeywords();
                } else {
                    keywordMatcher.build(keywords);
                }
            }
        });
    }

    /**
     * 判断此次数据集中是否有此关键字
     */
    public boolean containsKeyword(String keyword) {
        // Applies the same cleanup as search, so both agree on what counts as a keyword.
        String keywordStr = StringHelper.stripInvalidChars(StringHelper.removeWhitespace(keyword));
        return keywordMatcher.contains(keywordStr);
    }


    /**
     * 魔音检查存储权限及存储是否可用
     */
    public boolean checkStoragePermission() {
        boolean hasPermission = true;
        // Runtime storage permission is checked only on API levels 23 to 28; below and above that
        // range this check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29) {
            boolean storage = PermissionUtils.hasPermission(AppContext.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!storage) {
                StringBuilder permissions = new StringBuilder("存储");
                PermissionManager.from(AppContext.getAppContext())
                        .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                        .setFallbackStrategy(new DelegatingStrategy(permissions + "权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                        .setStrategy(new ActivityStrategy(permissions + "权限申请", "请在设置-应用-QQ输入法中开启“" + permissions + "”权限，以正常使用相关功能。"))
                        .execute();
                // Returns false right after starting the request, without waiting for the user's
                // answer; the caller must try again later.
                return false;
            }
        }
        // Even with permission, an empty storage root shows a short toast and yields false.
        if (TextUtils.isEmpty(StorageUtil.getStorageRoot())) {
            Toast.makeText(context, "SD卡不存在，发送魔音失败", Toast.LENGTH_SHORT).show();
            hasPermission = false;
        }
        return hasPermission;
    }

    public boolean hasResults() {
        // Unlike most panel methods here, this one is null-safe and returns false before bindView
        // has run.
        if (actionBarHelper != null) {
            return actionBarHelper.isPanelShowing();
        }
        return false;
    }

    public String getKeyword() {
        return this.keyword;
    }
}
