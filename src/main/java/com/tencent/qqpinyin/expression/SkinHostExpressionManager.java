/*
 * Runs the keyboard's expression panel across five board indexes, 0 to 4, which map to the Emoji,
 * Yan, third-party, DouTu and GIF managers this class creates and then resets or asks for tabs.
 * loadTabsForType flattens one board's tabs into a single page list for the pager, and reset or
 * the data-change broadcast releases them so board 13 is rebuilt from the managers. Selected emoji
 * and text are committed to the current input connection, or, for WeChat without direct commit,
 * copied to the clipboard and pasted after a delay. Static fields hold the last editor info and
 * the last copied text, shared by every instance. Network loads for expression info, search tags
 * and third-party versions write their results to SettingsManager and SearchTagDb.
 */
package com.tencent.qqpinyin.expression;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.WordCategory;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.expression.db.SearchTagDb;
import com.tencent.qqpinyin.expression.db.ThirdFavoriteManager;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpRequest;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpTask;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.toolboard.ToolboardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

public final class SkinHostExpressionManager {

    private SkinHost skinHost;
    private ExpViewPager viewPager = null;
    private ExpPagerAdapter pagerAdapter;
    /**
     * Index into tabs used by getCurrentTab; it is also saved as the third-party tab index when
     * boardType is 2.
     */
    private int tabIndex = 0;
    /**
     * Board index as used by refreshBoard and getViews; only saveBoardSettings reads it.
     */
    private int boardType = 0;
    private Context context;
    private IWXAPI wxApi;
    private EmojiManager emojiManager;
    private YanRecentIO yanManager;
    private ThirdExpManager thirdManager;
    private DouTuManager douTuManager;
    private GifExpManager gifManager;
    private ExpInfo expInfo;
    private EmojiRecentsManager emojiRecents;
    private YanRecentsManager yanRecents;
    private SearchTagDb expDatabase;
    private ExpTextManager textManager;


    public interface Callback {
        void onComplete();
    }


    private String inputText = "";
    /**
     * Static so getCopiedText works without an instance; copyToClipboard sets it before the
     * delayed paste and clearCopiedText empties it.
     */
    private static String copiedText = "";
    /**
     * Holds the reference passed to setTabs; reset and clearTabs empty this list in place, which
     * also empties the caller's list.
     */
    private List<BaseExpPanel> tabs;
    /**
     * Set by the delayed paste runnable and reset only by clearPasteDone, so callers can tell
     * whether a paste has fired since the last clear.
     */
    private boolean pasteDone;

    private static EditorInfo editorInfo; // 当前编辑框的编辑器信息

    /**
     * Releases the cached tabs of a single board type, using the same indexes as getViews and
     * loadTabsForType; any other value does nothing.
     */
    public void refreshBoard(int type) {
        switch (type) {
            case 0:
                emojiManager.release();
                break;
            case 1:
                yanManager.clearTabs();
                break;

            case 2:
                thirdManager.clearAll();
                break;

            case 3:
                douTuManager.release();
                break;
            case 4:
                gifManager.reset();
                break;
            default:
                break;
        }
    }

    public static String getCopiedText() {
        return copiedText;
    }

    public static void clearCopiedText() {
        copiedText = "";
    }

    /**
     * Setting the package keeps delivery inside this app, which matches the not-exported
     * registration in the constructor.
     */
    public void sendDataChangeBroadcast() {
        Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Handles the data-change broadcast. A boardID extra of -1 means everything changed: the
     * chosen tab id is saved, all managers are reset and the adapter is fetched. Any other id
     * refreshes only that board, and for boards 2 and 4 it is stored as the board type to open.
     */
    private BroadcastReceiver expChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both views have zero height before the keyboard is laid out; the broadcast is
            // dropped in that case and nothing is rebuilt.
            int candView = skinHost.getViewManager().getCandidateView().getHeight();
            int toolbar = skinHost.getViewManager().getToolbarView().getHeight();
            if (candView == 0 || toolbar == 0)
                return;

            String action = intent.getAction();
            if (action.equals("com.tencent.qqpinyin.exp_data_change")) {
                String agOrderNew = intent.getStringExtra("expChooseID");
                int boardId = intent.getIntExtra("boardID", -1);
                int bottomId = intent.getIntExtra("bottomID", -1);
                if (boardId == -1) {
                    if (agOrderNew != null) {
                        SettingsManager.getInstance().setExpTabChooseId(agOrderNew);
                        SettingsManager.getInstance().hasPendingWrites(1);
                    }

                    // The cached board 13 is dropped before reset, so the next display of that
                    // board is built from the freshly released managers.
                    BoardManager.removeCache(13);
                    reset();
                    // Creates the adapter only if it is still null; an existing adapter was
                    // already emptied by reset.
                    getPagerAdapter();
                    return;
                }

                refreshBoard(boardId);
                if (boardId == 2 || boardId == 4) {
                    // 被操作的是第三方表情tab
                    SettingsManager.getInstance().setExpBoardType(boardId);
                    // bottomID is stored as the third-party tab index only for board 2; board 4
                    // keeps its stored index.
                    if (boardId == 2)
                        SettingsManager.getInstance().setThirdExpTabIndex(bottomId);
                }

                SettingsManager.getInstance().hasPendingWrites(16);
                BoardManager.removeCache(13);
                detachPageListener();

                // The board is shown again only if the expression panel is already visible.
                if (BoardManager.isExpressionShowing()) {
                    skinHost.getViewManager().getToolboardView().getBoardSwitcher().showBoard(13);
                }
            }
        }
    };
    /**
     * Running counters for attachTab while loadTabsForType builds one board; every call resets
     * them to 1 and 0.
     */
    private int nextTabNumber = 1;
    private int itemOffset = 0;

    /**
     * The managers and database handles are created synchronously. Receiver registration, WeChat
     * API setup and loading of recents and argot entries are queued on QTaskService, so they may
     * not be ready when the constructor returns.
     */
    public SkinHostExpressionManager(SkinHost skinHost) {
        this.skinHost = skinHost;
        emojiManager = new EmojiManager(skinHost);
        yanManager = new YanRecentIO(skinHost);
        thirdManager = new ThirdExpManager(skinHost);
        douTuManager = new DouTuManager(skinHost);
        gifManager = new GifExpManager(skinHost);
        expDatabase = SearchTagDb.getInstance(skinHost.getContext());
        textManager= ExpTextManager.getInstance(skinHost.getContext());
        context = QQPYInputMethodApplication.getAppContext();
        emojiRecents = EmojiRecentsManager.getInstance(context);
        yanRecents = YanRecentsManager.getInstance(context);
        QTaskService.enqueue(new Runnable() {
            @Override
            public void run() {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.tencent.qqpinyin.exp_data_change");
                // From API 33 a receiver registered at runtime must say whether it is exported;
                // NOT_EXPORTED accepts only broadcasts from this app, such as the one
                // sendDataChangeBroadcast sends.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(expChangeReceiver, intentFilter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(expChangeReceiver, intentFilter);
                }

                // Same lazy setup as getWxApi, so whichever runs first creates and registers the
                // shared instance.
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");

                    // 将该app注册到微信
                    wxApi.registerApp("WECHAT_APP_ID");
                }

                emojiRecents.loadRecents(skinHost);
                yanRecents.loadRecents(yanManager);
                emojiManager.loadArgotEntries();
            }
        });
    }

    /**
     * Later calls return the same instance; reset empties its views but never discards it.
     */
    public ExpPagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new ExpPagerAdapter();
        }
        return pagerAdapter;
    }

    // 重置到首页
    public void resetToolboard() {
        // Does nothing unless an adapter exists and the expression panel is showing; only then is
        // the current board moved to item 0.
        if (pagerAdapter != null && BoardManager.isExpressionShowing()) {
            ToolboardItem item = BoardManager.getCurrentBoard();
            if (item != null) {
                item.setCurrentItem(0);
            }
        }
    }

    /**
     * Returns each manager's own tab views, without the range bookkeeping that loadTabsForType
     * does; the result is null for an index outside 0 to 4.
     */
    public List<View> getViews(int idx) {
        List<View> tabViews = null;
        switch (idx) {
            case 0:
                tabViews = emojiManager.getTabViews();
                break;
            case 1:
                tabViews = yanManager.buildTabViews();
                break;

            case 2:
                tabViews = thirdManager.getTabViews();
                break;

            case 3:
                tabViews = douTuManager.buildTabViews();
                break;
            case 4:
                tabViews = gifManager.createTabViews();
            default:
                break;
        }
        return tabViews;
    }


    /**
     * Builds one board as two parallel lists: every page view of every tab in order, and the tabs
     * themselves. It is synchronized because the tab counters are instance fields. Tabs that are
     * null or have no views are skipped and take no tab number. Indexes 1 and 2 run an init or
     * build step on their manager before reading its tabs.
     */
    public synchronized Pair<List<View>, List<BaseExpPanel>> loadTabsForType(int idx) {
        Pair<List<View>, List<BaseExpPanel>> pair = Pair.create(new ArrayList<View>(),
                new ArrayList<BaseExpPanel>());
        nextTabNumber = 1;
        itemOffset = 0;
        switch (idx) {
            case 0:
                // This is an unchecked raw cast, so a wrong element type only shows up as a
                // ClassCastException when the loop reads that element.
                List<EmojiTab> emojiTabs = (List) emojiManager.getTabs();
                if (ListUtils.isNotEmpty(emojiTabs)) {
                    for (EmojiTab tab : emojiTabs) {
                        Pair<List<View>, BaseExpPanel> expPair = attachTab(tab);
                        if (expPair != null) {
                            pair.first.addAll(expPair.first);
                            pair.second.add(expPair.second);
                        }
                    }
                }
                break;

            case 1:
                yanManager.initTabs();
                List<YanTab> yanTabs = yanManager.getTabs();
                if (ListUtils.isNotEmpty(yanTabs)) {
                    for (YanTab tab : yanTabs) {
                        Pair<List<View>, BaseExpPanel> expPair = attachTab(tab);
                        if (expPair != null) {
                            pair.first.addAll(expPair.first);
                            pair.second.add(expPair.second);
                        }
                    }
                }

                break;

            case 2:
                thirdManager.buildTabs();
                List<ThirdTab> thirdTabs = thirdManager.getThirdTabs();
                if (ListUtils.isNotEmpty(thirdTabs)) {
                    for (ThirdTab tab : thirdTabs) {
                        Pair<List<View>, BaseExpPanel> expPair = attachTab(tab);
                        if (expPair != null) {
                            pair.first.addAll(expPair.first);
                            pair.second.add(expPair.second);
                        }
                    }
                }

                break;

            case 3:
                List<ThirdTab> douTuTabs = (List) douTuManager.getTabs();
                if (ListUtils.isNotEmpty(douTuTabs)) {
                    for (ThirdTab tab : douTuTabs) {
                        Pair<List<View>, BaseExpPanel> expPair = attachTab(tab);
                        if (expPair != null) {
                            pair.first.addAll(expPair.first);
                            pair.second.add(expPair.second);
                        }
                    }
                }

                break;
            case 4:
                List<ThirdTab> tabs = (List) gifManager.createTabs();
                if (ListUtils.isNotEmpty(tabs)) {
                    for (ThirdTab tab : tabs) {
                        Pair<List<View>, BaseExpPanel> expPair = attachTab(tab);
                        if (expPair != null) {
                            pair.first.addAll(expPair.first);
                            pair.second.add(expPair.second);
                        }
                    }
                }
            default:
                break;
        }

        return pair;
    }


    public ExpInfo getExpInfo(int position) {
        return thirdManager.getExpInfo(position);
    }

    /**
     * Gives a tab its ExpRange: its 1-based tab number, the offset of its first view in the
     * flattened page list, and its view count. For example, tabs with 3 and 5 views get (1, 0, 3)
     * and (2, 3, 5), which leaves itemOffset at 8.
     */
    private Pair<List<View>, BaseExpPanel> attachTab(BaseExpPanel tab) {
        Pair<List<View>, BaseExpPanel> pair = null;
        if (tab != null && ListUtils.isNotEmpty(tab.getViews())) {
            List<View> views = tab.getViews();
            int size = views.size();
            ExpRange range = new ExpRange(nextTabNumber, itemOffset, size);
            itemOffset += size;
            tab.setListener(range);
            nextTabNumber++;
            pair = Pair.create(views, tab);
        }
        return pair;
    }

    /**
     * Returns null when tabs is unset or empty, or when tabIndex is past the end.
     */
    public BaseExpPanel getCurrentTab() {
        if (!ListUtils.isEmpty(tabs) && tabIndex >= 0 && tabIndex < tabs.size()) {
            return tabs.get(tabIndex);
        }
        return null;
    }

    public BaseExpPanel getTab(int idx) {
        if (!ListUtils.isEmpty(tabs) && idx >= 0 && idx < tabs.size()) {
            return tabs.get(idx);
        }
        return null;
    }

    /**
     * Each tab gets onRefresh before the list is cleared. Then the adapter's views, the shared
     * image cache and all five managers are released, so the next loadTabsForType starts from
     * empty managers.
     */
    public void reset() {
        if (ListUtils.isNotEmpty(tabs)) {
            for (BaseExpPanel expTab : tabs) {
                expTab.onRefresh();
            }
        }
        if (tabs != null)
            tabs.clear();
        if (pagerAdapter != null)
            pagerAdapter.clearViews();

        ExpImageCache.getInstance().clearCache();
        emojiManager.release();
        yanManager.clearTabs();
        thirdManager.clearAll();
        douTuManager.release();
        gifManager.reset();
    }

    // 刷新三方表情tab
    public void refreshThirdTabs() {
        // Only ThirdTab instances are refreshed; unlike reset, the list and the adapter stay
        // intact.
        if (ListUtils.isNotEmpty(tabs)) {
            for (BaseExpPanel baseExpPanel : tabs) {
                if (baseExpPanel instanceof ThirdTab) {
                    baseExpPanel.onRefresh();
                }
            }
        }
    }

    /**
     * Empties the tab list and the pager views but, unlike reset, leaves the managers and the
     * image cache untouched.
     */
    public void clearTabs() {
        if (tabs != null) {
            tabs.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearViews();
        }
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        // Negative indexes become 0. There is no upper bound, so an index past the end makes
        // getCurrentTab return null.
        this.tabIndex = tabIndex < 0 ? 0 : tabIndex;
    }


    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    /**
     * @return 返回正在编辑的编辑器信息
     */
    public static EditorInfo getEditorInfo() {
        return editorInfo;
    }

    /**
     * 编辑框属于本应用且带有本应用标记时，返回true
     */
    public static boolean isQqPinyinEditor() {
        return editorInfo != null && "com.tencent.qqpinyin".equals(editorInfo.packageName)
                && editorInfo.extras != null && editorInfo.extras.getBoolean("com.tencent.qqpinyin");
    }

    /**
     * 保存当前编辑框信息,忽略null
     */
    public static void setEditorInfo(EditorInfo editorInfo) {
        // Because null is ignored, the static value keeps the last real editor, and every instance
        // and static caller sees it.
        if (editorInfo != null) {
            SkinHostExpressionManager.editorInfo = editorInfo;
        }
    }

    /**
     * 输入是不是QQ程序
     */
    public static boolean isQqChatEditor() {
        return editorInfo != null && isQqPackage(editorInfo.packageName);
    }

    public static boolean isWeChat() {
        return editorInfo != null && "com.tencent.mm".equals(editorInfo.packageName);
    }

    public static boolean isSgameEditor() {
        return editorInfo != null && "com.tencent.tmgp.sgame"
                .equals(editorInfo.packageName);
    }

    public void setTabs(List<BaseExpPanel> tabs) {
        this.tabs = tabs;
    }

    /**
     * Splits the text into plain parts and Emoji: parts and builds two versions side by side. sb
     * takes each emoji's SoftBank map entry when one exists and is used for WeChat through the
     * clipboard. siFaSb decodes the raw code and is committed directly in other editors. inputText
     * records whichever version was sent.
     */
    public void commitText(String text) {
        if (text != null) {
            List<String> parts = ExpressionView.splitEmojiText(text);

            if (!parts.isEmpty()) {
                Map<String, String> softMaps = emojiManager.getSoftBankMap();
                String content = null;
                StringBuilder sb = new StringBuilder();
                StringBuilder siFaSb = new StringBuilder();
                for (String part : parts) {
                    //判断是否为Emoji表情
                    if (part.contains("Emoji:")) {
                        // With no SoftBank map, emoji parts are dropped from both versions while
                        // plain parts are still kept.
                        if (softMaps != null) {
                            // Emoji代码
                            String emojiCode = part.substring(6);
                            if (emojiCode != null) {
                                String emojiId = softMaps.get(emojiCode);
                                if (!TextUtils.isEmpty(emojiCode)) {
                                    String softBank2Utf8 = resolveEmojiText(emojiCode,
                                            emojiId,
                                            true);
                                    String utf82SoftBank = resolveEmojiText(emojiCode,
                                            emojiId,
                                            false);
                                    sb.append(softBank2Utf8);
                                    siFaSb.append(utf82SoftBank);
                                }
                            }
                        }
                    } else {
                        siFaSb.append(part);
                        sb.append(part);
                    }
                }

                // The editor decides which version is sent: WeChat gets the mapped one through the
                // clipboard and delayed paste, and every other editor gets the directly decoded
                // one.
                if (SkinHostExpressionManager.isWeChat()) {
                    copyToClipboard(sb.toString());
                    content = sb.toString();
                } else {
                    commitToInput(siFaSb.toString());
                    content = siFaSb.toString();
                }
                inputText = content;
            }
        }
    }

    /**
     * 在拼音搜索词库中回车上屏
     */
    public void commitSearchResult(String input) {
        // Searches only once the emoji manager has subcategories. A single match is committed on
        // its own and several are committed together; neither path records a recent.
        List<WordCategory> tabs = emojiManager.getSubCategories();
        if (tabs != null && tabs.size() > 0) {
            // 在拼音搜索词库中搜索
            List<WordEntry> entries = EmojiCache.getEmojisByCode(input);
            if (ListUtils.isNotEmpty(entries)) {
                int size = ListUtils.size(entries);
                if (size == 1) {
                    commitItemWithRecent(entries.get(0), false);
                } else if (size > 1) {
                    commitItemList(entries, false);
                }
            }
        }
    }

    /**
     * 上屏表情条目,但是不计入最近使用
     */
    public void commitItems(List<WordEntry> items) {
        commitItemList(items, false);
    }

    /**
     * 上屏表情条目
     *
     * @param needRecent 是否计入最近
     */
    public void commitItemList(List<WordEntry> items, boolean needRecent) {
        // Concatenates all items into one string. If WeChat is the editor and direct commit is
        // off, each item uses its label and the result goes to the clipboard; otherwise each item
        // uses its hex code and the text is committed to the input connection.
        if (ListUtils.isNotEmpty(items)) {
            StringBuilder sb = new StringBuilder();
            boolean needReplace = skinHost.getRenderContext().isDirectCommit();
            boolean toClip = isWeChat() && !needReplace;
            boolean wrap = false;
            int size = ListUtils.size(items);
            int count = 1;
            for (WordEntry item : items) {
                String text = codePointsToText(item, toClip);
                sb.append(text);

                // 屏幕宽度不小于720时按行插入换行
                if (needRecent && ScreenInfo.getInstance().getScreenWidth() >= 720) {
                        if (size == 99 && count % 9 == 0 && count != 99) {
                            sb.append("\n");
                            wrap = true;
                        } else if (size == 100 && count % 10 == 0 && count != 100) {
                            if(!SkinHostExpressionManager.isQqChatEditor()) {
                                sb.append("\n");
                                wrap = true;
                            }
                        } else if (size == 32 && count % 8 == 0 && count != 32) {
                            sb.append("\n");
                            wrap = true;
                        }
                }
                count++;
            }
            // Any recent-tracked batch of 9 or more items on a wide screen counts as wrapped even
            // when no row breaks were added, for example a batch of 50.
            wrap = needRecent && ScreenInfo.getInstance().getScreenWidth() >= 720 && size >= 9 || wrap;
            // A wrapped block is moved onto its own line only if the 50 characters before the
            // cursor are not empty, so nothing is prepended at the start of an empty field.
            if (wrap && !TextUtils.isEmpty(skinHost.getRenderContext().getTextBeforeCursor(50))) {
                sb.insert(0, "\n");
            }
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b61", size);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b537");

            String uploadText = sb.toString();
            if (toClip) {
                copyToClipboard(uploadText);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b558");
            } else {
                commitToInput(uploadText);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(isQqChatEditor() ? "b559" : "b560");
            }

            // Only the first item is recorded in recents, however many items were sent.
            if (needRecent && emojiRecents != null) {
                emojiRecents.push(items.get(0));
            }
        }
    }

    /**
     * 上屏表情条目,默认计入最近
     */
    public void commitItem(WordEntry item) {
        commitItemWithRecent(item, true);
    }

    /**
     * Single-item form of commitItemList: it makes the same clipboard-or-commit choice but adds no
     * line breaks, and it logs after sending.
     */
    private void commitItemWithRecent(WordEntry item, boolean needRecent) {
        if (item != null) {
            boolean needReplace = skinHost.getRenderContext().isDirectCommit();
            boolean toClip = isWeChat() && !needReplace;
            String uploadText = codePointsToText(item, toClip);
            if (toClip) {
                copyToClipboard(uploadText);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b558");
            } else {
                commitToInput(uploadText);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(isQqChatEditor() ? "b559" : "b560");
            }
            if (needRecent) {
                emojiRecents.push(item);
            }

            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b61");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b537");
        }
    }

    /**
     * Turns a hex code-point string into text, using the label when the text goes to the clipboard
     * and the code otherwise. Dash-separated values are joined, so "41-42" gives "AB". A value
     * that fails to parse is caught and returned unchanged. This also holds when only a later
     * segment of a dashed value is bad, because joined is copied to uploadText only after the loop
     * finishes.
     */
    private static String codePointsToText(WordEntry item, boolean toClip) {
        String key = item.code;
        String value = item.label;
        String uploadText = toClip ? value : key;
        if (TextUtils.isEmpty(uploadText)) {
            uploadText = "";
        } else {
            try {
                if (uploadText.contains("-")) {
                    String[] codepoints = uploadText.split("-");
                    StringBuilder soBuilder = new StringBuilder();
                    String joined = "";
                    for (String codepoint : codepoints) {
                        soBuilder.append(
                                new String(Character.toChars(Integer.parseInt(codepoint, 16))));
                        joined = soBuilder.toString();
                    }
                    uploadText = joined;
                } else {
                    uploadText = new String(Character.toChars(Integer.parseInt(uploadText, 16)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uploadText;
    }

    /**
     * With siFaFuHao true, an emojiId that contains "[" is returned as it is; otherwise the
     * emojiId is decoded, or the emojiCode when the id is empty. With siFaFuHao false, the code is
     * decoded and the id is ignored. Decoding uses the same hex scheme as codePointsToText, and an
     * empty result gives "".
     */
    private static String resolveEmojiText(String emojiCode, String emojiId, boolean siFaFuHao) {
        String text = null;
        if (siFaFuHao && !TextUtils.isEmpty(emojiId) && emojiId.contains("[")) {
            text = emojiId;
        } else {
            text = TextUtils.isEmpty(emojiId) ? emojiCode : emojiId;
            text = siFaFuHao ? text : emojiCode;
            if (TextUtils.isEmpty(text)) {
                text = "";
            } else {
                if (text.contains("-")) {
                    String[] codepoints = text.split("-");
                    StringBuilder soBuilder = new StringBuilder();
                    text = "";
                    for (String codepoint : codepoints) {
                        soBuilder.append(
                                new String(Character.toChars(Integer.parseInt(codepoint, 16))));
                        text = soBuilder.toString();
                    }
                } else {
                    text = new String(Character.toChars(Integer.parseInt(text, 16)));
                }
            }
        }

        return text;
    }

    /**
     * The Handler is bound to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    private void copyToClipboard(String text) {
        if (text != null) {
            copiedText = text;
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText(null, text);
                cmb.setPrimaryClip(cd);
            } else {
                // The pre-API-11 branch uses the older text ClipboardManager, which takes a plain
                // string.
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }

            // 延迟100ms后执行粘贴
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pasteDone = true;
                    skinHost.getRenderContext().performContextMenuAction(android.R.id.paste);
                }
            }, 100);
        }
    }

    public boolean isPasteDone() {
        return pasteDone;
    }

    public void clearPasteDone() {
        this.pasteDone = false;
    }

    private void commitToInput(String text) {
        if (text != null) {
            skinHost.getRenderContext().commitText(text);
        }
    }

    /*获取最新的版本数据并比较*/
    @SuppressLint("HandlerLeak")
    public void loadThirdExpBoard() {
        // The Handler is created on the calling thread, so that thread needs a Looper. ExpTask
        // with request type 1 reports the server's third-party version as message 0.
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: { // 返回的是服务器版本字符串String
                        String versionString = (String) msg.obj;
                        // 服务器版本新于本地则更新
                        if (versionString.compareTo(SettingsManager.getInstance().getThirdExpVersion()) > 0) {
                            SettingsManager.getInstance().setThirdExpVersion(versionString);
                            SettingsManager.getInstance().markThirdRecommandUpdate();
                            SettingsManager.getInstance()
                                    .hasPendingWrites(16);

                            BoardManager.removeCache(13);        //清理缓存，重新加载tab和表情
                            reset();
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        ExpTask task = new ExpTask(context, mHandler);
        task.setRequestType(1);
        QTaskService.enqueue(task);

        // Runs right away, without waiting for the version check queued above.
        thirdManager.refreshRecommendedExps();
    }


    /**
     * Resets everything and then unregisters the receiver. The constructor's queued task must
     * already have run, because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    public void release() {
        reset();
        context.unregisterReceiver(expChangeReceiver);
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");

            // 将该app注册到微信
            wxApi.registerApp("WECHAT_APP_ID");
        }
        return wxApi;
    }

    /**
     * Returns versionCode only when the package has a non-empty versionName. An empty name, a
     * missing package or any other exception gives 0.
     */
    public static int getAppVersionCode(
            Context c, String packagename) {
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packagename,
                    0);
            String versionName = pinfo.versionName;
            int code = pinfo.versionCode;
            if (versionName != null && versionName.length() > 0)
                return code;

        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Key codes 30 and 34 in either argument trigger the same full reset. key is tested before
     * alterKey, but the outcome is the same either way.
     */
    public void onSpecialKey(int key, int alterKey) {
        if (key == 30) {
            BoardManager.removeCache(13);
            reset();
        } else if (key == 34) {
            BoardManager.removeCache(13);
            reset();
        } else if (alterKey == 30) {
            BoardManager.removeCache(13);
            reset();
        } else if (alterKey == 34) {
            BoardManager.removeCache(13);
            reset();
        }
    }

    public ExpViewPager getViewPager() {
        return viewPager;
    }

    public void detachPageListener() {
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
    }

    public void setViewPager(ExpViewPager viewPager) {
        this.viewPager = viewPager;


    }

    /**
     * The result is always cached in expInfo. It is saved to the database only when its version is
     * above the latest stored one, and the update flags are raised only if that save succeeded and
     * the version is also above the local one. For example, with latest 5 and local 3, version 6
     * is saved and flagged, while version 4 is only cached. Failures are ignored.
     */
    public void loadExpInfo(long version) {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ExpInfo expInfo = (ExpInfo) result;
                if (expInfo != null) {
                    // 与本地比较
                    SkinHostExpressionManager.this.expInfo = expInfo;
                    long localLatest = SettingsManager.getInstance().getLatestExpVersion();
                    long newLatest = expInfo.version;               //此次从服务器拉取到的最新version
                    if (newLatest > localLatest) {
                        long localVersion = SettingsManager.getInstance().getLocalExpVersion();
                        boolean isInserted = expDatabase.saveExpInfo(expInfo);
                        if (isInserted && newLatest > localVersion) {
                            SettingsManager.getInstance().setExpNeedUpdate(true);
                            SettingsManager.getInstance().setExpNewTip(true);
                            SettingsManager.getInstance().setExpVersion(expInfo.version);
                            SettingsManager.getInstance()
                                    .hasPendingWrites(16);
                        }
                    }
                }
            }

            @Override
            public void onFailure(AppException e) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        // The returned instance is not kept; the request itself goes through a static method.
        ThirdFavoriteManager.getInstance(context);
        ThirdFavoriteManager.requestRecommendExp(callback, version);
    }


    /**
     * The URL is also the request tag, so a call made while RequestManager already holds that tag
     * adds nothing. On success the tags are saved, and importEnabled is set even when the result
     * is null.
     */
    public void loadSearchTags() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                DouTuManager.SearchTag tag = (DouTuManager.SearchTag) result;
                super.onSuccess(tag);
                // 保存到数据库
                if (tag != null) {
                    expDatabase.saveSearchTags(tag.items);
                }
                ThirdFavoriteManager.importEnabled = true;
            }

            @Override
            public void onFailure(AppException e) {
                super.onFailure(e);
            }
        };
        String url = "http://config.example/input/android/search/tags?q=";
        HttpRequest<DouTuManager.SearchTag> request =
                new HttpRequest<DouTuManager.SearchTag>(url, null);
        request.setTag(url);
        request.setCallback(callback);
        if (!RequestManager.getInstance().hasTag(url)) {
            RequestManager.getInstance().addRequest(request.build());
        }
    }

    public List<DouTuManager.SearchTagItem> getSearchTags() {
        return expDatabase.loadSearchTags();
    }

    /**
     * Reads the database once. If it returns nothing or an empty item list, a network load from
     * version 0 starts and this call still returns the current value, possibly null; the callback
     * replaces expInfo later. A non-null but empty result stays cached, so later calls skip the
     * database.
     */
    public ExpInfo getCurrentExpInfo() {
        if (expInfo == null) {
            expInfo = expDatabase.loadExpInfo();
            if (expInfo == null || ListUtils.isEmpty(expInfo.expItems)) {
                loadExpInfo(0);
            }
        }
        return expInfo;
    }

    public ExpInfo getExpTextInfo(){
        return  textManager.getTempInfo();
    }


    /**
     * Queues an OnlineRefreshTask for the Yan manager and returns at once.
     */
    public void loadYanTabs() {
        QTaskService.enqueue(new OnlineRefreshTask(yanManager));
    }

    public void refreshThirdRecents() {
        thirdManager.saveRecommendedExps();
    }

    public static void noop() {
    }

    public void refreshYanIfUpdated() {
        // Any of the three flags clears the Yan tabs, so loadTabsForType(1) rebuilds them next
        // time.
        if (YanRecentsManager.isUpdate || YanRecentIO.favoriteDirty ||
                YanRecentIO.needRefresh) {
            yanManager.clearTabs();
            // Only isUpdate is cleared here. The two YanRecentIO flags keep their values
            // and will trigger another clear next time.
            YanRecentsManager.isUpdate = false;
        }
    }

    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    /**
     * Mirrors the receiver's handling: the tab index is stored only for board type 2, and the
     * pending write is then flagged.
     */
    public void saveBoardSettings() {
        SettingsManager.getInstance().setExpBoardType(boardType);
        if (boardType == 2) {
            SettingsManager.getInstance().setThirdExpTabIndex(tabIndex);
        }
        SettingsManager.getInstance().hasPendingWrites(16);
    }

    // 判断是否有缓存数据(最近使用三方表情)
    public boolean hasThirdData() {
        return thirdManager.hasRecommendedExps();
    }

    public YanRecentIO getYanManager() {
        return yanManager;
    }

    public ThirdExpManager getThirdManager() {
        return thirdManager;
    }

    /**
     * Matches exact package names only; isQqChatEditor uses it, and commitItemList uses that check
     * for its QQ-specific choices.
     */
    public static boolean isQqPackage(String pkgName) {
        return "com.tencent.mobileqq".equals(pkgName)
                || "com.tencent.minihd.qq".equals(pkgName)
                || "com.tencent.mobileqqi".equals(pkgName)
                || "com.tencent.qqlite".equals(pkgName)
                || "com.tencent.tim".equals(pkgName);
    }

    /**
     * The data directory and the string resource are joined with no separator added, so any slash
     * must come from the resource.
     */
    public static String getEmojiFolder() {
        Context context = QQPYInputMethodApplication.getAppContext();
        return context.getApplicationInfo().dataDir + context.getString(R.string.exp_emoji_folder);
    }

    public void loadEmojiFromServer() {
        emojiManager.requestEmojiUpdate();
        emojiManager.requestArgotUpdate();
    }

    /**
     * Hands the callback to the DouTu manager's update check; nothing is kept here.
     */
    public void registerCallback(ExpressionInputController.Callback callback) {
        douTuManager.checkUpdate(callback);
    }

    public ExpInfo getDouTuInfo() {
        return douTuManager.buildWordCloudTabInfo();
    }

    public void applyWordCloud(String picPath, String zip, String text,
                               DouTuManager.WordCloudTemplateItem item) {
        douTuManager.updateTemplatePic(picPath, zip, text, item);
    }

    public void loadGifCategories(boolean hotOnly) {
        gifManager.requestCateList(hotOnly);
    }
    
    /**
     * Only asks the text manager to fetch its remote configuration.
     */
    public void clearTextRecents(){
        textManager.fetchRemoteConfig();
    }
}
