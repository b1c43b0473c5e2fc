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
 * Lists downloadable skins of one category in the older skin download screen: each entry is a map
 * with "SkinName" (and "SkinID", "DownUrl"). It also keeps whether the screen may still load more
 * pages.
 */
public class SkinDownloadAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Map<String, String>> skins;
    private boolean moreEnabled = true;

    public SkinDownloadAdapter(Context context, List<Map<String, String>> skins) {
        this.inflater = LayoutInflater.from(context);
        this.skins = skins;
    }

    public void setMoreEnabled(boolean enabled) {
        moreEnabled = enabled;
    }

    public boolean isMoreEnabled() {
        return moreEnabled;
    }

    @Override
    public int getCount() {
        return skins == null ? 0 : skins.size();
    }

    @Override
    public Object getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(skins.get(position).get("SkinName"));
        return view;
    }

    /** Drops the list; the adapter shows nothing afterwards. */
    public void release() {
        skins = null;
        notifyDataSetChanged();
    }
}
