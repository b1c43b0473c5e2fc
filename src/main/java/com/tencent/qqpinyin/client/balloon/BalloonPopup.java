/*
 * Manages one shared popup bubble drawn above a pressed keyboard key. A short press shows the
 * key's character, which changes as the finger swipes up or down, and holding for the system
 * long-press timeout opens a row of alternatives picked by sliding sideways. Callers run
 * initialize, then setStyle and setScale, then show to record the key and anchor view, and then
 * feed onPressDown, onPressMove and onPressUp. Those calls rewrite the shared hint data, direction
 * and selection index, and onDraw, reached through the BalloonView renderer, paints from that
 * state. onPressUp hands the chosen value to the SelectionListener and dismisses.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ctrl.KeyCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.render.GeometryState;

import java.io.File;

public final class BalloonPopup
{
	/**
	 * Single shared instance, created lazily by getInstance and reused for every key press.
	 */
	private static BalloonPopup instance;
	/**
	 * Must run before any press or draw call, since it creates the popup window and its
	 * BalloonView and stores the context that later calls read. The popup is not touchable, so
	 * touches go on to the keyboard beneath. The skin's indicator typeface is preferred; the
	 * bundled asset font is loaded when no skin host is given or the skin lacks that typeface.
	 */
	public void initialize(Context context, SkinHost skinService)
	{
		this.contentView = new BalloonView(context);
		this.popupWindow = new PopupWindow(contentView);
		this.popupWindow.setAnimationStyle(R.style.balloon_anim_style);
		this.popupWindow.setTouchable(false);
		
		this.context = context;
		this.skinService = skinService;
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		if (skinService != null) {
			this.iconTypeface = skinService.getCtrlManager().getTextManager().loadTypeface("QSIndicator");
		}
		if (this.iconTypeface == null) {
			this.iconTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/QSIcon.ttf");
		}
	}
	
	
	private SkinHost skinService;
	/**
	 * Private so that getInstance controls creation. Instance field initializers run before this
	 * body, so textSize is already 60 here and is scaled by the smaller of the skin's width and
	 * height factors; with factors 1.5 and 1.2 the text size becomes 72.
	 */
	private BalloonPopup()
	{
		fillPaint = new Paint();
		strokePaint = new Paint();
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStyle(Style.FILL);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textSize = (int) (textSize * Math.min(ImeSkinController.scaleWidth,
					ImeSkinController.scaleHeight));
		textPaint.setTextSize(this.textSize);
		
		// The static default of 30 is the starting slide distance until setSlideThreshold is
		// called.
		slideThreshold = DEFAULT_BALLOON_ALPHA;
		// Duration and tick interval are both the long-press timeout, so onTick does nothing and
		// onFinish fires once when the finger has been held that long without the timer being
		// cancelled.
		longPressTimer = new CountDownTimer(ViewConfiguration.getLongPressTimeout(),
				ViewConfiguration.getLongPressTimeout()) {
			
			@Override
			public void onTick(long paramLong)
			{
			}
			
			// Opens the long-press row: picks lower or upper texts by primaryMode, returns early
			// if there are none or the listener refuses, then sizes the row and shows or redraws
			// the popup. pendingIndex saves the starting selection so onPressUp can restore it
			// after the user slides.
			@Override
			public void onFinish()
			{
				//长按时刷新曲线
				if(SettingsManager.getInstance().isKeyboardHandwriting()){
					HandwriteTouchView m_handwriter = skinService.getViewManager().getHandwriteView();
					if(m_handwriter != null && m_handwriter.getVisibility() == View.VISIBLE){
						m_handwriter.flushStrokes(true);
					}						
				}
		
				String[] datas = primaryMode ? hintData.longPressData.lowerTexts
						: hintData.longPressData.upperTexts;
				if (datas == null) {
					return;
				}
				
				if (selectionListener != null && !selectionListener.canSelect()) {
					return;
				}
					
				longPressing = true;
				pendingIndex = hintData.longPressData.selectedIndex;
				if (datas.length > 0) {
					cellWidth = 0;
					// Each cell width is the text width rounded up to a whole multiple of
					// itemWidth, and every cell takes the widest: with itemWidth 70 and a
					// 100-pixel text, (99 / 70) + 1 = 2, giving 140. An empty text measures 0 and
					// -1 / 70 truncates to 0 in Java, so it still gets one cell.
					for (int i = 0; i < datas.length; i++) {
						int eachWidth = ((int) textPaint.measureText(datas[i]) - 1)
								/ itemWidth + 1;
						if (itemWidth * eachWidth > cellWidth) {
							cellWidth = itemWidth * eachWidth;
						}
					}
					
					// With both style images present, the height grows by the background image's
					// height and y offset so that area fits inside the popup.
					if (style.getIconImage() != null && style.getBackgroundImage() != null) {
						totalHeight = (int) (bodyHeight + arrowHeight + style.getBackgroundImage().getHeight() + style.getBackgroundImage().getY());
					} else {
						totalHeight = bodyHeight + arrowHeight;
					}
					
					// Row width is both side paddings plus the gaps between cells plus the cells:
					// with defaults, three 70-pixel cells give 20 + 8 + 210 = 238.
					contentWidth = paddingH * 2 + itemSpacing * (datas.length - 1) + cellWidth
							* datas.length;
					if (anchorView != null && downPoint != null) {
						int anchorWidth = anchorView.getWidth();
						int keyWidthInt = keyBounds != null ? (int)keyBounds.width : 0;
						
						if (anchorWidth - downPoint.x - keyWidthInt < slideThreshold * 4) {
							hintData.longPressData.selectedIndex = hintData.longPressData.selectedIndex;
						}
					}
				} else {
					contentWidth = 0;
				}
				
				int _android_version_=android.os.Build.VERSION.SDK_INT;  
				// An already showing popup, such as a short-press bubble, is only redrawn with the
				// new row state; otherwise it is opened at the key.
				if (isShowing()) {
					contentView.invalidate();
				} else {
					showAtAnchor();
				}
				
				// The accessibility announcement is made only on API level 14 or later.
				if (android.os.Build.VERSION.SDK_INT >= 14) {
					if (longPressing) {
						skinService.getAccessibility().announce(context.getString(R.string.default_balloon));
					} 
				}
			}
			
		};
		// One-shot 200 ms timer whose finish clears the long-press state and the repeat-press time
		// and dismisses the popup; onPressDown cancels it on each new press.
		resetTimer = new CountDownTimer(200, 200) {
			
			@Override
			public void onTick(long paramLong)
			{
			}
			
			@Override
			public void onFinish()
			{
				longPressing = false;
				lastPressTime = 0L;
				dismiss();
			}
			
		};
	}

	/**
	 * Creates the shared instance on the first call, without synchronisation.
	 */
	public static BalloonPopup getInstance()
	{
		if (instance == null)
		{
			instance = new BalloonPopup();
		}
		return instance;
	}
	
	/**
	 * Static, so it is shared by every user; refreshed from display metrics by initialize,
	 * setStyle, updateScreenWidth and a landscape setScale, and used as the popup width in showAt.
	 */
	public static int screenWidth = 0;
	private Context context;
	public static float DEFAULT_BALLOON_ALPHA = 30;
	/**
	 * Receiver of the final choice. onPressUp passes the chosen value, or null if there is none,
	 * and as the second argument whether the long-press row was open; canSelect is consulted
	 * before that row opens.
	 */
	public interface SelectionListener
	{
		void onSelected(Object label, boolean isNumber);
		
		boolean canSelect();
	};
	
	/**
	 * Vertical factor applied to the style's top inset when placing short-press text.
	 */
	private float scale = 1;
	private BalloonStyle style;
	/**
	 * Bounds of the pressed key, compared against the anchor view's width and offset by its window
	 * location, so they are in anchor view coordinates.
	 */
	private FloatRect keyBounds;
	private boolean drawEnabled;
	private View anchorView;
	/**
	 * True selects the lower texts and values, false the upper ones.
	 */
	private boolean primaryMode = true;
	private SelectionListener selectionListener;
	private CountDownTimer longPressTimer;
	/**
	 * Control of the pressed key; its bounds drive the long-press zone mapping, so it must be set
	 * while a long press is sliding.
	 */
	private IQSCtrl keyCtrl = null;
	private Point pressPoint = null;
	private boolean longPressing = false;
	/**
	 * Set false while the finger is in the down zone below the key, which makes onDraw pick a
	 * different text colour; set true again on each down and move event.
	 */
	private boolean shortPressActive = true;
	
	public void updateScreenWidth() {
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public void setSelectionListener(SelectionListener listener)
	{
		selectionListener = listener;
	}
	
	/**
	 * Stores the style and recomputes totalHeight; when the style has an icon image, its height
	 * and y offset are added to the body and arrow heights.
	 */
	public void setStyle(BalloonStyle bStyle)
	{
		this.style = bStyle;
		if (this.style.getIconImage() != null) {
			totalHeight = (int) (bodyHeight + arrowHeight + this.style.getIconImage().getHeight() + this.style.getIconImage().getY());
		} else {
			totalHeight = bodyHeight + arrowHeight;
		}
		   
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public BalloonStyle getStyle()
	{
		return this.style;
	}
	
	public void setPrimaryMode(boolean primary)
	{
		this.primaryMode = primary;
	}
	
	/**
	 * Horizontal distance a long-press slide must cover before its reference point is moved to the
	 * finger.
	 */
	public float slideThreshold;
	public void setSlideThreshold(float threshold)
	{
		this.slideThreshold = threshold;
	}
	
	/**
	 * Whether the current press may show the bubble; when false, the centre zone in onPressMove
	 * dismisses instead.
	 */
	private boolean pressAllowed = false;
	/**
	 * Hint data for the current key; the press handlers change its current text, value and
	 * selected index in place.
	 */
	private BalloonHintUtils.BalloonHintData hintData;
	private PopupWindow popupWindow;
	private BalloonView contentView;
	private int anchorX = 0;
	private int anchorY = 0;
	private int contentWidth;
	private int totalHeight;
	/**
	 * Selection index at the moment the long-press row opened; -1 when none, in which case
	 * onPressUp resets the selection to 0.
	 */
	private int pendingIndex = -1;
	private CountDownTimer resetTimer;
	/**
	 * Window position of the anchor view, filled by show; index 0 is x and index 1 is y.
	 */
	private int[] anchorLocation = new int[2];
	/**
	 * Reference point for the active press; null when no press is in progress, which makes
	 * onPressMove and onPressUp skip their work.
	 */
	private Point downPoint;
	/**
	 * First point where the squared move distance reached KeyCtrl.slideThreshold; while it is set,
	 * showAt raises the bubble along with the finger.
	 */
	private Point moveStartPoint = null;
	
	/**
	 * Only records the key, anchor view, hint data and anchor values and reads the anchor's window
	 * location; nothing is shown until onPressDown. The view must be non-null here.
	 */
	public void show(final BalloonHintUtils.BalloonHintData data, final FloatRect rect,
			final View view, final int anchorX, final int anchorY)
	{
		keyBounds = rect;
		anchorView = view;
		hintData = data;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		anchorView.getLocationInWindow(anchorLocation);
	}
	
	/**
	 * Time of the previous press; a press less than 200 ms after it skips the first dismiss in
	 * onPressDown.
	 */
	private long lastPressTime = 0;
	
	/**
	 * When set to 1, resetPress does nothing, so an open bubble and a running long-press timer
	 * survive a new press.
	 */
	int mode = 0;
	public void setMode(int _mode) {
		mode = _mode;
	}
	
	public void resetPress() {
		if (mode != 1) {
			dismiss();
			longPressTimer.cancel();
			longPressing = false;
		}
	}
	
	/**
	 * Begins a press: restores the short-press text to the centre value, cancels any pending
	 * reset, restarts the long-press timer if the key has long-press data, records the points and
	 * key, and shows the bubble at once when showBalloon is true and the key has a short-press
	 * label.
	 */
	public void onPressDown(Point point, boolean showBalloon, IQSCtrl m_keyCtrl)
	{
		pressAllowed = showBalloon;
		moveStartPoint = null;
		if (hintData != null && hintData.shortPressData != null) {
			hintData.shortPressData.currentText = hintData.shortPressData.centerText;
			hintData.shortPressData.currentValue = hintData.shortPressData.centerValue;
		}
		pressDirection = PressDirection.circle;
		
		long currentTime = System.currentTimeMillis();
		// Within 200 ms of the previous press the popup is kept here, but resetPress below still
		// dismisses it when hint data is present and mode is not 1.
		if (currentTime - lastPressTime >= 200) {
			dismiss();
		}
		
		lastPressTime = currentTime;
		if (resetTimer != null)
		{
			longPressing = false;
			resetTimer.cancel();
		}
		
		if (hintData != null)
		{
			resetPress();
			if (hintData.longPressData != null)
			{
				// 长按
				longPressTimer.start();
			}
			
			pressPoint = point;
			downPoint = point;
			keyCtrl = m_keyCtrl;
			
			if (hintData.shortPressData != null)
			{
				shortPressActive = true;
				String label = hintData.shortPressData.currentText;
				if (label == null)
				{
					label = hintData.shortPressData.upText;
				}
				if (label != null)
				{
					if (label instanceof String)
					{
						// Bit value 2 of the anchorY recorded by show selects the narrower
						// short-press width, otherwise the wider long-press width is used: at
						// scale 1, anchorY 3 gives 78 and anchorY 4 gives 105.
						if ((anchorY & 2) != 0)
						{
								contentWidth = shortPressWidth;

						}
						else
						{
								contentWidth = longPressWidth;

						}
					}
					
					longPressing = false;
					
					if (showBalloon)
					{	
						// Same height rule as the long-press timer: the background image area is
						// added only when both style images exist.
						if (style.getIconImage() != null && style.getBackgroundImage() != null) {
							totalHeight = (int) (bodyHeight + arrowHeight + style.getBackgroundImage().getHeight() + style.getBackgroundImage().getY());
						} else {
							totalHeight = bodyHeight + arrowHeight;
						}
						
						showAtAnchor();
					}
				}
			}
		}
	}

	PressDirection pressDirection = PressDirection.up;
	
	/**
	 * Tracks a moving finger. During a long press it maps the x position to a row index; otherwise
	 * it classifies the offset from downPoint as up, down, left, right or centre and updates the
	 * shown text. Both paths set drawEnabled.
	 */
	public void onPressMove(Point point)
	{
		if (hintData == null || downPoint == null)
		{
			return;
		}
		
		if (longPressing)
		{
			// 选项切换
			if (hintData.longPressData == null || hintData.longPressData.lowerTexts == null)
			{
				return;
			}
			// Sliding further past either end of the row is ignored, so the index stays in range
			// and the reference point stops moving.
			if (hintData.longPressData.selectedIndex == hintData.longPressData.lowerTexts.length - 1 && point.x - downPoint.x >= 0)
			{
				return;
			}
			if (hintData.longPressData.selectedIndex == 0 && point.x - downPoint.x <= 0)
			{
				return;
			}
			
			float xstart;
			// Selection is measured from the original press x, or from the key centre when no
			// press point was recorded.
			if (pressPoint == null) {
				xstart = keyCtrl.getBounds().x + keyCtrl.getBounds().width / 2;
			}
			else {
				xstart = pressPoint.x;
			}			

			boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			int scaleXX = isPortrait ? 1 : 0;
			
			// Step factors: portrait widens the steps of the five-way layout by 1.5, and landscape
			// shortens the three-way steps to 0.75 of a key width.
			float facox = 1.5f;
			float facaY = 1;
			if (scaleXX == 1) {
				facox = 1.5f;
				facaY = 1;
			} else {
				facox = 1;
				facaY = 0.75f;
			}
			// Layouts whose flags have bit 1 set use a five-way mapping. Example in portrait with
			// key width 100 and five texts: beyond the start x + 120 gives index 4, beyond + 112.5
			// gives 4, beyond + 75 gives 3, beyond + 37.5 gives 2, right of the start gives 1,
			// otherwise 0.
			if (skinService.getLayoutManager().getCurrentLayout() != null && (skinService.getLayoutManager().getCurrentLayout().getFlags() & 1) != 0) {
				if ( point.x > xstart + facox * keyCtrl.getBounds().width / hintData.longPressData.lowerTexts.length * 4) {
					hintData.longPressData.selectedIndex = hintData.longPressData.lowerTexts.length - 1;
				} 
				else if ( point.x > xstart + facox * keyCtrl.getBounds().width / (hintData.longPressData.lowerTexts.length - 1) *3) {
					hintData.longPressData.selectedIndex = 4;
				}
				else if ( point.x > xstart + facox * keyCtrl.getBounds().width / (hintData.longPressData.lowerTexts.length - 1) *2 ) {
					hintData.longPressData.selectedIndex = 3;
				}
				else if ( point.x > xstart + facox * keyCtrl.getBounds().width / (hintData.longPressData.lowerTexts.length - 1) ) {
					hintData.longPressData.selectedIndex = 2;					
				}
				else if ( point.x > xstart  ) {
					hintData.longPressData.selectedIndex = 1;					
				}
				else {
					hintData.longPressData.selectedIndex = 0;	
				}
			} else {
				// An even count of texts is split at the start x into index 0 and 1.
				if (hintData.longPressData.lowerTexts.length % 2 == 0) {
					
					if (point.x > xstart ) {
						hintData.longPressData.selectedIndex = 1;						
					} else {
						hintData.longPressData.selectedIndex = 0;					
					}
				} else {
					// Odd counts use three zones about one key width wide (0.75 in landscape). A
					// key within one width of the left edge measures from its own x so the row
					// extends right, a key within two widths of the keyboard's right edge measures
					// leftwards from its x, and otherwise the zones are centred on the start x.
					if (keyCtrl.getBounds().x - keyCtrl.getBounds().width < 0) {
						if (point.x > keyCtrl.getBounds().x + keyCtrl.getBounds().width * facaY) {
							if (point.x > keyCtrl.getBounds().x + keyCtrl.getBounds().width * facaY * 2) {
								hintData.longPressData.selectedIndex = 2;
							} else {
								hintData.longPressData.selectedIndex = 1;
							}
						} else {
							hintData.longPressData.selectedIndex = 0;							
						}
					} else if (keyCtrl.getBounds().x + keyCtrl.getBounds().width * 2 > skinService.getViewManager().getKeyboardView().getWidth()) {
						if (point.x >= keyCtrl.getBounds().x) {
							hintData.longPressData.selectedIndex = 2;
						} else if (point.x >= keyCtrl.getBounds().x - keyCtrl.getBounds().width * facaY) {
							hintData.longPressData.selectedIndex = 1;
						} else {
							hintData.longPressData.selectedIndex = 0;
						} 
					} else {
						if (point.x > xstart + keyCtrl.getBounds().width * facaY) {
							hintData.longPressData.selectedIndex = 2;
						} else {
							if (point.x < xstart - keyCtrl.getBounds().width * facaY) {
								hintData.longPressData.selectedIndex = 0;
							} else {
								hintData.longPressData.selectedIndex = 1;
							}	
						}				
					}	
				}			
			}
			
			// Once the finger travels slideThreshold in either direction the reference point
			// follows it, so the end-of-row checks compare against recent movement. Example:
			// threshold 30, downPoint x 200 and finger x 235 move the reference to 235.
			if (point.x - downPoint.x >= slideThreshold)
			{
				downPoint = point;
			}
			else if (point.x - downPoint.x <= 0 - slideThreshold)
			{
				downPoint = point;
			}
			
			drawEnabled = true;
			contentView.invalidate();
		}
		else
		{
			{
				if (hintData.shortPressData != null)
				{
					shortPressActive = true;

					long xOffset = point.x - downPoint.x;
					long yOffset = point.y - downPoint.y;
					// 计算当前距离中心向量的模的平方
					long dis = xOffset * xOffset + yOffset * yOffset;
					float dd = (keyBounds.height / 4);
					// Moving beyond a quarter of the key height cancels the long press; squared
					// values avoid a square root. Example: height 100 gives a 25-pixel radius, so
					// an offset of (20, 20) with 800 > 625 cancels.
					if (dis > dd * dd)
					{
						longPressTimer.cancel();
					}

					// Upward zone: the offset points within 60 degrees of straight up and the
					// finger is more than a quarter height above the key top, so key y 500 and
					// height 100 need y below 475. It is checked before the centre zone, so it
					// wins where both match.
					if (yOffset < 0 && Math.sqrt(3) * Math.abs(yOffset) > Math.abs(xOffset)
							&& point.y < keyBounds.y - keyBounds.height * 1 / 4)
					{
						// 上阈值判断
						longPressTimer.cancel();
						if (hintData.shortPressData.upText != null)
						{
							showAt(point);
							hintData.shortPressData.currentText = hintData.shortPressData.upText;
							hintData.shortPressData.currentValue = hintData.shortPressData.upValue;
						}
						else
						{
							dismiss();
						}
						
						pressDirection = PressDirection.up;
					}
					else if (point.x > keyBounds.x - keyBounds.width * 1 / 4
							&& point.x <= keyBounds.x + keyBounds.width * 5 / 4 && point.y >= keyBounds.y - keyBounds.height * 1 / 4
							&& point.y <= keyBounds.y + keyBounds.height * 5 / 4)
					{
						// Centre zone: the key rectangle grown by a quarter of its width and
						// height on every side; the text returns to the centre value.
						pressDirection = PressDirection.circle;
						// 中心点判断
						hintData.shortPressData.currentText = hintData.shortPressData.centerText;
						hintData.shortPressData.currentValue = hintData.shortPressData.centerValue;
						if (pressAllowed)
						{
							showAt(point);
						}
						else
						{
							dismiss();
						}
					}
					else if (yOffset > 0 && Math.sqrt(3) * Math.abs(yOffset) > Math.abs(xOffset))
					{
						// Downward within 60 degrees of vertical; the text switches only once the
						// finger is more than a quarter height below the key bottom, which also
						// clears shortPressActive.
						pressDirection = PressDirection.down;
						// 下阈值判断
						if (point.y > keyBounds.y + keyBounds.height * 5 / 4)
						{
							longPressTimer.cancel();
							shortPressActive = false;
							if (hintData.shortPressData.downText != null)
							{
								hintData.shortPressData.currentText = hintData.shortPressData.downText;
								hintData.shortPressData.currentValue = hintData.shortPressData.downValue;
								showAt(point);
								pressDirection = PressDirection.down;
							}
							else
							{
								dismiss();
							}
						}
					}
					else if (xOffset > 0 && Math.abs(xOffset) > Math.sqrt(3) * Math.abs(yOffset))
					{
						// Mostly sideways moves, within 30 degrees of horizontal, hide the bubble
						// and cancel the long press.
						pressDirection = PressDirection.right;
						// 右阈值判断
						longPressTimer.cancel();
						dismiss();
					}
					else if (xOffset < 0 && Math.abs(xOffset) > Math.sqrt(3) * Math.abs(yOffset))
					{
						// 左阈值判断
						pressDirection = PressDirection.left;
						longPressTimer.cancel();
						dismiss();
					}
					
					// dis is a squared distance compared directly with KeyCtrl.slideThreshold; the
					// first point past it is kept as the slide start.
					if (dis >= KeyCtrl.slideThreshold)
					{
						// 获取开始滑动的点
						if (moveStartPoint == null) {
							moveStartPoint = point;
						}
					}
				}
				
				drawEnabled = true;
			}
		}
	}
	
    /**
     * Ends a press: cancels the long-press timer, reads the chosen value (the row value at the
     * selected index, or the short-press current value), reports it, clears the per-press state
     * and dismisses, which also happens when no press was active.
     */
    public void onPressUp() {
    	if (downPoint != null) {
    		if (longPressTimer != null) {
    			longPressTimer.cancel();
    		}

    		String label = null;
    		if (longPressing) {
    			if (hintData != null && hintData.longPressData != null) {
    				String longPressTexts[] = null;
    				if (primaryMode) {
    					if (hintData.longPressData.lowerTexts != null) {
    						longPressTexts = hintData.longPressData.lowerTexts;
    					}
    				} else {
    					if (hintData.longPressData.upperTexts != null) {
    						longPressTexts = hintData.longPressData.upperTexts;
    					}
    				}

    				if (primaryMode) {
    					if (hintData.longPressData.lowerValues != null) {
    						// The value arrays are indexed with the current selection, so they
    						// must be at least as long as the text arrays that bound selectedIndex
    						// in onPressMove.
    						label = hintData.longPressData.lowerValues[hintData.longPressData.selectedIndex];
    					}
    				} else {
    					if (hintData.longPressData.upperValues != null) {
    						label = hintData.longPressData.upperValues[hintData.longPressData.selectedIndex];
    					}
    				}

    				// Restores the selection the row opened with, so the next long press on this
    				// key starts from the same item.
    				if (pendingIndex != -1) {
    					hintData.longPressData.selectedIndex = pendingIndex;
    				} else {
    					hintData.longPressData.selectedIndex = 0;
    				}
    			}

    			pendingIndex = -1;
    		} else {
    			if (hintData != null && hintData.shortPressData != null) {
    				String shortPressText = hintData.shortPressData.currentText;
    				label = hintData.shortPressData.currentValue;
    			}
    		}	
    		
    		// The second argument reports whether the value came from the long-press row.
    		if (selectionListener != null) {
    			selectionListener.onSelected(label, longPressing);
    		}		
    		
    		downPoint = null;
    		pressPoint = null;
    		moveStartPoint = null;
    		longPressing = false;
    		// Clearing lastPressTime makes the next press always take the dismiss path in
    		// onPressDown.
    		lastPressTime = 0;
    		keyCtrl = null;
    	}
    	
    	dismiss();
    }
		
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint bgPaint;
	private Paint textPaint;
	/**
	 * Base sizes at scale 1; setScale recomputes them from these constants, and the draw code
	 * reads them directly.
	 */
	public int textSize = 60;
	public int paddingH = 10;
	public int paddingV = 10;
	private int cellWidth;
	public int offsetX = 0;
	public int margin = 5;
	public int itemSpacing = 4;
	public int itemHeight = 101;
	public int itemWidth = 70;
	public int bodyHeight = 121;
	public int arrowHeight = 13;
	public int arrowWidth = 60;
	
	public int minBubbleSize = 40;
	protected Typeface iconTypeface;
	
	/**
	 * Returns the left x of the bubble body. When the key centre is closer than half the bubble
	 * width to the left edge, the bubble is pinned left; when it would overflow the right edge, it
	 * is aligned right; otherwise it is centred on the key in window coordinates. Example: anchor
	 * width 1080, bubble 238, key x 20 and width 100 give centre 70 < 119, so it pins left.
	 */
	private float computeLeft() {
		int anchorWidth = anchorView.getWidth();
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		float keyCenterX = keyBounds.x + keyBounds.width / 2;
		if (keyCenterX < contentWidth / 2)
		{
			return FloatingKeyboardController.isFloatingEnabled() ? anchorLocation[0] : isPortrait ? SettingsManager.getInstance().getAdjustLeft() : 0;
		}
		if (keyCenterX + contentWidth / 2 > anchorWidth)
		{
			return (float) (FloatingKeyboardController.isFloatingEnabled() ? anchorLocation[0] + anchorWidth - contentWidth :
				(isPortrait ? anchorWidth - contentWidth + SettingsManager.getInstance().getAdjustLeft()
					: (anchorWidth - contentWidth)));
		}
		return anchorLocation[0] + keyBounds.x + (keyBounds.width - contentWidth) / 2; 
	}
	
	/**
	 * Sets offsetX to 0 when the bubble would cross either edge and returns 0 in every case, so
	 * the path builders add nothing.
	 */
	private int clampOffset() {
		int anchorWidth = anchorView.getWidth();
		float keyCenterX = keyBounds.x + keyBounds.width / 2;
		if (keyCenterX - 0 < contentWidth / 2)
		{
			offsetX = 0;
		}
		else if (keyCenterX + contentWidth / 2 + 0 > anchorWidth)
		{
			offsetX = 0;
		}
		return 0;
	}
	
	/**
	 * Bubble body as a rounded rectangle from margin to bodyHeight + margin, plus a triangular
	 * arrow under centerX whose tip lies arrowHeight lower. centerX is set in onDraw, so the path
	 * must be built after that assignment.
	 */
	private Path buildMainPath() {
		Path path = new Path();
		path.addRoundRect(new RectF(computeLeft() + 0,
				margin + 0, computeLeft() + contentWidth + clampOffset(),
				bodyHeight + margin), 
				new float[] {cornerRadiusX, cornerRadiusY,
					cornerRadiusX, cornerRadiusY,
					cornerRadiusX, cornerRadiusY,
					cornerRadiusX, cornerRadiusY }, Path.Direction.CCW);
		path.moveTo(centerX + clampOffset(), bodyHeight + arrowHeight+ margin);
		path.lineTo(centerX + clampOffset() - arrowWidth / 2, bodyHeight + margin);
		path.lineTo(centerX + clampOffset() + arrowWidth / 2, bodyHeight + margin);
		
		return path;
	}
	
	/**
	 * Same shape grown by lineWidth on every side, used for the border and highlight strokes.
	 */
	private Path buildOutlinePath(int lineWidth) {
		Path path = new Path();
		path.addRoundRect(new RectF(computeLeft() + 0 - lineWidth,
				margin + 0 - lineWidth, computeLeft() + contentWidth + clampOffset() + lineWidth,
				bodyHeight + margin + lineWidth), 
				new float[] {cornerRadiusX, cornerRadiusY,
					cornerRadiusX, cornerRadiusY,
					cornerRadiusX, cornerRadiusY,
					cornerRadiusX, cornerRadiusY }, Path.Direction.CCW);
		path.moveTo(centerX + clampOffset(), bodyHeight + arrowHeight+ margin + lineWidth);
		path.lineTo(centerX + clampOffset() - arrowWidth / 2 - lineWidth, bodyHeight + margin + lineWidth);
		path.lineTo(centerX + clampOffset() + arrowWidth / 2 + lineWidth, bodyHeight + margin + lineWidth);
		
		return path;
	}
	
	/**
	 * Shadow outline: one pixel shorter than the body, with corner radii 1.2 times larger.
	 */
	private Path buildShadowPath() {
		Path path = new Path();
		RectF bgRect = new RectF(computeLeft()+ 0,
				margin + 0, computeLeft() + contentWidth + clampOffset(),
				bodyHeight + margin - 1);
		path.addRoundRect(new RectF(bgRect),
				new float[] {1.2f * cornerRadiusX, 1.2f * cornerRadiusY,
					1.2f * cornerRadiusX, 1.2f * cornerRadiusY,
					1.2f * cornerRadiusX, 1.2f * cornerRadiusY,
					1.2f * cornerRadiusX, 1.2f * cornerRadiusY },
					Path.Direction.CCW);
		path.moveTo(centerX + clampOffset(), bodyHeight + arrowHeight + margin - 1);
		path.lineTo(centerX + clampOffset() - arrowWidth / 2, bodyHeight + margin - 1);
		path.lineTo(centerX + clampOffset() + arrowWidth / 2, bodyHeight + margin - 1);
		
		return path;
	}
	
	private float cornerRadiusX = 8;
	private float cornerRadiusY = 8;
	private float centerX = 0;
	private int longPressWidth = 105;
	private int shortPressWidth = 78;
	
	/**
	 * Paints the popup content. With drawing disabled it fills the area with a fully transparent
	 * paint; otherwise it paints the long-press row or the short-press bubble and its text from
	 * the shared state. The long-press path reads hintData.longPressData, so that must be present
	 * while longPressing is true.
	 */
	public void onDraw(Canvas canvas)
	{
		if (!drawEnabled)
		{
			bgPaint.reset();
			bgPaint.setAlpha(0);
			canvas.drawRect(new RectF(0, 0, contentWidth, totalHeight), bgPaint);
		}
		else
		{
			bgPaint.setAlpha(255);
			bgPaint.setAntiAlias(true);
			fillPaint.setAlpha(0);
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Style.FILL_AND_STROKE);
			
			strokePaint = new Paint();
			strokePaint.setStrokeWidth(1.0f);
			strokePaint.setAntiAlias(true);
			bgPaint.setColorFilter(NightMode.getColorFilter());

			// Arrow tip x in window coordinates; it must be set before the path builders that read
			// it.
			centerX = keyBounds.x + keyBounds.width / 2 + anchorLocation[0];
			
			if (longPressing)
			{
				// Layers are drawn back to front: shadow, border gradient, highlight, then body
				// fill. LinearGradient needs at least two colours, so both arrays must have more
				// than one entry.
				if (style.getRotations().length > 1 && style.getShadowRadii().length > 1) {
					Path fillPath = buildMainPath();
					Path shadowPath = buildShadowPath();
					// 画El阴影
					GeometryState elevation = style.getBackgroundImage();
					if (elevation != null) {
						fillPaint.setShadowLayer(elevation.getHeight(),
								elevation.getX(), elevation.getY(), elevation.getWidth());
					}
					canvas.drawPath(shadowPath, fillPaint);
					
					// 画OC
					if (style.getBorderWidths() != null) {
						LinearGradient shader = new LinearGradient(0, 0, 0, totalHeight, style.getBorderWidths(),
								style.getSpacings(), TileMode.CLAMP);
						strokePaint.setShader(shader);
						if (style.getBorderColor() == 0) {
							canvas.drawPath(buildOutlinePath(2), strokePaint);
						} else {
							canvas.drawPath(buildOutlinePath(style.getBorderColor()), strokePaint);
						}
					}
					
					// 画HI
					if (style.getGradientColors() != null) {
						int color = style.getGradientColors()[0];
						// The highlight fades from the colour at the top to the same RGB with
						// alpha 0 at the bottom: masking with 0xffffff clears the alpha byte, and
						// the opaque part holds until 60% of the height.
						LinearGradient shader = new LinearGradient(0, 0, 0, totalHeight,
								new int[] {color, color, color & 0xffffff },
								new float[] {0, 0.6f, 1 }, TileMode.CLAMP);
						strokePaint.setShader(shader);
						Path outlinePt = buildOutlinePath(1);
						canvas.drawPath(outlinePt, strokePaint);
					}
					
					// 画BC
					LinearGradient shader = new LinearGradient(0, 0, 0, totalHeight,
							style.getRotations(), style.getShadowRadii(), TileMode.CLAMP);
					bgPaint.setShader(shader);
					canvas.drawPath(fillPath, bgPaint);
				}
				
				String[] data = primaryMode ? hintData.longPressData.lowerTexts 
						: hintData.longPressData.upperTexts;
				drawLongPressItems(canvas, data);
			}
			else
			{
				if (hintData.shortPressData != null && hintData.shortPressData.currentText != null)
				{
					// These skins may supply a bubble bitmap, named by the style text and loaded
					// from the app data folder. It is scaled uniformly so its height is
					// totalHeight minus 20; a 57-pixel image in a total height of 134 is scaled by
					// 2. A missing or unreadable file falls back to the drawn bubble.
					if(SkinManager.isQisSkin) {
						String subtitle = style.getText();
						Bitmap dBitmap = null;
						if (subtitle == null) {
							dBitmap = null;
						} else {
							Bitmap tmpbitmap = BitmapFactory.decodeFile(this.context.getApplicationInfo().dataDir + context.getString(R.string.skin_file_folder) + File.separator + subtitle);
							if(tmpbitmap == null){
								dBitmap = null;
							}else{
								Matrix matrix = new Matrix(); 
								float scaleX = 0;
								float scaleY = 0;
								scaleX = ((float)(totalHeight - 20)) / tmpbitmap.getHeight();
								scaleY = scaleX;
								matrix.postScale(scaleX, scaleY);
								dBitmap = Bitmap.createBitmap(tmpbitmap, 0, 0, tmpbitmap.getWidth(),tmpbitmap.getHeight(), matrix, true);
							}
						}
						if (dBitmap == null)
						{
							drawBubbleBackground(canvas);
						}
						else
						{
							float topOffset = 0;
							if (style.getIconImage() != null) {
								// Centres the bitmap vertically within totalHeight and shifts it
								// by the icon image's y; with no icon image it sits at the top.
								topOffset = style.getIconImage().getY() + (totalHeight - dBitmap.getHeight()) / 2;
							}
							float dx = computeLeft() + (contentWidth - dBitmap.getWidth()) / 2;
							float dy = topOffset;
							Paint bgPaint = new Paint();
							bgPaint.setColorFilter(NightMode.getColorFilter());
							canvas.drawBitmap(dBitmap, dx, dy, bgPaint);// 画背景
						}
					}else{
						drawBubbleBackground(canvas);
					}
					
					// 画键面文字.
					String label = null;
					if (hintData.shortPressData != null && hintData.shortPressData.currentText != null)
					{
						label = new String(hintData.shortPressData.currentText);
					}
					// A downward swipe or non-primary mode shows the upper-case form; otherwise
					// the text is lower case.
					if (primaryMode && pressDirection != PressDirection.down)
					{
						label = label.toLowerCase();
					}
					else
					{
						label = label.toUpperCase();
					}
					// While the short press is active, the value from getTextSize is the colour if
					// non-zero; otherwise getPaddingTop's value if non-zero; otherwise
					// getPaddingLeft's.
					if (shortPressActive && style.getTextSize() != 0)
					{
						textPaint.setColor(style.getTextSize());
					}
					else if (style.getPaddingTop() != 0)
					{
						textPaint.setColor(style.getPaddingTop());
					}
					else
					{
						textPaint.setColor(style.getPaddingLeft());
					}
					
					updateTypeface(label);
					float y;
					float textWidth = textPaint.measureText(label);
					// The baseline sits near the vertical centre of the body below the top inset:
					// half the remaining height plus half the text size, less a fifteenth of the
					// height, plus margin and inset. Example: body 121, inset 0, text 60 and
					// margin 5 give 60.5 + 30 - 8.07 + 5 = 87.43.
					float curBodyHeight = bodyHeight;
					curBodyHeight -= style.getInsetTop() * scale;
					y = (float) (curBodyHeight / 2.0f) + (textPaint.getTextSize() / 2.0f) - curBodyHeight / 15 + margin + style.getInsetTop() * scale;
					textPaint.setColorFilter(NightMode.getColorFilter());
					canvas.drawText(label, computeLeft() + 0 + (contentWidth / 2 -
							textWidth / 2.0f + textWidth * 0),
							y, textPaint);
				}
			}
		}
	}
	
	/**
	 * Draws the long-press texts. A single text is centred in the bubble; several go into cells of
	 * cellWidth separated by itemSpacing after paddingH, each text centred in its cell. Example:
	 * paddingH 10, cell 70 and spacing 4 put cell 2 at x 158.
	 */
	private void drawLongPressItems(Canvas canvas, String[] data) {
		textPaint.setColorFilter(NightMode.getColorFilter());
		
		if (data != null && data.length == 1) {
			String label = data[0];
			textPaint.setColor(style.getPaddingLeft());
			updateTypeface(label);
			
			float textWidth = textPaint.measureText(label);
			float x = contentWidth / 2 - textWidth / 2
					+ textWidth * 0;
			// Integer division here: body 121 gives 60 and 8, so with text 60 and margin 5 the
			// baseline is 87.
			float y = (float) (bodyHeight / 2) + (textPaint.getTextSize() / 2.0f) - bodyHeight / 15 + margin;
			canvas.drawText(label, computeLeft() + 0 + x, y, textPaint);
		} else if (data != null && data.length > 1) {
			int index = hintData.longPressData.selectedIndex;
			int n = data.length;
			for (int i = 0; i < n; i++) {
				String label = data[i];
				RectF cell = new RectF();
				cell.left = paddingH + (cellWidth + itemSpacing) * i;
				cell.top = paddingV;
				cell.right = paddingH + (cellWidth + itemSpacing) * i
						+ cellWidth;
				cell.bottom = itemHeight + paddingV;
				textPaint.setColor(style.getPaddingLeft());
				updateTypeface(label);

				float textWidth = textPaint.measureText(label);
				float x = textWidth * 0;
				if (n > 1) {
					// The selected item is drawn only when getPaddingTop gives a non-zero colour,
					// and in that colour; the others use getPaddingLeft's colour.
					if (index == i) {
						if (style.getPaddingTop() != 0) {
							textPaint.setColor(style.getPaddingTop());
							updateTypeface(label);
							textWidth = textPaint.measureText(label);
							x = cell.left + (cellWidth - textWidth) / 2.0f
									+ textWidth * 0;
							float y = (float) (bodyHeight / 2) + (textPaint.getTextSize() / 2.0f) - bodyHeight / 15 + margin;
							canvas.drawText(label, computeLeft() + 0 + x, y, textPaint);
						}
					} else {
						x = cell.left + (cellWidth - textWidth) / 2.0f + textWidth * 0;
						float y = (float) (bodyHeight / 2) + (textPaint.getTextSize() / 2.0f) - bodyHeight / 15 + margin;
						canvas.drawText(label, computeLeft() + 0 + x, y, textPaint);
					}
				}
			}
		}
	}
	
	/**
	 * Short-press counterpart of the long-press layering in onDraw; it takes the shadow from the
	 * icon image and the border width from getBgColor.
	 */
	private void drawBubbleBackground(Canvas canvas) {
		if (style.getRotations().length > 1 && style.getShadowRadii().length > 1) {
			Path fillPath = buildMainPath();
			Path shadowPath = buildShadowPath();
			// 画El阴影
			GeometryState elevation = style.getIconImage();
			if (elevation != null) {
				fillPaint.setShadowLayer(elevation.getHeight(),
						elevation.getX(), elevation.getY(), elevation.getWidth());
			}
			canvas.drawPath(shadowPath, fillPaint);
			
			// 画OC
			if (style.getBorderWidths() != null) {
				LinearGradient shader = new LinearGradient(0, 0, 0, totalHeight, style.getBorderWidths(),
						style.getSpacings(), TileMode.CLAMP);
				strokePaint.setShader(shader);
				if (style.getBgColor() == 0) {
					canvas.drawPath(buildOutlinePath(2), strokePaint);
				} else {
					canvas.drawPath(buildOutlinePath(style.getBgColor()), strokePaint);
				}
			}
			
			// 画HI
			if (style.getGradientColors() != null) {
				int color = style.getGradientColors()[0];
				LinearGradient shader = new LinearGradient(0, 0, 0, totalHeight,
						new int[] {color, color, color & 0xffffff },
						new float[] {0, 0.6f, 1 }, TileMode.CLAMP);
				strokePaint.setShader(shader);
				Path outlinePt = buildOutlinePath(1);
				canvas.drawPath(outlinePt, strokePaint);
			}
			
			// 画BC
			LinearGradient shader = new LinearGradient(0, 0, 0, totalHeight,
					style.getRotations(), style.getShadowRadii(), TileMode.CLAMP);
			bgPaint.setShader(shader);
			canvas.drawPath(fillPath, bgPaint);
		}
	}
	
	/**
	 * Shows the bubble at the key's top-left corner; does nothing before show has supplied an
	 * anchor view.
	 */
	private void showAtAnchor()
	{
		if (anchorView == null)
		{
			return;
		}
		
		showAt(new Point((int) keyBounds.x, (int) keyBounds.y));
	}

	/**
	 * Opens or moves the full-width popup so the bubble sits above the key, lifting it with the
	 * finger during an up or down slide.
	 */
	private void showAt(Point point)
	{
		if (popupWindow == null || contentView == null || anchorView == null)
		{
			return;
		}

		drawEnabled = true;
		contentView.setRenderer(this);
		int offsetY = 0;
		// The lift is the finger's distance above the key top plus one key height, clamped at 0.
		// Example: key y 500, height 100 and finger y 380 lift by 220; a finger at 630 gives -30,
		// so 0.
		if (moveStartPoint != null) {
			if (pressDirection == PressDirection.circle) {
				offsetY = 0;
			} else if (pressDirection == PressDirection.up) {
				offsetY = (int) ((int) (keyBounds.y - point.y) + keyBounds.height * 1.0);
			} else if (pressDirection == PressDirection.down) {
				offsetY = (int) ((int) (keyBounds.y - point.y) + keyBounds.height * 1.0);
			}
		}
		
		if (offsetY < 0) {
			offsetY = 0;
		}
		// Popup top: the key top in window coordinates, less the popup height and a fifth of the
		// key height, plus margin. Example: anchor y 1200, key y 500, totalHeight 134, height 100
		// and margin 5 give 1551 before the lift.
		int anchorY = (int) (anchorLocation[1] + keyBounds.y - totalHeight - keyBounds.height / 5
				+ margin) - offsetY;
		
		// A popup already showing is only moved and resized; showAtLocation is used only when it
		// is hidden and the anchor's window token is present and alive.
		if (popupWindow.isShowing() || anchorView.getWindowToken() == null || !anchorView.getWindowToken().isBinderAlive()) //判断对象的有效性
		{
			popupWindow.update(0, anchorY, screenWidth,
					getBubbleHeight());
		}else{
			// The width is the whole screen, so x 0 with right and top gravity spans it, and the
			// bubble's place inside comes from computeLeft.
			popupWindow.setWidth(screenWidth);
			popupWindow.setHeight(getBubbleHeight());
			popupWindow.showAtLocation(anchorView, Gravity.RIGHT| Gravity.TOP,
					0, anchorY);
		}
	}

	/**
	 * Before a visible popup is hidden, strokes in a visible handwriting view are flushed with
	 * false when keyboard handwriting is on.
	 */
	public void dismiss()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			//收起气泡时清除手写曲线
			if(SettingsManager.getInstance().isKeyboardHandwriting()){
				HandwriteTouchView m_handwriter = skinService.getViewManager().getHandwriteView();
				if(m_handwriter != null && m_handwriter.getVisibility() == View.VISIBLE){
					m_handwriter.flushStrokes(false);
				}						
			}
			popupWindow.dismiss();
		}
	}
	
	public boolean isShowing()
	{
		return popupWindow != null ? popupWindow.isShowing() : false;
	}
	
	/**
	 * Popup height with a margin above and below: totalHeight 134 and margin 5 give 144.
	 */
	public int getBubbleHeight() {
		return totalHeight + 2 * margin;
	}
	
	/**
	 * Hides the bubble and ends any long press. From API 16 the popup is dismissed; on earlier
	 * versions the window stays and is redrawn transparent through drawEnabled.
	 */
	public void hide()
	{
		if (android.os.Build.VERSION.SDK_INT >= 16){
			dismiss();
		}else{
			drawEnabled = false;
			contentView.invalidate();
		}
	
		if (longPressTimer != null)
			longPressTimer.cancel();
		longPressing = false;
	}
	
	/**
	 * Rescales all base sizes from their scale-1 constants, so repeated calls do not compound.
	 * Corner radii come from the style's size point, or are 0 without one. setStyle must have run
	 * first, because the height rule below reads the style's images. Example: scaleX 1.5 gives
	 * text size 90 and itemWidth 105.
	 */
	public void setScale(float scaleX, float scaleY)
	{
		this.scale = scaleY;
		paddingH = (int) (10 * scaleX);
		paddingV = (int) (10 * scaleY);
		itemSpacing = (int) (4 * scaleX);
		textSize = (int) (60 * scaleX);
		minBubbleSize = (int) (40 * scaleX);
		itemHeight = (int) (101 * scaleY);
		itemWidth = (int) (70 * scaleX);
		bodyHeight = (int) (121 * scaleY);
		arrowHeight = (int) (13 * scaleY);
		arrowWidth = (int) (60 * scaleX);
		
		shortPressWidth = (int) (78 * scaleX);
		longPressWidth = (int) (105 * scaleX);
		if (style == null || style.getSize() == null)
		{
			cornerRadiusX = 0;
			cornerRadiusY = 0;
		}
		else
		{
			PixelPoint position = style.getSize();
			cornerRadiusX = position.x * scaleX;
			cornerRadiusY = position.y * scaleY;
		}
		
		textPaint.setTextSize(textSize);
		

		if (style.getIconImage() != null && style.getBackgroundImage() != null) {
			// Here the background image's extra height is scaled by scaleY before being added to
			// the body and arrow.
			totalHeight = bodyHeight + arrowHeight + (int) ((style.getBackgroundImage().getHeight() + style.getBackgroundImage().getY()) * scaleY);
		} else {
			totalHeight = bodyHeight + arrowHeight;
		}
		
		// In landscape the screen width is read again and the content view is asked to lay out
		// again.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			contentView.requestLayout();
		}
	}
	
	/**
	 * Full-width brackets, question and exclamation marks, colon, semicolon, enumeration comma and
	 * full stop use the icon typeface; any other label uses the skin font named by the style
	 * title, falling back to the default typeface.
	 */
	private void updateTypeface(String label) {
		// 特殊符号使用图标字体
		if (label.equals("（") ||
				label.equals("）") ||
				label.equals("？") ||
				label.equals("！") ||
				label.equals("：") ||
				label.equals("；") ||
				label.equals("、") ||
				label.equals("。")) {
			textPaint.setTypeface(iconTypeface);
		} else {
			Typeface fontType = skinService.getCtrlManager().getTextManager().loadTypeface(style.getTitle());
			if (fontType != null) {
				textPaint.setTypeface(fontType);
			} else {
				textPaint.setTypeface(Typeface.DEFAULT);
			}
		}
	}
	
	/**
	 * Direction of the current short-press swipe, read by onDraw to choose letter case and by
	 * showAt to compute the lift.
	 */
	enum PressDirection {
		up,
		down,
		left,
		right,
		circle,
		outside,
	}
}
