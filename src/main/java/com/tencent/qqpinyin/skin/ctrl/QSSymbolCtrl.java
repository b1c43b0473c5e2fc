/*
 * Shows one symbol category at a time in a grid, builds toolbar tabs for the categories, pages
 * through the symbols and turns cell clicks into commit messages for the parent handler. After the
 * base class parses the skin buffer, initAfterUi binds the grid, toolbar, paging buttons and lock
 * buttons by their skin names, then initSymbolData and loadSymbol run. loadSymbol,
 * loadNextPageSymbol and loadPrevPageSymbol share the paging state in pageList, mLoadMaxCount,
 * isFirstPage and isLastPage. loadSymbol has to run first because it resets that state and adds
 * the symbol strings to pool group 4. The selected category index is static, so every instance
 * shares it. msgProc routes clicks, category switches, page commands and lock-state commands, and
 * passes unknown messages to the base class.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.text.TextUtils;

import com.tencent.qqpinyin.msghandler.IQSLongPress;
import com.tencent.qqpinyin.msghandler.QSKeyConverter;
import com.tencent.qqpinyin.msghandler.QSKeyCountDownTimer;
import com.tencent.qqpinyin.msghandler.QSMsgHandler;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.interfaces.IQSSymbolEngine;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TextCorrectUtil;

import java.util.ArrayList;
import java.util.List;

public class QSSymbolCtrl extends QSPanelCtrl
{
    /**
     * Equals 0xFF01 minus 0x21 (65281 - 33). Subtracting it from a full-width form gives its ASCII
     * counterpart, for example U+FF08 becomes 0x28.
     */
    static int SBC_TO_CBC_STEP = 65248; // 全角与半角的unicode码值的差
    /**
     * 个性化符号栏翻页按钮的名字ID
     */
    public static final String SYMBOL_BTN_UPPAGE_ID = "btn_expendCand_pageup";

    /**
     * 个性化符号栏翻页按钮的名字ID
     */
    public static final String SYMBOL_BTN_DOWNPAGE_ID = "btn_expend_pagedown";

    /**
     * 个性化符号tab切换按钮锁定状态的名字ID
     */
    public static final String SYMBOL_BTN_LOCK_ID = "symbol_btn_lock_id";

    /**
     * 个性化符号tab切换按钮解锁状态的名字ID
     */
    public static final String SYMBOL_BTN_UNLOCK_ID = "symbol_btn_unlock_id";

    /**
     * 个性化符号tab切换按钮锁定状态的名字ID
     */
    public static final String SYMBOL_BTN_LOCK_ID_NEW = "s_lockKb";

    /**
     * 个性化符号tab切换按钮解锁状态的名字ID
     */
    public static final String SYMBOL_BTN_UNLOCK_ID_NEW = "s_unlockKb";

    /**
     * 个性化符号栏网格的名字ID
     */
    public static final String SYMBOL_GRID = "symbol_grid";

    /**
     * 特殊符号（）,[]……
     */
    private final static String[] specialSymbols =
    { "\u201C\u201D", "\u2018\u2019", "\uFF08\uFF09", "\uFF3B\uFF3D", "\uFF5B\uFF5D",
            "\u300A\u300B", "\u3008\u3009", "\u3014\u3015", "\u300E\u300F", "\u300C\u300D",
            "\u3010\u3011", "\u3016\u3017", "()", "[]", "{}", "<>" };

    /**
     * 关闭符号栏不发任何问题
     */
    public static final int SYMBOL_PANEL_HIDEN = -1;
    /**
     * Shift 输入表情符号时，发送给键盘模块的消息
     */
    public static final int SYMBOL_SET_LOCKON = -2;

    /**
     * msgProc handles this code exactly like SYMBOL_SET_LOCKON: it shows the lock button, hides
     * the unlock button and repaints.
     */
    public static final int SYMBOL_PASSWORD_SET_LOCKON_DELETE = -3;

    private static final int TIME_SET = 600;
    private static final int TIME_REPEAD_SET = 100;

    private QSKeyCountDownTimer mCountDownTimer;
    private IQSLongPress mLongPress;


    /**
     * Commit string of the backspace key. msgProc compares a clicked control's commit text with it
     * to count delete clicks and to decide which tail messages reach the base class. initAfterUi
     * also gives it to the lock button.
     */
    private final String DELETE_COMMIT_STRING = "\\key_backspace";

    /**
     * initAfterUi replaces this with the skin's child named SYMBOL_GRID when that child is a dual
     * grid. Every paging command goes to whichever grid is held here.
     */
    protected QSGridCtrl m_pGridCtrl;

    /**
     * initAfterUi replaces this with the last child of toolbar type. initSymbolData adds one tab
     * per category to it.
     */
    protected QSToolBarCtrl m_pToolBarCtrl;

    // 上翻页按钮
    protected QSButtonCtrl m_pUppageBtn;

    // 下翻页按钮
    protected QSButtonCtrl m_pDownpageBtn;

    // 个性化符号tab锁定按钮
    protected QSButtonCtrl m_pLockBtn;

    // 个性化符号tab解锁按钮
    protected QSButtonCtrl m_pUnLockBtn;

    /**
     * 选择的引擎Index
     */
    private static int mCateIndex = 0;
    
  //表情的引擎Index
    private static int mFaceCateIndex = -1;
    

    /**
     * 已加载过的符号的最大索引
     */
    private int mLoadMaxCount = 0;

    /** 保存开始加载符号的索引* */
    protected List pageList = new ArrayList();

    /**
     * 是否是第一页
     */
    protected boolean isFirstPage = true;

    /**
     * 是否是最后页
     */
    protected boolean isLastPage = true;

    /**
     * Sets the type id so getType reports a symbol panel. Children come later, either from create
     * or from loadFromBuf.
     */
    public QSSymbolCtrl(QSCtrl parent, IQSParam qsParam)
    {
        super(parent, qsParam);
        m_nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value;
    }

    /**
     * Maps one full-width char to its half-width form. The ideographic full stop U+3002 lies
     * outside the FF00 block, so it needs its own case. U+FF0C would give ',' from the range rule
     * anyway. Chars from 0xFF00 to 0xFF5E are shifted down by SBC_TO_CBC_STEP, and every other
     * char is returned unchanged.
     */
    public static char charSBC2DBC(char s)
    {
        char mRetChar = s;
        if (s == '。') // 0x3002
        {
            mRetChar = 0x002e;// 句号
        } else if (s == '，') // 0xff0c
        {
            mRetChar = 0x002c;// 逗号
        } else if (s > 0xfeff && s < 0xff5f)
        {
            // Example: U+FF08 (65288) - 65248 = 40, which is '('.
            mRetChar = (char) (s - SBC_TO_CBC_STEP);
        }
        return mRetChar;
    }

    private String chineseToEng(String s)
    {
        if (TextUtils.isEmpty(s) || s.length() > 2)
            return s;
        if (s.length() == 1)
        {
            s = "" + charSBC2DBC(s.charAt(0));
        } else
        { // 这里只考虑两个字符长度的符号
            s = "" + charSBC2DBC(s.charAt(0)) + charSBC2DBC(s.charAt(1));
        }
        return s;
    }

    /**
     * True only for a two-char string equal to one of the specialSymbols pairs. Null and other
     * lengths give false. msgProc uses it after a symbol commit to decide whether to send message
     * 1013 with 37.
     */
    private boolean isSpecialSymbol(String s)
    {
        boolean ret = false;
        if (s != null && s.length() == 2)
        {
            for (String temp : specialSymbols)
            {
                if (s.equals(temp))
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void adjustScreenRect()
    {
        super.adjustScreenRect();
    }

    /**
     * Returns TextCorrectUtil.offBlankText(str), or str itself when the helper returns null. The
     * helper is called twice: once to test for null and once for the result.
     */
    public String containEnglishraces(String str)
    {
        if (TextCorrectUtil.offBlankText(str) == null)
            return str;
        return TextCorrectUtil.offBlankText(str);
    }

    /**
     * Builds a default layout in code. The grid takes the whole bounds except a 40-unit strip at
     * the bottom, and the toolbar fills that strip. For bounds 300 high, the grid spans y 0 to 260
     * and the toolbar y 260 to 300.
     */
    public void create(FloatRect rcBounds)
    {
        /**
         * create基类
         */
        super.create(rcBounds, 0xFFFFFF);

        /**
         * 创建网格
         */
        FloatRect rcGridArea = new FloatRect(0, 0, rcBounds.width,
                rcBounds.height - 40.0f);

        m_pGridCtrl = new QSGridCtrl(this, m_pQSParam);
        m_pGridCtrl.create(rcGridArea);

        // tollbar
        FloatRect rcToolbarArea = new FloatRect(0, rcBounds.height - 40.0f,
                rcBounds.width, 40.0f);

        m_pToolBarCtrl = new QSToolBarCtrl(this, m_pQSParam);
        m_pToolBarCtrl.create(rcToolbarArea);

        /**
         * 添加到子容器
         */
        addCtrl(m_pGridCtrl);
        addCtrl(m_pToolBarCtrl);

        m_pGridCtrl.setObserver(this);
        m_pToolBarCtrl.setObserver(this);
    }

    @Override
    public int ctrlProc(int nCmd, int wparam, int lparam, Object pObj)
    {
        return super.ctrlProc(nCmd, wparam, lparam, pObj);
    }

    public void draw(FloatRect rcDirty, IQSCanvas pCanvas)
    {
        super.draw(null, m_rcBounds, pCanvas);
    }

    /**
     * 获得网格模块
     */
    public QSGridCtrl getGridCtrl()
    {
        return m_pGridCtrl;
    }

    public QSToolBarCtrl getToolBarCtrl()
    {
        return m_pToolBarCtrl;
    }

    /**
     * 皮肤包信息加载之后的初始化
     */
    protected boolean initAfterUi()
    {
        // Binds the controls loaded from the skin and then loads the first page. It returns what
        // initSymbolData returns, and the initSymbolData shown here returns true.
        int nChildNum = getChildCount();

        // The result is dereferenced without a check, so the skin has to contain a child named
        // SYMBOL_GRID. If that child is not a dual grid, the grid from create is kept.
        QSCtrl pCtrl = findChildByName(SYMBOL_GRID);
        if (pCtrl.getType() == IQSCtrl.QSCtrlType.QS_CTRL_DUALGRID.value)
        {
            m_pGridCtrl = (QSDualGridCtrl) pCtrl;
            m_pGridCtrl.setObserver(this);
            // 设置网格控件的布局类型
            m_pGridCtrl.setLayoutType(4);
        }

        for (int i = 0; i < nChildNum; i++)
        {
            QSCtrl pChild = getChildByIndex(i);
            if (pChild != null)
            {
                if (pChild.getType() == IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value)
                {
                    // When several children have toolbar type, the last one is kept.
                    m_pToolBarCtrl = (QSToolBarCtrl) pChild;
                }

                // Every child gets this panel as observer, not only the buttons.
                pChild.setObserver(this);
                // 皮肤包名ID
                int nNameStrId = pChild.getNameStrId();

                // Button roles come from the name text stored in the pool under the child's name
                // id, not from the control type.
                String szName = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nNameStrId);
                if (szName != null)
                {
                    if (SYMBOL_BTN_UPPAGE_ID.equals(szName))
                    {
                        m_pUppageBtn = (QSButtonCtrl) pChild;
                    } else if (SYMBOL_BTN_DOWNPAGE_ID.equals(szName))
                    {
                        m_pDownpageBtn = (QSButtonCtrl) pChild;
                    } else if (SYMBOL_BTN_LOCK_ID.equals(szName))
                    {
                        // The lock and unlock buttons start in the unlocked state: lock hidden,
                        // unlock shown. The older and newer skin names map to the same two fields.
                        m_pLockBtn = (QSButtonCtrl) pChild;
                        m_pLockBtn.setShow(false);
                    } else if (SYMBOL_BTN_UNLOCK_ID.equals(szName))
                    {
                        m_pUnLockBtn = (QSButtonCtrl) pChild;
                        m_pUnLockBtn.setShow(true);
                    } else if (SYMBOL_BTN_LOCK_ID_NEW.equals(szName))
                    {
                        m_pLockBtn = (QSButtonCtrl) pChild;
                        m_pLockBtn.setShow(false);
                    } else if (SYMBOL_BTN_UNLOCK_ID_NEW.equals(szName))
                    {
                        m_pUnLockBtn = (QSButtonCtrl) pChild;
                        m_pUnLockBtn.setShow(true);
                    }
                }
            }
        }

        if (m_pLockBtn != null)
        {
            // The lock button's label is the single char U+E003, added to the pool. Its commit
            // string becomes the backspace key, so msgProc treats its commit text as a delete.
            String strText = String.valueOf('\ue003');
            int nIndex = m_pQSParam.getPoolMgr().getStringPool().addString(strText);
            ((QSSingleButtonCtrl) m_pLockBtn).setTextId(nIndex);

            m_pLockBtn.setCommitString(m_pQSParam.getPoolMgr().getStringPool()
                    .addString(DELETE_COMMIT_STRING), 1);
        }

        // loadSymbol runs only after initSymbolData succeeds. The initSymbolData shown here
        // returns true, so each skin load refills the first page of the current category and hides
        // the page-cycle key.
        if (initSymbolData())
        {
            loadSymbol();
            QSCtrl pPageCycle = findChildByCommitStr("\\key_pagecycle", 1);
            if (pPageCycle != null)
            {
                pPageCycle.setShow(false);
            }

            return true;
        }
        return false;
    }

    /**
     * 初始化符号数据
     */
    protected boolean initSymbolData()
    {
        // Adds one toolbar tab per category. Each category with a non-empty name is added to the
        // string pool and wrapped in a unit info whose single string item shares that text id. The
        // unit info goes to the toolbar with command 1035, and 1023 is sent once after the loop.
        // Categories with a zero-length name get no tab, so tab positions can skip category
        // indexes. msgProc matches tabs back to categories by name, not by position.
        IQSSymbolEngine pSymbolEngine = m_pQSParam.getSymbolEngine();

        /**
         * 个性化符号 获取个性化符号的总组数
         */
        int nSymbolCateTotal = pSymbolEngine.getCateTotal();

        // 设置个性化符号的分组信息
        IQSStringPool pStrPool = m_pQSParam.getPoolMgr().getStringPool();
        /**
         * 初始化个性化符号
         */
        for (int i = 0; i < nSymbolCateTotal; i++)
        {
            QSCtrl$QSDualGridUnitInfo pDualGridUnitInfo = new QSCtrl$QSDualGridUnitInfo(this);

            int nDisplayTxtLen = pSymbolEngine.getCateNameLen(i);
            if (nDisplayTxtLen == 0)
            {
                continue;
            }

            String szDisplayTxtPtr = pSymbolEngine.getCateNamePtr(i);

            // 设置文字
            pDualGridUnitInfo.nDisplayTxtId = pStrPool.addString(szDisplayTxtPtr);
            pDualGridUnitInfo.nDisplayTipId = -1;

            pDualGridUnitInfo.nStringItemNum = 1;
            pDualGridUnitInfo.pStringItemArray = new QSCtrl$QSStringItem[pDualGridUnitInfo.nStringItemNum];
            for (int j = 0; j < pDualGridUnitInfo.nStringItemNum; ++j)
            {
                pDualGridUnitInfo.pStringItemArray[j] = new QSCtrl$QSStringItem(this);
            }

            pDualGridUnitInfo.pStringItemArray[0].nCharBits = 3;
            pDualGridUnitInfo.pStringItemArray[0].nTextId = pDualGridUnitInfo.nDisplayTxtId;

            // 添加工具栏按钮
            if (m_pToolBarCtrl != null)
            {
                // Without a toolbar child the tabs are simply not added. This method also runs
                // from message 5000.
                m_pToolBarCtrl.ctrlProc(0, 1035, 0,
                        pDualGridUnitInfo);
            }
        }

        if (m_pToolBarCtrl != null)
        {
            m_pToolBarCtrl.ctrlProc(0, 1023, 0, 0);
        }

        return true;
    }

    @Override
    public int loadFromBuf(byte[] buffer, int offset, int length)
    {
        // initAfterUi runs only after the base class has parsed the buffer, because it looks
        // children up by name. Its boolean result is dropped, and the base class's return value is
        // passed through.
        int ret = super.loadFromBuf(buffer, offset, length);
        initAfterUi();
        return ret;
    }

    /**
     * 翻到下一页符号
     */
    public boolean loadNextPageSymbol()
    {
        // Continues filling the grid from the last index in pageList. loadSymbol must already have
        // recorded at least one index there. Returns false when the current category has no
        // symbols.
        IQSSymbolEngine pSymbolEngine = m_pQSParam.getSymbolEngine();

        int nSymbolTotal = pSymbolEngine.getCateSymbolTotal(mCateIndex);
        if (nSymbolTotal == 0)
        {
            return false;
        }
        
        isFirstPage = false;
        // The new fill starts at the symbol that did not fit into the previous one.
        int nLoadSymbol = (Integer)pageList.get(pageList.size() - 1);

        m_pGridCtrl.ctrlProc(0, 1026, 3, 3);

        for (int i = nLoadSymbol; i < nSymbolTotal; i++)
        {
            QSCtrl$QSDualGridUnitInfo pDualGridUnitInfo = new QSCtrl$QSDualGridUnitInfo(this);

            int nIndex = 0;
            // Symbols up to mLoadMaxCount already have pool strings, so their id is taken as i +
            // 30000 rather than added again. This relies on group-4 strings being numbered from
            // 30000 in index order. Example: 50 symbols with 20 per fill leave mLoadMaxCount at 20
            // after loadSymbol. Index 20 then reuses id 30020, while index 21 is read from the
            // engine and added.
            if (i <= mLoadMaxCount)
            {
                // 已加载过的符号直接使用字符串池中的ID
                nIndex = i + 30000;
            } else
            {
                // mLoadMaxCount advances before the null check, so it tracks the highest index
                // read from the engine even when that symbol is skipped.
                mLoadMaxCount = i;
                String szDisplayTxtPtr = pSymbolEngine.getCateSymbolPtrByWin(mCateIndex, i);
                if (szDisplayTxtPtr == null)
                {
                    continue;
                }
                nIndex = m_pQSParam.getPoolMgr().getStringPool().addString(szDisplayTxtPtr, 4);
            }
            pDualGridUnitInfo.nDisplayTxtId = nIndex;
            pDualGridUnitInfo.nDisplayTipId = -1;

            pDualGridUnitInfo.nStringItemNum = 1;
            pDualGridUnitInfo.pStringItemArray = new QSCtrl$QSStringItem[pDualGridUnitInfo.nStringItemNum];
            pDualGridUnitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
            pDualGridUnitInfo.pStringItemArray[0].nCharBits = 3;

            pDualGridUnitInfo.pStringItemArray[0].nTextId = pDualGridUnitInfo.nDisplayTxtId;

            int nTemp = 1020;
            // Command 1020 returns 0 when the grid has no room left for this unit.
            int ret = m_pGridCtrl.ctrlProc(0, nTemp, 1, pDualGridUnitInfo);
            // a网格空间已经满了，无法在继续添加
            if (ret == 0)
            {
                // 网格空间已经满了，
                isLastPage = false;
                // The index that did not fit is recorded as the start of the next fill.
                pageList.add(i);
                break;
            } 
            else if (i == nSymbolTotal-1)
            {
            	// When the final symbol fits, its own index is recorded. pageList therefore grows
            	// by one entry per fill either way, and loadPrevPageSymbol depends on that when it
            	// drops two entries.
            	isLastPage = true;
            	pageList.add(i);
            }
        }
        if (isLastPage)
        {// 表示是最后一页
            // Sent only when this fill reached the end of the category.
            m_pGridCtrl.ctrlProc(0, 1033, 3, 0);
        }
        m_pGridCtrl.ctrlProc(0, 1023, 0, 0);

        return true;
    }

    /**
     * 翻到上一页符号
     */
    public boolean loadPrevPageSymbol()
    {
        // Refills the grid one page back. The grid gets 1021, the last two pageList entries are
        // dropped, and filling restarts at the entry before them. With two or fewer entries the
        // list is cleared and filling restarts at 0. Example: [20, 40, 60] becomes [20] and the
        // grid refills from 20. [20, 40] becomes [] and the grid refills from 0, which leaves
        // isFirstPage true.
        IQSSymbolEngine pSymbolEngine = m_pQSParam.getSymbolEngine();

        int nSymbolTotal = pSymbolEngine.getCateSymbolTotal(mCateIndex);
        if (nSymbolTotal == 0)
        {
            return false;
        }
        isLastPage = false;
        if (m_pUppageBtn != null)
        {
            m_pUppageBtn.setEnable(true);
        }

        m_pGridCtrl.ctrlProc(0, 1021, 0, null);

        // The up button is switched on and then off again. It ends enabled only when an earlier
        // page remains.
        isFirstPage = true;
        if (m_pUppageBtn != null)
        {
            m_pUppageBtn.setEnable(false);
        }

        /**
         * 存在上一页时，移除最后两次的分页记录，从上一页的起始索引重新加载
         */
        int nLoadIndex = 0;
        if (pageList.size() > 2)
        {
            pageList.remove(pageList.size() - 1);
            pageList.remove(pageList.size() - 1);
            nLoadIndex = (Integer)pageList.get(pageList.size() - 1);
            isFirstPage = false;
            if (m_pUppageBtn != null)
            {
                m_pUppageBtn.setEnable(true);
            }
        } else
        {
            pageList.clear();
        }

        for (int i = nLoadIndex; i < nSymbolTotal; i++)
        {
            QSCtrl$QSDualGridUnitInfo pDualGridUnitInfo = new QSCtrl$QSDualGridUnitInfo(this);

            // Ids are computed as i + 30000 without reading the engine or the pool. Every index
            // shown here must therefore have been loaded earlier by loadSymbol or
            // loadNextPageSymbol.
            int nDtId = i + 30000;
            pDualGridUnitInfo.nDisplayTxtId = nDtId;

            pDualGridUnitInfo.nDisplayTipId = -1;

            pDualGridUnitInfo.nStringItemNum = 1;
            pDualGridUnitInfo.pStringItemArray = new QSCtrl$QSStringItem[pDualGridUnitInfo.nStringItemNum];
            pDualGridUnitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
            pDualGridUnitInfo.pStringItemArray[0].nCharBits = 3;

            pDualGridUnitInfo.pStringItemArray[0].nTextId = nDtId;

            int nTemp = 1020;
            int ret = m_pGridCtrl.ctrlProc(0, nTemp, 1, pDualGridUnitInfo);
            // a网格空间已经满了，无法在继续添加
            if (ret == 0)
            {
                isLastPage = false;
                if (m_pDownpageBtn != null)
                {
                    m_pDownpageBtn.setEnable(true);
                }

                // Recorded as the start of the following page, so a later loadNextPageSymbol
                // resumes from it.
                pageList.add(i);
                break;
            } else if (i == nSymbolTotal - 1)
            {
                isLastPage = true;
                pageList.add(i);
            }
        }

        m_pGridCtrl.ctrlProc(0, 1023, 0, 0);

        return true;
    }

    /**
     * 加载个性化符号表
     */
    public boolean loadSymbol()
    {
        // Loads the current category from its first symbol. It resets the paging state and sends
        // the grid 1021. Then each symbol is read from the engine, added to pool group 4 and
        // passed to the grid until 1020 reports no room. Returns false before changing anything
        // when the category is empty, and true otherwise.
        IQSSymbolEngine pSymbolEngine = m_pQSParam.getSymbolEngine();

        int nSymbolTotal = pSymbolEngine.getCateSymbolTotal(mCateIndex);
        if (nSymbolTotal == 0)
        {
            return false;
        }

        isFirstPage = true;
        if (m_pUppageBtn != null)
            m_pUppageBtn.setEnable(false); // 加载第一页资源，用户就不能点击上一页
        if (m_pDownpageBtn != null)
        {
            m_pDownpageBtn.setEnable(false); // 默认不开启翻页按钮
        }

        // 每次加载为0开始
        mLoadMaxCount = 0;
        pageList.clear();

        m_pGridCtrl.ctrlProc(0, 1021, 0, null);

        /**
         * 初始化个性化符号
         */
        m_pQSParam.getPoolMgr().getStringPool().clearString(4);
        // Group 4 was cleared just above, so this category's strings start fresh. The paging
        // methods derive ids as i + 30000 from that start.
        IQSStringPool pStrPool = m_pQSParam.getPoolMgr().getStringPool();
        for (int i = 0; i < nSymbolTotal; i++)
        {
            // 符号集合的格子类型
            QSCtrl$QSDualGridUnitInfo pDualGridUnitInfo = new QSCtrl$QSDualGridUnitInfo(this);

            // 获取每个符号的长度
            int nSymbolLen = pSymbolEngine.getCateSymbolLenByWin(mCateIndex, i);
            // Zero-length and null symbols add nothing to the pool or the grid, but their index
            // still advances i.
            if (nSymbolLen == 0)
            {
                continue;
            }

            String szDisplayTxtPtr = pSymbolEngine.getCateSymbolPtrByWin(mCateIndex, i);
            if (szDisplayTxtPtr == null)
            {
                continue;
            }

            // 自定义符号设置资源id
            pDualGridUnitInfo.nDisplayTxtId = pStrPool.addString(szDisplayTxtPtr, 4);
            pDualGridUnitInfo.nDisplayTipId = -1;

            pDualGridUnitInfo.nStringItemNum = 1;
            pDualGridUnitInfo.pStringItemArray = new QSCtrl$QSStringItem[pDualGridUnitInfo.nStringItemNum];
            pDualGridUnitInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);

            pDualGridUnitInfo.pStringItemArray[0].nCharBits = 3;

            pDualGridUnitInfo.pStringItemArray[0].nTextId = pDualGridUnitInfo.nDisplayTxtId;

            int nTemp = 1020;
            int ret = m_pGridCtrl.ctrlProc(0, nTemp, 1, pDualGridUnitInfo);
            // a网格空间已经满了，无法在继续添加
            if (ret == 0)
            {
                // 网格空间已经满了，
                isLastPage = false;
                pageList.add(i);
                // The symbol that did not fit was already added to the pool above, so
                // loadNextPageSymbol reuses its id.
                mLoadMaxCount = i;
                break;
            } else if (i == nSymbolTotal - 1)
            {
                isLastPage = true;
                pageList.add(i);
            }
        }

        // If the first fill ran out of room, loadNextPageSymbol runs at once from the recorded
        // index, and the down button is enabled. With 50 symbols and a grid that takes 20 each
        // time, pageList becomes [20, 40] here.
        if (!isLastPage)
        {
            loadNextPageSymbol();
            if (m_pDownpageBtn != null)
                m_pDownpageBtn.setEnable(true); // 还有后续页，开启下一页翻页键
        }

        m_pGridCtrl.ctrlProc(0, 1023, 0, 0);

        // invalidateRect followed by m_pQSCanvas.restore is the repaint pair used after visible
        // changes throughout this class.
        invalidateRect(null);
        m_pQSCanvas.restore();
        return true;
    }

    /**
     * Dispatches panel messages. 1002 handles a click: symbol cells commit their text, and other
     * keys page, set the lock state or switch category. 5000 and 5001 select a category and reload
     * it. 1041 to 1045 drive the paging buttons, and the three negative codes set the lock
     * buttons. Any other code goes to the base class.
     */
    @Override
    public int msgProc(int msg, Object param0, Object param1)
    {
        // Messages 1000, 1001 and 1016 break out to the tail, where param0 must be an QSCtrl.
        switch (msg)
        {
            /**
             * 滑动完成
             */
        case 1000:
        {
            m_pQSParam.getSoundManager().playSoundOfKeyPress(false, null, 5);
            break;
        }
        case 1001:
        {
            break;
        }
        /**
         * 按键点击
         */
        case 1002:
        {
            // param0 is the clicked control.
            QSCtrl pCtrl = (QSCtrl) param0;
            DataLogger.getInstance().log(DataLogger.KEY_ALL_CLICK_COUNT);
            
            /*
             * 将keycode和符号本身String相区别，符号本身String的id一定大于30000, code一定是小于30000,兼容pad版和phone版
             */
            int code = 0;
            // Only single and dual buttons yield a code. Any other control keeps 0 and takes the
            // key path below.
            if (pCtrl instanceof QSSingleButtonCtrl)
            {
                code = ((QSSingleButtonCtrl) pCtrl).getTextId();
            } else if (pCtrl instanceof QSDualButtonCtrl)
            {
                code = ((QSDualButtonCtrl) pCtrl).getDisplayTextId();
            }
            if (code >= 30000)
            {
                String content = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(code);
                // A symbol cell whose pool text is null or empty returns 0 and commits nothing.
                if (content != null && content.length() > 0)
                {
                    String strTemp = containEnglishraces(content);
                    // Input method 14 sends the text as message 1022. Otherwise it goes as 1012,
                    // converted to half-width forms by chineseToEng when isCurrentKeyboardPassword
                    // is true.
                    if (m_pQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 14)
                    {// 图文混输
                        super.msgProc(1022, strTemp, 0);
                    } else
                    {// 个性符号
                        if(((QSMsgHandler)m_pQSParam.getNotify()).isCurrentKeyboardPassword())
                        {
                            super.msgProc(1012, chineseToEng(strTemp), 0);
                        }else
                        {
                            super.msgProc(1012, strTemp, 0);
                        }
                        // mFaceCateIndex stays -1 until a tab whose name equals the literal in the
                        // category loop below is clicked. No face count is logged before that.
                        if (mCateIndex == mFaceCateIndex)
                        {//表情点击次数的统计
                            DataLogger.getInstance().log(DataLogger.SYMBOL_BOARD_FACE_TYPE_COMMIT_COUNT);
                        }
                    }
                    super.msgProc(6002, strTemp, null);

                    // The raw pool text, not the converted strTemp, is added to engine category 1.
                    if (m_pQSParam.getSymbolEngine() != null && !TextUtils.isEmpty(content))
                        m_pQSParam.getSymbolEngine().addCateSymbol(1, content);
                    if (isSpecialSymbol(strTemp))
                    {
                        super.msgProc(1013, 37, 0);
                    }
                    
                    // While the unlock button is visible, each commit also sends 1013 with 57, the
                    // same message the keyType 2, id 3 branch sends.
                    if (m_pUnLockBtn != null && m_pUnLockBtn.getShow())
                    {
                        super.msgProc(1013, 57, 0);
                    }
                    return 1;
                } else
                {
                    return 0;
                }
            }
            // Non-symbol path: the control's commit text is turned into a key type and id by the
            // key converter.
            int commit = pCtrl.getCommitString(1);
            String backssoacecontent = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(commit);
            // A delete is only counted here. The click then continues through the key checks and,
            // unless a category name matches, reaches the base class.
            if (DELETE_COMMIT_STRING.equals(backssoacecontent))
            {
                DataLogger.getInstance().log(DataLogger.SYMBOL_BOARD_KEY_DELETE_COUNT);
            }
            String str = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(commit);
            QSKeyConverter.KeyTypeValue kv = m_pQSParam.getKeyConverter().convertToKey(str);
            int nKeyId = kv.value;
            int keyType = kv.type;
            // 点击了symbol键盘上的转换成symbol键盘需要单独对待
            if(1 == keyType)
            {
                // Keys 34 and 33 scroll view 256 forward or back, repaint and return.
                if (34 == nKeyId || 33 == nKeyId)
                {
                    if (34 == nKeyId)
                    {
                        m_pQSParam.getViewManager().scrollToNextPage(256);
                    }else
                    {
                        m_pQSParam.getViewManager().scrollToPrePage(256);
                    }
                    invalidateRect(null);
                    m_pQSCanvas.restore();
                    return 1;
                }else if(254 == nKeyId)
                {// 点击上跳按钮。表情
                    if (m_pLockBtn != null)
                    {
                        m_pLockBtn.setShow(false);
                    }
                    if (m_pUnLockBtn != null)
                    {
                        m_pUnLockBtn.setShow(true);
                    }

                    invalidateRect(null);
                    m_pQSCanvas.restore();
                } 
                else if(255 == nKeyId)
                {// 点击下跳按钮，分阶段
                    if (m_pLockBtn != null)
                    {
                        m_pLockBtn.setShow(true);
                    }
                    if (m_pUnLockBtn != null)
                    {
                        m_pUnLockBtn.setShow(false);
                    }

                    invalidateRect(null);
                    m_pQSCanvas.restore();
                }
            }else if(2 == keyType){
                // keyType 2 with id 3 forces the unlocked state and returns the base result of
                // message 1013 with 57.
                if(3 == nKeyId){
                    if (m_pLockBtn != null&&m_pLockBtn.getShow())
                    {
                        m_pLockBtn.setShow(false);
                    }
                    if (m_pUnLockBtn != null&&!m_pUnLockBtn.getShow())
                    {
                        m_pUnLockBtn.setShow(true);
                    }
                    return super.msgProc(1013, 57, 0);
                }
            }
            // Tabs are matched by comparing the commit text with each category name. The first
            // match becomes the static mCateIndex.
            IQSStringPool pStrPool = m_pQSParam.getPoolMgr().getStringPool();
            String btnName = pStrPool.getStringPtr(commit);
            if (null != btnName)
            {
                // 当点击 标点符号键盘中左侧的目录切换按钮 时
                IQSSymbolEngine pSymbolEngine = m_pQSParam.getSymbolEngine();
                /**
                 * 个性化符号 获取个性化符号的总组数
                 */
                int nSymbolCateTotal = pSymbolEngine.getCateTotal();

                for (int i = 0; i < nSymbolCateTotal; i++)
                {
                    if (btnName.equals(pSymbolEngine.getCateNamePtr(i)))
                    {
                        mCateIndex = i;
                        if ("表情".equals(btnName))
                        {//点击到表情按钮
                            mFaceCateIndex = i;
                        }

                        // The toolbar gets 1025 with the original params. Scroll view 256 is
                        // reset, the category reloads from its first page and the window is
                        // updated.
                        if (m_pToolBarCtrl != null)
                        {
                            m_pToolBarCtrl.msgProc(1025, param0, param1);
                        }
                        m_pQSParam.getViewManager().resetScrollView(256);

                        this.loadSymbol();
                        m_pQSParam.getViewManager().updateWindow(256);
                        return 1;
                    }
                }
            }

            // No category matched, so the click goes to the base class.
            return super.msgProc(msg, param0, param1);
        }
        case 5000:
        {
            // Rebuilds the tabs and resets to category 0. A String param0 selects the category of
            // that name, and an unknown name keeps 0. The toolbar receives 1037 here and, when
            // param0 is not a String, a second time below.
            if (m_pToolBarCtrl != null)
            {
                m_pToolBarCtrl.msgProc(1037, 0, 0);
            }
            initSymbolData();

            mCateIndex = 0;

            if (param0 == null || !(param0 instanceof String))
            {
                if (m_pToolBarCtrl != null)
                {
                    m_pToolBarCtrl.msgProc(1037, 0, 0);
                }
            } else
            {
                String szName = (String) param0;
                IQSSymbolEngine pSymbolEngine = m_pQSParam.getSymbolEngine();

                /**
                 * 个性化符号 获取个性化符号的总组数
                 */
                int nSymbolCateTotal = pSymbolEngine.getCateTotal();

                // 查找名称对应的分组
                for (int i = 0; i < nSymbolCateTotal; i++)
                {
                    if (szName.equals(pSymbolEngine.getCateNamePtr(i)))
                    {

                        mCateIndex = i;
                        break;
                    }
                }

            }
            loadSymbol();
            // param0 goes to the toolbar with 1025 whatever its type.
            m_pToolBarCtrl.msgProc(1025, param0, 0);
            return 1;
        }
        case 5001:
        {
            // param0 is a pool string id whose text is a category name. Unlike 5000, an unmatched
            // name leaves the previous mCateIndex in place. A param0 that is not an Integer does
            // nothing but still returns 1.
            if (null != param0 && param0 instanceof Integer)
            {
                IQSStringPool pStrPool = m_pQSParam.getPoolMgr().getStringPool();
                int index = ((Integer) param0).intValue();

                String szName = pStrPool.getStringPtr(index);
                IQSSymbolEngine pSymbolEngine = m_pQSParam.getSymbolEngine();

                /**
                 * 个性化符号 获取个性化符号的总组数
                 */
                int nSymbolCateTotal = pSymbolEngine.getCateTotal();

                // 查找名称对应的分组
                for (int i = 0; i < nSymbolCateTotal; i++)
                {
                    if (szName.equals(pSymbolEngine.getCateNamePtr(i)))
                    {

                        mCateIndex = i;
                        break;
                    }
                }

                /**
                 * 加载符号
                 */
                loadSymbol();
                m_pToolBarCtrl.msgProc(1025, null, 0);
                return 1;
            }
            return 1;
        }
        case 1041:
        {
            // The up button is enabled first because moving forward always leaves an earlier page.
            // At the last page only the down button changes, and no load happens.
            if (m_pUppageBtn != null)
            {
                m_pUppageBtn.setEnable(true);
            }

            if (isLastPage)
            {// 再没有机会向后加载的时候
                if (m_pDownpageBtn != null)
                {
                    m_pDownpageBtn.setEnable(false);
                }

                invalidateRect(null);
                m_pQSCanvas.restore();
                return 1;
            }

            loadNextPageSymbol();
            invalidateRect(null);
            m_pQSCanvas.restore();
            m_pQSParam.getViewManager().updateWindow(256);
            
            return 1;
        }
        case 1042:
        {
            // On the first page only the up button is disabled, and nothing is reloaded.
            if (isFirstPage)
            {// 已经是第一页，不能再向前翻
                if (m_pUppageBtn != null)
                {
                    m_pUppageBtn.setEnable(false);
                }
                return 1;
            }

            // Unlike 1041, this path does not follow up with updateWindow(256).
            loadPrevPageSymbol();
            invalidateRect(null);
            m_pQSCanvas.restore();

            return 1;
        }
        case 1043:
        {
            // 1043, 1044 and 1045 only set the two paging buttons and repaint: down off and up on,
            // up off and down on, and both on. The paging state fields stay untouched.
            if (m_pDownpageBtn != null)
            {
                m_pDownpageBtn.setEnable(false);
            }
            if (m_pUppageBtn != null)
            {
                m_pUppageBtn.setEnable(true);
            }
            invalidateRect(null);
            m_pQSCanvas.restore();
            return 1;
        }
        case 1044:
        {
            if (m_pUppageBtn != null)
            {
                m_pUppageBtn.setEnable(false);
            }
            if (m_pDownpageBtn != null)
            {
                m_pDownpageBtn.setEnable(true);
            }
            invalidateRect(null);
            m_pQSCanvas.restore();
            return 1;
        }
        case 1045:
        {
            if (m_pUppageBtn != null)
            {
                m_pUppageBtn.setEnable(true);
            }
            if (m_pDownpageBtn != null)
            {
                m_pDownpageBtn.setEnable(true);
            }
            invalidateRect(null);
            m_pQSCanvas.restore();
            return 1;
        }
        case SYMBOL_PANEL_HIDEN:
        {
            // Resets to the unlocked state without repainting.
            if (m_pLockBtn != null)
            {
                m_pLockBtn.setShow(false);
            }

            if (m_pUnLockBtn != null)
            {
                m_pUnLockBtn.setShow(true);
            }
            return 1;
        }
        case SYMBOL_SET_LOCKON:
        {
            // Sets the locked state and repaints, the same as the -3 case below.
            if (m_pLockBtn != null)
            {
                m_pLockBtn.setShow(true);
            }

            if (m_pUnLockBtn != null)
            {
                m_pUnLockBtn.setShow(false);
            }
            invalidateRect(null);
            m_pQSCanvas.restore();
            return 1;
        }
        case SYMBOL_PASSWORD_SET_LOCKON_DELETE:
        {
            if (m_pLockBtn != null)
            {
                m_pLockBtn.setShow(true);
            }

            if (m_pUnLockBtn != null)
            {
                m_pUnLockBtn.setShow(false);
            }
            invalidateRect(null);
            m_pQSCanvas.restore();
            return 1;
        }
        case 1016:
        {
            break;
        }
            
        default:
            return super.msgProc(msg, param0, param1);
        }

        // 只有退格键继续交给基类处理
        QSCtrl pCtrl = (QSCtrl) param0;
        // The pool text is compared, not the id. Any control whose commit text equals
        // DELETE_COMMIT_STRING qualifies, including the lock button, which initAfterUi gave that
        // string.
        int commitS = pCtrl.getCommitString(1);
        String backssoacecontent = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(commitS);
        if (DELETE_COMMIT_STRING.equals(backssoacecontent))
        {
            return super.msgProc(msg, param0, param1);
        }
        return 1;
    }

}
