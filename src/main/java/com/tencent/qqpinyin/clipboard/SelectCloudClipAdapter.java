/*
 * List adapter that shows each clip row with a 1-based index, time text, content and a tick icon.
 * It keeps its own copy of the data and tracks selection as row positions rather than items, so
 * callers reset the selection whenever the data changes order or size.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCloudClipAdapter extends BaseAdapter {
    /**
     * Own copy of the rows; refreshData replaces its contents.
     */
    private List<ClipItem> mDataArray = new ArrayList<ClipItem>();
    private LayoutInflater mInflater;
    /**
     * Ticked row positions; they are not adjusted when refreshData changes the data.
     */
    private List<Integer> mSelectArray;

    public SelectCloudClipAdapter(Context context, List<ClipItem> data) {
        // Null or empty data leaves the list empty.
        if (data != null && !data.isEmpty()){
            mDataArray.addAll(data);
        }
        mInflater = LayoutInflater.from(context);
        mSelectArray = new ArrayList<Integer>();

    }

    @Override
    public int getCount() {
        return mDataArray.size();
    }

    public void refreshData(List<ClipItem> data){
        mDataArray.clear();
        mDataArray.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        if(position>=0&&position<mDataArray.size())
            return mDataArray.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; an out-of-range position gives 0.
        if(position>=0&&position<mDataArray.size())
            return position;
        else
            return 0;
    }

    public void setSelectState(int position) {
        // A duplicate tick is ignored, and the view is redrawn only when something changes.
        if (!mSelectArray.contains(position)) {
            mSelectArray.add(position);
            this.notifyDataSetChanged();
        }
    }

    public void cancelSelectState(int position) {
        if (mSelectArray.contains(position)) {
            // Integer.valueOf makes remove match by value; remove(int) would instead drop the
            // entry at that index.
            mSelectArray.remove(Integer.valueOf(position));
            this.notifyDataSetChanged();
        }
    }

    /**
     * Ticks every current position, from 0 to size minus 1.
     */
    public void setAllSelectState() {
        mSelectArray.clear();
        for(int i=0;i<mDataArray.size();i++){
            mSelectArray.add(i);
        }
        this.notifyDataSetChanged();
    }

    public void resetSelectState()
    {
        //所有选择状态复位
        mSelectArray.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions and an empty list return no view.
        if(mDataArray==null||mDataArray.isEmpty()||position<0||position>=mDataArray.size())
            return null;

        ViewHolder holder = null;
        ClipItem item = mDataArray.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root drops the layout attributes of the row's root element.
            convertView = mInflater.inflate(R.layout.item_select_cloud_clip,
                    null);
            holder.contentView = (TextView) convertView.findViewById(R.id.select_cloud_clip_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.select_cloud_clip_time);
            holder.indexView = (TextView) convertView.findViewById(R.id.select_cloud_clip_index);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_cloud_clip_selectall_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The shown index is 1-based, so position 0 shows 1.
        holder.indexView.setText(String.valueOf(position + 1));
        holder.timeView.setText( item.timeText);
        holder.contentView.setText(item.content);
        // Views are recycled, so the icon is set in both branches to clear any state left from
        // another row.
        if(!mSelectArray.isEmpty()&&mSelectArray.contains(position)){
        	holder.selectIcon.setImageResource(R.drawable.multi_select);
        }else{
        	holder.selectIcon.setImageResource(R.drawable.multi_unselect);
        }
        return convertView;
    }
    /**
     * Holds a row's child views so findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {
        public TextView contentView;
        public TextView timeView;
        public TextView indexView;
        public ImageView selectIcon;
    }

}
