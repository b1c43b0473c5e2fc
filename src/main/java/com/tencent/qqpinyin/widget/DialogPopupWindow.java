/*
 * Full-screen popup that dims everything behind a caller-supplied view and closes when the
 * surrounding area is tapped. The caller sets the view with setCustomView and then calls the
 * no-argument showAtLocation. That method takes the parent view and input method service from the
 * SkinParam, sizes the window to the display and places it over the screen.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.skin.interfaces.SkinParam;

public class DialogPopupWindow extends PopupWindow {

	private LinearLayout mLayout;
	private SkinParam mParam;
	private Context mContext;
	
	public DialogPopupWindow(Context context, SkinParam param){
		super(context);
		mContext = context;
		mParam = param;
		mLayout = new LinearLayout(mContext);
		mLayout.setGravity(Gravity.CENTER);
		// The content layout fills the whole popup, so a tap that reaches it rather than the
		// centred child dismisses the window.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Semi-transparent black dim; setBackgroundColor replaces it.
		setBackgroundDrawable(new ColorDrawable(0x99000000));
		setOutsideTouchable(false);
		setFocusable(true);
		setClippingEnabled(false);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		
		setContentView(mLayout);
	}
	
	public void setCustomView(View view){
		// Only one child is kept; a new view replaces the previous one.
		mLayout.removeAllViews();
		mLayout.addView(view);
	}

	public void setBackgroundColor(int color){
		setBackgroundDrawable(new ColorDrawable(color));
	}
	
	public void showAtLocation(){
		// Returns without showing anything when any object it needs from the SkinParam is missing.
		if(mParam.getViewManager() == null || mParam.getViewManager().getParentView() == null || mParam.getImeContext() == null || mParam.getImeContext().getInputMethodService() == null)
			return;
		int location[] = new int[2];
		View parent = mParam.getViewManager().getParentView();
		parent.getLocationOnScreen(location);
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		setWidth(display.getWidth());
		setHeight(display.getHeight());
		
		
		// With the keyboard docked, the y offset cancels the parent's screen top and adds the view
		// manager's top offset. For example, a parent at y 1200 with offset 0 gives -1200, so the
		// popup starts at the top of the screen. In extract or fullscreen mode the popup is placed
		// at 0, 0.
		if(!mParam.getImeContext().getInputMethodService().isExtractViewShown() && !mParam.getImeContext().getInputMethodService().isFullscreenMode())
			showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, -location[1] + mParam.getViewManager().getTopOffset());
		else
			showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
	}
	
	/**
	 * Skips showing when parent is null instead of passing null on to PopupWindow.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if(parent != null)
			super.showAtLocation(parent, gravity, x, y);
	}
}
