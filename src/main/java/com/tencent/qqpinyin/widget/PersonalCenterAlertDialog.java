/*
 * A one-button alert dialog built from a layout resource, showing a message and a confirm button.
 * setMessage and setOkButton may be called before or after the dialog is created. They cache the
 * text and listener in fields and update the views if onCreate has already found them, and
 * onCreate applies any cached values. Tapping the button first dismisses the dialog and then calls
 * the caller's listener. createDialog is the public way to get one, with a custom style and no
 * cancel on back.
 */
package com.tencent.qqpinyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class PersonalCenterAlertDialog extends Dialog
{
	private Context mContext = null;
	private Button mConfirmButton = null;
	private TextView mMsgTextView = null;

	private DialogInterface.OnClickListener mConfirmButtonListener = null;

	private CharSequence mConfirmButtonText = null;

	private CharSequence mMsgText = null;

	/**
	 * Dismisses first, then calls the caller's listener, passing the button view's id as which
	 * rather than a DialogInterface.BUTTON_ constant.
	 */
	private View.OnClickListener mDefaultConfirmButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PersonalCenterAlertDialog.this.dismiss();
			if (mConfirmButtonListener != null)
			{
				mConfirmButtonListener.onClick(PersonalCenterAlertDialog.this,
						v.getId());
			}
		}
	};

	protected PersonalCenterAlertDialog(Context context)
	{
		super(context);
		mContext = context;
	}

	protected PersonalCenterAlertDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_alert_dialog);
		mConfirmButton = (Button) findViewById(R.id.alert_dialog_button_ok);
		mConfirmButton.setOnClickListener(mDefaultConfirmButtonListener);
		// Text set before the dialog is shown is applied here; null keeps the layout's own text.
		if (mConfirmButtonText != null)
		{
			mConfirmButton.setText(mConfirmButtonText);
		}

		mMsgTextView = (TextView) findViewById(R.id.alert_dialog_text_msg);
		if (mMsgText != null)
		{
			mMsgTextView.setText(mMsgText);
		}
	}

	public static PersonalCenterAlertDialog createDialog(Context context)
	{
		PersonalCenterAlertDialog dialog = new PersonalCenterAlertDialog(
				context, R.style.PersonalCenterAlertDialogStyle);
		// The back key does not cancel dialogs made here.
		dialog.setCancelable(false);
		return dialog;
	}

	public PersonalCenterAlertDialog setMessage(CharSequence msgText)
	{
		mMsgText = msgText;
		if (mMsgTextView != null)
		{
			mMsgTextView.setText(mMsgText);
		}
		return this;
	}

	public PersonalCenterAlertDialog setOkButton(CharSequence text,
			DialogInterface.OnClickListener listener)
	{
		// A null listener is allowed; the button then only dismisses the dialog.
		mConfirmButtonListener = listener;
		mConfirmButtonText = text;
		if (mConfirmButton != null)
		{
			mConfirmButton.setText(mConfirmButtonText);
		}
		return this;
	}

}
