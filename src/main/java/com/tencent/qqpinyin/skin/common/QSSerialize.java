/*
 * Base IQSSerialize implementation that does nothing: it reports size 0, consumes no bytes from a
 * buffer and ignores color changes.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.skin.interfaces.IQSSerialize;

public class QSSerialize implements IQSSerialize
{
    public int calcSize()
    {
        return 0;
    }
    
    public void colorChange( int unActiveColor2 )
    {
    }
    
    public int loadFromBuf( byte[] pBuf, int bufLen, int offset )
    {
        return 0;
    }
}
