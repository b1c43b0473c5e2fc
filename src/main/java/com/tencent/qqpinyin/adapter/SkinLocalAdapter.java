/*
 * Shows the locally installed skins as rows with a name, a marker for the skin in use and a
 * preview image. The adapter copies SkinManager.getSkinList(0) into a list of HashMaps keyed by
 * strings such as "skin_name" and "skin_checked", and every row and getter reads that snapshot by
 * position. Preview bitmaps are decoded from files and cached in a Hashtable keyed by path, which
 * getView fills and the two recycle methods empty or recycle. notifyChanged rebuilds the snapshot;
 * it runs when called directly, from getSkinHeadInfo, or when locaHandler receives message 1.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSSkinHeadInfo;
import com.tencent.qqpinyin.util.QFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SkinLocalAdapter extends BaseAdapter {
	public SkinLocalAdapter(Context context) {
		mContext = context;
		mSkinManager = SkinManager.getInstance(mContext);

		mInflater = LayoutInflater.from(context);

		// The list is built here, so getCount and getView never see null; if getSkinList returns
		// null the list is simply empty.
		mData = refreshData();
	}

	/**
	 * A caller holding this list keeps the old snapshot after notifyChanged, because that method
	 * assigns a new list rather than changing this one.
	 */
	public List getData() {
		return mData;
	}

	public void notifyChanged() {
		// The list is rebuilt before notifyDataSetChanged, so the view rereads counts and rows
		// from the fresh data.
		mData = refreshData();
		notifyDataSetChanged();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Child views are looked up once per inflated row; recycled rows carry their ViewHolder in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.skin_item_layout, null);
			holder.mUsing = (ImageView) convertView
					.findViewById(R.id.skin_item_layout_usingimg);
			holder.mSkinName = (TextView) convertView
					.findViewById(R.id.skin_item_layout_name);
			holder.mPreViewImg = (ImageView) convertView
					.findViewById(R.id.skin_item_layout_preview_img);
			holder.mDownLoadNum = (TextView) convertView
					.findViewById(R.id.skin_item_layout_dowload_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
		
			// "skin_checked" is unboxed here; any exception in this block is logged below and the
			// row is returned as far as it was filled.
			if ((Boolean) ((HashMap) mData.get(position)).get("skin_checked"))
				holder.mUsing.setVisibility(View.VISIBLE);
			else
				holder.mUsing.setVisibility(View.GONE);
			// Local skins have no download count, so the count label of the item layout is hidden.
			holder.mDownLoadNum.setVisibility(View.GONE);
			holder.mSkinName
					.setText((String) ((HashMap) mData.get(position))
							.get("skin_name"));
			String path = getSkinPreviewPath(position);
			Bitmap ret = getBitmap(
					path,
					(Boolean) ((HashMap) mData.get(position))
							.get("skin_checked"));
			// When the first path gives no bitmap, the same path is retried with its last three
			// characters replaced by "jpg", so "x/preview.png" becomes "x/preview.jpg".
			if (ret == null) {
				path = getSkinPreviewPath(path);
				ret = getBitmap(
						path,
						(Boolean) ((HashMap) mData.get(position))
								.get("skin_checked"));
			}
			// A bitmap recycled through recycleBitampByPath can still sit in the cache, so it is
			// checked before being shown.
			if (ret != null && !ret.isRecycled())
				holder.mPreViewImg.setImageBitmap(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}
	/**
	 * Each IMSkin becomes one HashMap in the manager's order, so positions match getSkinList(0);
	 * the values are copied now and only change on the next refresh.
	 */
	private List refreshData(){
		List<HashMap> data =new ArrayList<HashMap>();
		List list =mSkinManager.getSkinList(0);
		if( list != null){
			int size = list.size();
			for(int i=0;i<size;i++){
				HashMap<String,Object> map =new HashMap<String, Object>();
				IMSkin skin =(IMSkin)list.get(i);
				map.put("skin_id", skin.mId);
				map.put("skin_name", skin.mSkinName);
				map.put("skin_checked", skin.mChecked);
				map.put("skin_data_path", skin.mDataPath);
				map.put("skin_preview_path", skin.mPreviewPath);
				map.put("skin_qis_path", skin.mQisPath);
				map.put("skin_store_tpye", skin.mStoreType);
				map.put("skin_port_have_cus_bg", skin.mPortHaveCusBg);
				map.put("skin_land_have_cus_bg", skin.mLandHaveCusBg);
				map.put("skin_port_bg_path", skin.mPortBgPath);
				map.put("skin_land_bg_path", skin.mLandBgPath);
				data.add(map);
			}
		}
		return data;
	}

	// Cached bitmaps are reused, except for the checked skin, whose preview is decoded again
	private Bitmap getBitmap(String PreviewPath, boolean bChecked) {
		
		// Stays null when the file is missing, decoding fails or memory runs out.
		Bitmap ret=null;
		
		try {
			if(QFile.exists(PreviewPath)){
				if (mBitmapHashtable.containsKey(PreviewPath)) {
					if (bChecked) {
						ret = (Bitmap) mBitmapHashtable.get(PreviewPath);
						ret = BitmapFactory.decodeFile(PreviewPath);
						if (ret != null)
							mBitmapHashtable.put(PreviewPath, ret);
					} else
						ret = (Bitmap) mBitmapHashtable.get(PreviewPath);
				} else {
					ret = BitmapFactory.decodeFile(PreviewPath);
					if (ret != null)
						mBitmapHashtable.put(PreviewPath, ret);
				}
			}
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
		return ret;
	}

	public String getSkinPreviewPath(int position) {
		String PreviewPath = "";
		// The skin in use always previews from preview.png directly under allpackageroot; every
		// other skin uses its own "skin_preview_path".
		if ((Boolean) ((HashMap) mData.get(position)).get("skin_checked"))
			PreviewPath = mContext.getString(R.string.allpackageroot)
					+ File.separator + "preview.png";
		else
			PreviewPath = (String) ((HashMap) mData.get(position))
					.get("skin_preview_path");
		return PreviewPath;
	}

	// Same path with the three-letter extension replaced by "jpg"
	public String getSkinPreviewPath(String PreviewPath) {
		// A path shorter than three characters throws StringIndexOutOfBoundsException, and a null
		// path throws NullPointerException.
		PreviewPath = PreviewPath.substring(0, PreviewPath.length() - 3)
				+ "jpg";
		return PreviewPath;
	}

	public String getSkinAuthorName(int position) {
		// Each of these four getters reads skin.dat again through getSkinHeadInfo, which also
		// reloads mData and notifies the view.
		return getSkinHeadInfo(position).m_authorName;
	}

	public String getSkinDesc(int position) {
		return getSkinHeadInfo(position).m_dataInstruction;

	}

	public int getSkinSubVersion(int position) {
		return getSkinHeadInfo(position).m_dataHead.nSubVersion;
	}

	public int getSkinMainVersion(int position) {
		return getSkinHeadInfo(position).m_dataHead.nMainVersion;

	}

	public void recycleBitampByPath(String path) {
		Bitmap b = null;

		if (QFile.exists(path)) {
			// The bitmap is recycled but left in the table, so getBitmap can still return it for
			// an unchecked skin; getView's isRecycled check keeps it off screen.
			if (mBitmapHashtable.containsKey(path)) {
				b = (Bitmap) mBitmapHashtable.get(path);
				if (b != null) {
					if (!b.isRecycled()) {
						b.recycle();
					}
				}
			}
		}
	}

	/**
	 * Reloads mData and calls notifyDataSetChanged, so position indexes the fresh list. The path is
	 * allpackageroot/<skin_id>/skin.dat, read again on every call.
	 */
	public QSSkinHeadInfo getSkinHeadInfo(int position) {
		notifyChanged();
		String dataPath = mContext.getString(R.string.allpackageroot);
		dataPath += File.separator;
		// The row's "skin_id" is used as the directory name under allpackageroot.
		dataPath += ((HashMap) mData.get(position)).get("skin_id");
		dataPath += File.separator;
		dataPath += "skin.dat";
		return QSSkinHeadInfo.getSkinHeadInfoFromSkinData(dataPath);

	}

	public void recycleBitmap() {

		Bitmap bitmap = null;

		// Every cached bitmap is recycled and the table cleared, so the next getView decodes each
		// preview from disk again.
		Enumeration elements = mBitmapHashtable.elements();
		while (elements.hasMoreElements()) {
			bitmap = (Bitmap) elements.nextElement();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		mBitmapHashtable.clear();
	}

	private LayoutInflater mInflater = null;
	private Context mContext;
	private List mData;
	/**
	 * Maps a preview file path to its decoded Bitmap; only getBitmap adds entries.
	 */
	private Hashtable mBitmapHashtable = new Hashtable();
	private SkinManager mSkinManager;
	/**
	 * A message with what == 1 rebuilds mData and notifies the view on this handler's thread; any
	 * other value is ignored.
	 */
	final Handler locaHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			switch (message.what)
			{
			case 1:
				notifyChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Holds the four child views found when a row is inflated.
	 */
	public final class ViewHolder {

		public TextView mDownLoadNum;
		public TextView mSkinName;
		public ImageView mPreViewImg;
		public ImageView mUsing;

	}
}
