/*
 * Background tab of the custom skin editor with two progress bars, one for transparency and one
 * for light. Both bars report to this container, which tells them apart by view id and forwards
 * the value to the matching listener method. setTransparency moves the transparency bar without
 * any callback.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;

public class OthersTabContainer extends LinearLayout
implements CustomSkinProgressBar.OnProgressChangeListener {
	public OthersTabContainer(Context context) {
		super(context, null);
	}

	public OthersTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnBackgroundChangeListener listener;
	private CustomSkinProgressBar transparentBar;
	private CustomSkinProgressBar lightBar;
	
	@Override
	protected void onFinishInflate() {
		this.transparentBar = (CustomSkinProgressBar) this
				.findViewById(R.id.bg_transparent);
		this.lightBar = (CustomSkinProgressBar) 
				this.findViewById(R.id.bg_light);
		
		// Both bars share this listener, so the layout ids must stay bg_transparent and bg_light
		// for onProgressChanged to route them.
		this.transparentBar.setOnProgressChangeListener(this);
		this.lightBar.setOnProgressChangeListener(this);
		
		super.onFinishInflate();
	}

	public final void setOnBackgroundChangeListener(
			OnBackgroundChangeListener listener) {
		this.listener = listener;
	}
	
	public interface OnBackgroundChangeListener {
		void onTransparencyChanged(int transparency);
		
		void onLightChanged(int light);
	}

	@Override
	public final void onProgressChanged(int progress, int id) {
		if (null != this.listener) {
			// Values from any other id, or arriving while no listener is set, are dropped.
			switch (id) {
			case R.id.bg_transparent:
				this.listener.onTransparencyChanged(progress);
				break;
			case R.id.bg_light:
				this.listener.onLightChanged(progress);
				break;
			}
		}
	}

	public final void setTransparency(int progress) {
		// Valid only after inflation has set the bar; the listener is not told about this change.
		this.transparentBar.setProgress(progress);
	}
}
