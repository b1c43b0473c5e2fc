/*
 * Shows a dialog asking whether to delete a user dictionary entry, attached to the window of a
 * caller-supplied parent view. Callers set the entry text, the commit id and the parent view, then
 * call show, which inflates the layout and builds a new dialog each time. If the parent view is
 * missing or has no window token, no dialog is built and show displays nothing. Confirming sends a
 * key through the session with the commit id and posts two callbacks to the skin's message
 * handler, while cancelling only closes the dialog.
 */
package com.tencent.qqpinyin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class EditUserDictItemDialog implements DialogInterface.OnClickListener {

	private Context mContext = null;
	private AlertDialog mDialog = null;
	private SkinComponents skinComponents = null;
	private View mDialogView = null;
	private LayoutInflater inflater = null;
	private String mDictItemContent = null;
	private IMProxy mProxy = null;
	private View parentView;

	private SettingsManager mConfigSetting;


	/**
	 * 委托回传Id
	 */
	private int commitTextId;



	public EditUserDictItemDialog(SkinComponents skinComponents) {
		this.skinComponents = skinComponents;
		// The context is the input service, not an activity, so the dialog cannot get a window
		// token from it and relies on parentView instead.
		mContext = skinComponents.getInputController().getInputService();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProxy = IMProxy.GetInstance();
		mConfigSetting = SettingsManager.getInstance();
	}

	private void initWidget() {
		// Inflated again on each show, so the quoted text reflects the latest setmDictItemContent;
		// a null entry appears as the word null inside the quotes.
		mDialogView = inflater.inflate(R.layout.user_dict_edit_dialog_view, null);

		((TextView)mDialogView.findViewById(R.id.textViewDictItem)).setText("“" + mDictItemContent + "”");
	}

	private void initDialog(View v) {
		AlertDialog.Builder builder;
		// The Builder constructor that takes a theme exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		} else {
			builder = new AlertDialog.Builder(mContext);
		}

		// The dialog needs the parent view's window token
		if (parentView == null || parentView.getWindowToken() == null) {
			// With mDialog null, show skips display.
			mDialog = null;
			return;
		}

		builder.setView(v);
		builder.setTitle(mContext.getString(R.string.user_dict_dialog_delete_title));

		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, this);
		builder.setPositiveButton(R.string.delete, this);
		mDialog = builder.create();

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Using the parent's token with the attached-dialog type places the dialog over that
		// window, dimmed behind at 0.6, and FLAG_ALT_FOCUSABLE_IM inverts how the window interacts
		// with the input method.
		lp.token = parentView.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		lp.dimAmount = 0.6f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public void setmDictItemContent(String mDictItemContent) {
		this.mDictItemContent = mDictItemContent;
	}

	public void setCommitTextId(int commitTextId) {
		this.commitTextId = commitTextId;
	}

	/**
	 * 显示对话框
	 */
	public void show() {

		initWidget();
		initDialog(mDialogView);

		if (null != mDialog) {
			mDialog.show();
		}
	}

	/**
	 * 隐藏对话框
	 */
	public void hide() {
		// Does nothing when show never built a dialog or the dialog is already closed.
		if (null != mDialog && mDialog.isShowing())
			mDialog.dismiss();
	}


	public View getParentView() {
		return parentView;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is -1 for the positive Delete button and -2 for the negative Cancel button, the
		// values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		switch (which) {
			case -1:
				skinComponents.getViewConfig().getSession().encodeKey(2,
						185, commitTextId, 0, -1);
				skinComponents.getMessageHandler().handleCallback(1019, 7, 0);
				skinComponents.getMessageHandler().handleCallback(1018, 7,
						0);
				break;
			case -2:
				dialog.cancel();
				break;
			default:
				break;
		}
	}
}
