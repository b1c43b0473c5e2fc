/*
 * Stores custom renders in a list and uses each one's list index as its id. Deleting sets the slot
 * to null instead of removing it, so other ids stay valid and no id is handed out twice.
 * getCustomRenderById returns null for -1, an id past the count, a deleted slot, or any id after
 * terminate.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.skin.interfaces.IQSCustomRender;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomRenderPool;

import java.util.ArrayList;
import java.util.List;

/*
 * 自定义绘制的指针存储单元
 */
public class QSCustomRenderPool implements IQSCustomRenderPool{
	public static final int POOL_INTERVAL_SIZE = 5;
	public QSCustomRenderPool(){
		m_nCustomRenderCount = 0;
		m_nMaxSize = 0;
		m_pCustomRenderArray = new ArrayList();
	}
	
	@Override
	public int addCustomRender(IQSCustomRender customRender) {
		// m_nMaxSize only records capacity in steps of POOL_INTERVAL_SIZE; the list grows on its
		// own.
		if (m_nCustomRenderCount >= m_nMaxSize)
        {
            m_nMaxSize += POOL_INTERVAL_SIZE;
        }
		m_pCustomRenderArray.add(customRender);
		m_nCustomRenderCount++;
		
		return m_nCustomRenderCount-1;
	}

	@Override
	public boolean delCustomRender(IQSCustomRender customRender) {
		boolean bRet = false;

        if (customRender != null)
        {
            for (int i = 0; i < m_nCustomRenderCount; i++)
            {
                // Compares by identity and clears only the first match; the count does not drop.
                if (customRender == m_pCustomRenderArray.get(i))
                {
                	m_pCustomRenderArray.set(i, null);
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
	}

	@Override
	public IQSCustomRender getCustomRenderById(int id) {
		  IQSCustomRender pRet = null;

          if ((id != -1) && (id < m_nCustomRenderCount) && (m_pCustomRenderArray != null))
          {
              pRet = (IQSCustomRender)m_pCustomRenderArray.get(id);
          }

          return pRet;
	}

	@Override
	public int getIdCount() {
		// Deleted slots still count.
		return m_nCustomRenderCount;
	}
	
	@Override
	public void terminate() {
        if (m_pCustomRenderArray != null)
        {
        	m_pCustomRenderArray.clear();
            m_pCustomRenderArray = null;
        }

	}
	
	
	protected int m_nCustomRenderCount;
	protected int m_nMaxSize;
	protected List m_pCustomRenderArray;		//自定义绘制的指针存储数组
}
