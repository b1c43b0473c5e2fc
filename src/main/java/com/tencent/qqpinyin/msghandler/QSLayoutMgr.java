/*
 * Holds the client rectangle and a window list, and forwards draw and pointer events from windows
 * to the input manager given to init. Until init supplies a manager, every forwarded event returns
 * false. Window lookups scan the list by id or by index, and createWindow returns null without
 * adding a window.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.skin.interfaces.IQSLayoutMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSWindow;
import com.tencent.qqpinyin.skin.interfaces.IWindowObserver;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QSLayoutMgr
  implements IQSLayoutMgr, IWindowObserver
{
  private FloatRect m_Rect;
  private QSInputMgr m_pInputMgr;
  private List m_pWindowList = new ArrayList();
  
  public IQSWindow createWindow(int windowId, Object param, int flags)
  {
    return null;
  }
  
  public FloatRect getClientRect()
  {
    return this.m_Rect;
  }
  
  public IQSWindow getWindow(int windowId)
  {
    // Linear scan; the first window with a matching id wins, so a duplicate id hides the later
    // ones.
    Iterator iterator = this.m_pWindowList.iterator();
    while (iterator.hasNext())
    {
      IQSWindow window = (IQSWindow)iterator.next();
      if (window.getWindowId() == windowId) {
        return window;
      }
    }
    return null;
  }
  
  public IQSWindow getWindowByIndex(int index)
  {
    // An index out of range gives null rather than an exception.
    if ((index >= 0) && (index < this.m_pWindowList.size())) {
      return (IQSWindow)this.m_pWindowList.get(index);
    }
    return null;
  }
  
  public int getWindowCount()
  {
    return this.m_pWindowList.size();
  }
  
  public boolean init(FloatRect rect, QSInputMgr inputMgr)
  {
    // Always reports success; a null inputMgr is accepted and leaves every forwarded event
    // returning false.
    this.m_pInputMgr = inputMgr;
    this.m_Rect = rect;
    return true;
  }
  
  public boolean isWindowExist(int windowId)
  {
    // Same scan as getWindow, reporting only whether a match exists.
    Iterator iterator = this.m_pWindowList.iterator();
    while (iterator.hasNext())
    {
      IQSWindow window = (IQSWindow)iterator.next();
      if (window.getWindowId() == windowId) {
        return true;
      }
    }
    return false;
  }
  
  public boolean onDraw(IQSWindow window, FloatRect rect)
  {
    if (this.m_pInputMgr != null) {
      // The manager's result is passed back unchanged.
      return this.m_pInputMgr.onDraw(window, rect);
    }
    return false;
  }
  
  public boolean onMouseDown(IQSWindow window, QSPoint point)
  {
    if (this.m_pInputMgr != null) {
      return this.m_pInputMgr.onMouseDown(window, point);
    }
    return false;
  }
  
  public boolean onMouseMove(IQSWindow window, QSPoint point)
  {
    if (this.m_pInputMgr != null) {
      return this.m_pInputMgr.onMouseMove(window, point);
    }
    return false;
  }
  
  public boolean onMouseUp(IQSWindow window, QSPoint point)
  {
    if (this.m_pInputMgr != null) {
      return this.m_pInputMgr.onMouseUp(window, point);
    }
    return false;
  }
  
  public void setClientRect(FloatRect rect)
  {
    // Replaces only the rectangle reference; the input manager stays as set by init.
    this.m_Rect = rect;
  }
}
