/*
 * Shows the cloud status icon at the start of the cloud strip and reports its own rectangle to a
 * listener. The tip rectangle is recomputed from icon size, margins and height whenever the style
 * or scale changes, and it sets the measured size. onDraw draws the bitmap chosen by the current
 * state, tinted, at the top and centered across the tip's width. Tinted bitmaps are cached in the
 * skin image manager under the file name plus the color.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.BitmapHelper;

public class CloudTipView extends View {
	public enum STATE {
		DOWNING, DOWNED, NONE, EXP, ALTERNATIVE
	}

	private SkinComponents host;
	private static float defaultHeight = 68;
	private static final float defaultWidth = CloudCandCtrl.defaultItemWidth;
	private float tipHeight = defaultHeight;
	private float marginLeft = 0;
	private float marginRight = 0;

	private CloudCandStyle style = null;
	private Paint paint = null;
	private FloatRect tipRect = null;
	private String iconName = "icon_cloud_download.png";
	/**
	 * NONE 代表不显示图标
	 * DOWNING 显示下载图标
	 * DOWNED 显示云图标
	 * EXP、ALTERNATIVE 按 DOWNED 处理，不显示图标
	 */
	private STATE state = STATE.NONE;
	private CloudCandManager.TipRectListener tipRectListener = null;
	/**
	 * Side of the square icon in pixels; applyScale sets it to the default item width times the x
	 * scale.
	 */
	private float iconSize = defaultWidth;
	private int iconColor = 0xFF3C4048;
	private float[] margins = { 0, 0, 0, 0 };

	public CloudTipView(Context context, SkinComponents host) {
		super(context);
		setWillNotDraw(false);
		this.host = host;
		resetLayout();
	}

	public void setTipRectChangeListener(CloudCandManager.TipRectListener listener) {
		this.tipRectListener = listener;
	}

	private void resetLayout() {
		marginLeft = 0;
		marginRight = 0;

		tipHeight = defaultHeight;
	}

	public void setCloudCandStyle(CloudCandStyle style) {
		this.style = style;
		if (this.style != null) {
			int[] margin = this.style.getMargins();
			if (margin != null) {
				loadMargins(margin);
				marginLeft = margins[0];
				marginRight = margins[2];
			}
			updateTipRect();
		}
	}

	/**
	 * Copies only the left and right values (indices 0 and 2) and clamps negatives to 0; the top
	 * and bottom entries stay 0.
	 */
	private void loadMargins(int[] margin) {
		margins[0] = margin[0];
		margins[2] = margin[2];

		for (int index = 0; index < margins.length; index++) {
			if (margins[index] < 0) {
				margins[index] = 0;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// In the NONE state the view takes no space.
		if (tipRect != null && state != STATE.NONE) {
			int width = (int) tipRect.width;
			int height = (int) tipRect.height;
			setMeasuredDimension(width, height);
		} else {
			setMeasuredDimension(0, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (TextUtils.isEmpty(iconName)) {
			return;
		}
		// 夜间模式
		ColorFilter filter = NightModeFilter.getColorFilter();
		paint.setColorFilter(filter);
		Bitmap bmp = loadIcon(iconName, iconColor);
		if(bmp != null) {
			// The offset is half the spare width: a tip 60 wide with a 44-pixel icon puts the icon
			// at x 8. Both paint and tipRect come from updateTipRect, so a style must have been
			// set before drawing.
			float left = (int)(tipRect.getWidth() - iconSize) / 2;
			float top = 0;
			float right = iconSize;
			float bottom = iconSize;
			canvas.drawBitmap(bmp, null, new Rect((int)left, (int)top, (int)left + (int)right, (int)top + (int)bottom), paint);
		}
	}

	private Bitmap loadIcon(String fileName, int newColor) {
		//根据newColor给图片着色，并按颜色缓存
		String key = fileName + Integer.toHexString(newColor);
		Bitmap newBitmap = host.getComponentRegistry().getImageManager().loadSkinBitmap(key);
		if(newBitmap == null) {
			Bitmap bitmap = host.getComponentRegistry().getImageManager().loadSkinBitmap(fileName);
			newBitmap = BitmapHelper.tintBitmap(bitmap, newColor);
			host.getComponentRegistry().getImageManager().putBitmap(key, newBitmap);
		}
		return newBitmap;
	}

	/**
	 * The stored state folds EXP and ALTERNATIVE into DOWNED, but the icon is chosen from the raw
	 * value: DOWNING shows the download icon, EXP and ALTERNATIVE show none, and every other
	 * state, NONE included, shows the cloud icon. The rectangle is not recomputed here, so a
	 * change in whether there is an icon reaches the width only at the next style or scale update.
	 */
	public void setState(STATE state) {
		if (STATE.EXP == state || STATE.ALTERNATIVE == state) {
			this.state = STATE.DOWNED;
		} else {
			this.state = state;
		}
		if (state == STATE.DOWNING) {
			iconName = "icon_cloud_download.png";
		} else if (state == STATE.EXP || state == STATE.ALTERNATIVE) {
			iconName = "";
		} else {
			iconName = "icon_cloud.png";
		}
	}

	/**
	 * Without an icon, the width keeps a quarter of the icon size: an icon of 40 with margins of 4
	 * and 4 gives 18 instead of 48. The result, null when there is no style, is always sent to the
	 * listener, so a listener must be registered first.
	 */
	private void updateTipRect() {
		tipRect = null;
		if (style != null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			if (style.getIconColor() != 0) {
				iconColor = style.getIconColor();
			}
			if (TextUtils.isEmpty(iconName) == true) {
				//无图标时只保留四分之一图标宽度
				tipRect = new FloatRect(0, 0, (iconSize / 4 + marginLeft + marginRight), tipHeight);
			} else {
				tipRect = new FloatRect(0, 0, (iconSize + marginLeft + marginRight), tipHeight);
			}
		}
		tipRectListener.setTipRect(tipRect);
	}

	public void applyScale(float scaleX, float scaleY) {
		marginLeft = margins[0];
		marginRight = margins[2];
		// The margins are restored from the stored, unscaled values; height and icon size are the
		// defaults times the y and x factors.
		tipHeight = (defaultHeight) * scaleY;
		iconSize = defaultWidth * scaleX;
		updateTipRect();
	}
}
