/*
 * Holds a line control's style record, whose main value is the background render id that
 * QSLineCtrl draws. The record is read from a binary skin buffer whose layout depends on the
 * static SkinManager skin flags. Sogou and custom skins store three ints: type, name string id and
 * background id. Other skins store two ints: type and background id. calcSize and loadFromBuf must
 * see the same flag values for the sizes to agree.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSLineStyle implements IQSStyle {
  protected int m_nBkgId;
  
  protected int m_nNameStrId;
  
  protected IQSParam m_pQSParam;
  
  protected int m_nTypeId;
  
  /**
   * Raw margin string kept as given; unlike QSPanelStyle it is never split or parsed here.
   */
  private String mSogouMargins;
  
  public QSLineStyle(IQSParam param) {
    this.m_pQSParam = param;
    // Defaults that apply until loadFromBuf runs; a background id of -1 means no render has been
    // assigned.
    this.m_nTypeId = 1280;
    this.m_nBkgId = -1;
  }
  
  public int calcSize() {
    // Matches the byte count loadFromBuf consumes for the same skin flags.
    return (SkinManager.isSogouSkin || SkinManager.isCustomSkin) ? ((TranslateFactory.getIntOrBoolLen() * 3)) : (TranslateFactory.getIntOrBoolLen() * 2);
  }
  
  public int getBkgId() {
    return this.m_nBkgId;
  }
  
  public String getName() {
    // For skins other than Sogou or custom the name id is never read from the buffer, so it keeps
    // its field default.
    return this.m_pQSParam.getPoolMgr().getStringPool().getStringPtr(this.m_nNameStrId);
  }
  
  public String getSogouMargins() {
    return this.mSogouMargins;
  }
  
  public int getType() {
    return this.m_nTypeId;
  }
  
  public int loadFromBuf(byte[] buffer, int length, int offset) {
    int size = (SkinManager.isSogouSkin || SkinManager.isCustomSkin) ? (TranslateFactory.getIntOrBoolLen() * 3) : (TranslateFactory.getIntOrBoolLen() * 2);
    // The check is against length without regard to offset; on failure it returns 0 and leaves the
    // fields unchanged.
    if (buffer == null || length < size)
      return 0; 
    this.m_nTypeId = TranslateFactory.byteArrayToInt(buffer, offset);
    int pos = offset + TranslateFactory.getIntOrBoolLen();
    // the name id is only stored in sogou and custom skins
    if (SkinManager.isSogouSkin || SkinManager.isCustomSkin) {
      this.m_nNameStrId = TranslateFactory.byteArrayToInt(buffer, pos);
      pos += TranslateFactory.getIntOrBoolLen();
    } 
    this.m_nBkgId = TranslateFactory.byteArrayToInt(buffer, pos);
    return size;
  }
  
  public void setSogouMargins(String margins) {
    this.mSogouMargins = margins;
  }
}
