/*
 * Builds and shows a dialog listing the contact entries found for one name. The user ticks
 * entries, and the ticked rows are committed as text through the host's composer. Callers call
 * setName, then loadContacts, which looks up the name's phones in ContactPhoneStore and queries
 * contact groups for them. Then they call setAnchorView and showDialog. checkedCount follows
 * checkbox toggles and enables or disables the Insert button. selectMode decides whether the typed
 * name is deleted before the text is inserted.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class ContactSelectDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Context context = null;
	private SkinHost host = null;

	private View dialogView = null;
	private LayoutInflater inflater = null;

	/**
	 * Supplies the window token the dialog attaches to. No dialog is shown unless this view is on
	 * screen.
	 */
	private View anchorView = null;

	private String name = null;
	private List<ContactGroup> groups = new ArrayList<ContactGroup>();

	/**
	 * Starts at 1 in showDialog because the adapter preselects the first entry.
	 */
	private int checkedCount = 0;

	private AlertDialog dialog = null;
	private LinearLayout listContainer = null;

	/**
	 * When false, pressing Insert first deletes name.length() characters before the cursor.
	 */
	private boolean selectMode = true;

	public ContactSelectDialog(SkinHost skinHost) {
		host = skinHost;
		context = skinHost.getRenderContext().getInputService();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final boolean isEmpty() {
		// Checks only the first group, so later non-empty groups do not make this false.
		return groups.size() <= 0 || groups.get(0).getContactCount() <= 0;
	}

	public final void setSelectMode(boolean mode) {
		selectMode = mode;
	}

	public final void loadContacts() {
		if (groups != null) {
			groups.clear();
		}

		// Uses whatever name was last set, so setName must come before this call.
		String[] phones = ContactPhoneStore.getInstance().getPhones(name);
		groups = ContactsQuery.queryGroups(context, phones);
	}

	public final void setAnchorView(View view) {
		anchorView = view;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void showDialog() {
		dialogView = inflater.inflate(R.layout.contact_info_dialog, null);
		listContainer = (LinearLayout) dialogView.findViewById(R.id.contact_info_list);
		listContainer.removeAllViews();

		checkedCount = 1;
		List<ContactInfo> cis = new ArrayList<ContactInfo>();
		ContactInfo ci;
		for (int j = 0; groups != null && j < groups.size(); j++) {
			ContactGroup cgs = groups.get(j);

			for (int i = 0; cgs != null && i < cgs.getContactCount(); i++) {
				ci = cgs.getContact(i);
				ci.setGroupName(cgs.getName());
				// Marks the first entry of each group as a header only when there are several
				// groups, e.g. groups of 3 and 2 contacts put headers on rows 0 and 3.
				if (groups.size() > 1 && i == 0) {
					ci.setShowHeader(true);
				} else {
					ci.setShowHeader(false);
				}
				cis.add(ci);
			}
		}

		ListView lv = new ContactListView(context);
		ContactListViewAdapter adapter = new ContactListViewAdapter(cis, this, context);
		adapter.setDefaultSelectFirst(true);

		lv.setCacheColorHint(0);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		listContainer.addView(lv);

		AlertDialog.Builder builder = null;
		// From API 11 the builder also takes a theme argument.
		if (Build.VERSION.SDK_INT >= 11) {
			builder = new AlertDialog.Builder(context, 5);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		// The dialog is built only when the anchor is on screen and has a window token. Otherwise
		// nothing new is created, and nothing is shown.
		dismissDialog();
		// Any earlier dialog is dismissed and dropped before a new one is built.
		dialog = null;
		if (anchorView != null && anchorView.isShown()) {
			final IBinder binder = anchorView.getWindowToken();
			if (binder != null) {
				builder.setView(dialogView);
				builder.setTitle(name);

				TextView titleView = new TextView(context);
				titleView.setTextSize(20);
				titleView.setGravity(Gravity.CENTER);
				titleView.setText(name);
				titleView.setPadding(0, 40, 0, 40);

				builder.setCustomTitle(titleView);

				builder.setNegativeButton(R.string.cancel, this);
				builder.setPositiveButton(R.string.insert, this);

				dialog = builder.create();
				final Window window = dialog.getWindow();
				android.view.WindowManager.LayoutParams lp = window.getAttributes();
				// Attaches the dialog to the anchor's window through its token, with the
				// background dimmed to 0.6.
				lp.token = binder;
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				lp.dimAmount = 0.6f;
				window.setAttributes(lp);
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			}
		}
		if (dialog != null) {
			// Sends two control messages to the host's event handler right before showing.
			host.getEventHandler().handleCtrlMessage(1013, 225, 50);
			host.getEventHandler().handleCtrlMessage(5034, 0, 0);
			dialog.show();
		}

	}

	public final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Reads only the list's current child views, so checked rows outside the visible range are not
	 * collected. Example: group Work with checked rows Mobile 123 and Home 456 gives "Work: Mobile
	 * 123 Home 456 ". The next group is preceded by "；". Returns "" when nothing is checked.
	 */
	private static String collectSelected(ListView lv) {
		StringBuffer data = new StringBuffer();

		int count = 0;
		View view = null;
		ContactListViewAdapter.ViewHolder holder = null;
		for (int i = 0, j = lv.getChildCount(); i < j; i++) {
			view = lv.getChildAt(i);
			holder = (ContactListViewAdapter.ViewHolder) view.getTag();
			if (holder != null && holder.checkBox.isChecked()) {
				// prefix the group name only once
				if (data.toString().indexOf(holder.multiNameView.getText().toString()) == -1) {
					if (count != 0) {
						data.append("；");
					}
					data.append(holder.multiNameView.getText()).append(": ");
				}
				data.append(holder.keyView.getText());
				data.append(" ");
				data.append(holder.valueView.getText());
				data.append(" ");
				count++;
			} else if (view instanceof TextView) {
				data.append(((TextView) view).getText());
				data.append(": ");
			}
		}

		return count > 0 ? data.toString() : "";
	}

	// 当点击对话框上的按钮时
	@Override
	public final void onClick(DialogInterface dia, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:// 取消
			(dia).cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:// 确定

			if (selectMode) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b55");
			} else {
				// Removes the typed name before inserting the contact text in its place.
				host.getRenderContext().deleteBeforeCursor(name.length());
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b76");
			}

			Composer composer = host.getRenderContext();
			StringBuffer data = new StringBuffer();
			String text = "";
			// Without a built list, an empty string is committed.
			if (listContainer == null) {
				text = "";
			} else {
				View view = listContainer.getChildAt(0);
				if (view instanceof ListView) {

					String vs = collectSelected((ListView) view);
					if (vs.length() > 0) {
						data.append(vs);
					}
				}
				// trim drops the trailing space added after each value.
				text = data.toString().trim();
			}
			composer.commitText(text);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			checkedCount++;
		} else {
			checkedCount--;
		}
		// Insert stays disabled while no entry is ticked.
		if (checkedCount <= 0 && dialog != null) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		} else {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view != null) {
			// Toggling the checkbox fires onCheckedChanged through the adapter, which was given
			// this object, and so keeps checkedCount in step.
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkBoxContactSelect);
			if (cb != null) {
				boolean sel = cb.isChecked();
				cb.setChecked(!sel);
			}
		}
	}

}
