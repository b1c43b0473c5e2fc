/*
 * Holds one button style record read from a skin buffer: a type id, an optional name string id, a
 * background id and a foreground id, each one int wide. calcSize and loadFromBuf both choose a
 * four-int or three-int layout from the Sogou and custom skin flags in SkinManager, so those flags
 * must not change between sizing and loading. getName resolves the name id through the string pool
 * of the shared parameter object.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSButtonStyle implements IQSStyle {
    protected int m_nBkgId;
    protected int m_nFkgId;
    protected int m_nNameStrId;
    protected IQSParam m_pQsParam;
    protected int m_nTypeId;
    private String mSogouMargins;

    public QSButtonStyle( IQSParam pQsParam) {
        this.m_pQsParam=pQsParam;
        // The type stays 0 until loadFromBuf reads it or a subclass constructor sets it.
        this.m_nTypeId = 0;
    }
    
    public int calcSize(){
        int nSize = 0;
        if(SkinManager.isSogouSkin|| SkinManager.isCustomSkin)
            nSize = TranslateFactory.getIntOrBoolLen()*4;
        else
            nSize = TranslateFactory.getIntOrBoolLen()*3;
        return nSize;
    }
    
    public void create(int nBkgId, int nFkgId){
        m_nBkgId=nBkgId;
        m_nFkgId =nFkgId;
    }
    @Override
    public int getBkgId(){
        return m_nBkgId;
    }
    int getFkgId(){
        return m_nFkgId;
    }
    public String getName(){
        return m_pQsParam.getPoolMgr().getStringPool().getStringPtr(m_nNameStrId);
    }
    public String getSogouMargins() {
        return mSogouMargins;
    }
    @Override
    public int getType(){
        return m_nTypeId;
    }
    
    @Override
    public int loadFromBuf(byte[] pBuf, int nBufLen,int ind){
        int nSize = 0;
        if(SkinManager.isSogouSkin|| SkinManager.isCustomSkin)
            nSize = TranslateFactory.getIntOrBoolLen()*4;
        else
            nSize = TranslateFactory.getIntOrBoolLen()*3;
        if ((pBuf == null) || (nBufLen < nSize))
            return 0;
        
        // Fields are read in a fixed order. If getIntOrBoolLen returns 4, a Sogou record spans 16
        // bytes (type, name, background, foreground at ind+0, +4, +8, +12); otherwise it spans 12
        // bytes without the name.
        m_nTypeId = TranslateFactory.byteArrayToInt(pBuf, ind);
        ind += TranslateFactory.getIntOrBoolLen();
        // In the three-int layout the name id is not read and stays at its previous value, 0 on a
        // new object.
        if(SkinManager.isSogouSkin|| SkinManager.isCustomSkin){
            m_nNameStrId = TranslateFactory.byteArrayToInt(pBuf, ind);
            ind += TranslateFactory.getIntOrBoolLen();
        }
        m_nBkgId = TranslateFactory.byteArrayToInt(pBuf, ind);
        ind += TranslateFactory.getIntOrBoolLen();
        m_nFkgId = TranslateFactory.byteArrayToInt(pBuf, ind);
        return nSize;
    }
    public void setSogouMargins(String str) {
        this.mSogouMargins = str;
    }

}
