/*
 * Base class for toolboard items: it captures context, sound manager, board callback, skin host
 * and toolboard style at construction, while subclasses supply the view and applyBackground.
 * updateSize paints the background, preferring the style's skin drawable over a night-mode
 * filtered bitmap; the empty on* hooks can be overridden.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.client.balloon.BalloonTouchHandler;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.BitmapUtils;

public abstract class ToolboardItem {
	protected int itemId;
	protected Context context;
	protected View view;
	protected BoardManager boardManager;
	protected int width;
	protected int height;
	protected int scale;
	protected ToolboardStyle style;
	protected SoundManager soundManager;
	protected SkinHost skinHost;
	protected Typeface iconTypeface;

	public ToolboardItem(int id, BoardManager boardCallback, SkinHost skinContext) {
		context = QQPYInputMethodApplication.getAppContext();
		boardManager = null;
		width = 0;
		height = 0;
		scale = 0;
		this.boardManager = boardCallback;
		this.skinHost = skinContext;
		this.itemId = id;
		this.soundManager = SoundManager.getInstance(this.context);
		// Style is read once here and may be null, in which case updateSize goes straight to the
		// bitmap fallback.
		style = SkinManager.getInstance().getToolboardSkin();
	}
	public final int getItemId() {
		return itemId;
	}
	public final View getView() {
		return view;
	}
	public void loadIconTypeface() {
		iconTypeface = TypefaceManager.getTypeface("QSIcon");
		// Reuses a registered QSIcon typeface and loads it from the context only when the lookup
		// returns null.
		if (iconTypeface == null) iconTypeface = TypefaceManager.loadTypeface("QSIcon", context);
	}
	public void onShow() {
	}
	public void onActivate() {
	}
	public void onDeactivate() {
	}
	public final void updateSize(int width, int height, int scale) {
		// Skipped unless a value differs, so repeated identical calls do not repaint; a first call
		// with all zeros does nothing because the fields start at 0.
		if (width != this.width || height != this.height || scale != this.scale) {
			this.width = width;
			this.height = height;
			this.scale = scale;
			if (style != null) {
				Drawable drawable = style.getSkinBackground(skinHost.getCtrlManager().getCurrentSkin());
				if (drawable != null) {
					applyBackground(drawable);
					// The bitmap fallback below runs only with no style or no style drawable for
					// the current skin.
					return;
				}
			}
			Bitmap localBitmap = BitmapUtils.getSkinBackgroundBitmap(context);
			// With no bitmap either, the new size is still stored but no background is applied.
			if (localBitmap != null) {
				BitmapDrawable localBitmapDrawable = new BitmapDrawable(context.getResources(), localBitmap);
               localBitmapDrawable.setColorFilter(NightMode.getColorFilter());
				applyBackground(localBitmapDrawable);
			}
		}
	}
	public void onStatus(int paramInt) {
	}
	protected final void requestRedraw() {
		this.skinHost.getEventHandler().dispatchMessage(5041, null, null);
    }
	protected abstract void applyBackground(Drawable drawable);
	public final Typeface getIconTypeface() {
		return this.iconTypeface;
	}

	public void onExpInfo(ExpInfo paramExpInfo) {
	}

	public void onBalloon(BalloonTouchHandler balloonTouchHandler) {
	}
}
