/*
 * Full-window dimmed overlay that draws the English prediction tip image, a labelled button and
 * two lines of instructions, and dismisses its hosting popup when the button is tapped. layout
 * must run before the first draw: it stores the popup, derives every position and size from fixed
 * base values for a reference layout scaled by the skin controller's factors, and builds the
 * scaled tip bitmap that onDraw reads. onTouchEvent tracks a pressed state over the button
 * rectangle and requests redraws so the matching nine-patch shows.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

/**
 * 英文联想提示图片
 * 
 */
public final class EnglishTipView extends View {

	private PopupWindow popup;
	private Bitmap scaledTip;
	private Bitmap tipBitmap;
	private NinePatch buttonPatch;
	private NinePatch buttonPressedPatch;

	/**
	 * Each ...Base value is a coordinate or size on the reference layout; the matching float holds
	 * the scaled value once layout has run.
	 */
	private final int buttonXBase = 440;
	private float buttonX = buttonXBase;
	private final int buttonYBase = 390;
	private float buttonY = buttonYBase;
	private final int buttonWidthBase = 186;
	private float buttonWidth = buttonWidthBase;
	private final int buttonHeightBase = 86;
	private float buttonHeight = buttonHeightBase;
	private float scale = 1.0f;
	private float density = 1.0f;
	private float heightScale = 1.0f;
	private final int imageXBase = 56;
	private float imageX = imageXBase;
	private final int imageYBase = 94;
	private float imageY = imageYBase;
	private final int textXBase = 94;
	private float textX = textXBase;
	private final int textYBase = 412;
	private float textY = textYBase;
	private final int textSizeBase = 32;
	private float textSize = textSizeBase;
	private final int imageWidthBase = 605;
	private float imageWidth = imageWidthBase;
	private final int imageHeightBase = 272;
	private float imageHeight = imageHeightBase;
	private final int marginBase = 14;
	private float margin = marginBase;
	private final int contentWidthBase = 346;
	private float contentWidth = contentWidthBase;
	
	//显示区域宽度和高度
	private float screenWidth = 1;
	private float screenHeight = 1;
	
	/**
	 * 按钮是否处于被点击状态
	 */
	private boolean pressed = false;

	/**
	 * 提示气泡
	 * 
	 * @param context
	 */
	public EnglishTipView(Context context) {
		super(context);
		tipBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.en_tip);
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.en_tip_btn);
		// The nine-patch chunk lets the button image stretch to whatever rectangle onDraw passes.
		buttonPatch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.en_tip_btn_press);
		buttonPressedPatch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
	}

	/**
	 * 定位
	 * @param popup 主窗口
	 * @param screenWidth 显示区域宽度
	 * @param screenHeight 显示区域高度
	 */
	public final void layout(PopupWindow popup, int screenWidth,
			int screenHeight) {
		this.popup = popup;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// Sizes use the smaller of the width and height factors so the image keeps its
		// proportions; scaleWidth 1.5, width resize 1.0 and scaleHeight 1.2 give scale 1.2 and a
		// button width of 186 * 1.2 = 223.2.
		scale = Math.min(ImeSkinController.scaleWidth
				/ SettingsManager.getInstance().getAdjustWidthResize(),
				ImeSkinController.scaleHeight);
		density = ImeSkinController.scaleWidth
				/ SettingsManager.getInstance().getAdjustWidthResize();
		heightScale = ImeSkinController.scaleHeight;

		contentWidth = contentWidthBase * scale;
		buttonWidth = buttonWidthBase * scale;
		buttonHeight = buttonHeightBase * scale;
		imageWidth = imageWidthBase * scale;
		imageHeight = imageHeightBase * scale;
		
		// Text block and button are centred as one row with the button on the right; at screen
		// width 720 and scale 1, (720 - 346 - 186) / 2 = 94 gives textX 94 and buttonX 94 + 346 =
		// 440, the base values.
		buttonX = (this.screenWidth - contentWidth - buttonWidth) / 2
				+ contentWidth;
		// Vertical positions follow heightScale alone, while sizes follow the uniform scale.
		buttonY = buttonYBase * heightScale;
		imageX = (this.screenWidth - imageWidth) / 2;
		imageY = imageYBase * heightScale;
		textX = (this.screenWidth - contentWidth - buttonWidth) / 2;
		textY = textYBase * heightScale;
		textSize = textSizeBase * scale;
		margin = marginBase * scale;
		// Width and height are truncated to whole pixels here; the matrix in onDraw stretches the
		// bitmap back to the exact float size.
		scaledTip = Bitmap.createScaledBitmap(tipBitmap, (int) imageWidth,
				(int) imageHeight, true);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
	
		// Translucent black fill dims everything behind the tip.
		canvas.drawColor(0xcc000000);

		Matrix matrix = new Matrix();
		matrix.postScale(imageWidth / scaledTip.getWidth(),
				imageHeight / scaledTip.getHeight());
		matrix.postTranslate(imageX, imageY);
		canvas.drawBitmap(scaledTip, matrix, paint);

		RectF rect = new RectF(buttonX, buttonY, buttonX + buttonWidth,
				buttonY + buttonHeight);
		if (pressed) {
			buttonPressedPatch.draw(canvas, rect);
		} else {
			buttonPatch.draw(canvas, rect);
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(0xff3399ff);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// ascent is negative and descent positive, so subtracting their average puts the text's
		// vertical centre on the button's middle line.
		float baseline = buttonY + buttonHeight / 2
				- (fontMetrics.ascent + fontMetrics.descent) / 2;
		canvas.drawText("我知道了", buttonX + buttonWidth / 2, baseline, paint);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(0xffffffff);
		// The width of the first segment serves as the step between all four coloured segments of
		// the first line.
		int spacing = (int) paint.measureText("上滑 ");
		fontMetrics = paint.getFontMetricsInt();
		baseline = textY - (fontMetrics.ascent + fontMetrics.descent) / 2;
		paint.setColor(0xff3399ff);
		canvas.drawText("上滑 ", textX, baseline, paint);
		paint.setColor(0xffffffff);
		canvas.drawText("或者 ", textX + spacing, baseline, paint);
		paint.setColor(0xff3399ff);
		canvas.drawText("长按 ", textX + spacing * 2, baseline, paint);
		paint.setColor(0xffffffff);
		canvas.drawText("[逗号]键", textX + spacing * 3, baseline, paint);

		// The second line sits one text size plus the scaled margin below the first.
		baseline = textY + textSize + margin
				- (fontMetrics.ascent + fontMetrics.descent) / 2;
		paint.setColor(0xffffffff);
		canvas.drawText("开启英文联想", textX, baseline, paint);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// A press starts only inside the button's strict bounds; moves are ignored, and returning
		// true keeps the rest of the gesture coming to this view.
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (buttonX < x && x < buttonX + buttonWidth && buttonY < y
					&& y < buttonY + buttonHeight) {
				pressed = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The popup closes only when both the down and the up fall inside the button; any up
			// clears the pressed look.
			if (pressed && buttonX < x && x < buttonX + buttonWidth
					&& buttonY < y && y < buttonY + buttonHeight) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
			pressed = false;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
