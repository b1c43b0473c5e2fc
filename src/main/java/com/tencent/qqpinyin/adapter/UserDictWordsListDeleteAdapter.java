/*
 * Shows the same row layout as the words list, with phrase, optional phonic line and a checkbox
 * whose state comes from a parallel Boolean list. Unlike that list it does no bounds checks, so
 * every position must be valid in both lists.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDictItem;

import java.util.ArrayList;
import java.util.List;

public class UserDictWordsListDeleteAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private List mWordsList = null;
	private List mIsSelected = null;
	private CompoundButton.OnCheckedChangeListener listener = null;

	public UserDictWordsListDeleteAdapter(Context mcont, CompoundButton.OnCheckedChangeListener longListener, List wordlist,
			List checkboxisselected) {
		mContext = mcont;
		mWordsList = wordlist;
		listener = longListener;
		if (mWordsList == null)
			mWordsList = new ArrayList();
		mIsSelected = checkboxisselected;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return mWordsList.size();
	}

	@Override
	public Object getItem(int position) {

		// An invalid position throws IndexOutOfBoundsException, including any position on an empty
		// list.
		return mWordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.userdict_detail_item_layout, null);
			holder = new ViewHolder();
			holder.itemWords = (TextView) convertview.findViewById(R.id.userdict_detail_item_words);
			holder.itemPY = (TextView) convertview.findViewById(R.id.userdict_detail_py);
			holder.itemCheck = (CheckBox) convertview.findViewById(R.id.userdict_detail_item_checkbox);
			// The listener stays attached on reused rows, so setChecked below fires it whenever
			// the state changes.
			holder.itemCheck.setOnCheckedChangeListener(listener);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		holder.itemWords.setText(((IMDictItem) mWordsList.get(position)).szPhraseString);
		// A null or empty phonic string hides the second line.
		if (TextUtils.isEmpty(((IMDictItem) mWordsList.get(position)).szPhonicString)) {
			holder.itemPY.setVisibility(View.GONE);
		} else {
			holder.itemPY.setVisibility(View.VISIBLE);
			holder.itemPY.setText(((IMDictItem) mWordsList.get(position)).szPhonicString);
		}
		// mIsSelected needs an entry for each word; a shorter list throws, and a null entry throws
		// on unboxing.
		holder.itemCheck.setChecked((Boolean) (mIsSelected.get(position)));
		return convertview;
	}

	public final class ViewHolder {
		public TextView itemWords = null;
		public TextView itemPY = null;
		public CheckBox itemCheck = null;
	}

}
