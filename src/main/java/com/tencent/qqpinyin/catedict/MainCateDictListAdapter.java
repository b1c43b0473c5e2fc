/*
 * Adapter for a plain list of dictionary categories that shows each node's picture, name and
 * summary. It holds the caller's list itself rather than a copy, so the owner fills or clears that
 * list and then calls notifyDataSetChanged to refresh. setListView records the scroll position,
 * but changes in scroll state trigger nothing.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.LexiconNode;

import java.util.List;

public class MainCateDictListAdapter extends BaseAdapter implements OnScrollListener {
	List<LexiconNode> mDictList;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean isFirstEnter=true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private ListView mListView=null;
	
	public MainCateDictListAdapter(Context context, List<LexiconNode> dictList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		// Same list instance as the caller's, so the caller's edits become visible after
		// notifyDataSetChanged.
		mDictList = dictList;
	}
	
	/**
	 * Lifecycle hooks with no body, called by the owning fragment.
	 */
	public void onResume() {
	}

	public void onPause() {
	}
			 
	@Override
	public int getCount() {
		if (mDictList != null) {
			return mDictList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		if (mDictList != null) {
			return mDictList.get(i);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	public final class ViewHolder {
		public ImageView icon;
		public TextView titleText;
		public TextView infoText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;		
		// Inflates and caches the three views once per row. Recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cate_dict_main_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.image);
			holder.titleText = (TextView)convertView.findViewById(R.id.title);
			holder.infoText = (TextView)convertView.findViewById(R.id.info);
			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LexiconNode dictNode = mDictList.get(position);
		String titleStr = dictNode.name;
		String infoStr = dictNode.summary;
		// A null or empty picture URL shows the default icon directly. Otherwise Glide loads it,
		// bound to the icon view, with the default icon as placeholder and on error.
		if (dictNode.picture != null && !dictNode.picture.equals("")) {
			Glide.with(holder.icon).load(dictNode.picture).placeholder(R.drawable.dict_default).error(R.drawable.dict_default).into(holder.icon);
		}
		else {
			holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dict_default));
		}
		holder.titleText.setText(mDictList.get(position).name);
		holder.infoText.setText(mDictList.get(position).summary);
		return convertView;
	}

	public void setListView(ListView lv) {
		mListView = lv;
		mListView.setOnScrollListener(this);
	}
	
	@Override
	 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	            int totalItemCount) {
		// The scroll window is stored, but no code in this adapter reads it.
		mFirstVisibleItem=firstVisibleItem;
		mVisibleItemCount=visibleItemCount;
	    if(isFirstEnter && visibleItemCount>0){
	    	isFirstEnter=false;
	    }
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
