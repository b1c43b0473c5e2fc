/*
 * Long-press action for a candidate word. It reads the pressed control's text from the string pool
 * and keeps only its Chinese characters. It then looks the name up as a contact and shows a
 * ContactInfoDialog or a not-found toast. One dialog object is made in the constructor and reused
 * for each press. setmCtrl must be called first, since doExecute does nothing without a control.
 */
package com.tencent.qqpinyin.msghandler;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.plugin.contacts.ContactInfoDialog;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QSShowContactInfoLongPress implements IQSLongPress {

	/**
	 * 处理长按候选区的候选词时弹出浮层窗口显示联系人信息
	 * 
	 * @param param
	 *            参数接口
	 */
	public QSShowContactInfoLongPress(IQSParam param) {
		m_pQSParam = param;
		mContext = m_pQSParam.getPlatform().getService();
		dialog = new ContactInfoDialog(m_pQSParam);
	}

	/**
	 * 获取用于弹出显示窗口的载体
	 * 
	 * @return
	 */
	private View getparentView() {
		// Prefers the keyboard view, then the candidate view, taking the first whose window token
		// is alive; returns null if neither has one.
		View parentView = null;
		parentView = m_pQSParam.getViewManager().getKeyboardView();
		if (parentView != null) {
			IBinder binder = parentView.getWindowToken();
			if (binder != null && binder.isBinderAlive()) {
				return parentView;
			}
		}

		parentView = m_pQSParam.getViewManager().getCandidateView();
		if (parentView != null) {
			IBinder binder = parentView.getWindowToken();
			if (binder != null && binder.isBinderAlive()) {
				return parentView;
			}
		}
		return null;
	}

	/**
	 * 通过正则表达式从联系人名中过滤出中文字符
	 * 
	 * @return
	 */
	private String filterChineseName() {
		// The range covers the basic CJK ideographs. Since * also matches empty, find() steps
		// through the text and every run is joined, e.g. "中a文" gives "中文".
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]*");
		Matcher animasks = pattern.matcher(contactName);
		StringBuilder animaskstr = new StringBuilder();
		while (animasks.find()) {
			animaskstr.append(animasks.group());
		}
		return animaskstr.toString();
	}

	/**
	 * @return the isIncludeName
	 */
	public boolean isIncludeName() {
		return isIncludeName;
	}

	/**
	 * @param isIncludeName
	 *            the isIncludeName to set
	 */
	public void setIncludeName(boolean isIncludeName) {
		this.isIncludeName = isIncludeName;
	}

	/**
	 * 显示联系人信息对话框
	 */
	private boolean showContactInfoDialog() {

		// Always returns true; the toast covers the case where the lookup found nothing.
		if (dialog.isContactInfoNull()) {
			Toast.makeText(mContext, mContext.getString(R.string.contact_not_found), Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			// 打点
			if (isIncludeName()) {
				DataLogger.getInstance().log(DataLogger.LONG_PRESS_CAND_CONTACT_COUNT);
			} else {
				DataLogger.getInstance().log(DataLogger.CONTACT_CANDIDATE_CLICK_ASSOCIATION);
			}

		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IQSLongPress#doExecute()
	 */
	@Override
	public void doExecute() {
		if (mCtrl != null) {
			// Controls of other types keep id 0 and so read string 0 from the pool.
			int id = 0;
			if (mCtrl instanceof QSSingleButtonCtrl) {
				id = ((QSSingleButtonCtrl) mCtrl).getTextId();
			} else if (mCtrl instanceof QSDualButtonCtrl) {
				id = ((QSDualButtonCtrl) mCtrl).getSourceTextId();
			}
			contactName = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(id);
			// The emptiness check runs before filtering, so a name with no Chinese characters
			// reaches the dialog as an empty string.
			if (!TextUtils.isEmpty(contactName)) {
				contactName = filterChineseName();
				dialog.setParentView(getparentView());
				dialog.setContactName(contactName);
				// The lookup runs before showContactInfoDialog checks isContactInfoNull;
				// getparentView may hand the dialog null.
				dialog.getContactInfoFromService();
				dialog.setIncludeName(isIncludeName());
				showContactInfoDialog();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IQSLongPress#stop()
	 */
	@Override
	public void stop() {
	}

	/**
	 * @return the mCtrl
	 */
	public IQSCtrl getmCtrl() {
		return mCtrl;
	}

	public void hide() {
		dialog.hide();
	}

	/**
	 * @param mCtrl
	 *            the mCtrl to set
	 */
	public void setmCtrl(IQSCtrl mCtrl) {
		this.mCtrl = mCtrl;
	}
	private IQSCtrl mCtrl = null;
	private String contactName;
	protected IQSParam m_pQSParam = null;
	private Context mContext = null;
	private ContactInfoDialog dialog = null;
	/**
	 * Defaults to true, which selects the long-press contact count in the logging.
	 */
	private boolean isIncludeName = true;
}
