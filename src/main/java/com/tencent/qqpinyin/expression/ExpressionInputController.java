/*
 * Routes everything the emoji and expression panel commits or refreshes, and classifies the editor
 * currently being typed into. Five tab managers are created in the constructor and indexed 0 to 4
 * by refreshTab, getViewsForTab and getItemsForTab. Emoji selections travel through commitExp,
 * commitExpressions or commitEmojiText, are turned from hyphen-joined hex code points into text by
 * expToText or getEmojiText, and leave through commitToInput or sendToInput. The static
 * editorInfo, set from outside through setEditorInfo, drives every is…Editor test and so decides
 * which text form is sent. A broadcast receiver, registered on a background task, and reset()
 * rebuild cached panel data when expression data changes.
 */
package com.tencent.qqpinyin.expression;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.evrovan.bu.permission.AppContext;
import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.PhraseGroup;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.db.ExpSearchDb;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpFetchTask;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionInputController {

    /**
     * The same list object handed to setDataList, not a copy, so reset() and clearAdapter() empty
     * the caller's list as well; getCurrentItem and getItemAt read from it.
     */
    private List<BaseExpressionController> dataList;
    private ThirdExpressionManager specialManager;
    private ExpViewPager expViewPager = null;
    private EmojiManager emojiManager;
    private YanTabProvider stickerManager;
    /**
     * Page index into dataList. setCurrentIndex clamps it to zero or more, and saveBoardSettings
     * stores it as the bottom board id when boardType is 2.
     */
    private int currentIndex = 0;
    //表情符号窗当前分类
    private int boardType = 0;
    private String keyword = "";
    private Map<String, String> cache = new HashMap<String, String>();
    /**
     * Static, so every instance shares one editor; setEditorInfo ignores null, so the last
     * non-null editor stays in effect until another non-null one replaces it.
     */
    private static EditorInfo editorInfo;
    /**
     * Set only by commitToInput, so text sent through sendToInput is never recorded here.
     */
    private static String lastCommitText = "";

    private SkinComponents inputHost;
    private ExpPagerAdapter expPagerAdapter;
    private ExpSearchDb expDatabase;

    private EmojiRecentsManager emojiRecents;
    private YanRecentsManager yanRecents;

    private Context context;
    /**
     * Set by sendToInput when the target is a game editor and cleared only by resume(); this class
     * never reads it itself.
     */
    private boolean suspended;

    /**
     * Handles the data-change broadcast. An intent with a boardID extra refreshes only that tab
     * and stores board settings; an intent without one, as sent by sendRefreshBroadcast, does a
     * full reset().
     */
    private BroadcastReceiver expDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the broadcast while the keyboard view has not been laid out; a zero width or
            // height means there is nothing on screen to rebuild.
            int width = inputHost.getAnimator().getKeyboardView().getWidth();
            int height = inputHost.getAnimator().getKeyboardView().getHeight();
            if (width == 0 || height == 0) {
                return;
            }
            if (intent.getAction().equals("com.tencent.qqpinyin.exp_data_change")) {
                String chosenExpId = intent.getStringExtra("expChooseID");
                // A missing extra yields -1, which sends control to the full-reset branch below.
                int boardID = intent.getIntExtra("boardID", -1);
                int bottomID = intent.getIntExtra("bottomID", -1);
                if (boardID != -1) {
                    refreshTab(boardID);
                    // Only boards 2 and 4 are saved as the board type, and only board 2 also saves
                    // a bottom board id, matching saveBoardSettings.
                    if (boardID == 2 || boardID == 4) {
                        SettingsManager.getInstance().setBoardType(boardID);
                        if (boardID == 2) {
                            SettingsManager.getInstance().setBottomBoardId(bottomID);
                        }
                    }
                    SettingsManager.getInstance().hasPendingWrites(16);
                    ToolboardManager.removeCachedBoard(13);
                    clearPageListener();
                    if (ToolboardManager.isHandwriteBoardShowing()) {
                        inputHost.getAnimator().getToolbar().getToolboardManager().closeBoard(13);
                    }
                } else {
                    // A null chosen id leaves the stored id unchanged but still causes the full
                    // reset below.
                    if (chosenExpId != null) {
                        SettingsManager.getInstance().setChosenExpId(chosenExpId);
                        SettingsManager.getInstance().hasPendingWrites(1);
                    }
                    ToolboardManager.removeCachedBoard(13);
                    reset();
                    // Called for its side effect of creating the pager adapter if none exists yet;
                    // reset() empties the adapter's views but keeps the adapter object.
                    getPagerAdapter();
                }
            }
        }
    };

    /**
     * Every manager must exist before initRecents runs, because its background task uses inputHost
     * and stickerManager.
     */
    public ExpressionInputController(SkinComponents components) {
        inputHost = components;
        emojiManager = new EmojiManager(components);
        stickerManager = new YanTabProvider(components);
        specialManager = new ThirdExpressionManager(components);
        douTuManager = new DouTuManager(components);
        gifManager = new GifExpManager(components);

        expDatabase = ExpSearchDb.getInstance(components.getContext());
        expTextManager = ExpTextManager.getInstance(components.getContext());
        initRecents();
    }

    /**
     * The recents managers are fetched on the calling thread, so emojiRecents is non-null once the
     * constructor returns. Receiver registration and recents loading run later on TaskExecutor, so
     * the first broadcasts or recents lookups may arrive before loading has finished.
     */
    public void initRecents() {
        this.context = QQPYInputMethodApplication.getApplictionContext();
        emojiRecents = EmojiRecentsManager.getInstance(context);
        yanRecents = YanRecentsManager.getInstance(context);

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                registerDataReceiver();
                emojiRecents.loadRecents(inputHost);
                yanRecents.loadRecents(stickerManager);
                emojiManager.loadArgotEntries();
            }
        });
    }

    /**
     * Tab ids are 0 emoji, 1 sticker, 2 special, 3 DouTu and 4 gif. The same numbering holds in
     * getViewsForTab and getItemsForTab, and any other id is ignored.
     */
    public void refreshTab(int tabId) {
        switch (tabId) {
            case 0:
                emojiManager.release();
                break;
            case 1:
                stickerManager.flush();
                break;
            case 2:
                specialManager.clearOnlineExps();
                break;
            case 3:
                douTuManager.release();
                break;
            case 4:
                gifManager.reset();
                break;
        }
    }

    public static String getLastText() {
        return lastCommitText;
    }

    public static void clearLastText() {
        lastCommitText = "";
    }

    /**
     * Applies the per-tab refresh of refreshTab to all five tabs; reset() calls it after clearing
     * the list, the views and the bitmap cache.
     */
    public void refreshAll() {
        emojiManager.release();
        stickerManager.flush();
        specialManager.clearOnlineExps();
        douTuManager.release();
        gifManager.reset();
    }

    /**
     * The intent carries no extras, so expDataReceiver takes its else branch and does a full
     * reset. Setting the package limits delivery to this app.
     */
    public void sendRefreshBroadcast() {
        Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        //过滤action，只过滤指定的action
        intentFilter.addAction("com.tencent.qqpinyin.exp_data_change");
        // From Android 13 a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps the action reachable only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(expDataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(expDataReceiver, intentFilter);
        }
    }

    /**
     * Lazily creates a single adapter that later calls reuse.
     */
    public ExpPagerAdapter getPagerAdapter() {
        if (expPagerAdapter == null) {
            expPagerAdapter = new ExpPagerAdapter();
        }
        return expPagerAdapter;
    }

    /**
     * Forwards the selection only when an adapter exists and the board manager reports its board
     * showing.
     */
    public void selectToolboardItem(int id) {
        if (expPagerAdapter != null && ToolboardManager.isHandwriteBoardShowing()) {
            BaseBoardPanel panel = ToolboardManager.getCurrentBoard();
            if (panel != null) {
                panel.onSelectedChanged(id);
            }
        }
    }

    /**
     * An id outside 0 to 4 returns null here, while getItemsForTab returns an empty list for the
     * same case, so callers must handle both.
     */
    public List<View> getViewsForTab(int index) {
        switch (index) {
            case 0:
                return emojiManager.getTabViews();
            case 1:
                return stickerManager.getTabViews();
            case 4:
                return gifManager.createTabViews();
            case 3:
                return douTuManager.buildTabViews();
            case 2:
                return specialManager.buildExpViews();
        }
        return null;
    }

    public List<BaseExpressionController> getItemsForTab(int index) {
        List<BaseExpressionController> list = new ArrayList<BaseExpressionController>();
        if (0 == index) {
            return emojiManager.getTabs();
        } else if (1 == index) {
            return stickerManager.getTabs();
        } else if (2 == index) {
            return specialManager.getTabs();
        } else if(3 == index){
            return douTuManager.getTabs();
        } else if(4 == index){
            return gifManager.createTabs();
        }
        return list;
    }

    /**
     * A null or empty list yields an empty list, and the views come out in the same order as the
     * controllers.
     */
    public List<View> buildViews(List<BaseExpressionController> list) {
        List<View> viewList = new ArrayList<View>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (BaseExpressionController data : list) {
                viewList.add(data.getView());
            }
        }
        return viewList;
    }

    public ExpInfo getExpInfo(int index){
        return specialManager.getExpInfo(index);
    }

    /**
     * Returns null instead of throwing when the list is null or empty or the index is out of
     * range; setCurrentIndex blocks only negative values, so the upper bound is checked here.
     */
    public BaseExpressionController getCurrentItem() {
        if (!CollectionUtils.isEmpty(dataList) && currentIndex >= 0 && currentIndex < dataList.size()) {
            return dataList.get(currentIndex);
        }
        return null;
    }

    public BaseExpressionController getItemAt(int index) {
        if (!CollectionUtils.isEmpty(dataList) && index >= 0 && index < dataList.size()) {
            return dataList.get(index);
        }
        return null;
    }

    /**
     * Synchronized with clearAdapter so the two never clear dataList and the views at the same
     * time. Beyond clearAdapter's work it drops cached bitmaps and refreshes every tab.
     */
    public synchronized void reset() {
        if (dataList != null) {
            dataList.clear();
        }
        if (expPagerAdapter != null) {
            expPagerAdapter.clearViews();
        }
        ExpressionBitmapCache.getInstance().clearCache();
        refreshAll();
    }

    public synchronized void clearAdapter() {
        if (dataList != null) {
            dataList.clear();
        }
        if (expPagerAdapter != null) {
            expPagerAdapter.clearViews();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Negative values clamp to 0, e.g. -3 becomes 0. Values past the end are accepted and later
     * rejected by getCurrentItem.
     */
    public void setCurrentIndex(int idx) {
        currentIndex = idx >= 0 ? idx : 0;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    //BEGIN 判断输入框类型相关函数
    public static EditorInfo getEditorInfo() {
        return editorInfo;
    }

    //QQ官方输入法
    public static boolean isQqPinyinEditor() {
        // True only when package name and extras flag both match; a null editor or missing extras
        // gives false.
        if (editorInfo == null) {
            return false;
        }
        return "com.tencent.qqpinyin".equals(editorInfo.packageName)
                && editorInfo.extras != null
                && editorInfo.extras.getBoolean("com.tencent.qqpinyin");
    }

    /**
     * A null argument leaves the earlier editor in place rather than clearing it.
     */
    public static void setEditorInfo(EditorInfo info) {
        if (info != null) {
            editorInfo = info;
        }
    }

    /**
     * isTextExpEditor accepts the same editors plus isDingTalkEditor.
     */
    public static boolean isExpressionAllowed() {
        return isSocialEditor() || ThirdExpressionManager.hasMediaInputSupport(editorInfo);
    }

    public static boolean isTextExpEditor() {
        return isSocialEditor() || isDingTalkEditor() || ThirdExpressionManager.hasMediaInputSupport(editorInfo);
    }

    public static boolean isSocialEditor() {
        return isSogouExpressionEditor() || isChatEditor();
    }

    public static boolean isSpecialEditor() {
        return ThirdExpressionManager.isMp3Supported(editorInfo);
    }

    public static boolean isSogouExpressionEditor() {
        // Requires isQqEditor first, then an integer extra equal to 1; a missing extra reads as 0
        // and gives false.
        if (isQqEditor() && editorInfo != null) {
            Bundle bundle = editorInfo.extras;
            if (bundle != null && bundle.getInt("SOGOU_EXPRESSION") == 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChatEditor() {
        // Requires isWeixinEditor, the boolean extra, and an empty hint. An editor with any hint
        // text does not count, so comment fields detected by isWeixinCommentEditor never match
        // here.
        if (isWeixinEditor() && editorInfo != null) {
            Bundle bundle = editorInfo.extras;
            if (bundle != null
                    && bundle.getBoolean("IS_CHAT_EDITOR")
                    && TextUtils.isEmpty(editorInfo.hintText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads orientation from the active context at call time, so the result can change on rotation
     * even while the editor stays the same.
     */
    public static boolean isPortraitChatEditor() {
        return isSocialEditor()
                && AppContext.getActiveContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * isQqPackage also lists the package checked by isTimEditor, so isQqEditor is true for that
     * editor too; getEditorType tests isTimEditor first to keep the two apart.
     */
    public static boolean isQqEditor() {
        return editorInfo != null && isQqPackage(editorInfo.packageName);
    }

    public static boolean isWeixinEditor() {
        return editorInfo != null && isWeixinPackage(editorInfo.packageName);
    }

    public static boolean isTimEditor() {
        return editorInfo != null && "com.tencent.tim".equals(editorInfo.packageName);
    }

    public static boolean isDingTalkEditor() {
        return editorInfo != null && isDingTalkPackage(editorInfo.packageName);
    }

    /**
     * Matches the hint against fixed prefixes (first three) and exact values (last three, one
     * case-insensitive); an empty hint is never a match.
     */
    public static boolean isWeixinCommentEditor() {
        if (editorInfo == null || !isWeixinPackage(editorInfo.packageName)) {
            return false;
        }
        CharSequence text = editorInfo.hintText;
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String hint = text.toString();
        return hint.startsWith("这一刻的想法") ||
                hint.startsWith("Say something")||
                hint.startsWith("這一刻的想法") ||
                hint.equals("评论") ||
                hint.equalsIgnoreCase("Comment") ||
                hint.equals("評論");
    }

    /**
     * Empty or null content commits nothing. In comment editors each char is committed by a
     * separate commitString call, and elsewhere the whole text goes in one call.
     */
    public static void commitText(SkinComponents components, CharSequence content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (isWeixinCommentEditor()) {
            int length = content.length();
            for (int i = 0; i < length; i++) {
                char cc = content.charAt(i);
                components.getInputController().commitString(String.valueOf(cc));
            }
        } else {
            components.getInputController().commitString(content.toString());
        }
    }

    public static boolean isGameEditor() {
        return editorInfo != null && "com.tencent.tmgp.sgame".equals(editorInfo.packageName);
    }

    public static String getEditorPackage() {
        if (editorInfo == null) {
            return "";
        }
        return editorInfo.packageName;
    }//END 判断输入框类型相关函数

    /**
     * The editor the engine debug report was asked for in, as the throwable that report carries.
     */
    public static Throwable getDebugInfo() {
        // The exception is built and returned, not thrown, so it only carries the message. With no
        // editor set, both parts are empty strings.
        return new Exception("editor: " + getEditorPackage() + " " + getEditorType());
    }

    public void setDataList(List<BaseExpressionController> list) {
        dataList = list;
    }

    //将带有"Emoji:"编码的文本转换后上屏
    public void commitEmojiText(String text) {
        // The text is split into chunks; plain chunks are copied as they are and "Emoji:" chunks
        // are decoded. Two versions are built, one for isWeixinEditor and one for every other
        // editor, and only the matching one is committed and stored as the keyword.
        if (text == null) {
            return;
        }
        List<String> chunks = YanPageView.splitEmojiText(text);
        if (chunks.isEmpty()) {
            return;
        }

        // If the emoji map is null, every "Emoji:" chunk is dropped from both outputs while plain
        // chunks are still copied.
        Map<String, PhraseItem> entries = EmojiManager.getEmojiMap();

        StringBuilder content = new StringBuilder();
        StringBuilder saveStr = new StringBuilder();

        for (String chunk : chunks) {
            if (!chunk.contains("Emoji:")) {
                saveStr.append(chunk);
                content.append(chunk);
                continue;
            }
            if (entries != null) {
                // Removes the six characters of "Emoji:", so the chunk must begin with that
                // prefix; for "Emoji:41" the code is "41".
                String code = chunk.substring(6);
                if (code != null) {
                    PhraseItem item = entries.get(code);
                    // Without a map entry the display text stays empty, and getEmojiText then
                    // falls back to decoding the code for both versions.
                    String display = "";
                    if (item != null) {
                        display = item.getDisplayText();
                    }
                    if (!TextUtils.isEmpty(code)) {
                        String text_ = getEmojiText(code, display, true);
                        String save_ = getEmojiText(code, display, false);
                        content.append(text_);
                        saveStr.append(save_);
                    }
                }
            }
        }

        // The isWeixinEditor path uses commitToInput and records lastCommitText; the other path
        // uses sendToInput, which handles the translator and the game-editor suspend.
        if (isWeixinEditor()) {
            commitToInput(content.toString());
            setKeyword(content.toString());
        } else {
            sendToInput(saveStr.toString());
            setKeyword(saveStr.toString());
        }
    }

    public void commitExpByCode(String code) {
        // Does nothing until the emoji categories are loaded, even if EmojiRepository could
        // resolve the code.
        List<PhraseGroup> categories = emojiManager.getCategories();
        if (categories == null || categories.size() <= 0) {
            return;
        }

        List<PhraseItem> selected = EmojiRepository.getEmojiList(code);
        if (CollectionUtils.isNotEmpty(selected)) {
            int size = CollectionUtils.size(selected);
            // A single match commits without pushing to recents. Several matches go to
            // commitExpList with hasEnter false, so no line breaks, no leading newline and no
            // recents push.
            if (size == 1) {
                PhraseItem item = selected.get(0);
                commitExpWithPush(item, false);
            } else if (size > 1) {
                commitExpList(selected);
            }
        }
    }

    public void commitExpList(List<PhraseItem> list) {
        commitExpressions(list, false);
    }

    /**
     * Concatenates the decoded texts of all items and commits them in one call. When hasEnter is
     * set on a screen at least 720 wide, newlines lay out the fixed grid sizes: 99 items get a
     * break after every 9th (10 breaks), 100 items after every 10th (9 breaks, none in isQqEditor)
     * and 32 items after every 8th (3 breaks).
     */
    public void commitExpressions(List<PhraseItem> list, boolean hasEnter) {
        if (CollectionUtils.isNotEmpty(list)) {
            StringBuilder expText = new StringBuilder();

            // While input is locked even an isWeixinEditor editor gets the code-point form through
            // sendToInput instead of display text.
            boolean isloiginWindow =  inputHost.getInputController().isInputLocked();
            boolean useRawContent = isWeixinEditor() && !isloiginWindow;
            int n = CollectionUtils.size(list);
            int i = 1;
            boolean lineBroken = false;
            boolean addFlag = false;
            for (PhraseItem exp : list) {
                String text = expToText(exp, useRawContent);
                if (useRawContent && i == 1) {
                    // Only the first item is checked, so a trailing space is added when the list
                    // begins with the flag code.
                    addFlag = isFlagExp(exp);
                }
                expText.append(text);
                if (hasEnter && ScreenInfo.getInstance().getWidth() >= 720) {
                    if (99 == n && i % 9 == 0 && i != 99) {
                        expText.append("\n");
                        lineBroken = true;
                    } else if (100 == n && i % 10 == 0 && i != 100 && !isQqEditor()) {
                        expText.append("\n");
                        lineBroken = true;
                    } else if (32 == n && i % 8 == 0 && i != 32) {
                        expText.append("\n");
                        lineBroken = true;
                    }
                }
                i++;
            }

            // With hasEnter, a width of 720 or more and at least 9 items, the block always starts
            // on a new line; otherwise only when a grid break was added. With hasEnter false and
            // no breaks, e.g. from commitExpByCode, no newline is added.
            boolean leadingEnter = (!hasEnter || ScreenInfo.getInstance().getWidth() < 720 || n < 9) ? lineBroken : true;

            // The newline is inserted only when the 50 characters before the cursor are non-empty,
            // so a block committed into an empty field starts at the top.
            if (leadingEnter && !TextUtils.isEmpty(inputHost.getInputController().getTextBeforeCursorOrEmpty(50))) {
                expText.insert(0, "\n");
            }

            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b61",n);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b537");
            if (useRawContent) {
                if (addFlag) {
                    expText.append(" ");
                }
                commitToInput(expText.toString());
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b558");
            } else {
                sendToInput(expText.toString());
                PingbackLogger.getInstance(context).log(isQqEditor() ? "b559" : "b560");
            }
            // Only the first item of the list is pushed to recents, and only when hasEnter is set.
            if (hasEnter && emojiRecents != null) {
                emojiRecents.push(list.get(0));
            }
        }
    }

    public void commitExp(PhraseItem exp) {
        commitExpWithPush(exp, true);
    }


    //组合、单表情输出发送点
    public void commitExpWithPush(PhraseItem exp, boolean push) {
        // Unlike commitExpressions, a single item never gets leading or trailing newlines; only
        // the flag check can append a space.
        if (exp == null) {
            return;
        }

        boolean isloiginWindow =  inputHost.getInputController().isInputLocked();
        boolean useRawContent = isWeixinEditor() && !isloiginWindow;
        String text = expToText(exp, useRawContent);
        if (useRawContent) {
            commitToInput(isFlagExp(exp) ? text + " " : text);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b558");
        } else {
            sendToInput(text);
            PingbackLogger.getInstance(context).log(isQqEditor() ? "b559" : "b560");
        }

        // emojiRecents is not null-checked here; it is assigned synchronously in initRecents
        // during construction.
        if (push) {
            emojiRecents.push(exp);
        }
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b61");
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b537");
    }

    /**
     * The flag picks the source: display text when true, the raw code string exp.text when false.
     * Hyphen-separated hex parts are each turned into a code point and joined, e.g. "41-42"
     * becomes "AB".
     */
    private String expToText(PhraseItem exp, boolean isWeiXin) {
        String codes = exp.text;
        String text = exp.getDisplayText();
        if (!isWeiXin) {
            text = codes;
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = "";
        try {
            // A part that fails to parse is kept as raw text by hexToString, so display text such
            // as bracketed names comes back unchanged rather than empty.
            if (text.contains("-")) {
                String[] chunks = text.split("-");
                StringBuilder sb = new StringBuilder();
                for (String chunk : chunks) {
                    sb.append(hexToString(chunk));
                    result = sb.toString();
                }
                text = result;
            } else {
                text = hexToString(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Compares exp.text with one fixed code string; a null item is never a flag.
     */
    private boolean isFlagExp(PhraseItem exp) {
        return exp != null && "1F1FA-1F1F8".equals(exp.text);
    }

    private String getEmojiText(String inputCode, String text, boolean isWeiXin) {
        // For the isWeixinEditor form, display text containing "[" is used as is instead of
        // decoding; otherwise the code is decoded exactly as in hexCodesToText.
        if (isWeiXin && !TextUtils.isEmpty(text) && text.contains("[")) {
            return text;
        }
        if (TextUtils.isEmpty(inputCode))
            return "";
        String result = "";
        if (inputCode.contains("-")) {
            String[] chunks = inputCode.split("-");
            StringBuilder sb = new StringBuilder();
            for (String chunk : chunks) {
                sb.append(hexToString(chunk));
                result = sb.toString();
            }
        } else {
            result = hexToString(inputCode);
        }
        return result;
    }

    /**
     * Static form of the same decoding, for callers outside this class. Empty or null input gives
     * "", and "41-42" gives "AB".
     */
    public static String hexCodesToText(String codes) {
        if (TextUtils.isEmpty(codes))
            return "";
        String result = "";
        if (codes.contains("-")) {
            String[] chunks = codes.split("-");
            StringBuilder sb = new StringBuilder();
            for (String chunk : chunks) {
                sb.append(hexToString(chunk));
                result = sb.toString();
            }
        } else {
            result = hexToString(codes);
        }
        return result;
    }

    /**
     * Parses one hex code point and returns its chars, two chars for values above the basic plane.
     * Text that is not valid hex, or a value past the Unicode range, is returned unchanged with
     * the stack trace printed.
     */
    private static String hexToString(String hex) {
        if (TextUtils.isEmpty(hex))
            return "";
        String result = hex;
        try {
            int six = Integer.parseInt(hex, 16);
            char[] ch = Character.toChars(six);
            result = new String(ch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * If the translator panel is open and holds text, that text is confirmed first so the
     * expression follows it. This method records lastCommitText but, unlike sendToInput, does not
     * disable the translator during the commit.
     */
    public void commitToInput(String content) {
        if (content == null) {
            return;
        }
        boolean hasTranslate = inputHost.getInputController().isTranslatorEnabled() && TranslateManager.getInstance().isOpen();
        boolean isEmptyTranslate = true;

        if (hasTranslate) {
            isEmptyTranslate = TranslateManager.getInstance().getEditText().getEditableText().toString().isEmpty();
        }
        if (hasTranslate && !isEmptyTranslate) {
            TranslateManager.getInstance().onOkClicked();
        }

        lastCommitText = content;
        inputHost.getInputController().commitString(content);
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void resume() {
        this.suspended = false;
    }

    public void suspend() {
        this.suspended = true;
    }

    /**
     * Same flush of pending translator text as commitToInput. The translator is turned off just
     * for the commit so the committed text is not routed through it, then turned back on.
     */
    private void sendToInput(String codes) {
        if (codes == null) {
            return;
        }
        boolean translateOn = inputHost.getInputController().isTranslatorEnabled() && TranslateManager.getInstance().isOpen();
        boolean isEmptyTranslate = true;
        if (translateOn) {
            isEmptyTranslate = TranslateManager.getInstance().getEditText().getEditableText().toString().isEmpty();
        }
        if (translateOn && !isEmptyTranslate) {
            TranslateManager.getInstance().onOkClicked();
        }
        if (translateOn) {
            TranslateManager.getInstance().setEnabled(false);
        }
        // Marks the controller suspended before committing into the game editor; nothing here
        // clears it, so resume() must be called elsewhere.
        if (isGameEditor()) {
            suspend();
        }
        inputHost.getInputController().commitString(codes);
        if (translateOn) {
            TranslateManager.getInstance().setEnabled(true);
        }
    }

    /**
     * The two flags are independent. requestUpdate starts a background fetch whose reply is
     * handled on the calling thread's Looper, and checkThirdExp asks the special manager for
     * recommended expressions.
     */
    public void loadThirdExpData(boolean requestUpdate, boolean checkThirdExp) {
        if (requestUpdate) {
            // Created without an explicit Looper, so this must be called on a thread that has one,
            // usually the main thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            String version = (String) msg.obj;
                            // Versions are compared as strings with compareTo, not numerically.
                            // Only a reply with what 0 and a larger string updates settings and
                            // triggers a reset; other replies are ignored.
                            if (version.compareTo(SettingsManager.getInstance().getThirdExpVersion()) > 0) {
                                SettingsManager.getInstance().setThirdExpVersion(version);
                                SettingsManager.getInstance().setBottomBoardDirty(true);
                                SettingsManager.getInstance().hasPendingWrites(16);
                                ToolboardManager.removeCachedBoard(13);
                                reset();
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };

            // Request type 1 selects the fetch whose reply reaches this handler as message 0.
            ExpFetchTask task = new ExpFetchTask(context, handler);
            task.setRequestType(1);
            TaskExecutor.submit(task);
        }
        if (checkThirdExp) {
            specialManager.fetchRecommendExps();
        }
    }

    /**
     * Any exception from reset() or from unregistering the receiver is printed and swallowed, so
     * destroy never throws; if reset() throws, the unregister call is skipped.
     */
    public void destroy() {
        try {
            reset();
            context.unregisterReceiver(expDataReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when lookup fails, including a null PackageInfo, or when the version name is
     * empty; otherwise the version code.
     */
    public static int getAppVersionCode(Context context, String pkg) {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo pi = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), pkg, 0);
            // 获取软件的版本名称
            versionName = pi.versionName;
            // 获取软件的版本号
            versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return 0;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Event codes 30 and 34, checked first in event and then in subId, drop cached board 13 and
     * reset; every other combination does nothing.
     */
    public void onKeyEvent(int event, int tabId, int subId, int id) {
        if (event == 30) {
            ToolboardManager.removeCachedBoard(13);
            reset();
        } else if (event == 34) {
            ToolboardManager.removeCachedBoard(13);
            reset();
        } else if (subId == 30) {
            ToolboardManager.removeCachedBoard(13);
            reset();
        } else if (subId == 34) {
            ToolboardManager.removeCachedBoard(13);
            reset();
        }
    }

    public ExpViewPager getViewPager() {
        return expViewPager;
    }

    /**
     * Detaching the listener stops page events on the old pager from acting on data that a reset
     * has just cleared.
     */
    public void clearPageListener() {
        if (expViewPager != null) {
            expViewPager.setOnPageChangeListener(null);
        }
    }

    public void setViewPager(ExpViewPager pager) {
        this.expViewPager = pager;
    }

    public void syncExpData(long version) {
        // Returns at once when the setting is on; the fetch below runs only when it is off.
        boolean isAdd = SettingsManager.getInstance().isExpSyncEnabled();
        if (isAdd) {
            return;
        }

        // Parses each fetched ExpInfo. A version newer than the cached one is saved to the
        // database; a version also newer than the newest one seen updates the newest-version
        // flags. Every result, newer or not, is then passed to the base parser.
        JsonDataParser<ExpInfo> parser = new JsonDataParser<ExpInfo>() {
            @Override
            public ExpInfo parseResult(ExpInfo data) throws AppException {
                return handleExpInfo(data);
            }

            public ExpInfo handleExpInfo(ExpInfo data) throws AppException {
                if (data != null) {
                    long cached = SettingsManager.getInstance().getCachedVersion();
                    // Equal or older versions skip every settings write.
                    if (data.version > cached) {
                        if (expDatabase.saveExpInfo(data)) {
                            SettingsManager.getInstance().setExpDbUpdated(true);
                        }
                        long newest = SettingsManager.getInstance().getNewestVersion();
                        if (data.version > newest) {
                            SettingsManager.getInstance().setNewestUpdated(true);
                            SettingsManager.getInstance().setNewestPending(true);
                            SettingsManager.getInstance().setNewestVersion(data.version);
                        }
                        SettingsManager.getInstance().hasPendingWrites(16);
                    }
                }
                return (ExpInfo) super.parseResult(data);
            }
        };

        FavoriteExpManager mgr = FavoriteExpManager.getInstance(context);
        mgr.fetchRecommendGifs(parser, version);
    }

    public interface Callback {
        void onDone();
    }

    public void loadSearchTags() {
        DouTuManager.fetchSearchTags(new JsonEntityParser<DouTuManager.SearchTag>() {
            @Override
            public void onResult(DouTuManager.SearchTag data) {
                super.onResult(data);
                if (data != null) {
                    expDatabase.saveSearchTags(data.tags);
                }
                // Set after every successful reply, including one with null data; errors leave it
                // unchanged.
                FavoriteExpManager.isSyncing = true;
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
            }
        });
    }

    public List<DouTuManager.SearchTagItem> getSavedExpList() {
        return expDatabase.loadSearchTags();
    }

    /**
     * Reads the stored info only when sync is enabled, otherwise null.
     */
    public ExpInfo getFavoriteExp() {
        boolean exp = SettingsManager.getInstance().isExpSyncEnabled();
        return exp ? expDatabase.loadExpInfo() : null;
    }

    //Begin 文本表情
    private ExpTextManager expTextManager;
    /**
     * Returns the text manager's temporary info only while the text-expression setting is on.
     */
    public ExpInfo getLastTextExp(){
        boolean isFromText = SettingsManager.getInstance().isTextExpEnabled();
        if(isFromText){
            return expTextManager.getTempInfo();
        }
        return null;
    }
    //End 文本表情

    public void refreshStickers() {
        stickerManager.refreshOnline();
    }

    public void refreshSpecial() {
        specialManager.saveThirdExpsToFile();
    }

    public static void placeholder() {
    }

    public void placeholderInstance() {
    }

    /**
     * Any of the three flags triggers a sticker flush, but only the recents flag is cleared here;
     * the two YanTabProvider flags keep their values.
     */
    public void refreshIfUpdated() {
        if (YanRecentsManager.isUpdate || YanTabProvider.favoriteDirty || YanTabProvider.onlineDirty) {
            stickerManager.flush();
            YanRecentsManager.isUpdate = false;
        }
    }

    public void setBoardType(int type) {
        this.boardType = type;
    }

    /**
     * Persists the board type in memory; when it is 2, currentIndex is saved as the bottom board
     * id, as the broadcast path does.
     */
    public void saveBoardSettings() {
        SettingsManager.getInstance().setBoardType(boardType);
        if (boardType == 2) {
            SettingsManager.getInstance().setBottomBoardId(currentIndex);
        }
        SettingsManager.getInstance().hasPendingWrites(16);
    }

    public boolean checkThirdExps() {
        return specialManager.refreshThirdExps();
    }

    public YanTabProvider getStickerManager() {
        return stickerManager;
    }

    public ThirdExpressionManager getSpecialManager() {
        return specialManager;
    }

    public static String getExpFolder() {
        Context context = QQPYInputMethodApplication.getApplictionContext();
        return FileUtils.getAppDataDir(context) + context.getString(R.string.exp_emoji_folder);
    }

    public ExpInfo getDouTuInfo(){
        return douTuManager.buildWordCloudTabInfo();
    }

    private DouTuManager douTuManager;

    private GifExpManager gifManager;

    public void clearTextExp(){
        expTextManager.fetchRemoteConfig();
    }

    public EmojiManager getEmojiManager(){
        return emojiManager;
    }

    /**
     * Checked in order, so an editor in the package that isQqPackage shares with isTimEditor
     * reports "tim", not "qq". An unmatched or absent editor yields "".
     */
    public static String getEditorType(){
        String type = "";
        if(isWeixinEditor()){
            type = "weixin";
        } else if (isTimEditor()) {
            type = "tim";
        } else if (isQqEditor()) {
            type = "qq";
        } else if (ThirdExpressionManager.hasMediaInputSupport(editorInfo)) {
            type = "hey";
        }

        return type;
    }

    /**
     * The last entry is the package isTimEditor tests, so any caller of isQqEditor also matches
     * that editor.
     */
    public static boolean isQqPackage(String packageName) {
        return "com.tencent.mobileqq".equals(packageName)
                || "com.tencent.minihd.qq".equals(packageName)
                || "com.tencent.mobileqqi".equals(packageName)
                || "com.tencent.qqlite".equals(packageName)
                || "com.tencent.tim".equals(packageName);
    }

    public static boolean isWeixinPackage(String packageName) {
        return "com.tencent.mm".equals(packageName);
    }

    public static boolean isDingTalkPackage(String packageName) {
        return "com.alibaba.android.rimet".equals(packageName);
    }

    /**
     * The two requests are independent, and both false does nothing.
     */
    public void refreshEmojiData(boolean needEmoji, boolean ciyun){
        if(needEmoji){
            emojiManager.requestEmojiUpdate();
        }
        if(ciyun){
            emojiManager.requestArgotUpdate();
        }
    }

    public void setDouTuCallback(Callback callback){
        douTuManager.checkUpdate(callback);
    }

    public void addWordCloud(String id,String text,String keyword,DouTuManager.WordCloudTemplateItem bean){
        douTuManager.updateTemplatePic(id, text, keyword, bean);
    }

    /**
     * Passes the flag straight to the gif manager's category request.
     */
    public void setGifEnabled(boolean isAdd){
        gifManager.requestCateList(isAdd);
    }

}
