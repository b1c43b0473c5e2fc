/*
 * Shows a popup that draws a toolbar icon image just above a given toolbar rectangle, placed
 * relative to a parent view. initViews must run first: it creates the ToolbarIconView, loads the
 * portrait bitmap from external storage and builds a popup that takes no touch or focus.
 * resizeToolbarIcon scales the image size, updateWindow stores the toolbar rectangle and sizes the
 * view, and showToolbarIcon positions or moves the popup. resizeToolbarIcon should come before
 * updateWindow, because the view height adds the scaled image height.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ToolbarIconWindow{
	
	private PopupWindow mToolBarIconWindow = null;
	
	private ToolbarIconView mToolBarIconView = null;
	
	private int srcShowWidth = 0;
	private int srcShowHeight = 0;
	
	private View parentView = null;
	
	private FloatRect mToolbarRect = null;
	
	private int iconViewHeight = 0;
	private int iconViewWidth = 0;
	
	private Bitmap mSrcBackground_portrait = null;
	private Bitmap mSrcBackground_landscape = null;

	private void drawToolbarIcon(FloatRect rect){
		if (parentView == null) {
			return;
		}
		int[] parentLocation = new int[2];
		// get the parent's location in window
		parentView.getLocationInWindow(parentLocation);
		// calculate the popup window's location in window
        int x = (int) (parentLocation[0] + rect.x + rect.width - srcShowWidth);
        // The popup's right edge lines up with the toolbar's right edge, and its top sits the
        // toolbar height plus the image height above the parent. For example, a parent at (0,800),
        // a toolbar at x 0 with width 720 and height 60, and a 100 by 40 image give x = 620 and y
        // = 700.
        int y = (int) (parentLocation[1] - rect.height - srcShowHeight);

        if (mToolBarIconWindow != null && mToolBarIconWindow.isShowing()) {
            mToolBarIconWindow.update(x, y, iconViewWidth, iconViewHeight);
        } else if (mToolBarIconWindow != null && !mToolBarIconWindow.isShowing() 
        		&& parentView.getWindowToken() != null && parentView.getWindowToken().isBinderAlive()) {
            mToolBarIconWindow.showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, x, y);
        }

	}
	
	private Bitmap readBitmap(String path){
    	BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and keeps no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        InputStream is;
        Bitmap bmp = null;
        try {
            is = new FileInputStream(path);
            bmp = BitmapFactory.decodeStream(is, null, opts);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        
        // Null when the file is missing or cannot be decoded; callers check for this before using
        // the bitmap.
        return bmp;
	}
	
	public void hideToolbarIcon(){
		if (mToolBarIconWindow != null && mToolBarIconWindow.isShowing())
			mToolBarIconWindow.dismiss();
	}
	
	public void initViews(Context context, View parent){
		
		mToolBarIconView = new ToolbarIconView(context);
		mSrcBackground_portrait = readBitmap(QSDCard.getPath() + "/Tencent/QQInput/Skin/101/.nomedia/toolbar_portrait_src.png");
		mToolBarIconView.setSrcBackground(mSrcBackground_portrait);
		
        mToolBarIconWindow = new PopupWindow(mToolBarIconView);
        mToolBarIconWindow.setFocusable(false);
        mToolBarIconWindow.setTouchable(false);
        parentView = parent;
	}
	
	public void resizeToolbarIcon(float f1, float f2) {
		
		if(mSrcBackground_portrait!=null){
			// f1 scales the width and f2 the height, and the toolbar's top inside the source is 27
			// scaled by f1.
			srcShowWidth = (int) (mSrcBackground_portrait.getWidth() * f1);
			srcShowHeight = (int) (mSrcBackground_portrait.getHeight() * f2);
			
			mToolBarIconView.setToolbarTopInView(srcShowHeight);
			
			int left = 0;
			int top = (int) (27 * f1);
			int right = srcShowWidth;
			int bottom = 0;
			mToolBarIconView.setToolbarRectInSrcBackground(new Rect(left, top, right, bottom));
		}
	}
	
	/**
	 * icon透明度
	 * @param alpha
	 */
	public void setAplha(int alpha){
		mToolBarIconView.setBackgroundAlpha(alpha);
	}
	
	public void showToolbarIcon(){
		if(mToolbarRect != null)
			drawToolbarIcon(mToolbarRect);
	}
	
	public void showToolbarIcon(View v){
		if(mToolbarRect != null)
			drawToolbarIcon(mToolbarRect);
	}
	
	public void updateWindow(FloatRect rect){
		if(rect != null && rect.height > 0){
			mToolbarRect = rect;
			
			// The cast applies to the height before doubling, e.g. a 60.7 tall toolbar and a 40 px
			// image give 60*2+40 = 160.
			iconViewHeight = (int)mToolbarRect.height*2 + srcShowHeight;
			iconViewWidth = Math.round(mToolbarRect.width);
			
			mToolBarIconView.setIconHeight(iconViewHeight);
			mToolBarIconView.setIconWidth(iconViewWidth);
		}
		
		// Alpha is reset to full opacity even when the rectangle was null or had zero height and
		// so was ignored.
		mToolBarIconView.setBackgroundAlpha(255);

	}

}
