/*
 * Draws a floating voice-input panel on a Canvas in one of two modes chosen by isSlideUp: a round
 * microphone area with prompt text, or, after sliding up, a bar of two or three buttons. Callers
 * set the state, button highlights and volume through the setters, and onDraw reads them to pick
 * its drawing helpers. Every size comes from resize(), which init() runs, so init() must be called
 * before the first draw. Whether the offline speech service package is installed is checked once
 * in init(); that result picks the two-column or three-column bar and shifts the circle and the
 * prompt text.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

public class VoiceLongView extends View {

	// Base sizes, scaled by the input factor in resize()
	public static float WIDTH = 435;
	/**
	 * Margin added to every drawn coordinate, so the panel rect starts at (padding, padding) and
	 * its shadow stays inside the view; resize() does not scale it.
	 */
	public static int PADDING = 6;  
	public static float HEIGHT = 320;
	/**
	 * Base sizes for the icon area, the two-column bar and the slide-up threshold; resize()
	 * multiplies each one by the smaller of the two input factors.
	 */
	public float ICONWIDTH = 150;
	public float ICONHEIGHT = 150;
	public float DELWIDTH = 400;
	public float DELHEIGHT = 200;
	public float MINSLIDEUP = 50;

	/**
	 * Base size of the three-column bar, used when the offline service is not installed.
	 */
	public float DELOFFWIDTH = 540;
	public float DELOFFHEIGHT = 180;

	/**
	 * Scaled working sizes; until resize() runs they hold the unscaled base values.
	 */
	private float width = WIDTH;
	private float height = HEIGHT;

	private float iconWidth = ICONWIDTH;

	private float iconHeight = ICONHEIGHT;

	private float delWidth = DELWIDTH;

	private float delHeight = DELHEIGHT;
	private float minSlideUp = MINSLIDEUP;

	/*离线语音条*/
	private  float delOffWidth = DELOFFWIDTH;
	private  float delOffHeight = DELOFFHEIGHT;
	/**
	 * Line height (bottom - top) of the icon font, measured in init(); half of it is the smallest
	 * radius the volume halo can have.
	 */
	private float voiceIconHeight = 0;
	private static float ELLIPSE = 14;
	private  float ellipse = ELLIPSE;
	private static float STROKEWIDTH = 5;
	private  float strokewidth = STROKEWIDTH;
	private static Context mContext = QQPYInputMethodApplication.getApplictionContext();
	/**
	 * Spinner angle in degrees, applied by the canvas rotation in waitColor.
	 */
	private int degrees = 0;
	/**
	 * Glyphs from the icon font; init() replaces voiceIcon depending on whether offline voice is
	 * in use.
	 */
	private char voiceIcon = '\uee05';
	private char waitIcon = '\uee06';
	private char delIcon = '\uee21';
	private char downIcon = '\uee31';
	private char dialectIcon = '\uee20';
	private int strokeBgColor = 0xac000000;
	private int inBgShadow = 0xbfffffff;
	private int bgShadowLayout = 0xcc000000;
	/**
	 * 0 is fully transparent in ARGB.
	 */
	private int fillBgColor = 0;
	private int fillWaitBgColor = 0x20000000;
	private int iconWaitColor = 0xff00adef;
	private int strokeCircleColor = 0xff5494c2;
	/**
	 * Same RGB as strokeCircleColor with alpha 0, so the sweep gradient fades the spinner ring out
	 * completely between its arcs.
	 */
	private int strokeCircleColorAlpha = 0x005494c2;

	private int fillCircleColor = 0x09000000;
	/**
	 * Halo gradient stops: opaque at the centre side, fully transparent at the rim.
	 */
	private int[] microphoneHalo = { 0xff57a2fd, 0x0057a2fd };
	/**
	 * Value 4 selects the spinner and its own text; 1 and every other value draw the listening
	 * ring.
	 */
	private int mState;

	private Typeface mTypeface;
	private int padding = PADDING;
	/**
	 * mLastVoice / mMaxVoice scales the halo; mLastVoice starts at -1, so no halo is drawn until a
	 * positive level is set.
	 */
	private float mMaxVoice = 1;
	private float mLastVoice = -1;
	private boolean isSlideUp = false;
	private boolean isDelBtnOn = false;
	private boolean isDialectBtnOn = false;
	private boolean isDownloadBtnOn = false;
	private IQSParam mQSParam;
	private VoiceProxy mVoiceProxy = null;

	/**
	 * Set in resize() to 0.42 of iconHeight and shared by the ring, its inner fill and the
	 * spinner.
	 */
	private float radius = 0;
	private boolean isOffVoiceServiceInstall = false;
	/**
	 * Vertical text offset, recomputed on every drawText call.
	 */
	private int diffY = 0;
	/**
	 * Circle centre as a fraction of the panel height; init() chooses the value.
	 */
	private float yPosition = 0.4f;

	public VoiceLongView(Context context) {
		super(context);
	}
	
	/**
	 * Draws the microphone-mode panel: two outline strokes, the shadowed fill, then a disc under
	 * the ring.
	 */
	private void backgroudColor(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(inBgShadow);
		// The light inner outline is inset by 1 px and the dark outer outline by 0.5 px; both are
		// drawn before the fill.
		canvas.drawRoundRect(
				new RectF(padding + 1f, padding + 1f, width - 1.5f + padding,
						height - 1f + padding), ellipse, ellipse, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeBgColor);
		canvas.drawRoundRect(
				new RectF(padding + 0.5f, padding + 0.5f, width - 1f + padding,
						height - 1f + padding), ellipse, ellipse, paint);

		paint.setColor(fillBgColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(2f, 0, 0, bgShadowLayout);
		canvas.drawRoundRect(
				new RectF(padding + 0, padding + 0, width + padding, height
						+ padding), ellipse, ellipse, paint);

		paint.setColor(fillCircleColor);
		paint.setStyle(Paint.Style.FILL);
		// Radius minus half the stroke width keeps the disc inside the ring that voiceColor
		// strokes centred on radius; at factor 1, 63 - 2.5 gives 60.5.
		canvas.drawCircle(width / 2 + padding, height * yPosition + padding , radius
				- strokewidth / 2, paint);
	}

	/**
	 * Draws the two-column slide-up bar: the left half highlights when the dialect button is on,
	 * the right half when delete is on.
	 */
	private void delBackgroudColor(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(inBgShadow);
		canvas.drawRoundRect(
				new RectF(padding + 1f, padding + 1f, delWidth - 1.5f + padding,
						delHeight - 1f + padding), ellipse, ellipse, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeBgColor);
		canvas.drawRoundRect(
				new RectF(padding + 0.5f, padding + 0.5f, delWidth - 1f + padding,
						delHeight - 1f + padding), ellipse, ellipse, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillBgColor);

		// Corner radii come in pairs in the order top-left, top-right, bottom-right, bottom-left,
		// so the left half rounds only its outer corners. Highlights are painted before the
		// full-size fill.
		if (isDialectBtnOn) {
			Paint p = new Paint();
			p.setColor(0xac000000);
			RectF rect = new RectF(padding + 0, padding + 0, delWidth / 2 + padding, delHeight + padding);
			Path path = new Path();
			path.addRoundRect(rect, new float[] {ellipse, ellipse, 0, 0, 0, 0, ellipse, ellipse}, Path.Direction.CCW);
			canvas.drawPath(path, p);
		}
		if (isDelBtnOn) {
			Paint p = new Paint();
			p.setColor(0xac000000);
			RectF rect = new RectF(padding + 0 + delWidth / 2, padding + 0, delWidth + padding, delHeight + padding);
			Path path = new Path();
			path.addRoundRect(rect, new float[] {0, 0, ellipse, ellipse, ellipse, ellipse, 0, 0}, Path.Direction.CCW);
			canvas.drawPath(path, p);
		}

		paint.setShadowLayer(2f, 0, 0, bgShadowLayout);
		canvas.drawRoundRect(
				new RectF(padding + 0, padding + 0, delWidth + padding, delHeight
						+ padding), ellipse, ellipse, paint);
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine(padding + delWidth / 2, padding -1f,  padding + delWidth / 2, delHeight + padding -1f, paint);
		paint.setColor(0x5cffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine(padding + delWidth / 2 + 0.5f, padding -1f,  padding + delWidth / 2 + 0.5f, delHeight + padding -1f, paint);
	}

	/**
	 * Three-column variant of the bar. At factor 1, delOffWidth 540 gives 180-wide columns with
	 * dividers at x 186 and 366 once padding 6 is added.
	 */
	private void delOffBackgroudColor(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(inBgShadow);
		canvas.drawRoundRect(
				new RectF(padding + 1f, padding + 1f, delOffWidth - 1.5f + padding,
						delOffHeight - 1f + padding), ellipse, ellipse, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeBgColor);
		canvas.drawRoundRect(
				new RectF(padding + 0.5f, padding + 0.5f, delOffWidth - 1f + padding,
						delOffHeight - 1f + padding), ellipse, ellipse, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillBgColor);

		if (isDialectBtnOn) {
			Paint p = new Paint();
			p.setColor(0xac000000);
			RectF rect = new RectF(padding + 0, padding + 0, delOffWidth / 3 + padding, delOffHeight + padding);
			Path path = new Path();
			path.addRoundRect(rect, new float[] {ellipse, ellipse, 0, 0, 0, 0, ellipse, ellipse}, Path.Direction.CCW);
			canvas.drawPath(path, p);
		}

		if (isDelBtnOn) {
			Paint p = new Paint();
			p.setColor(0xac000000);
			RectF rect = new RectF(padding + 0 + delOffWidth / 3, padding + 0, delOffWidth * 2 / 3 + padding, delOffHeight + padding);
			Path path = new Path();
			path.addRoundRect(rect, new float[] {0, 0, ellipse, ellipse, ellipse, ellipse, 0, 0}, Path.Direction.CCW);
			canvas.drawPath(path, p);
		}
		if (isDownloadBtnOn) {
			Paint p = new Paint();
			p.setColor(0xac000000);
			RectF rect = new RectF(padding + delOffWidth * 2 / 3, padding + 0, delOffWidth + padding, delOffHeight + padding);
			Path path = new Path();
			path.addRoundRect(rect, new float[] {0, 0, ellipse, ellipse, ellipse, ellipse, 0, 0}, Path.Direction.CCW);
			canvas.drawPath(path, p);
		}

		paint.setShadowLayer(2f, 0, 0, bgShadowLayout);
		canvas.drawRoundRect(
				new RectF(padding + 0, padding + 0, delOffWidth + padding, delOffHeight
						+ padding), ellipse, ellipse, paint);
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.FILL);
		// Dividers at one third and two thirds of the width, each drawn as a dark and light pair
		// as in the two-column bar.
		canvas.drawLine(padding + delOffWidth / 3, padding -1f,  padding + delOffWidth / 3, delOffHeight + padding -1f, paint);
		paint.setColor(0x5cffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine(padding + delOffWidth / 3 + 0.5f, padding -1f,  padding + delOffWidth / 3 + 0.5f, delOffHeight + padding -1f, paint);

		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine(padding + delOffWidth * 2 / 3, padding -1f,  padding + delOffWidth * 2 / 3, delOffHeight + padding -1f, paint);
		paint.setColor(0x5cffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine(padding + delOffWidth * 2 / 3 + 0.5f, padding -1f,  padding + delOffWidth * 2 / 3 + 0.5f, delOffHeight + padding -1f, paint);
	}

	/**
	 * Draws the three glyphs and labels of the three-column bar; each glyph turns blue when its
	 * button flag is on.
	 */
	private void delOffTextColor(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(mTypeface);
		paint.setStyle(Paint.Style.FILL);
		if (isDialectBtnOn) {
			paint.setColor(0xff488de3);
		} else {
			paint.setColor(0xffffffff);
		}
		paint.setTextSize(width / 12);
		// The width is measured once from the dialect glyph and reused to centre the other two
		// glyphs in their columns.
		float length = paint.measureText("" + dialectIcon);
		paint.setTextAlign(Paint.Align.LEFT);
		// Baseline = delOffHeight/2 - (textSize + ascent). Ascent is negative, so the glyph ends
		// just above the middle. At factor 1 the size is 435/12 = 36.25, and a -34 ascent gives 90
		// - 2.25, which truncates to 87.
		canvas.drawText("" + dialectIcon, 0 + (delOffWidth / 3 - length ) / 2,
				(int) (delOffHeight / 2 - (paint.getTextSize() + paint.ascent())), paint);
		if (isDelBtnOn) {
			paint.setColor(0xff488de3);
		} else {
			paint.setColor(0xffffffff);
		}
		paint.setTextSize(width / 12);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("" + delIcon, delOffWidth / 3 + (delOffWidth / 3 - length ) / 2,
				(int) (delOffHeight / 2 - (paint.getTextSize() + paint.ascent())), paint);

		if (isDownloadBtnOn) {
			paint.setColor(0xff488de3);
		} else {
			paint.setColor(0xffffffff);
		}
		paint.setTextSize(width / 12);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("" + downIcon, delOffWidth * 2 / 3 + (delOffWidth / 3 - length) / 2,
				(int) (delOffHeight / 2 - (paint.getTextSize() + paint.ascent())), paint);

		paint.setColor(0xffffffff);
		paint.setTextSize(width / 14);
		length = paint.measureText("选择语种");
		paint.setTextAlign(Paint.Align.LEFT);
		// Each label is centred vertically, then pushed down by a quarter of the bar height so it
		// sits under its glyph.
		canvas.drawText("选择语种", (delOffWidth / 3 - length ) / 2, (int) ((delOffHeight - paint.getTextSize()) / 2 - paint.ascent()) + delOffHeight / 4, paint);
		length = paint.measureText("取消输入");
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("取消输入",  delOffWidth / 3 + (delOffWidth / 3 - length ) / 2, (int) ((delOffHeight - paint.getTextSize()) / 2 - paint.ascent()) + delOffHeight / 4, paint);
		length = paint.measureText("离线下载");
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("离线下载",delOffWidth * 2 / 3 + (delOffWidth / 3 - length ) / 2, (int) ((delOffHeight - paint.getTextSize()) / 2 - paint.ascent()) + delOffHeight / 4, paint);
	}

	/**
	 * Two-column counterpart of delOffTextColor, with larger glyphs (width/10) centred in each
	 * half.
	 */
	private void delTextColor(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(mTypeface);
		paint.setStyle(Paint.Style.FILL);
		if (isDialectBtnOn) {
			paint.setColor(0xff488de3);
		} else {
			paint.setColor(0xffffffff);
		}
		paint.setTextSize(width / 10);
		float length = paint.measureText("" + dialectIcon);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("" + dialectIcon, 0 + (delWidth / 2 - length ) / 2,
				(int) (delHeight / 2 - (paint.getTextSize() + paint.ascent())), paint);
		if (isDelBtnOn) {
			paint.setColor(0xff488de3);
		} else {
			paint.setColor(0xffffffff);
		}
		paint.setTextSize(width / 10);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("" + delIcon, delWidth / 2 + (delWidth / 2 - length ) / 2,
				(int) (delHeight / 2 - (paint.getTextSize() + paint.ascent())), paint);
		paint.setColor(0xffffffff);
		paint.setTextSize(width / 14);
		length = paint.measureText("选择语种");
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("选择语种", (delWidth / 2 - length ) / 2, (int) ((delHeight - paint.getTextSize()) / 2 - paint.ascent()) + delHeight / 4, paint);
		length = paint.measureText("取消输入");
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("取消输入",  delWidth / 2 + (delWidth / 2 - length ) / 2, (int) ((delHeight - paint.getTextSize()) / 2 - paint.ascent()) + delHeight / 4, paint);
	}

	/**
	 * Draws the prompt below the circle, plus a second line when the offline service is missing.
	 */
	private void drawText(Canvas canvas) {

		// A larger upward shift makes room for the second line. With iconHeight 150 this gives -37
		// when the service is missing and -18 when installed; state 4 always uses -18.
		if (!isOffVoiceServiceInstall) {
			diffY = -(int) (iconHeight / 4);
		} else {
			diffY = -(int) (iconHeight / 8);
		}

		String text;
		if (mState == 1) {
			text = "上滑选择语种或取消输入";
		} else if (mState == 4) {
			text = "正在识别";
			diffY = -(int) (iconHeight / 8);
		} else {
			text = "上滑选择语种或取消输入";
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(mTypeface);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setTextSize(width / 15);
		float length = paint.measureText(text);
		paint.setTextAlign(Paint.Align.LEFT);
		// Baseline = height/3 + (height - textSize)/2 - ascent + diffY, horizontally centred by
		// measuring the text.
		canvas.drawText(text, (width - length) / 2,
				(int) (height / 3 + (height - paint.getTextSize()) / 2 - paint.ascent()) + diffY, paint);

		// The second line appears only when the service is missing and the state is not 4.
		if (!isOffVoiceServiceInstall) {
			if (mState == 1 || mState != 4) {
				text = "或下载离线语音";
				length = paint.measureText(text);
				canvas.drawText(text, (width - length) / 2,
						(int) (height / 2.1f + (height - paint.getTextSize()) / 2 - paint.ascent()) + diffY , paint);
			}
		}
	}

	/**
	 * Scales every size by min(mAbsFactorX, mAbsFactorY). For example, a factor of 2 gives width
	 * 870, height 640, iconHeight 300 and radius 126.
	 */
	private void resize() {
		width = WIDTH * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		height = HEIGHT * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		iconWidth = ICONWIDTH * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		iconHeight = ICONHEIGHT * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		delWidth = DELWIDTH * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		delHeight = DELHEIGHT * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		delOffWidth = DELOFFWIDTH * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		delOffHeight = DELOFFHEIGHT * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		ellipse = ELLIPSE * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		strokewidth = STROKEWIDTH * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		minSlideUp = MINSLIDEUP * Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		radius = iconHeight * 0.42f;
	}

	/**
	 * Draws the microphone glyph at the ring centre, smaller (6/45 instead of 8/45) when offline
	 * voice is in use.
	 */
	private void textColor(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(mTypeface);

		paint.setTextAlign(Paint.Align.CENTER);
		if (VoiceProxy.isUseOffVoice()){
			paint.setTextSize(ToolboardManager.dpToPx(0, height) * 6
					/ 45);
			Paint.FontMetrics fm = paint.getFontMetrics();  
			// fm.top is negative and fm.bottom positive; subtracting their mean puts the middle of
			// the glyph box at height * yPosition.
			float baseLinePos = height * yPosition - (fm.top + fm.bottom)/ 2;
			canvas.drawText("" + voiceIcon, width / 2 + padding,
					baseLinePos + padding, paint);
		} else {
			paint.setTextSize(ToolboardManager.dpToPx(0, height) * 8
					/ 45);
			Paint.FontMetrics fm = paint.getFontMetrics();  
			float baseLinePos = height * yPosition - (fm.top + fm.bottom)/ 2;
			canvas.drawText("" + voiceIcon, width / 2 + padding,
					baseLinePos + padding, paint);
		}
	}

	/**
	 * Width of one bar button: half of delWidth with the service installed, a third of delOffWidth
	 * without. At factor 1 that is 200 versus 180.
	 */
	public float getDelButtonWidth() {
		if(isOffVoiceServiceInstall) {
			return delWidth / 2;
		} else return delOffWidth / 3;
	}

	public float getDelHeight() {
		return isOffVoiceServiceInstall ? delHeight : delOffHeight;
	}

	public float getDelWidth() {
		return isOffVoiceServiceInstall ? delWidth : delOffWidth;
	}

	public float getMinSlideUp() {
		return minSlideUp;
	}


	/**
	 * Height reported for the current mode: delOffHeight when slid up, otherwise the panel height,
	 * without padding.
	 */
	public float getViewHeight() {
		float f= isSlideUp ? delOffHeight : height;
		return f;
	}


	public float getViewWidth() {
		return isSlideUp ? delWidth : width;
	}


	/**
	 * Must run before drawing. It loads the icon font, measures voiceIconHeight, scales the sizes,
	 * picks the microphone glyph and checks the offline service.
	 */
	public void init(IQSParam qsParam, VoiceProxy voiceProxy) {
		Paint paint = new Paint();
		mTypeface = qsParam.getPoolMgr().getFontPool()
				.getTypeface("fonts/QSIcon.ttf");
		// Falls back to loading the font straight from assets when the font pool returns null.
		if (mTypeface == null)
			mTypeface = Typeface
					.createFromAsset(mContext.getAssets(), "fonts/QSIcon.ttf");
		paint.setTypeface(mTypeface);
		// Measured before resize(), so this uses the height current at that moment; on the first
		// call that is the unscaled HEIGHT.
		paint.setTextSize(ToolboardManager.dpToPx(0, height) * 10 / 45);
		Paint.FontMetrics fm = paint.getFontMetrics();
		voiceIconHeight = fm.bottom - fm.top;
		mVoiceProxy = voiceProxy;
		resize();
		if(VoiceProxy.isUseOffVoice()){
			voiceIcon = '\uee30';
		} else {
			voiceIcon = '\uee05';	
		}
		// Sets the layout used by onDraw, the button getters and drawText for the view's life; it
		// is only re-checked when init() runs again.
		isOffVoiceServiceInstall = VoiceProxy.isPackageInstalling(mContext, "com.evrovan.speech.offlineservice");
		if (isOffVoiceServiceInstall) {
			// At height 320 the circle centre sits at about 133.3 instead of 128 (0.4 * 320).
			yPosition = 0.41666666f;
		} else {
			yPosition = 0.4f;
		}
	}

	/**
	 * In state 4, waitColor runs last because it rotates the canvas and never restores it, so
	 * anything drawn after it would be rotated too.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isSlideUp) {
			backgroudColor(canvas);
			drawText(canvas);
			if (mState == 1) {
				voiceColor(canvas);
				textColor(canvas);
			} else if (mState == 4) {
				textColor(canvas);
				waitColor(canvas);
			} else {
				voiceColor(canvas);
				textColor(canvas);
			}
		} else {
			// Without the offline service the bar shows the extra download column.
			if (!isOffVoiceServiceInstall) {
				delOffBackgroudColor(canvas);
				delOffTextColor(canvas);
			} else {
				delBackgroudColor(canvas);
				delTextColor(canvas);
			}
		}
	}

	/**
	 * Only stores the angle; it takes effect on the next onDraw.
	 */
	public void setDegrees(int degrees) {
		this.degrees = degrees;
	}

	public void setDelBtnOn(boolean isDelBtnOn) {
		this.isDelBtnOn = isDelBtnOn;
	}

	public void setDialectBtnOn(boolean isDialectBtnOn) {
		this.isDialectBtnOn = isDialectBtnOn;
	}

	public void setDownloadBtnOn(boolean isDownloadBtnOn) {
		this.isDownloadBtnOn = isDownloadBtnOn;
	}

	/**
	 * A positive value turns the halo on; zero or less hides it.
	 */
	public void setLastVoice(float voice) {
		mLastVoice = voice;
	}

	public void setMaxVoice(float maxVoice) {
		mMaxVoice = maxVoice;
	}

	/**
	 * Switches onDraw between the microphone panel and the button bar, and changes what
	 * getViewWidth and getViewHeight return.
	 */
	public void setSlideUp(boolean slideUp) {
		this.isSlideUp = slideUp;
	}

	public void setState(int state) {
		mState = state;
	}

	/**
	 * Strokes the ring, then fills the disc with a radial gradient whose size follows the volume.
	 */
	private void voiceColor(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(strokeCircleColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokewidth);
		canvas.drawCircle(width / 2 + padding, height * yPosition + padding, radius,
				paint);

		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);

		paint.setStrokeWidth(strokewidth);
		if(mLastVoice > 0) {
			// Gradient radius = (0.4 * iconHeight - voiceIconHeight/2) * mLastVoice / mMaxVoice +
			// voiceIconHeight/2. With iconHeight 150 and voiceIconHeight 40, half volume gives 40
			// * 0.5 + 20 = 40, and full volume gives 60. CLAMP paints the transparent end colour
			// beyond that radius.
			paint.setShader(new RadialGradient(width / 2 + padding, height * yPosition + padding, (iconHeight * 0.4f - voiceIconHeight * 0.5f)* mLastVoice / mMaxVoice + voiceIconHeight * 0.5f, 
					microphoneHalo, new float[] {0.35f, 1}, Shader.TileMode.CLAMP));
			canvas.drawCircle(width / 2 + padding, height * yPosition + padding, radius ,paint);
		}

	}

	/**
	 * Draws the waiting spinner as a ring of two opposite arcs.
	 */
	private void waitColor(Canvas canvas) {
		int circleColor = strokeCircleColor;
		int circleColorAlpha = strokeCircleColorAlpha;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(strokeCircleColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokewidth);
		// The stops are transparent at 0-0.05 and 0.51-0.55 and opaque at 0.45-0.49 and 0.95-1, so
		// two arcs fade in over about 144 degrees each before a sharp cut.
		paint.setShader(new SweepGradient(width / 2  + padding, height * yPosition + padding, 
				new int [] {circleColorAlpha,circleColorAlpha,circleColor, circleColor,
				circleColorAlpha, circleColorAlpha, circleColor, circleColor},
				new float[] {0f, 0.05f, 0.45f, 0.49f, 0.51f, 0.55f, 0.95f, 1})
		);

		// Rotating about the ring centre by degrees makes repeated setDegrees calls and redraws
		// spin the arcs.
		canvas.rotate(degrees, width / 2 + padding, height * yPosition + padding);
		canvas.drawCircle(width / 2 + padding, height * yPosition + padding, radius, paint);

	}
}
