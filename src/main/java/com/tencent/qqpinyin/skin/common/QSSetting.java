/*
 * Holds integer settings in an array indexed by QSSettingType values. The constructor sets
 * defaults, and loadFromBuf can replace them with a count-prefixed list from a buffer.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting.QSSettingType;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting.QSSlideType;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSSetting implements IQSSetting
{
    public QSSetting()
    {
	// Every other setting starts at 0; the slide type defaults to hold and the click interval to
	// 50.
	m_nSettingCount = IQSSetting.QSSettingType.QS_SETTING_COUNT.value;
	m_pSettingArray = new int[m_nSettingCount];
	m_pSettingArray[IQSSetting.QSSettingType.QS_SETTING_SLIDE_TYPE.value] = IQSSetting.QSSlideType.QS_SLIDE_HOLD.value;
	m_pSettingArray[IQSSetting.QSSettingType.QS_SETTING_CLICK_INTERVAL.value] = 50;
    }
    
    public int calcSize()
    {
    	// One int for the count plus one int per setting.
    	return TranslateFactory.getIntOrBoolLen() * (m_nSettingCount + 1);
    }
    
    public int getValue(IQSSetting.QSSettingType type)
    {
    	// Returns -1 for an index beyond the loaded count, or after terminate has dropped the
    	// array.
    	return (type.value < m_nSettingCount && m_pSettingArray!=null ? m_pSettingArray[type.value] : -1);
    }
    
    public int loadFromBuf( byte[] pBuf, int bufLen, int offset )
    {
        int size = TranslateFactory.getIntOrBoolLen();
        int count =(int) TranslateFactory.byteArrayToInt(pBuf, offset);
        int pos = offset +  TranslateFactory.getIntOrBoolLen();

        // Computed in long so a huge count cannot overflow int; a count of 3 needs room for 4
        // ints.
        long len = (long) TranslateFactory.getIntOrBoolLen() * ((long) count + 1);
        // On a negative count, a bad offset or a short buffer, the current settings are kept and
        // only the count header's size is reported as consumed.
        if(pBuf == null || count < 0 || bufLen < len || offset < 0 || (long) pBuf.length - offset < len )
        {
            return size;
        }
        m_nSettingCount = count;
        // A count of 0 keeps the old array, but getValue then returns -1 for every type because no
        // index is below the count.
        if(m_nSettingCount > 0 )
        {
            m_pSettingArray = new int[ m_nSettingCount ];
            for ( int i = 0; i < m_nSettingCount; i++ )
            {
                m_pSettingArray[i] = TranslateFactory.byteArrayToInt(pBuf, pos);
                pos += TranslateFactory.getIntOrBoolLen();
            }
        }
        size = (int) len;
        return size;
    }
    
    public void terminate()
    {		
		m_pSettingArray = null;
	}
    
    private int[] m_pSettingArray;
    private int m_nSettingCount;
    
    
}
