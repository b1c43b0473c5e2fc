/*
 * Feeds a list of catalog tree nodes into a list view, drawing catalog nodes and other nodes with
 * two different row layouts. Both row kinds show a name and a count. Catalogs use their own desc
 * and count, while other nodes read name and entry count from their info.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dict.CatalogType;

import java.util.List;

public class CategoryDictAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TreeNode> mCateLogs;

	public CategoryDictAdapter(Context context, List<TreeNode> catalogList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mCateLogs = catalogList;
	}

	@Override
	public int getCount() {
		return mCateLogs == null ? 0 : mCateLogs.size();
	}

	@Override
	public Object getItem(int position) {
		if (mCateLogs == null) {
			return "";
		} else {
			// Catalog nodes are labelled by desc, all other nodes by info.name.
			return mCateLogs.get(position).type == CatalogType.TYPE_CATALOG ? mCateLogs
					.get(position).desc
					: mCateLogs.get(position).info.name;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is for catalog rows and 1 for the rest. This must agree with the branch in
		// getView, so that a recycled convertView always has the layout that branch inflates.
		return mCateLogs.get(position).type == CatalogType.TYPE_CATALOG ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mCateLogs.get(position).type == CatalogType.TYPE_CATALOG) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cate_dict_cata_row,
						null);
			}
			TextView itemName = (TextView) convertView.findViewById(R.id.name);
			TextView itemCount = (TextView) convertView
					.findViewById(R.id.citiao);
			itemName.setText(mCateLogs.get(position).desc);
			itemCount.setText(String.valueOf(mCateLogs.get(position).count));
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cate_dict_row, null);
			}
			TextView itemName = (TextView) convertView.findViewById(R.id.name);
			TextView itemCount = (TextView) convertView
					.findViewById(R.id.citiao);
			itemName.setText(mCateLogs.get(position).info.name);
			// For non-catalog rows the entry count is prefixed with the cate_total_title string.
			itemCount.setText(mContext.getString(R.string.cate_total_title)
					+ String.valueOf(mCateLogs.get(position).info.entryCount));
		}

		return convertView;
	}

}
