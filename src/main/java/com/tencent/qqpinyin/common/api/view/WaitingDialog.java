/*
 * A modal wait dialog that shows one text message in the dialog_skin_used_progress layout. The
 * message can be set before or after the dialog is built. setMessage stores the text and, once
 * onCreate has found the text view, writes it straight through. onCreate applies any text that was
 * stored earlier. showProgressDialog builds, labels and shows a dialog for an activity, and
 * finishes that activity when the dialog is cancelled.
 */
package com.tencent.qqpinyin.common.api.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;
import com.tencent.qqpinyin.R;


public class WaitingDialog extends Dialog {
	
	private Context mContext = null;
	private TextView mMsgTextView = null;
	private CharSequence mWaitingMsgText = null;
	
	protected WaitingDialog(Context c) {
		super(c);
		mContext = c;
	}

	protected WaitingDialog(Context c, int theme) {
		super(c, theme);
		mContext = c;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_skin_used_progress);
		mMsgTextView = findViewById(R.id.tv_progress_info);
		// The text view exists only after setContentView, so text stored by an earlier setMessage
		// call is applied here.
		if(mWaitingMsgText != null && mMsgTextView != null){
			mMsgTextView.setText(mWaitingMsgText);
		}
	}
	
	public static WaitingDialog createDialog(Context c) {
		return new WaitingDialog(c,R.style.HotCateDictDialogStyle);
	}
	
	public WaitingDialog setMessage(CharSequence msg) {
		mWaitingMsgText = msg;
		if(mMsgTextView != null){
			mMsgTextView.setText(mWaitingMsgText);
		}
		return this;
	}
	
	@Deprecated
	public WaitingDialog setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
		return this;
    }
	
	@Deprecated
	public void hideButtonBar(boolean isHide){
	
	}
	
	
    public static WaitingDialog showProgressDialog(Activity activity,String content){
		final Activity ac = activity;
		WaitingDialog waitingDialog = createDialog(activity);
		waitingDialog.setMessage(content);
		waitingDialog.hideButtonBar(true);
		waitingDialog.setOnCancelListener(new OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				ac.finish();
			}
		});
    	waitingDialog.setMessage(content);
    	// Showing is skipped for an activity that is finishing, but the unshown dialog is still
    	// returned.
    	if(!activity.isFinishing()) {
			waitingDialog.show();
		}
    	return waitingDialog;
    }
    
	
	@Override
	public void cancel() {
	    // Any exception thrown by the base cancel is caught and dropped, so callers never see it.
	    try {
	        super.cancel();
	    } catch (Exception e) {
	        
	    }
	}
}
