/*
 * Shows dictionaries as rows of name and entry count. It reuses recycled rows but looks up their
 * text views again on each bind. getItem gives the dictionary name, or null when the list is null.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.DictListItem;

import java.util.List;

public class DictItemAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<DictListItem> mDicts;

    public DictItemAdapter(Context context, List<DictListItem> dictList) {
        mInflater = LayoutInflater.from(context);
        mDicts = dictList;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view, so getView is not asked for rows.
        return mDicts != null ? mDicts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDicts != null ? mDicts.get(position).dict.name : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cate_dict_row, null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        TextView tvCount = (TextView) convertView.findViewById(R.id.citiao);

        tvName.setText(mDicts.get(position).dict.name);
        // The cate_total_title string is followed directly by itemCount; for example, 350 entries
        // show the title followed by 350.
        tvCount.setText(mContext.getString(R.string.cate_total_title)
                + String.valueOf(mDicts.get(position).dict.itemCount));

        return convertView;
    }
}
