/*
 * Backs a multi-select list of ClipItem rows. It keeps its own copy of the items plus two lists of
 * row positions: one for selected rows and one for rows marked through addAlarmState. getView
 * reads both lists to pick each row's check image and background, and each change to them calls
 * notifyDataSetChanged so the list redraws.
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

public class SelectLocalClipAdapter  extends BaseAdapter {
	
    private LayoutInflater mInflater;
    
    private Context context;
    
	/**
	 * A private copy: the caller's list is only copied from, so later edits to it do not show
	 * until refreshData.
	 */
	private List<ClipItem> mDataArray;
	/**
	 * Holds positions, not items. Both position lists index into mDataArray, and refreshData does
	 * not clear them, so afterwards they refer to whatever item sits at the same index.
	 */
	private List<Integer> mSelectArray;
	private List<Integer> mContainsEmojiArray;

	/**
	 * A null or empty list gives an empty adapter.
	 */
	public SelectLocalClipAdapter(Context context,List<ClipItem> dataArray) {
		this.context = context;
		mDataArray = new ArrayList<ClipItem>();
		if(dataArray != null && !dataArray.isEmpty()) {
			mDataArray.addAll(dataArray);
		}
        mInflater = LayoutInflater.from(context);
        mSelectArray = new ArrayList<Integer>();
        mContainsEmojiArray = new ArrayList<Integer>();
    }

	@Override
	public int getCount() {
		return mDataArray.size();
	}
	
	public void refreshData(List<ClipItem> list) {
		mDataArray.clear();
		if(list != null && !list.isEmpty()) {
			mDataArray.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		if(position >= 0 && position < mDataArray.size()) {
			return mDataArray.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id; out-of-range positions get 0.
		if(position >= 0 && position < mDataArray.size()) {
			return position;
		}
		return 0;
	}
	
	public void setSelectState(int position) {
		// Adding a position that is already selected does nothing, so the list holds no
		// duplicates.
		if(!mSelectArray.contains(position)) {
			mSelectArray.add(position);
			this.notifyDataSetChanged();
		}
	}
	
	public void cancelSelectState(int position) {
		if(mSelectArray.contains(position)) {
			// Integer.valueOf makes remove drop the matching value; remove(int) would drop the
			// element at that index instead. Deselecting a row also clears its mark.
			mSelectArray.remove(Integer.valueOf(position));
			if(mContainsEmojiArray.contains(position)){
				mContainsEmojiArray.remove(Integer.valueOf(position));
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Selects every current row, 0 to size-1; marked rows keep their mark.
	 */
	public void setAllSelectState() {
		mSelectArray.clear();
		for(int i = 0; i < mDataArray.size(); ++i) {
			mSelectArray.add(i);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Finds the row with indexOf, which uses ClipItem's equals and takes the first match; an item
	 * that is not in the list or is already marked changes nothing.
	 */
	public void addAlarmState(ClipItem item)
	{
		if(item == null)
		{
			return ;
		}
		int position = mDataArray.indexOf(item);
		if(position != -1 && !mContainsEmojiArray.contains(position))
		{
			mContainsEmojiArray.add(position);
			this.notifyDataSetChanged();
		}
	}
	
	public void resetSelectState() {
		mSelectArray.clear();
		mContainsEmojiArray.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Out-of-range positions return null instead of a row view.
		if(mDataArray!=null&&!mDataArray.isEmpty()&&position>=0&&position<mDataArray.size()) {
			
			ClipItem item = mDataArray.get(position);
			// Rows with an empty time or content text render as a bare View with no tag, so when
			// that view is recycled the check below inflates a fresh row.
			if("".equals(item.timeText)||"".equals(item.content)) {
				return new View(context);
			}
			
			ViewHolder holder;
			// Reuses a recycled row only if it carries a ViewHolder.
			if(convertView==null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_select_local_clip, null);
				holder.cloudMarkImage = (ImageView)convertView.findViewById(R.id.select_local_cloud_mark);
				holder.contentText = (TextView)convertView.findViewById(
						R.id.select_local_clip_content);
				holder.timeText = (TextView)convertView.findViewById(
						R.id.select_local_clip_time);
				holder.selectAllImage = (ImageView)convertView.findViewById(
						R.id.select_local_clip_selectall_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			if(item.uploaded==true) {
				holder.cloudMarkImage.setVisibility(View.VISIBLE);
			} else {
				holder.cloudMarkImage.setVisibility(View.GONE);
			}
			holder.timeText.setText(item.timeText);
			holder.contentText.setText(item.content);
			
			if(!mSelectArray.isEmpty() && mSelectArray.contains(position))
			{
				 
				 holder.selectAllImage.setImageResource(R.drawable.multi_select);
			}
			else
			{
				holder.selectAllImage.setImageResource(R.drawable.multi_unselect);
			}
			// Marked rows get the emoji background whether or not they are selected.
			if(mContainsEmojiArray.contains(position))
			{
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_select_local_clip_emoji_bg));
			}
			else
			{
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_select_clip_bg));
			} 
		} else {
			return null;
		}
		
		return convertView;
	}

    /**
     * Caches a row's four child views and is stored as that row's tag.
     */
    public final class ViewHolder{
    	public TextView timeText;
    	public TextView contentText;
    	public ImageView cloudMarkImage;
    	public ImageView selectAllImage;
    }
}
