/*
 * A settings row that maps a seek bar's position onto an integer value range and can also preview
 * the matching pen stroke width. initConfig sets the value range, the indicator labels and the
 * preview switch. The overload taking a pen type also picks the stroke width bounds, and the
 * overload taking is100Length also picks the bar length. onBindView then builds the widgets from
 * these fields. After that, progress changes from the bar or from setCurValue keep curValue,
 * mProgress and the preview in step, and the enabled state decides whether the bar or the summary
 * text is shown.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.handwrite.brush.PenDefault;
import com.tencent.qqpinyin.handwrite.brush.PenMedium;
import com.tencent.qqpinyin.handwrite.brush.PenThick;
import com.tencent.qqpinyin.handwrite.brush.PenThin;

public class HwSeekbarPreference extends Preference {
	private TextView mTitle;
	private TextView mSubTitleTv;
	private TextView mLeftIndicator;
	private TextView mRightIndicator;
	private SeekBar mSeekBar;
	private StrokeWidthView mStrokeWidthView;
	private View mSeekBarContainer;
	private int maxValue;
	private int minValue;
	private int curValue;
	/**
	 * Bar position in 0..mSeekBarLength, stored here so that each onBindView can put the bar back
	 * where it was.
	 */
	private int mProgress;
	private boolean isStrokeViewEnable = true;
	/**
	 * Stroke width bounds in dp, set only by the pen-type initConfig; until then both are zero and
	 * the preview width is zero.
	 */
	private int mMaxWidth;
	private int mMinWidth;
	private float dpi;
	private CharSequence mLeftText = "细";
	private CharSequence mRightText = "粗";
	/**
	 * Number of progress steps: 100 unless the is100Length overload is passed false, which sets it
	 * to maxValue - minValue.
	 */
	private int mSeekBarLength = 100;

	public HwSeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Density turns the dp stroke widths into pixels for the preview.
		dpi = dm.density;
		setLayoutResource(R.layout.hw_stroke_preference_layout_item);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		int txtColor = SettingsActivity.sTitleTextColor;
		float txtSize = SettingsActivity.sTitleTextSize;
		int summaryTxtColor = SettingsActivity.sSummaryTextColor;
		float summaryTxtSize = SettingsActivity.sSummaryTextSize;
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setText(getTitle());
		mTitle.setTextSize(txtSize);
		mTitle.setTextColor(txtColor);
		
		mSubTitleTv = (TextView) view.findViewById(R.id.summary);
		mSubTitleTv.setText(getSummary());
		mSubTitleTv.setTextSize(summaryTxtSize);
		mSubTitleTv.setTextColor(summaryTxtColor);
	 
		 
		// Same switch as setEnabled: when enabled the bar shows and the summary is gone; when
		// disabled the bar keeps its space (INVISIBLE) and the summary shows instead.
		mSeekBarContainer = view.findViewById(R.id.seek_bar_container);
		if (isEnabled()) {
			mSeekBarContainer.setVisibility(View.VISIBLE);
			mSubTitleTv.setVisibility(View.GONE);
		} 
		else {
			mSeekBarContainer.setVisibility(View.INVISIBLE);
			mSubTitleTv.setVisibility(View.VISIBLE);
		}
		
		mLeftIndicator = (TextView) view.findViewById(R.id.left_item);
		mLeftIndicator.setText(mLeftText);
		mRightIndicator = (TextView) view.findViewById(R.id.right_item);
		mRightIndicator.setText(mRightText);
		mStrokeWidthView = (StrokeWidthView) view.findViewById(R.id.strokeWidthView);
		mStrokeWidthView.setVisibility(isStrokeViewEnable ? View.VISIBLE : View.INVISIBLE);
		// The preview width is refreshed even when isStrokeViewEnable is false, because that flag
		// only controls visibility.
		refreshStrokeView();
		mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		mSeekBar.setMax(mSeekBarLength);
		mSeekBar.setProgress(mProgress);
		mSeekBar.setOnSeekBarChangeListener(mListener);
	}

	private SeekBar.OnSeekBarChangeListener mListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mProgress = progress;
			// Float division maps progress into the range and then truncates: with minValue 1,
			// maxValue 11 and length 100, progress 55 gives (int)(0.55*10)+1 = 6.
			curValue = (int) (mProgress * 1.0f / mSeekBarLength * (maxValue - minValue)) + minValue;
			if (isStrokeViewEnable && mStrokeWidthView!=null) {
				refreshStrokeView();
			}
		}
	};

	public int getValue() {
		return curValue;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setCurValue(int curValue) {
		this.curValue = curValue;
		// Integer inverse of the listener's mapping. maxValue must differ from minValue, or the
		// division throws ArithmeticException. With 1..11 and length 100, value 6 gives progress
		// 50.
		mProgress = (this.curValue - minValue) * mSeekBarLength / (maxValue - minValue);
		if (mSeekBar != null) {
			mSeekBar.setProgress(mProgress);
			// setProgress may fire the listener, which rebuilds curValue from the truncated
			// progress. For range 1..4 with length 100, value 2 gives progress 33, and the
			// listener would store 1, so the requested value is put back here.
			this.curValue = curValue;
		}
		if (isStrokeViewEnable && mStrokeWidthView!=null) {
			refreshStrokeView();
		}
	}

	private void refreshStrokeView() {
		// The arithmetic is done in ints before the float conversion: progress 50, widths 2..10
		// and length 100 give 50*8/100+2 = 6 dp, which is then scaled by density.
		float strokeWidth = mProgress * (mMaxWidth - mMinWidth) / mSeekBarLength + mMinWidth;
		mStrokeWidthView.setStrokeWidth(dpi * strokeWidth);
	}

	public void initConfig(int minValue, int maxValue, String leftItem,
			String rightItem, boolean isEnable, int type) {
		// Types 1, 2 and 3 take the thin, medium and thick pen bounds, and any other value takes
		// the default pen's bounds; the bar length is left unchanged.
		switch (type) {
		case 1:
			mMaxWidth =  PenThin.highSize;
			mMinWidth =  PenThin.lowSize;
			break;
		case 2:
			mMaxWidth =  PenMedium.highSize;
			mMinWidth =  PenMedium.lowSize;
			break;
		case 3:
			mMaxWidth =  PenThick.highSize;
			mMinWidth =  PenThick.lowSize;
			break;

		default:
			mMaxWidth = PenDefault.highSize;
			mMinWidth = PenDefault.lowSize;
			break;
		}
		initConfig(minValue, maxValue, leftItem, rightItem, isEnable);
	}
	
	public void initConfig(int minValue, int maxValue, String leftItem,
			String rightItem, boolean isEnable,boolean is100Length) {
		if(is100Length){
			mSeekBarLength = 100;
		}
		else{
			// With this length each progress step is one value unit, so the mapping loses nothing
			// to rounding.
			mSeekBarLength = maxValue-minValue;
		}
		// Only a bar that is already bound is updated here; otherwise onBindView applies the
		// length later.
		if (mSeekBar != null) {
			mSeekBar.setMax(mSeekBarLength);
		}
		initConfig(minValue, maxValue, leftItem, rightItem, isEnable);
	}

	/**
	 * Stores the labels, the preview switch and the range, and pushes each one to its widget if
	 * that widget is already bound. mProgress and curValue are not recomputed, so after a range
	 * change the bar keeps its old position until setCurValue is called.
	 */
	public void initConfig(int minValue, int maxValue, String leftItem,
			String rightItem, boolean isEnable) {
		this.mLeftText = leftItem;
		if (mLeftIndicator != null) {
			mLeftIndicator.setText(mLeftText);
		}
		this.mRightText = rightItem;
		if (mRightIndicator != null) {
			mRightIndicator.setText(mRightText);
		}
		this.isStrokeViewEnable = isEnable;
		if (mStrokeWidthView != null) {
			mStrokeWidthView.setVisibility(isEnable ? View.VISIBLE
					: View.INVISIBLE);
		}
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// These views exist only after onBindView; before that, the enabled state is applied at
		// bind time.
		if (mSeekBarContainer != null&&mSubTitleTv!=null) {
			
			if (isEnabled()) {
				mSeekBarContainer.setVisibility(View.VISIBLE);
				mSubTitleTv.setVisibility(View.GONE);
				
			} 
			else {
				mSeekBarContainer.setVisibility(View.INVISIBLE);
				mSubTitleTv.setVisibility(View.VISIBLE);
				
			}
		}
	}
}
