/*
 * Shows the current event from EasterEventManager as a toolboard strip with a title link and a
 * close icon. onFinishInflate looks up the child views and wires their clicks. bindData must then
 * supply the style and input controller, because updateView and the click handlers read them.
 * bindData shows the strip only when an event exists and otherwise hides it. A click on the title
 * closes the toolboard and keyboard and opens the event in the browser; the close icon turns the
 * feature off in settings and hides the strip.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.EasterEventManager;
import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.ColorStateUtils;

public class QQActivityLayoutView extends QQLinearLayout implements View.OnClickListener {
	
	/**
	 * Set only by bindData; updateView reads icon, text and background colours from it, so it must
	 * not be called before binding.
	 */
	private ToolboardStyle style;
	private InputController inputController;
	/**
	 * Null when no event is current; updateView reads its title, so it runs only after
	 * fetchActivityEvent returned true.
	 */
	private BoardEventBean activityEvent;
	private TextView closeIconView;
	private TextView activityDetailView;
	private View activityContainer;
	
	public QQActivityLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QQActivityLayoutView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		// Views must be found before listeners are attached, otherwise bindClickListeners would
		// dereference null fields.
		findViews();
		bindClickListeners();
		super.onFinishInflate();
	}
	
	private void bindClickListeners() {
		this.closeIconView.setOnClickListener(this);
		this.activityDetailView.setOnClickListener(this);
	}

	private void findViews() {
		this.activityDetailView = (TextView) findViewById(R.id.tv_activity_detail);
		this.closeIconView = (TextView) findViewById(R.id.tv_close_icon);
		this.activityContainer = findViewById(R.id.container_activity);
	}
	
	public void bindData(ToolboardStyle style, InputController inputController) {
		this.style = style;
		this.inputController = inputController;
		// Visibility follows the lookup result, so a GONE strip never reaches updateView with a
		// null event.
		if (fetchActivityEvent()) {
			updateView();
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	private boolean fetchActivityEvent() {
		this.activityEvent = EasterEventManager.getInstance().getCurrentEvent();
		return activityEvent != null;
	}
	
	public void updateView() {
		// Normal and pressed icon colours become one list, so the close glyph changes colour while
		// pressed.
		ColorStateList textColorStateList = ColorStateUtils.createColorStateList(style.getIconNormalColor(), style.getIconPressedColor());
		this.closeIconView.setTypeface(this.style.getIconTypeface());
		// A single fixed character drawn with the style's icon typeface serves as the close icon,
		// since this is a TextView and not an image.
		this.closeIconView.setText(String.valueOf('\uee63'));
		this.closeIconView.setTextColor(textColorStateList);

        this.activityDetailView.setBackgroundColor(Color.TRANSPARENT);
		this.activityDetailView.setTypeface(this.style.getIconTypeface());
		this.activityDetailView.setTextColor(this.style.getTextColor());
		this.activityDetailView.setText(String.valueOf('\uee95') + " " + this.activityEvent.actTitle);
		// The container gets the style colour with a translucent white wash layered over it.
		this.activityContainer.setBackgroundDrawable(createBackground(style.getBackgroundColor()));
	}
	
	public Drawable createBackground(int background) {
		// Layer 0 is drawn first, so the white at 0.25 alpha factor sits above the base colour and
		// lightens it.
		ColorDrawable bgShadow = new ColorDrawable(ColorBlendUtils.withAlpha(Color.WHITE, 0.25f));
		ColorDrawable bgColor = new ColorDrawable(background);
		Drawable[] layers = new Drawable[2];
		layers[0] = bgColor;
		layers[1] = bgShadow;
		return new LayerDrawable(layers);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_activity_detail:
			openActivityDetail();
			break;
		case R.id.tv_close_icon:
			dismissActivity();
			break;
		}
		// Key feedback plays for every click on this listener, including ids not matched above.
		SoundEffectManager.getInstance(getContext()).playKeyFeedback(true, null, 5);
	}

	private void dismissActivity() {
		// The disable flag is persisted before hiding; activityEvent is kept, so a later bindData
		// or listener result can still show the strip.
		com.tencent.qqpinyin.settings.SettingsManager.getInstance().setBoardActivityEnabled(false);
		setVisibility(View.GONE);
	}

	private void openActivityDetail() {
		ToolboardStats.recordActivityDetailClick();
		// Stats first, then the toolboard and keyboard are closed before the browser page opens
		// with the bound event.
		inputController.getToolboardController().dismiss();
		inputController.getKeyboardController().hideKeyboard();
		QQBrowserActivity.start(getContext(), this.activityEvent, true);
	}
	
	/**
	 * Only a zero error code that also yields an event refreshes and shows the strip; any other
	 * result leaves visibility unchanged.
	 */
	private EasterEventManager.EventResultListener eventListener = new EasterEventManager.EventResultListener() {
		
		@Override
		public void onResult(int errCode) {
			if (errCode == 0 && fetchActivityEvent()) {
				updateView();
				setVisibility(View.VISIBLE);
			}
		}
		
	};
}
