/*
 * Caches a picture row's two thumbnail views for reuse by WallpaperAdapter.
 */
package com.tencent.qqpinyin.custom_skin;

import android.widget.ImageView;

/**
 * 列表每行两个图片控件的持有者
 *
 */
class ViewHolder {
	public ImageView view1;
	public ImageView view2;
}
