/*
 * Implements a button that shows several text labels, each with its own rectangle and string id.
 * The labels are drawn with per-label colors and fonts taken from the QSMultiButtonStyle found
 * through m_nSubStyleId. m_pArrayRect and m_pArrayTextId are parallel arrays indexed by label, and
 * m_nTextCount bounds every loop over them. The labels are loaded from the buffer after the base
 * button fields. resize and updateCtrl adjust the label rects alongside the base rectangles.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSMultiButtonCtrl extends QSButtonCtrl {
  protected FloatRect[] m_pArrayRect;
  
  protected int[] m_pArrayTextId;
  
  protected int m_nTextCount;
  
  public QSMultiButtonCtrl(QSCtrl parentCtrl, IQSParam param) {
    super(parentCtrl, param);
    this.m_nTypeId = QSCtrlType.QS_CTRL_BUTTON_MULTIPLY.value;
  }
  
  public int calcSize() {
    int baseSize = super.calcSize();
    // The base button size, plus one count int, plus one text id int and one rect per label, which
    // is exactly what loadFromBuf consumes. For example, 2 labels add 3 ints and 2 rects.
    return baseSize + TranslateFactory.getIntOrBoolLen() * (this.m_nTextCount + 1) + TranslateFactory.getQSRectLen() * this.m_nTextCount;
  }
  
  public void create(FloatRect rect, FloatRect rect1, FloatRect[] rects, int[] textIds) {
    super.create(rect, rect1);
    this.m_pArrayRect = rects;
    this.m_pArrayTextId = textIds;
    // The label count comes from textIds, so rects must hold at least that many entries for
    // drawing and resizing to stay in bounds.
    this.m_nTextCount = textIds.length;
  }
  
  public void draw(Object obj, FloatRect rect, IQSCanvas canvas) {
    super.draw(null, rect, canvas);
    // The label style is looked up by the sub style id, and it must be a QSMultiButtonStyle or
    // null for drawButtonText's cast to succeed.
    IQSStyle style = this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nSubStyleId);
    drawButtonText(style);
  }
  
  protected boolean drawButtonText(IQSStyle style) {
    boolean result = false;
    // A null style passes the cast and simply yields false.
    QSMultiButtonStyle multiButtonStyle = (QSMultiButtonStyle)style;
    if (multiButtonStyle != null) {
      int[] colors = multiButtonStyle.getTextColorArray();
      int[] fonts = multiButtonStyle.getTextFontArray();
      if (colors != null && fonts != null) {
        // Color and font arrays are indexed by label, so the style must define at least
        // m_nTextCount entries in each.
        for (int index = 0; index < this.m_nTextCount; index++)
          drawTextByCanvas(this.m_pArrayRect[index], this.m_pArrayTextId[index], colors[index], fonts[index], 0.0F); 
        // Set even when the count is zero; false means only that the style or its arrays were
        // missing.
        result = true;
      } 
    } 
    return result;
  }
  
  public String[] getDisplayText() {
    String[] texts = null;
    // Returns null rather than an empty array when no text ids are loaded; each entry is looked up
    // in the string pool by id.
    if (this.m_pArrayTextId != null && this.m_pArrayTextId.length > 0) {
      texts = new String[this.m_pArrayTextId.length];
      for (int index = 0; index < this.m_pArrayTextId.length; index++)
        texts[index] = this.m_StringPool.getStringPtr(this.m_pArrayTextId[index]); 
    } 
    return texts;
  }
  
  public int[] getDisplayTextIdArray() {
    return this.m_pArrayTextId;
  }
  
  public int loadFromBuf(byte[] buffer, int length, int offset) {
    // The base reader's return value is not used; the base size is taken from super.calcSize so
    // the label data starts immediately after the base fields.
    super.loadFromBuf(buffer, length, offset);
    int baseSize = super.calcSize();
    offset += baseSize;
    this.m_nTextCount = TranslateFactory.byteArrayToInt(buffer, offset);
    int idBytes = this.m_nTextCount * TranslateFactory.getIntOrBoolLen();
    offset += TranslateFactory.getIntOrBoolLen();
    int consumed = baseSize + TranslateFactory.getIntOrBoolLen();
    int entryLen = TranslateFactory.getIntOrBoolLen() + TranslateFactory.getQSRectLen();
    // Rejects a negative count or one whose entries would not fit. Each label needs one int plus
    // one rect in the bytes left after the base and the count, and dividing instead of multiplying
    // keeps a huge count from overflowing. A rejected count becomes 0 and the method returns 0.
    if (length < consumed || this.m_nTextCount < 0 || this.m_nTextCount > (length - consumed) / entryLen) {
      this.m_nTextCount = 0;
      return 0;
    } 
    // All text ids are stored before all rects, not interleaved per label, so the rect block
    // starts after n ints.
    if (idBytes > 0) {
      this.m_pArrayTextId = new int[this.m_nTextCount];
      for (int index = 0; index < this.m_nTextCount; index++) {
        this.m_pArrayTextId[index] = TranslateFactory.byteArrayToInt(buffer, offset);
        offset += TranslateFactory.getIntOrBoolLen();
        consumed += TranslateFactory.getIntOrBoolLen();
      } 
    } 
    if (this.m_nTextCount > 0) {
      this.m_pArrayRect = new FloatRect[this.m_nTextCount];
      for (int index = 0; index < this.m_nTextCount; index++) {
        this.m_pArrayRect[index] = TranslateFactory.byteArrayToQSRect(buffer, offset);
        offset += TranslateFactory.getQSRectLen();
        consumed += TranslateFactory.getQSRectLen();
      } 
    } 
    // The base size, plus one count int, plus n ints, plus n rects, which agrees with calcSize for
    // the same count.
    return consumed;
  }
  
  public void resize(float scaleX, float scaleY) {
    // Label rects are scaled before the base resize runs.
    int count = this.m_pArrayRect.length;
    if (count > 0) {
      int index = 0;
      while (index < count) {
        resizeRect(this.m_pArrayRect[index], scaleX, scaleY);
        index++;
      } 
    } 
    super.resize(scaleX, scaleY);
  }
  
  public void updateCtrl() {
    super.updateCtrl();
    FloatRect[] rects = this.m_pArrayRect;
    int count = rects.length;
    // Each label rect goes through the same changeRect step as the base control after its update.
    for (int index = 0; index < count; index++)
      changeRect(rects[index]); 
  }
}
