/*
 * Preference with a color swatch in its widget area, tinting the swatch's gradient background with
 * a stored color.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.R;

public class HwColorReviewPreference extends Preference {
	private int mColor;
	private View mColorPreView;
	GradientDrawable myGrad;

	public HwColorReviewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.hw_color_review);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		// The swatch is looked up each time the view is created and the stored color is applied
		// again, so a color set before the view existed is still shown.
		mColorPreView = view
				.findViewById(R.id.icon);
		myGrad = (GradientDrawable) mColorPreView.getBackground();
		setColor(mColor);
		return view;
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
		if (mColorPreView != null) {
			// Zero hides the swatch but keeps its space; the gradient is still set to that color.
			if (mColor == 0) {
				mColorPreView.setVisibility(View.INVISIBLE);
			} else {
				mColorPreView.setVisibility(View.VISIBLE);
			}
			myGrad.setColor(mColor);
		}

	}

}
