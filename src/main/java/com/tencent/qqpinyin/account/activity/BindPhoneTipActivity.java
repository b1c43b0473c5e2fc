/*
 * Shows one alert dialog picked by the integer extra "dialogType" and finishes the activity once
 * it closes. Type 0 shows the caller's "msg" text with a single button that reports a cancelled
 * bind (code -1) to AccountBindHelper. Type 1 shows a fixed bind-error text, and its two buttons
 * answer AccountBindHelper's pending callback with false or true. Any other type finishes at once,
 * and for both dialogs every dismissal also reaches an on-dismiss listener that finishes the
 * activity.
 */
package com.tencent.qqpinyin.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.AccountBindHelper;
import com.tencent.qqpinyin.common.api.view.CustomDialogBuilder;

/**
 * 类说明：根据 dialogType 显示绑定手机相关的提示对话框
 */
public class BindPhoneTipActivity extends Activity {
	/**
	 * Held so the anonymous listeners can resolve strings and reach AccountBindHelper through the
	 * activity.
	 */
	Context context;
	int dialogType;
	String message;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing extra reads as 0, so an intent with no type shows the single-button tip
		// dialog.
		dialogType = getIntent().getIntExtra("dialogType", 0);
		message = getIntent().getStringExtra("msg");
		context = this;

		if (dialogType == 0) {
			showTipDialog(message);
		} else if (dialogType == 1) {
			showConfirmDialog(message);
		} else {
			finish();
		}
	}
	private void showTipDialog(String msg) {
		final CustomDialogBuilder dialog = new CustomDialogBuilder(context);
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The failure is reported before finishing so the bind flow learns the outcome; a
				// dismissal that bypasses this button reaches only the dismiss listener, which
				// finishes without reporting.
				AccountBindHelper.getInstance(context).onBindFail(-1,"用户取消");
				BindPhoneTipActivity.this.finish();
			}
		};
		dialog.setButton(context.getString(R.string.account_i_kown), l);
		dialog.setButtonTextColor(0xFF2C95FF, 0);
		dialog.setTitleAndMessage(context.getString(R.string.account_alert), msg);
		dialog.setGravity(3);
		Dialog d = dialog.show();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				BindPhoneTipActivity.this.finish();
			}
		});
	}

	private void showConfirmDialog(String msg) {
		final CustomDialogBuilder dialog = new CustomDialogBuilder(context);
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The first button passed to setButtons answers the pending callback with false
				// and the second with true.
				AccountBindHelper.getInstance(context).notifyPendingCallback(
						false);
				BindPhoneTipActivity.this.finish();
			}
		};

		View.OnClickListener l1 = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountBindHelper.getInstance(context).notifyPendingCallback(
						true);
				dialog.dismiss();
				BindPhoneTipActivity.this.finish();
			}
		};

		dialog.setButtons(context.getString(R.string.account_thick_about), l,
				context.getString(R.string.account_ok), l1);
		dialog.setButtonTextColor(0xFF2C95FF, 1);
		dialog.setTitleAndMessage(context.getString(R.string.account_alert),
				context.getString(R.string.account_bind_error_30020));
		dialog.setGravity(3);
		Dialog d = dialog.show();
		// Finishing on any dismissal keeps the activity from staying open behind a closed dialog.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				BindPhoneTipActivity.this.finish();
			}
		});
	}

	public void onUserInteraction() {
		// Reports the interaction to SilentCallMonitor before the framework's default handling.
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
