/*
 * Full-window tip view for switching to the floating or one-hand keyboard, sized to the host
 * window's visible frame. It stretches a hint image over the panel bounds and treats a strip along
 * the panel's top, as tall as the top bar, as a pass-through zone: a down there starts forwarding
 * touch events to the panel controller and stops the image from drawing. An up in the image's
 * button region, or after a pass-through down, hides the tip through TipManager as a user
 * dismissal.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

/**
 * 浮动键盘/单手键盘 切换提示View
 */
public final class FloatTipView extends View {
	private SkinHost host;
	private Context context;
	private Rect windowFrame;
	private float frameWidth;
	private float frameHeight;
	// touch的区域
	private RectF bounds;
	private RectF hitRect;

	// 标记touch事件会穿透到面板上
	private boolean touchStarted = false;
	private float lineHeight;

	public FloatTipView(Context context, SkinHost host) {
		super(context);
		this.host = host;
		this.context = context;

		// Without a host, bounds stays empty and the sizes stay 0, so onDraw sees a zero size and
		// hides the tip.
		if (this.host != null) {
			// 获取到面板的边界
			this.bounds = host.getPanelController().getPanelBounds();

			windowFrame = new Rect();
			this.host.getViewManager().getWindowView().getWindowVisibleDisplayFrame(windowFrame);

			// 获取到当前的矩形窗口的宽
			this.frameWidth = windowFrame.width();
			// 获取到当前的矩形窗口的高
			this.frameHeight = windowFrame.height();
			if (this.host.getViewManager().getTopBar() != null) {
				this.lineHeight = this.host.getViewManager().getTopBar().getBarHeight();
			}
		} else {
			bounds = new RectF();
		}
		// 构造出touch的区域
		hitRect = new RectF();
		// Pass-through strip: the panel's top edge, extended down by the top bar height.
		hitRect.left = this.bounds.left;
		hitRect.top = this.bounds.top;
		hitRect.right = this.bounds.right;
		hitRect.bottom = this.bounds.top + this.lineHeight;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// down事件在的时候，根据touch点所在的区域，判断是否要穿透touch事件
			float rx = event.getX();
			float ry = event.getY();
			if (hitRect.contains(rx, ry)) {
				touchStarted = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 提示图中的按钮区域
			RectF rightRect = new RectF();
			// Button region in fractions of the panel; for a 720 x 400 panel at (0, 800) it spans
			// x 72 to 302.4 and y 1040 to 1136.
			rightRect.left = hitRect.left + this.bounds.width() * 0.10f;
			rightRect.top = hitRect.top + this.bounds.height() * 0.6f + 0.0f;
			rightRect.right = hitRect.left + this.bounds.width() * 0.42f;
			rightRect.bottom = hitRect.top + this.bounds.height() * 0.84f + 0.0f;

			int x = (int) event.getX();
			int y = (int) event.getY();
			if (rightRect.contains(x, y) || touchStarted) {
				TipManager.getInstance(null).hide(true);
			}
			break;
		default:
			break;
		}
		// 需要穿透此view时，把touch事件交给面板处理
		if (touchStarted) {
			// This check comes after the switch, so the down that set touchStarted is forwarded as
			// well.
			host.getPanelController().handleTouch(event);
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (!touchStarted) {
			int w = (int) this.bounds.width();
			int h = (int) this.bounds.height();

			if (w == 0 || h == 0) {
				// false marks this as an automatic dismissal.
				TipManager.getInstance(null).hide(false);
			} else {
				// The resource is decoded, scaled and recycled on every draw, so no bitmap is kept
				// between draws.
				Bitmap bmp = BitmapFactory.decodeResource(
						this.context.getResources(),
						R.drawable.float_tips_one);

				Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
				canvas.drawBitmap(scaled, this.hitRect.left, this.hitRect.top,
						null);
				scaled.recycle();
				bmp.recycle();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs.
		this.setMeasuredDimension((int) frameWidth, (int) frameHeight);
	}
}
