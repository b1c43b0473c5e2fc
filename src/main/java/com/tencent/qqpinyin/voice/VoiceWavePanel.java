/*
 * Draws a voice-input panel and handles its touches. In normal mode it shows a rounded card with a
 * mic circle, a 20-bar level meter, status text and side buttons; when compact is set it shows a
 * three-column menu card instead. layout has to run before onDraw and onTouchEvent, because it
 * fills every scaled size, the colors, the hit rectangles and the hint-bubble path those methods
 * read. setAmplitude picks new bar heights and starts a 150 ms animation; its
 * VoiceWaveAnimListener writes barCurrent, which drawBars reads. startSpin turns the recognizing
 * ring through sweepRotation, and onTouchEvent reports taps as integer codes through
 * callback.setVolume.
 */
package com.tencent.qqpinyin.voice;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.AppUtils;

/** 语音输入界面 */
public final class VoiceWavePanel extends View {
	/**
	 * Application context read once at class load; layout uses it to load the icon typeface and to
	 * read the screen orientation.
	 */
	private static Context appContext = QQPYInputMethodApplication.getAppContext();

	/** Default corner radius of the panel */
	private static float cornerRadiusBase = 9f;
	/** Default mic ring stroke width */
	private static float strokeWidthBase = 2f;
	/** Default sweep stroke width */
	private static float sweepStrokeBase = 3f;

	private Typeface iconTypeface;
	/**
	 * Chooses what onDraw shows. Values 1 to 4 draw the bar meter, 3 draws the rotating sweep
	 * ring, and 12 or anything below 10 draws the mic circle; 10, 11, 14, 15 and 16 show textA in
	 * the middle.
	 */
	private int iconState;
	/**
	 * These four hit rectangles stay null until layout builds them, and onTouchEvent reads them
	 * without checks, so a touch before layout would throw.
	 */
	private RectF centerButtonBounds;
	private RectF deleteButtonBounds;
	private RectF leftButtonBounds;
	private RectF switchButtonBounds;
	private ToolboardStyle themeConfig;

	private float arrowMarginRight;

	private float arrowMarginLeft;

	private float arrowWidth;

	private float arrowHeight;

	/**
	 * Angle in degrees, from 0 to 360, written by the spin animator; onDraw rotates the canvas by
	 * it only while drawing the recognizing ring.
	 */
	private float sweepRotation;

	/**
	 * Lies ringGap to the right of the panel center. The restart ring, centerButtonBounds and the
	 * bubble arrow are all placed on it.
	 */
	float centerX;

	float centerY;

	/**
	 * Lies ringGap to the left of the panel center; the language glyph and leftButtonBounds are
	 * centered on it.
	 */
	float rightIconX;

	// ===== Layout metrics =====
	/** Outer top padding */
	private float paddingTop = 10f;
	/** Outer left padding */
	private float paddingLeft = 7f;
	/** Panel width */
	private float innerWidth = 700f;
	/** Panel height */
	private float innerHeight = 354f;

	/**
	 * Unscaled size of the compact card; 616 equals buttonWidthBase + keyboardWidthBase +
	 * buttonWidthBase (172 + 272 + 172), so the three columns fill it exactly.
	 */
	public float baseWidth = 616f;
	public float baseHeight = 180f;
	public float baseY = 100f;

	/** Effective top offset */
	private float scaledBaseY = baseY;
	/** Effective panel width */
	private float scaledWidth = baseWidth;
	/** Effective panel height */
	private float scaledHeight = baseHeight;
	/** Radius of the main panel corners */
	private float cornerRadius = VoiceWavePanel.cornerRadiusBase;
	/** Stroke width of the mic ring and bars */
	private float strokeWidth = VoiceWavePanel.strokeWidthBase;
	/** Stroke width of the sweep */
	private float sweepStrokeWidth = 3f;

	// ============ Glyphs and colors ============
	private char micGlyph = (char) 0xEE05;
	private char cancelGlyph = (char) 0xEE21;
	private char restartGlyph = (char) 0xEE98;
	private char editGlyph = (char) 0xEE57;
	private char settingsGlyph = (char) 0xEE20;
	private int shadowColor = 0x26FFFFFF;
	private int shadowColorDark = 0x4D000000;
	private int accentColor = 0xFFF2F5FA;

	// ============ Waveform state ============
	/** Current amplitude, updated externally; -1 while idle */
	private float amplitude = -1f;
	/** When true, the three-button menu card is drawn instead of the voice panel */
	private boolean compact = false;

	/**
	 * On ACTION_DOWN one of these ids is stored in pressedButton. ACTION_UP fires an action only
	 * if the finger lifts inside the same button's rectangle with that id still stored.
	 */
	private static final int ID_MIC = 4;
	private static final int ID_LANGUAGE_LEFT = 0;
	private static final int ID_LANGUAGE_CENTER = 3;
	private static final int ID_LANGUAGE_RIGHT = 19;
	private static final int ID_EDIT_DONE = 6;
	private static final int ID_SWITCH_BUTTON = 8;

	/** Base radius of the mic ring */
	private int ringSize = 70;
	/**
	 * Mic ring radius, set in layout to ringSize * scale, or 55 * scale in the layout-34 case. It
	 * sizes the ring, the mic touch box and the bar gap.
	 */
	private float ringRadius = 70f;

	/**
	 * Fraction of innerHeight that gives the y of the sweep gradient center and of the mic touch
	 * box; layout sets it to 0.48333335, about 171 px at scale 1.
	 */
	private float sweepCenterRatio = 0.5f;

	/**
	 * Only the values 1, 2 and 3 are tested; each selects a different set of status texts, ring
	 * style and buttons.
	 */
	private int layoutMode = 1;
	/**
	 * Only the values 1 and 3 are tested. Type 1 gets side insets and the edit/switch buttons;
	 * type 3 stretches to the available width.
	 */
	private int panelType = 1;

	/**
	 * Indexes languageLabels and picks the language glyph, so it has to stay within 0..4; a larger
	 * value makes the layoutMode 1 status line throw.
	 */
	private int iconIndex = 0;
	private String[] languageLabels = { "[普通话]", "[粤语]", "[英语]", "[中译英]", "[英译中]" };
	/**
	 * The arrays are allocated with 20 slots, and setAmplitude and VoiceWaveAnimListener loop to a
	 * literal 20. Changing the count means changing all of these together.
	 */
	private int barCount = 20; // number of bars drawn
	private float barScale = 1f;
	/**
	 * Multiplier for random bar heights. layout multiplies it by barScale and scale, and
	 * setAmplitude may lower it so that bars stay within 1.2 ring radii.
	 */
	private float barMaxHeight = 9f;
	private float barWidthBase = 8f;
	private float barSpacing = 8f;
	/**
	 * Amplitudes below this value make setAmplitude use the rest pattern instead of random
	 * heights.
	 */
	private float barMinThreshold = 3.0f;

	private int secondaryColor = 0;
	private int primaryColor = 0;
	private int accentColorTheme = 0xFFF0F5F8;
	/** Top title offset */
	private int titleYBase = 59;
	/**
	 * Each *Base value is a size at scale 1; layout writes base * scale into the matching float
	 * before anything is drawn.
	 */
	private float titleY = titleYBase;
	/** Big font size */
	private int textSizeLargeBase = 32;
	private float textSizeLarge = textSizeLargeBase;
	/** Font size */
	private int textSizeMediumBase = 28;
	private float textSizeMedium = textSizeMediumBase;
	private int statusYBase = 285;
	private float statusY = statusYBase;
	/** Line width */
	private int lineWidthBase = 1;
	private float lineWidth = lineWidthBase;
	private int micYBaseShort = 190;
	private int micYBaseTall = 150;
	/** Vertical center position of the mic */
	private float micCenterY = micYBaseShort;
	private int sideInsetBase = 100;
	private float sideInset = 90f;
	private int sideInsetSmallBase = 6;
	private float sideInsetSmall = sideInsetSmallBase;
	private int iconSizeBase = 36;
	private float iconSize = iconSizeBase;
	private int iconRadiusBase = 26;
	private float iconRadius = iconRadiusBase;
	private int titleTextSizeBase = 40;
	private float titleTextSize = titleTextSizeBase;
	private int smallTextSizeBase = 24;
	private float smallTextSize = smallTextSizeBase;
	private int dotSizeSmallBase = 18;
	private float dotSizeSmall = dotSizeSmallBase;
	private int dotSizeLargeBase = 10;
	private float dotSizeLarge = dotSizeLargeBase;
	private int textOffsetBase = 70;
	private float textOffset = textOffsetBase;
	private int glyphSizeBase = 36;
	private float glyphSize = glyphSizeBase;
	private int bottomTextYBase = 143;
	private float bottomTextY = bottomTextYBase;
	private int bottomIconXBase = 38;
	private int bottomIconYBase = 32;
	private float bottomIconX = bottomIconXBase;
	private float bottomIconY = bottomIconYBase;
	private int symbolSizeBase = 22;
	private float symbolSize = symbolSizeBase;
	private int keyboardWidthBase = 272;
	private float keyboardWidth = keyboardWidthBase;
	private int buttonWidthBase = 172;
	private float buttonWidth = buttonWidthBase;
	private int shadowOffsetYBase = 3;
	private float shadowOffsetY = shadowOffsetYBase;
	private int shadowRadiusBase = 7;
	private float shadowRadius = shadowRadiusBase;
	/** Red-dot radius */
	private int redDotRadiusBase = 7;
	private float redDotRadius = redDotRadiusBase;
	/**
	 * Template for the long-text label. x and y are the margins from the panel's right and bottom
	 * edges; width and height are its size. All four are scaled in layout.
	 */
	private final FloatRect defaultRect = new FloatRect(24.0f, 16.0f, 130.0f, 36.0f);
	private FloatRect longTextRect = new FloatRect(556.0f, 312.0f, 130.0f, 36.0f);
	private int longTextSizeBase = 26;
	private float longTextSize = 26f;

	/** Label of the delete prompt */
	private String deleteLabel = "删除所选";
	/**
	 * A value of 1 or 2 picks one of the two offline-voice prompts on the layoutMode 1 status line
	 * when iconState is 1.
	 */
	private int offlineState = 0;
	private boolean showRedDot = false;
	/** Offset of the red dot from the icon center */
	private float redDotOffset = 1f;
	private boolean longTextMode = false;
	private boolean showPanelHint = false;

	boolean editMode = false;

	/**
	 * textA is drawn in the middle for the 10/11/14/15/16 states; textB is the layoutMode 2 status
	 * line in some states.
	 */
	String textA = "";
	String textB = "";
	/** Default text color */
	private int textColor = 0;
	private int textColorSelected = 0;
	private int backgroundColor = 0;
	private int micColor = 0;
	private int micColorActive = 0;
	private int micFillColor = 0;
	private int micFillColorAlt = 0;
	private int sweepColorEnd = 0;
	private int sweepColorStart = 0;
	private int editTextColorSelected = 0;
	private int iconColor = 0;
	private int iconColorAlt = 0;
	private int barColor = 0;
	private int buttonFillColor = 0;
	private int dividerColor = 0;
	private int dividerColorLight = 0;
	private int deleteColor = 0;
	private int switchColor = 0;
	private int switchColorSelected = 0;
	private int longTextColor = 0;
	private boolean offlineUsing = false;
	double rotationRadians = Math.toRadians(-22.5);
	private float ringBaseBase = 20f;
	private float ringBase = 20f;
	/** Half-size of the button hit areas */
	float ringInner = ringBase + 10f;
	/**
	 * ringOuter is the half-side used for every button hit square: 20 * scale plus an unscaled 20
	 * px, which gives 40 px (an 80 px square) at scale 1.
	 */
	float ringOuter = ringBase + 20f;
	private float ringGapBase = 250f;
	/** Horizontal offset of the side buttons from the panel center */
	private float ringGap = 250f;
	/**
	 * Largest amplitude seen so far, starting at 1; only a new maximum can shrink barMaxHeight.
	 */
	private float maxAmplitude = 1f;
	/**
	 * Target bar heights chosen by setAmplitude; the animation interpolates barCurrent toward
	 * them.
	 */
	float[] barHeights = new float[20];
	/**
	 * Selects which compact column is drawn in textColorSelected: 12 for the first, 14 for the
	 * middle, 16 for the last.
	 */
	private int buttonIndex = 11;
	private int arrowInsetBase = 8;
	private int arrowInsetBottomBase = 92;
	private int arrowWidthBase = 278;
	private int arrowHeightBase = 66;

	/**
	 * Gap between centerY and the bubble's bottom edge, scaled in layout; the arrow tip is drawn
	 * inside this gap.
	 */
	private final int arrowOffsetBase;

	private float arrowOffset;

	private final RectF panelRectBase;

	/** Bounds of the long-text hint bubble */
	private final RectF panelRect;
	/** Arrow geometry */
	private int[][] arrowPoints;
	/**
	 * Triangle offsets scaled by layout, measured from (centerX, centerY - arrowOffset). The
	 * middle point lies 9 * scale lower, which makes the downward tip.
	 */
	private float[][] arrowPointsScaled;

	private int panelRadiusBase;

	private float panelRadius;

	/**
	 * Bubble outline rebuilt by each layout and filled by onDraw when showPanelHint is set.
	 */
	private final Path panelPath;

	/**
	 * When set, onDraw strokes the hint bubble with a half-transparent white outline.
	 */
	private boolean highlightLast;
	/**
	 * Receives the integer action codes from onTouchEvent. It is null until setCallback, and
	 * touches dereference it without a check.
	 */
	VoiceEngineControl callback;

	/**
	 * True while the mic is held in panelType 1 / layoutMode 2. It switches the mic fill, the
	 * center label and the status text until ACTION_UP or layout clears it.
	 */
	boolean pressed;
	/**
	 * Id of the button hit on ACTION_DOWN, or -1 when none; it is reset on every down and up.
	 */
	private int pressedButton;
	private ValueAnimator spinAnimator;

	private final LinearInterpolator spinInterpolator;

	/**
	 * Integer dirty rectangle that covers all bars; setAmplitude fills it, and the listener
	 * repaints only this area.
	 */
	Rect barBounds;

	private ValueAnimator barAnimator;

	/**
	 * Heights drawn by drawBars. The animator writes it, and layout and ACTION_UP reset it to a
	 * copy of barRest.
	 */
	float[] barCurrent;

	private final AccelerateInterpolator barInterpolator;

	/**
	 * Snapshot of barCurrent taken when an animation starts, so the interpolation start stays
	 * fixed while barCurrent changes.
	 */
	float[] barStart;

	/**
	 * Resting dot heights in a mirrored pattern; layout fills it and copies it into barCurrent.
	 */
	float[] barRest;

	/**
	 * Sets up only the bubble and arrow defaults and the animation buffers; sizes, colors and hit
	 * rectangles stay unset until layout.
	 */
	public VoiceWavePanel(Context context) {
		super(context);
		arrowOffsetBase = 42;
		arrowOffset = 51f;
		panelRectBase = new RectF(416f, 91f, 694f, 157f);
		panelRect = new RectF(416f, 91f, 694f, 157f);
		arrowPoints = new int[][] { { -6, 0 }, { 0, 9 }, { 6, 0 } };
		arrowPointsScaled = new float[3][2];
		panelRadiusBase = 4;
		panelRadius = 4f;
		panelPath = new Path();
		highlightLast = false;
		callback = null;
		pressed = false;
		pressedButton = -1;
		spinAnimator = null;
		spinInterpolator = new LinearInterpolator();
		barBounds = new Rect();
		barAnimator = null;
		barCurrent = new float[20];
		barInterpolator = new AccelerateInterpolator();
		barStart = new float[20];
		barRest = new float[20];
	}

	/**
	 * None of these setters repaints; callers need to invalidate to see the change.
	 */
	public void setShowRedDot(boolean show) {
		this.showRedDot = show;
	}

	public void setOfflineState(int state) {
		this.offlineState = state;
	}

	public void setOfflineUsing(boolean using) {
		this.offlineUsing = using;
	}

	public float getButtonWidth() {
		return buttonWidth;
	}

	public float getKeyboardWidth() {
		return keyboardWidth;
	}

	public float getBaseY() {
		return scaledBaseY;
	}

	/**
	 * Full width including side padding, for example 700 + 2 * 7 = 714 at scale 1.
	 */
	public float getTotalWidth() {
		return innerWidth + 2.0f * paddingLeft;
	}

	/**
	 * Full height including vertical padding, for example 354 + 2 * 10 = 374 at scale 1.
	 */
	public float getTotalHeight() {
		return innerHeight + 2.0f * paddingTop;
	}

	public float getCurWidth() {
		return scaledWidth;
	}

	public float getCurHeight() {
		return scaledHeight;
	}

	public void setIconState(int state) {
		if (iconState != state) {
			iconState = state;
		}
	}

	public void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setButtonIndex(int pos) {
		buttonIndex = pos;
	}

	public void setIconIndex(int pos) {
		iconIndex = pos;
	}

	public void setEditMode(boolean mode) {
		this.editMode = mode;
	}

	public void setTextB(String status) {
		this.textB = status;
	}

	public void setTextA(String text) {
		this.textA = text;
	}

	public void setShowPanelHint(boolean show) {
		this.showPanelHint = show;
	}

	public void setLongTextMode(boolean longTextMode) {
		this.longTextMode = longTextMode;
	}

	/** Scales the panel, mic position and text sizes to the available space and sets up the colors */
	public void layout(SkinHost skinHost, int iconState, int layoutType, int panelType, int availableWidth,
			int availableHeight) {
		// These are stored first because the later branches of this method read the fields, not
		// the parameters.
		this.iconState = iconState;
		this.layoutMode = layoutType;
		this.panelType = panelType;

		// The typeface is looked up by name and loaded from the app context only when the lookup
		// returns null.
		iconTypeface = TypefaceManager.getTypeface("QSIcon");
		if (iconTypeface == null) {
			iconTypeface = TypefaceManager.loadTypeface("QSIcon", appContext);
		}
		// Taking the smaller skin scale keeps the panel's aspect ratio; the padding uses it as
		// well.
		float minScale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		innerHeight = 354f * minScale;
		innerWidth = 700f * minScale;
		paddingTop = 10f * minScale;
		paddingLeft = 7f * minScale;
		float scale = minScale;
		// Shrinks the scale when the panel does not fit. With minScale 1.5 the panel needs 1050 +
		// 21 = 1071 px, so an availableWidth of 900 gives (900 - 21) / 700 ≈ 1.256.
		if (availableWidth < innerWidth + paddingLeft * 2) {
			float widthScale = (availableWidth - paddingLeft * 2) / 700f;
			if (widthScale < scale) {
				scale = widthScale;
			}
		}
		// Same check for the height; the smaller of the width and height results wins.
		if (availableHeight < 354f * minScale + paddingTop * 2) {
			float heightScale = (availableHeight - paddingTop * 2) / 354f;
			if (heightScale < scale) {
				scale = heightScale;
			}
		}
		// For panelType 3 on layout 34 the panel spans the whole available width, and the other
		// metrics go back to minScale instead of the fitted scale.
		if (this.panelType == 3 && skinHost.getLayoutManager().getCurrentLayout().getLayoutId() == 34) {
			innerHeight = scale * 354f;
			innerWidth = availableWidth - 2f * paddingLeft;
			scale = minScale;
		} else {
			innerHeight = 354f * scale;
			if (this.panelType == 1) {
				innerWidth = 700f * scale;
			} else {
				innerWidth = availableWidth - 2f * paddingLeft;
			}
		}
		// From here every drawn size derives from the chosen scale, so changing a *Base value only
		// takes effect on the next layout.
		scaledWidth = baseWidth * scale;
		scaledHeight = baseHeight * scale;
		keyboardWidth = keyboardWidthBase * scale;
		buttonWidth = buttonWidthBase * scale;
		shadowOffsetY = shadowOffsetYBase * scale;
		shadowRadius = shadowRadiusBase * scale;
		cornerRadius = cornerRadiusBase * scale;
		// The stroke is rounded to whole pixels, so 2 * 1.3 = 2.6 becomes 3.
		strokeWidth = Math.round(strokeWidthBase * scale);
		sweepStrokeWidth = sweepStrokeBase * scale;
		scaledBaseY = baseY * scale;
		barMaxHeight = barScale * barMaxHeight * scale;
		ringRadius = ringSize * scale;
		titleY = titleYBase * scale;
		textSizeLarge = textSizeLargeBase * scale;
		textSizeMedium = textSizeMediumBase * scale;
		statusY = statusYBase * scale;
		lineWidth = lineWidthBase * scale;
		ringGap = ringGapBase * scale;
		ringBase = ringBaseBase * scale;
		// The hit squares add an unscaled 10 or 20 px to the scaled base, so they stay
		// finger-sized on small scales.
		ringInner = ringBase + 10f;
		ringOuter = ringBase + 20f;
		barSpacing = barWidthBase * scale;
		iconSize = iconSizeBase * scale;
		iconRadius = iconRadiusBase * scale;
		titleTextSize = titleTextSizeBase * scale;
		smallTextSize = smallTextSizeBase * scale;
		dotSizeSmall = dotSizeSmallBase * scale;
		dotSizeLarge = dotSizeLargeBase * scale;
		textOffset = textOffsetBase * scale;
		bottomTextY = bottomTextYBase * scale;
		bottomIconY = bottomIconYBase * scale;
		bottomIconX = bottomIconXBase * scale;
		symbolSize = symbolSizeBase * scale;
		glyphSize = glyphSizeBase * scale;
		redDotRadius = redDotRadiusBase * scale;
		arrowWidth = arrowWidthBase * scale;
		arrowHeight = arrowHeightBase * scale;
		arrowOffset = arrowOffsetBase * scale;
		panelRadius = panelRadiusBase * scale;
		arrowMarginRight = arrowInsetBase * scale;
		arrowMarginLeft = arrowInsetBottomBase * scale;
		panelRect.set(panelRectBase.left * scale, panelRectBase.top * scale, panelRectBase.right * scale,
				panelRectBase.bottom * scale);
		panelRect.offset(paddingLeft, paddingTop);

		// Scales the arrow offsets; the path code further down adds them to the arrow anchor
		// point.
		for (int i = 0; i < arrowPoints.length; i++) {
			arrowPointsScaled[i][0] = arrowPoints[i][0] * scale;
			arrowPointsScaled[i][1] = arrowPoints[i][1] * scale;
		}
		// 小红点
		redDotOffset = iconRadius / FloatMath.sqrt(2f);

		// The mic center sits 150 * scale from the panel top in layoutMode 1 and 190 * scale
		// otherwise, before paddingTop is added.
		if (this.layoutMode == 1) {
			micCenterY = micYBaseTall * scale;
		} else {
			micCenterY = micYBaseShort * scale;
		}

		// Only panelType 1 insets the card horizontally, by 100 * scale on each side; other types
		// use the full inner width.
		if (this.panelType == 1) {
			sideInset = sideInsetBase * scale;
			sideInsetSmall = sideInsetSmallBase * scale;
		} else {
			sideInset = 0.0f;
			sideInsetSmall = 0.0f;
		}

		// The layout-34 case moves the title and the mic up, with different values for portrait
		// (orientation 1) and landscape, and shrinks the ring and the title font.
		if (this.panelType == 3 && skinHost.getLayoutManager().getCurrentLayout().getLayoutId() == 34) {
			boolean isPortrait = appContext.getResources().getConfiguration().orientation == 1;
			if (isPortrait) {
				titleY = 40f * scale;
				micCenterY = 120f * scale;
			} else {
				titleY = 26f * scale;
				micCenterY = 106f * scale;
			}
			ringRadius = 55f * scale;
			textSizeLarge = 24f * scale;
		}

		// Places the long-text label in the bottom-right corner. At scale 1 it gets x = 707 - 24 -
		// 130 = 553 and y = 364 - 16 - 36 = 312, size 130 x 36.
		longTextRect = new FloatRect(
				(innerWidth + paddingLeft) - defaultRect.x * scale - defaultRect.width * scale,
				(innerHeight + paddingTop) - defaultRect.y * scale - defaultRect.height * scale,
				defaultRect.width * scale, defaultRect.height * scale);
		longTextSize = scale * longTextSizeBase;

		// The mic glyph is swapped whenever the speech engine reports offline use.
		offlineUsing = SpeechEngineManager.shouldUseOffline();
		if (offlineUsing) {
			// 切换图标
			micGlyph = (char) 0xEE30;
		} else {
			micGlyph = (char) 0xEE05;
		}

		sweepCenterRatio = 0.48333335f;

		// Fills the rest pattern mirrored around the center. Indices 0 and 19 get dotSizeLarge,
		// indices 9 and 10 next to the ring get dotSizeSmall, and the sizes alternate in between.
		for (int i = 0; i < barCount; i++) {
			if (i < barCount / 2) {
				if (i % 2 == 0) {
					barRest[i] = dotSizeLarge;
				} else {
					barRest[i] = dotSizeSmall;
				}
			}
			if (i >= barCount / 2) {
				if (i % 2 == 0) {
					barRest[i] = dotSizeSmall;
				} else {
					barRest[i] = dotSizeLarge;
				}
			}
		}

		// A copy, so that animation writes into barCurrent never change the rest pattern.
		barCurrent = barRest.clone();

		// Base colors come from the toolboard theme; accentColorTheme is then replaced for the
		// default skin or for skin types 5 and 9.
		themeConfig = AppUtils.createToolboardPanel(getContext());
		primaryColor = themeConfig.getSurfaceColor();
		secondaryColor = themeConfig.getPressedTintColor();
		accentColorTheme = themeConfig.getTransparentColor();
		ToolboardStyle skin = SkinManager.getInstance().getToolboardSkin();
		SkinData skinRecord = SkinManager.getInstance().getCurrentSkinRecord();
		if (SkinPanelState.defaultSkinFound) {
			accentColorTheme = accentColor;
		} else if ((skinRecord != null) && ((5 == skinRecord.skinType) || (9 == skinRecord.skinType))) {
			accentColorTheme = skin.getActiveColor();
		}
		// Default color roles, which the skin branches below may override. withAlpha(0, ...) is
		// black and withAlpha(16777215, ...) is white (RGB 0xFFFFFF) at the given opacity.
		textColor = primaryColor;
		textColorSelected = secondaryColor;
		backgroundColor = primaryColor;
		micColor = secondaryColor;
		// For example, secondaryColor 0xFF3366CC at 0.25 becomes 0x3F3366CC, because 0.25 * 255
		// truncates to 63.
		micColorActive = withAlpha(secondaryColor, 0.25f);
		micFillColor = secondaryColor;
		micFillColorAlt = primaryColor;
		sweepColorEnd = secondaryColor;
		iconColor = accentColorTheme;
		iconColorAlt = accentColorTheme;
		barColor = secondaryColor;
		editTextColorSelected = secondaryColor;
		buttonFillColor = withAlpha(accentColorTheme, 0.95f);
		sweepColorStart = buttonFillColor;
		dividerColor = withAlpha(0, 0.15f);
		dividerColorLight = withAlpha(16777215, 0.15f);
		deleteColor = withAlpha(secondaryColor, 0.6f);
		longTextColor = withAlpha(primaryColor, 0.6f);
		switchColor = withAlpha(backgroundColor, 0.5f);
		switchColorSelected = withAlpha(backgroundColor, 0.25f);

		// Only the first matching skin branch applies. In ARGB, -1 means opaque white.
		if (SkinPanelState.defaultSkinFound) {
			highlightLast = false;
			iconColor = -1;
			micFillColorAlt = -1;
			iconColorAlt = secondaryColor;
			dividerColor = withAlpha(0, 0.15f);
			dividerColorLight = withAlpha(16777215, 1.0f);
		} else if (SkinPanelState.isNightSkin()) {
			highlightLast = false;
			iconColor = primaryColor;
			micFillColorAlt = primaryColor;
			iconColorAlt = secondaryColor;
		} else if ((skinRecord != null) && ((5 == skinRecord.skinType) || (9 == skinRecord.skinType))) {
			highlightLast = true;
			iconColor = accentColorTheme;
			iconColorAlt = accentColorTheme;
			micFillColor = withAlpha(primaryColor, 0.6f);
			textColorSelected = withAlpha(textColor, 0.6f);
			micColor = primaryColor;
			barColor = primaryColor;
			micColorActive = withAlpha(micColor, 0.25f);
			sweepColorEnd = textColor;
			editTextColorSelected = textColor;
			micFillColorAlt = textColor;
		} else if ((skinRecord != null) && (6 == skinRecord.skinType || 10 == skinRecord.skinType)) {
			highlightLast = true;
			accentColorTheme = -1;
			// Lays black over primaryColor at 40%; an opaque 0xFF808080 becomes 128 * 0.6 = 76.8,
			// truncated to 76, giving 0xFF4C4C4C.
			textColor = blendColor(primaryColor, 0, 0.4f);
			textColorSelected = withAlpha(textColor, 0.6f);
			backgroundColor = textColor;
			switchColor = withAlpha(backgroundColor, 0.5f);
			switchColorSelected = withAlpha(backgroundColor, 0.25f);
			micColor = textColor;
			micColorActive = withAlpha(micColor, 0.25f);
			micFillColor = withAlpha(blendColor(primaryColor, 0, 0.15f), 0.6f);
			micFillColorAlt = textColor;
			sweepColorEnd = textColor;
			editTextColorSelected = textColor;
			iconColor = blendColor(primaryColor, 16777215, 0.6f);
			iconColorAlt = iconColor;
			barColor = micColor;
			buttonFillColor = withAlpha(blendColor(primaryColor, 16777215, 0.6f), 0.95f);
			sweepColorStart = buttonFillColor;
		} else if (SkinManager.isQisSkin || SkinManager.isQisxSkin) {
			highlightLast = true;
			iconColor = accentColorTheme;
			iconColorAlt = accentColorTheme;
			micFillColorAlt = primaryColor;
		}
		// At scale 1 with panelType 1 and layoutMode 2: centerX = 7 + 350 + 250 = 607, rightIconX
		// = 107, centerY = 10 + 190 = 200.
		centerX = paddingLeft + innerWidth / 2 + ringGap;
		rightIconX = paddingLeft + innerWidth / 2 - ringGap;
		centerY = paddingTop + micCenterY;

		// Square hit areas of half-side ringOuter; with the numbers above, centerButtonBounds
		// spans 567..647 by 160..240. deleteButtonBounds starts at three quarters of the width,
		// and onDraw later fits it to the underlined text.
		centerButtonBounds = new RectF(centerX - ringOuter, centerY - ringOuter, centerX + ringOuter, centerY + ringOuter);
		leftButtonBounds = new RectF(rightIconX - ringOuter, centerY - ringOuter, rightIconX + ringOuter,
				centerY + ringOuter);
		deleteButtonBounds = new RectF(paddingLeft + innerWidth * 3 / 4 - ringOuter, centerY - ringOuter,
				paddingLeft + innerWidth * 3 / 4 + ringOuter, centerY + ringOuter);

		// Hit square around the top-right switch glyph, offset bottomIconY from the right inner
		// edge and from the top.
		switchButtonBounds = new RectF(innerWidth + 2 * paddingLeft - sideInset - bottomIconY - ringOuter,
				paddingTop + bottomIconY - ringOuter,
				innerWidth + 2 * paddingLeft - sideInset + ringOuter - bottomIconY,
				paddingTop + bottomIconY + ringOuter);

		// In portrait, or when a bubble centered on centerX would pass the panel's right edge, it
		// is right-aligned arrowMarginRight inside. At scale 1, 607 + 139 = 746 > 707, so it spans
		// 421..699 by 92..158.
		boolean isPortrait = appContext.getResources().getConfiguration().orientation == 1;
		if (isPortrait || centerX + arrowWidth / 2 > paddingLeft + innerWidth) {
			panelRect.set(innerWidth + paddingLeft - arrowMarginRight - arrowWidth,
					centerY - arrowOffset - arrowHeight, innerWidth + paddingLeft - arrowMarginRight,
					centerY - arrowOffset);
		} else {
			panelRect.set(centerX - arrowWidth / 2, centerY - arrowOffset - arrowHeight, centerX + arrowWidth / 2,
					centerY - arrowOffset);
		}

		// Rounded bubble with a downward arrow pointing at the center button
		panelPath.reset();
		panelPath.setFillType(Path.FillType.WINDING);
		// Starts just after the bottom-left corner and runs through the three arrow points before
		// the bottom-right corner, so the arrow joins the bottom edge.
		panelPath.moveTo(panelRect.left + panelRadius, panelRect.bottom);
		panelPath.lineTo(centerX + arrowPointsScaled[0][0], centerY - arrowOffset + arrowPointsScaled[0][1]);
		panelPath.lineTo(centerX + arrowPointsScaled[1][0], centerY - arrowOffset + arrowPointsScaled[1][1]);
		panelPath.lineTo(centerX + arrowPointsScaled[2][0], centerY - arrowOffset + arrowPointsScaled[2][1]);
		panelPath.lineTo(panelRect.right - panelRadius, panelRect.bottom);
		// Each corner arc sweeps -90 degrees from where the previous line ended, which traces
		// bottom-right, top-right, top-left and bottom-left in turn.
		panelPath.arcTo(
				new RectF(panelRect.right - panelRadius * 2, panelRect.bottom - panelRadius * 2, panelRect.right,
						panelRect.bottom),
				90, -90, false);
		panelPath.lineTo(panelRect.right, panelRect.top + panelRadius);
		panelPath.arcTo(
				new RectF(panelRect.right - panelRadius * 2, panelRect.top, panelRect.right,
						panelRect.top + panelRadius * 2),
				0, -90, false);
		panelPath.lineTo(panelRect.left + panelRadius, panelRect.top);
		panelPath.arcTo(
				new RectF(panelRect.left, panelRect.top, panelRect.left + panelRadius * 2,
						panelRect.top + panelRadius * 2),
				-90, -90, false);
		panelPath.lineTo(panelRect.left, panelRect.bottom - panelRadius);
		panelPath.arcTo(
				new RectF(panelRect.left, panelRect.bottom - panelRadius * 2, panelRect.left + panelRadius * 2,
						panelRect.bottom),
				180, -90, false);
		panelPath.close();

		// Any press in progress is dropped, since the hit rectangles have just been rebuilt.
		pressed = false;

		setContentDescription("语音输入面板");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Compact mode draws only the three-column menu card and nothing of the voice panel.
		if (compact) {
			final Paint card = new Paint();
			card.setColorFilter(NightMode.getColorFilter());
			card.setAntiAlias(true);
			card.setColor(buttonFillColor);
			card.setStyle(Paint.Style.FILL);
			card.setShadowLayer(shadowRadius, 0, shadowOffsetY, shadowColorDark);
			// A card of scaledWidth x scaledHeight centered in the inner area, filled with
			// buttonFillColor under a drop shadow.
			RectF cardBg = new RectF(paddingLeft + innerWidth / 2 - scaledWidth / 2,
					paddingTop + innerHeight / 2 - scaledHeight / 2,
					paddingLeft + innerWidth / 2 + scaledWidth / 2,
					paddingTop + innerHeight / 2 + scaledHeight / 2);
			canvas.drawRoundRect(cardBg,
					cornerRadius, cornerRadius, card);
			card.setShadowLayer(0, 0, 3, shadowColorDark);
			card.setStyle(Paint.Style.STROKE);
			card.setColor(dividerColor);
			card.setStrokeWidth(lineWidth);
			// Dark lines at the two column boundaries, after buttonWidth and after buttonWidth +
			// keyboardWidth.
			float divider1X = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth;
			float divider1YStart = paddingTop + innerHeight / 2 - scaledHeight / 2;
			float divider1XEnd = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth;
			float divider1YEnd = paddingTop + innerHeight / 2 + scaledHeight / 2;
			canvas.drawLine(divider1X, divider1YStart, divider1XEnd, divider1YEnd, card);
			float divider2X = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth;
			float divider2YStart = paddingTop + innerHeight / 2 - scaledHeight / 2;
			float divider2XEnd = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth;
			float divider2YEnd = paddingTop + innerHeight / 2 + scaledHeight / 2;
			canvas.drawLine(divider2X, divider2YStart, divider2XEnd, divider2YEnd, card);
			card.setColor(dividerColorLight);
			card.setStrokeWidth(lineWidth);
			// A second, light line one lineWidth to the right of each dark divider.
			float divider3X = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + lineWidth;
			float divider3YStart = paddingTop + innerHeight / 2 - scaledHeight / 2;
			float divider3XEnd = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + lineWidth;
			float divider3YEnd = paddingTop + innerHeight / 2 + scaledHeight / 2;
			canvas.drawLine(divider3X, divider3YStart, divider3XEnd, divider3YEnd, card);
			float divider4X = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth + lineWidth;
			float divider4YStart = paddingTop + innerHeight / 2 - scaledHeight / 2;
			float divider4XEnd = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth + lineWidth;
			float divider4YEnd = paddingTop + innerHeight / 2 + scaledHeight / 2;
			canvas.drawLine(divider4X, divider4YStart, divider4XEnd, divider4YEnd, card);
			final Paint glyphMeasures = new Paint();
			glyphMeasures.setColorFilter(NightMode.getColorFilter());
			glyphMeasures.setAntiAlias(true);
			glyphMeasures.setTypeface(iconTypeface);
			glyphMeasures.setStyle(Paint.Style.FILL);
			if (buttonIndex == 12) {
				glyphMeasures.setColor(textColorSelected);
			} else {
				glyphMeasures.setColor(textColor);
			}
			glyphMeasures.setTextSize(glyphSize);
			String settingsGlyphStr = "" + settingsGlyph;
			glyphMeasures.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics metrics = glyphMeasures.getFontMetrics();
			// Glyphs sit at each column's center x; the vertical center is textOffset below the
			// card top, corrected by half the font's top + bottom.
			float glyphStartLeft = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth / 2;
			float glyphCenterY = paddingTop + innerHeight / 2 - scaledHeight / 2 + textOffset - (metrics.top + metrics.bottom) / 2;
			// The baseline is truncated to a whole pixel, and the same y serves all three glyphs.
			glyphCenterY = (int) glyphCenterY;
			canvas.drawText(settingsGlyphStr, glyphStartLeft, glyphCenterY, glyphMeasures);
			if (buttonIndex == 14) {
				glyphMeasures.setColor(textColorSelected);
			} else {
				glyphMeasures.setColor(textColor);
			}
			String cancelGlyphStr = "" + cancelGlyph;
			glyphStartLeft = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth / 2;
			canvas.drawText(cancelGlyphStr, glyphStartLeft, glyphCenterY, glyphMeasures);
			if (buttonIndex == 16) {
				glyphMeasures.setColor(textColorSelected);
			} else {
				glyphMeasures.setColor(textColor);
			}
			String restartGlyphStr = "" + restartGlyph;
			glyphStartLeft = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth + buttonWidth / 2;
			canvas.drawText(restartGlyphStr, glyphStartLeft, glyphCenterY, glyphMeasures);

			// The red dot reuses glyphStartLeft, which at this point holds the third column's x,
			// and sits half a glyph up and to the right of that glyph.
			glyphMeasures.setColor(0xFFFF0000);
			if (showRedDot) {
				canvas.drawCircle(glyphStartLeft + glyphSize / 2, paddingTop + innerHeight / 2 - scaledHeight / 2 + textOffset - glyphSize / 2, redDotRadius, glyphMeasures);
			}

			// Setting the typeface to null switches the labels from the icon font to the default
			// font.
			glyphMeasures.setTypeface(null);
			glyphMeasures.setTextSize(textSizeMedium);
			if (buttonIndex == 12) {
				glyphMeasures.setColor(textColorSelected);
			} else {
				glyphMeasures.setColor(textColor);
			}
			String languageLabel = "选择语种";
			float languageLabelStartLeft = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth / 2;
			// Baseline of the labels, with the text centered around bottomTextY below the card
			// top; the ascent is negative.
			float languageLabelCenterY = paddingTop + innerHeight / 2 - scaledHeight / 2 + bottomTextY - (glyphMeasures.getTextSize() / 2 + glyphMeasures.ascent());
			canvas.drawText(languageLabel, languageLabelStartLeft, languageLabelCenterY, glyphMeasures);
			if (buttonIndex == 14) {
				glyphMeasures.setColor(textColorSelected);
			} else {
				glyphMeasures.setColor(textColor);
			}
			String cancelInputStr = "取消输入";
			float cancelInputStartLeft = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth / 2;
			canvas.drawText(cancelInputStr, cancelInputStartLeft, languageLabelCenterY, glyphMeasures);
			if (buttonIndex == 16) {
				glyphMeasures.setColor(textColorSelected);
			} else {
				glyphMeasures.setColor(textColor);
			}
			String speechSettingsStr = "语音设置";
			float speechSettingsStartLeft = paddingLeft + (innerWidth - scaledWidth) / 2 + buttonWidth + keyboardWidth + buttonWidth / 2;
			canvas.drawText(speechSettingsStr, speechSettingsStartLeft, languageLabelCenterY, glyphMeasures);

		} else {
			// background
			final Paint card = new Paint();
			card.setColorFilter(NightMode.getColorFilter());
			card.setAntiAlias(true);
			card.setStyle(Paint.Style.STROKE);
			card.setColor(shadowColor);
			// A one-pixel inset outline in shadowColor is drawn first, then the filled card with
			// its drop shadow on top.
			canvas.drawRoundRect(new RectF(paddingLeft + sideInset + 1, paddingTop + 1,
					innerWidth + paddingLeft - sideInset - 1, innerHeight + paddingTop - 1), cornerRadius,
					cornerRadius, card);
			card.setColor(buttonFillColor);
			card.setStyle(Paint.Style.FILL);
			card.setShadowLayer(shadowRadius, 0, shadowOffsetY, shadowColorDark);
			canvas.drawRoundRect(new RectF(paddingLeft + sideInset, paddingTop, innerWidth + paddingLeft - sideInset,
					innerHeight + paddingTop), cornerRadius, cornerRadius, card);

			// layoutMode 3 in states 1 to 4 adds a language glyph at rightIconX and a ring with
			// the restart glyph at centerX.
			if (this.layoutMode == 3) {
				if (iconState == 3 || iconState == 1 || iconState == 2 || iconState == 4) {
					final Paint buttons = new Paint();
					buttons.setTypeface(iconTypeface);
					buttons.setAntiAlias(true);
					buttons.setColorFilter(NightMode.getColorFilter());

					if (pressedButton == ID_LANGUAGE_LEFT) {
						buttons.setColor(textColorSelected);
					} else {
						buttons.setColor(textColor);
					}
					buttons.setStyle(Paint.Style.STROKE);
					buttons.setStrokeWidth(strokeWidth);

					buttons.setTextSize(titleTextSize);
					Paint.FontMetrics fontMetrics = buttons.getFontMetrics();
					float iconY = centerY - (fontMetrics.top + fontMetrics.bottom) / 2;

					String iconStr = "";
					// Any iconIndex outside 0..4 leaves iconStr empty, so no language glyph is
					// drawn.
					if (iconIndex == 0) {
						iconStr = "\uEE9A";
					} else if (iconIndex == 1) {
						iconStr = "\uEE9C";
					} else if (iconIndex == 2) {
						iconStr = "\uEE9B";
					} else if (iconIndex == 3) {
						buttons.setTextSize(titleTextSize);
						iconStr = "\uE065";
					} else if (iconIndex == 4) {
						iconStr = "\uE066";
					}

					buttons.setStyle(Paint.Style.FILL);
					buttons.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(iconStr, rightIconX, iconY, buttons);

					final Paint leftButtonRing = new Paint();
					leftButtonRing.setAntiAlias(true);
					leftButtonRing.setTypeface(iconTypeface);
					leftButtonRing.setColorFilter(NightMode.getColorFilter());

					if (pressedButton == ID_LANGUAGE_CENTER) {
						leftButtonRing.setColor(textColorSelected);
					} else {
						leftButtonRing.setColor(textColor);
					}
					leftButtonRing.setStyle(Paint.Style.STROKE);
					leftButtonRing.setStrokeWidth(strokeWidth);
					// The ring's outline color follows whether pressedButton is
					// ID_LANGUAGE_CENTER.
					canvas.drawCircle(centerX, centerY, iconRadius, leftButtonRing);

					leftButtonRing.setTextSize(smallTextSize);
					leftButtonRing.setTextAlign(Paint.Align.CENTER);
					leftButtonRing.setStyle(Paint.Style.FILL);

					// Centers the glyph on centerY by placing the baseline half the
					// ascent-to-descent height below the top.
					float glyphY = centerY - leftButtonRing.ascent() - (leftButtonRing.descent() - leftButtonRing.ascent()) / 2;
					String restartText = "" + restartGlyph;
					canvas.drawText(restartText, centerX, glyphY, leftButtonRing);

					if (showRedDot) {
						leftButtonRing.setColor(0xFFFF0000);
						// redDotOffset is iconRadius / sqrt(2), so the dot sits on the ring at its
						// upper-right 45 degree point; for iconRadius 26 the offset is about 18.4.
						canvas.drawCircle(centerX + redDotOffset, centerY - redDotOffset, redDotRadius, leftButtonRing);
					}
				}
			}

			if (panelType == 1) {
				if (layoutMode == 2) {
					// In edit mode the delete label is drawn centered on the mic row. It is
					// separate from the underlined title that drives deleteButtonBounds.
					if (editMode) {
						final Paint deleteTextPaint = new Paint();
						deleteTextPaint.setColorFilter(NightMode.getColorFilter());
						deleteTextPaint.setAntiAlias(true);

						if (pressedButton == ID_EDIT_DONE) {
							deleteTextPaint.setColor(textColorSelected);
						} else {
							deleteTextPaint.setColor(textColor);
						}
						deleteTextPaint.setTextSize(titleTextSize);
						float cancelTextY = centerY - (deleteTextPaint.getTextSize() / 2 + deleteTextPaint.ascent());
						deleteTextPaint.setStyle(Paint.Style.FILL);
						deleteTextPaint.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(deleteLabel, paddingLeft + innerWidth / 2, cancelTextY, deleteTextPaint);
					}

					final Paint switchButtonPaint = new Paint();
					switchButtonPaint.setAntiAlias(true);
					switchButtonPaint.setTypeface(iconTypeface);
					switchButtonPaint.setColorFilter(NightMode.getColorFilter());
					if (pressedButton == ID_SWITCH_BUTTON) {
						switchButtonPaint.setColor(switchColorSelected);
					} else {
						switchButtonPaint.setColor(switchColor);
					}
					switchButtonPaint.setTextSize(symbolSize);
					switchButtonPaint.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetrics metrics = switchButtonPaint.getFontMetrics();
					// The edit glyph is centered vertically on bottomIconY below the top and
					// placed bottomIconX inside the right edge.
					float switchButtonCenterY = paddingTop + 0 + bottomIconY - (metrics.ascent + metrics.descent) / 2;
					float switchButtonStartLeft = innerWidth + paddingLeft * 2 - sideInset - bottomIconX;
					canvas.drawText(editGlyph + "", switchButtonStartLeft, switchButtonCenterY, switchButtonPaint);
				}
			}

			// Chooses the title text b from layoutMode, panelType, iconState and pressed. Cases
			// not listed leave it empty.
			boolean underlineTitle = false;
			String b = "";
			// Status text
			if (layoutMode == 1) {
				b = "";
			} else if (layoutMode == 2) {
				if (panelType == 3) {
					if (iconState == 1) {
						b = textB;
					} else if (iconState == 3) {
						b = "正在识别";
					}
				} else if (panelType == 1) {
					if (!pressed) {
						if (iconState == 3) {
							b = "正在识别";
						} else {
							b = textB;
							if (editMode) {
								b = "删除所选";
								underlineTitle = true;
							}
						}
					} else {
						b = "松手识别";
					}
				}
			} else if (layoutMode == 3) {
				if (iconState == 1) {
					b = "请说话";
				} else if (iconState == 2) {
					b = "点击可暂停";
				} else if (iconState == 4) {
					b = "点击继续";
				} else if (iconState == 3) {
					b = "正在识别";
				}
			}

			// States 10 and above override the title: 12 gets its own prompt, and every other such
			// state clears it.
			if (iconState >= 10) {
				if (iconState == 12) {
					b = "点击重说";
				} else {
					b = "";
				}
			}

			final Paint titlePaint = new Paint();
			titlePaint.setColorFilter(NightMode.getColorFilter());
			titlePaint.setAntiAlias(true);
			titlePaint.setStyle(Paint.Style.FILL);
			titlePaint.setColor(backgroundColor);
			titlePaint.setTextSize(textSizeLarge);
			titlePaint.setTextAlign(Paint.Align.CENTER);

			float textX = paddingLeft + innerWidth / 2;
			Paint.FontMetrics metrics = titlePaint.getFontMetrics();
			// Baseline that centers the title vertically on titleY below the top padding.
			float textY = titleY + paddingTop - (metrics.ascent + metrics.descent) / 2;
			// Edit-mode delete prompt
			if (underlineTitle) {
				titlePaint.setUnderlineText(true);
				if (pressedButton == ID_EDIT_DONE) {
					titlePaint.setColor(deleteColor);
				} else {
					titlePaint.setColor(secondaryColor);
				}
				Rect r = new Rect();
				titlePaint.getTextBounds(b, 0, b.length(), r);
				// Fits deleteButtonBounds to the drawn title, so the delete hit area exists only
				// after a draw. The halves use integer division: a width of 101 spans textX - 50
				// to textX + 50.
				deleteButtonBounds.left = (textX - r.width() / 2);
				deleteButtonBounds.right = (textX + r.width() / 2);
				deleteButtonBounds.top = (titleY + paddingTop - r.height() / 2);
				deleteButtonBounds.bottom = (titleY + paddingTop + r.height() / 2);
			}
			canvas.drawText(b, textX, textY, titlePaint);

			// Status text
			if (layoutMode == 1) {
				// Second status line for layoutMode 1, drawn only in states 1 and 3. In state 1
				// the offline prompts take priority over the language label.
				String statusText = "";
				if (iconState == 1) {
					if (offlineState == 1) {
						statusText = "上滑下载离线语音";
					} else if (offlineState == 2) {
						statusText = "上滑升级离线语音";
					} else if (offlineUsing) {
						statusText = "正在使用离线语音";
					} else {
						// languageLabels has 5 entries, so iconIndex has to be 0 to 4 here.
						statusText = languageLabels[iconIndex] + "上滑可切换";
					}
				} else if (iconState == 3) {
					if (offlineUsing) {
						statusText = "正在使用离线语音";
					} else {
						statusText = "正在识别";
					}
				}
				if (iconState == 1 || iconState == 3) {
					final Paint statusPaint = new Paint();
					statusPaint.setColorFilter(NightMode.getColorFilter());
					statusPaint.setAntiAlias(true);
					statusPaint.setStyle(Paint.Style.FILL);
					statusPaint.setColor(backgroundColor);
					statusPaint.setTextSize(textSizeMedium);
					statusPaint.setTextAlign(Paint.Align.CENTER);
					float statusTextX = paddingLeft + innerWidth / 2;
					Paint.FontMetrics statusPaintMetrics = statusPaint.getFontMetrics();
					float statusTextY = statusY + paddingTop - (statusPaintMetrics.ascent + statusPaintMetrics.descent) / 2;
					canvas.drawText(statusText, statusTextX, statusTextY, statusPaint);
				}
			}

			// Bar waveform
			if (iconState > 0 && iconState <= 4) {
				// The bar meter appears only in states 1 to 4; state 4 draws it in the faded
				// micColorActive.
				drawBars(canvas);
			}

			// Mic circle
			if (iconState == 12 || iconState < 10) {
				// The mic circle is drawn for state 12 and every state below 10.
				final Paint ring = new Paint();
				ring.setColorFilter(NightMode.getColorFilter());
				ring.setAntiAlias(true);
				ring.setStyle(Paint.Style.STROKE);
				ring.setStrokeWidth(strokeWidth);
				ring.setColorFilter(NightMode.getColorFilter());
				if (layoutMode == 2) {
					// In state 3 the ring is a sweep-gradient stroke. save/rotate/restore turns
					// only this circle by sweepRotation around the mic center.
					if (iconState == 3) {
						ring.setStrokeWidth(sweepStrokeWidth);
						ring.setShader(new SweepGradient(paddingLeft + innerWidth / 2,
								paddingTop + innerHeight * sweepCenterRatio, new int[] { sweepColorStart, sweepColorEnd },
								new float[] { 0, 1 }));
						canvas.save();
						canvas.rotate(sweepRotation, paddingLeft + innerWidth / 2, paddingTop + micCenterY);
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
						canvas.restore();
					} else {
						// panelType 1 fills the disc with micFillColor while pressed and with
						// micFillColorAlt otherwise; other types always use micFillColor.
						if (panelType == 1) {
							ring.setShadowLayer(strokeWidth, 0, strokeWidth, shadowColorDark);
							if (pressed) {
								ring.setColor(micFillColor);
							} else {
								ring.setColor(micFillColorAlt);
							}
							ring.setStyle(Paint.Style.FILL);
						} else {
							ring.setShadowLayer(strokeWidth, 0, strokeWidth, shadowColorDark);
							ring.setColor(micFillColor);
							ring.setStyle(Paint.Style.FILL);
						}
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
					}
				} else if (layoutMode == 1) {
					if (iconState == 3) {
						ring.setStrokeWidth(sweepStrokeWidth);
						ring.setShader(new SweepGradient(paddingLeft + innerWidth / 2,
								paddingTop + innerHeight * sweepCenterRatio, new int[] { sweepColorStart, sweepColorEnd },
								new float[] { 0, 1 }));
						canvas.save();
						canvas.rotate(sweepRotation, paddingLeft + innerWidth / 2, paddingTop + micCenterY);
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
						canvas.restore();
					} else {
						ring.setColor(barColor);
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
					}
				} else if (layoutMode == 3) {
					if (iconState == 3) {
						ring.setStrokeWidth(sweepStrokeWidth);
						ring.setShader(new SweepGradient(paddingLeft + innerWidth / 2,
								paddingTop + innerHeight * sweepCenterRatio, new int[] { sweepColorStart, sweepColorEnd },
								new float[] { 0, 1 }));
						canvas.save();
						canvas.rotate(sweepRotation, paddingLeft + innerWidth / 2, paddingTop + micCenterY);
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
						canvas.restore();
					} else {
						// First draws a shadowed disc in the state color, then redraws it without
						// shadow, first in buttonFillColor and then again in the state color.
						ring.setShadowLayer(strokeWidth, 0, strokeWidth, shadowColorDark);
						if (iconState == 1 || iconState == 2) {
							ring.setColor(micFillColor);
						} else {
							ring.setColor(micFillColorAlt);
						}
						ring.setStyle(Paint.Style.FILL);
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
						ring.setShadowLayer(0, 0, 0, shadowColorDark);
						ring.setColor(buttonFillColor);
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
						if (iconState == 1 || iconState == 2) {
							ring.setColor(micFillColor);
						} else {
							ring.setColor(micFillColorAlt);
						}
						canvas.drawCircle(paddingLeft + innerWidth / 2, paddingTop + micCenterY, ringRadius, ring);
					}
				}

			}

			// Center text or icon
			final Paint iconPaint = new Paint();
			iconPaint.setColorFilter(NightMode.getColorFilter());
			iconPaint.setAntiAlias(true);
			iconPaint.setStyle(Paint.Style.FILL);
			iconPaint.setTextAlign(Paint.Align.CENTER);

			// Text size for the center messages, taken as 4/45 of
			// BoardManager.dpToPx(innerHeight).
			float hintTextSize = BoardManager.dpToPx(innerHeight) * 4f / 45f;
			iconPaint.setTextSize(hintTextSize);

			iconPaint.setColor(backgroundColor);
			// Baseline offset that centers hintTextSize text on the panel's vertical middle.
			float deltaY = (innerHeight / 2) - (iconPaint.getTextSize() / 2 + iconPaint.ascent());

			String fX;
			if (iconState == 11) {
				fX = textA;
				canvas.drawText(fX, paddingLeft + innerWidth / 2, paddingTop + deltaY, iconPaint);
			} else if (iconState == 14) {
				fX = textA;
				canvas.drawText(fX, paddingLeft + innerWidth / 2, paddingTop + deltaY, iconPaint);
			} else if (iconState == 15) {
				// State 15 splits textA at its first newline into two lines, each shifted up or
				// down by half of (dotSizeSmall + hintTextSize).
				fX = textA;
				if (fX.contains("\n")) {
					int index = fX.indexOf('\n');
					String firstStr = fX.substring(0, index);
					// substring(index) keeps the '\n' as the first character of the second line.
					String secondStr = fX.substring(index, fX.length());
					canvas.drawText(firstStr, paddingLeft + innerWidth / 2,
							paddingTop + deltaY - (dotSizeSmall + hintTextSize) / 2, iconPaint);
					canvas.drawText(secondStr, paddingLeft + innerWidth / 2,
							paddingTop + deltaY + (hintTextSize + dotSizeSmall) / 2, iconPaint);
				} else {
					canvas.drawText(fX, paddingLeft + innerWidth / 2, paddingTop + deltaY, iconPaint);
				}
			} else {
				// States 16 and 10 show textA. Otherwise the mic glyph or a text label is centered
				// on micCenterY according to layoutMode; any other combination draws an empty
				// string.
				fX = "";
				if (iconState == 16) {
					fX = textA;
				} else if (iconState == 10) {
					fX = textA;
				} else if (layoutMode == 1) {
					iconPaint.setTypeface(iconTypeface);
					iconPaint.setColor(barColor);
					iconPaint.setTextSize(iconSize);
					deltaY = micCenterY - (iconPaint.getTextSize() / 2 + iconPaint.ascent());
					fX = "" + micGlyph;
				} else if (layoutMode == 3) {
					iconPaint.setTypeface(iconTypeface);
					iconPaint.setTextSize(iconSize);
					deltaY = micCenterY - (iconPaint.getTextSize() / 2 + iconPaint.ascent());
					fX = "" + micGlyph;
					if (iconState == 1 || iconState == 2) {
						iconPaint.setColor(iconColor);
					} else if (iconState == 4) {
						iconPaint.setColor(iconColorAlt);
					}
				} else if (layoutMode == 2) {
					iconPaint.setTextSize(iconSize);
					deltaY = micCenterY - (iconPaint.getTextSize() / 2 + iconPaint.ascent());
					// In layoutMode 2 the center label uses the default font. Its color follows
					// state 3 first, then pressed.
					if (panelType == 1) {
						if (iconState == 3 || pressed) {
							fX = "完成";
						} else {
							fX = "修改";
						}
						if (iconState == 3) {
							iconPaint.setColor(editTextColorSelected);
						} else {
							if (!pressed) {
								iconPaint.setColor(iconColorAlt);
							} else {
								iconPaint.setColor(iconColor);
							}
						}
					} else if (panelType == 3) {
						if (iconState == 3) {
							iconPaint.setColor(editTextColorSelected);
						} else {
							iconPaint.setColor(iconColor);
						}
						fX = "完成";
					}
				}
				canvas.drawText(fX, paddingLeft + innerWidth / 2, paddingTop + deltaY, iconPaint);
			}

			// The long-text label is drawn only for panelType 3, centered in longTextRect.
			if (longTextMode && panelType == 3) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTypeface(iconTypeface);
				paint.setColor(longTextColor);
				paint.setTextSize(longTextSize);
				paint.setColorFilter(NightMode.getColorFilter());
				Paint.FontMetrics m = paint.getFontMetrics();
				paint.setTextAlign(Paint.Align.CENTER);
				float posX = longTextRect.x + longTextRect.width / 2;
				float posY = longTextRect.y + longTextRect.height / 2 - (m.top + m.bottom) / 2f;
				canvas.drawText("长文本模式", posX, posY, paint);
			}

			// The hint bubble is drawn in up to three passes over panelPath: a shadowed pass, a
			// solid 0xFF3399FF fill, and an optional outline.
			if (showPanelHint) {
				Paint p = new Paint();
				p.setAlpha(0);
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.FILL_AND_STROKE);
				p.setShadowLayer(shadowRadius, 0, shadowOffsetY, shadowColorDark);
				p.setColorFilter(NightMode.getColorFilter());
				canvas.drawPath(panelPath, p);

				p = new Paint();
				p.setAntiAlias(true);
				p.setColorFilter(NightMode.getColorFilter());
				p.setColor(0xFF3399FF);
				canvas.drawPath(panelPath, p);

				if (highlightLast) {
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(lineWidth);
					p.setColor(0xFFFFFFFF);
					p.setAlpha(128);
					canvas.drawPath(panelPath, p);
				}

				p.setTypeface(iconTypeface);
				p.setStyle(Paint.Style.FILL);
				p.setAlpha(0xFF);
				p.setTextAlign(Paint.Align.CENTER);
				p.setColor(0xFFFFFFFF);
				p.setTextSize(textSizeMedium);
				Paint.FontMetrics m = p.getFontMetrics();
				// Centers the hint text in panelRect, both horizontally and by the font's top and
				// bottom metrics.
				canvas.drawText("点击开启长文本模式", (panelRect.left + panelRect.right) / 2, (panelRect.top + panelRect.bottom - m.bottom - m.top) / 2,
						p);
			}
		}
	}

	/**
	 * Draws each bar as a vertical line of height barCurrent[i], centered on the mic row. The
	 * first half sits left of the ring and the second half right of it.
	 */
	private void drawBars(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColorFilter(NightMode.getColorFilter());
		if (iconState == 4) {
			paint.setColor(micColorActive);
		} else {
			paint.setColor(micColor);
		}
		paint.setStrokeWidth(strokeWidth);
		float barCenterY = micCenterY + paddingTop;

		for (int i = 0; i < barCount; i++) {
			float x;
			float h = barCurrent[i];
			if (i < barCount / 2) {
				// At scale 1 with cx = 357, R = 70 and spacing 8: bar 0 is at 199 and bar 9 at
				// 271; bars 10 and 19 are at 443 and 515. The 8 px gap to the ring is not scaled.
				x = paddingLeft + innerWidth / 2 - ringRadius - 8 - barSpacing * barCount / 2 + barSpacing * i;
			} else {
				x = paddingLeft + innerWidth / 2 + ringRadius + 8 + barSpacing * (i - barCount / 2 + 1);
			}
			canvas.drawLine(x, barCenterY - h / 2, x, barCenterY + h / 2, paint);
		}
	}

	/**
	 * Sets the current amplitude and animates the bars toward new random heights
	 */
	public void setAmplitude(float amplitude) {
		// Each call picks new target heights and restarts the 150 ms animation from whatever is
		// currently drawn.
		this.amplitude = amplitude;
		if (this.amplitude > maxAmplitude) {
			maxAmplitude = this.amplitude;
			// A new maximum can lower barMaxHeight so that barMaxHeight * amplitude stays within
			// 1.2 ring radii; with R = 70, amplitude 20 and height 9, 180 > 84 gives 4.2.
			if (barMaxHeight * this.amplitude > ringRadius * 2 * 0.6f) {
				barMaxHeight = ringRadius * 2 * 0.6f / this.amplitude;
			}
		}
		for (int i = 0; i < 20; i++) {
			// The height is random in [0, barMaxHeight * amplitude).
			float height = (float) (Math.random() * barMaxHeight) * this.amplitude;
			// Low amplitude, or a random height below dotSizeLarge, falls back to the same
			// mirrored rest pattern that layout builds.
			if (this.amplitude < barMinThreshold || height < dotSizeLarge) {
				if (i < barCount / 2) {
					if (i % 2 == 0) {
						height = dotSizeLarge;
					} else {
						height = dotSizeSmall;
					}
				}
				if (i >= barCount / 2) {
					if (i % 2 == 0) {
						height = dotSizeSmall;
					} else {
						height = dotSizeLarge;
					}
				}
			}
			this.barHeights[i] = height;
		}
		// Cancels the running animation, so only one listener writes barCurrent.
		if (barAnimator != null) {
			barAnimator.cancel();
			barAnimator = null;
		}
		// The dirty rectangle covers every bar plus 20 px on the left and 10 px on the right, and
		// ±ringRadius vertically. At scale 1 it spans x 179..533.
		RectF barRect = new RectF(paddingLeft + innerWidth / 2 - ringRadius - 8 - barSpacing * barCount / 2 - 20,
				micCenterY + paddingTop - ringRadius,
				paddingLeft + innerWidth / 2 + ringRadius + 8 + barSpacing * (barCount / 2 + 1) + 10,
				micCenterY + paddingTop + ringRadius);
		barRect.round(barBounds);
		barAnimator = ValueAnimator.ofFloat(0, 1f);
		barAnimator.setRepeatCount(0);
		barAnimator.setDuration(150);
		barAnimator.setInterpolator(barInterpolator);
		// barStart is copied before start, so the interpolation runs from the heights on screen at
		// this moment.
		barStart = this.barCurrent.clone();
		final ValueAnimator.AnimatorUpdateListener listener = new VoiceWaveAnimListener(this);
		barAnimator.addUpdateListener(listener);
		barAnimator.start();
	}

	/** Replaces the alpha channel of a color */
	private static int withAlpha(int color, float alpha) {
		// Alpha is meant to be 0..1. It becomes alpha * 255, truncated, and replaces the top byte:
		// 0.95 gives 242 (0xF2).
		return ((int) (alpha * 255) << 24) | (color & 0x00FFFFFF);
	}

	private static int blendColor(int foreground, int background, float alpha) {
		// Lays background over foreground at opacity alpha, using foreground's own alpha as its
		// coverage; background's alpha byte is ignored.
		float factor = ((foreground >>> 24) & 0xFF) / 255f;

		int fR = (foreground >> 16) & 0xFF;
		int fG = (foreground >> 8) & 0xFF;
		int fB = foreground & 0xFF;

		int bR = (background >> 16) & 0xFF;
		int bG = (background >> 8) & 0xFF;
		int bB = background & 0xFF;

		// Each channel is the covered-weighted mix divided by the combined coverage. If both
		// coverages are 0, the division yields NaN, which an int cast turns into 0.
		int outR = (int) ((fR * factor * (1 - alpha) + bR * alpha) / (factor + alpha - factor * alpha));
		int outG = (int) ((fG * factor * (1 - alpha) + bG * alpha) / (factor + alpha - factor * alpha));
		int outB = (int) ((fB * factor * (1 - alpha) + bB * alpha) / (factor + alpha - factor * alpha));
		int outA = (int) ((factor + alpha - factor * alpha) * 255);

		// The channels are capped at 255 before packing.
		return Color.argb(outA <= 255 ? outA : 255, outR > 255 ? 255 : outR, outG > 255 ? 255 : outG,
				outB > 255 ? 255 : outB);
	}

	/** Set the click/slide callback */
	public void setCallback(VoiceEngineControl callback) {
		this.callback = callback;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		boolean handled = false;
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		// The mic touch box is a square of half-side ringRadius around the panel's horizontal
		// center and innerHeight * sweepCenterRatio.
		float keyboardButtonCenterX = paddingLeft + innerWidth / 2;
		float keyboardButtonCenterY = paddingTop + innerHeight * sweepCenterRatio;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			pressedButton = -1;
			if (panelType == 1 && layoutMode == 2) {
				// A mic press needs panelType 1, layoutMode 2 and a state other than 3. It starts
				// holding, leaves edit mode and reports code 4 at once.
				if (Math.abs(eventX - keyboardButtonCenterX) < ringRadius
						&& Math.abs(eventY - keyboardButtonCenterY) < ringRadius && iconState != 3) {
					pressed = true;
					editMode = false;
					callback.setVolume(4);
					pressedButton = ID_MIC;
					handled = true;
					break;
				}
				if (switchButtonBounds.left < eventX && eventX < switchButtonBounds.right
						&& switchButtonBounds.top < eventY && eventY < switchButtonBounds.bottom) {
					pressedButton = ID_SWITCH_BUTTON;
					handled = true;
					break;
				}
				// The delete area counts only while editMode is set.
				if (deleteButtonBounds.left < eventX && eventX < deleteButtonBounds.right
						&& deleteButtonBounds.top < eventY && eventY < deleteButtonBounds.bottom && editMode) {
					pressedButton = ID_EDIT_DONE;
					handled = true;
					break;
				}
			} else if (layoutMode == 3 && (iconState == 1 || iconState == 2 || iconState == 4)) {
				if (leftButtonBounds.left < eventX && eventX < leftButtonBounds.right
						&& leftButtonBounds.top < eventY && eventY < leftButtonBounds.bottom) {
					pressedButton = ID_LANGUAGE_LEFT;
					handled = true;
					break;
				}
				if (centerButtonBounds.left < eventX && eventX < centerButtonBounds.right
						&& centerButtonBounds.top < eventY && eventY < centerButtonBounds.bottom) {
					pressedButton = ID_LANGUAGE_CENTER;
					handled = true;
					break;
				}
				if (panelRect.left < eventX && eventX < panelRect.right && panelRect.top < eventY && eventY < panelRect.bottom) {
					pressedButton = ID_LANGUAGE_RIGHT;
				}
			}
			handled = true;
			break;
		}
		// Moves are not tracked; the press ends only on ACTION_UP.
		case MotionEvent.ACTION_MOVE:
			handled = false;
			break;
		case MotionEvent.ACTION_UP:
			// Releasing a held mic returns the bars to rest and reports 5. A mic-box tap without
			// holding also reports 5 in any layout unless the state is 3.
			if (pressed) {
				pressed = false;
				barCurrent = barRest.clone();
				callback.setVolume(5);
			} else if (Math.abs(eventX - keyboardButtonCenterX) < ringRadius
					&& Math.abs(eventY - keyboardButtonCenterY) < ringRadius && iconState != 3) {
				callback.setVolume(5);
			} else if (layoutMode == 3 && (iconState == 1 || iconState == 2 || iconState == 4)) {
				// Each code fires only if the finger lifts inside the same area that was pressed:
				// 2 for the center ring, 1 for the left icon, 20 for the bubble.
				if (centerButtonBounds.left < eventX && eventX < centerButtonBounds.right
						&& centerButtonBounds.top < eventY && eventY < centerButtonBounds.bottom
						&& pressedButton == ID_LANGUAGE_CENTER) {
					callback.setVolume(2);
				} else if (leftButtonBounds.left < eventX && eventX < leftButtonBounds.right
						&& leftButtonBounds.top < eventY && eventY < leftButtonBounds.bottom
						&& pressedButton == ID_LANGUAGE_LEFT) {
					callback.setVolume(1);
				} else if (panelRect.left < eventX && eventX < panelRect.right && panelRect.top < eventY && eventY < panelRect.bottom
						&& pressedButton == ID_LANGUAGE_RIGHT) {
					callback.setVolume(20);
				}
			} else if (panelType == 1 && layoutMode == 2) {
				// In panelType 1 / layoutMode 2, delete reports 7 and switch reports 9, again only
				// when lifted on the pressed area.
				if (deleteButtonBounds.left < eventX && eventX < deleteButtonBounds.right
						&& deleteButtonBounds.top < eventY && eventY < deleteButtonBounds.bottom
						&& pressedButton == ID_EDIT_DONE) {
					callback.setVolume(7);
				} else if (switchButtonBounds.left < eventX && eventX < switchButtonBounds.right
						&& switchButtonBounds.top < eventY && eventY < switchButtonBounds.bottom
						&& pressedButton == ID_SWITCH_BUTTON) {
					callback.setVolume(9);
				}
			}
			// Clears the press so the next draw shows every button unhighlighted.
			pressedButton = -1;
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		if (handled) {
			invalidate();
		}
		// The result comes from the View superclass whatever was handled here; handled only
		// decides whether to repaint.
		return super.onTouchEvent(event);
	}

	/**
	 * Restarts a linear 0 to 360 degree rotation that repaints on each frame, which onDraw uses
	 * for the state-3 ring.
	 */
	public void startSpin() {
		// Drives the sweep rotation used in onDraw
		if (spinAnimator != null) {
			spinAnimator.cancel();
			spinAnimator = null;
		}
		spinAnimator = ValueAnimator.ofFloat(0, 360);
		spinAnimator.setRepeatMode(ValueAnimator.RESTART);
		// 60 repeats after the first run give 61 one-second turns unless stopSpin cancels earlier.
		spinAnimator.setRepeatCount(60);
		spinAnimator.setDuration(1000);
		spinAnimator.setInterpolator(spinInterpolator);
		spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweepRotation = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		spinAnimator.start();
	}

	/**
	 * Cancelling leaves sweepRotation at its last angle.
	 */
	public void stopSpin() {
		if (spinAnimator != null) {
			spinAnimator.cancel();
			spinAnimator = null;
		}
	}
}
