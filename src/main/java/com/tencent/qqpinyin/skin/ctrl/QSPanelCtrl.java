/*
 * Models a container control for a keyboard skin that holds an ordered list of child controls and
 * can nest further panels inside itself. loadFromBuf builds the children from a binary buffer by
 * reading each child's type tag, and calcSize gives the matching byte count. adjustScreenRect and
 * resize turn each panel's bounds into screen rects by adding the parent's padded rect, then work
 * down the tree. The draw methods paint a background looked up through the style and render pools,
 * then draw each visible child clipped to the given rect. ctrlProc hit-tests pointer messages
 * through pointInCtrl, forwards them to one child, and drives a single long-press timer. The list
 * and m_nCtrlTotal are kept in step by every add, delete and clear method, and the static mPoint
 * is shared by all panels.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;

import com.tencent.qqpinyin.msghandler.QSEditUserDictItemLongPress;
import com.tencent.qqpinyin.msghandler.QSKeyCountDownTimer;
import com.tencent.qqpinyin.msghandler.QSShowContactInfoLongPress;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import com.tencent.qqpinyin.skin.common.QSUtility;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSStylePool;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.tencent.qqpinyin.crash.DebugLogger;

/**
 * A panel is itself a QSCtrl, so a parent panel treats it like any other child: it recurses into
 * it for layout, drawing, searches and deletes.
 */
public class QSPanelCtrl extends QSCtrl
{
    final public static String TAG      = "QSPanelCtrl";

    /**
     * Shared by every panel instance. pointInCtrl writes its result here and returns this same
     * object, so a caller must read x and y before any panel hit-tests again. x is the index of
     * the child that contains the point, or -1. y is that same index, the index of the nearest
     * child within the click interval, or -1.
     */
    public static QSPoint      mPoint   = new QSPoint();

    /**
     * Key into the style pool's style sets. create sets it to 0, and the clipped draw methods turn
     * 0 into -1 before the lookup.
     */
    protected int              m_nStyleId;

    /**
     * Number of children that the add, delete and clear methods keep equal to the list's size.
     * Most loops are bounded by this count rather than by m_pCtrlList.size().
     */
    protected int              m_nCtrlTotal;

    /**
     * Child count as read by loadFromBuf or set by createSampleCtrl. calcSize, message 503 and the
     * default broadcast in ctrlProc use it, and the add and delete methods never change it.
     */
    protected int              m_nDataTotal;

    /**
     * Second rectangle stored in the serialized record. Here it is only read from the buffer and
     * released in terminate.
     */
    protected FloatRect           m_rcFloatLayer = new FloatRect();

    /**
     * When true, the background is drawn over m_rcAbsolute, which includes the padding. When false
     * it is drawn over the padded m_rcShow.
     */
    private boolean            mIsPaddingDraw = false;

    /**
     * Scratch rects reused on every clipped draw so that no objects are allocated per frame.
     * pChildRect holds a child's screen rect, pParentRect the clip, and pOutRect their
     * intersection.
     */
    protected Rect             pChildRect     = new Rect();

    protected Rect             pParentRect    = new Rect();

    protected Rect             pOutRect       = new Rect();

    /**
     * Float form of pOutRect. The same object is passed to each child's draw call, so a child must
     * not keep a reference to it.
     */
    protected FloatRect           pDrawRect      = new FloatRect();

    /**
     * Raw list of QSCtrl. Index 0 is drawn first and wins an exact hit test first, because
     * pointInCtrl returns on the first child that contains the point.
     */
    protected List             m_pCtrlList    = new ArrayList();

    /**
     * One timer serves both long-press handlers. ctrlProc points it at the right handler on each
     * press and stops it on every press, move and release.
     */
    private QSKeyCountDownTimer mCountDownTimer           = null;
    private QSShowContactInfoLongPress    mContactLongPress = null;
    private QSEditUserDictItemLongPress mEditUserDictItemLongPress = null;

    /**
     * Passed as both constructor arguments of the countdown timer.
     */
    private final int TIME_SET = 600;

    /**
     * Holds the click-interval setting squared, so that pointInCtrl can compare it with squared
     * distances and never needs a square root. For example, a setting of 10 is stored as 100.
     */
    private int               m_nIntervalSet = 0;
    
    IQSStylePool                   m_stylePool             = null;
    
    IQSStringPool                   m_stringPool             = null;
    
	float mTextScale = 1.0f;
    
    /**
     * m_pQSParam must already provide the notify target, canvas, long-press manager, pool manager
     * and settings, because each is dereferenced here.
     */
    public QSPanelCtrl(QSCtrl m_pParentCtrl, IQSParam m_pQSParam)
    {
        m_nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value;
        m_pNotify = m_pQSParam.getNotify();
        m_pQSCanvas = m_pQSParam.getCanvas();
        this.m_pParentCtrl = m_pParentCtrl;
        this.m_pQSParam = m_pQSParam;
        m_nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value;
        mContactLongPress = (QSShowContactInfoLongPress) this.m_pQSParam.getLongPressMgr().getShowContactInfoLongPress();
        mEditUserDictItemLongPress = (QSEditUserDictItemLongPress) this.m_pQSParam.getLongPressMgr().getEditUserDictItemLongPress();
        // The timer starts out bound to the contact long-press handler. ctrlProc rebinds it to
        // whichever handler fits the pressed child before each start.
        mCountDownTimer = new QSKeyCountDownTimer(TIME_SET, TIME_SET, mContactLongPress);
        mCountDownTimer.setInterceptionMsg(true);
        
        m_stylePool = this.m_pQSParam.getPoolMgr().getStylePool();
        m_stringPool = this.m_pQSParam.getPoolMgr().getStringPool();
        // The setting is squared on the next line. A setting of 12 becomes 144, so a child up to
        // 12 px away counts as near enough.
        m_nIntervalSet = this.m_pQSParam.getSetting().getValue(IQSSetting.QSSettingType.QS_SETTING_CLICK_INTERVAL);
        m_nIntervalSet = m_nIntervalSet*m_nIntervalSet;
    }

    /**
     * Returns null rather than an empty list when no direct child is a panel, so callers must
     * check for null. Only direct children are collected, not nested ones.
     */
    private List getChildPanel()
    {
        List list = null;
        
        for (Iterator iter = m_pCtrlList.iterator(); iter.hasNext();)
        {
            QSCtrl element = (QSCtrl) iter.next();
            if (element instanceof QSPanelCtrl)
            {
                if (null == list)
                {
                    list = new ArrayList();
                }
                list.add((QSPanelCtrl)element);
            }
        }
        
        return list;
    }
    
    private FloatRect getRectShow()
    {
        return mIsPaddingDraw ? this.m_rcAbsolute : this.m_rcShow;
    }
    
    /**
     * Cancels the countdown and calls its stop hook. ctrlProc calls this at the start of every
     * press, move and release so that a long press left over from an earlier touch cannot fire
     * later.
     */
    private void stopCountDownTimer()
    {
        if(null != mCountDownTimer)
        {
            mCountDownTimer.cancel();
            mCountDownTimer.onStop();
        }
    }
    
    /**
     * Matches by identity and moves pCtrl to the last index, shifting each later child one slot
     * left. For example, [A,B,C] with A becomes [B,C,A]. Only the first m_nCtrlTotal entries are
     * searched, and the method returns false if pCtrl is not among them.
     */
    public boolean BringChildToBottom(QSCtrl pCtrl)
    {
        for (int j = 0; j < m_nCtrlTotal; j++)
        {
            if (pCtrl == m_pCtrlList.get(j))
            {
                while (j < m_nCtrlTotal - 1)
                {
                    m_pCtrlList.set(j, m_pCtrlList.get(j + 1));
                    j++;
                }
                m_pCtrlList.set(m_nCtrlTotal - 1, pCtrl);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves pCtrl to index 0 and shifts each earlier child one slot right. For example, [A,B,C]
     * with C becomes [C,A,B]. Index 0 is drawn first and hit-tested first.
     */
    public boolean BringChildToTop(QSCtrl pCtrl)
    {
        for (int j = 0; j < m_nCtrlTotal; j++)
        {
            if (pCtrl == m_pCtrlList.get(j))
            {
                for (int k = j; k > 0; k--)
                {
                    m_pCtrlList.set(k, m_pCtrlList.get(k - 1));
                }
                m_pCtrlList.set(0, pCtrl);
                return true;
            }
        }
        return false;
    }

    /**
     * Appends only when the panel already has at least one child and the list does not contain
     * pChildCtrl by equals. On a panel with no children it returns false and adds nothing.
     */
    public boolean addChildCtrl(QSCtrl pChildCtrl)
    {
        boolean bRet = false;

        if (m_pCtrlList != null && m_nCtrlTotal > 0)
        {
            if (!m_pCtrlList.contains(pChildCtrl))
            {
                m_pCtrlList.add(pChildCtrl);
                m_nCtrlTotal++;

                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * A null control returns false. A control already present, compared by identity, returns true
     * without being added again. Otherwise the control is appended at the end and the count grows
     * by one.
     */
    @Override
    public boolean addCtrl(QSCtrl pCtrl)
    {
        boolean bRet = false;
        if (pCtrl != null)
        {
            bRet = true;
            if (null != m_pCtrlList)
            {
                for (int i = 0, count = m_pCtrlList.size(); i < count; i++)
                {
                    if (pCtrl == m_pCtrlList.get(i))
                    {
                        return true;
                    }
                }
            }
            m_pCtrlList.add(pCtrl);
            m_nCtrlTotal++;
        }
        
        return bRet;
    }
    
    /**
     * Finds pCtrlPanel among the direct children and hands pCtrlGrid to that panel's addChildCtrl,
     * which places the grid one level down. Returns false if the panel is not found, is not a
     * QSPanelCtrl, or the inner add refuses.
     */
    public boolean addPanelChildCtrl(QSCtrl pCtrlPanel,QSGridCtrl pCtrlGrid)
    {
        boolean bRet = false;
        int index = -1;
        if (m_pCtrlList != null && m_nCtrlTotal > 0)
        {
            index = m_pCtrlList.indexOf(pCtrlPanel);
            if(index >= 0)
            {
                if(m_pCtrlList.get(index) instanceof QSPanelCtrl)
                {
                    bRet = ((QSPanelCtrl)m_pCtrlList.get(index)).addChildCtrl(pCtrlGrid);
                }
            }
        }
        return bRet;
    }

    /**
     * Absolute = own bounds offset by the parent's screen rect, which for a panel parent is its
     * padded m_rcShow. Show = absolute shrunk by this panel's padding. Example: bounds
     * (10,20,100,50), parent show at (5,5), padding 2/3/2/3 gives absolute (15,25,100,50) and show
     * (17,28,96,44). Children are adjusted after this panel, so each child always sees its
     * parent's new rect.
     */
    @Override
    public void adjustScreenRect()
    {
        FloatRect.copy(m_rcAbsolute, m_rcBounds);
        if(m_pParentCtrl != null && m_pParentCtrl.getScreenRect() !=null)
        {
           m_rcAbsolute.x += m_pParentCtrl.getScreenRect().x;
           m_rcAbsolute.y += m_pParentCtrl.getScreenRect().y;
        }
        FloatRect.copy(this.m_rcShow, m_rcAbsolute);
        
        this.m_rcShow.x += this.getPaddingLeft();
        this.m_rcShow.y += this.getPaddingTop();
        this.m_rcShow.width = this.m_rcShow.width - this.getPaddingLeft() - this.getPaddingRight();
        this.m_rcShow.height = this.m_rcShow.height - this.getPaddingTop() - this.getPaddingBottom();
        
        for(int i = 0;i < m_nCtrlTotal;i ++)
        {
            ((QSCtrl)m_pCtrlList.get(i)).adjustScreenRect();
        }
    }

    /**
     * The header is 2 shorts (type, name id), 3 ints (style id, properties, child count) and 2
     * rects (bounds, float layer), the same fields loadFromBuf reads. The sizes of the first
     * m_nDataTotal children are added to it.
     */
    @Override
    public int calcSize()
    {
        int size = TranslateFactory.getShortLen()*2 + TranslateFactory.getIntOrBoolLen() * 3 + TranslateFactory.getQSRectLen()*2;
        
        for(int i = 0 ; i < m_nDataTotal ; i ++)
        {
            size += ((QSCtrl)m_pCtrlList.get(i)).calcSize();
        }
        
        return size;
    }

    public void clearAllChildren()
    {
        this.m_pCtrlList.clear();
        this.m_nCtrlTotal = 0;
    }

    /**
     * Recursively removes every child that is not a panel, leaving a tree made only of panels.
     * Each removal also lowers m_nCtrlTotal.
     */
    public void clearBtnChildren()
    {
        for (int i = 0; i < m_pCtrlList.size(); i++)
        {
            if (m_pCtrlList.get(i) instanceof QSPanelCtrl)
            {
                ((QSPanelCtrl)(m_pCtrlList.get(i))).clearBtnChildren();
            }
            else
            {
                m_pCtrlList.remove(i);
                m_nCtrlTotal--;
                // the next child has moved into this slot
                i--;
            }
        }
    }
    
    /**
     * Unlike adjustScreenRect, this does not apply padding, so m_rcShow equals m_rcAbsolute
     * afterwards. When a parent exists, its getScreenRect must not be null, because it is
     * dereferenced without a check.
     */
    @Override
    public void create(FloatRect pRect, int MaxKeyTotal)
    {
        m_nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value;

        m_nStyleId = 0;


        if (null == m_rcAbsolute)
        {
            m_rcAbsolute = new FloatRect(pRect);
        }
        else
        {
            FloatRect.copy(m_rcAbsolute, pRect);
        }
        if (null == m_rcBounds)
        {
            m_rcBounds = new FloatRect(pRect);
        }
        else
        {
            FloatRect.copy(m_rcBounds, pRect);
        }
        if(m_pParentCtrl != null)
        {
            m_rcAbsolute.x += m_pParentCtrl.getScreenRect().x;
            m_rcAbsolute.y += m_pParentCtrl.getScreenRect().y;
        }
        // All four scratch rects are replaced below, so any reference to the old ones that a
        // caller kept no longer changes.
        FloatRect.copy(m_rcShow, m_rcAbsolute);
        
        pChildRect = new Rect();
        pParentRect = new Rect();
        pOutRect = new Rect();
        pDrawRect = new FloatRect();
    }

    /**
     * Builds a fixed six-child preview. The bounds are split into an 11-by-3 grid of cells, and
     * each control is one cell minus a 1 px gap. Example: bounds 220x60 give 20x20 cells, so five
     * dual buttons of size 19x19 sit at x = 0, 20, 40, 60 and 80. The symbol control then becomes
     * 79x39 at (100,0). The same rect object is mutated between create calls.
     */
    @Override
    public void createSampleCtrl()
    {
        int nSingleKeyWidth = 11;
        int nSingleKeyHeight = 3;
        FloatRect rect = null;
        int i;
        int nSpace = 1;

        m_nCtrlTotal = 6;
        m_nDataTotal = m_nCtrlTotal;
        m_pCtrlList = new ArrayList();

        int sampleWidth = (int) (m_rcBounds.width / nSingleKeyWidth);
        int sampleHeight = (int) (m_rcBounds.height / nSingleKeyHeight);

        int charIndex = 97;
        rect = new FloatRect();
        rect.width = sampleWidth - nSpace;
        rect.height = sampleHeight - nSpace;

        for (i = 0; i < m_nCtrlTotal; i++)
        {
            // Dual button i gets ids i*2 and i*2+1, so the five buttons get 0/1, 2/3, 4/5, 6/7 and
            // 8/9.
            if(i <= 4)
            {
                QSDualButtonCtrl ctrl = new QSDualButtonCtrl(this, m_pQSParam);
                ctrl.setPadding(0, 0);
                m_pCtrlList.add(ctrl);
                ((QSDualButtonCtrl) m_pCtrlList.get(i)).create(rect, i * 2,
                        i * 2 + 1);

                charIndex++;
                rect.x += sampleWidth;
            }
            else
            {
                rect.width += sampleWidth * 3;
                rect.height += sampleHeight;

                QSSymbolCtrl ctrl = new QSSymbolCtrl(this,m_pQSParam);
                ctrl.create(rect);
                m_pCtrlList.add(ctrl);

                rect.x = 0;
                rect.y += sampleHeight;
            }
        }
    }

    /**
     * Always returns 0. Every message path ends at m_pQSCanvas.restore(), because each break only
     * leaves the switch.
     */
    @Override
    public int ctrlProc(int cursorType, int MsgId, int state, Object pData)
    {
        QSPoint pointer;
        int index = -1;
        int index_y = -1;
        switch (MsgId)
        {
            // mouse press
            case 1:
            {
                stopCountDownTimer();
                // An exact hit goes to pointer.x. If the press lands outside every child but
                // within the click interval of one, pointer.y routes it to that nearest child
                // instead, without starting a long press.
                pointer = pointInCtrl((QSPoint) pData);
                index = pointer.x;
                index_y = pointer.y;
                if(-1 != index)
                {
                    // Control type 1 arms the contact long-press handler and type 2 the
                    // user-dictionary handler. The hold flag is cleared before start so that a
                    // release can tell whether this press became a long press.
                    if(((QSCtrl)m_pCtrlList.get(index)).getCtrlType() == 1)
                    {
                        mContactLongPress.setmCtrl((QSCtrl)m_pCtrlList.get(index));
                        if( ((QSCtrl)m_pCtrlList.get(index)) instanceof QSDualButtonCtrl)
                        {
                            // A dual button whose left text equals this fixed label gets a long
                            // press without the name; every other type-1 child gets it with the
                            // name.
                            if("插入联系人信息".equals(((QSDualButtonCtrl) ((QSCtrl)m_pCtrlList.get(index))).getLeftText()))
                            {
                                mContactLongPress.setIncludeName(false);
                            }else
                            {
                                mContactLongPress.setIncludeName(true);
                            }
                        }
                        mCountDownTimer.setlongPress(mContactLongPress);
                        mCountDownTimer.setLongPressHold(false);
                        mCountDownTimer.start();
                    }
                    else if(((QSCtrl)m_pCtrlList.get(index)).getCtrlType() == 2)
                    {
                        mEditUserDictItemLongPress.setmCtrl((QSCtrl)m_pCtrlList.get(index));
                        mCountDownTimer.setlongPress(mEditUserDictItemLongPress);
                        mCountDownTimer.setLongPressHold(false);
                        mCountDownTimer.start();
                    }
                    ((QSCtrl)m_pCtrlList.get(index)).ctrlProc(
                            cursorType, MsgId, state, pData);
                }
                else  if(index_y !=-1 )
                {
                   ((QSCtrl)m_pCtrlList.get(index_y)).ctrlProc(
                           cursorType, MsgId, state, pData);
                }
                

                break;
            }
            // mouse move
            case 2:
            // mouse release
            case 3:
            {
                stopCountDownTimer();
                // state 1: the pointer is captured
                if (state == 1)
                {
                    if (3 == MsgId)
                    {
                        m_pQSParam
                                .getMouseManager()
                                .onMouseUp(cursorType, 1, null, pData);
                    }
                    else if (2 == MsgId)
                    {
                        m_pQSParam.getMouseManager().onMouseMoveOut(cursorType,
                                1, null, pData);
                    }
                    break;
                }
                else
                {
                    pointer = pointInCtrl((QSPoint) pData);
                    index = pointer.x;
                    index_y = pointer.y;
                }
                
                // Unlike a press, a move or release is forwarded only on an exact hit, so
                // pointer.y is ignored. A miss goes to the mouse manager with flag 0.
                if(-1 != index)
                {
                    // If the long press already fired on a type 1 or 2 child, the release is not
                    // forwarded to that child. The child only gets setState with this constant.
                    if((((QSCtrl)m_pCtrlList.get(index)).getCtrlType() == 1 || 
                            ((QSCtrl)m_pCtrlList.get(index)).getCtrlType() == 2) 
                            && mCountDownTimer.isLongPressHold() && MsgId == 3)
                    {
                        ((QSCtrl)m_pCtrlList.get(index)).setState(33554432);
                    }
                    else
                    {
                        ((QSCtrl)m_pCtrlList.get(index)).ctrlProc(
                                cursorType, MsgId, state, pData);
                    }
                }
                else
                {
                    if (3 == MsgId)
                    {
                        m_pQSParam.getMouseManager().onMouseUp(cursorType, 0,
                                null, pData);
                    }
                    else if (2 == MsgId)
                    {
                        m_pQSParam.getMouseManager().onMouseMoveOut(cursorType, 0,
                                null, pData);
                    }
                }
                break;
            }
            case 503:
            {
                // Message 503 copies state onto the first m_nDataTotal children, and any other
                // message is broadcast to them with cursor type 0.
                for (int i = 0; i < m_nDataTotal; i++)
                {
                    ((QSCtrl) m_pCtrlList.get(i)).setState(state);
                }
                break;
            }
            default:
            {
                for (int i = 0; i < m_nDataTotal; i++)
                {
                    ((QSCtrl) m_pCtrlList.get(i)).ctrlProc(0, MsgId, state,
                            pData);
                }
            }
        }
        m_pQSCanvas.restore();
        return 0;
    }

    /**
     * Removes the first element equal to pChildCtrl. The count drops only when something was
     * actually removed.
     */
    public boolean deleteChildCtrl(QSCtrl pChildCtrl)
    {
        boolean bRet = false;

        if (m_pCtrlList != null && m_nCtrlTotal > 0)
        {
            if (m_pCtrlList.remove(pChildCtrl))
            {
                m_nCtrlTotal--;
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Tries the direct children first, then each direct panel child's deleteChildCtrl, stopping at
     * the first success. It reaches exactly one level down, not the whole tree.
     */
    public boolean deleteChildOrGrandchildCtrl(QSCtrl pChildCtrl)
    {
        boolean bRet = false;

        if (m_pCtrlList != null && m_nCtrlTotal > 0)
        {
            if (m_pCtrlList.remove(pChildCtrl))
            {
                m_nCtrlTotal--;
                bRet = true;
            }
            else
            {
                List listPanel = getChildPanel();
                if (listPanel != null)
                {
                    for (Iterator iter = listPanel.iterator(); iter.hasNext();)
                    {
                        QSPanelCtrl ctrl = (QSPanelCtrl) iter.next();
                        if (ctrl.deleteChildCtrl(pChildCtrl))
                        {
                            bRet = true;
                            break;
                        }
                    }
                }
            }
        }
        return bRet;
    }
    
    /**
     * Mirrors addPanelChildCtrl: the grid is removed from the named direct panel child, and the
     * method returns false if that child is missing or is not a panel.
     */
    public boolean deletePanelChildCtrl(QSCtrl pCtrlPanel,QSGridCtrl pCtrlGrid)
    {
        boolean bRet = false;
        int index = -1;
        if (m_pCtrlList != null && m_nCtrlTotal > 0)
        {
            index = m_pCtrlList.indexOf(pCtrlPanel);
            if(index >= 0)
            {
                if(m_pCtrlList.get(index) instanceof QSPanelCtrl)
                {
                    bRet = ((QSPanelCtrl)m_pCtrlList.get(index)).deleteChildCtrl(pCtrlGrid);
                }
            }
        }
        
        return bRet;
    }

    /**
     * Draws the parent panel first, and that call climbs the same way, so the chain up to the root
     * is repainted before this panel's background goes over it. The background gets a null rect,
     * and no children are drawn here.
     */
    @Override
    public void draw(IQSCanvas pCanvas)
    {
        m_pQSCanvas = pCanvas;
        if(m_pParentCtrl instanceof QSPanelCtrl)
        {
            m_pParentCtrl.draw(m_pQSCanvas);
        }
        
        
        QSPanelStyle pstyle = null;
        int nRenderId = 0;
        QSStylePool$StyleSet pstyleset = m_stylePool.getStyleSetById(m_nStyleId);
        if(pstyleset != null)
        {
            // The style id is the second column of the first row of the style set's array. A style
            // of any other type is logged and nothing is drawn.
            IQSStyle pRawStyle = m_stylePool.getStyleById(pstyleset.getpArray()[0][1]);
            if (pRawStyle instanceof QSPanelStyle)
            {
                pstyle = (QSPanelStyle)pRawStyle;
            }else
            {
                DebugLogger.debug("QSPanel.draw", "类型转换错误");
            }
                
    
            if (pstyle != null)
            {
                nRenderId = pstyle.getBkgId();
                drawBackgroud(null, m_pQSCanvas, nRenderId);
            }
        }
    }
    
    /**
     * pRect is the clip in screen coordinates. Each child whose integer screen rect meets the
     * clip, and which is shown, is drawn with the intersection as its rect. Grid children are not
     * drawn here but marked logically deleted, which makes pointInCtrl skip them. Hidden children
     * get the canvas whether or not they meet the clip.
     */
    @Override
    public void draw(Object pData, FloatRect pRect, IQSCanvas pCanvas)
    {
        QSPanelStyle pstyle = null;
        int nRenderId = 0;
        if (pRect == null || pCanvas == null)
        {
            return;
        }
        m_pQSCanvas = pCanvas;
        
        // A style id of 0, as left by create, is turned into -1 before the style lookup.
        if(m_nStyleId == 0)
        {
            m_nStyleId = -1;
        }
        
        if(null == pParentRect)
        {
            pParentRect = new Rect();
        }
        setParentRect(pRect);
        
        QSStylePool$StyleSet pstyleset = m_stylePool.getStyleSetById(m_nStyleId);
        if(pstyleset != null)
        {
            IQSStyle pRawStyle = m_stylePool.getStyleById(pstyleset.getpArray()[0][1]);
            if (pRawStyle instanceof QSPanelStyle)
            {
                pstyle = (QSPanelStyle)pRawStyle;
            }else
            {
                DebugLogger.debug("QSPanel.draw", "类型转换错误");
            }
                
    
            if (pstyle != null)
            {
                nRenderId = pstyle.getBkgId();
                drawBackgroud(pRect, m_pQSCanvas, nRenderId);
            }
        }
        

        for (int index = 0, size = m_pCtrlList.size(); index < size; index++)
        {
            QSCtrl ctrl = (QSCtrl) m_pCtrlList.get(index);
            FloatRect rect = ctrl.getScreenRect();
            if(rect != null)
            {
                if(null == pChildRect)
                {
                    pChildRect = new Rect();
                }
                if(null == pOutRect)
                {
                    pOutRect = new Rect();
                }
                setChildRect(rect);
                
                if(QSUtility.intersectRect(pChildRect, pParentRect, pOutRect))
                {
                    if(ctrl.getShow())
                    {
                        if(null == pDrawRect)
                        {
                            pDrawRect = new FloatRect();
                        }
                        setDrawQSRect(pOutRect);
                        if (ctrl instanceof QSGridCtrl)
                        {
                            ctrl.setIsLogicDelete(true);
                        }
                        else
                        {
                            ctrl.draw(null, pDrawRect,m_pQSCanvas);
                        }
                    }
                    
                }
                if(!ctrl.getShow())
                {
                    ctrl.setCanvas(m_pQSCanvas);
                }
            }
            
        }
    }
    /**
     * A missing render id draws nothing. Round rects that carry an image, and renders of type 6,
     * are drawn over m_rcAbsolute. Other round rects first ask the control render map for an image
     * render matching the rect and padding. A negative answer draws the round rect itself, and
     * otherwise this method runs again with the new id. Any other render is drawn over getRectShow
     * on pCanvas.
     */
    @Override
    public void drawBackgroud(FloatRect pRect, IQSCanvas pCanvas, int nRenderId)
    {
        IQSRender pRender = m_pQSParam.getPoolMgr().getRenderPool().getRenderById(nRenderId);
        if (pRender != null)
        {
            if(pRender instanceof QSRoundRect && ((QSRoundRect)pRender).hasImageRender())
            {
                // This branch draws on m_pQSCanvas with the render pool, while the image branch
                // below uses pCanvas and the image pool.
                pRender.render(m_pQSCanvas, m_rcAbsolute, m_pQSParam.getPoolMgr().getRenderPool());
            }else if(6 == pRender.getRenderType())
            {
                // image render
                pRender.render(pCanvas, m_rcAbsolute, m_pQSParam.getPoolMgr().getImagePool());
            }else
            {
                if(pRender instanceof QSRoundRect)
                {
                    FloatRect pBkgRect = getRectShow();
                    int newId = m_pQSParam.getPoolMgr()
                            .getCtrlRenderMap()
                            .getImageRenderId(
                                    nRenderId,
                                    pBkgRect, 
                                    getPaddingLeft(),
                                    getPaddingTop(),
                                    getPaddingRight(),
                                    getPaddingBottom());
                    if(newId < 0)
                    {
                        pRender.render(m_pQSCanvas, pBkgRect, m_pQSParam.getPoolMgr().getRenderPool());
                    }else
                    {
                        nRenderId = newId;
                        drawBackgroud(pRect, pCanvas, nRenderId);
                    }
                }else
                {
                    pRender.render(pCanvas, getRectShow(), m_pQSParam.getPoolMgr().getRenderPool());
                }
            }
        }
    }
    
    /**
     * Same clipping as the clipped draw, but nested panels are drawn through drawWithGrid and
     * grids are drawn with their own draw. Line controls are skipped entirely.
     */
    public void drawWithGrid(Object pData, FloatRect pRect, IQSCanvas pCanvas)
    {
        QSPanelStyle pstyle = null;
        int nRenderId = 0;
        if (pRect == null || pCanvas == null)
        {
            return;
        }
        m_pQSCanvas = pCanvas;
        
        if(m_nStyleId == 0)
        {
            m_nStyleId = -1;
        }
        
        
        if(null == pParentRect)
        {
            pParentRect = new Rect();
        }
        setParentRect(pRect);
        
        QSStylePool$StyleSet pstyleset = m_stylePool.getStyleSetById(m_nStyleId);
        if(pstyleset != null)
        {
            IQSStyle pRawStyle = m_stylePool.getStyleById(pstyleset.getpArray()[0][1]);
            if (pRawStyle instanceof QSPanelStyle)
            {
                pstyle = (QSPanelStyle)pRawStyle;
            }else
            {
                DebugLogger.debug("QSPanel.draw", "类型转换错误");
            }
                
    
            if (pstyle != null)
            {
                nRenderId = pstyle.getBkgId();
                drawBackgroud(pRect, m_pQSCanvas, nRenderId);
            }
        }
        
        for(int index = 0, size = m_pCtrlList.size();index < size;index ++)
        {
            QSCtrl ctrl = (QSCtrl) m_pCtrlList.get(index);
            FloatRect rect = ctrl.getScreenRect();
            if(rect != null)
            {
                if(null == pChildRect)
                {
                    pChildRect = new Rect();
                }
                if(null == pOutRect)
                {
                    pOutRect = new Rect();
                }
                setChildRect(rect);
                
                if(QSUtility.intersectRect(pChildRect, pParentRect, pOutRect))
                {
                    if(ctrl.getShow())
                    {
                        if(null == pDrawRect)
                        {
                            pDrawRect = new FloatRect();
                        }
                        setDrawQSRect(pOutRect);
                        if(ctrl instanceof QSPanelCtrl)
                        {
                            ((QSPanelCtrl)ctrl).drawWithGrid(null, pDrawRect,m_pQSCanvas);
                        }
                        else  if (ctrl instanceof QSLineCtrl)
                        {
                            // line controls are not drawn here
                        }
                        else
                        {
                            ctrl.draw(null, pDrawRect,m_pQSCanvas);
                        }
                    }
                    
                }
                if(!ctrl.getShow())
                {
                    ctrl.setCanvas(m_pQSCanvas);
                }
                
            }
        }
    }

    /**
     * Depth-first search in list order. Nested panels are searched first in their turn, and only
     * QSButtonCtrl children are compared, by resolving their commit string id for commitType
     * through the string pool. Other control types never match.
     */
    @Override
    public QSCtrl findChildByCommitStr(String commitStr, int commitType)
    {
        QSCtrl findCtrl = null;
        if (commitStr == null)
        {
            return null;
        }
        for (int i = 0; i < m_nCtrlTotal; i++)
        {
            findCtrl = (QSCtrl) m_pCtrlList.get(i);
            if(findCtrl != null)
            {
                if(findCtrl instanceof QSPanelCtrl)
                {
                    findCtrl = ((QSPanelCtrl)findCtrl).findChildByCommitStr(commitStr, commitType);
                    if(findCtrl != null)
                    {
                        return findCtrl;
                    }
                }else if(findCtrl instanceof QSButtonCtrl)
                {
                    
                    String ctrlName = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(findCtrl.getCommitString(commitType));
                    if(commitStr.equals(ctrlName))
                    {
                        return findCtrl;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * The panel's own name is checked first. Then each child's own findChildByName is asked in
     * order, which recurses into nested panels, and the first non-null answer is returned.
     */
    @Override
    public QSCtrl findChildByName(String name)
    {
        if (name == null)
        {
            return null;
        }
        
        String pStrNameFind = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(m_nNameStrId);
        if(pStrNameFind != null && name.equals(pStrNameFind))
        {
            return this;
        }
        
        QSCtrl findCtrl = null;
        for (int i = 0; i < m_nCtrlTotal; i++)
        {
            findCtrl = ((QSCtrl) m_pCtrlList.get(i)).findChildByName(name);
            if (findCtrl != null)
            {
                return findCtrl;
            }
        }
        return null;
    }
    
    /**
     * Flattens the tree into its non-panel controls, so panels themselves never appear in the
     * result. With a null list the result is an empty list, not null.
     */
    @Override
    public List getAllChildCtrl()
    {
        List list = new ArrayList();
        
        if(m_pCtrlList != null)
        {
            for (Iterator iter = m_pCtrlList.iterator(); iter.hasNext();)
            {
                QSCtrl element = (QSCtrl) iter.next();
                
                if(element instanceof QSPanelCtrl)
                {
                    list.addAll(element.getAllChildCtrl());
                }else
                {
                    list.add(element);
                }
            }
        }
        
        return list;
    }
    
    /**
     * Counts every non-panel descendant of any type, not only buttons. The recursion goes through
     * nested panels.
     */
    public int getBtnChildCount(){
        int count = 0;
        
        for (Iterator iter = m_pCtrlList.iterator(); iter.hasNext();)
        {
            QSCtrl element = (QSCtrl) iter.next();
            
            if(element instanceof QSPanelCtrl)
            {
                count += ((QSPanelCtrl)element).getBtnChildCount();
            }else
            {
                count ++;
            }
        }
        return count;
    }
    
    /**
     * Only the upper bound is checked against m_nCtrlTotal, so the caller must pass a non-negative
     * index.
     */
    public QSCtrl getChildByIndex(int index)
    {
        if(index >= this.m_nCtrlTotal)
        {
            return null;
        }else
        {
            return (QSCtrl) this.m_pCtrlList.get(index);
        }
    }

    QSCtrl getChildByName(String string)
    {
        for(int i = 0;i < m_nCtrlTotal; i++)
        {
        }
        return null;
    }
    
    public int getChildCount()
    {
        return m_nCtrlTotal;
    }

    /**
     * For a panel this is its unpadded bounds relative to its parent. pointInCtrl compares pointer
     * coordinates against this rect, not against screen rects.
     */
    @Override
    public FloatRect getClientRect()
    {
        return this.m_rcBounds;
    }
    
    @Override
    public boolean getEnable()
    {
        return (m_nProp & IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value) != 0;
    }
    
    /**
     * Looks only at direct children and returns the first QSButtonCtrl in list order, or null.
     */
    public QSButtonCtrl getFirstBtnChildren()
    {
        QSButtonCtrl res = null;
        
        for (Iterator iter = m_pCtrlList.iterator(); iter.hasNext();)
        {
            QSCtrl element = (QSCtrl) iter.next();
            
            if(element instanceof QSButtonCtrl)
            {
                res = (QSButtonCtrl)element;
                break;
            }
        }
        
        return res;
    }
    
    public QSPanelCtrl getFirstPanelChildren()
    {
        QSPanelCtrl res = null;
        
        for (Iterator iter = m_pCtrlList.iterator(); iter.hasNext();)
        {
            QSCtrl element = (QSCtrl) iter.next();
            
            if(element instanceof QSPanelCtrl)
            {
                res = (QSPanelCtrl)element;
                break;
            }
        }
        
        return res;
    }
    
    /**
     * Returns null when the style set is missing or its first style is not a QSPanelStyle.
     */
    public String getMargins()
    {
        QSPanelStyle pstyle = null;
        QSStylePool$StyleSet pstyleset = m_stylePool.getStyleSetById(m_nStyleId);
        if(pstyleset != null)
        {
            IQSStyle pRawStyle = m_stylePool.getStyleById(pstyleset.getpArray()[0][1]);
            if (pRawStyle instanceof QSPanelStyle)
            {
                pstyle = (QSPanelStyle)pRawStyle;
                if (pstyle != null)
                {
                    return pstyle.getMargins();
                }else{
                    return null;
                }
            }else
            {
                return null;
            }
        }else
        {
            return null;
        }
    }
    
    @Override
    public int getNameStrId()
    {
        return m_nNameStrId;
    }

    /**
     * Returns the padded inner rect. Children are offset from it in create and adjustScreenRect,
     * so changing the padding moves every child.
     */
    @Override
    public FloatRect getScreenRect()
    {
        return m_rcShow;
    }
    
    @Override
    public boolean getShow()
    {
        return (m_nProp & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != 0;
    }
    
    public int getStyleId()
    {
        return this.m_nStyleId;
    }
    
    public float getTextScale()
    {
        return mTextScale;
    }

    @Override
    public int getType()
    {
        return m_nTypeId;
    }

    /**
     * Runs only when SkinManager's skin flag is set and packageName is non-null. It walks the
     * given panel's tree depth-first and adjusts the bounds of controls named by the three ids
     * below for that package. A control with one of those names must be a QSButtonCtrl, or the
     * cast throws ClassCastException. Names are resolved through this panel's string pool.
     */
    public void initSogouSkin(QSPanelCtrl panel, String packageName)
    {
        if (SkinManager.isSogouSkin && packageName != null)
        {
            int count = panel.getChildCount();
            for (int i = 0; i < count; i++)
            {
                QSCtrl ctrl = panel.getChildByIndex(i);
                if (ctrl != null)
                {
                    if (ctrl instanceof QSPanelCtrl)
                    {
                        initSogouSkin((QSPanelCtrl) ctrl, packageName);
                    }
                    int nameStrId = ctrl.getNameStrId();
                    IQSStringPool stringPool = this.m_pQSParam.getPoolMgr().getStringPool();
                    String name = stringPool.getStringPtr(nameStrId);
                    if (name != null)
                    {                   
                        if ("s_e_expand".equals(name))
                        {
                            ((QSButtonCtrl)ctrl).adjustBoundsForSogou(packageName);
                        }
                        if ("s_a_close".equals(name))
                        {
                            ((QSButtonCtrl)ctrl).adjustBoundsForSogou(packageName);
                        }
                        if ("s_i_close".equals(name))
                        {
                            ((QSButtonCtrl)ctrl).adjustBoundsForSogou(packageName);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Strokes an outline on the canvas and always returns true. pRect is relative to this panel:
     * (5,5,10,10) on a panel at absolute (100,200) strokes (105,205,10,10). A null rect strokes
     * the whole absolute rect.
     */
    @Override
    public boolean invalidateRect(FloatRect pRect)
    {
        if (pRect == null)
        {
            m_pQSCanvas.strokeRect(m_rcAbsolute);
        }
        else
        {
            FloatRect rc = new FloatRect(pRect.x + m_rcAbsolute.x, pRect.y
                    + m_rcAbsolute.y, pRect.width, pRect.height);
            m_pQSCanvas.strokeRect(rc);
        }
        return true;
    }

    /**
     * Returns the number of bytes used by this panel and all its children. If bufLen cannot hold
     * the fixed header, it reads nothing and returns the header size.
     */
    @Override
    public int loadFromBuf(byte[] pBuf, int bufLen, int index)
    {
        int nSum = 0;
        int curIndex = 0;

        nSum += TranslateFactory.getShortLen() * 2 + TranslateFactory.getIntOrBoolLen() * 3 +TranslateFactory.getQSRectLen() * 2;

        if (bufLen < nSum)
        {
            return nSum;
        }

        m_nTypeId = TranslateFactory.byteArrayToShort(pBuf, index);
        index += TranslateFactory.getShortLen();
        m_nNameStrId = TranslateFactory.byteArrayToShort(pBuf, index);
        index += TranslateFactory.getShortLen();
        // m_id is the resolved name string, so the string pool must be loaded before panels are
        // read.
        m_id = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(m_nNameStrId);
        m_nStyleId = TranslateFactory.byteArrayToInt(pBuf, index);
        index += TranslateFactory.getIntOrBoolLen();
        m_nProp = TranslateFactory.byteArrayToInt(pBuf, index);
        index += TranslateFactory.getIntOrBoolLen();

        FloatRect rect;
        rect = TranslateFactory.byteArrayToQSRect(pBuf, index);
        if (null == m_rcBounds)
        {
            m_rcBounds = new FloatRect(rect);
        }
        else
        {
            FloatRect.copy(m_rcBounds, rect);
        }
        index += TranslateFactory.getQSRectLen();

        rect = TranslateFactory.byteArrayToQSRect(pBuf, index);
        if (null == m_rcFloatLayer)
        {
            m_rcFloatLayer = new FloatRect(rect);
        }
        else
        {
            FloatRect.copy(m_rcFloatLayer, rect);
        }
        
        index += TranslateFactory.getQSRectLen();

        m_nCtrlTotal = TranslateFactory.byteArrayToInt(pBuf, index);
        index += TranslateFactory.getIntOrBoolLen();
        m_nDataTotal = m_nCtrlTotal;

        // The old children are dropped and a new list is built from the buffer.
        m_pCtrlList = new ArrayList();

        int tempType;
        for (int i = 0; i < m_nDataTotal; i++)
        {

            // The type short is read without advancing the index, because each child's loadFromBuf
            // reads its own header, type included.
            tempType = TranslateFactory.byteArrayToShort(pBuf, index);
            if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value)
            {
                m_pCtrlList.add(new QSPanelCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_DUAL.value)
            {
                m_pCtrlList.add(new QSDualButtonCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_SINGLE.value)
            {
                m_pCtrlList.add(new QSSingleButtonCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_MULTIPLY.value)
            {
                m_pCtrlList.add(new QSMultiButtonCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_CUSTOM.value)
            {
                m_pCtrlList.add(new QSCustomButtonCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_STATIC_TEXT.value)
            {
                m_pCtrlList.add(new QSStaticTextCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_TABLET.value)
            {
                m_pCtrlList.add(new QSTabletCtrl(this, m_pQSCanvas, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value)
            {
                m_pCtrlList.add(new QSGridCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_DUALGRID.value)
            {
                m_pCtrlList.add(new QSDualGridCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value)
            {
                m_pCtrlList.add(new QSToolBarCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value)
            {
                m_pCtrlList.add(new QSSymbolCtrl(this, m_pQSParam));
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_TIPS.value)
            {
                // no control is created for tips
            }
            else if (tempType == IQSCtrl.QSCtrlType.QS_CTRL_CAND.value)
            {
                // no control is created for candidates
            }
            else if(tempType == IQSCtrl.QSCtrlType.QS_CTRL_COMPOSE.value)
            {
                // no control is created for the compose area
            }else if(tempType == IQSCtrl.QSCtrlType.QS_CTRL_LINE.value)
            {
                m_pCtrlList.add(new QSLineCtrl(this, m_pQSParam));
            }

            QSCtrl ctrl = ((QSCtrl) m_pCtrlList.get(i));
            // The update list is passed on before the child loads, so nested panels can pass it
            // further down while they read.
            if(m_UpdateList != null)
            {
                ctrl.setUpdateCtrlList(m_UpdateList);
            }
            // The child gets the bytes remaining after what this panel has consumed so far and
            // returns how many it used. Adding that to index and nSum keeps both the read position
            // and the total correct.
            curIndex = ctrl.loadFromBuf(pBuf, bufLen - nSum, index);
            index += curIndex;
            nSum += curIndex;
        }
        
        // With padding, children are scaled into the inner area. For a width of 200 and padding
        // 10+10, each child is resized by a factor of 180/200 = 0.9.
        if(getPaddingLeft() + getPaddingRight() != 0 || getPaddingBottom() + getPaddingTop() != 0)
        {
            for(int i = 0;i < m_nCtrlTotal; i ++)
            {
                ((QSCtrl) m_pCtrlList.get(i)).resize((m_rcBounds.width - getPaddingLeft() - getPaddingRight())/ m_rcBounds.width, (m_rcBounds.height - getPaddingBottom() - getPaddingTop())/ m_rcBounds.height);
            }
        }
        
        return nSum;
    }

    @Override
    public int msgProc(int eMsgSource, Object pData, Object pParent)
    {
        return m_pNotify.msgProc(eMsgSource, pData, pParent);
    }

   

    /**
     * Invisible and logically deleted children are never chosen. Distances are squared gaps to the
     * child's rect, and a child with no client rect counts as 0. Example: pointer (50,30) and rect
     * (60,10,20,10) give dx = 10 and dy = 30-20 = 10, so the squared distance is 200. With an
     * interval setting of 15, stored as 225, y becomes that child's index.
     */
    public QSPoint pointInCtrl(QSPoint pQSPoint)
    {
        QSCtrl pKey;
        FloatRect rect;
        
        int minID = 0;
        float dsTMp = 0;
        float ds = 1000000;
        float x = pQSPoint.x;
        float y = pQSPoint.y;
        
        if(m_pCtrlList != null)
        {
            minID = 0;
            ds = 1000000;
            for (int i = 0; i < m_pCtrlList.size(); i++)
            {
                pKey = (QSCtrl) (m_pCtrlList.get(i));
                if (pKey != null)
                {
                    if (!pKey.getShow())
                    {
                        continue;
                    }
                    if(pKey.getIsLogicDelete())
                    {
                        continue;
                    }
                    // a control without a client rect counts as distance 0
                    dsTMp = 0;
                    rect = pKey.getClientRect();
                    if (rect != null)
                    {
                        float right = rect.x + rect.width;
                        float bottom = rect.y + rect.height;
                        // Inside the horizontal span only the vertical gap counts, squared.
                        // Otherwise the horizontal gap is squared, and the vertical gap is added
                        // when the point is also above or below the rect.
                        if (x >= rect.x && x <= right)
                        {
                            if (y >= rect.y && y <= bottom)
                            {
                                mPoint.x = i;
                                mPoint.y = i;
                                return mPoint;
                            }
                            else if (y < rect.y)
                            {
                                dsTMp = y - rect.y;
                                dsTMp *= dsTMp;
                            }
                            else
                            {
                                dsTMp = bottom - y;
                                dsTMp *= dsTMp;
                            }
                        }
                        else
                        {
                            float dx = x < rect.x ? rect.x - x : x - right;
                            dsTMp = dx * dx;
                            if (y < rect.y)
                            {
                                dsTMp += (rect.y - y) * (rect.y - y);
                            }
                            else if (y > bottom)
                            {
                                dsTMp += (y - bottom) * (y - bottom);
                            }
                        } 
                    }
                    // The strict less-than keeps the earliest child when two distances tie.
                    if (dsTMp < ds)
                    {
                        ds = dsTMp;
                        minID = i;
                    }
                }
            }
        }else
        {
            minID = 0;
            ds = 1000000;
        }

        // Compared with the squared interval setting. With no visible child, ds stays 1000000, so
        // y is -1 unless the squared setting reaches that value.
        if(ds <= m_nIntervalSet )
        {
            mPoint.y = minID;
        }else
        {
            mPoint.y = -1;
        }
        
        mPoint.x = -1;
        return mPoint;
    }
    
    /**
     * The factors for non-grid children are chosen so that the padding keeps its pixel size. For
     * width 200, padding 10+10 and factor 1.5, rectX = (300-20)/(200-20) ≈ 1.556, which grows the
     * 180 px inner area to 280. They must be computed before resizeRect changes m_rcBounds. Grid
     * children get the raw factor.
     */
    @Override
    public void resize(float width, float height)
    {
        float rectX = width;
        float rectY = height;
        if(getPaddingLeft() + getPaddingRight() > 0)
        {
            rectX = (m_rcBounds.width * width - getPaddingLeft() - getPaddingRight())/ (m_rcBounds.width - getPaddingLeft() - getPaddingRight());
        }
        if(getPaddingTop() + getPaddingBottom() > 0)
        {
            rectY = (m_rcBounds.height * height - getPaddingTop() - getPaddingBottom())/ (m_rcBounds.height - getPaddingTop() - getPaddingBottom());
        }
        super.resize(width, height);
        resizeRect(m_rcBounds, width, height);
        
        for(int i = 0;i < m_nCtrlTotal; i ++)
        {
            QSCtrl pCtrl = ((QSCtrl)m_pCtrlList.get(i));
            if(!(pCtrl instanceof QSGridCtrl))
            {
                pCtrl.resize(rectX, rectY);
            } else
            {
                pCtrl.resize(width, height);
            }
        }
        // Screen rects are rebuilt from the new bounds for this panel and all descendants.
        adjustScreenRect();
    }

    /**
     * Truncates to whole pixels. A rect (10.7,5.2,20.5,8.9) becomes left 10, top 5, right
     * (int)31.2 = 31 and bottom (int)14.1 = 14.
     */
    protected void setChildRect(FloatRect pQSRect)
    {
        pChildRect.left = (int) pQSRect.x;
        pChildRect.top = (int) pQSRect.y;
        pChildRect.right = (int) (pQSRect.x + pQSRect.width);
        pChildRect.bottom = (int) (pQSRect.y + pQSRect.height);
    }
    
    /**
     * Turns the integer intersection back into x, y, width and height for the child's draw call.
     */
    protected void setDrawQSRect(Rect pRect)
    {
        pDrawRect.x = pRect.left;
        pDrawRect.y = pRect.top;
        pDrawRect.width = pRect.right - pRect.left;
        pDrawRect.height = pRect.bottom - pRect.top;
    }
    
    @Override
    public void setEnable(boolean value)
    {
        if(value)
        {
            m_nProp |= IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value;
        }else
        {
            m_nProp &= ~IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value;
        }
        
    }
    
    /**
     * Each direct panel or button child is moved 5 left and 3 up, but only when both coordinates
     * are large enough to stay non-negative. The shift is applied again on every call. The padding
     * is then set, background drawing switches to the padded show rect, and screen rects are
     * rebuilt.
     */
    public void setKeyboardPadding(int nPaddingX,int nPaddingY)
    {
        for (Iterator iter = m_pCtrlList.iterator(); iter.hasNext();)
        {
            QSCtrl ele = (QSCtrl) iter.next();
            if(ele instanceof QSPanelCtrl || ele instanceof QSButtonCtrl)
            {
                if(ele.getClientRect().x >= 5 && ele.getClientRect().y >= 3)
                {
                    ele.getClientRect().x -= 5;
                    ele.getClientRect().y -= 3;
                }
            }
        }
        setPaddingDraw(false);
        setPadding(nPaddingX, nPaddingY);
        adjustScreenRect();
    }
    

    @Override
    public void setNameStrId(int nameStrId)
    {
        this.m_nNameStrId = nameStrId;
    }

    /**
     * Ignores null, while setObserver accepts null and replaces the notify target unconditionally.
     */
    public void setNotify(IQSNotify pNotify)
    {
        if (pNotify != null)
        {
            m_pNotify = pNotify;
        }
    }

    @Override
    public void setObserver(IQSNotify pNotify)
    {
        m_pNotify = pNotify;
    }

    public void setPaddingDraw(boolean isPaddingDraw)
    {
        this.mIsPaddingDraw = isPaddingDraw;
    }
    /**
     * Truncates the clip rect to integers in the same way as setChildRect, so both sides of the
     * intersection use the same pixel grid.
     */
    protected void setParentRect(FloatRect pQSRect)
    {
        pParentRect.left = (int) pQSRect.x;
        pParentRect.top = (int) pQSRect.y;
        pParentRect.right = (int) (pQSRect.x + pQSRect.width);
        pParentRect.bottom = (int) (pQSRect.y + pQSRect.height);
    }
    
    @Override
    public void setShow(boolean bShow)
    {
        if (bShow)
        {
            m_nProp |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        }
        else
        {
            m_nProp &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
        }
    }
    
    @Override
    public void setStyle(int styleId)
    {
        this.m_nStyleId = styleId;
    }

    public void setTextScale(float VALUE)
    {
        mTextScale = VALUE;
    }
    
    public void setType(IQSCtrl.QSCtrlType nTypeId)
    {
        m_nTypeId = nTypeId.value;
    }

    /**
     * Drops the children without terminating them and clears the rects and the list. After this,
     * every method that walks the list or reads the bounds throws NullPointerException, so the
     * panel must not be used again.
     */
    @Override
    public void terminate()
    {
        this.m_rcBounds = null;
        this.m_rcFloatLayer = null;
        if (m_pCtrlList != null)
        {
            m_pCtrlList.clear();
        }
        m_pCtrlList = null;
        this.m_rcAbsolute = null;
    } 
}
