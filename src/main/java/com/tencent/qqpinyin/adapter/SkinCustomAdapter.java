/*
 * Lists custom skins for a grid. refreshData asks SkinManager for skins with the codes 4, 5 and 6
 * in "desc" order and puts the default skins first. It drops any skin whose data file is missing
 * unless it is the checked one, and copies each remaining skin's fields into a Map. getView marks
 * the checked skin and loads its preview either through the LocalImageFetcher or by decoding the
 * file directly. Header details such as author, description and versions are read from a per-id
 * skin.dat, and a handler message with what 1 reloads the list through notifyChanged.
 */
package com.tencent.qqpinyin.adapter;

import android.annotation.SuppressLint;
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

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.custom_skin.util.LocalImageFetcher;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSSkinHeadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinCustomAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List mData;
	private SkinManager mSkinManager;

	private LocalImageFetcher mImageFetcher;

	public SkinCustomAdapter(Context context,
			LocalImageFetcher localImageFetcher) {
		mContext = context;
		mSkinManager = SkinManager.getInstance(mContext);
		mInflater = LayoutInflater.from(context);
		// refreshData does not use mImageFetcher, so assigning it afterwards is harmless.
		refreshData();
		mImageFetcher = localImageFetcher;
	}

	private void refreshData() {
		if (mData == null) {
			mData = new ArrayList();
		}
		mData.clear();
		List data = mSkinManager.getSkinList(new int[] { 4, 5, 6 }, "desc");
		List defaultSkin = mSkinManager.getDefaultSkin();
		// Inserting at index 0 puts the default skins ahead of the other listed skins.
		data.addAll(0, defaultSkin);
		if (data == null) {
			return;
		}

		int n = data.size();
		for (int i = 0; i < n; ++i) {
			Map map = new HashMap();
			IMSkin skin = (IMSkin) data.get(i);

			File skinFile = new File(skin.mDataPath);
			// A skin with no data file on disk is skipped, except the checked one, which stays
			// listed.
			if (!skinFile.exists() && !skin.mChecked) {
				continue;
			}

			// These keys are what getView and the getters read back; "skin_store_tpye" must be
			// matched exactly by any reader.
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

			mData.add(map);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public int getCount() {
		return mData.size() > 0 ? mData.size() : 0;
	}

	/**
	 * Returns the live list: refreshData clears and refills this same object, so a held reference
	 * sees later reloads.
	 */
	public List getData() {
		return mData;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getSkinAuthorName(int position) {
		return getSkinHeadInfo(position).m_authorName;
	}

	public String getSkinDesc(int position) {
		return getSkinHeadInfo(position).m_dataInstruction;
	}

	public QSSkinHeadInfo getSkinHeadInfo(int position) {
		if (mData == null) {
			refreshData();
		}
		// For example, an internal skin path "X" and skin id 7 give "X/7/skin.dat".
		String path = mContext.getString(R.string.internal_skin_path)
				+ File.separator + ((Map) mData.get(position)).get("skin_id")
				+ File.separator + "skin.dat";

		return QSSkinHeadInfo.getSkinHeadInfoFromSkinData(path);
	}

	public int getSkinMainVersion(int position) {
		return getSkinHeadInfo(position).m_dataHead.nMainVersion;
	}

	public String getSkinPreviewPath(int position) {
		String previewPath = null;
		// The checked skin's preview is the single preview.png directly under the internal skin
		// path; other skins use their stored preview path.
		if (((Boolean) ((Map) mData.get(position)).get("skin_checked")).booleanValue()) {
			previewPath = mContext.getString(R.string.internal_skin_path)
					+ File.separator + "preview.png";
		} else {
			previewPath = (String) ((Map) mData.get(position)).get("skin_preview_path");
		}
		return previewPath;
	}

	public int getSkinSubVersion(int position) {
		return getSkinHeadInfo(position).m_dataHead.nSubVersion;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the adapter; a message with what 1 reloads and redraws the list.
	 */
	@SuppressLint("HandlerLeak") 
	final Handler locaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 刷新列表
				notifyChanged();
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.skin_item_new, null);
			viewHolder.mUsing = (ImageView) convertView
					.findViewById(R.id.usage_state);
			viewHolder.mPreViewImg = (ImageView) convertView
					.findViewById(R.id.down_load_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any failure while binding, such as a cast or decode error, is printed and the row is
		// returned with whatever it already shows.
		try {
			if (((Boolean) ((Map) mData.get(position)).get("skin_checked"))
					.booleanValue()) {
				viewHolder.mUsing.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mUsing.setVisibility(View.GONE);
			}

			// The fetcher key joins the preview path and skin id with "#$", for example
			// "/a/p.png#$7".
			if (mImageFetcher != null) {
				StringBuffer temp = new StringBuffer().append(
						getSkinPreviewPath(position)).append("#$");
				String params = temp.append(((Map) mData.get(position)).get("skin_id"))
						.toString();
				mImageFetcher.loadImage(params, viewHolder.mPreViewImg);
			} else {
				Bitmap bmp = null;
				String str = getSkinPreviewPath(position);
				bmp = BitmapFactory.decodeFile(str);
				// If the preview path cannot be decoded, the path derived by CustomerSkinUtil is
				// tried; a null result clears the image.
				if (null == bmp) {
					bmp = BitmapFactory.decodeFile(CustomerSkinUtil
							.getSkinPreviewPath(str));
				}

				viewHolder.mPreViewImg.setImageBitmap(bmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Reloads from SkinManager before notifying, so getCount and getView see the new list.
	 */
	public void notifyChanged() {
		refreshData();
		notifyDataSetChanged();
	}

	/**
	 * Kept in each row's tag so the view lookups run only on inflation.
	 */
	public final class ViewHolder {
		public ImageView mPreViewImg;
		public ImageView mUsing; // 是否当前
	}

}
