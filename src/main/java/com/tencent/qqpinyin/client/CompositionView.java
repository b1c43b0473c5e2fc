/*
 * Forwards composition state from IMContext to the listener: committed text goes first through
 * SendServerString, then the composition string and its caret position go through
 * SetCompositionText.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.view.View;

import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsContext;
import com.tencent.qqpinyin.util.Syslog;

public class CompositionView extends View {
	
	private String TAG = "QQPY::CompositionView";	
	
	private IIMListener mListener;
	
	private final char IM_EK_RS_ZHE_UNICODE = 0x4E5B;
	private final char IM_EK_RS_ZHE_GB2312 = 0x3125;
	
	public CompositionView(Context context, IIMListener listener) {
		super(context);
		
		mListener = listener;
	}
	
	public void UpdateData(IMContext imcontext)
	{	
		// Every IM_EK_RS_ZHE_UNICODE character is replaced by IM_EK_RS_ZHE_GB2312 before the text
		// reaches the listener.
		String newString = imcontext.GetComp().mCompBuffer.toString().replace(IM_EK_RS_ZHE_UNICODE, IM_EK_RS_ZHE_GB2312);
		
		//对已经上屏的编码进行上屏处理
		if(imcontext.GetComp().mCommitBuffer.length()>0)
		{
			// Committed text is sent before the composition is updated.
			String commitText = imcontext.GetComp().mCommitBuffer.toString();
			mListener.SendServerString(commitText);
		}
			
		
		if(newString!=null)
		{
			Syslog.debug(TAG, "composition pos:" + imcontext.GetComp().mCaretPos);
			mListener.SetCompositionText(newString,(int)imcontext.GetComp().mCaretPos);
		}
	}
	
	public void UpdateView()
	{
		
	}
	
	@SuppressWarnings("unused")
	public void UpdateSettings(SettingsContext setcontext)
	{
		
	}

}
