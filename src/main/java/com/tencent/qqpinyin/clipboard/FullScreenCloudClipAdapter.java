/*
 * Adapts cloud clip items for a list view, holding its own copy of the items and a parallel list
 * of their ids in the same order. The constructor, refresh, removal and update methods edit the
 * items, bring the id list back in line and, apart from the constructor, notify the view. Removal
 * of a single item falls back to matching by id when the object itself is not found. getView shows
 * a 1-based index, the time text and the content, and blanks all three when the time text or
 * content is empty.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenCloudClipAdapter extends BaseAdapter{
		private ArrayList<ClipItem> list = new ArrayList<ClipItem>();
		private LayoutInflater mInflater;
		/**
		 * Mirrors list by position: mIdArray.get(i) is the id of list.get(i), which lets remove
		 * find an item by id.
		 */
		private ArrayList<Integer> mIdArray = new ArrayList<Integer>();

		public FullScreenCloudClipAdapter(Context context, List<ClipItem> data) {
			if (data != null && ! data.isEmpty()){
				list.addAll(data);
			}
			resetmIdArray();
			 mInflater = LayoutInflater.from(context);
		}

		public void refreshData(List<ClipItem> data) {
			list.clear();
			list.addAll(data);
			resetmIdArray();
			notifyDataSetChanged();
		}


		private void resetmIdArray() {
			mIdArray.clear();
			if (list.isEmpty()) return;
			for(ClipItem data : list){
				mIdArray.add(data.id);
			}
		}

		@Override
		public boolean isEmpty() {
			if (list == null){
				return true;
			}
			return list.isEmpty();
		}

		/**
		 * Indices are removed in the given order against the already shrunk list; for example,
		 * checked [0, 1] on items A, B, C removes A and then C. Out-of-range indices are skipped.
		 */
		public void removeData(List<Integer> checked) {
			int size = checked.size();
			for (int index = 0; index < size; index++) {
				int i = checked.get(index);
				if ( i < list.size() && i >= 0){
					list.remove(i);
				}
			}
			resetmIdArray();
			notifyDataSetChanged();
		}

	public void removeData(ClipItem data) {
		if (data == null) {
			return;
		}
		remove(data);
		notifyDataSetChanged();
	}

	/**
	 * First tries removal by equality and then rebuilds all ids; failing that, removes the
	 * position of the item's id from both lists, and an unknown id changes nothing.
	 */
	private void remove(ClipItem data) {
		if (!list.remove(data)){

			int index = mIdArray.indexOf(data.id);
			if (index != -1){
				try {
					list.remove(index);
				}catch (Exception e){
					e.printStackTrace();
				}
				mIdArray.remove(index);
			}
		} else {
			resetmIdArray();
		}
	}

	public void updateData(ClipItem top, ClipItem addItem) {
		if (top == null || addItem == null){
			return;
		}
		remove(top);
		// Only a non-zero time is reformatted; otherwise addItem keeps its existing timeText.
		if (addItem.time  != 0 ) {
			addItem.timeText = ClipQueryHandler.formatDate(addItem.time);
		}
		list.add(0, addItem);
		mIdArray.add(0, addItem.id);
		notifyDataSetChanged();
	}

		@Override
		public int getCount() {
			if (list == null || list.isEmpty()) {
				return 0;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
		if(position < list.size() && position >= 0) {
			return list.get(position);
		}else{
			return null;
		}

		}

		@Override
		public long getItemId(int position) {
		if (position < list.size() && position >= 0) {
			// The position doubles as the id, with -1 outside the list's range.
			return position;
		}else{
			return -1;
		}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (list.isEmpty() || position < 0 || position >= list.size() ) {
				return null;
			}
			ClipItem data = list.get(position);
			boolean emptyClip = "".equals(data.timeText) || "".equals(data.content);
			// A new row inflates the layout and caches its three text views in a tag; a recycled
			// row reads them back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_cloud_clip_full_screen, parent, false);
				holder.indexView = (TextView) convertView.findViewById(R.id.full_screen_cloud_clip_index);
				holder.timeView = (TextView) convertView.findViewById(R.id.full_screen_cloud_clip_time);
				holder.textView = (TextView) convertView.findViewById(R.id.full_screen_cloud_clip_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.indexView.setText(emptyClip ? "" : String.valueOf(position+1));
			holder.timeView.setText(emptyClip ? "" : data.timeText);
			holder.textView.setText(emptyClip ? "" : data.content);

			return convertView;
		}

		public final class ViewHolder {
			public TextView indexView;
			public TextView timeView;
			public TextView textView;
		}

	}
