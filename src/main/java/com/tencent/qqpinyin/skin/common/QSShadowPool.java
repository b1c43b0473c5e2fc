/*
 * Stores shadow definitions in a list, and a shadow's position is the id used by getShadowById.
 * Shadows come from loadFromBuf, which reads an int count followed by records packed back to back,
 * or from addShadow, which reuses an equal entry. m_nShadowCount bounds every lookup, size sum and
 * resize. resize rescales each shadow's displacement and equivocation values by the change in the
 * larger of the two axis factors.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSShadow;
import com.tencent.qqpinyin.skin.interfaces.IQSShadowPool;
import com.tencent.qqpinyin.skin.render.QSShadow;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

public class QSShadowPool implements IQSShadowPool
{
    public QSShadowPool( IQSParam param )
    {
        m_pShadowList  = new ArrayList();
        m_pQSParam = param;
                 
        m_nArrayLen = 0;
        m_nShadowCount = 0;                                
    }
    /**
     * Null gives -1 and an equal shadow returns its existing id. Otherwise the shadow is appended
     * and gets the next id.
     */
    public int addShadow( QSShadow shadow )
    {
        int len = 0;
        int i=0;
        
        if ( shadow != null )
        {        	
            len = m_pShadowList.size();
            for ( i = 0; i < len; i++ )
                if ( ((IQSShadow)m_pShadowList.get(i)).equals(shadow) )
                {
                    return i;
                }
            
            m_pShadowList.add(shadow);
            m_nShadowCount++;
        }
        else
        {
            return -1;
        }
        
        return m_nShadowCount - 1;
    }
    
    public int calcSize()
    {
        int len = 0;
        // 4 bytes for the count header, then each shadow's own size, with no per-record length
        // field.
        int count = 4;
        
        for ( int i = 0; i < m_nShadowCount; i++ )
        count += ((IQSShadow)m_pShadowList.get(i)).calcSize();
        
        len = count;
        return len;
    }
    
    public IQSShadow getShadowById( short shadowId )
    {
        // Id -1 and ids at or past the count give null, as does a pool whose list terminate has
        // dropped.
        return ( shadowId != -1 && shadowId < m_nShadowCount && m_pShadowList != null) ?
                (IQSShadow)m_pShadowList.get( shadowId ) : null;
    }
    
    public boolean initialize()
    {		
		return true;
    }
    
    public int loadFromBuf( byte[] pBuf, int bufLen, int offset )
    {
        int size = 0;
        
        // The count header is read first; a count of 0 or less loads nothing and returns only the
        // header size.
        m_nShadowCount = TranslateFactory.byteArrayToInt(pBuf, offset);
        size += TranslateFactory.getIntOrBoolLen();

        if ( m_nShadowCount > 0 )
        {            
            int pos = offset + TranslateFactory.getIntOrBoolLen();
            int leftLen = bufLen - TranslateFactory.getIntOrBoolLen();
            
            // m_nArrayLen keeps the count announced in the buffer, while m_nShadowCount ends as
            // the number actually read.
            m_nArrayLen = m_nShadowCount;
                
            for ( int i = 0; i < m_nShadowCount; i++ )
            {
                if ( leftLen <= 0 )
                {
                    m_nShadowCount = i;
                    break;
                }
                QSShadow pShadow = new QSShadow(m_pQSParam);
                int bytesRead = pShadow.loadFromBuf( pBuf, leftLen, pos );
                // A record that consumes nothing stops the load, as does running out of bytes. The
                // failed shadow is not added, so the count becomes i.
                if ( bytesRead <= 0 )
                {
                    m_nShadowCount = i;
                    break;
                }
                
                m_pShadowList.add(pShadow);
                pos += bytesRead;
                leftLen -= bytesRead;
                size += bytesRead;
            }
        }
        
        return size;
    }
    
    public void resize( float fAbsNewFactorX, float fAbsNewFactorY )
    {
    	// All shadows scale by the larger axis factor. Going from 1.0 to (1.2, 1.5) gives a factor
    	// of 1.5, so a displacement of 2 becomes 3. There is no small-change threshold, so every
    	// call rescales.
    	float fAbsNewFactor = fAbsNewFactorX > fAbsNewFactorY ? fAbsNewFactorX : fAbsNewFactorY;
        
        float fFactor = fAbsNewFactor / mAbsFactor;
        mAbsFactor = fAbsNewFactor;
        
        for (int i = 0; i < m_nShadowCount; i++)
        {
            float displacementX = ((IQSShadow)(m_pShadowList.get(i))).getDisplacementX();
            float displacementY = ((IQSShadow)(m_pShadowList.get(i))).getDisplacementY();
            float equivocation = ((IQSShadow)(m_pShadowList.get(i))).getEquivocation();
            ((IQSShadow)(m_pShadowList.get(i))).setDisplacementX(displacementX * fFactor);
            ((IQSShadow)(m_pShadowList.get(i))).setDisplacementY(displacementY * fFactor);
            ((IQSShadow)(m_pShadowList.get(i))).setEquivocation( equivocation * fFactor);         
        }         
    }
    public void terminate()
    {
    	if (m_pShadowList != null)
    	{
    		m_pShadowList.clear();
    		m_pShadowList = null;
    	}
    }

    /**
     * Unlike terminate, this keeps the list object and resets the count to 0.
     */
    public boolean uninitialize()
    {		
    	m_pShadowList.clear();        
    	m_nShadowCount = 0;
    	return true;
    }
    
    List m_pShadowList;
    
    IQSParam m_pQSParam ;
    
    int m_nArrayLen;
    int m_nShadowCount;
    
    private float mAbsFactor = 1.0f;
    
}
