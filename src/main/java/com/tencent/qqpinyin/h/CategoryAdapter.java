package com.tencent.qqpinyin.h;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Lists the skin categories of the older skin download screen: each entry is a map with the
 * category's "Name" and its skin count "Number".
 */
public class CategoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Map<String, String>> categories;

    public CategoryAdapter(Context context, List<Map<String, String>> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Map<String, String> category = categories.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(category.get("Name"));
        ((TextView) view.findViewById(android.R.id.text2)).setText(category.get("Number"));
        return view;
    }

    /** Drops the list; the adapter shows nothing afterwards. */
    public void release() {
        categories = null;
        notifyDataSetChanged();
    }
}
