/*
 * Turns the flat row list in the activity's mWallpaperInfo into two kinds of rows: category titles
 * and rows of up to two square thumbnails. Picture rows are recycled through ViewHolder and get
 * their images from the activity's ImageFetcher. Each image view carries its wallpaper id as its
 * tag for PictureOnClickListener.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

class WallpaperAdapter extends BaseAdapter{
	
	final CustomSkinEntryActivity activity;
	
	private LayoutInflater mInflater;
	private Context mContext;
	PictureOnClickListener mListener;
	
	public WallpaperAdapter(CustomSkinEntryActivity activity,Context context){
		this.activity = activity;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = new PictureOnClickListener(activity);
	}

	@Override
	public int getCount() {
		return activity.mWallpaperInfo.getCount();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {

		return activity.mWallpaperInfo.getType(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		View view = null;
		switch(getItemViewType(position)){
		case 1: // 图片行
			ViewHolder viewHolder = null;
			// A new picture row gets square mItemSize cells and the shared click listener once.
			// Recycled rows keep both and only receive new images and tags below.
			if(convertView == null){
				viewHolder=new ViewHolder();
				view = mInflater.inflate(2130903260, null); // 每一行布局
				viewHolder.view1 = (ImageView)view.findViewById(2131624135);
				viewHolder.view2 = (ImageView)view.findViewById(R.id.picture2);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.mItemSize,activity.mItemSize);// 正方形的图片尺寸
				
				viewHolder.view1.setLayoutParams(params);// 设置带有参数的布局
				viewHolder.view2.setLayoutParams(params);
				
				viewHolder.view1.setOnClickListener(mListener);
				viewHolder.view2.setOnClickListener(mListener);
				view.setTag(viewHolder);
			}else{
				view = convertView;
				viewHolder=(ViewHolder)convertView.getTag();
			}
			String url[] = activity.mWallpaperInfo.getUrl(position);
			String id[] = activity.mWallpaperInfo.getId(position);
			activity.mImageFetcher.loadImage(url[0], viewHolder.view1);
			viewHolder.view1.setTag(id[0]);
			// A null second URL marks a row with a single picture; INVISIBLE rather than GONE
			// keeps that cell's space in the layout.
			if(url[1] == null){
				viewHolder.view2.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.view2.setVisibility(View.VISIBLE);
				activity.mImageFetcher.loadImage(url[1], viewHolder.view2);
				viewHolder.view2.setTag(id[1]);
			}
			
			break;
		case 0: // 分组标题
			// Title rows are inflated afresh on every call instead of reusing convertView.
			view = mInflater.inflate(2130903261, null);
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(activity.mWallpaperInfo.getTypeName(position));
			View view1 = view.findViewById(R.id.up_line);
			View view2 = view.findViewById(R.id.down_line);
			View view3 = view.findViewById(R.id.backgroud);
			// The first adapter row gets no divider lines or background above it.
			if(position == 0){
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				view3.setVisibility(View.GONE);
			}else{
				view1.setVisibility(View.VISIBLE);
				view3.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
			}
			break;
		}
		
		return view;
	}
	
}
