/*
 * Draws a key button by hand: a rounded background with optional shadow and stroke, plus optional
 * top text, bottom text, bottom icon, centre icon and centre text. onDraw computes a state index
 * (0 normal, 1 pressed, 2 disabled) and uses it to index every colour array and the centre icon
 * array, so each array set here needs at least three entries. init turns ScreenScaler's scale into
 * positions and sizes, and onLayout fits the background rectangle to the view. onTouchEvent
 * records the latest action for drawing and forwards presses to an optional VoiceBalloonPopup.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skin.ctrl.SkinCtrlView;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.QSCanvas;

public class CopyKeyboardBtnView extends View {
    private Context context;
    /**
     * The shadow uses half of this as blur radius and all of it as the downward offset.
     */
    float shadowRadius;
    int[] topColors;
    int[] bottomColors;
    int[] bgColors;
    /**
     * Set by setCenterIcon. onDraw also needs centerIcon, the entry picked from centerIcons, to be
     * non-null before it draws.
     */
    boolean hasCenterIcon;
    Bitmap[] centerIcons;
    private Bitmap centerIcon = null;
    int[] strokeColors;
    /**
     * An Integer rather than an int, so that null means no shadow pass at all.
     */
    Integer shadowColor;
    /**
     * Vertical positions in pixels, fixed in init. topTextY and bottomTextY are the reference
     * points for the baseline offset in onDraw, and bottomIconY is the icon's top edge.
     */
    float topTextY, bottomTextY, bottomIconY;
    /**
     * Scale factors, not pixel sizes, with the axes already swapped for the current orientation;
     * minSize is the smaller of the two raw factors.
     */
    float screenWidth, screenHeight, minSize;
    Paint fillPaint = new Paint();
    VoiceBalloonPopup balloon;
    /**
     * Assigned in setParams; onDraw draws on its own Canvas parameter, which shadows this field.
     */
    private IQSCanvas canvas;


    private Paint topPaint = new Paint();
    /**
     * Draws both bottomText and centerText. setBottomText, setCenterText and
     * setCenterTextUseSkinFont all change this one paint, so the last size or typeface set applies
     * to both texts.
     */
    private Paint bottomPaint = new Paint();
    private Paint bgPaint = new Paint();
    private Paint iconPaint = new Paint();
    private Paint bottomIconPaint = new Paint();

    private String topText = null;
    private String centerText = null;
    private String bottomText = null;
    private Bitmap bottomIcon = null;
    private RectF bounds = new RectF();
    boolean hasCenterText;
    /**
     * Starts as CANCEL so that the first draw uses the normal state, index 0.
     */
    int touchState = MotionEvent.ACTION_CANCEL;
    SkinComponents skin;
    /**
     * Set when a touch event finds the balloon showing, and cleared by each ACTION_DOWN. While it
     * is true, onTouchEvent returns false so the event is not consumed.
     */
    boolean balloonActive = false;

    public CopyKeyboardBtnView(Context context) {
        super(context);
        init(context);
    }

    public CopyKeyboardBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {

        this.context = context;
        PointF screenScale = ScreenScaler.getScreenScale();

        // Loads the typeface into TypefaceManager only when it is missing. The top and bottom text
        // paints share it.
        Typeface qsCopyIndicator = TypefaceManager.getTypeface("QSIndicator");
        if (qsCopyIndicator == null) {
            qsCopyIndicator = TypefaceManager.loadTypeface("QSIndicator", this.context);
        }
        bgPaint.setAntiAlias(true);
        topPaint.setTypeface(qsCopyIndicator);
        topPaint.setAntiAlias(true);
        bottomPaint.setTypeface(qsCopyIndicator);
        bottomPaint.setAntiAlias(true);
        minSize = Math.min(screenScale.x, screenScale.y);
        int orientation = AppContext.getActiveContext().getResources().getConfiguration().orientation;
        boolean isVerticalScreen = orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        // In landscape without the floating keyboard the factors swap. For example, a scale of
        // (0.5, 0.8) gives screenWidth 0.8 and screenHeight 0.5, so the same design constants
        // still track the view's own axes.
        if (isVerticalScreen || isFloating) {
            screenWidth = screenScale.x;
            screenHeight = screenScale.y;
        } else {
            screenWidth = screenScale.y;
            screenHeight = screenScale.x;
        }
        // Design units times the vertical factor. With screenHeight 1.5: bottomIconY = 62 × 1.5 /
        // 3 × 2 = 62, topTextY = 18, bottomTextY = 81. With minSize 1.5, shadowRadius = 5.
        bottomIconY = 62.0f * screenHeight / 3.0f * 2.0f;
        topTextY = 12.0f * screenHeight;
        bottomTextY = 54.0f * screenHeight;
        shadowRadius = minSize * (10.0f / 3.0f);
    }

    public void setBalloon(VoiceBalloonPopup popup) {
        this.balloon = popup;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Insets of 4 design units on three sides and 16/3 at the bottom, the side the shadow is
        // offset toward. With screenWidth 1, screenHeight 1.5 and a 100×80 view, bounds are (4, 6,
        // 96, 72).
        if (changed) {
            // 注意：有变化都设置bounds，不只是宽高
            bounds.set(
                    4.0f * screenWidth,
                    4.0f * screenHeight,
                    getWidth() - 4.0f * screenWidth,
                    getHeight() - 16.0f / 3.0f * screenHeight);
        }
    }

    public void setBgColor(int[] bgColors) {
        this.bgColors = bgColors;
    }


    public void setColors(int[] topColors, int[] bottomColors) {
        this.topColors = topColors;
        this.bottomColors = bottomColors;
    }

    public void setTopText(String topText) {
        this.topText = topText;
        // 42 design units scaled by minSize; minSize 1.5 gives 63 px. setBottomText does the same,
        // on the paint that centre text also uses.
        topPaint.setTextSize(minSize * 42.0f);
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        bottomPaint.setTextSize(minSize * 42.0f);
    }

    public void setBottomIcon(Bitmap bottomIcon) {
        this.bottomIcon = bottomIcon;
    }

    /**
     * Passing null clears the flag but keeps the old array, which onDraw still indexes; the flag
     * alone stops the icon from being drawn.
     */
    public void setCenterIcon(Bitmap[] centerIcon) {
        if (centerIcon == null) {
            hasCenterIcon = false;
        } else {
            hasCenterIcon = true;
            this.centerIcons = centerIcon;
        }
    }

    /**
     * textSize is used as given in pixels, without minSize scaling. A null text leaves the paint's
     * size unchanged.
     */
    public void setCenterText(String centerText, float textSize) {
        this.centerText = centerText;
        if (this.centerText == null) {
            hasCenterText = false;
        } else {
            hasCenterText = true;
            bottomPaint.setTextSize(textSize);
        }
    }

    /**
     * Passing false resets the paint to the default typeface. Because bottom text shares the
     * paint, it changes too.
     */
    public void setCenterTextUseSkinFont(boolean use) {
        if (use) {
            Typeface font = TypefaceManager.getTypeface("QSIndicator");
            if (font == null) {
                font = TypefaceManager.loadTypeface("QSIndicator", context);
            }
            bottomPaint.setTypeface(font);
        } else {
            bottomPaint.setTypeface(null);
        }
    }

    public void setStrokeColor(int[] strokeColors) {
        this.strokeColors = strokeColors;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Must run before the first draw: every text x position in onDraw is getWidth()/2, which
     * centres text only because Align.CENTER is set here.
     */
    public void setParams(SkinComponents skin) {
        canvas = new QSCanvas();
        canvas.drawView(this);
        topPaint.setAntiAlias(true);
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setTextAlign(Paint.Align.CENTER);

        bottomPaint.setAntiAlias(true);
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setTextAlign(Paint.Align.CENTER);

        iconPaint.setAntiAlias(true);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setTextAlign(Paint.Align.CENTER);

        bottomIconPaint.setAntiAlias(true);
        bottomIconPaint.setStyle(Paint.Style.FILL);
        bottomIconPaint.setTextAlign(Paint.Align.CENTER);

        this.skin = skin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }




    @Override
    protected void onDraw(Canvas canvas) {

        // Disabled takes priority over pressed. Pressed means the last recorded action was DOWN or
        // MOVE; UP and CANCEL count as normal.
        int iPressed = 0;
        if (!isEnabled()) {
            iPressed = 2;
        } else if (touchState == MotionEvent.ACTION_DOWN || touchState == MotionEvent.ACTION_MOVE) {
            iPressed = 1;
        } else {
            iPressed = 0;
        }
        if (topColors != null) {
            topPaint.setColor(topColors[iPressed]);
        }
        if (bottomColors != null) {
            bottomPaint.setColor(bottomColors[iPressed]);
        }
        if (centerIcons != null) {
            centerIcon = centerIcons[iPressed];
        }

        // 设置透明度(如果属于禁用状态
        if (iPressed == 2) {
            // A disabled bottom icon is drawn at 30% opacity: 255 × 30 / 100 = 76.5, truncated to
            // 76.
            bottomIconPaint.setAlpha((int) (255.0f * 30.0f / 100.0f));
        } else {
            bottomIconPaint.setAlpha(255);
        }


        // 1. 背景块
        if (bounds != null) {
            // 设置投影
            if (shadowColor != null) {
                // The shadow is drawn with its own fill of the same rectangle and then cleared, so
                // the fill and stroke passes below do not repeat it. This pass reads bgColors, so
                // a shadow colour needs setBgColor as well.
                bgPaint.setShadowLayer(shadowRadius / 2.0f, 0, shadowRadius, shadowColor);
                bgPaint.setColor(bgColors[iPressed]);
                canvas.drawRoundRect(
                        bounds,
                        10.0f * minSize,
                        10.0f * minSize,
                        bgPaint);
                bgPaint.clearShadowLayer();
            }
            // 填充背景
            if (bgColors != null) {
                bgPaint.setColor(bgColors[iPressed]);
                canvas.drawRoundRect(
                        bounds,
                        10.0f * minSize,
                        10.0f * minSize,
                        bgPaint);
            }
            // 描边
            if (strokeColors != null) {
                // A 1 px stroke. The style goes back to FILL afterwards, because the next draw's
                // shadow and fill passes use the same paint.
                bgPaint.setStyle(Paint.Style.STROKE);
                bgPaint.setStrokeWidth(1.0f);
                bgPaint.setColor(strokeColors[iPressed]);
                canvas.drawRoundRect(
                        bounds,
                        10.0f * minSize,
                        10.0f * minSize,
                        bgPaint);
                bgPaint.setStyle(Paint.Style.FILL);
            }
        }

        // 1.5 顶部文本
        if (topText != null) {
            // The baseline is moved down by −ascent − size/2 from topTextY. With size 63 and
            // ascent −58, that puts the baseline 26.5 px below topTextY.
            canvas.drawText(
                    topText,
                    (getWidth() / 2.0f),
                    topTextY - (topPaint.getTextSize() / 2.0f + topPaint.ascent()),
                    topPaint);
        }

        // 2. 底部文字
        if (bottomText != null) {
            canvas.drawText(
                    bottomText,
                    (getWidth() / 2.0f),
                    bottomTextY - (bottomPaint.getTextSize() / 2.0f + bottomPaint.ascent()),
                    bottomPaint);
        }

        // 3. 底部图标
        if (bottomIcon != null) {
            // Centred horizontally, with its top edge at bottomIconY; it is not centred
            // vertically.
            canvas.drawBitmap(
                    bottomIcon,
                    (getWidth() - bottomIcon.getWidth()) / 2.0f,
                    bottomIconY,
                    bottomIconPaint);
        }

        // 4. 中央图标
        if (hasCenterIcon && centerIcon != null) {
            // Centred on both axes by subtracting the bitmap's size from the view's size and
            // halving the result.
            canvas.drawBitmap(
                    centerIcon,
                    (getWidth() - centerIcon.getWidth()) / 2.0f,
                    (getHeight() - centerIcon.getHeight()) / 2.0f,
                    iconPaint);
        }

        // 5. 中央文字
        if (hasCenterText && centerText != null) {
            // Applies the same baseline offset as the top text, measured from the view's vertical
            // middle, using bottomPaint's current size.
            canvas.drawText(
                    centerText,
                    (getWidth() / 2.0f),
                    (getHeight() / 2.0f) + -(bottomPaint.getTextSize() / 2.0f + bottomPaint.ascent()),
                    bottomPaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Any change to the enabled state dismisses an open balloon.
        super.setEnabled(enabled);
        if (balloon != null) {
            balloon.dismiss();
        }
    }

    public boolean isBalloonActive() {
        return balloonActive;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // The base class still gets the event, but its return value is ignored; a disabled view
        // then returns false.
        super.onTouchEvent(me);

        if (!isEnabled()) {
            return false;
        }

        // The previous action is kept so the view redraws only when the state changes; a run of
        // MOVE events invalidates once.
        int lastTouchState = touchState;
        touchState = me.getAction();
        PixelPoint p = null;

        // 更新balloon显示状态
        if (balloon != null && balloon.isShowing()) {
            balloonActive = true;
        }

        switch (touchState) {
            case MotionEvent.ACTION_DOWN:
                balloonActive = false;
                // Touch coordinates are truncated to whole pixels for PixelPoint.
                p = new PixelPoint((int) me.getX(), (int) me.getY());
                if (balloon != null) {
                    balloon.startPress(p, this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                p = new PixelPoint((int) me.getX(), (int) me.getY());
                if (balloon != null) {
                    balloon.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                p = new PixelPoint((int) me.getX(),(int)me.getY());
                if (balloon != null) {
                    balloon.onTouchMove(p);
                }
                break;
        }

        if (lastTouchState != touchState) {
            invalidate();
        }

        // 如果balloon正在作用，不消费事件
        if (balloonActive) {
            return false;
        }
        return true;
    }


    /**
     * Marks the control as shown and zeroes the x and y of its bounds and content rect, leaving
     * their sizes as they were.
     */
    public static void setButton(SkinCtrlView button) {
        button.setShown(true);
        button.isFlagSet(8388608);
        button.getBounds().x = 0.0f;
        button.getBounds().y = 0.0f;
        button.getContentRect().x = 0.0f;
        button.getContentRect().y = 0.0f;

    }
}
