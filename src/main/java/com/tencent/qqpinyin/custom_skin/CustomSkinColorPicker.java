/*
 * A custom View that lets the user pick a color from a hue/saturation panel above a horizontal
 * slider that darkens it. init reads the layout color and the sizes, onMeasure lays out the panel
 * and slider rectangles across the view width, and onDraw paints both from cached bitmaps with a
 * thumb on each. Touches go through handleTouch, which moves either the panel point or the slider
 * position; onTouchEvent then reports getCurrentColor to the ColorChangeListener and redraws. In
 * no-frame mode both areas are drawn as gray placeholders with a help icon and text, and touches
 * are left to View.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;

public class CustomSkinColorPicker extends View
{
    
    /*
     * design specification
     */
    private static int panelMargin = 19;
    /**
     * Both static fields are overwritten from dimension resources in init. Every instance
     * therefore shares the last loaded values, and the literals hold only until the first view is
     * constructed.
     */
    private static int panelSpace = 35;
    
    /**
     * Paints for the slider bar, the thumbs and the borders.
     */
    private Paint defaultPaint, barPaint, thumbPaint, borderPaint;
    
    /**
     * Cached bitmaps of the hue/saturation panel and the brightness slider.
     */
    private BitmapLayer hueCache, sliderCache;
    
    /**
     * Hue panel, slider, whole view and the touch areas of both thumbs.
     */
    private Rect hueRect = new Rect(), sliderRect = new Rect(),
            viewRect = new Rect(), hueThumbRect = new Rect(),
            sliderThumbRect = new Rect();
    
    /**
     * touchedHue and touchedSlider tell whether the current gesture started on
     * the hue panel or on the slider, touchPoint is where it started.
     */
    private boolean touchedHue = false, touchedSlider = false;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. handleTouch picks the area from this down
     * point, not from the current finger position, so a drag that leaves an area keeps controlling
     * it. While this is null, handleTouch changes nothing.
     */
    private Point touchPoint = null;
    
    /**
     * Shaders of the brightness slider.
     */
    private Shader saturationShader;
    /**
     * brightnessShader is built once, on the first slider render. saturationShader and
     * composeShader are rebuilt each time hueColor differs from the cached slider color.
     */
    private Shader brightnessShader;
    private ComposeShader composeShader;
    
    /**
     * hue is in degrees from 0 to 360 and maps to panel x. saturation maps to panel y: the top
     * edge is 1 and the bottom edge is 0.
     */
    private float hue = 0, saturation = 0;
    
    /**
     * The slider fraction runs from the left edge. getCurrentColor uses 1 - sliderPosition as the
     * HSV value, so 0 gives full brightness and 1 gives black.
     */
    private float sliderPosition = 0.3f;
    
    private float brightness = 1.0f;
    
    /**
     * The panel color at the current hue and saturation with value 1. It is the left end of the
     * slider gradient and the key that decides when the slider cache is redrawn.
     */
    private int hueColor = Color.WHITE;
    
    /**
     * Computed in onMeasure and used as the slider thumb's y coordinate.
     */
    private int sliderCenterY = 0;
    
    /**
     * Layout
     */
    private int cornerRadius;
    private int paddingLeft, paddingTop, paddingRight;
    private int hueWidth, hueHeight;
    private int sliderWidth, sliderHeight;
    private int barGap;
    private int thumbOuterRadius;
    private int thumbInnerRadius;
    
    /**
     * Color given by the layout attributes.
     */
    private int initialColor;
    private boolean noFrameMode = false;
    
    public interface ColorChangeListener
    {
        public void onColorChanged(int newColor);
    }
    
    private ColorChangeListener colorListener;
    
    /**
     * Pairs an offscreen bitmap with a canvas that draws into it. Only the slider cache uses
     * cachedColor, which holds the hueColor the bitmap was last rendered with.
     */
    private final class BitmapLayer
    {
        public Bitmap bitmap;
        public Canvas canvas;
        public float cachedColor;
    }
    
    // /////////////////////////////////////////////////////////////////////////
    
    public CustomSkinColorPicker(Context context)
    {
        super(context, null);
        init(context, null, 0);
    }
    
    public CustomSkinColorPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }
    
    public CustomSkinColorPicker(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    /**
     * Sizes come straight from the measure specs whatever their mode. Only the widths follow the
     * view; hueHeight and sliderHeight stay fixed from init.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = (int) MeasureSpec.getSize(heightMeasureSpec);
        
        viewRect.left = 0;
        viewRect.top = 0;
        viewRect.right = w;
        viewRect.bottom = h;
        
        // Each rectangle starts 1 px inside the padding so the 1 px border drawn around it fits.
        // For example, a 1080 px view with 50 px padding on each side gives a width of 979, so
        // left is 51 and right is 1030.
        hueWidth = ((int) viewRect.width() - 1) - paddingLeft - paddingRight;
        sliderWidth = ((int) viewRect.width() - 1) - paddingLeft - paddingRight;
        
        hueRect.left = paddingLeft + 1;
        hueRect.top = paddingTop + 1;
        hueRect.right = hueWidth + hueRect.left;
        hueRect.bottom = hueHeight + hueRect.top;
        
        sliderRect.left = paddingLeft + 1;
        // The slider sits barGap below the panel, shifted 1 px for its own border.
        sliderRect.top = hueRect.bottom + barGap + 1;
        sliderRect.right = sliderWidth + sliderRect.left;
        sliderRect.bottom = sliderRect.top + sliderHeight;
        
        // Integer division: a slider with top 400 and height 55 gets a center at 427.
        sliderCenterY = sliderRect.top + (sliderRect.height() / 2);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draw background
        if (noFrameMode) {
            // background and font
            Paint localPaint = new TextPaint();
            localPaint.setColor(0xFFE3E3E3);
            canvas.drawRect(hueRect.left - 1, hueRect.top - 1,
                    hueRect.right + 1, hueRect.bottom + 1, localPaint);
            localPaint.setColor(0xFFE9E9E9);
            canvas.drawRect(hueRect.left, hueRect.top, hueRect.right,
                    hueRect.bottom, localPaint);
            
            localPaint.setColor(0xFFCECECE);
            localPaint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 14f, getResources()
                            .getDisplayMetrics()));
            localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            Rect textBounds = new Rect();
            localPaint
                    .getTextBounds("\u65e0\u6846\u6a21\u5f0f\u4e0b\u4ec5\u80fd\u8c03\u8282\u80cc\u666f\u548c\u5b57\u4f53\u54e6~",
                            0,
                            "\u65e0\u6846\u6a21\u5f0f\u4e0b\u4ec5\u80fd\u8c03\u8282\u80cc\u666f\u548c\u5b57\u4f53\u54e6~"
                                    .length(), textBounds);
            int textHeightInt = textBounds.height();
            
            Bitmap questionMarkBm = BitmapFactory.decodeResource(
                    getResources(), R.drawable.help);
            
            int bitmapWidthAndHeight = SkinColorUtils.dpToPx(getContext(), 17f);
            // Centers the icon-and-text row horizontally in the panel. The row width is taken as
            // the text width, plus the bitmap's own pixel width, plus a 10 px gap.
            int bitmapHorizontalOffset = hueRect.left
                    + (hueRect.width() - textBounds.width()
                            - questionMarkBm.getWidth() - 10) / 2;
            // This is the icon's bottom edge: the panel's vertical center plus half the icon size.
            // With top 50, bottom 400 and a 51 px icon, it is (50+400+51)/2 = 250, so the icon
            // spans 199 to 250.
            int bitmapVerticalOffset = (hueRect.top + hueRect.bottom + bitmapWidthAndHeight) / 2;
            // The text baseline is derived from the icon bottom, moved by half the height
            // difference between icon and text and by the text bounds' center, which is negative
            // for glyphs above the baseline.
            int textVerticalOffset = bitmapVerticalOffset + (bitmapWidthAndHeight - textHeightInt) / 2;
            int textHorizontalOffset = bitmapHorizontalOffset + bitmapWidthAndHeight + 10;
            int y = (int) (textBounds.exactCenterY() + textVerticalOffset);
            canvas.drawBitmap(questionMarkBm, new Rect(0, 0, questionMarkBm.getWidth(), questionMarkBm.getHeight()),
                    new Rect(bitmapHorizontalOffset, bitmapVerticalOffset - bitmapWidthAndHeight,
                            bitmapHorizontalOffset + bitmapWidthAndHeight,bitmapVerticalOffset),
                            localPaint);
            canvas.drawText("\u65e0\u6846\u6a21\u5f0f\u4e0b\u4ec5\u80fd\u8c03\u8282\u80cc\u666f\u548c\u5b57\u4f53\u54e6~",
                    textHorizontalOffset, y, localPaint);
            // slider
            Paint paintSlider = new Paint();
            paintSlider.setColor(0xFFE3E3E3);
            RectF sliderBorder = new RectF(sliderRect.left - 1,
                    sliderRect.top - 1, sliderRect.right + 1,
                    sliderRect.bottom + 1);
            canvas.drawRoundRect(sliderBorder, cornerRadius, cornerRadius,
                    paintSlider);
            paintSlider.setColor(0xFFE9E9E9);
            RectF sliderRectTemp = new RectF(sliderRect.left, sliderRect.top,
                    sliderRect.right, sliderRect.bottom);
            canvas.drawRoundRect(sliderRectTemp, cornerRadius, cornerRadius,
                    paintSlider);
        } else {
            drawHueBar(canvas);
            
            RectF satSatBorder = new RectF(sliderRect.left - 1,
                    sliderRect.top - 1, sliderRect.right + 1,
                    sliderRect.bottom + 1);
            canvas.drawRoundRect(satSatBorder, cornerRadius, cornerRadius,
                    borderPaint);
            
            // The slider bitmap is re-rendered only on the first framed draw or after hueColor has
            // changed. Its size is fixed by sliderRect at that first render.
            if (sliderCache == null
                    || sliderCache.cachedColor != (int) hueColor) {
                if (sliderCache == null) {
                    sliderCache = new BitmapLayer();
                }
                if (sliderCache.bitmap == null) {
                    sliderCache.bitmap = Bitmap.createBitmap(
                            sliderRect.width(),
                            (int) sliderRect.height(), Config.ARGB_8888);
                }
                if (sliderCache.canvas == null) {
                    sliderCache.canvas = new Canvas(sliderCache.bitmap);
                }
                if (brightnessShader == null) {
                    brightnessShader = new LinearGradient(0,
                            0, sliderCache.bitmap.getWidth(), 0,
                            Color.WHITE, Color.BLACK, TileMode.CLAMP);
                }
                // The white-to-black gradient multiplied by the hueColor-to-white gradient makes
                // the left end hueColor and the right end black. This matches the value falling
                // from 1 to 0 as the thumb moves right.
                saturationShader = new LinearGradient(0,
                        0, sliderCache.bitmap.getWidth(), 0,
                        hueColor, Color.WHITE, TileMode.CLAMP);
                composeShader = new ComposeShader(brightnessShader,
                        saturationShader, PorterDuff.Mode.MULTIPLY);
                
                barPaint.setShader(composeShader);
                barPaint.setAntiAlias(true);
                RectF barRect = new RectF(0, 0, sliderCache.bitmap.getWidth(),
                        sliderCache.bitmap.getHeight());
                sliderCache.canvas.drawRoundRect(barRect, cornerRadius,
                        cornerRadius, barPaint);
                sliderCache.cachedColor = (int) hueColor;
            }
            // A null source rectangle scales the whole cached bitmap into sliderRect.
            canvas.drawBitmap(sliderCache.bitmap, null, sliderRect, null);
            
            if (noFrameMode == false) {
                Point p1 = new Point();
                Rect rect = sliderRect;
                // The thumb x is left plus width times the fraction: a width of 979 at 0.3 puts
                // the thumb 293 px in.
                float sliderWidth = rect.width() * sliderPosition;
                
                p1.y = sliderCenterY;
                p1.x = (rect.left + (int) sliderWidth);
                thumbPaint.setColor(0xFFC5C5C5);
                thumbPaint.setAlpha(191); // 75%
                canvas.drawCircle(p1.x, p1.y, thumbOuterRadius, thumbPaint);
                thumbPaint.setColor(getCurrentColor());
                thumbPaint.setAlpha(255); // 100%
                canvas.drawCircle(p1.x, p1.y, thumbInnerRadius, thumbPaint);
                // Refreshed on every draw so handleTouch can also catch a touch on the part of the
                // thumb that overhangs the slider.
                sliderThumbRect.left = p1.x - thumbOuterRadius;
                sliderThumbRect.top = p1.y - thumbOuterRadius;
                sliderThumbRect.right = p1.x + thumbOuterRadius;
                sliderThumbRect.bottom = p1.y + thumbOuterRadius;
            }
        }
        
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean update;
        if (noFrameMode) {
            return super.onTouchEvent(event);
        } else {
            // An ACTION_DOWN records the start point before handleTouch runs, because handleTouch
            // needs it to pick an area. An ACTION_UP applies the final position and then clears
            // the point and both area flags. Other actions, such as cancel, update nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchPoint = new Point((int) event.getX(),
                            (int) event.getY());
                    
                    update = handleTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    update = handleTouch(event);
                    
                    touchPoint = null;
                    
                    touchedHue = false;
                    touchedSlider = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    update = handleTouch(event);
                    break;
                default:
                    update = false;
            }
            
            // The listener is notified and the view redrawn only when the touch moved a control.
            // Otherwise the event falls through to View's default handling.
            if (update) {
                if (colorListener != null) {
                    colorListener.onColorChanged(getCurrentColor());
                }
                
                this.invalidate();
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
        
    }
    
    /**
     * Set a OnColorChangeListener, this listener will be notified when the
     * current color changed by user.
     */
    public final void setColorChangeListener(ColorChangeListener listener)
    {
        this.colorListener = listener;
    }
    
    /**
     * Set current color
     */
    public final void setColor(int color)
    {
        // The color is applied and redrawn without calling the ColorChangeListener, which only
        // hears touch-driven changes.
        updateFromColor(color);
        invalidate();
    }
    
    // /////////////////////////////////////////////////////////////////////////
    
    private int getCurrentColor()
    {
        // Scaling the saturation by the value undoes the division in updateFromColor. For example,
        // saturation 0.8 with sliderPosition 0.25 gives HSV(hue, 0.6, 0.75).
        float f = saturation * (1f - sliderPosition);
        float ff = 1f - sliderPosition;
        float[] hsv = new float[]
        {
                hue, f, ff
        };
        
        return Color.HSVToColor(hsv);
    }
    
    /**
     * Returns true when hue/saturation or sliderPosition changed. The area is chosen from the down
     * point, and the current event position is clamped into that area.
     */
    private boolean handleTouch(MotionEvent event)
    {
        boolean update = false;
        
        if (touchPoint != null) {
            int x = touchPoint.x, y = touchPoint.y;
            
            // The flags stay true once set until ACTION_UP clears them. If both areas match, for
            // example where a thumb overhangs a neighbor, the hue panel wins because it is tested
            // first.
            if (!touchedHue) {
                touchedHue = hueRect.contains(x, y)
                        || hueThumbRect.contains(x, y);
            }
            if (!touchedSlider) {
                touchedSlider = sliderRect.contains(x, y)
                        || sliderThumbRect.contains(x, y);
            }
            
            if (touchedHue) {
                update = true;
                float touchX = event.getX();
                float touchY = event.getY();
                Rect hueRect = this.hueRect;
                
                float[] hsv = {
                        hue, saturation
                };
                
                float _x, _y, _w, _h;
                _w = hueRect.width();
                _h = hueRect.height();
                
                // Positions outside the panel are pinned to its edges, so dragging past a side
                // holds the extreme value instead of leaving the range.
                if (touchX < hueRect.left) {
                    _x = 0;
                } else if (touchX > hueRect.right) {
                    _x = _w;
                } else {
                    _x = touchX - hueRect.left;
                }
                if (touchY < hueRect.top) {
                    _y = 0;
                } else if (touchY > hueRect.bottom) {
                    _y = _h;
                } else {
                    _y = touchY - hueRect.top;
                }
                
                // x maps linearly to 0–360 degrees, and y maps to saturation with 1 at the top.
                // With _w 979 and _x 489.5, hue is 180; with _h 350 and _y 87.5, saturation is
                // 0.75.
                hsv[0] = (360f * _x) / _w;
                hsv[1] = 1 - (1f / _h) * _y;
                
                // update hueColor
                float floats[] = new float[]
                {
                        hsv[0], hsv[1], 1f
                };
                // Changing hueColor makes the next onDraw rebuild the slider gradient.
                hueColor = Color.HSVToColor(floats);
                
                hue = hsv[0];
                saturation = hsv[1];
            } else if (touchedSlider) {
                update = true;
                float touchX = event.getX();
                Rect slider = sliderRect;
                
                float _x, _w, _s;
                
                _w = slider.width();
                
                if (touchX < slider.left) {
                    _x = 0;
                } else if (touchX > slider.right) {
                    _x = _w;
                } else {
                    _x = touchX - slider.left;
                }
                // The fraction of the width: _x 245 on a 979 px slider gives about 0.25.
                _s = _x / _w;
                sliderPosition = _s;
                
            }
        }
        
        return update;
    }
    
    private void drawHueBar(Canvas canvas)
    {
        // A 1 px border rectangle is drawn first; the cached panel bitmap then covers all but its
        // outer edge.
        canvas.drawRect(hueRect.left - 1, hueRect.top - 1, hueRect.right + 1,
                hueRect.bottom + 1, borderPaint);
        
        // The panel bitmap is built once, at the first framed draw, with the size hueRect has at
        // that time. Each pixel column is a vertical line whose gradient runs from that column's
        // fully saturated hue at the top to white at the bottom.
        if (hueCache == null) {
            hueCache = new BitmapLayer();
            hueCache.bitmap = Bitmap.createBitmap((int) hueRect.width(),
                    (int) hueRect.height(), Config.ARGB_8888);
            hueCache.canvas = new Canvas(hueCache.bitmap);
            int hues[] = new int[(int) ((double) hueRect.width() + 0.5)];
            float h = 360f, s = 1f;
            // Fills from the right: the last column gets 360 and each step left subtracts 360/n.
            // For a width of 4, columns 3, 2, 1 and 0 get 360, 270, 180 and 90.
            for (int x = hues.length - 1; x >= 0; --x) {
                float[] hsv = new float[]
                {
                        h, s, 1f
                };
                hues[x] = (Color.HSVToColor(hsv));
                h -= 360f / hues.length;
            }
            
            Paint p = new Paint();
            p.setStrokeWidth(0f);
            for (int x = 0; x < (int) hues.length; ++x) {
                p.setShader(new LinearGradient(x, 0, x, hueRect.height(),
                        hues[x], 0xffffffff, TileMode.CLAMP));
                hueCache.canvas.drawLine(x, 0, x, hueRect.height(), p);
            }
        }
        
        canvas.drawBitmap(hueCache.bitmap, null, hueRect, null);
        
        // draw hue thumb
        if (noFrameMode == false) {
            float hue = this.hue;
            float sat = this.saturation;
            Point p = new Point();
            float _w, _h;
            Rect hueRect = this.hueRect;
            _w = hueRect.width();
            _h = hueRect.height();
            // The inverse of handleTouch's mapping, placing the thumb at the current hue and
            // saturation.
            p.x = (int) (hueRect.left + (hue * _w) / 360f);
            p.y = (int) (hueRect.top + (1.f - sat) * _h);
            thumbPaint.setColor(0xFFC5C5C5);
            thumbPaint.setAlpha(191); // 75%
            canvas.drawCircle(p.x, p.y, thumbOuterRadius, thumbPaint);
            
            float[] hsv = {
                    hue, saturation, 255f
            };
            int desNewColor = Color.HSVToColor(hsv);
            thumbPaint.setColor(desNewColor);
            thumbPaint.setAlpha(255); // 100%
            
            canvas.drawCircle(p.x, p.y, thumbInnerRadius, thumbPaint);
            // Stored so the next touch can start on the thumb even where it extends past the
            // panel.
            hueThumbRect.left = p.x - thumbOuterRadius;
            hueThumbRect.top = p.y - thumbOuterRadius;
            hueThumbRect.right = p.x + thumbOuterRadius;
            hueThumbRect.bottom = p.y + thumbOuterRadius;
        }
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // Reads the initial color from the styleable's first attribute, defaulting to white. It
        // converts the remaining sizes to pixels; onMeasure needs these before it can lay out the
        // rectangles.
        final TypedArray attributesHKR = context.obtainStyledAttributes(attrs,
                R.styleable.CustomSkinColorPicker,
                defStyle, 0);
        
        // Load attributes
        
        initialColor = attributesHKR.getColor(0, Color.WHITE);
        
        panelMargin = (int) getResources().getDimension(
                R.dimen.custom_skin_panel_margin_2);
        panelSpace = (int) getResources().getDimension(
                R.dimen.custom_skin_panel_space);
        // Derives hue, saturation and sliderPosition from the attribute color. It touches no
        // paint, so running it before the paints exist is fine.
        updateFromColor(initialColor);
        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        
        borderPaint = new Paint();
        borderPaint.setColor(0xFFC3C3C3);
        borderPaint.setAntiAlias(true);
        
        /*
         * Size of metrics, updated onMeasure
         */
        
        barGap = panelSpace;
        thumbOuterRadius = dpToPx(context, 18f);
        thumbInnerRadius = dpToPx(context, 13f);
        
        hueHeight = dpToPx(context, 125f);
        sliderHeight = dpToPx(context, 21f);
        paddingLeft = dpToPx(context, 19f);
        paddingTop = panelMargin;
        paddingRight = dpToPx(context, 19f);
        cornerRadius = dpToPx(context, 10f);
        attributesHKR.recycle();
    }
    
    private void updateFromColor(int color)
    {
        // Splits a color so that getCurrentColor gives it back: sliderPosition = 1 - v and
        // saturation = s / v. HSV(120, 0.5, 0.8) becomes sliderPosition 0.2 and saturation 0.625,
        // and 0.625 × 0.8 returns 0.5. A black color, with v = 0, gets saturation 0 and the slider
        // at the far right.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sliderPosition = 1.0f - hsv[2];
        saturation = (hsv[2] != 0) ? (hsv[1] / hsv[2]) : 0.0f;
        brightness = hsv[2];
        
        float[] hsvHue = new float[]
        {
                hue, saturation, 1f
        };
        
        hueColor = Color.HSVToColor(hsvHue);
        
    }
    
    private static int dpToPx(Context context, float dp)
    {
        // Rounds half up. Any positive size that would round to 0 becomes 1 px, so 0.3 px still
        // yields 1.
        float r = dp;
        float metrics = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                r, context.getResources().getDisplayMetrics());
        int res = (int) (metrics + 0.5);
        if ((res == 0) && (metrics > 0)) {
            res = 1;
        }
        return res;
    }
    
    // //////////////////////////////////////////////////////////////////////////
    
    public final void setNoFrameMode(boolean enable) {
        // Switches both drawing and touch handling; invalidate redraws in the new mode.
        noFrameMode = enable;
        invalidate();
    }
}
