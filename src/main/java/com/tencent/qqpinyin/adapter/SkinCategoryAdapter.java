/*
 * Backs a grid of skin-shop entries, each a Bundle that describes either a single skin (non-zero
 * "skin_id") or a category (zero "skin_id", with a type name and picture). getView fills a
 * recycled row holder and starts a preview load through AsyncImageLoader. When that load finishes
 * later, the callback finds the image view in the grid by its URL tag. refreshData replaces or
 * appends the Bundles; on a refresh with category id 1 it also records the ids from
 * SkinManager.getSkinList, so matching rows get the "using" label.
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
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinCategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	GridView mGridView;
	private Context mContext;

	/**
	 * Rows shown by the grid; getView casts each element to Bundle, so callers must pass Bundles
	 * in refreshData and the constructor.
	 */
	private ArrayList mRetDate = new ArrayList();
	private Bundle mBundle;
	/**
	 * Long skin ids compared with each row's "skin_id" to show the using label. refreshData fills
	 * it for category 1 and clears it for category 0, so other category ids keep what it already
	 * held.
	 */
	private List mSkinIDList = new ArrayList();
	private SkinManager mSkinManager;

	public SkinCategoryAdapter(Context context, ArrayList retData, GridView gridView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mRetDate.addAll(retData);
		mGridView = gridView;
		mSkinManager = SkinManager.getInstance(mContext);
	}

	@Override
	public int getCount() {
		if (mRetDate == null || mRetDate.size() == 0)
			return 0;
		else
			return mRetDate.size();
	}

	@Override
	public Object getItem(int index) {
		return mRetDate.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.skin_shop_category_item,
					null);
			viewHolder.mUsing = (TextView) convertView
					.findViewById(R.id.usage_state);
			viewHolder.mSkinName = (TextView) convertView
					.findViewById(R.id.skin_name);
			viewHolder.mPreViewImg = (ImageView) convertView
					.findViewById(R.id.down_load_img);
			viewHolder.mDownLoadNum = (TextView) convertView
					.findViewById(R.id.down_load_num);
			viewHolder.mDownLoadNum.getBackground().setAlpha(130);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Stored in a field but only read within this call.
		mBundle = (Bundle) mRetDate.get(position);

		long skinID = mBundle.getLong("skin_id");
		String imgUrl = null;
		if (skinID != 0) {
			String skinName = mBundle.getString("skin_name");
			int downTimes = mBundle.getInt("download_times");
			String filePath = mBundle.getString("file_path");

			// For example, file_path "p/" and skin id 42 give "p/42_jiugong.jpg".
			imgUrl = filePath + skinID + "_jiugong.jpg";

			viewHolder.mSkinName.setText(skinName);

			viewHolder.mDownLoadNum.setVisibility(View.VISIBLE);
			viewHolder.mDownLoadNum.setText(mContext.getString(
					R.string.down_num, downTimes));
			viewHolder.mDownLoadNum.getBackground().setAlpha(130);

			// A match shows the label and stops the scan; each non-matching id before it hides the
			// label.
			Iterator iter = mSkinIDList.iterator();
			while (iter.hasNext()) {
				long skinid = ((Long) iter.next()).longValue();
				if (skinid == skinID) {
					viewHolder.mUsing.setVisibility(View.VISIBLE);
					viewHolder.mUsing.setText(R.string.using);
					break;
				}
				viewHolder.mUsing.setVisibility(View.GONE);
			}

		} else {
			long typeID = mBundle.getLong("type_id");
			String typeName = mBundle.getString("type_name");
			String typePic = mBundle.getString("type_pic");

			imgUrl = typePic;

			viewHolder.mSkinName.setText(typeName);

			viewHolder.mDownLoadNum.setVisibility(View.GONE);
			viewHolder.mUsing.setVisibility(View.GONE);
		}
		// The URL tag lets the callback find this view with findViewWithTag; if the row was
		// recycled for another entry meanwhile, its tag has changed and the late bitmap is not
		// applied to it.
		viewHolder.mPreViewImg.setTag(imgUrl);
		Bitmap bitmap = AsyncImageLoader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) mGridView
								.findViewWithTag(imageUrl);
						if (imageDrawable != null && imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				});

		// A bitmap returned at once is shown directly; otherwise the default image stays until the
		// callback sets the loaded one.
		if (bitmap != null) {
			viewHolder.mPreViewImg.setImageBitmap(bitmap);
		} else {
			viewHolder.mPreViewImg
					.setImageResource(R.drawable.symbol_default_image_beijing);
		}
		return convertView;
	}

	/**
	 * isRefresh true replaces all rows, false appends retData after the current ones;
	 * notifyDataSetChanged then redraws the grid.
	 */
	public void refreshData(ArrayList retData, Boolean isRefresh, int categoryId) {
		if (isRefresh) {
			if (categoryId == 1) {
				Iterator iter = mSkinManager.getSkinList().iterator();
				while (iter.hasNext()) {
					IMSkin mSkin = (IMSkin) iter.next();
					long mSkinID = mSkin.mId;
					mSkinIDList.add(mSkinID);
				}
			} else if (categoryId == 0) {
				mSkinIDList.clear();
			}
			mRetDate.clear();
			mRetDate.addAll(retData);
		} else {
			mRetDate.addAll(retData);
		}
		notifyDataSetChanged();
	}

	/**
	 * Kept in each row's tag so the findViewById lookups run only when a row is first inflated.
	 */
	public final class ViewHolder {
		public TextView mDownLoadNum;
		public ImageView mPreViewImg;
		public TextView mSkinName;
		public TextView mUsing;
	}

}
