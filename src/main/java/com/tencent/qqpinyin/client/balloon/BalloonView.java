/*
 * View that takes its size and drawing from the BalloonPopup set through setRenderer.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 显示气泡的View，实际绘制由传入的BalloonPopup对象处理。
 */
public final class BalloonView extends View {
	private BalloonPopup renderer;

	public final void setRenderer(BalloonPopup renderer) {
		this.renderer = renderer;
		this.invalidate();
	}

	public BalloonView(Context context) {
		super(context);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the popup's static screen width and height its bubble height; setRenderer must
		// come first, since measure and draw both dereference the renderer.
		this.setMeasuredDimension(BalloonPopup.screenWidth, this.renderer.getBubbleHeight());
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		this.renderer.onDraw(canvas);
	}
}
