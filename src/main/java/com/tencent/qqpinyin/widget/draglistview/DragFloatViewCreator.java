/*
 * Builds the picture shown while a list row is being dragged. onCreateFloatView copies the row's
 * drawing cache into a bitmap and shows it in one reused ImageView sized to that row.
 * onDestroyFloatView clears the image and recycles the bitmap, which is kept in a field shared by
 * both calls.
 */
package com.tencent.qqpinyin.widget.draglistview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.qqpinyin.util.ToastUtil;

/**
 * 拖动排序时浮动view的创造者
 */
public class DragFloatViewCreator implements DragSortListView.FloatViewManager {
	
	private ImageView floatView;
	private Bitmap floatBitmap;	
	private ListView listView;
	private int backgroundColor = Color.BLACK;	
	
	public DragFloatViewCreator(ListView listView) {
		this.listView = listView;
	}
	
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
	/**
	 * 当浮动图片被拖动时回调该方法，此处不改变浮动view的显示
	 */
	@Override
	public void onDragFloatView(View floatView, Point position, Point touch) {
	}

	@Override
	public View onCreateFloatView(int position) {
		// Maps the adapter position to a child index. For example, position 3 with 1 header and
		// first visible position 2 gives child 2. The result is null when the row is off screen.
		View item = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		if (item == null)
			return null;
		// Clears the pressed state so the press highlight is not captured in the snapshot.
		item.setPressed(false);
		item.setDrawingCacheEnabled(true);
		try {
			//浮动bitmap
			floatBitmap = Bitmap.createBitmap(item.getDrawingCache());
		} catch (OutOfMemoryError e) {
			ToastUtil.makeText(listView.getContext() , "图片读取出错，请稍后再试！", 0).show();
		}
		item.setDrawingCacheEnabled(false);
		if (floatView == null) {
			floatView = new ImageView(listView.getContext());
		}
		floatView.setBackgroundColor(backgroundColor);
		floatView.setPadding(0, 0, 0, 0);
		floatView.setImageBitmap(floatBitmap);
		floatView.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));	
		return floatView;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
		if (floatBitmap != null)
			floatBitmap.recycle();
		floatBitmap = null;		
	}

}
