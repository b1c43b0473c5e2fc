/*
 * Holds one named set of skin resources: render ids, rects, sizes, points, uint32 values, string
 * and font ints, and controls. Each add call appends to a list, bumps the matching count and
 * returns the new index. The getters check the index against that count and return a default past
 * the end. loadFromBuf fills everything from a binary buffer and returns the bytes it counts as
 * used, and calcSize reports the length of that same layout. The name is kept as a string pool
 * index, and equality compares the resolved names.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSCustomButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSStaticTextCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSymbolCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSTabletCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSToolBarCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomData;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: 基础素材库
 * </p>
 * <p>
 * Description: 基础素材库信息。<br>
 * 用于管理Point、Rect、Size、Uint32数组以及Render的ID数组 <br>
 */
public class QSCustomData extends QSSerialize implements IQSCustomData{
	/**
	 * Byte lengths taken from TranslateFactory; loadFromBuf uses INT_LEN to step past the name id.
	 */
	public static final int INT_LEN = TranslateFactory.getIntOrBoolLen();
    public static final int QS_RECT_LEN = TranslateFactory.getQSRectLen();
    public static final int QS_SIZE_LEN = 8;
    public static final int QS_POINT_LEN = 2;

    /**
     * Index into the string pool, resolved by getName and set by loadFromBuf or setName.
     */
    private int               		m_nNameId;         // 名字

	/**
	 * Holds render pool ids, not renders; getRenderByIndex resolves them on each call.
	 */
	private List            		m_pRenderArray;    // render id数组

    private List               		m_pRectArray;      // rect数组

    private List               		m_pSizeArray;      // Size数组

    private List               		m_pPointArray;      // Point数组

    private List               		m_pUint32Array;   // uint32的数组

    /**
     * Holds int values read from the buffer, not String objects.
     */
    private List               		m_pStringArray;    // string 数组

    private List               		m_pFontArray;      // 字体数组

    /**
     * Controls built by loadFromBuf from each entry's type code.
     */
    private List               		m_pCtrlArray;      // 控件数组

    /**
     * Each count matches its list's size after add or load; the getters bound the index by the
     * count, not by the list.
     */
    private int               		m_nRectNum;     // 数量

    private int               		m_nSizeNum;    // Size数量

    private int               		m_nPointNum;    // Point数量

    private int               		m_nUint32Num; // 数量

    private int               		m_nStringNum;

    private int               		m_nFontNum;

    private int               		m_nCtrlNum;

    private int               		m_nRenderNum;

    private int               		m_nRenderMemNum;

    private int               		m_nRectMemNum;

    private int               		m_nSizeMemNum;

    private int               		m_nPointMemNum;
	
    private int               		m_nUint32MemNum;
    
    private int               		QS_RENDER_INCREASE_INTERVAL = 10;

    private int               		QS_RECT_INCREASE_INTERVAL = 10;

    private int               		QS_SIZE_INCREASE_INTERVAL = 10;

    private int               		QS_POINT_INCREASE_INTERVAL = 5;
    
    private int               		QS_UINT32_INCREASE_INTERVAL = 5;
    	
	/**
	 * Supplies the pool manager for names and renders and is passed to every control created while
	 * loading.
	 */
	IQSParam m_pQSParam;

	/**
	 * Only the lists are made here; the counts and the name id start at 0.
	 */
	public QSCustomData(IQSParam _QSParam){
		m_pQSParam = _QSParam;
		m_pRenderArray = new ArrayList();

		m_pRectArray = new ArrayList();

		m_pSizeArray = new ArrayList();

		m_pPointArray = new ArrayList();

		m_pUint32Array = new ArrayList();

		m_pStringArray = new ArrayList();

		m_pFontArray = new ArrayList();

		m_pCtrlArray = new ArrayList();
	}

	@Override
	public int addPoint(QSPoint point) {
		m_pPointArray.add(point);
		m_nPointNum ++;

		// Returns the new item's index, so the first point added gets 0; the other add methods
		// follow the same rule.
		return m_nPointNum-1;
	}

	@Override
	public int addRect(FloatRect rect) {
		m_pRectArray.add(rect);
		m_nRectNum ++;

		return m_nRectNum-1;
	}

	@Override
	public int addRender(int ID) {
		m_pRenderArray.add(ID);
		m_nRenderNum ++;

		return m_nRenderNum-1;
	}

	@Override
	public int addSize(QSSize size) {
		m_pSizeArray.add(size);
		m_nSizeNum ++;

		return m_nSizeNum-1;
	}

	@Override
	public int addUint(int uNum) {
		m_pUint32Array.add(uNum);
		m_nUint32Num++;

		return m_nUint32Num-1;
	}

	@Override
	public int calcSize() {
		 // Mirrors the loadFromBuf layout: one int and eight shorts of header, then one fixed
		 // length per stored item, plus each non-null control's own calcSize.
		 int nSize = TranslateFactory.getIntOrBoolLen() +  TranslateFactory.getShortLen()*8 + m_nRenderNum*TranslateFactory.getIntOrBoolLen()
	                  + m_nRectNum*TranslateFactory.getQSRectLen() + m_nSizeNum*TranslateFactory.getQSSizeLen() + m_nPointNum*TranslateFactory.getQSPointLen()
	                  + m_nUint32Num*TranslateFactory.getIntOrBoolLen() + m_nStringNum * TranslateFactory.getIntOrBoolLen();

	        // 拷贝字体ID数组
	        nSize += m_nFontNum * TranslateFactory.getIntOrBoolLen();

	        for (int i = 0; i < m_nCtrlNum; i++)
	        {
	            if (m_pCtrlArray.get(i)!= null)
	            {
	                nSize += ((QSCtrl)m_pCtrlArray.get(i)).calcSize();
	            }
	        }

	        return nSize;
	}

	@Override
	public boolean equals(Object obj) {
        // obj is cast straight to QSCustomData, so callers must pass one; two entries are equal
        // only when both names resolve to non-null, equal strings.
        String strName = ((QSCustomData)obj).getName();
        String strMyName = getName();

        boolean bRet = false;
        if (strName != null && strMyName != null)
        {
            if (strName.equals(strMyName))
            {
                bRet = true;
            }
        }

        return bRet;
	}

	@Override
	public String getName() {
		// Resolves the stored name id through the string pool on every call.
		return (m_pQSParam.getPoolMgr()).getStringPool().getStringPtr(m_nNameId);
	}

	@Override
	public QSPoint getPointByIndex(int idx) {
		// An index past the end yields a new zero point rather than null, so callers need no null
		// check.
		if (idx >= m_nPointNum){
            return new QSPoint(0, 0);
        }
		return (QSPoint)m_pPointArray.get(idx);

	}

	@Override
	public FloatRect getRectByIndex(int idx) {
		if (idx >= m_nRectNum){
            // Unlike points and sizes, an out-of-range rect comes back as null.
            return null;
        }
		return (FloatRect)m_pRectArray.get(idx);
	}

	@Override
	public IQSRender getRenderByIndex(int idx) {
        if (idx >= m_nRenderNum){
            return null;
        }
        // The stored value is a render pool id, looked up here each time.
        return m_pQSParam.getPoolMgr().getRenderPool().getRenderById((Integer)m_pRenderArray.get(idx));
	}

	@Override
	public QSSize getSizeByIndex(int idx) {
        if (idx >= m_nSizeNum){
            return new QSSize(0, 0);
        }
        return (QSSize)m_pSizeArray.get(idx);
	}

	@Override
	public int getUint32ByIndex(int idx) {
        if (idx >= m_nUint32Num){
            // -1 marks an index past the end.
            return -1;
        }
        return (Integer)m_pUint32Array.get(idx);
	}

	/**
	 * Reads one entry at nOffsize: an int name id, then short counts for render, rect, point, size,
	 * uint32, string, font and control, then the arrays. The arrays come in the order render, rect, size, point, uint32,
	 * which differs from the count order, so a writer must keep both orders.
	 */
	@Override
	public int loadFromBuf(byte[] buf, int nBufSize, int nOffsize) {
	    // 当前读取位置 (相对nOffsize)
	    int nCurIndex = 0;
		//读取名称
        m_nNameId = TranslateFactory.byteArrayToInt(buf, nOffsize);   // 名字
        // Every read below is at nOffsize plus nCurIndex, which moves forward by each field's
        // length.
        nCurIndex += INT_LEN;

         //读取render
        m_nRenderNum = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);    // render数量
        // Each count is a short; the eight counts fill the fixed header that the consumed length
        // starts from.
        nCurIndex += TranslateFactory.getShortLen();
            
        //读取rect
        m_nRectNum = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);      // rect数量
        nCurIndex += TranslateFactory.getShortLen();
            
        //读取point
        m_nPointNum = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);     // Point数量
        nCurIndex += TranslateFactory.getShortLen();
            
        //读取Size
        m_nSizeNum = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);       // Size数量
        nCurIndex += TranslateFactory.getShortLen();
            
        //读取Uint32
        m_nUint32Num = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);    // uint32的数量
        nCurIndex += TranslateFactory.getShortLen();

        m_nStringNum = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);
        nCurIndex += TranslateFactory.getShortLen();

        m_nFontNum = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);
        nCurIndex += TranslateFactory.getShortLen();

        m_nCtrlNum = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);
        nCurIndex += TranslateFactory.getShortLen();

        // 返回的消耗长度，头部按固定长度计算
        int nSize = TranslateFactory.getIntOrBoolLen()+TranslateFactory.getShortLen()*8;

       //读取render数组
        if(m_nRenderNum>0){
        	// A zero count skips the array and adds nothing to the consumed length; the same holds
        	// for each array below.
        	for(int i = 0; i < m_nRenderNum; i++){
        		m_pRenderArray.add(TranslateFactory.byteArrayToInt(buf, nOffsize+nCurIndex));  
        		nCurIndex += TranslateFactory.getIntOrBoolLen();
        	}
        	nSize += (m_nRenderNum*TranslateFactory.getIntOrBoolLen());
        }
       //读取Rect数组
        if(m_nRectNum>0){
        	for(int i = 0; i < m_nRectNum; i++){
        		m_pRectArray.add(TranslateFactory.byteArrayToQSRect(buf, nOffsize+nCurIndex));
        		nCurIndex += TranslateFactory.getQSRectLen();
        	}
        	nSize +=(m_nRectNum*TranslateFactory.getQSRectLen());
        }
      
      //读取Size数组
        if(m_nSizeNum>0){
        	for(int i = 0; i < m_nSizeNum; i++){
        		// Sizes come after rects here even though their count was read after the point
        		// count.
        		m_pSizeArray.add(TranslateFactory.byteArrayToQSSize(buf, nOffsize+nCurIndex));
        		nCurIndex += TranslateFactory.getQSSizeLen();
        	}
        	nSize += (m_nSizeNum*TranslateFactory.getQSSizeLen());
        }
        
      //读取point数组
        if(m_nPointNum>0){
        	for(int i = 0; i < m_nPointNum; i++){
        		m_pPointArray.add(TranslateFactory.byteArrayToQSPoint(buf, nOffsize+nCurIndex));
        		nCurIndex += TranslateFactory.getQSPointLen();
        	}
        	nSize += (m_nPointNum*TranslateFactory.getQSPointLen());
        }
     
      //读取uint32的数组
        if(m_nUint32Num>0){
        	for(int i = 0; i < m_nUint32Num; i++){
        		m_pUint32Array.add(TranslateFactory.byteArrayToInt(buf, nOffsize+nCurIndex));
        		nCurIndex +=TranslateFactory.getIntOrBoolLen();
        	}
        	nSize += (m_nUint32Num*TranslateFactory.getIntOrBoolLen());
        } 
      
      //读取string数组
        if(m_nStringNum>0){
        	for(int i = 0; i < m_nStringNum; i++){
        		// String entries are kept as ints, as they are in the buffer.
        		m_pStringArray.add(TranslateFactory.byteArrayToInt(buf, nOffsize+nCurIndex));
        		nCurIndex +=TranslateFactory.getIntOrBoolLen();
        	}
        	nSize += (m_nStringNum*TranslateFactory.getIntOrBoolLen());
        }
        
        //读取font数组
        if(m_nFontNum>0){
        	for(int i = 0; i < m_nFontNum; i++){
        		m_pFontArray.add(TranslateFactory.byteArrayToInt(buf, nOffsize+nCurIndex));
        		nCurIndex +=TranslateFactory.getIntOrBoolLen();
        	}
        	nSize +=(m_nFontNum*TranslateFactory.getIntOrBoolLen());
        }

       //读取控件信息  
        if(m_nCtrlNum > 0)
        {   
            for (int i = 0; i <m_nCtrlNum; i++)
            {
                // Each control starts with a short type code that picks the class to build.
                short nCtrlType = TranslateFactory.byteArrayToShort(buf, nOffsize+nCurIndex);
                nCurIndex += TranslateFactory.getShortLen();
                if(nCtrlType == QSCtrlType.QS_CTRL_PANEL.value){
                	// Controls are built with a null first argument; the tablet control also gets
                	// a null second argument.
                	m_pCtrlArray.add(new QSPanelCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_BUTTON_DUAL.value){
                	m_pCtrlArray.add(new QSDualButtonCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_BUTTON_SINGLE.value){
                	m_pCtrlArray.add(new QSSingleButtonCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_BUTTON_CUSTOM.value){
                	m_pCtrlArray.add(new QSCustomButtonCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_BUTTON_MULTIPLY.value){
                	m_pCtrlArray.add(new QSMultiButtonCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_TABLET.value){
                	m_pCtrlArray.add(new QSTabletCtrl(null, null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_STATIC_TEXT.value){
                	m_pCtrlArray.add(new QSStaticTextCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_GRID.value){
                	m_pCtrlArray.add(new QSGridCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_DUALGRID.value){
                	m_pCtrlArray.add(new QSDualGridCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_TOOLBAR.value){
                	m_pCtrlArray.add(new QSToolBarCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_SYMBOL_PANEL.value){
                	m_pCtrlArray.add(new QSSymbolCtrl(null, m_pQSParam));
                }else if(nCtrlType == QSCtrlType.QS_CTRL_TIPS.value){
                	// 此类型不创建控件
                }
                else if (nCtrlType == QSCtrlType.QS_CTRL_CAND.value) {
                	// 此类型不创建控件
				}else if(nCtrlType == QSCtrlType.QS_CTRL_COMPOSE.value){
                	// 此类型不创建控件
                }
                
                // 根据每个控件实际消耗的内存而定。
               nSize += ((QSCtrl)m_pCtrlArray.get(i)).loadFromBuf(buf, nBufSize-nSize, nOffsize+nCurIndex+nSize);
            }
        }
          

        // The result is the fixed header, each array's length and whatever each control's
        // loadFromBuf reports.
        return nSize;
		
	}

	/**
	 * Adds the name to the string pool; when the pool returns -1 the old name id stays and false
	 * is returned.
	 */
	public boolean setName(String strName) {
        boolean bRet = false;

        int nIndex = (m_pQSParam.getPoolMgr()).getStringPool().addString(strName);
        if (nIndex != -1)
        {
            m_nNameId = nIndex;
            bRet = true;
        }

        return bRet;
    }
	@Override
	public void terminate() {
		// Clears and drops the render, rect, size, point and uint32 lists and leaves the string,
		// font and control lists as they are; no add or get call on the dropped lists may follow.
		m_pRenderArray.clear();
		m_pRenderArray=null;
		m_pRectArray.clear();
		m_pRectArray=null;
		m_pSizeArray.clear();
		m_pSizeArray=null;
		m_pPointArray.clear();
		m_pPointArray=null;
		m_pUint32Array.clear();
		m_pUint32Array=null;
	}
	
}
