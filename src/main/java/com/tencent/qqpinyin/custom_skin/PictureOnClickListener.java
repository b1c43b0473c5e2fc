/*
 * Starts cropping an online wallpaper when a thumbnail is tapped. The wallpaper id that
 * WallpaperAdapter stored as the view's tag is passed to cropPhoto.
 */
package com.tencent.qqpinyin.custom_skin;

import android.view.View;

import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;

/**
 * 点击壁纸进入裁剪界面的处理器
 * 
 *
 */
class PictureOnClickListener implements View.OnClickListener{
	
	final CustomSkinEntryActivity activity;
	
	PictureOnClickListener(CustomSkinEntryActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 66);
		String pictureId = (String)v.getTag();
		activity.cropPhoto(pictureId);
	}
	
}
