/*
 * Owns the skin's resource pools for strings, styles, renders, fonts, images, shadows and custom
 * renders, plus the control-to-render map. init creates them and terminate releases them.
 * loadFromBuf reads six of these pools back to back from one buffer, each starting where the
 * previous one stopped, and calcSize sums the same six. The custom render pool and the control
 * render map take no part in loading or sizing. The fields are public and each pool has a setter,
 * so a replaced pool is the one that later loads, sizes and terminates.
 */
package com.tencent.qqpinyin.skin.common;

import android.content.Context;

import com.tencent.qqpinyin.skin.interfaces.IQSCustomRenderPool;
import com.tencent.qqpinyin.skin.interfaces.IQSFontPool;
import com.tencent.qqpinyin.skin.interfaces.IQSImagePool;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPoolMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSRenderPool;
import com.tencent.qqpinyin.skin.interfaces.IQSShadowPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.interfaces.IQSStylePool;

public class QSPoolMgr implements IQSPoolMgr
{
    /**
     * Totals the serialized size of the six buffer-backed pools. The pools are reached through the
     * pool manager of the IQSParam stored by init, so init must run first.
     */
    public int calcSize()
    {
		int size = 0;
		
		size += m_pQSParam.getPoolMgr().getStringPool().calcSize(); 
		size += m_pQSParam.getPoolMgr().getStylePool().calcSize(); 
		size += m_pQSParam.getPoolMgr().getRenderPool().calcSize();
		size += m_pQSParam.getPoolMgr().getFontPool().calcSize();
		size += m_pQSParam.getPoolMgr().getImagePool().calcSize();
		size += m_pQSParam.getPoolMgr().getShadowPool().calcSize();

		return size;
    }

    public IQSCustomRenderPool getCostumRenderPool()
    {
	    return m_pCostumRenderPool;
    }
    public QSCtrlRenderMap getCtrlRenderMap()
    {
	    return m_ctrlRenderMap;
    }
    public IQSFontPool getFontPool()
    {
	    return m_pFontPool;
    }
    public IQSImagePool getImagePool()
    {
	    return m_pImagePool;
    }
    public IQSRenderPool getRenderPool()
    {
	    return m_pRenderPool;
    }
    public IQSShadowPool getShadowPool()
    {
	    return m_pShadowPool;
    }
    public IQSStringPool getStringPool()
    {
	    return m_pResPool;
    }
    public IQSStylePool getStylePool()
    {
	    return m_pStylePool;
    }
    /**
     * Stores the shared IQSParam and builds every pool, replacing any pool set earlier. The image
     * pool receives this manager, and the font and image pools receive the Android Context.
     */
    public boolean init( IQSParam param, Context context )	
    {
	    m_pQSParam = param;
	    m_pFontPool = new QSFontPool(m_pQSParam,context);
	    m_pResPool = new QSStringPool();
	    m_pImagePool = new QSImagePool(this, context);
	    m_pStylePool = new QSStylePool(m_pQSParam);
	    m_pCostumRenderPool = new QSCustomRenderPool();


	    m_pRenderPool = new QSRenderPool(m_pQSParam);
	    m_pShadowPool = new QSShadowPool(m_pQSParam);
	    m_ctrlRenderMap = new QSCtrlRenderMap(m_pQSParam);

	    return m_pFontPool != null && m_pResPool != null &&
		    m_pImagePool != null && m_pStylePool != null &&
		    m_pCostumRenderPool != null && m_pRenderPool != null && 
		    m_pShadowPool != null && m_ctrlRenderMap != null;
    }
    /**
     * Reads the pools in the fixed order string, style, render, font, image, shadow, matching the
     * buffer layout. Each call starts at offset + size and returns the bytes it consumed, so
     * reordering these lines would misread every later pool. For example, pools of 10, 20 and 0
     * bytes leave size at 30 before the font pool reads.
     */
    public int loadFromBuf( byte[] pBuf, int bufLen, int offset )
    {
		int size = 0;
		
		size += m_pResPool.loadFromBuf(pBuf, bufLen + size, offset + size);
		size += m_pStylePool.loadFromBuf(pBuf, bufLen - size, offset + size);
		size += m_pRenderPool.loadFromBuf( pBuf, bufLen - size, offset + size );
		size += m_pFontPool.loadFromBuf(pBuf, bufLen - size, offset + size);
		size += m_pImagePool.loadFromBuf(pBuf, bufLen - size, offset + size);
		size += m_pShadowPool.loadFromBuf(pBuf, bufLen - size, offset + size);
		
	    return size; 
    }
    public void setCostumRenderPool( IQSCustomRenderPool pool )
    {
	    m_pCostumRenderPool = pool;
    }
    public void setFontPool( IQSFontPool pool )
    {
	    m_pFontPool =pool ;
    }
    public void setImagePool( IQSImagePool pool )
    {
	    m_pImagePool = pool;
    }
    public void setRenderPool( IQSRenderPool pool )
    {
	    m_pRenderPool = pool;
    }
    public void setShadowPool( IQSShadowPool pool )
    {
	    m_pShadowPool = pool;
    }
    public void setStringPool( IQSStringPool pool )
    {
	    m_pResPool = pool;
    }
    public void setStylePool( IQSStylePool pool )
    {
	    m_pStylePool = pool;
    }
    /**
     * Terminates each pool that is still set and drops its reference, so a second call does
     * nothing. The control render map is only dropped, with no terminate call, and the stored
     * IQSParam is kept.
     */
    public void terminate()
    {
		if ( m_pResPool != null )
		{
			m_pResPool.terminate();
			m_pResPool = null;
		}
		if ( m_pImagePool != null )
		{
			m_pImagePool.terminate();
			m_pImagePool = null;
		}
		if ( m_pCostumRenderPool != null )
		{
			m_pCostumRenderPool.terminate();
			m_pCostumRenderPool = null;
		}
		if ( m_pStylePool != null )
		{
			m_pStylePool.terminate();
			m_pStylePool = null;
		}
		if ( m_pRenderPool != null )
		{
			m_pRenderPool.terminate();
			m_pRenderPool= null;
		}
		if ( m_pFontPool != null )
		{
			m_pFontPool.terminate();
			m_pFontPool=null;
		}
		if ( m_pShadowPool != null )
		{
			m_pShadowPool.terminate();
			m_pShadowPool=null;
		}
		if ( m_ctrlRenderMap != null )
		{
			m_ctrlRenderMap = null;
		}	
    }
    public IQSCustomRenderPool m_pCostumRenderPool;
    public QSCtrlRenderMap m_ctrlRenderMap;
    public IQSFontPool m_pFontPool;
    public IQSImagePool m_pImagePool;
    private IQSParam m_pQSParam;
    public IQSRenderPool m_pRenderPool;
    public IQSShadowPool m_pShadowPool;
    public IQSStringPool m_pResPool;
    public IQSStylePool m_pStylePool;
}
