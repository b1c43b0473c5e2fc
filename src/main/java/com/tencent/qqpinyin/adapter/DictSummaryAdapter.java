/*
 * Shows one row per dictionary loaded in DictManager, with its name and word count.
 * notifyDataSetChanged rebuilds the backing list from DictManager before signalling observers, so
 * callers refresh the rows by calling it rather than by editing the list. Rows keep their text
 * views in a ViewHolder tag.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dict.DictManager;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.settings.DictSummary;

import java.util.List;

public class DictSummaryAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<DictSummary> mCataDictList;

    public DictSummaryAdapter(Context context, List<DictSummary> cataDictList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list must be non-null: getCount and notifyDataSetChanged use it without a check.
        mCataDictList = cataDictList;
    }

    @Override
    public void notifyDataSetChanged() {

        final int dictCount = DictManager.getInstance(mContext).getDictCount();
        // The list given to the constructor is cleared and refilled in place, so the caller's list
        // object changes too.
        mCataDictList.clear();
        for (int i = 0; i < dictCount; i++) {
            IMDict dict = DictManager.getInstance(mContext).getDict(i);
            DictSummary forDict = new DictSummary();
            // value carries the dictionary name and time carries its item count, which is how
            // getView displays them.
            forDict.value = dict.dictName;
            forDict.time = dict.dictItemNum;
            mCataDictList.add(forDict);
        }
        // super runs last so observers see the fully rebuilt list.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCataDictList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCataDictList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cate_dict_row, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.citiao);
            // The holder is kept as the tag so a recycled row skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(mCataDictList.get(position).value);
        holder.countView.setText(mContext.getString(R.string.category_detail_dict_word_number)
                + String.valueOf(mCataDictList.get(position).time));

        return convertView;
    }

    public final class ViewHolder {
        public TextView nameView = null;

        public TextView countView = null;
    }
}
