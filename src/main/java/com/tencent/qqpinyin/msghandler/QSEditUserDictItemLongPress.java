/*
 * Long-press action that opens a dialog for editing a user dictionary entry built from the pressed
 * control's display text. The caller must hand over the control with setmCtrl before the timer
 * fires; with no control set, doExecute does nothing. Text in parentheses is stripped, and the
 * dialog is anchored to whichever input view still has a live window. Each dialog shown is counted
 * once in the usage log, and hide closes it again.
 */
package com.tencent.qqpinyin.msghandler;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.widget.EditUserDictItemDialog;

public class QSEditUserDictItemLongPress
  implements IQSLongPress
{
  private Context mContext = null;
  private IQSCtrl mCtrl = null;
  private IMProxy mProxy = null;
  private String dictItemContent;
  private EditUserDictItemDialog dialog;
  protected IQSParam m_pQSParam = null;
  
  public QSEditUserDictItemLongPress(IQSParam param)
  {
    this.m_pQSParam = param;
    this.mContext = this.m_pQSParam.getPlatform().getService();
    this.dialog = new EditUserDictItemDialog(param);
  }
  
  private String filterChineseContent()
  {
    // The greedy pattern removes everything from the first '(' to the last ')', so "ab(c)d(e)f"
    // becomes "abf"; the field is overwritten as well as returned.
    this.dictItemContent = this.dictItemContent.replaceAll("\\(.*\\)", "");
    return this.dictItemContent;
  }
  
  // Returns the keyboard view, or else the candidate view, whose window is still alive.
  private View getparentView()
  {
    View view = this.m_pQSParam.getViewManager().getKeyboardView();
    if (view != null)
    {
      IBinder windowToken = view.getWindowToken();
      if ((windowToken != null) && (windowToken.isBinderAlive())) {
        return view;
      }
    }
    view = this.m_pQSParam.getViewManager().getCandidateView();
    if (view != null)
    {
      IBinder windowToken = view.getWindowToken();
      if ((windowToken != null) && (windowToken.isBinderAlive())) {
        return view;
      }
    }
    return null;
  }
  
  public void doExecute()
  {
    int commitTextId = 0;
    if (this.mCtrl != null)
    {
      int displayTextId;
      // Only dual-button controls supply text ids; any other control falls back to id 0 for both
      // the display and the commit text.
      if ((this.mCtrl instanceof QSDualButtonCtrl))
      {
        QSDualButtonCtrl dualButtonCtrl = (QSDualButtonCtrl)this.mCtrl;
        displayTextId = dualButtonCtrl.getDisplayTextId();
        commitTextId = dualButtonCtrl.getCommitString(1);
      }
      else
      {
        displayTextId = 0;
      }
      this.dictItemContent = this.m_pQSParam.getPoolMgr().getStringPool().getStringPtr(displayTextId);
      // Null or empty text skips the dialog and the log entry together.
      if (!TextUtils.isEmpty(this.dictItemContent))
      {
        this.dictItemContent = filterChineseContent();
        // This may pass null when neither the keyboard nor the candidate view has a live window.
        this.dialog.setParentView(getparentView());
        this.dialog.setmDictItemContent(this.dictItemContent);
        this.dialog.setCommitTextId(commitTextId);
        this.dialog.show();
        DataLogger.getInstance().log(DataLogger.LONG_PRESS_CAND_USER_DICT_COUNT);
      }
    }
  }
  
  public IQSCtrl getmCtrl()
  {
    return this.mCtrl;
  }
  
  public void hide()
  {
    this.dialog.hide();
  }
  
  public void setmCtrl(IQSCtrl ctrl)
  {
    this.mCtrl = ctrl;
  }
  
  public void stop() {}
}
