/*
 * Lists the user dictionary menu entries from the string array UserDictManageModelMenuItem, each
 * next to a word count from the int array given to the constructor. The number of rows comes from
 * the names array, and each count is read one index ahead of its row.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class UserDictManageMenuAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater;
	/**
	 * A single holder field is reassigned on every getView call rather than kept per row.
	 */
	private ViewHolder holder = null;
	private String[] menuItemNames = null;
	private int[] menuWordsCount = null;

	public UserDictManageMenuAdapter(Context content, int[] wordsCount) {
		mContext = content;
		menuWordsCount = wordsCount;
		inflater = LayoutInflater.from(mContext);
		menuItemNames = mContext.getResources().getStringArray(R.array.UserDictManageModelMenuItem);
	}

	@Override
	public int getCount() {

		// menuWordsCount needs at least one entry more than this, or the last row throws.
		return menuItemNames.length;
	}

	@Override
	public Object getItem(int position) {
		return menuItemNames[position];

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.userdict_manage_item_layout, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) convertView.findViewById(R.id.userdict_manage_item_name);
			holder.itemWordsCount = (TextView) convertView.findViewById(R.id.userdict_manage_item_wordsnumber);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itemName.setText(menuItemNames[position]);
		// Row position shows wordsCount[position + 1], so index 0 is never shown; row 0 shows
		// wordsCount[1], followed by the unit 条.
		holder.itemWordsCount.setText(String.format("%d条", menuWordsCount[position + 1]));

		return convertView;
	}

	public final class ViewHolder {
		public TextView itemName = null;
		public TextView itemWordsCount = null;
	}

}
