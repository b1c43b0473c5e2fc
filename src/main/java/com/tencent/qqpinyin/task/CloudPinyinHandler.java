/*
 * Receives CloudPinyinTask results for one CloudPinyinBase and drives its retries and display.
 * Network or config failures and non-zero server codes each retry through
 * doGettingCloudPinyinThread with separate counters up to MAX_TRY_LIMIT, then restore the saved
 * tip and set the cloud state to NONE. A successful lookup is cached, then updateCloudPinyin and
 * checkCandidate run in that order; a successful network check shows DOWNING. Every message is
 * ignored once the base is cancelled.
 */
package com.tencent.qqpinyin.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView.STATE;

class CloudPinyinHandler extends Handler {
	final CloudPinyinBase base;
	
	CloudPinyinHandler(CloudPinyinBase cloudpinyinbase) {
		base = cloudpinyinbase;
	}
	public void handleMessage(Message paramMessage) {
		if(base.cancelFlag){
			return;
		}
		switch (paramMessage.what) {
		case CloudPinyinTask.ERRORCODE_FAIL_NETWORK:
		case CloudPinyinTask.ERRORCODE_FAIL_CONFIG:
			if (base.connectErrorLimit < CloudPinyinBase.MAX_TRY_LIMIT) {
				base.connectErrorLimit++;
				base.doGettingCloudPinyinThread();
			} else {
				
				base.m_pCand1.getGridCtrl().setUnitTipId(0, base.mOriginalTipId);
				base.m_pQSParam.getCloudCandMgr().setState(STATE.NONE);
				base.m_pQSParam.getViewManager().updateCloudCandidate();
				base.m_pQSParam.getViewManager().updateWindow(0x01000000);
			}
			break;
		// Any success, lookup or check, resets the connect counter; the server's own code is
		// checked below.
		case CloudPinyinTask.ERRORCODE_SUCCESS:
			base.connectErrorLimit = 0;

			Bundle localBundle1 = (Bundle) paramMessage.obj;
			switch (localBundle1.getInt(CloudPinyinTask.OPTION)){
			case CloudPinyinTask.GET_CLOUD_PY:
				try {
					// Exceptions while reading the reply bundle, such as a missing key or an empty
					// word array, are only logged, leaving tip and state unchanged.
					int ret = localBundle1.getBundle(CloudPinyinTask.PY_DATA)
							.getInt("ret");
					switch (ret) {
					case CloudPinyinTask.ERRORCODE_SUCCESS:
						String py = localBundle1.getBundle(CloudPinyinTask.PY_DATA).getString("ori");
						String[] strWord = localBundle1.getBundle(CloudPinyinTask.PY_DATA).getStringArray("o");
						String[] strInJia = localBundle1.getBundle(CloudPinyinTask.PY_DATA).getStringArray("s");
						base.putIntoCache(py,strWord,strInJia);
						base.updateCloudPinyin(py, strWord[0]);
						base.checkCandidate(py, strWord, strInJia);
						break;
					default:
						if (base.cloudPinyinErrorLimit < CloudPinyinBase.MAX_TRY_LIMIT) {
							base.cloudPinyinErrorLimit++;
							base.doGettingCloudPinyinThread();
						} else {
							base.m_pCand1.getGridCtrl().setUnitTipId(0, base.mOriginalTipId);
							base.m_pQSParam.getCloudCandMgr().setState(STATE.NONE);
							base.m_pQSParam.getViewManager().updateCloudCandidate();
						}
					
					}
				} catch (Exception exce) {
					exce.printStackTrace();
				}
				break;
			case CloudPinyinTask.CHECK_NETWORK:
				boolean network = localBundle1.getBoolean(CloudPinyinTask.NETWORK);
				if (Boolean.valueOf(network)) {
					// 显示下载中的状态
					base.m_pQSParam.getCloudCandMgr().setState(STATE.DOWNING);
					base.m_pQSParam.getViewManager().updateCloudCandidate();
			} 
				break;
				default:
					
			}
			
			break;
		
		
		}
		}
	

}
