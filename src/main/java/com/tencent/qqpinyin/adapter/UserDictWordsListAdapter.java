/*
 * Lists user dictionary entries (IMDictItem), each with its phrase, a second line for
 * szPhonicString when present, and a checkbox. Check states come from a parallel list of Booleans
 * at the same positions; the caller owns both lists and the check listener. Rows are filled only
 * when the position is valid in both lists.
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

public class UserDictWordsListAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private List mWordsList = null;
	private List mIsSelected = null;
	private CompoundButton.OnCheckedChangeListener listener = null;

	public UserDictWordsListAdapter(Context mcont, CompoundButton.OnCheckedChangeListener longListener, List wordlist,
			List checkboxisselected) {
		mContext = mcont;
		mWordsList = wordlist;
		listener = longListener;
		// A null word list becomes empty, so getCount returns 0; the selection list gets no such
		// default.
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
		// An empty list gives null, but an out-of-range position on a non-empty list still throws.
		if (mWordsList != null && mWordsList.size() > 0)
			return mWordsList.get(position);
		else
			return null;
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
			// The listener is attached once at inflation and stays on reused rows, so the
			// setChecked call below also fires it whenever the state changes.
			holder.itemCheck.setOnCheckedChangeListener(listener);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		// Outside either list's range the row is left unfilled, and a reused view keeps its
		// previous content.
		if (position >= 0 && position < mWordsList.size() && position >= 0 && position < mIsSelected.size()) {
			holder.itemWords.setText(((IMDictItem) mWordsList.get(position)).szPhraseString);
			// A null or empty phonic string hides the second line.
			if (TextUtils.isEmpty(((IMDictItem) mWordsList.get(position)).szPhonicString)) {
				holder.itemPY.setVisibility(View.GONE);
			} else {
				holder.itemPY.setVisibility(View.VISIBLE);
				holder.itemPY.setText(((IMDictItem) mWordsList.get(position)).szPhonicString);
			}

			// The Boolean is unboxed, so a null entry throws NullPointerException.
			holder.itemCheck.setChecked((Boolean) (mIsSelected.get(position)));
		}

		return convertview;
	}

	public final class ViewHolder {
		public TextView itemWords = null;
		public TextView itemPY = null;
		public CheckBox itemCheck = null;
	}

}
