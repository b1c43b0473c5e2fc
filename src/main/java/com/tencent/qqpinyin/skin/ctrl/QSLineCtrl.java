/*
 * Implements a line control that reads its type, name id, bounds, property bits and style id from
 * a binary skin buffer. It keeps a screen rectangle placed relative to its parent and draws a
 * background render. draw and getStyle both resolve m_nStyleId through the style pool to a style
 * set. Entry [0][1] of that set is taken as the id of a QSLineStyle, and that style's background
 * id is the render that gets drawn. setClientRect, resize and setStyle keep the bounds, the
 * absolute rect and the style id in step.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSLineCtrl extends QSCtrl {
  /**
   * Style set id that draw and getStyle resolve on every call; it stays -1 until setStyle or
   * loadFromBuf supplies one.
   */
  protected int m_nStyleId = -1;
  
  public QSLineCtrl(QSCtrl parentCtrl, IQSParam param) {
    this.m_nTypeId = (short)IQSCtrl.QSCtrlType.QS_CTRL_LINE.value;
    this.m_nProp = IQSCtrl.ShowCtrl.QS_PROP_SHOW.value | IQSCtrl.ShowCtrl.QS_PROP_ENABLE.value;
    this.m_pParentCtrl = parentCtrl;
    this.m_pQSCanvas = new QSCanvas();
    this.m_pQSParam = param;
    this.m_pNotify = this.m_pQSParam.getNotify();
  }
  
  /**
   * Draws onto the control's own QSCanvas, not onto the canvas passed to draw. Returns false when
   * that canvas is null or the render pool has no render with this id.
   */
  private boolean drawRender(int renderId, FloatRect rect) {
    boolean result = false;
    if (this.m_pQSCanvas != null) {
      IQSRender render = this.m_pQSParam.getPoolMgr().getRenderPool().getRenderById(renderId);
      if (render != null) {
        // render type 6 draws from the image pool, all others from the render pool
        if (render.getRenderType() == 6) {
          result = render.render(this.m_pQSCanvas, rect, this.m_pQSParam.getPoolMgr().getImagePool());
        } else {
          result = render.render(this.m_pQSCanvas, rect, this.m_pQSParam.getPoolMgr().getRenderPool());
        } 
        return result;
      } 
    } 
    return result;
  }
  
  /**
   * The absolute rect is the bounds shifted by the parent's screen origin, so bounds x 10 under a
   * parent at screen x 100 give absolute x 110. Without a parent it equals the bounds.
   */
  public void adjustScreenRect() {
    super.adjustScreenRect();
    FloatRect.copy(this.m_rcAbsolute, this.m_rcBounds);
    if (this.m_pParentCtrl != null) {
      this.m_rcAbsolute.x += this.m_pParentCtrl.getScreenRect().x;
      this.m_rcAbsolute.y += this.m_pParentCtrl.getScreenRect().y;
    } 
  }
  
  public void draw(Object obj, FloatRect rect, IQSCanvas canvas) {
    // The style id is resolved again on each draw, so a later setStyle takes effect on the next
    // frame without further work.
    super.draw(null, rect, canvas);
    QSStylePool$StyleSet styleSet = this.m_pQSParam.getPoolMgr().getStylePool().getStyleSetById(this.m_nStyleId);
    if (styleSet != null) {
      QSLineStyle lineStyle = (QSLineStyle)this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(styleSet.getpArray()[0][1]);
      drawRender(lineStyle.getBkgId(), rect);
    } 
  }
  
  /**
   * Matches only the control itself, comparing the given name with this control's name from the
   * string pool; null on either side gives null.
   */
  public QSCtrl findChildByName(String childName) {
    if (childName == null)
      return null; 
    String name = this.m_pQSParam.getPoolMgr().getStringPool().getStringPtr(this.m_nNameStrId);
    return (name != null && childName.equals(name)) ? this : null;
  }
  
  public QSLineStyle getStyle() {
    QSStylePool$StyleSet styleSet = this.m_pQSParam.getPoolMgr().getStylePool().getStyleSetById(this.m_nStyleId);
    return (styleSet != null) ? (QSLineStyle)this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(styleSet.getpArray()[0][1]) : null;
  }
  
  /**
   * Buffer layout: short type id, short name id, rect bounds, int property bits, int style id. The
   * returned size is the number of bytes consumed.
   */
  public int loadFromBuf(byte[] buffer, int length, int offset) {
    int size = TranslateFactory.getShortLen() * 2 + TranslateFactory.getQSRectLen() + TranslateFactory.getIntOrBoolLen() * 2;
    // The check is against length alone, so a short buffer returns 0 and leaves every field
    // untouched.
    if (size > length)
      return 0; 
    this.m_nTypeId = TranslateFactory.byteArrayToShort(buffer, offset);
    offset += TranslateFactory.getShortLen();
    this.m_nNameStrId = TranslateFactory.byteArrayToShort(buffer, offset);
    offset += TranslateFactory.getShortLen();
    this.m_rcBounds = TranslateFactory.byteArrayToQSRect(buffer, offset);
    offset += TranslateFactory.getQSRectLen();
    this.m_nProp = TranslateFactory.byteArrayToInt(buffer, offset);
    offset += TranslateFactory.getIntOrBoolLen();
    this.m_nStyleId = TranslateFactory.byteArrayToInt(buffer, offset);
    offset += TranslateFactory.getIntOrBoolLen();
    return size;
  }
  
  public void resize(float scaleX, float scaleY) {
    // Both the local bounds and the absolute rect are scaled here, so no adjustScreenRect call is
    // needed afterwards.
    super.resize(scaleX, scaleY);
    resizeRect(this.m_rcBounds, scaleX, scaleY);
    resizeRect(this.m_rcAbsolute, scaleX, scaleY);
  }
  
  public void setClientRect(float x, float y, float width, float height) {
    // An existing rect is updated in place instead of replaced, so any other holder of the same
    // FloatRect sees the new values.
    if (this.m_rcBounds == null) {
      this.m_rcBounds = new FloatRect(x, y, width, height);
    } else {
      this.m_rcBounds.x = x;
      this.m_rcBounds.y = y;
      this.m_rcBounds.width = width;
      this.m_rcBounds.height = height;
    } 
    // Recomputes the absolute rect so that it follows the new bounds and the parent's current
    // position.
    adjustScreenRect();
  }
  
  public void setStyle(int styleId) {
    // Stored before delegating, because draw and getStyle read this field rather than the base
    // class state.
    this.m_nStyleId = styleId;
    super.setStyle(styleId);
  }
}
