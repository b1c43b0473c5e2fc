package com.tencent.qqpinyin.dict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.List;

/**
 *  词库列表适配器
 */
public class DictItemAdapter extends BaseAdapter {
	/**
	 * Flat list of dictionaries; every item must carry a non-null info.
	 */
	private List<CatalogItem> mDicts;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public DictItemAdapter(Context context, List<CatalogItem> dicts) {
		mInflater = LayoutInflater.from(context);
		mDicts = dicts;
		mContext = context;
	}

	@Override
    public int getCount() {
		if(mDicts != null) {
			return mDicts.size();
		} else {
			return 0;
		}
	}

	@Override
    public Object getItem(int position) {
		// Returns null for a null list, where DictCataAdapter returns "".
		if(mDicts != null) {
			return mDicts.get(position).info.name;
		} else {
			return null;
		}
		
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// One row layout only, so any recycled view can be reused as is.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cate_dict_row, null);
		}

		TextView tvName = (TextView) convertView.findViewById(R.id.name);
		TextView tvCiTiao = (TextView) convertView.findViewById(R.id.citiao);

		tvName.setText(mDicts.get(position).info.name);
		// The title and count are concatenated directly, e.g. the title followed by 1200.
		tvCiTiao.setText(mContext.getString(R.string.cate_total_title) + mDicts.get(position).info.wordCount);

		return convertView;
	}
}
