/*
 * Holds the custom data entries of a skin in one list, with a count kept beside it. init must run
 * before addCustomData or loadFromBuf, as it creates the list. loadFromBuf reads an int count and
 * then loads that many QSCustomData entries back to back. addCustomData refuses an entry whose
 * name matches one already held, and getCustomDataByName finds the first entry with a given name.
 * terminate ends each entry and drops the list.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.skin.interfaces.IQSCustomData;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomDataMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

public class QSCustomDataMgr implements IQSCustomDataMgr{
	/**
	 * Count of held entries; addCustomData and calcSize loop over it, while getCustomDataByName
	 * uses the list size.
	 */
	int                  	m_nDataTotal;
	protected List			m_pCustomDataArray;  
	IQSParam				m_pQSParam;
	
	public QSCustomDataMgr(IQSParam _QSParam){
		m_pQSParam = _QSParam;
	}
	
	public int addCustomData(IQSCustomData customData) {
		
        int nRet = -1;
        int i=0;

        // Matching uses each entry's equals, which compares resolved names; a match returns -1 and
        // the entry is not added.
        for (; i<m_nDataTotal; i++)
        {
            if (((IQSCustomData)m_pCustomDataArray.get(i)).equals(customData))
            {
                nRet = -1;
                break;
            }
        }

        if (i >= m_nDataTotal)
        {
            m_pCustomDataArray.add(customData);
            m_nDataTotal++;
            nRet = m_nDataTotal - 1;
        }

        return nRet;
    }
	
    public int calcSize()
    {
        int nLen = TranslateFactory.getIntOrBoolLen();
        for (int i = 0; i < m_nDataTotal; i++)
        {
            nLen += (((IQSCustomData)m_pCustomDataArray.get(i)).calcSize());
        }

        return nLen;
    }
    
    public IQSCustomData getCustomDataByName (String strName)
    {
        IQSCustomData pData = null;

        if (strName != null)
        {
            for (int i = 0; i < m_pCustomDataArray.size(); i++)
            {
                String pName = ((IQSCustomData)m_pCustomDataArray.get(i)).getName();
                if (pName != null && pName.equals(strName))
                {
                    pData = (IQSCustomData)m_pCustomDataArray.get(i);
                    break;
                }
            }
        }

        return pData;
    }
	@Override
	public void init() {
		m_pCustomDataArray = new ArrayList();
	}

	@Override
	public int loadFromBuf(byte[] buf, int nBufSize, int nOffsize) {
		// Earlier entries are dropped before reading; when the buffer is shorter than a short,
		// nothing is read and 0 is returned.
		m_pCustomDataArray.clear();
		
		int nCurIndex = 0;

		
        if (nBufSize >= TranslateFactory.getShortLen())
        {
        	// Each entry starts where the previous one ended, so with entries of 30 and 50 bytes
        	// the result is INT_LEN + 80.
        	m_nDataTotal = TranslateFactory.byteArrayToInt(buf, nOffsize);
        	nCurIndex += TranslateFactory.getIntOrBoolLen();
            
            for (int i = 0; i < m_nDataTotal; i++)
            {
            	m_pCustomDataArray.add(new QSCustomData(m_pQSParam));
            	//读取数据
            	nCurIndex += ((IQSCustomData)m_pCustomDataArray.get(i)).loadFromBuf(buf, nBufSize-nCurIndex, nOffsize+nCurIndex);

            }
      }
		
		return nCurIndex;
	}

	@Override
	public void terminate() {
        // 析构所有Data
		if(m_pCustomDataArray != null){
			for (int i = 0; i < m_pCustomDataArray.size(); i++)
	        {
	            ((IQSCustomData)m_pCustomDataArray.get(i)).terminate();
	        }
	        m_pCustomDataArray.clear();
	        // After this the manager needs init again before entries can be added or loaded.
	        m_pCustomDataArray = null;
	        m_nDataTotal = 0;
		}
	        

	}

}
