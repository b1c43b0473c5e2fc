/*
 * Keeps the quick-phrase tree that the keyboard shows, the user's current place in it, and the
 * quick-phrase sharing actions. reload() reads the tree, lock states and red-dot times from the
 * database on a worker thread into staging fields. onLoaded() then moves them, under the lock,
 * into committedData and a fresh rootData. The stored "typeId:groupId:phraseId" selection is then
 * matched back to three indices. Login changes, data-change callbacks, per-editor guide options
 * and share sections from the server all feed into this shared state, which lives in one lazily
 * built instance.
 */
package com.tencent.qqpinyin.quickphrase;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.listener.LoginStatusListener;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.app.api.quickphrase.PhraseDataChangeListener;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.app.api.quickphrase.QuickPhraseConfig;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.event.VisibilityEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.quickphrase.category.Option;
import com.tencent.qqpinyin.quickphrase.category.Section;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseDao;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.utils.UrlEncoder;
import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

public class QuickPhraseManager {
    /**
     * Set once in the static block at the end of the class, which runs before getInstance can
     * build the instance, so the constructor can already use it.
     */
    private static volatile Context appContext;
    /**
     * Last successfully loaded tree; rootData is always rebuilt from its children, and an empty
     * load never replaces it.
     */
    private PhraseData committedData;
    /**
     * Live lock-state and red-dot maps returned by the getters; the two cache maps below hold the
     * same edits, which savePendingUsage writes to the database.
     */
    private HashMap<String, Integer> pendingCounts;
    private HashMap<String, Long> pendingTimes;
    private HashMap<String, Integer> pendingIntCache;
    private HashMap<String, Long> pendingLongCache;
    /**
     * Set by showGuide when the editor's guide category is found in the tree, and cleared only by
     * reset().
     */
    private boolean matched;
    /**
     * Tree the UI reads: categories, then words, then phrases, addressed by phraseIndex, wordIndex
     * and charIndex.
     */
    private PhraseData rootData;
    /**
     * Guide options keyed by editor package name, filled by QuickPhraseDao.loadPackages during a
     * load.
     */
    private HashMap<String, Option> shareItems;
    /**
     * Share sections from the server or database; when non-empty, each share picks one at random
     * and overwrites shareUrl.
     */
    private ArrayList<Section> shareEntries;
    private List<PhraseData> pendingPhrases;
    private List<PhraseData> loadedPhrases;
    /**
     * Staging results written by loadFromDb on a worker thread and taken over by onLoaded or
     * applyLoadedData, which then null most of them.
     */
    private PhraseData loadedData;
    private HashMap<String, Integer> loadedIntMap;
    private HashMap<String, Long> loadedLongMap;
    /**
     * Guards the swap of staging data into committedData and rootData, and the writing of the
     * saved selection.
     */
    private final Object lock;
    private final QuickPhraseApi syncTask;
    private int selectedIndex;
    private int phraseIndex;
    private int wordIndex;
    private int charIndex;
    /**
     * Ids of the selected category, word and phrase; they outlive reloads, whereas the indices are
     * worked out again from them by restoreSelection.
     */
    private String typeId;
    private String groupId;
    private String phraseId;
    /**
     * Category id mapped to the last chosen word offset in it; subUsageCounts maps a word id to
     * the last chosen phrase offset in that word.
     */
    private HashMap<String, Integer> usageCounts;
    private HashMap<String, Integer> subUsageCounts;
    private String userId;
    /**
     * Default target link; once a share section has been picked, the picked link stays here for
     * later shares.
     */
    private String shareUrl;
    /**
     * Volatile so double-checked locking in getInstance never hands out a partly built manager.
     */
    private static volatile QuickPhraseManager instance = null;

    private QuickPhraseManager() {
        this.committedData = new PhraseData("0", "", 0L);
        this.pendingCounts = new HashMap<>();
        this.pendingTimes = new HashMap<>();
        this.pendingIntCache = new HashMap<>();
        this.pendingLongCache = new HashMap<>();
        this.matched = false;
        this.rootData = new PhraseData("0", "", 0L);
        this.shareItems = new HashMap<>();
        this.shareEntries = new ArrayList<>();
        this.pendingPhrases = new ArrayList<>();
        this.loadedPhrases = null;
        this.loadedData = null;
        this.loadedIntMap = null;
        this.loadedLongMap = null;
        this.lock = new Object();
        this.syncTask = new QuickPhraseApi();
        this.phraseIndex = 0;
        this.wordIndex = 0;
        this.charIndex = 0;
        this.typeId = "";
        this.groupId = "";
        this.phraseId = "";
        this.usageCounts = new HashMap<>();
        this.subUsageCounts = new HashMap<>();
        this.userId = "";
        this.shareUrl = "https://share.example/quickwords_share/?q=7.0";
        // The selection is read here and again in onLoaded; both only use it when split gives
        // exactly three parts. For example "12:34:56" sets typeId "12", groupId "34" and phraseId
        // "56". "12:34:" splits into two parts because String.split drops trailing empty strings,
        // so the ids stay "".
        String config = QuickPhraseConfig.getInstance(appContext).getSelection();
        String[] arr = config.split(":");
        if (arr.length == 3) {
            try {
                typeId = arr[0];
                groupId = arr[1];
                phraseId = arr[2];
            } catch (Exception e) {
                phraseIndex = 0;
                wordIndex = 0;
                charIndex = 0;
            }
        }

        // Reacts only when the encoded user id really changes. A new non-empty user first gets
        // uploadTypes(), then the cached id is replaced and the database is force-reloaded.
        // Logging out gives "", which skips the upload but still reloads.
        LoginStatusListener loginStatusListener = new LoginStatusListener() {
            @Override
            public void onLoginStatusChanged() {
                String newUserId = "";
                if (AccountManager.getInstance(appContext).isLogin()) {
                    newUserId = UrlEncoder.encode(AccountManager.getInstance(appContext).getUserId());
                }

                if (newUserId.equals(userId)) {
                    return;
                }

                if (!newUserId.isEmpty()) {
                    uploadTypes();
                }

                userId = newUserId;
                IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).updateAndForceLoadDB();
            }
        };
        AccountManager.getInstance(appContext).registerLoginStatusChangeListener(loginStatusListener);
        // Any change reported by the quick-phrase interface starts a full asynchronous reload
        // through reload().
        PhraseDataChangeListener dataChangeListener = new PhraseDataChangeListener() {
            @Override
            public void onDataChanged() {
                reload();
            }
        };
        IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).registerDataChangeListener(dataChangeListener);
    }

    /**
     * Lazy singleton with double-checked locking; the second null test inside the class lock stops
     * two threads that both saw null from building two managers.
     */
    public static QuickPhraseManager getInstance() {
        if (instance == null) {
            synchronized(QuickPhraseManager.class) {
                if (instance == null) {
                    instance = new QuickPhraseManager();
                }
            }
        }
        return instance;
    }

    public int getPhraseIndex() {
        return this.phraseIndex;
    }

    /**
     * Throws if phraseIndex is outside the current tree, for example when the tree is empty.
     */
    public PhraseData getCurrentPhrase() {
        return this.rootData.getChild(this.phraseIndex);
    }

    /**
     * When index is at or past the category count, phraseIndex is still stored but typeId keeps
     * its old value. Only an exception from getChild resets both to the first category. The offset
     * is stored under the "" key, which normalizeUsageCounts later drops unless a category has
     * that id.
     */
    public void setPhraseIndex(int index) {
        int count = this.rootData.getChildCount();
        try {
            this.phraseIndex = index;
            if (this.phraseIndex < count) {
                this.typeId = this.rootData.getChild(index).getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.phraseIndex = 0;
            if (count > 0) {
                this.typeId = this.rootData.getChild(0).getId();
            }
            index = 0;
        }
        setUsageCount("", index);
    }

    public int getWordIndex() {
        return this.wordIndex;
    }

    /**
     * Resolves the word through phraseIndex and then wordIndex, so both must point inside the
     * current tree.
     */
    public PhraseData getCurrentWord() {
        return this.rootData.getChild(this.phraseIndex).getChild(this.wordIndex);
    }

    /**
     * wordIndex is stored before the lookup, so an out-of-range index stays set while groupId and
     * the usage map keep their old values; the exception is swallowed.
     */
    public void setWordIndex(int index) {
        try {
            this.wordIndex = index;
            this.groupId = this.rootData.getChild(this.phraseIndex).getChild(this.wordIndex).getId();
            setUsageCount(getCurrentPhrase().getId(), index);
        } catch (Exception e) {
        }
    }

    public int getCharIndex() {
        return this.charIndex;
    }

    /**
     * Same pattern one level down: charIndex is always stored, but phraseId and subUsageCounts
     * change only when the phrase exists under the current category and word.
     */
    public void setCharIndex(int index) {
        try {
            this.charIndex = index;
            this.phraseId = this.rootData.getChild(this.phraseIndex).getChild(this.wordIndex)
                    .getChild(this.charIndex).getId();
            setSubUsageCount(getCurrentWord().getId(), index);
        } catch (Exception e) {
        }
    }

    public void saveSelection() {
        synchronized(this.lock) {
            // Same "typeId:groupId:phraseId" format that is parsed when loading
            String config = this.typeId + ":" + this.groupId + ":" + this.phraseId;
            QuickPhraseConfig.getInstance(appContext).setSelection(config);
            SettingsManager.getInstance().hasPendingWrites(16);
        }
    }

    /**
     * Walks category, word and phrase in that order. Each setter reads the indices set by the one
     * before it, so the order cannot change. Any level that is not found falls back to index 0,
     * and the fallback setters overwrite the saved ids with the first entries' ids. If the saved
     * category is missing, for example, setWordIndex(0) and setCharIndex(0) run against category
     * 0.
     */
    private void restoreSelection() {
        int count = this.rootData.getChildCount();
        boolean typeMatched = false;
        boolean groupMatched = false;
        boolean phraseMatched = false;

        for (int i = 0; i < count; ++i) {
            PhraseData data = this.rootData.getChild(i);
            if (data.getId().equals(this.typeId)) {
                typeMatched = true;
                // setPhraseIndex also records the category offset under the "" key and rewrites
                // typeId with the same value.
                setPhraseIndex(i);
                int wordCount = this.rootData.getChild(i).getChildCount();

                for (int j = 0; j < wordCount; ++j) {
                    PhraseData wordData = this.rootData.getChild(i).getChild(j);
                    if (wordData.getId().equals(this.groupId)) {
                        groupMatched = true;
                        setWordIndex(j);
                        int charCount = this.rootData.getChild(i).getChild(j).getChildCount();

                        for (int k = 0; k < charCount; ++k) {
                            PhraseData charData = this.rootData.getChild(i).getChild(j).getChild(k);
                            if (charData.getId().equals(this.phraseId)) {
                                phraseMatched = true;
                                setCharIndex(k);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }

        if (!typeMatched) {
            setPhraseIndex(0);
        }
        if (!groupMatched) {
            setWordIndex(0);
        }
        if (!phraseMatched) {
            setCharIndex(0);
        }

    }

    public PhraseData getRootData() {
        return this.rootData;
    }

    /**
     * Both getters return copies, so callers cannot change the maps that normalizeUsageCounts
     * replaces.
     */
    public Map<String, Integer> getUsageCounts() {
        return new HashMap<>(this.usageCounts);
    }

    public Map<String, Integer> getSubUsageCounts() {
        return new HashMap<>(this.subUsageCounts);
    }

    public void setUsageCount(String id, int offset) {
        this.usageCounts.put(id, offset);
    }

    public void setSubUsageCount(String parentId, int offset) {
        this.subUsageCounts.put(parentId, offset);
    }

    /**
     * Rebuilds both usage maps against the given tree. Entries whose ids no longer exist are
     * dropped, and offsets that no longer fit are reset to 0. For example, {"a": 5} becomes {"a":
     * 0} when category "a" has only three words. The key "-1" records the position of the category
     * whose id equals typeId.
     */
    private void normalizeUsageCounts(PhraseData phraseData) {
        HashMap<String, Integer> intValueMap = new HashMap<>();
        HashMap<String, Integer> intSubValueMap = new HashMap<>();
        int index = 0;

        for (final PhraseData phrase : phraseData.getChildren()) {
            if (phrase.getId().equals(typeId)) {
                intValueMap.put("-1", index);
            }

            Integer val = this.usageCounts.get(phrase.getId());
            if (val != null) {
                val = val >= phrase.getChildCount() ? 0 : val;
                intValueMap.put(phrase.getId(), val);
            }

            for (final PhraseData word : phrase.getChildren()) {
                Integer subVal = this.subUsageCounts.get(word.getId());
                if (subVal != null) {
                    subVal = subVal >= word.getChildCount() ? 0 : subVal;
                    intSubValueMap.put(word.getId(), subVal);
                }
            }

            ++index;
        }

        // The old maps are cleared and then replaced by new instances, so copies taken earlier
        // through the getters are not affected.
        this.usageCounts.clear();
        this.subUsageCounts.clear();
        this.usageCounts = intValueMap;
        this.subUsageCounts = intSubValueMap;
    }

    /**
     * Writes the live map and the cache for the next save; the cache is what savePendingUsage
     * sends to the database.
     */
    public void resetPendingCount(String phraseId) {
        this.pendingIntCache.put(phraseId, 0);
        this.pendingCounts.put(phraseId, 0);
    }

    public void setPendingTime(String phraseId, long millis) {
        this.pendingLongCache.put(phraseId, millis);
        this.pendingTimes.put(phraseId, millis);
    }

    /**
     * Builds a share bundle with a randomly chosen section link, or the last stored shareUrl when
     * there are no sections. The success and failure callbacks do nothing.
     */
    public void shareToQQ(Activity act) {
        Bundle params = new Bundle();
        if (shareEntries.size() != 0) {
            int index = new Random().nextInt(shareEntries.size());
            shareUrl = shareEntries.get(index).shareUrl;
        }

        params.putString("title", appContext.getString(R.string.quick_phrase_detail_share_qq_title));
        params.putString("targetUrl", shareUrl);
        params.putString("summary", appContext.getString(R.string.quick_phrase_detail_share_qq_content));
        params.putString("appName", "");
        params.putInt("req_type", 1);
        params.putString("imageUrl", "https://cdn.example/shandianmengyu.jpg");

        // An ExceptionInInitializerError raised inside the share helper is logged rather than
        // passed to the caller.
        try {
            ShareUtils.shareToQq(act, params, new IResponseUIListener() {
                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                }
            });
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same link choice as shareToQq but a different title and summary.
     */
    public void shareToQzone(Activity act) {
        if (shareEntries.size() != 0) {
            int index = new Random().nextInt(shareEntries.size());
            shareUrl = shareEntries.get(index).shareUrl;
        }

        String shareLocation = StorageUtil.getStorageRoot() + appContext.getString(R.string.sdcard_temp_path);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", appContext.getString(R.string.quick_phrase_detail_share_qqzone_content));
        params.putString("summary", appContext.getString(R.string.quick_phrase_detail_share_qqzone_content));
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", "https://cdn.example/shandianmengyu.jpg");
        ShareUtils.shareToQzone(act, params, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        });
    }

    /**
     * Sends a web-page message for the chosen link. The thumbnail is attached only when the
     * bundled icon decodes to a bitmap that has not been recycled.
     */
    public void shareToWechat(Activity activity) {
        if (shareEntries.size() != 0) {
            int index = new Random().nextInt(shareEntries.size());
            shareUrl = shareEntries.get(index).shareUrl;
        }

        WXWebpageObject webPage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        webPage.webpageUrl = shareUrl;
        msg.title = appContext.getString(R.string.quick_phrase_detail_share_qq_title);
        msg.description = appContext.getString(R.string.quick_phrase_detail_share_qq_content);
        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(),
                R.drawable.quick_phrase_share_icon2);
        if (bitmap != null && !bitmap.isRecycled()) {
            msg.setThumbImage(bitmap);
        }

        // shareToWechatTimeline differs from this method only in the scene argument, 0 here and 1
        // there, in its text, and in converting the drawable through BitmapHelper instead of
        // decoding it.
        ShareUtils.shareToWeixinNoListener(activity, 0, msg);
    }

    public void shareToWechatTimeline(Activity activity) {
        if (shareEntries.size() != 0) {
            int index = new Random().nextInt(shareEntries.size());
            shareUrl = shareEntries.get(index).shareUrl;
        }

        String shareContent = appContext.getString(R.string.quick_phrase_detail_share_qqzone_content);
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareContent;
        msg.description = shareContent;
        msg.setThumbImage(BitmapHelper
                .drawableToBitmap(appContext.getResources().getDrawable(R.drawable.quick_phrase_share_icon2)));
        ShareUtils.shareToWeixinNoListener(activity, 1, msg);
    }

    /**
     * Two paths. With share sections, one section and one of its items are picked at random; the
     * section image is downloaded and saved on a worker thread, then shared together with the item
     * text and the section link. Without sections, a bundled image of one of two styles is written
     * to the temp path and shared with a text from the matching string array.
     */
    public void shareToWeibo(Context context, Activity activity) {
        String shareLocation = StorageUtil.getStorageRoot() + appContext.getString(R.string.sdcard_temp_path);
        String shareImgPath = shareLocation + File.separator + "share.png";
        if (shareEntries.size() != 0) {
            Random random = new Random();
            int index = random.nextInt(shareEntries.size());
            Section section = shareEntries.get(index);
            int weight = random.nextInt(section.items.size());
            final String title = section.imageUrl;
            final String shareContentSuffix = section.shareUrl;
            final String globalUrl = section.items.get(weight);
            new HttpAsyncTask<String, Integer, String>() {
                @Override
                protected String runInBackground(String... objects) {
                    // loadBitmap blocks on the download, so it must run inside runInBackground and
                    // not on the main thread.
                    Bitmap bitmap = QuickPhraseManager.this.loadBitmap(context, title);
                    return ScreenshotHelper.saveBitmap(context, bitmap, "share.png");
                }

                @Override
                protected void onResult(String result) {
                    super.onResult(result);
                    // An empty path means the bitmap could not be loaded or saved; a toast is
                    // shown and nothing is shared.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.makeText(context, "", 0).show();
                    } else {
                        String shareString = globalUrl + "" + shareContentSuffix;
                        ShareUtils.shareToWeibo(activity, shareString, result);
                    }
                }
            }.start(new String[0]);
        } else {
            // nextInt(2) gives 0 or 1; style 0 uses the first drawable and first text array, style
            // 1 the second pair.
            Random random = new Random();
            int style = random.nextInt(2);
            String shareText;
            if (style == 0) {
                Drawable top = appContext.getResources().getDrawable(R.drawable.quick_phrase_share);
                FileUtils.saveDrawableToFile(top, shareImgPath, Bitmap.CompressFormat.PNG);
                shareText = getRandomShareText(activity, style);
            } else {
                Drawable top = appContext.getResources().getDrawable(R.drawable.quick_phrase_share2);
                FileUtils.saveDrawableToFile(top, shareImgPath, Bitmap.CompressFormat.PNG);
                shareText = getRandomShareText(activity, style);
            }

            // String.format places shareUrl into any format specifier in the chosen text; a text
            // of "" yields "".
            ShareUtils.shareToWeibo(activity, String.format(shareText, shareUrl), shareImgPath);
        }

    }

    /**
     * Returns a random entry from the style's string array. For an empty array nextInt(0) throws
     * IllegalArgumentException, which is caught, and "" is returned.
     */
    private String getRandomShareText(Context context, int style) {
        String[] shareTexts = new String[0];
        if (style == 0) {
            shareTexts = context.getResources().getStringArray(R.array.quick_phrase_share_weibo_array);
        } else {
            shareTexts = context.getResources().getStringArray(R.array.quick_phrase_share_weibo_array2);
        }

        String shareText = "";

        try {
            Random random = new Random();
            shareText = shareTexts[random.nextInt(shareTexts.length)];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shareText;
    }

    /**
     * Loading runs on the shared thread pool; onPostExecute, and so onLoaded, runs on the main
     * thread. This keeps the staging fields written before they are read.
     */
    public void reload() {
        (new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return loadFromDb();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                onLoaded(success);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * On failure a hidden VisibilityEvent is posted and all current data stays as it is. On
     * success the staged data is committed, the tree is rebuilt, usage maps are normalized and the
     * selection is restored, all under the lock. A visible event is posted at the end.
     */
    private boolean onLoaded(boolean success) {
        if (!success) {
            VisibilityEvent visibilityEvent = new VisibilityEvent();
            visibilityEvent.setVisible(false);
            EventBus.getDefault().post(visibilityEvent);
        } else {
            synchronized(this.lock) {
                String config = QuickPhraseConfig.getInstance(appContext).getSelection();
                String[] array = config.split(":");
                if (array.length == 3) {
                    try {
                        this.typeId = array[0];
                        this.groupId = array[1];
                        this.phraseId = array[2];
                    } catch (Exception e) {
                        this.phraseIndex = 0;
                        this.wordIndex = 0;
                        this.charIndex = 0;
                    }
                }

                // An empty or missing load keeps the previous committedData and pending maps, so a
                // failed database read does not wipe a working tree.
                if (this.loadedData != null && this.loadedData.getChildCount() != 0) {
                    this.committedData = this.loadedData;
                    this.pendingCounts = this.loadedIntMap;
                    this.pendingTimes = this.loadedLongMap;
                    this.pendingPhrases = this.loadedPhrases;
                }

                // A fresh root is used, so children left over from the old root never mix with the
                // new ones.
                this.rootData = new PhraseData("0", "", 0L);
                this.rootData.addChildren(this.committedData.getChildren());
                // Must run before restoreSelection, because restoreSelection's setters write fresh
                // offsets into the normalized maps.
                this.normalizeUsageCounts(this.rootData);
                this.restoreSelection();
                // Cleared so applyLoadedData does not commit the same load twice.
                this.loadedData = null;
                this.loadedIntMap = null;
                this.loadedLongMap = null;
                VisibilityEvent visibilityEvent = new VisibilityEvent();
                visibilityEvent.setVisible(true);
                EventBus.getDefault().post(visibilityEvent);
            }
        }

        return false;
    }

    /**
     * Any exception, including a stored quick-phrase time that is not a number, is caught and
     * reported as false; the fields are left as they were.
     */
    private boolean loadFromDb() {
        try {
            PhraseData result = new PhraseData("0", "", Long.parseLong(SettingsManager.getInstance().getQuickPhraseTime()));
            ArrayList<PhraseData> phrases = new ArrayList<>();
            HashMap<String, Integer> intResult = new HashMap<>();
            HashMap<String, Long> longResult = new HashMap<>();
            QuickPhraseDao.loadLockStates(appContext, intResult);
            QuickPhraseDao.loadRedDots(appContext, longResult);
            QuickPhraseDao.loadMainPhrases(appContext, result, phrases);
            if (result.getChildCount() == 0) {
                long now = System.currentTimeMillis();
                // Worked case: with a last update at 1,000,000 ms, a now of 1,250,000 skips the
                // request, while 1,300,001 is past the 300,000 ms window, so the update runs and
                // the time is recorded.
                long MILLIS_OF_5_MIN = 300000L;
                // No stored data: ask for an update at most once every five minutes
                if (SettingsManager.getInstance().getQuickPhraseLastUpdateTime() + MILLIS_OF_5_MIN < now) {
                    IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).update();
                    SettingsManager.getInstance().setQuickPhraseLastUpdateTime(System.currentTimeMillis());
                }
            }

            // These two calls fill shareItems and shareEntries directly instead of staging them,
            // so the new values show before onLoaded runs.
            QuickPhraseDao.loadPackages(appContext, this.shareItems);
            QuickPhraseDao.loadShareInfo(appContext, this.shareEntries);
            this.loadedIntMap = intResult;
            this.loadedLongMap = longResult;
            this.loadedData = result;
            this.loadedPhrases = phrases;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the share sections and, for each entry, stores its image address, link and item
     * strings as a Section. The list is cleared first and then saved to the database. A
     * JSONException part-way through leaves only the sections read so far, and the save is
     * skipped.
     */
    public void requestShareConfig() {
        AbstractResponseHandler listener = new AbstractResponseHandler() {
            public void handleResult(StringEntity entity) {
                if (entity.json != null) {
                    try {
                        entity.json.optInt("version");
                        JSONArray jsonArray = entity.json.optJSONArray("data");
                        QuickPhraseManager.this.shareEntries.clear();

                        for (int i = 0; i < jsonArray.length(); ++i) {
                            Section section = new Section();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            jsonObject.getInt("");
                            String title = jsonObject.getString("");
                            String url = jsonObject.getString("share_url");
                            section.imageUrl = title;
                            section.shareUrl = url;
                            jsonObject.getString("");
                            JSONArray differentObjs = jsonObject.optJSONArray("");

                            for (int j = 0; j < differentObjs.length(); ++j) {
                                section.items.add(differentObjs.getString(j));
                            }

                            QuickPhraseManager.this.shareEntries.add(section);
                        }

                        QuickPhraseDao.saveShareInfo(QuickPhraseManager.appContext, QuickPhraseManager.this.shareEntries);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onResult(Object result) {
                this.handleResult((StringEntity) result);
            }

            @Override
            public void onError(AppException e) {
            }

            @Override
            protected Object parseString(String text) throws AppException {
                return this.parseEntity(text);
            }

            // A parse failure is logged and an unfilled StringEntity is returned instead of an
            // error, so handleResult runs and decides from entity.json.
            protected StringEntity parseEntity(String text) throws AppException {
                StringEntity resp = new StringEntity();

                try {
                    JSONObject obj = new JSONObject(text);
                    resp.readFromJson(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return resp;
            }
        };
        // Added to the shared request queue with retry and cache reading turned on; the listener
        // receives the parsed result.
        Request request = new Request<>(appContext, "https://config.example/input/android/quick_words/get_share_pic");
        request.setRetryEnabled(true);
        request.setFromCache(true);
        request.setCallback(listener);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Commits staged data without rebuilding rootData, so the visible tree keeps its current
     * children until refreshData or onLoaded copies them in. The null check is made outside the
     * lock.
     */
    public void applyLoadedData() {
        if (this.loadedData != null) {
            synchronized(this.lock) {
                this.committedData = this.loadedData;
                this.normalizeUsageCounts(this.rootData);
                this.restoreSelection();
                this.loadedData = null;
            }
        }
    }

    /**
     * Releases both the visible root and the committed tree.
     */
    public void releaseData() {
        if (this.rootData != null) {
            this.rootData.release();
            this.committedData.release();
        }
    }

    public boolean isMatched() {
        return this.matched;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * With reset true, the current editor's guide option goes back to state 0 and is saved on a
     * background task, so the guide can show again. Every call clears the selection and match
     * flag, saves pending usage, and asks for an update when nothing is committed.
     */
    public void reset(boolean reset) {
        if (reset) {
            final Option option = this.shareItems.get(ExpressionInputController.getEditorPackage());
            if (option != null && !TextUtils.equals("", option.name)) {
                option.state = 0;
                TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        QuickPhraseDao.insertPackage(appContext, option);
                    }
                });
            }
        }

        this.selectedIndex = 0;
        this.matched = false;
        this.savePendingUsage();
        if (this.committedData.getChildCount() == 0) {
            IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).update();
        }

    }

    /**
     * True when the current editor package has a guide option still at state 0, the state that
     * showGuide acts on.
     */
    public boolean isGuidePending() {
        Option result = this.shareItems.get(ExpressionInputController.getEditorPackage());
        return result != null && result.state == 0;
    }

    /**
     * Runs only after privacy is agreed. The work is posted to the input view, and it selects the
     * category whose id equals the option's typeId, with its first word and phrase. Once matched,
     * it logs the event, opens board 21 and sets the option to state 1. The option is saved on a
     * background task, so isGuidePending returns false from then on.
     */
    public void showGuide(final CandidateInputController manager) {
        if (!PrivacyStateUtils.isPrivacyAgreed(appContext)) {
            return;
        }
        final Option result = this.shareItems.get(ExpressionInputController.getEditorPackage());
        if (result != null && result.state == 0) {
            manager.getInputView().post(new Runnable() {
                @Override
                public void run() {
                    int index = 0;

                    for (int count = rootData.getChildCount(); index < count; ++index) {
                        // typeId is compared as text, so it must equal the category id exactly.
                        if (rootData.getChild(index).getId().equals("" + result.typeId)) {
                            setPhraseIndex(index);
                            setWordIndex(0);
                            setCharIndex(0);
                            matched = true;
                            break;
                        }
                    }

                    if (!matched) {
                        return;
                    }

                    PingbackLogger.logEvent(new String[]{""});
                    manager.getToolbar().getToolboardManager().showBoard(21);
                    result.state = 1;
                    TaskExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            QuickPhraseDao.insertPackage(appContext, result);
                        }
                    });
                }
            });
        }

    }

    /**
     * Both getters return the live maps themselves, not copies.
     */
    public HashMap<String, Integer> getPendingCounts() {
        return this.pendingCounts;
    }

    public HashMap<String, Long> getPendingTimes() {
        return this.pendingTimes;
    }

    /**
     * The database write runs on TaskExecutor and only when either cache has entries; the same map
     * objects are passed to it.
     */
    private void savePendingUsage() {
        if (!this.pendingIntCache.isEmpty() || !this.pendingLongCache.isEmpty()) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    QuickPhraseDao.saveLocksAndRedDots(appContext, pendingIntCache, pendingLongCache);
                }
            });
        }

    }

    /**
     * Returns null for a null context, an empty address or any download failure. Glide's
     * submit().get() blocks until the bitmap is ready.
     */
    private Bitmap loadBitmap(Context ctx, String url) {
        if (ctx == null) {
            return null;
        } else {
            if (!TextUtils.isEmpty(url)) {
                try {
                    return Glide.with(ctx).asBitmap().load(url).submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Copies committedData's children into the existing root, then normalizes the usage maps and
     * restores the selection, all under the lock.
     */
    public void refreshData() {
        synchronized(this.lock) {
            this.rootData.getChildren().clear();
            this.rootData.addChildren(this.committedData.getChildren());
            this.normalizeUsageCounts(this.rootData);
            this.restoreSelection();
        }
    }

    /**
     * Runs only when the old database file exists. On a background task it reads the old phrases,
     * turns every word of every category into insert operations, and applies them in one batch to
     * the quick-phrase provider. The change is then announced.
     */
    public void migrateLegacyDb() {
        final File file = appContext.getDatabasePath("QuickPhrase.db");
        if (file.exists()) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    LegacyQuickPhraseDbHelper mDbHelper = new LegacyQuickPhraseDbHelper(appContext);
                    SQLiteDatabase sqLiteDatabase = null;
                    PhraseData loadData = null;

                    try {
                        sqLiteDatabase = mDbHelper.getReadableDatabase();
                        // The file is deleted only after a successful read; the delete after
                        // notifyDBChange also covers the case where reading threw.
                        loadData = mDbHelper.loadPhrases(sqLiteDatabase, 2);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Any open transaction is ended before the database is closed, and both
                        // steps run even when loading failed.
                        SkinDatabase.endTransactionSafely(sqLiteDatabase);
                        SkinDatabase.closeDatabase(sqLiteDatabase);
                    }

                    // Nothing is inserted when the old database had no categories, but the change
                    // notification and file removal still follow.
                    if (loadData != null && loadData.getChildCount() != 0) {
                        try {
                            ArrayList<ContentProviderOperation> inserts = new ArrayList<>();
                            Iterator<PhraseData> iterator = loadData.getChildren().iterator();
                            while (iterator.hasNext()) {
                                for (PhraseData word : iterator.next().getChildren()) {
                                    inserts.addAll(QuickPhraseDao.buildDiyInsertOps(word));
                                }
                            }
                            String authority = "com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider";
                            appContext.getContentResolver().applyBatch(authority, inserts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).notifyDBChange();
                    file.delete();
                }
            });
        }

    }

    /**
     * Sends the locally stored theme type ids to the server for the new user. On success the
     * stored themes are cleared and an update is requested.
     */
    private void uploadTypes() {
        JsonDataParser<StringEntity> uploadParser = new JsonDataParser<StringEntity>() {
            List<PhraseData> phrases;

            @Override
            public void onResult(StringEntity result) {
                this.deliverResult(result);
            }

            @Override
            public StringEntity parseResult(StringEntity result) throws AppException {
                return this.handleResult(result);
            }

            // Loads the type ids to send. An empty list throws a CANCEL AppException, which keeps
            // getParams from ever seeing an empty list, where deleteCharAt(-1) would throw.
            @Override
            public IEntity loadCachedEntity() throws AppException {
                this.phrases = QuickPhraseDao.loadThemes(appContext);
                if (this.phrases.isEmpty()) {
                    throw new AppException(AppException.ErrorType.CANCEL, "");
                } else {
                    return null;
                }
            }

            // Relies on phrases having been set by loadCachedEntity. Ids are joined with commas
            // and the trailing comma is removed, so ids "3" and "7" give "3,7".
            @Override
            public List<KeyValue> getParams() {
                List<KeyValue> params = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                Iterator<PhraseData> iterator = this.phrases.iterator();

                while(iterator.hasNext()) {
                    PhraseData phrase = iterator.next();
                    builder.append(phrase.getId());
                    builder.append(",");
                }

                builder.deleteCharAt(builder.length() - 1);
                params.add(new KeyValue("typeIds", builder.toString()));
                return params;
            }

            // Clears the stored themes once the server has answered, so they are not uploaded
            // again.
            public StringEntity handleResult(StringEntity result) {
                QuickPhraseDao.clearThemes(appContext);
                return result;
            }

            // Passes the result on to the base handler first, then triggers an update.
            public void deliverResult(StringEntity result) {
                super.onResult(result);
                IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(appContext).update();
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
            }
        };
        this.syncTask.addUserTypeAsync("", uploadParser);
    }

    static {
        // Static initializers run in textual order, so instance is already null and appContext is
        // set before any call to getInstance can reach the constructor.
        appContext = QQPYInputMethodApplication.getApplictionContext();
    }
}
