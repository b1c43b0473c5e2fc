/*
 * Feeds a list view with a mix of catalog rows and dictionary rows taken from one CatalogItem
 * list, and picks the row layout and text by each item's type. getViewTypeCount and
 * getItemViewType split the rows into two view types. A recycled convertView therefore always
 * comes from the same layout that getView would inflate for that position.
 */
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
 * 目录与词库混合列表的适配器
 */
public class DictCataAdapter extends BaseAdapter {
	private List<CatalogItem> mCatalogs;
	private Context mContext;
	private LayoutInflater mInflater;

	public DictCataAdapter(Context context, List<CatalogItem> dicts) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCatalogs = dicts;
	}

	@Override
    public int getCount() {
		if (mCatalogs != null) {
			return mCatalogs.size();
		} else {
			return 0;
		}
	}

	@Override
    public Object getItem(int position) {
		Object object = null;
		if (mCatalogs != null) {
			// A catalog yields its own name and a dictionary the name in its DictInfo, so a
			// TYPE_DICT item needs a non-null info; any other type gives "".
			if (mCatalogs.get(position).type == CatalogType.TYPE_CATALOG) {
				object = mCatalogs.get(position).name;
			} else if (mCatalogs.get(position).type == CatalogType.TYPE_DICT) {
				object = mCatalogs.get(position).info.name;
			} else {
				object = "";
			}
		} else {
			object = "";
		}
		return object;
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
		// Any type other than TYPE_CATALOG counts as view type 1, matching the else branch of
		// getView.
		return mCatalogs.get(position).type == CatalogType.TYPE_CATALOG ? 0 : 1;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		if (mCatalogs.get(position).type == CatalogType.TYPE_CATALOG) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cate_dict_cata_row,
						null);
			}

			TextView tvName = (TextView) convertView.findViewById(R.id.name);
			TextView tvCiTiao = (TextView) convertView.findViewById(R.id.citiao);

			tvName.setText(mCatalogs.get(position).name);
			tvCiTiao.setText(String.valueOf(mCatalogs.get(position).count));
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cate_dict_row, null);
			}

			TextView tvName = (TextView) convertView.findViewById(R.id.name);
			TextView tvCiTiao = (TextView) convertView.findViewById(R.id.citiao);

			tvName.setText(mCatalogs.get(position).info.name);
			// Label and count are concatenated, e.g. a wordCount of 120 is appended as "120" right
			// after the label text.
			tvCiTiao.setText(mContext.getString(R.string.cate_total_title) +
					mCatalogs.get(position).info.wordCount);
		}
		return convertView;
	}
}
