/*
 * Draws the add tile and wires its tap once setup is called. onFinishInflate only looks up the
 * background ImageView. The drawables and the click handler are applied in setup, which the
 * adapter calls on every bind, so each bind reloads the drawables and replaces the listener.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.event.ThemeSlotA;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * The "add" tile. It has no item or listener; a tap only posts an ThemeSlotA on the EventBus.
 */
public class ImageAddItem extends RelativeLayout {
	private ImageView addImageView;

	public ImageAddItem(Context context) {
		super(context);
	}

	public ImageAddItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		addImageView = (ImageView) findViewById(R.id.iv_bg);
	}

	public void setup() {
		applyStyle();
	}

	private void applyStyle() {
		Drawable bgDrawable = getBgDrawable();
		ViewUtils.setBackground(addImageView, bgDrawable);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_editor_add);
		// The icon edge is scaled from 120 layout units by AutoLayoutScaler before the bounds are
		// set, and the tinted copy, not the raw drawable, goes into the view.
		final int addIconSize = AutoLayoutScaler.scaleWidth(120.0f);
		drawable.setBounds(0, 0, addIconSize, addIconSize);
		Drawable tintDrawable = DrawableFactory.tintDrawable(drawable, 0x7F969CA6,
				0xFF969CA6);
		addImageView.setImageDrawable(tintDrawable);
		addImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postAddEvent();
			}
		});
	}

	/**
	 * A new ThemeSlotA is posted on the default bus for each tap, so each subscriber registered at
	 * that moment receives it.
	 */
	private void postAddEvent() {
		EventBus.getDefault().post(new ThemeSlotA());
	}

	private Drawable getBgDrawable() {
		return getResources().getDrawable(
				R.drawable.add_item_bg);
	}

}
