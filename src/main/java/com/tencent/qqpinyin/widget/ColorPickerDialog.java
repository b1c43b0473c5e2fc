/*
 * Builds and shows an AlertDialog that lists the colors from the hw_color and hw_color_name array
 * resources in a ListView backed by HwColorAdapter. The adapter starts with mInitCheckedId
 * checked. Tapping a row toggles its radio button, passes the adapter's checked id to
 * OnColorChangedListener and dismisses the dialog, while the cancel button only cancels it.
 * mDialog and mAdapter are created inside show(), so each call builds a fresh dialog.
 */
package com.tencent.qqpinyin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.handwrite.HwColorAdapter;

public class ColorPickerDialog extends BaseCustomDialog {
	private AlertDialog mDialog;

	private Context mContext;
	private OnColorChangedListener mListener;
	private int mInitCheckedId;

	public interface OnColorChangedListener {
		void colorChanged(int id);
	}

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initCheckedId) {
		super(context);

		mContext = context;
		mListener = listener;
		mInitCheckedId = initCheckedId;
	}

	/**
	 * Created anew in each show(); the item click handler reads the checked id from it after the
	 * toggle.
	 */
	HwColorAdapter mAdapter;

	@Override
	public AlertDialog show() {
		int[] colors = QQPYInputMethodApplication.getApplictionContext().getResources()
				.getIntArray(R.array.hw_color);
		String[] names = QQPYInputMethodApplication.getApplictionContext().getResources()
				.getStringArray(R.array.hw_color_name);

		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hw_color_container,
				null);
		final ListView list = (ListView) contentLayout.findViewById(R.id.list);
		list.setFadingEdgeLength(0);
		mAdapter = new HwColorAdapter(list, mContext, mInitCheckedId, colors, names);

		list.setAdapter(mAdapter);
		// The dialog is kept in mDialog so the item click handler can dismiss it later.
		mDialog = create();
		mDialog.setView(contentLayout);
		mDialog.setTitle(mContext.getString(R.string.pick_color));
		mDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 @Override
		 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		 HwColorAdapter.ViewHolder holder = (HwColorAdapter.ViewHolder) arg1.getTag();
		 // Toggling comes before getCheckedId is read, so any change the toggle makes to the
		 // adapter is in the id passed to the listener.
		 holder.radioButton.toggle();
		 mListener.colorChanged(mAdapter.getCheckedId());
		 if (mDialog != null && mDialog.isShowing()) {
		 mDialog.dismiss();
		 }
		 }

		 });
		// On API level 20 and below, the line1 and line2 views of the layout are hidden.
		if (Build.VERSION.SDK_INT <= 20) {
			contentLayout.findViewById(R.id.line1).setVisibility(View.GONE);
			contentLayout.findViewById(R.id.line2).setVisibility(View.GONE);
		}
		mDialog.show();

		return mDialog;
	};

}
