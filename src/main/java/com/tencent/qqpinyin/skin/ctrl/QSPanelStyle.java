/*
 * Holds a panel style record with type, optional name string id, float id and background id, read
 * from a binary skin buffer. Sogou and custom skins add the name id, which gives four ints instead
 * of three. A separate comma-separated margin string can be attached with setSogouMargins and is
 * split once. getLeft, getTop, getRight and getBottom then parse the parts at positions 0 to 3.
 * Margins that were never set, or parts that are missing, read as 0.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSPanelStyle implements IQSStyle {
  protected int m_nBkgId;
  
  protected int m_nFloatId;
  
  protected int m_nNameStrId;
  
  protected int m_nTypeId;
  
  private IQSParam m_pQsParam;
  
  /**
   * Parts of the margin string split on commas, ordered left, top, right, bottom; this stays null
   * until a non-empty string is set.
   */
  private String[] mMargins;
  
  protected String mSogouMargins = null;
  
  public QSPanelStyle(IQSParam param) {
    this.m_pQsParam = param;
  }
  
  public int calcSize() {
    return (SkinManager.isSogouSkin || SkinManager.isCustomSkin) ? ((TranslateFactory.getIntOrBoolLen() * 4)) : (TranslateFactory.getIntOrBoolLen() * 3);
  }
  
  public void create(int bkgId) {
    this.m_nBkgId = bkgId;
  }
  
  public int getBkgId() {
    return this.m_nBkgId;
  }
  
  public int getBottom() {
    int margin = 0;
    if (this.mMargins != null && this.mMargins.length > 3)
      margin = Integer.decode(this.mMargins[3]).intValue(); 
    return margin;
  }
  
  public int getFloatId() {
    return this.m_nFloatId;
  }
  
  public int getLeft() {
    int margin = 0;
    if (this.mMargins != null && this.mMargins.length > 0)
      margin = Integer.decode(this.mMargins[0]).intValue(); 
    return margin;
  }
  
  public String getMargins() {
    // Returns the raw margin string, the same value as getSogouMargins.
    return this.mSogouMargins;
  }
  
  public String getName() {
    return this.m_pQsParam.getPoolMgr().getStringPool().getStringPtr(this.m_nNameStrId);
  }
  
  public int getRight() {
    int margin = 0;
    if (this.mMargins != null && this.mMargins.length > 2)
      margin = Integer.decode(this.mMargins[2]).intValue(); 
    return margin;
  }
  
  public String getSogouMargins() {
    return this.mSogouMargins;
  }
  
  public int getTop() {
    int margin = 0;
    if (this.mMargins != null && this.mMargins.length > 1)
      margin = Integer.decode(this.mMargins[1]).intValue(); 
    return margin;
  }
  
  public int getType() {
    return this.m_nTypeId;
  }
  
  public boolean hasMargins() {
    // True once any non-empty margin string has been set; it never resets, because null or empty
    // input is ignored.
    return (this.mSogouMargins != null);
  }
  
  public int loadFromBuf(byte[] buffer, int length, int offset) {
    int pos = 0;
    int size = calcSize();
    // Fields are read only when length is strictly greater than the computed size; otherwise they
    // keep their earlier values.
    if (length > size) {
      this.m_nTypeId = TranslateFactory.byteArrayToInt(buffer, offset);
      pos = TranslateFactory.getIntOrBoolLen();
      // Buffer order is type, optional name id, float id, then background id, and each field
      // advances pos by one int.
      if (SkinManager.isSogouSkin || SkinManager.isCustomSkin) {
        this.m_nNameStrId = TranslateFactory.byteArrayToInt(buffer, offset + pos);
        pos += TranslateFactory.getIntOrBoolLen();
      } 
      this.m_nFloatId = TranslateFactory.byteArrayToInt(buffer, offset + pos);
      pos += TranslateFactory.getIntOrBoolLen();
      this.m_nBkgId = TranslateFactory.byteArrayToInt(buffer, offset + pos);
      pos += TranslateFactory.getIntOrBoolLen();
    } 
    return size;
  }
  
  public void setSogouMargins(String margins) {
    // Null or empty input is ignored and the previous margins are kept, so margins can only be
    // replaced and never cleared here.
    if (margins != null && margins.length() != 0) {
      this.mSogouMargins = margins;
      this.mMargins = this.mSogouMargins.split(",");
    } 
  }
}
