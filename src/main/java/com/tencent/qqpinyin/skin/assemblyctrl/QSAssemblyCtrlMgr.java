/*
 * Keeps a name-keyed cache of panel and candidate controls read from a skin data buffer.
 * loadFromBuf either keeps a copy of the panel block for lazy parsing or, in preload mode, builds
 * every control at once. getAssemblyCtrlItem and getCand return a cached control, or parse one
 * from the saved copy, scale it and cache it. resize rescales cached controls when the absolute
 * factors change, and terminate releases them. init or loadFromBuf must run first, since they
 * create the map.
 */
package com.tencent.qqpinyin.skin.assemblyctrl;

import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.cand.QSCandNameMap;
import com.tencent.qqpinyin.skin.cand.QSCandNameMap$CandDataItem;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class QSAssemblyCtrlMgr implements IQSAssemblyCtrlMgr
{
	private IQSParam m_pQSParam;
	private static final String TAG = "QSAssemblyCtrlMgr";
	/**
	 * Static, so shared by every instance: the last applied absolute scale factors, which resize
	 * divides new factors by.
	 */
	private static float mAbsFactorX = 1;
	private static float mAbsFactorY = 1;

	private int m_nPanelTotal;
	/**
	 * Control name to QSPanelCtrl. In preload mode, names that parse as candidates are stored
	 * lowercased.
	 */
	private Map mAssemblyCtrlMap;
	/**
	 * Copy of the panel block used for lazy parsing; it stays null in preload mode or when the
	 * input is shorter than one int.
	 */
	private byte[] m_pDataBuf;
	private boolean m_bPreLoad = false;

	public QSAssemblyCtrlMgr(IQSParam pQSParam)
	{
		this.m_pQSParam = pQSParam;
	}

	/**
	 * Block layout is an int count, then for each panel an int size followed by that many bytes.
	 * For example, with count 2, sizes 10 and 6 and an int length of 4, the total is 4 + 14 + 10 =
	 * 28. Also sets m_nPanelTotal, which later searches rely on.
	 */
	private int calcSizeFromBuf(byte[] pBuf, int nBufLen, int nOffset)
	{
		int nTotalSize = 0;
		if (pBuf != null)
		{
			m_nPanelTotal = TranslateFactory.byteArrayToInt(pBuf, nOffset);
			int nPanelSize = 0;

			nTotalSize += TranslateFactory.getIntOrBoolLen();
			nOffset += TranslateFactory.getIntOrBoolLen();
			for (int i = 0; i < m_nPanelTotal; i++)
			{
				nPanelSize = TranslateFactory.byteArrayToInt(pBuf, nOffset);
				nTotalSize += nPanelSize + TranslateFactory.getIntOrBoolLen();
				nOffset += nPanelSize
						+ TranslateFactory.getIntOrBoolLen();
			}
		}
		return nTotalSize;
	}
	/**
	 * Linear search. Each panel's name code is a short read 2 bytes into its payload, resolved
	 * through the string pool and compared without case. Returns null on a null buffer or no
	 * match, and also stops at the first code with no string.
	 */
	private QSPanelCtrl getAssemblyItemFormBuf(byte[] pBuf, String pCtrlName, int nOffset)
	{
		QSPanelCtrl pItem = null;

		int nPanelSize = 0;
		int nCurOffset = 0;

		if (pBuf == null)
		{
			return null;
		}

		// Skips the count int; the loop bound comes from the earlier calcSizeFromBuf.
		nCurOffset = nOffset + TranslateFactory.getIntOrBoolLen();

		for (int i = 0; i < m_nPanelTotal; i++)
		{
			nPanelSize = TranslateFactory.byteArrayToInt(pBuf,
					nCurOffset);
			nCurOffset += TranslateFactory.getIntOrBoolLen();
			short nCtrlCode = TranslateFactory.byteArrayToShort(pBuf,
					nCurOffset + 2);
			String szName = m_pQSParam.getPoolMgr().getStringPool()
					.getStringPtr(nCtrlCode);
			if (szName == null)
			{
				return null;
			}
			if (szName.equalsIgnoreCase(pCtrlName))
			{
				// Names that QSCandNameMap parses become QSCandCtrl with the parsed type and
				// category; all other names become plain panels.
				QSCandNameMap$CandDataItem item = QSCandNameMap
						.parseCandName(szName);
				if (item != null)
				{
					szName.toLowerCase();
					pItem = new QSCandCtrl(null, m_pQSParam,
							item.mCandType, item.mCategory);
				} 
				else
				{
					pItem = new QSPanelCtrl(null, m_pQSParam);
				}
				
				// candidate types 1 and 5 keep their own padding
				if(item != null && (item.mCandType == 1 || item.mCandType == 5) ){
				}else{
					pItem.setPadding(0, 0);
				}
				
				// The length passed is everything from this panel to the end of the buffer, not
				// the stored panel size.
				pItem.loadFromBuf(pBuf, pBuf.length - nCurOffset,
						nCurOffset);
				// Margins are applied after loading and before adjustScreenRect.
				String szMargins=getMarginsByCtrlName(pCtrlName);
				if(szMargins!=null){
					pItem.initSogouSkin(pItem, szMargins);
				}
				pItem.adjustScreenRect();

				break;
			}
			nCurOffset += nPanelSize;
		}

		return pItem;
	}
	/**
	 * Returns null unless SkinManager.isSogouSkin is set and the name exactly matches one of the
	 * two English single-candidate names. These map to the portrait and landscape toolbar styles.
	 */
	private String getMarginsByCtrlName(String pCtrlName){
		String szMargins=null;
		if(SkinManager.isSogouSkin){
			if(pCtrlName.equals("q_p_english_singlecand1")){
				szMargins = this.m_pQSParam.getPoolMgr().getStylePool().getStyleByName("panelStyle#toolbar_portrait#normalState#up").getSogouMargins();
			}else if(pCtrlName.equals("q|hq_l_english_singleCand1")){
				szMargins = this.m_pQSParam.getPoolMgr().getStylePool().getStyleByName("panelStyle#toolbar_landscape#normalState#up").getSogouMargins();
			}
		}
		return szMargins;
	}

	/**
	 * One int for the count plus each cached control's own size.
	 */
	public int calcSize()
	{
		int nTotalSize = 0;

		nTotalSize += TranslateFactory.getIntOrBoolLen();

		QSPanelCtrl pItem;

		for (Object value : mAssemblyCtrlMap.values())
		{
			pItem = (QSPanelCtrl) value;
			nTotalSize += pItem.calcSize();
		}

		return nTotalSize;
	}

	/**
	 * Dropping the entry makes the next getCand parse it again from the saved buffer. Nothing
	 * happens when the map is null or the name is empty.
	 */
	public void clearCand(int nCandType, int nCandCategory,int nCandPos)
	{
		if(null != mAssemblyCtrlMap){
			String pCandName = QSCandNameMap.getCandName(nCandType,nCandCategory,nCandPos);
			if(!TextUtils.isEmpty(pCandName)){
				mAssemblyCtrlMap.remove(pCandName);
			}
		}
	}

	/**
	 * Parsed items are always scaled with QSInputMgr X then Y. A failed parse caches nothing, so
	 * the buffer is searched again on each call for that name.
	 */
	public QSPanelCtrl getAssemblyCtrlItem(String pCtrlName)
	{
		QSPanelCtrl pItem = null;
		if (!TextUtils.isEmpty(pCtrlName))
		{
			pItem = (QSPanelCtrl) mAssemblyCtrlMap.get(pCtrlName);
			if (pItem == null && m_pDataBuf != null)
			{
				pItem = getAssemblyItemFormBuf(m_pDataBuf,
						pCtrlName, 0);
				if (pItem != null)
				{
					pItem.resize(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
					mAssemblyCtrlMap.put(pCtrlName, pItem);
				}
			}
		}

		return pItem;
	}

	/**
	 * If the cached entry is not a QSCandCtrl, the method returns null without trying the icon
	 * fallback.
	 */
	public QSCandCtrl getCand(int nCandType, int nCandCategory, int nCandPos)
	{
	    if (null == mAssemblyCtrlMap){
	    	return null;
	    }
	    
		QSCandCtrl pItem = null;
		
		String pCandName = QSCandNameMap.getCandName(nCandType, nCandCategory, nCandPos);

		if (!TextUtils.isEmpty(pCandName))
		{
			QSPanelCtrl pTmpItem = (QSPanelCtrl) mAssemblyCtrlMap.get(pCandName);
			if (pTmpItem != null)
			{
				if (pTmpItem instanceof QSCandCtrl)
				{
					return (QSCandCtrl) pTmpItem;
				}
				return null;
			} 
			else
			{
				pTmpItem = getAssemblyItemFormBuf(m_pDataBuf, pCandName, 0);
				if (pTmpItem != null && pTmpItem instanceof QSCandCtrl)
				{
					pItem = (QSCandCtrl) pTmpItem;
					// Bit 0x10000 picks the factor order: category 0x10001 gives resize(X, Y),
					// while category 0x1 gives resize(Y, X).
					if ((pItem.getCategory() & 0x10000) > 0)
					{
						pItem.resize(QSInputMgr.mAbsFactorX,
								QSInputMgr.mAbsFactorY);
					} 
					else
					{
						pItem.resize(QSInputMgr.mAbsFactorY,
								QSInputMgr.mAbsFactorX);
					}
					mAssemblyCtrlMap.put(pCandName, pItem);

					return pItem;
				}
			}
		}
		
		//默认用候选词图标
		if(!TextUtils.isEmpty(pCandName) && (nCandPos & 8) != 0){
			// Reached only when the position has bit 8 set and no candidate was found above. It
			// retries under the name for fixed position 131080 and caches the result under that
			// name.
			String pCandNameIcon = QSCandNameMap.getCandName(nCandType, nCandCategory, 131080);
			if (!TextUtils.isEmpty(pCandNameIcon))
			{
				QSPanelCtrl pTmpItem = (QSPanelCtrl) mAssemblyCtrlMap.get(pCandNameIcon);
				if (pTmpItem != null)
				{
					if (pTmpItem instanceof QSCandCtrl)
					{
						return (QSCandCtrl) pTmpItem;
					}
				} 
				else
				{
					pTmpItem = getAssemblyItemFormBuf(m_pDataBuf, pCandNameIcon, 0);	
					if (pTmpItem != null && pTmpItem instanceof QSCandCtrl)
					{
						pItem = (QSCandCtrl) pTmpItem;
						if ((pItem.getCategory() & 0x10000) > 0)
						{
							pItem.resize(QSInputMgr.mAbsFactorX,
									QSInputMgr.mAbsFactorY);
						} 
						else
						{
							pItem.resize(QSInputMgr.mAbsFactorY,
									QSInputMgr.mAbsFactorX);
						}
						mAssemblyCtrlMap.put(pCandNameIcon, pItem);

						return pItem;
					}
				}
			}
		}	

		return null;
	}	

	/**
	 * Replaces any previous map without terminating its controls.
	 */
	public void init()
	{
		mAssemblyCtrlMap = new HashMap();
	}

	/**
	 * Every call clears QSCandNameMap, the saved buffer and the cache. Input shorter than one int
	 * returns 0 and leaves the map empty. The return value is the number of bytes consumed, so the
	 * caller can advance its offset.
	 */
	public int loadFromBuf(byte[] pBuf, int nBufLen, int nOffset)
	{
		int nUsedLen = 0;
		QSCandNameMap.clear();
		m_pDataBuf = null;
		mAssemblyCtrlMap = new HashMap();
		if (nBufLen >= TranslateFactory.getIntOrBoolLen())
		{
			if (!m_bPreLoad)
			{
				int nPanelMapLen = calcSizeFromBuf(pBuf, nBufLen, nOffset);
				m_pDataBuf = new byte[nPanelMapLen];
				System.arraycopy(pBuf, nOffset, m_pDataBuf, 0, nPanelMapLen);
				nUsedLen = nPanelMapLen;
			} else
			{
				m_nPanelTotal = TranslateFactory.byteArrayToInt(pBuf,
						nOffset);
				int nPanelLen = 0;
				nUsedLen += TranslateFactory.getIntOrBoolLen();
				for (int i = 0; i < m_nPanelTotal; i++)
				{
					// Skips the per-panel size int; the step afterwards uses the length returned
					// by the control's own loadFromBuf.
					nUsedLen += TranslateFactory.getIntOrBoolLen();
					short nCtrlCode = TranslateFactory.byteArrayToShort(pBuf,
							nOffset + nUsedLen + 2);
					String szName = m_pQSParam.getPoolMgr().getStringPool()
							.getStringPtr(nCtrlCode);
					QSCandNameMap$CandDataItem item = QSCandNameMap.parseCandName(szName);
					QSPanelCtrl pItem = null;
					if (item != null)
					{
						szName = szName.toLowerCase();
						pItem = new QSCandCtrl(null, m_pQSParam,
								item.mCandType, item.mCategory);
					} else
					{
						pItem = new QSPanelCtrl(null, m_pQSParam);
					}
					nPanelLen = pItem.loadFromBuf(pBuf, nBufLen - nUsedLen,
							nOffset + nUsedLen);
					pItem.adjustScreenRect();
					nUsedLen += nPanelLen;

					// A duplicate name replaces the earlier control.
					mAssemblyCtrlMap.put(szName, pItem);
				}
			}
		}

		return nUsedLen;
	}

	/**
	 * Each control is terminated before the map is nulled. Lookups and resize then need init or
	 * loadFromBuf again.
	 */
	public void terminate()
	{
		if (mAssemblyCtrlMap != null)
		{
			Set set = mAssemblyCtrlMap.entrySet();
			Iterator it = set.iterator();
			Map.Entry me;
			QSPanelCtrl pItem;
			while (it.hasNext())
			{
				me = (Map.Entry) it.next();
				pItem = (QSPanelCtrl) me.getValue();
				pItem.terminate();
			}
			mAssemblyCtrlMap.clear();
			mAssemblyCtrlMap = null;
		}
	}

	/**
	 * The factors are made relative to the stored ones. For example, going from 2.0 to 3.0 resizes
	 * plain panels by 1.5, while candidates whose category shares a bit with the category argument
	 * get the absolute 3.0. If both ratios are within 0.01 of 1, the method returns without
	 * updating the stored factors.
	 */
	public void resize(int category,float fAbsFactorX, float fAbsFactorY)
	{
		float fFactorX = fAbsFactorX / mAbsFactorX; 
		float fFactorY = fAbsFactorY / mAbsFactorY;
		
		if (Math.abs(fFactorX - 1.0f) < 0.01 && Math.abs(fFactorY - 1.0f) < 0.01)
		{
			return;
		}

		mAbsFactorX = fAbsFactorX;
		mAbsFactorY = fAbsFactorY;
		Set set = mAssemblyCtrlMap.entrySet();
		Iterator it = set.iterator();
		Map.Entry me;
		QSPanelCtrl pItem;

		while (it.hasNext())
		{
			me = (Map.Entry) it.next();
			pItem = (QSPanelCtrl) me.getValue();
			if (pItem != null)
			{
				if (pItem instanceof QSCandCtrl)
				{
					QSCandCtrl pCandItem = (QSCandCtrl) pItem;
					if ((pCandItem.getCategory() & category) > 0)
					{
						pCandItem.resize(mAbsFactorX, mAbsFactorY);
					}
				} else
				{
					pItem.resize(fFactorX, fFactorY);
				}
			}
		}
	}

	/**
	 * Only affects later loadFromBuf calls.
	 */
	public void setPreload(boolean bPreLoad)
	{
		this.m_bPreLoad = bPreLoad;
	}
}
