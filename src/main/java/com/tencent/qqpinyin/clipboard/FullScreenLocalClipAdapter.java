/*
 * Adapter for full-screen local clipboard entries that keeps its own copy of the items plus a
 * parallel list of their ids at the same indexes. Stuck entries are moved to the front by
 * stickTime, newest first, whenever the whole list is reloaded or an item is added. Each row
 * reports taps on its mark or content area to a ClipItemListener and records the tapped item.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenLocalClipAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ClipItem> list;
	private ArrayList<ClipItem> mTempArray;
	/**
	 * Holds item.id at the same index as each entry in list; add and remove change both lists
	 * together so the indexes stay aligned.
	 */
	private ArrayList<Integer> mIdArray;
	private Context context;
	private ClipItem mClickData = null;
	
	public FullScreenLocalClipAdapter(Context context, List<ClipItem> items) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<ClipItem>();
		mTempArray = new ArrayList<ClipItem>();
		mIdArray = new ArrayList<Integer>();
		
		if (items != null && !items.isEmpty())
			list.addAll(items);
		resetIndex();
	}
	
	private void resetIdArray() {
		mIdArray.clear();
		if (list.isEmpty())
			return;
		
		for (ClipItem item : list) {
			mIdArray.add(item.id);
		}
	}
	
	public void setListener(ClipItemListener listener) {
		mListener = listener;
	}
	
	/**
	 * The entries are copied, then re-sorted so stuck ones lead, before the list view is told to
	 * redraw.
	 */
	public void refreshData(List<ClipItem> items) {
		list.clear();
		list.addAll(items);
		resetIndex();
		notifyDataSetChanged();
	}
	
	public void addData(ClipItem item) {
		add(item);
		resetIndex();
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts without re-sorting, so the caller chooses the final position.
	 */
	private void add(int pos, ClipItem item) {
		list.add(pos, item);
		mIdArray.add(pos, item.id);
	}
	
	private void add(ClipItem item) {
		list.add(item);
		mIdArray.add(item.id);
	}
	
	/**
	 * An item is first matched by equals; failing that, it is matched by id, as in the id array.
	 * The method returns false only when neither match is found.
	 */
	private boolean remove(ClipItem item) {
		int idx = list.indexOf(item);
		if (idx >= 0) {
			list.remove(idx);
			mIdArray.remove(idx);
		} else {
			int pos = mIdArray.indexOf(item.id);
			if (pos < 0 || pos >= mIdArray.size())
				return false;
			
			if (pos < list.size())
				list.remove(pos);//通过索引移除
			
			mIdArray.remove(pos);
		}
		return true;
	}
	
	/**
	 * Each stuck entry, in list order, is taken out and reinserted before the first entry that is
	 * not stuck with a stickTime at least as large. Example: [A, B(stuck, 5), C(stuck, 9)] becomes
	 * [B, A, C], then [C, B, A]. Entries that are not stuck keep their relative order.
	 */
	private void resetIndex() {
		if (list.isEmpty())
			return;
		
		mTempArray.clear();
		mTempArray.addAll(list);
		for (ClipItem data : list) {
			if (data.stuck) {//假设为置顶
				int pos = 0;
				mTempArray.remove(data);//删除满足置顶的条目
				for (; pos < mTempArray.size(); pos++) {//取出新的所有集合，遍历
					ClipItem item = mTempArray.get(pos);//条目
					if (item.stuck && (item.stickTime >= data.stickTime))//假设更新时间最新
						continue;
					else
						break;
				}
				mTempArray.add(pos, data);//将最新的条目顶置,别的置顶的条目往后排
			}
		}	
		list.clear();
		list.addAll(mTempArray);
		resetIdArray();
	}
	
	/**
	 * The entry is moved to index 0, ahead of every other stuck entry, with no re-sort and no
	 * change to stickTime.
	 */
	public void stickData(ClipItem item) {
		if (item == null)
			return;
		
		remove(item);
		item.stuck = true;
		add(0, item);
		notifyDataSetChanged();
	}
	
	/**
	 * The entry is reinserted before the first non-stuck entry with a larger sortIndex. Example:
	 * for [S, N(2), N(5), N(8)] and an item with sortIndex 6, the loop stops at index 3 and the
	 * item is placed before N(8).
	 */
	public void removeStickData(ClipItem item) {
		if (item == null)
			return;
		
		remove(item);
		item.stuck = false;
		int pos = 0;
		for (; pos < list.size(); pos++) {
			ClipItem data = list.get(pos);
			if (data.stuck) {
				continue;
			} else {
				if (data.sortIndex > item.sortIndex)
					break;
				else
					continue;
			}
		}
		add(pos, item);
		notifyDataSetChanged();
	}
	
	public void removeData(ClipItem data) {
		if (remove(data))
			notifyDataSetChanged();
	}
	
	/**
	 * The item is marked uploaded even when it is not found in the list, so the flag changes
	 * although nothing is redrawn.
	 */
	public void updateData(ClipItem item) {
		if (item == null)
			return;
		
		int pos = list.indexOf(item);
		item.uploaded = true;
		if (pos >= list.size() || pos < 0)
			return;
		list.set(pos, item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return ((list == null || list.isEmpty()) ? 0 : list.size());
	}
	
	@Override
	public boolean isEmpty() {
		if (list == null)
			return true;
		return list.isEmpty();
	}

	@Override
	public Object getItem(int pos) {
		if (pos >= list.size() || pos < 0)
			return null;
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		if (pos >= list.size() || pos < 0)
			return -1;
		// The position itself serves as the id, so ids change whenever entries move.
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (list == null ||list.isEmpty())
			return null;
		
		if (pos < 0 || pos >= list.size()) {
			return null;
		}
		
		final ClipItem item = list.get(pos);
		// An entry with empty time or content gets a blank untagged View; on later reuse the
		// instanceof check fails for it, so a real row is inflated.
		if ("".equals(item.timeText) || "".equals(item.content))
			return new View(context);
		
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.item_local_clip_full_screen, null);  
			holder.stickIcon = convertView.findViewById(R.id.full_screen_local_clip_stick_img);
			holder.timeText = (TextView) convertView.findViewById(R.id.full_screen_local_clip_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.full_screen_local_clip_content);
			holder.contentLayout = convertView.findViewById(R.id.full_screen_local_clip_content_layout);
			holder.markIcon = (ImageView) convertView.findViewById(R.id.full_screen_local_clip_mark);
			holder.markLayout = convertView.findViewById(R.id.full_screen_local_clip_mark_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps space for the icon, so rows stay aligned.
		if (item.stuck)
			holder.stickIcon.setVisibility(View.VISIBLE);
		else
			holder.stickIcon.setVisibility(View.INVISIBLE);
		holder.timeText.setText(item.timeText);
		holder.contentText.setText(item.content);
		if (item.uploaded) {
			holder.markIcon.setImageResource(R.drawable.upload_local);
		} else {
			holder.markIcon.setImageResource(R.drawable.prepare_local);
		}
		
		// Listeners are set again on every bind so they capture this position's item, not the item
		// from a recycled row.
		holder.markLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (mListener != null) {
					mClickData = item;
					mListener.onMarkClick(item);
				}
			}
		});
		
		Drawable markBg = context.getResources().getDrawable(R.drawable.full_screen_local_clip_button_bg);
		holder.markLayout.setBackgroundDrawable(markBg);
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (mListener != null) {
					mClickData = item;
					mListener.onContentClick(item);
				}
			}
		});
		
		Drawable contentBg = context.getResources().getDrawable(R.drawable.full_screen_local_clip_button_bg);
		holder.contentLayout.setBackgroundDrawable(contentBg);
		
		return convertView;
	}
	
	private ClipItemListener mListener;
	
	public interface ClipItemListener {
		
		public void onMarkClick(ClipItem item);
		
		public void onContentClick(ClipItem item);
	}

	public final class ViewHolder {
		public TextView timeText;
		public TextView contentText;
		public View contentLayout;
		public ImageView markIcon;
		public View markLayout;
		public View stickIcon;
	}
	
	/**
	 * Returns the last entry whose mark or content was tapped while a listener was set, or null
	 * before any such tap.
	 */
	public ClipItem getClickData() {
		
		return mClickData;
	}
}
