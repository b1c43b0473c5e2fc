/*
 * Base for skin renderers that keeps the SkinHost and a RenderFactory built from it, and turns
 * parsed SkinControl data into concrete control objects. Each create method returns null for a
 * null control. Otherwise it builds its own control class bound to the same host and has it load
 * the control's data before returning it. getSkinStyle and getSkinTheme return null unless a
 * subclass overrides them.
 */
package com.tencent.qqpinyin.skin.layout;

import com.tencent.qqpinyin.skin.ctrl.ArrayStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.ButtonItem;
import com.tencent.qqpinyin.skin.ctrl.ElementInfo;
import com.tencent.qqpinyin.skin.ctrl.IndexedCtrlInfo;
import com.tencent.qqpinyin.skin.ctrl.QSButtonState;
import com.tencent.qqpinyin.skin.ctrl.SimpleCtrlInfo;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinFontSet;
import com.tencent.qqpinyin.skin.layout.grid.SkinNamed;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public abstract class BaseSkinFactory
  implements SkinLayout
{
  protected RenderFactory layoutHelper;
  protected SkinHost skinContext;
  
  public BaseSkinFactory(SkinHost paramSkinHost)
  {
    // skinContext is assigned first because the RenderFactory on the next line is built from it.
    this.skinContext = paramSkinHost;
    this.layoutHelper = new RenderFactory(this.skinContext);
  }
  
  public SkinFontSet getSkinStyle()
  {
    return null;
  }
  
  public SkinNamed getSkinTheme()
  {
    return null;
  }
  
  protected final SkinItem createPanel(SkinControl paramSkinControl)
  {
    // Unlike the other create methods, the panel loads through loadFromData rather than loadData.
    ElementInfo localElementInfo = null;
    if (paramSkinControl == null) {
      return localElementInfo;
    }
    localElementInfo = new ElementInfo(this.skinContext);
    localElementInfo.loadFromData(paramSkinControl);
    return localElementInfo;
  }
  
  protected final SkinItem createToolbar(SkinControl paramSkinControl)
  {
    SimpleCtrlInfo localSimpleCtrlInfo = null;
    if (paramSkinControl == null) {
      return localSimpleCtrlInfo;
    }
    localSimpleCtrlInfo = new SimpleCtrlInfo(this.skinContext);
    localSimpleCtrlInfo.loadData(paramSkinControl);
    return localSimpleCtrlInfo;
  }
  
  protected final SkinItem createKeyArea(SkinControl paramSkinControl)
  {
    ArrayStateCtrl localArrayStateCtrl = null;
    if (paramSkinControl == null) {
      return localArrayStateCtrl;
    }
    localArrayStateCtrl = new ArrayStateCtrl(this.skinContext);
    localArrayStateCtrl.loadData(paramSkinControl);
    return localArrayStateCtrl;
  }
  
  protected final SkinItem createIndicator(SkinControl paramSkinControl)
  {
    ButtonItem localButtonItem = null;
    if (paramSkinControl == null) {
      return localButtonItem;
    }
    localButtonItem = new ButtonItem(this.skinContext);
    localButtonItem.loadData(paramSkinControl);
    return localButtonItem;
  }
  
  /**
   * createTextControl and createControl return their concrete types instead of SkinItem, but
   * otherwise follow the same null check and load pattern.
   */
  protected final QSButtonState createTextControl(SkinControl paramSkinControl)
  {
    QSButtonState localQSButtonState = null;
    if (paramSkinControl == null) {
      return localQSButtonState;
    }
    localQSButtonState = new QSButtonState(this.skinContext);
    localQSButtonState.loadData(paramSkinControl);
    return localQSButtonState;
  }
  
  protected final IndexedCtrlInfo createControl(SkinControl paramSkinControl)
  {
    IndexedCtrlInfo localIndexedCtrlInfo = null;
    if (paramSkinControl == null) {
      return localIndexedCtrlInfo;
    }
    localIndexedCtrlInfo = new IndexedCtrlInfo(this.skinContext);
    localIndexedCtrlInfo.loadData(paramSkinControl);
    return localIndexedCtrlInfo;
  }
}
