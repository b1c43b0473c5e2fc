/*
 * Adapter for the downloaded-expression management list. It binds each ExpInfo to a row with a
 * local icon, name, size or description text and a delete button. Text sizes are scaled once in
 * the constructor from the preview size. The delete button doesn't change the list itself. It
 * posts the row position to the caller's Handler, which owns the list passed in.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExpMgrListAdapter extends BaseAdapter {

	private List<ExpInfo> list = new ArrayList<ExpInfo>();
	private LayoutInflater inflater;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float NAMESIZE_36 = 36f;
	private float DISSIZE_28 = 28f;
	private float tvNameSize = NAMESIZE_36;
	private float tvDisSize = DISSIZE_28;
	private int textColorNameInt = 0xFF262626;
	private int textColorDisInt = 0xFF7A7A7A;
	private Context mContext;
	private Handler handler;
	private float scaleRatio = 1;
	private int mMaxLength;
    private BitmapDrawable mDefaultDrawable;

	public ExpMgrListAdapter(Context context,Handler handler,List<ExpInfo> list) {
		this.mContext = context;
		this.handler = handler;
		inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int []scrInfo = ExpressionBitmapCache.getPreviewSize(mContext);
		screenWidth = scrInfo[0];
		screenHeight = scrInfo[1];
		this.list = list;

		// Takes the smaller of the two ratios, so scaled text fits both dimensions. For example, a
		// ratio of 0.5 gives 18px names and 14px descriptions.
		scaleRatio = Math.min(screenWidth / ImeSkinController.designHeight, screenHeight / ImeSkinController.designWidth);
		tvNameSize = NAMESIZE_36*scaleRatio;
		tvDisSize = DISSIZE_28*scaleRatio;
		mMaxLength = context.getResources().getDimensionPixelSize(R.dimen.exp_tag_big);

		// If the asset can't be opened, the exception is only printed and mDefaultDrawable stays
		// null for placeholder and error images.
		try {
			InputStream defaultStream = mContext.getAssets().open("custom_exps/icon_default.png");
			mDefaultDrawable = new BitmapDrawable(mContext.getResources(), defaultStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		// Row position doubles as the id, so ids are not stable across deletions.
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holdView = null;

		// New rows cache their child views in a ViewHolder tag, and recycled rows reuse it instead
		// of calling findViewById again.
		if(convertView == null){
			holdView = new ViewHolder();
			convertView = inflater.inflate(R.layout.exp_online_list_item, parent, false);
			holdView.icon = (ImageView)convertView.findViewById(R.id.exp_online_icon);
			holdView.nameView = (TextView)convertView.findViewById(R.id.exp_online_name);
			holdView.disView = (TextView)convertView.findViewById(R.id.exp_online_dis);
			holdView.downloadButton = (Button)convertView.findViewById(R.id.exp_online_download);
			holdView.gifTag = (TextView) convertView.findViewById(R.id.tv_exp_gif);

			convertView.setTag(holdView);

		}else{
			holdView = (ViewHolder)convertView.getTag();
		}
		final ExpInfo item = (ExpInfo) getItem(position);

		// The icon is loaded from iconUrl2 as a local file path. The default drawable is shown
		// while it loads or if loading fails.
		Glide.with(mContext)
				.load(new File(item.iconUrl2))
				.placeholder(mDefaultDrawable)
				.error(mDefaultDrawable)
				.dontAnimate()
				.into(holdView.icon);

		//已下载文字显示gif标签
		if(item.isGif){
			holdView.gifTag.setVisibility(View.VISIBLE);
		}else{
			holdView.gifTag.setVisibility(View.GONE);
		}
		holdView.nameView.setMaxWidth(mMaxLength);
		holdView.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tvNameSize);
		holdView.nameView.setTextColor(textColorNameInt);
		holdView.nameView.setText(item.expName);
		holdView.disView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tvDisSize);
		holdView.disView.setTextColor(textColorDisInt);

		String exp_des = "";
		// For expType 1 the row shows the formatted pack size, and only when it is positive, so a
		// size of 0 leaves the text empty. Other types use the cache's description.
		if(1==item.expType) {
			if(item.expSize > 0)
			{
				exp_des = Formatter.formatShortFileSize(
						mContext, item.expSize);
			}
		}
		else
		{
			exp_des = ExpressionBitmapCache.getDescription(item);
		}

		holdView.disView.setText(exp_des);

		holdView.downloadButton.setText("删除");

		// The listener is reset on every bind, so a recycled row always reports the position it
		// currently shows.
		holdView.downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 14);

				// what = 0 with arg1 = position is the only delete signal. The toast appears right
				// away, whatever the handler then does.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = position;
				handler.sendMessage(msg);
				ToastUtil.getInstance(null).show("已删除",0);
			}
		});

		return convertView;
	}

	private static class ViewHolder{
		public ImageView icon;
		public TextView nameView;
		public TextView disView;
		public Button downloadButton;
		public TextView gifTag;
	}

}
