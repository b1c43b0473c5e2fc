/*
 * Builds an OK/Cancel dialog with a 0 to 99 seek bar that sets a stroke degree, plus a
 * StrokeWidthView that previews the resulting width. The constructor takes the minimum and maximum
 * width from one pen class chosen by penSize. show() inflates the layout, draws the initial width
 * and redraws the preview on every bar change. Only the OK button reports the final degree to the
 * listener.
 */
package com.tencent.qqpinyin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.handwrite.brush.PenDefault;
import com.tencent.qqpinyin.handwrite.brush.PenMedium;
import com.tencent.qqpinyin.handwrite.brush.PenThick;
import com.tencent.qqpinyin.handwrite.brush.PenThin;

public class StrokeWidthDialog extends BaseCustomDialog {

	private OnStrokeWidthChangedListener mListener = null;
	/**
	 * Position between mMinWidth and mMaxWidth. It starts as initValue and follows the bar.
	 */
	private int mStrokeDegree = 1;
	private AlertDialog mDialog = null;
	private Context mContext = null;
	private SeekBar mSeekBar = null;
	private StrokeWidthView mStrokeWidthView = null;
	private int mMaxWidth = 1;
	private int mMinWidth = 1;

	public interface OnStrokeWidthChangedListener {
		void strokeWidthChanged(int degree);
	};
	
	public StrokeWidthDialog(Context context, OnStrokeWidthChangedListener listener, int initValue, int penSize) {
		super(context);
		mContext = context;
		mListener = listener;
		mStrokeDegree = initValue;
		// Sizes 1 to 3 select the thin, medium and thick pens; any other value falls back to
		// PenDefault.
		switch(penSize) {
			case 1:
				mMaxWidth = PenThin.highSize;
				mMinWidth = PenThin.lowSize;
				break;
			case 2:
				mMaxWidth = PenMedium.highSize;
				mMinWidth = PenMedium.lowSize;
				break;
			case 3:
				mMaxWidth = PenThick.highSize;
				mMinWidth = PenThick.lowSize;
				break;
			default:
				mMaxWidth = PenDefault.highSize;
				mMinWidth = PenDefault.lowSize;
				break;
		}
	}
	
	public AlertDialog show() {
		mDialog = this.create();
		LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.strokewidthdialog, null);
		mDialog.setView(v);
		mDialog.setTitle(mContext.getString(R.string.hw_stroke_width_title));
		mDialog.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel or back leaves the listener uncalled, so the caller keeps its previous
				// degree.
				mListener.strokeWidthChanged(mStrokeDegree);
			}
		});
		mDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		mStrokeWidthView = (StrokeWidthView)v.findViewById(R.id.strokeWidthView);
		// Linear interpolation in dp, then scaled by density. Degree 50 with min 2 and max 10
		// gives 0.5*8+2 = 6 dp, which is 12 px at density 2. Because the bar stops at 99, the
		// width reaches 99% of the range at most.
		float width = (mStrokeDegree * 1.0f / 100) * (mMaxWidth - mMinWidth) + mMinWidth;
		float dpi = mContext.getResources().getDisplayMetrics().density;
		mStrokeWidthView.setStrokeWidth(width * dpi);
		mSeekBar = (SeekBar)v.findViewById(R.id.strokeWidthSeekbar);
		mSeekBar.setKeyProgressIncrement(1);
		mSeekBar.setMax(99);
		mSeekBar.setProgress(mStrokeDegree);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mStrokeDegree = progress;
				float width = (mStrokeDegree * 1.0f / 100) * (mMaxWidth - mMinWidth) + mMinWidth;
				mStrokeWidthView.setStrokeWidth(width * dpi);
			}
		});
		mDialog.show();
		return null;
	}

}
