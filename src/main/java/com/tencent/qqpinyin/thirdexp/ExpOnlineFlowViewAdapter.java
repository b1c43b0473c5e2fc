/*
 * Adapter for the ad carousel on the online expression page. It reports Integer.MAX_VALUE items
 * and maps each position onto the ad list with a modulo, so scrolling seems endless. Each ad image
 * is loaded with Glide. A tap opens either the pack detail screen or a browser page, depending on
 * adsType.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.activity.ThirdExpInfoActivity;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情在线页广告轮播数据适配器
 *
 */
public class ExpOnlineFlowViewAdapter extends BaseAdapter{

	private List<ExpItemAd> list = new ArrayList<ExpItemAd>();
	private LayoutInflater mInflater;

	private Context mContext;

	public ExpOnlineFlowViewAdapter(Context context, Handler handler, List<ExpItemAd> list) {
		this.mContext = context;
		mInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not an ExpItemAd.
		return position;
	}

	public class AdViewHolder {
		public ImageView adImage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AdViewHolder hv = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.exp_online_list_ad_item, null);
			hv = new AdViewHolder();
			hv.adImage = (ImageView) convertView.findViewById(R.id.exp_online_ad_item);
			convertView.setTag(hv);
		}else{
			hv = (AdViewHolder) convertView.getTag();
		}
		// An empty list returns the row unbound. This also keeps the modulo below from dividing by
		// zero.
		if(list.size() == 0){
			return convertView;
		}
		// Wraps the virtual position onto the real list. With 3 ads, position 7 maps to index 1.
		final int index = position % list.size();
		ExpItemAd item = list.get(index);

		// An empty picture url skips loading, so a recycled row keeps whatever image it showed
		// before.
		if (!TextUtils.isEmpty(item.expAdPicUrl)) {
			Glide.with(QQPYInputMethodApplication.getApplictionContext())
					.load(item.expAdPicUrl).into(hv.adImage);
		}

		hv.adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 15);
				ExpItemAd item = list.get(index);
				// Only adsType "0" opens the detail screen for item.expPkgId. Null, empty or any
				// other value goes to the browser with the ad.
				if (item.adsType != null && !"".equals(item.adsType) && Integer.valueOf(item.adsType) == 0) {

					// 如果是其他专区，打开表情详情
					Intent intent = new Intent(mContext, ThirdExpInfoActivity.class);
					intent.putExtra("expPkgId", item.expPkgId);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
				} else {
					// 如果不是其他专区，直接跳转
					QQBrowserActivity.startWithAd(mContext, item, false);
				}
				
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		//循环的机制，设置数据无限大
		return Integer.MAX_VALUE; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
