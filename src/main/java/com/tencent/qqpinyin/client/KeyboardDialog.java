/*
 * Dialog that sizes its window from the default display before creation, using 95% of the display
 * width and a height fraction chosen by compact mode and orientation.
 */
package com.tencent.qqpinyin.client;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.evrovan.bu.permission.AppContext;

public class KeyboardDialog extends Dialog {
	private int theme = 0;
	private Context context;
	private boolean compact;

	public KeyboardDialog(Context context, int theme, boolean compact){
    	super(context, theme);
    	this.context = context;
    	this.compact = compact;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Display d = getWindow().getWindowManager().getDefaultDisplay();  //获取分辨率
		WindowManager.LayoutParams dlp = getWindow().getAttributes();
		// Set position and size
		dlp.x = 0;
		dlp.y = 0;
		// Portrait height is 30% of display height when compact and 42% otherwise; for example, a
		// 2000 px display gives 600 or 840.
		if (compact)
			dlp.height = (int)(d.getHeight() * 0.30);
		else
			dlp.height = (int)(d.getHeight() * 0.42);
		Resources resources = AppContext.getActiveContext().getResources();
		Configuration config = resources.getConfiguration();
		// Landscape overrides both cases with 55%, so compact has no effect there; the orientation
		// is read from AppContext's active context rather than from this dialog's context.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			dlp.height = (int)(d.getHeight() * 0.55);
		dlp.width = (int)(d.getWidth() * 0.95);
		// The window attributes are applied before super.onCreate runs.
		getWindow().setAttributes(dlp);
		super.onCreate(savedInstanceState);
	}
}
