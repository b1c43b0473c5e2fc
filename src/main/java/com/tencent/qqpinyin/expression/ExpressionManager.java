/*
 * Runs the input method's expression boards. It owns one EmojiManager, YanManager and
 * ThirdManager, builds the pager's pages from the manager a board id selects, and commits picked
 * emoji to the editor. Board ids 0, 1 and 2 map to the emoji, Yan and third-party managers in
 * freshBoard, initPagerView and initTabViewList. The constructor calls init, which registers a
 * broadcast receiver on a background thread. freshBoard() sends that broadcast, and the receiver
 * clears caches and rebuilds state, so a refresh takes effect asynchronously. mAllBasicTabs,
 * nNextSeq and allViewCount are shared by initPagerView and addExpView, and mCurExpId indexes
 * mAllBasicTabs.
 */
package com.tencent.qqpinyin.expression;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.EmojCate;
import com.tencent.qqpinyin.data.EmojiItem;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.thirdexp.ExpOnlineTask;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.thirdexp.ThirdExpManager;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

import java.util.ArrayList;
import java.util.List;

public class ExpressionManager
{

    /**
     * Intent extra key for the int board id to refresh; the receiver reads a missing value as -1,
     * meaning no board.
     */
    public static final String FreshExpressBoardId = "boardID";
    /**
     * Intent extra key for a string tab id; the receiver stores it through setExpPkgChooseID only
     * when no board id is given.
     */
    public static final String TabChooseID = "expChooseID";
    public static final String BOTTOM_TAB_BOARDID = "bottomID";
    /**
     * Broadcast action that freshBoard() sends and registerBoradcastReceiver filters for, so
     * refreshes go through mExpBroadRefreshBroadCast.
     */
    public final static String ACTION_INTENT_EXP_CHANGE = "com.tencent.qqpinyin.exp_data_change";
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Sequence number for the next tab that addExpView accepts; it starts at 1 and initPagerView
     * resets it for each board build.
     */
    private int nNextSeq = 1;
    
    /**
     * Running total of pages added so far; each tab's ExpTabInfo receives the value it had before
     * that tab's pages were counted.
     */
    private int allViewCount = 0;

    IQSParam mQSParam;
    private EmojiManager mEmojiManager;

    /**
     * Tabs of the currently built board, in the order addExpView added them; mCurExpId indexes
     * this list.
     */
    private List mAllBasicTabs = new ArrayList();

    private ExpViewPager mViewPager = null;
    private ExpPagerAdapter mPagerAdapter = null;
    
    private EditorInfo mEditorInfo = null;
    /**
     * Index into mAllBasicTabs of the selected tab; setCurExpId turns negative values into 0.
     */
    private int mCurExpId = 0;
    /**
     * Top-level board id (0 emoji, 1 Yan, 2 third-party) that saveExpBoardIdInfo persists.
     */
    private int mCurTopExpBoardId = 0;
    private String mCommitStr = "";
    /**
     * Created lazily, either by init's background thread or by getWeixinApi, and unregistered in
     * terminate.
     */
    IWXAPI apiWeixin ;

    private ThirdExpManager mThirdExpManager = null;

    Context mContext;

    // Emoji
    EmojiRecentsManager mEmojiRecentsManager;
    // Yan
    YanRecentsManager mYanRecentsManager;
    YanManager mYanManager;

    // 第三方
    private ThirdManager mThirdManager;

    /**
     * 接受表情更新信息的广播
     */
    private BroadcastReceiver mExpBroadRefreshBroadCast = new BroadcastReceiver()
    {

        // Does nothing until both the candidate view and the keyboard view have a non-zero height.
        // With a board id extra, it clears that board's cache, records the third-party board when
        // the id is 2, and refreshes view 13 if the express board is showing. Without a board id,
        // it stores the chosen tab id, drops all cached tabs and creates a fresh pager adapter.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int candidateHeight = mQSParam.getViewManager().getCandidateView().getHeight();
            int keyboardHeight = mQSParam.getViewManager().getKeyboardView().getHeight();
            // A zero height means the views are not laid out yet; the broadcast is then dropped,
            // not queued.
            if (candidateHeight != 0 && keyboardHeight != 0)
            {
                String action = intent.getAction();
                if (action.equals(ACTION_INTENT_EXP_CHANGE))
                {
                    String chooseTabId = intent.getStringExtra(TabChooseID);
                    // -1 is the default when the extra is absent, and it selects the else branch
                    // below.
                    int boardId = intent.getIntExtra(FreshExpressBoardId, -1);
                    if (boardId != -1)
                    {
                        freshBoard(boardId);
                        // Only the third-party board also becomes the saved current board and has
                        // its saved bottom tab id reset to -1.
                        if (boardId == 2)
                        {
                            ConfigSetting.getInstance().setExpCurrentBoardID(boardId);
                            ConfigSetting.getInstance().setThirdCurBottomExpId(-1);
                        }
                        ConfigSetting.getInstance().commit(16);
                        ToolboardManager.removeView(13);
                        // View 13 is rebuilt right away only when the expression board is the
                        // active toolboard; otherwise it is just removed.
                        if(mQSParam.getViewManager().getToolbarView().getToolboardManager().isExpressBoard())
                        	mQSParam.getViewManager().getToolbarView().getToolboardManager().updateView(13);
                    }
                    else
                    {
                        if (chooseTabId != null)
                        {
                            ConfigSetting.getInstance().setExpPkgChooseID(chooseTabId);
                            ConfigSetting.getInstance().commit(1);
                        }

                        ToolboardManager.removeView(13);
                        // freshBuffer leaves mPagerAdapter null, so initExpBoardData must follow
                        // to leave an adapter in place.
                        freshBuffer();
                        initExpBoardData();
                        
                    }
                }
            }

        }
    };

    /**
     * The three board managers are created before init, so the background thread started there can
     * pass mYanManager to loadRecents.
     */
    public ExpressionManager(IQSParam param)
    {
        this.mQSParam = param;

        mEmojiManager = new EmojiManager(mQSParam);
        mYanManager = new YanManager(mQSParam);
        mThirdManager = new ThirdManager(mQSParam);

        init();

    }

    /**
     * Registers one tab. It gives ExpTabInfo the next sequence number, the page total before this
     * tab and the tab's page count, then appends the tab's views to the adapter. A tab that is
     * null or has a null view list is skipped and uses no sequence number. Example: tabs with 3
     * and then 5 views get ExpTabInfo(1, 0, 3) and ExpTabInfo(2, 3, 5), which leaves allViewCount
     * at 8.
     */
    private void addExpView(ExpBasicTab basicTab)
    {
        if (basicTab == null)
            return;

        List viewList = basicTab.getViewList();
        if (viewList == null)
            return;

        ExpTabInfo expTabInfo = new ExpTabInfo(nNextSeq, allViewCount, viewList.size());
        allViewCount += viewList.size();

        basicTab.setExpTabInfo(expTabInfo);

        nNextSeq++;

        if (mAllBasicTabs != null)
            mAllBasicTabs.add(basicTab);

        if (mPagerAdapter != null)
        {
            mPagerAdapter.setViews(viewList);
        }
    }

    /**
     * Returns the package's versionCode. It returns 0 when the versionName is null or empty, and
     * also 0 when the lookup throws, for example for a package that is not installed, because the
     * exception is swallowed and versionCode keeps its initial value.
     */
    public static int getAppVersionName(Context context, String packageName)
    {
        String versionNameStr = "";
        int versionCode = 0;
        try
        {
            android.content.pm.PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            versionNameStr = pi.versionName;
            versionCode = pi.versionCode;
            if (versionNameStr == null || versionNameStr.length() <= 0)
            {
                return 0;
            }
        }
        catch (Exception e)
        {
        }
        return versionCode;
    }

    /**
     * Called from init's background thread; with no Handler argument, onReceive still runs on the
     * app's main thread.
     */
    final void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_INTENT_EXP_CHANGE);
        mContext.registerReceiver(mExpBroadRefreshBroadCast, myIntentFilter);
    }

    public void checkIsNeedReset()
    {
    }

    /**
     * Starts ExpOnlineTask with option 1 on a new thread and waits for its reply through the
     * handler. new Handler() binds to the calling thread's Looper, so checkNew must be called on a
     * thread that has one, and handleMessage runs there.
     */
    public void checkNew()
    {
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                // Only message what 0 is handled, and its obj must be a String.
                case 0:
                    String maxTime = (String) msg.obj;
                    // compareTo orders the strings lexicographically, so both time strings must
                    // share one fixed-width format for this test to order them. A newer value
                    // marks new content and drops the tab buffer.
                    if (maxTime.compareTo(ConfigSetting.getInstance().getExpCheckNewTime()) > 0)
                    {
                        // 更新缓存数据
                        ConfigSetting.getInstance().setExpCheckNewTime(maxTime);
                        ConfigSetting.getInstance().setExpIsHaveNew(true);
                        ConfigSetting.getInstance().commit(16);
                        ToolboardManager.removeView(13);
                        freshBuffer();
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
        ExpOnlineTask task = new ExpOnlineTask(mContext, handler);
        task.setOption(1);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Empties only the tab list and the adapter's pages; unlike freshBuffer, it keeps the adapter
     * instance and all per-tab and manager caches.
     */
    public void clear()
    {
        if (mAllBasicTabs != null)
        {
            mAllBasicTabs.clear();
        }

        if (mPagerAdapter != null)
        {
            mPagerAdapter.clearViews();
        }
    }

    /**
     * 处理最近喜爱最新版
     */
    public void dealRecentYanBoard()
    {
        // isUpdate is a static flag. The Yan cache is cleared once and the flag is reset, so later
        // calls do nothing until it is set again.
        if (YanRecentsManager.isUpdate)
        {
            mYanManager.clearCache();
            YanRecentsManager.isUpdate = false;
        }
    }

    /**
     * Null items are ignored, and the SoftBank code takes priority over the Unicode code. For
     * com.tencent.mm on API 19 or higher with a non-empty code, the character goes through the
     * clipboard and a paste action. Every other case commits the character parsed from getUnicode
     * directly. Both paths push the item to recents and log one commit.
     */
    public void expEmojiCommit(EmojiItem item)
    {
        if (item != null)
        {
            EditorInfo editorInfo = mQSParam.getExpressionManager().getEditorInfo();
            Context context = QQPYInputMethodApplication.getApplictionContext();
            // A missing editor info gives an empty package name, which always takes the direct
            // commit path.
            String packName = editorInfo == null ? "" : editorInfo.packageName;
            String code = "";
            if (TextUtils.isEmpty(item.getSoftBankCode()))
            {
                code = item.getUnicode();
            }
            else
            {
                code = item.getSoftBankCode();
            }
            if (packName.equals("com.tencent.mm") && !TextUtils.isEmpty(code)
                    && Build.VERSION.SDK_INT >= 19)
            {
                // The code is a hexadecimal code point, for example "263A" parses to 0x263A and
                // toChars yields one char. Code points above 0xFFFF yield a surrogate pair.
                // Non-hex input throws NumberFormatException here.
                char res[] = Character.toChars(Integer.parseInt(code, 16));
                String string = new String(res);
                if (Build.VERSION.SDK_INT >= 11)
                {
                    android.content.ClipboardManager cm = (android.content.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(string);
                }
                else
                {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(string);
                }
                // new Handler() needs a Looper on the calling thread; the paste runs on that
                // thread 100 ms after the clipboard text is set.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mQSParam.getPlatform().performContextMenuAction(android.R.id.paste);
                    }
                }, 100);
                mEmojiRecentsManager.push(item);
                DataLogger.getInstance().log(DataLogger.EXPRESSION_EMOJI_COMMIT_COUNT);
            }
            else
            {
                // If getUnicode is not valid hex, the exception is printed and an empty string is
                // committed, but the item is still pushed to recents and counted.
                String realEmoj = "";
                try
                {
                    char res[] = Character.toChars(Integer.parseInt(item.getUnicode(), 16));
                    realEmoj = new String(res);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                mQSParam.getPlatform().commitString(realEmoj);
                mEmojiRecentsManager.push(item);
                DataLogger.getInstance().log(DataLogger.EXPRESSION_EMOJI_COMMIT_COUNT);
            }
        }

    }

    /**
     * Maps selection text to an item through ExpDataUtil.getEmojItemCode, whose result must be
     * "category-item" with 1-based indices; for example "2-5" picks the fifth item of the second
     * category. Input that does not split into exactly two parts, is not numeric or is out of
     * range commits nothing. Number format errors are printed and other exceptions are swallowed.
     */
    public void expEmojiCommit(String selTxt)
    {
        List lists = mEmojiManager.getmDataLists();
        if (lists != null && lists.size() > 0)
        {
            selTxt = ExpDataUtil.getEmojItemCode(selTxt);
            String[] infos = selTxt.split("-");
            if (infos != null && infos.length == 2)
            {
                try
                {
                    EmojCate emojCate = (EmojCate) lists.get(Integer.valueOf(infos[0]) - 1);
                    EmojiItem emojiItem = (EmojiItem) emojCate.getItemLists().get(
                            Integer.valueOf(infos[1]) - 1);
                    expEmojiCommit(emojiItem);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Same effect as calling freshBoard(int) with 0, 1 and 2 in turn.
     */
    public void freshAllBoard()
    {
        mEmojiManager.clearCache();
        mYanManager.clearCache();
        mThirdManager.clearCache();
    }

    /**
     * Sends the broadcast with no extras from a new thread, so the receiver takes its no-board-id
     * path: it drops the tab buffers and creates a new adapter, provided the views already have
     * height.
     */
    public void freshBoard()
    {
         new Thread(new Runnable() {
             public void run() {
                 Intent intent = new Intent(
                 ExpressionManager.ACTION_INTENT_EXP_CHANGE);
                 mContext.sendBroadcast(intent);
             }
         }).start();
    }

    /**
     * 刷新tab数据
     */
    public void freshBoard(int itemId)
    {
        // Ids outside 0 to 2 match no case and change nothing.
        switch (itemId)
        {
        // 内容表情数据
        case 0:
        {
            // 清理其缓存
            mEmojiManager.clearCache();
            break;
        }
        // 颜文字数据
        case 1:
        {
            // 清理其缓存
            mYanManager.clearCache();
            break;
        }
        // 第三方数据刷新
        case 2:
        {
            // 清理其缓存
            mThirdManager.clearCache();
            break;
        }
        }
    }

    /**
     * Clears each tab's cache before emptying the list, then clears and notifies the adapter so
     * its observers see no pages. It then nulls the adapter so the next getPagerAdapter builds a
     * new one, and finally clears every manager cache. The loop reads mAllBasicTabs before the
     * null check below, so the list must be non-null.
     */
    public void freshBuffer()
    {
        for (int i = 0; i < mAllBasicTabs.size(); i++)
            ((ExpBasicTab) mAllBasicTabs.get(i)).clearCache();

        if (mAllBasicTabs != null)
            mAllBasicTabs.clear();

        if (mPagerAdapter != null)
        {
            mPagerAdapter.clearViews();
            mPagerAdapter.notifyDataSetChanged();
        }

        ExpConstUtil.getInstance().clearCache();
        mPagerAdapter = null;
        freshAllBoard();
    }

    public String getCommitString()
    {
        return mCommitStr;
    }

    public int getCurExpId()
    {
        return mCurExpId;
    }

    /**
     * Unlike getTabInfo, this does no bounds check; mCurExpId must be a valid index into the
     * current tab list.
     */
    public ExpBasicTab getCurExpTab()
    {
        return (ExpBasicTab) mAllBasicTabs.get(mCurExpId);
    }

    public EditorInfo getEditorInfo()
    {
        return mEditorInfo;
    }

    public void getExpRecommandData()
    {
        mYanManager.getRecommendYanData();
        mThirdManager.getRecommendThirdData();
    }

    /**
     * 更新ViewPager内嵌适配器
     */
    public ExpPagerAdapter getPagerAdapter(int boardIndex)
    {
        // An existing adapter is reused after its pages are cleared, so a pager already bound to
        // it keeps the same instance. initPagerView then refills it and a single
        // notifyDataSetChanged announces the change.
        if (mPagerAdapter == null)
        {
            mPagerAdapter = new ExpPagerAdapter(mQSParam);
        }
        else
        {
            mPagerAdapter.clearViews();
        }
        initPagerView(boardIndex);
        mPagerAdapter.notifyDataSetChanged();
        return mPagerAdapter;
    }

    /**
     * Returns null instead of throwing when the index is negative, past the end, or points at a
     * null entry, for example after freshBuffer has emptied the list.
     */
    public ExpTabInfo getTabInfo()
    {
        if (mCurExpId < 0 || mAllBasicTabs == null || mAllBasicTabs.size() <= 0
                || mCurExpId >= mAllBasicTabs.size() || mAllBasicTabs.get(mCurExpId) == null)
        {
            return null;
        }
        return ((ExpBasicTab) mAllBasicTabs.get(mCurExpId)).getExpTabInfo();
    }

    /**
     * 获取第三方管理器实例
     */
    public ThirdManager getThirdManager()
    {
        return mThirdManager;
    }
    public ExpViewPager getViewPager()
    {
        return mViewPager;
    }
    /**
     * Creates and registers the handle on first use; the same null check in init's background
     * thread may already have created it.
     */
    public IWXAPI getWeixinApi(){
    	if (apiWeixin == null) {
            apiWeixin = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID);
            apiWeixin.registerApp(WEIXIN_APP_ID);
        }
    	return apiWeixin;
    }

    /**
     * 获取颜文字管理器实例
     */
    public YanManager getYanManager()
    {
        return mYanManager;
    }

    /**
     * The constructor calls this. The recents managers and ThirdExpManager are fetched as
     * singletons. Receiver registration, API registration and loading recents run on a separate
     * thread, so the recents may not be loaded yet when init returns.
     */
    public void init()
    {
        mContext = QQPYInputMethodApplication.getApplictionContext();
        mEmojiRecentsManager = EmojiRecentsManager.getInstance(mContext);
        mYanRecentsManager = YanRecentsManager.getInstance(mContext);
        mThirdExpManager = ThirdExpManager.getInstance();
        mThirdExpManager.init(mQSParam);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                registerBoradcastReceiver();
                // 注册到微信
                if (apiWeixin == null)
                {
                    apiWeixin = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID);
                    apiWeixin.registerApp(WEIXIN_APP_ID);
                }
                mEmojiRecentsManager.loadRecents();
                mYanRecentsManager.loadRecents(mYanManager);
            }
        }).start();
    }

    protected void initExpBoardData()
    {
         // Only the field changes here; the new adapter has no pages until getPagerAdapter fills
         // it through initPagerView.
         mPagerAdapter = new ExpPagerAdapter(mQSParam);
    }

    /**
     * Resets the sequence and page counters, asks the selected manager to build its tabs, then
     * adds each tab in order through addExpView. Tabs are appended to mAllBasicTabs, which is not
     * emptied here. An id outside 0 to 2 resets the counters and adds nothing.
     */
    public void initPagerView(int boardId)
    {
        nNextSeq = 1;
        allViewCount = 0;
        switch (boardId)
        {
        // 内容表情数据
        case 0:
        {
            mEmojiManager.initTabLists();
            List lists = mEmojiManager.getExpBasicTab();
            if (lists != null && lists.size() > 0)
            {
                int len = lists.size();
                for (int i = 0; i < len; i++)
                {
                    addExpView((ExpBasicTab) lists.get(i));
                }
            }
            break;
        }
        // 颜文字数据
        case 1:
        {
            mYanManager.initTabLists();
            List lists = mYanManager.getExpBasicTab();
            if (lists != null && lists.size() > 0)
            {
                int len = lists.size();
                for (int i = 0; i < len; i++)
                {
                    addExpView((ExpBasicTab) lists.get(i));
                }
            }

            break;
        }
        // 第三方数据
        case 2:
        {
            mThirdManager.initTabLists();
            List lists = mThirdManager.getExpBasicTab();
            if (lists != null && lists.size() > 0)
            {
                int len = lists.size();
                for (int i = 0; i < len; i++)
                {
                    addExpView((ExpBasicTab) lists.get(i));
                }
            }
            break;
        }
        }
    }

    /**
     * Returns the selected manager's bottom tab views, or null for an id outside 0 to 2. The cases
     * are listed in the order 0, 2, 1 but use the same id mapping as elsewhere.
     */
    public List initTabViewList(int boardId)
    {
        List tabViewList = null;
        switch (boardId)
        {
        case 0:
        {
            tabViewList = mEmojiManager.initTabBottomViews();
            break;
        }
        case 2:
        {
            tabViewList = mThirdManager.initTabBottomViews();
            break;
        }
        case 1:
        {
            tabViewList = mYanManager.initTabBottomViews();
            break;
        }
        }
        return tabViewList;
    }

    public boolean isBoardEnded(int itemId)
    {
        // True once itemId reaches the tab count; for example, with 4 tabs, ids 4 and above end
        // the board.
        return itemId >= mAllBasicTabs.size() ? true : false;
    }

    public boolean isExistsThirdRecommand()
    {
        return mThirdManager.isExistsRecomandData();
    }

    /**
     * Persists the current top board id; the selected bottom tab is saved only when the board is
     * the third-party one (id 2).
     */
    public void saveExpBoardIdInfo()
    {
        ConfigSetting.getInstance().setExpCurrentBoardID(mCurTopExpBoardId);
        if (mCurTopExpBoardId == 2)
        {
            ConfigSetting.getInstance().setThirdCurBottomExpId(mCurExpId);
        }
        ConfigSetting.getInstance().commit(1);
    }

    public void saveExpRecentData()
    {
        mEmojiRecentsManager.saveRecents();
        mYanRecentsManager.saveRecents(mQSParam);
    }

    public void saveExpRecommandThirdData()
    {
        mThirdManager.saveRecommendThirdData();
    }

    public void saveExpThirdCurBottomExpId()
    {
        // Saves mCurExpId as the third-party bottom tab whatever board is current.
        ConfigSetting.getInstance().setThirdCurBottomExpId(mCurExpId);
        ConfigSetting.getInstance().commit(1);
    }


    public void setCommitString(String str)
    {
        mCommitStr = str;
    }

    public void setCurExpId(int seq)
    {
        // Negative values become 0, but there is no cap at the tab count; getTabInfo checks the
        // upper bound.
        mCurExpId = seq < 0 ? 0 : seq;
    }

    public void setCurTopExpBoardId(int boardId)
    {
        mCurTopExpBoardId = boardId;
    }

    public void setEditorInfo(EditorInfo info)
    {
        mEditorInfo = info;
    }

    public void setViewPager(ExpViewPager viewPager)
    {
        mViewPager = viewPager;
    }
    
    /**
     * clearAllExpresionData
     */
    public void switchKvReset(int cKvSmile , int cKvPicSmile,int cKvGifSmile,int cKvCloudSmile )
    {
    	// Either cKvSmile or cKvGifSmile equal to 30 or 34 triggers the same reset: view 13 is
    	// removed and all tab buffers are dropped. The else-if makes the reset run at most once
    	// per call.
    	if (cKvSmile == 30 ||cKvSmile == 34 ) 
		{
			ToolboardManager.removeView(13);
            freshBuffer();
            
		}
        else if (cKvGifSmile == 30 ||cKvGifSmile == 34) 
        {
			ToolboardManager.removeView(13);
            freshBuffer();
        	
        	
		}
       
		
	}

    public void terminate()
    {
        // Drops all buffers and caches first, then undoes the receiver and API registrations made
        // in init.
        freshBuffer();
        mContext.unregisterReceiver(mExpBroadRefreshBroadCast);
        if (apiWeixin!=null)
        {
        	apiWeixin.unregisterApp();
		}
       
        
    }
}
