/*
 * Keeps an indexed list of render objects (rects, round rects, images, pens, brushes, gradient
 * brushes, paths and shadow pens), and a render's list position is its id. The list is filled by
 * initialize with ten defaults, by loadFromBuf from a serialized skin, or one at a time by
 * addRender, which reuses an equal entry. The loaders and addRender keep m_nRenderCount equal to
 * the list size, and this count bounds lookups, sizing and resizing. resize scales every render by
 * the change since the last factors it applied.
 */
package com.tencent.qqpinyin.skin.common;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSRenderPool;
import com.tencent.qqpinyin.skin.render.QSBrush;
import com.tencent.qqpinyin.skin.render.QSBrush.QSBrushType;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSImage;
import com.tencent.qqpinyin.skin.render.QSNormalRect;
import com.tencent.qqpinyin.skin.render.QSPath;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.skin.render.QSShadowPen;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

public class QSRenderPool implements IQSRenderPool
{
    public QSRenderPool(IQSParam param)
    {
        m_pQSParam = param;
    	m_pRenderList = new ArrayList();
        mAbsFactorX = 1.0f;
        mAbsFactorY = 1.0f;
        m_nRenderCount = 0;
        m_nRenderArraySize = 0;
    }
    /**
     * Searches linearly for an entry with the same render type that also equals the given render,
     * and returns its index so duplicates share one id. Otherwise the render is appended and its
     * new index, count - 1, is returned; with three renders, a new one gets id 3.
     */
    public int addRender(IQSRender render)
    {
        for (int i = 0, size = m_pRenderList.size(); i < size; i++)
        {
             if (((IQSRender)(m_pRenderList.get(i))).getRenderType() == render.getRenderType() && ((IQSRender)m_pRenderList.get(i)).equals(render))
             {
                 return i;
             }
         }
        
         m_pRenderList.add(render);
         m_nRenderCount++;
        
         return (m_nRenderCount - 1);
    }
    
    /*
     * (non Javadoc)
     * @see IQSRenderPool#calcSize()
     */
    public int calcSize()
    {
		// The size is one int-sized field for the render count, then one int-sized field plus the
		// render's own size for each render. Two renders of 12 and 20 bytes give 3 *
		// getIntOrBoolLen() + 32.
		int size = TranslateFactory.getIntOrBoolLen();
	
		for (int i = 0; i < m_nRenderCount; i++)
	    {
			size += TranslateFactory.getIntOrBoolLen();
			size += ((IQSRender)(m_pRenderList.get(i))).calcSize();
	    }
		
    	return size;
    }
    
    /*
     * (non Javadoc)
     * @see IQSRenderPool#getIdCount()
     */
    public int getIdCount()
    {
        return m_nRenderCount;
    }
    
    /*
     * (non Javadoc)
     * @see IQSRenderPool#getRenderById()
     */
    public IQSRender getRenderById(int nId)
    {
    	// Id -1 means no render, and ids at or past the count give null; callers pass -1 or a
    	// non-negative id.
    	return ((nId < m_nRenderCount && nId != -1)? (IQSRender)m_pRenderList.get(nId) : null);
    }
    
    /*
     * (non Javadoc)
     * @see IQSRenderPool#initialize()
     */
    public boolean initialize()
    {
        // The count is set to the ten renders added below, so the list must be empty beforehand
        // for ids 0 to 9 to match these entries.
        m_nRenderCount = 10;
        m_nRenderArraySize = m_nRenderCount;
    	
        QSNormalRect normalRect = new QSNormalRect(m_pQSParam);
        normalRect.create(5, 6);
        m_pRenderList.add(normalRect);

        QSNormalRect normalRect1 = new QSNormalRect(m_pQSParam);
        normalRect1.create(7, 8);
        m_pRenderList.add(normalRect1);

        QSRoundRect roundRect = new QSRoundRect(m_pQSParam);
        roundRect.create(4, 9);
        m_pRenderList.add(roundRect);

        QSImage image = new QSImage(m_pQSParam);
        image.create(0, false);
        m_pRenderList.add(image);

        QSPen pen = new QSPen(m_pQSParam);
	pen.create(Color.rgb(0,0,0), 1);
        m_pRenderList.add(pen);

        QSBrush brush = new QSBrush(m_pQSParam);
        brush.create(QSBrush.QSBrushType.QS_BRUSH_SOLID, 0xFFFFFF00);
        m_pRenderList.add(brush);

        QSBrush brush1 = new QSBrush(m_pQSParam);
        brush1.create(QSBrush.QSBrushType.QS_BRUSH_SOLID, Color.rgb(0xAF, 0xDA, 0xE4));
        m_pRenderList.add(brush1);

        QSBrush brush2 = new QSBrush(m_pQSParam);
        brush2.create(QSBrush.QSBrushType.QS_BRUSH_SOLID, Color.rgb(0xFF, 0, 0));
        m_pRenderList.add(brush2);

        QSBrush brush3 = new QSBrush(m_pQSParam);
        brush3.create(QSBrush.QSBrushType.QS_BRUSH_SOLID, Color.rgb(0, 0x99, 0x33));
        m_pRenderList.add(brush3);

        QSGradientBrush gradientBrush = new QSGradientBrush(m_pQSParam);
        gradientBrush.create();
        m_pRenderList.add(gradientBrush);
        
        return true;
    }
    
    /*
     * (non Javadoc)
     * @see IQSRenderPool#loadFromBuf()
     */
    public int loadFromBuf(byte[] pBuf, int bufLen, int offset)
    {

	int size = 0;
	// The buffer starts with an int render count. A count of 0 leaves the current list untouched
	// and returns only the header size.
	m_nRenderCount = (int) TranslateFactory.byteArrayToInt(pBuf, offset);
	int bufSize = TranslateFactory.getIntOrBoolLen();
        int pos = offset + bufSize;
        size += bufSize;
        bufLen -= bufSize;
	
        if(m_nRenderCount != 0 )
        {
            if( null != m_pRenderList )
            {
                m_pRenderList.clear();
            }
            else
            {
                m_pRenderList = new ArrayList();
            }
            for ( int i = 0; i < m_nRenderCount; i++ )
            {
                // Each record begins with a 2-byte short type tag. When fewer than 2 bytes remain,
                // either in bufLen or in the array, the count is cut to the renders already read.
                if ( bufLen < 2 || pos < 0 || pBuf.length - pos < 2 )
                {
                    m_nRenderCount = i;
                    break;
                }
                // render type tag stored before each render record
                short type = TranslateFactory.byteArrayToShort( pBuf, pos );
                // Maps the tag to a render class: 5 normal rect, 6 image, 2 pen, 0 brush, 1
                // gradient brush, 8 path, 4 round rect, 3 shadow pen. An unknown tag adds a null
                // placeholder.
                switch( type )
                {
                case 5:
                    QSNormalRect pRect = new QSNormalRect(m_pQSParam);
                    m_pRenderList.add(pRect);
                    break;

                case 6:
                    QSImage pImage = new QSImage(m_pQSParam);
                    m_pRenderList.add( pImage );
                    break;

                case 2:
                    QSPen pPen = new QSPen(m_pQSParam);
                    m_pRenderList.add( pPen );
                    break;

                case 0:
                    QSBrush pBrush = new QSBrush(m_pQSParam);
                    m_pRenderList.add( pBrush );
                    break;

                case 1:
                    QSGradientBrush pGradientBrush = new QSGradientBrush(m_pQSParam);
	            m_pRenderList.add( pGradientBrush );
        	    break;

	        case 8:
                    QSPath pPath = new QSPath(m_pQSParam);
	            m_pRenderList.add( pPath );
	            break;

	        case 4:
                    QSRoundRect pRoundRect = new QSRoundRect(m_pQSParam);
	            m_pRenderList.add( pRoundRect );
	            break;

	        case 3:
                    QSShadowPen pShadowPen = new QSShadowPen(m_pQSParam);
	            m_pRenderList.add( pShadowPen );
	            break;
	            
	        default:
	        	m_pRenderList.add(null);
	        	break;
	        }
	        
	        // The tag is not skipped here: the render's loadFromBuf gets pos, the tag's own
	        // position, and returns the bytes it consumed from there.
	        if ( m_pRenderList.get( i ) != null ){
	        	bufSize = ((IQSRender)m_pRenderList.get( i )).loadFromBuf( pBuf, bufLen, pos );
	        	// A render that consumed nothing ends the load but stays in the list. The count
	        	// becomes i + 1, so that render is still reachable by id.
	        	if ( bufSize <= 0 )
	        	{
	        		m_nRenderCount = i + 1;
	        		break;
	        	}
	        	bufLen -= bufSize;
	        	pos += bufSize;
	        	size += bufSize;
	        }
	        else
	        {
	        	// An unknown tag has no reader, so its record length is unknown and nothing after
	        	// it can be located. The placeholder is removed and the count cut to i.
	        	m_pRenderList.remove( i );
	        	m_nRenderCount = i;
	        	break;
	        }
    	}
        }
        // Bytes consumed, including the int count header.
        return size;
    }


    
    /*
     * (non Javadoc)
     * @see IQSRenderPool#resize()
     */
    public void resize(float fAbsNewFactorX, float fAbsNewFactorY)
    {
        // The factors passed in are absolute, but renders receive the ratio to the last applied
        // factors. Going from 1.0 to 1.5 scales them by 1.5, and a later move to 3.0 scales them
        // by 2.0.
        float fFactor = fAbsNewFactorX / mAbsFactorX;
        float fFactor1 = fAbsNewFactorY / mAbsFactorY;
        // Changes under 1% on both axes are ignored and the stored factors stay as they were. The
        // next call therefore computes its ratio against the old factors.
        if (Math.abs(fFactor - 1.0f) < 0.01 && Math.abs(fFactor1 - 1.0f) < 0.01)
        {
            return;
        }
        mAbsFactorX = fAbsNewFactorX;
        mAbsFactorY = fAbsNewFactorY;
        
        for (int i = 0; i < m_nRenderCount; i++)
        {
            ((IQSRender)(m_pRenderList.get(i))).resize(fFactor, fFactor1);
        }
    }

    /*
     * (non Javadoc)
     * @see IQSRenderPool#terminate()
     */
    public void terminate() 
    {
        // terminate empties and drops the list, while uninitialize below only drops it. Neither
        // resets m_nRenderCount.
        if (m_pRenderList != null)
        {
        	m_pRenderList.clear();
        	m_pRenderList = null;
        }
    }
    /*
     * (non Javadoc)
     * @see IQSRenderPool#uninitialize()
     */
    public boolean uninitialize()
	{
        if (m_pRenderList != null)
        	m_pRenderList = null;
		return true;
	}

    private IQSParam m_pQSParam;
    private List m_pRenderList;
    private float mAbsFactorX;
    private float mAbsFactorY;
    private int m_nRenderCount;
    private int m_nRenderArraySize;

    
}
