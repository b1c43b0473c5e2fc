/*
 * Handles notification messages: msgProc offers each message to the candidate handler, which
 * accepts none, then to the compose handler, and returns 0 in every case. Message 3002 carries an
 * array of compose UI parameters and a count. Each entry either updates or hides the compose view
 * through the view manager in the stored parameter object.
 */
package com.tencent.qqpinyin.skin.platform;

import com.tencent.qqpinyin.compose.QSComposeMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSLayoutMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class QSCustomMsgHandler implements   IQSNotify{

	/*===================================================
	   成员变量
	===================================================*/
	private QSInputMgr m_pInputMgr;
	private IQSParam   m_pQSParam;
	private IQSLayoutMgr m_pLayoutMgr;

	public QSCustomMsgHandler(){
	}
	
	/**
	 * Must run before message 3002 arrives, since that path reads the view manager from the stored
	 * parameter object.
	 */
	boolean init( QSInputMgr pInputMgr, IQSParam pQSParam, IQSLayoutMgr pLayoutMgr)
	{
		m_pInputMgr = pInputMgr;
		m_pQSParam = pQSParam;
		m_pLayoutMgr = pLayoutMgr;
		return true;
	}

	private boolean processCandMsg(int nMsg, Object wParam, Object lParam)
	{
		return false;
	}

	private boolean processComposeMsg(int nMsg, Object wParam, Object lParam)
	{
		boolean retValue = false;
		switch(nMsg) 
		{
			case 3002:
				retValue = true;
				QSComposeMgr.QSComposeUiControlParam  [] uicpArray = (QSComposeMgr.QSComposeUiControlParam[])wParam;
				// lParam must be a non-null Integer no larger than the array length, or unboxing
				// or indexing throws.
				int  tmp = (Integer)lParam;
				for(int i = 0; i < tmp;i++)
				{//把参数分成两类，处理之
					
					QSComposeMgr.QSComposeUiControlParam  cupTmp =  uicpArray[i];
					if(cupTmp.nVisible)
					{
						m_pQSParam.getViewManager().updateComp(cupTmp.pComposeCtrl);
					}
					else
					{
						m_pQSParam.getViewManager().hideCompWin();
					}
				}
				break;
			default:
				//不认识的消息
				break;
		}
		return retValue;
	}

    @Override
    public int msgProc(int nMsg, Object dwParam, Object dwReserved) {
		if (processCandMsg(nMsg,dwParam,dwReserved))
		{
			
		}
		else if (processComposeMsg(nMsg,dwParam,dwReserved))
		{
			
		}
		return  0;
    }
}
