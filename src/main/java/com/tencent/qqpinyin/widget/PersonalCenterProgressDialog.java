/*
 * A styled waiting dialog that shows a message, an animated spinning image and an optional bar
 * with a cancel button. Setters store text, listener and bar visibility in fields and push them
 * into the views when those exist; onCreate inflates the layout, applies the stored values and
 * starts the animation. showProgressDialog builds a dialog with no buttons and shows it only while
 * the activity is not finishing.
 */
package com.tencent.qqpinyin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class PersonalCenterProgressDialog extends Dialog {

	private Context mContext = null;
	//"取消"按钮
	private Button mCancelButton = null;
	//信息显示区域
	private TextView mMsgTextView = null;
	//等待图片
	private ImageView mWaitingImage = null;
	// 按钮组件栏
	private LinearLayout mButtonBar = null;
	//按下取消按钮时回调函数
	private OnClickListener mCancelButtonListener = null;
	//"取消"按钮的显示
	private CharSequence mCancelButtonText = null;
	//  等待提示信息
	private CharSequence mWaitingMsgText = null;
	// 是否隐藏按钮栏
	private boolean mHideButtonBar = false;
	
	
	
	protected PersonalCenterProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	
	protected PersonalCenterProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_center_progress_dialog);
		// 按钮栏
		mButtonBar =  (LinearLayout) findViewById(R.id.progress_dialog_button_bar);
		// "取消"按钮
		mCancelButton = (Button) findViewById(R.id.progress_dialog_button_cancel);
		// The internal listener always dismisses, so the button closes the dialog even when no
		// caller listener is set.
		mCancelButton.setOnClickListener(mDefaultCancelButtonListener);
		if (mCancelButtonText != null) {
			mCancelButton.setText(mCancelButtonText);
		}
		// 提示信息内容
		mMsgTextView = (TextView) findViewById(R.id.progress_dialog_text_msg);
		if (mWaitingMsgText != null && mMsgTextView != null) {
			mMsgTextView.setText(mWaitingMsgText);
		}
		// 等待图片动画
		mWaitingImage = (ImageView) findViewById(R.id.progress_dialog_waiting_image);
		// The animation starts when the dialog is created; it is not restarted by later calls.
		Animation waitingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.progress_dialog_waiting);
		mWaitingImage.startAnimation(waitingAnim);
		// 是否隐藏按钮栏
		hideButtonBar(mHideButtonBar);
	}
	
	/**
	 * 创建对话框
	 * 
	 * @param context
	 * @return
	 */
	public static PersonalCenterProgressDialog createDialog(Context context) {
		return new PersonalCenterProgressDialog(context, R.style.PersonalCenterAlertDialogStyle);
	}

	/**
	 * Shows a waiting dialog with the message and no buttons, unless the activity is finishing.
	 */
	public static PersonalCenterProgressDialog showProgressDialog(Activity activity, String message) {
		PersonalCenterProgressDialog dialog = createDialog(activity);
		dialog.setMessage(message);
		dialog.hideButtonBar(true);
		// Showing a dialog for a finishing activity would attach a window to a dying activity; the
		// dialog is still returned so the caller can handle it either way.
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 *  设置等待提示信息
	 * @param msgText
	 * @return
	 */
	public PersonalCenterProgressDialog setMessage(CharSequence msgText) {
		this.mWaitingMsgText = msgText;
		if(mMsgTextView != null) {
			mMsgTextView.setText(msgText);
		}
		return this;
	}
	
	/**
	 * 是否需要隐藏按钮栏
	 * @param status
	 */
	public void hideButtonBar(boolean status) {
		// The flag is stored before the null check so that onCreate can apply it later.
		mHideButtonBar = status;
		if(mButtonBar != null ) {
			if(status) {
				mButtonBar.setVisibility(View.GONE);
			} else {
				mButtonBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 设置"取消"按钮和回调函数
	 * @param cancelButtonText
	 * @param cancelButtonListener
	 * @return
	 */
	public PersonalCenterProgressDialog setCancelButton(CharSequence cancelButtonText, OnClickListener cancelButtonListener) {
		mCancelButtonListener = cancelButtonListener;
		mCancelButtonText = cancelButtonText;
		if (mCancelButton != null) {
			mCancelButton.setText(cancelButtonText);
		}
		return this;
	}
	
	private android.view.View.OnClickListener mDefaultCancelButtonListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed, not cancelled, before the caller's listener runs with the
			// clicked view's id as the which argument.
			dismiss();

			if (mCancelButtonListener != null) {
				mCancelButtonListener.onClick(PersonalCenterProgressDialog.this, v.getId());
			}
		}
	};
	
	
}
