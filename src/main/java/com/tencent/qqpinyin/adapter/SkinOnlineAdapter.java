/*
 * Shows skins from an online listing in a GridView, each item a Bundle read for "skin_id",
 * "skin_name", "download_times" and "file_path". The constructor copies the given list and
 * refreshData appends to it, so loaded pages accumulate. Items whose id is in mSkinIDList get an
 * "in use" label. Previews come from AsyncImageLoader: a cached bitmap is shown at once, otherwise
 * a placeholder stays until the callback finds the ImageView by its tag in mGridView.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

public class SkinOnlineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	GridView mGridView;
	private List mSkinIDList;
	private ArrayList mRetDate;
	private Context mContext;
	
	public SkinOnlineAdapter(Context context,ArrayList retDate,GridView gridview,List skinIDList){
		super();
		mGridView=gridview;
		mInflater=LayoutInflater.from(context);
		mSkinIDList=skinIDList;
		mRetDate=new ArrayList();
		// The items are copied, so later adds or removes in the caller's list do not change the
		// rows; skinIDList is kept by reference.
		mRetDate.addAll(retDate);		
		mContext=context;	
	}

	public int getCount() {
		if(mRetDate==null)
			return 0;
		else{
		    // Both branches return the size, so an empty list gives 0 like any other.
		    return mRetDate.size()==0?0:mRetDate.size();
		}
	}

	public Object getItem(int position) {
		return mRetDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.skin_online_item_layout, null);			
			holder.mSkinName=(TextView)convertView.findViewById(R.id.skin_item_layout_name);			
			holder.mPreViewImg=(ImageView)convertView.findViewById(R.id.skin_item_layout_preview_img);
			holder.mDownLoadNum=(TextView)convertView.findViewById(R.id.skin_item_layout_dowload_num);
			holder.mUsing=(TextView)convertView.findViewById(R.id.skin_item_layout_usingimg);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Bundle bd=(Bundle)mRetDate.get(position);
		long bdSkinID=bd.getLong("skin_id");		
		// Each Long unboxes, so ids compare by value; the label is shown and the loop stops at the
		// first match. If mSkinIDList is empty the loop does not run and a recycled view keeps its
		// old label visibility.
		for(Long skinID:(List<Long>)mSkinIDList){
			if(skinID==bdSkinID){
				holder.mUsing.setVisibility(View.VISIBLE);
				holder.mUsing.setText(R.string.skin_using);
				 break;
				
			}else{
				holder.mUsing.setVisibility(View.GONE);
			}
		}
		
		String skinName=bd.getString("skin_name");
		
		int downloadTimes=bd.getInt("download_times");
		String filePath=bd.getString("file_path");
		// No separator is added: file_path "dir/" with id 12 gives "dir/12_jiugong.jpg".
		String previewPath=filePath+bdSkinID+"_jiugong.jpg";
		
		holder.mSkinName.setText(skinName);
		holder.mDownLoadNum.setText(mContext.getString(R.string.skin_download_num, downloadTimes));
		// Alpha 130 of 255 makes the count label's background partly transparent.
		holder.mDownLoadNum.getBackground().setAlpha(130);		
		// The callback finds the view by this tag, so when a row is reused for another skin, a
		// late image for the old path no longer matches and is not placed in it.
		holder.mPreViewImg.setTag(previewPath);	
	    	    
		
		Bitmap cachedImage = AsyncImageLoader.loadDrawable(previewPath, new AsyncImageLoader.ImageCallback() {  
		       
            public void imageLoaded(Bitmap imageBitmap,String imageUrl) {  
                ImageView imageView = (ImageView) mGridView.findViewWithTag(imageUrl);  
                if(imageBitmap!=null&&imageView!=null){
                  imageView.setImageBitmap(imageBitmap);
                  
                }
            }
        });  
		if(cachedImage!=null){
			holder.mPreViewImg.setImageBitmap(cachedImage);
			
		}else{
			holder.mPreViewImg.setImageResource(R.drawable.skin_noframe); 
		}
		
		return convertView;		
	}
	/**
	 * New items are appended, not swapped in; items already present are kept, including
	 * duplicates.
	 */
	public void refreshData(ArrayList retDate){
	
		mRetDate.addAll(retDate);
		notifyDataSetChanged();
	}

	public final class ViewHolder {
		public TextView mDownLoadNum;
		public TextView mSkinName;
		public ImageView mPreViewImg;
		/**
		 * A TextView here, so the "in use" marker carries the skin_using text.
		 */
		public TextView mUsing;
	}

}
