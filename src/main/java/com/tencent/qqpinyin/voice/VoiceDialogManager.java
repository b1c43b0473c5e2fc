/*
 * Builds and shows two voice-input dialogs attached to the keyboard window: a settings dialog with
 * three toggle rows and a row for further settings, and a language list. Both dialogs share the
 * dialog field and one click listener that switches on the id of the clicked view; opening either
 * one dismisses the other if it is showing. bindItem renders each DialogItem according to its
 * type. Toggle clicks write straight to SettingsManager or to the toolbar configuration and then
 * report a fixed row position to selectionCallback. A language click marks only that row as
 * checked and passes its index to languageCallback.
 */
package com.tencent.qqpinyin.voice;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.VoiceSettingActivity;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.toolbar.model.ToolbarManager;
import com.tencent.qqpinyin.widget.CustomDialog;

import java.util.ArrayList;

public final class VoiceDialogManager {
	/**
	 * type holds one of the TYPE_ constants and decides which child views bindItem shows for the
	 * item.
	 */
	final class DialogItem {
		String subTitle;

		boolean checked;

		String title;
		int type;

		DialogItem(String title, String subTitle, boolean checked, int type) {
			super();
			this.title = title;
			this.subTitle = subTitle;
			this.checked = checked;
			this.type = type;
		}

	}

	/**
	 * Renders the language rows; the click listener reads back the position stored as each row's
	 * tag to tell which language was chosen.
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<DialogItem> mDatas;

		public ListAdapter(Context context, ArrayList<DialogItem> list) {
			mDatas = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView, so each row
			// gets its own tag and listener.
			View v = mInflater.inflate(R.layout.voice_language_list_item, null);
			v.setTag(position);
			v.setOnClickListener(clickListener);
			bindItem(mDatas.get(position), v);
			return v;
		}

	}

	interface SelectionCallback {
		void onItemSelected(int position);
	}

	SkinHost skinProvider;
	boolean initialized = false;
	ArrayList<DialogItem> dialogItems;
	CustomDialog dialog;
	Context context;
	SelectionCallback selectionCallback;
	SelectionCallback languageCallback;
	ListAdapter languageAdapter;

	ArrayList<DialogItem> languageItems;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// The ids come from both dialog layouts, so this one listener serves every clickable
			// view in either dialog.
			switch (v.getId()) {
			case R.id.container:
			case R.id.cancel:
				if (dialog != null && dialog.isShowing()) {
					// Posting the dismissal to the decor view runs it on a later pass of the UI
					// thread, after the current click has been handled.
					dialog.getWindow().getDecorView().post(new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					});
				}
				break;
			case R.id.list_item_mode: {
				// The new value comes from the row's own CheckBox; the DialogItem is not updated,
				// since the items are rebuilt each time the dialog opens.
				CheckBox check = (CheckBox) v.findViewById(R.id.check);
				boolean checked = !check.isChecked();
				check.setChecked(checked);
				SettingsManager.getInstance().setVoiceLongText(checked);
				SettingsManager.getInstance().hasPendingWrites(1);
				// The positions reported (0, 1, 2 and 3) match each row's index in dialogItems.
				if (selectionCallback != null)
					selectionCallback.onItemSelected(0);
			}

				break;
			case R.id.list_item_whisper: {
				CheckBox check = (CheckBox) v.findViewById(R.id.check);
				boolean checked = !check.isChecked();
				check.setChecked(checked);
				SettingsManager.getInstance().setVoiceWhisper(checked);
				if (selectionCallback != null)
					selectionCallback.onItemSelected(2);
			}

				break;
			case R.id.list_item_set_to_bar: {
				CheckBox check = (CheckBox) v.findViewById(R.id.check);
				boolean checked = !check.isChecked();
				check.setChecked(checked);
				ArrayList<Integer> dest = new ArrayList<Integer>();
				// dest receives the current toolbar item ids, and the return value serves as the
				// position of the voice entry in dest, with -1 meaning it is absent.
				int index = VoiceSettingActivity.refreshToolbarItems(dest);
				if (checked) {
					// The entry is appended and saved only when it is missing, so repeated taps do
					// not add it twice; likewise it is removed only when present.
					if (index == -1) {
						dest.add(5);
						ToolbarManager.saveItemIds(dest, SettingsManager.getInstance().getToolBarShowType());
					}
				} else {
					if (index != -1) {
						dest.remove(index);
						ToolbarManager.saveItemIds(dest, SettingsManager.getInstance().getToolBarShowType());
					}
				}
				// The toolbar is refreshed in both branches so it shows the saved list at once.
				VoiceDialogManager.this.skinProvider.getViewManager().getToolbar().refresh();
				if (selectionCallback != null)
					selectionCallback.onItemSelected(1);
			}

				break;
			case R.id.list_item_more_setting:
				// Unlike cancel, this dismisses at once rather than posting the dismissal.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (selectionCallback != null)
					selectionCallback.onItemSelected(3);
				break;
			case R.id.language_list_item:
				final int index = (Integer) v.getTag();
				// Works like radio buttons: only the tapped row stays checked, and
				// notifyDataSetChanged makes the list rebind its rows.
				for (int i = 0; i < languageItems.size(); i++) {
					if (i == index)
						languageItems.get(i).checked = true;
					else
						languageItems.get(i).checked = false;
				}
				languageAdapter.notifyDataSetChanged();
				if (languageCallback != null)
					languageCallback.onItemSelected(index);
				break;
			}
		}
	};
	/**
	 * The values stored in DialogItem.type; bindItem only touches the views belonging to the
	 * matching type, and all other children keep the visibility set in the layout.
	 */
	private static final int TYPE_LANGUAGE = 0;

	private static final int TYPE_MULTI = 1;

	private static final int TYPE_CLOSE = 2;

	private static final int TYPE_MORE = 3;

	VoiceDialogManager(Context context, SkinHost skinProvider) {
		this.context = context;
		this.skinProvider = skinProvider;
	}

	/**
	 * Every row view passed in must contain the views the item's type uses; a TYPE_MORE view must
	 * also be a LinearLayout because of the cast below.
	 */
	private static void bindItem(DialogItem item, View v) {
		CheckBox box = (CheckBox) v.findViewById(R.id.select);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView sub_title = (TextView) v.findViewById(R.id.sub_title);
		CheckBox check = (CheckBox) v.findViewById(R.id.check);
		View anchor = v.findViewById(R.id.anchor);
		int type = item.type;

		if (type == TYPE_CLOSE) {
			title.setVisibility(View.VISIBLE);
			sub_title.setVisibility(View.VISIBLE);
			title.setText(item.title);
			sub_title.setText(item.subTitle);
			anchor.setVisibility(View.VISIBLE);
		} else if (type == TYPE_MULTI) {
			title.setVisibility(View.VISIBLE);
			sub_title.setVisibility(View.VISIBLE);
			title.setText(item.title);
			sub_title.setText(item.subTitle);
			check.setVisibility(View.VISIBLE);
			check.setChecked(item.checked);
		} else if (type == TYPE_LANGUAGE) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.title);
			box.setVisibility(View.VISIBLE);
			box.setChecked(item.checked);
		} else if (type == TYPE_MORE) {
			((LinearLayout) v).setGravity(Gravity.CENTER);
			ViewUtils.setBackgroundResource(v, R.drawable.list_item_bottom_bg);
			title.setVisibility(View.VISIBLE);
			// The label is fixed here and ignores item.title.
			title.setText("取消");
		}
	}

	/**
	 * Rebuilds the items from the current settings each time; the toolbar row starts checked when
	 * refreshToolbarItems finds the voice entry.
	 */
	public final Dialog showSettingDialog(SelectionCallback callback) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		selectionCallback = callback;
		LayoutInflater inflater = LayoutInflater.from(context);
		View mLayout = inflater.inflate(R.layout.voice_setting_dialog, null);
		View cancel = mLayout.findViewById(R.id.cancel);
		View longText = mLayout.findViewById(R.id.list_item_mode);
		View setToBar = mLayout.findViewById(R.id.list_item_set_to_bar);
		View whisper = mLayout.findViewById(R.id.list_item_whisper);
		View more = mLayout.findViewById(R.id.list_item_more_setting);
		View container = mLayout.findViewById(R.id.container);
		ViewUtils.setBackgroundResource(more, R.drawable.list_item_bottom_bg);

		int toolbarIndex = VoiceSettingActivity.refreshToolbarItems(null);
		dialogItems = new ArrayList<DialogItem>();
		dialogItems.add(new DialogItem("长文本模式", "不限时长，连续输入大段文字", SettingsManager.getInstance().isVoiceLongText(), TYPE_MULTI));
		dialogItems.add(new DialogItem("语音输入置顶到工具栏", "快捷输入，点一下就说", toolbarIndex != -1, TYPE_MULTI));
		dialogItems.add(new DialogItem("耳语识别", "轻声说话也能精确识别", SettingsManager.getInstance().isVoiceWhisper(), TYPE_MULTI));
		dialogItems.add(new DialogItem("更多语音设置", "标点设置、离线语音等", false, TYPE_CLOSE));

		bindItem(dialogItems.get(0), longText);
		bindItem(dialogItems.get(1), setToBar);
		bindItem(dialogItems.get(2), whisper);
		bindItem(dialogItems.get(3), more);

		longText.setOnClickListener(clickListener);
		setToBar.setOnClickListener(clickListener);
		whisper.setOnClickListener(clickListener);
		more.setOnClickListener(clickListener);
		container.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);

		int area = SettingsManager.getInstance().getVoiceArea2();
		// For voice area values 1, 2 and 4 the long-text row is dimmed and disabled, so its clicks
		// never reach the listener.
		if (area == 1 || area == 4 || area == 2) {
			TextView title = (TextView) longText.findViewById(R.id.title);
			TextView sub_title = (TextView) longText.findViewById(R.id.sub_title);
			CheckBox check = (CheckBox) longText.findViewById(R.id.check);

			title.setAlpha(0.4f);
			sub_title.setAlpha(0.4f);
			check.setAlpha(0.2f);
			longText.setEnabled(false);
		}

		// The dialog uses the keyboard view's window token, so the keyboard view has to be
		// attached to a window when this runs.
		dialog = new CustomDialog(context, skinProvider.getViewManager().getKeyboardView().getWindowToken());
		dialog.setContentView(mLayout);
		dialog.show();

		return dialog;
	}

	public final Dialog showLanguageDialog(SelectionCallback callback) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		languageCallback = callback;
		LayoutInflater inflater = LayoutInflater.from(context);

		View mLayout = inflater.inflate(R.layout.voice_select_language, null);

		ListView select_list = (ListView) mLayout.findViewById(R.id.list);
		View container = mLayout.findViewById(R.id.container);
		container.setOnClickListener(clickListener);

		View languageCancelView = mLayout.findViewById(R.id.cancel);
		languageCancelView.setOnClickListener(clickListener);

		int area = SettingsManager.getInstance().getVoiceArea2();

		languageItems = new ArrayList<DialogItem>();
		String tyoes[] = { "普通话", "粤语", "英语", "同声传译（中译英）", "同声传译（英译中）" };
		for (int i = 0; i < tyoes.length; i++) {
			// The language whose index equals the stored voice area starts checked; for an area
			// outside 0 to 4, no row is checked.
			boolean checked = area == i;
			languageItems.add(new DialogItem(tyoes[i], "", checked, TYPE_LANGUAGE));
		}
		languageAdapter = new ListAdapter(context, languageItems);
		select_list.setAdapter(languageAdapter);
		// The cancel view is styled as a TYPE_MORE item, so that view must be a LinearLayout.
		bindItem(new DialogItem("取消", "", false, TYPE_MORE), languageCancelView);

		dialog = new CustomDialog(context, skinProvider.getViewManager().getKeyboardView().getWindowToken());
		dialog.setContentView(mLayout);
		dialog.show();

		return dialog;
	}

}
