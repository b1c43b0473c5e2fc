/*
 * Shows a draggable, resizable frame over an image area, with a handle on its bottom-right corner
 * and a centered two-line hint inside. onTouchEvent picks a mode on touch down, scale when the
 * touch hits the handle and move when it lands inside the frame, then sends later moves to
 * scaleCropController or translateCrop, which edit cropRect in place, keep it within limits and
 * invalidate. draw strokes cropRect, places the handle and lays out the hint, first as an outline
 * when stroke and text colors differ, then as a fill. A negative ratio leaves the shape free;
 * otherwise resizing keeps width over height at ratio.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.BitmapHelper;

public class CustomStickerView extends View {
    /**
     * Touch modes held in status: idle between gestures, move while dragging the frame, scale
     * while dragging the handle.
     */
    private static int STATUS_IDLE = 1;
    private static int STATUS_MOVE = 2;
    private static int STATUS_SCALE = 3;

    private int status = STATUS_IDLE;
    private int selectedControllerCicle;

    private Bitmap circleBit;

    private RectF cropRect = new RectF();
    private Rect circleRect = new Rect();
    private RectF imageRect = new RectF();
    private RectF tempRect = new RectF();
    /**
     * -1 leaves the shape free; a non-negative value makes scaleCropController derive the height
     * as width divided by it.
     */
    private float ratio = -1;

    private Paint bgPaint;
    private TextPaint mTextPaint;
    private Rect mTextBounds;

    private int mPaintColor = Color.WHITE;

    private int textSize = 30;
    private int mTextColor = Color.BLACK;
    private int mStrokeColor = Color.BLACK;

    private float oldx;
    private float oldy;
    private int mCircleWidth = 90;
    private RectF rightBottomRect;

    private int strokewidth = 6;

    private RectF mTempCirleRect = new RectF();
    private int mMinWidth;
    private int mMinHeight;
    private int mMinArea;

    private Context mContext;
    private boolean mIsChanged;

    public CustomStickerView(Context context) {
        super(context);
        init(context);
    }

    public CustomStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mCircleWidth = AutoLayoutResolver.scaleHeight(60);
        Bitmap bitmapDrag = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_drag_right_corner);
        // The handle image is scaled to a mCircleWidth square; the source is recycled only when
        // scaling produced a new bitmap, since otherwise both names hold the same one.
        circleBit = ExpressionBitmapCache.scaleBitmapToSize(bitmapDrag, 1, mCircleWidth, mCircleWidth);
        if (bitmapDrag != circleBit) {
            BitmapHelper.recycleBitmap(bitmapDrag);
        }
        // Source rect covering the whole scaled handle bitmap, which draw stretches into
        // rightBottomRect.
        circleRect.set(0, 0, circleBit.getWidth(), circleBit.getHeight());

        leftTopCircleRect = new RectF(0, 0, mCircleWidth, mCircleWidth);
        rightTopCircleRect = new RectF(leftTopCircleRect);
        leftBottomRect = new RectF(leftTopCircleRect);
        rightBottomRect = new RectF(leftTopCircleRect);
        mMinWidth = AutoLayoutResolver.scaleHeight(140);
        mMinHeight = AutoLayoutResolver.scaleHeight(140);
        // Minimum area is the scaled 380 times the scaled 140 height; resize steps that fall below
        // it are undone.
        mMinArea = AutoLayoutResolver.scaleHeight(380) * mMinHeight;
        strokewidth = AutoLayoutResolver.scaleHeight(4);
        this.textSize = AutoLayoutResolver.scaleHeight(40);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(mPaintColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokewidth);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(mTextColor);

        mTextBounds = new Rect();
    }

    private RectF leftTopCircleRect;
    private RectF rightTopCircleRect;
    private RectF leftBottomRect;

    public void setImageAndCropRect(RectF imageRect, RectF cropRect) {
        if (imageRect != null) {
            // The rects are kept by reference, so later edits act on the caller's objects too;
            // draw overwrites imageRect with the view's own bounds on every pass.
            this.imageRect = imageRect;
        }
        if (cropRect != null) {
            this.cropRect = cropRect;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (width > 0 && height > 0) {
            imageRect.set(0, 0, getWidth(), getHeight());
            bgPaint.setColor(mPaintColor);
            canvas.drawRect(cropRect, bgPaint);

            // The handle is centered on the frame's bottom-right corner, half of it outside the
            // frame.
            rightBottomRect.set(cropRect.right - mCircleWidth / 2, cropRect.bottom - mCircleWidth / 2,
                    cropRect.right + mCircleWidth / 2, cropRect.bottom + mCircleWidth / 2);

            canvas.drawBitmap(circleBit, circleRect, rightBottomRect, null);

            String text = "拖拽文字显示区域\n注意避免遮挡头像哟";

            int textWidth = (int) cropRect.width();
            // lines counts the text-size rows that fit in the frame height, and ellipsize gets
            // lines times the frame width as its total budget: a 130-high, 300-wide frame with
            // textSize 40 allows 3 rows and 900 pixels before the hint is cut with an ellipsis.
            int lines = (int) (cropRect.height() / textSize);
            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            float textTop = cropRect.top;
            // When the colors differ, an outline pass in the stroke color is drawn first and the
            // fill pass below paints over its inside, giving outlined text.
            if (mStrokeColor != mTextColor) {
                mTextPaint.setColor(mStrokeColor);
                mTextPaint.setStyle(Paint.Style.STROKE);
                mTextPaint.setFakeBoldText(false);
                mTextPaint.setStrokeWidth(3);

                mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
                text = "" + TextUtils.ellipsize(text, mTextPaint, lines * cropRect.width(), TextUtils.TruncateAt.END);

                int spacingAdd = 0;
                StaticLayout staticLayout = new StaticLayout(text, mTextPaint, textWidth, alignment, 0.8f, spacingAdd, false);
                // The layout is centered vertically only when it fits; a taller layout starts at
                // the frame top and runs past the bottom.
                if (cropRect.height() > staticLayout.getHeight()) {
                    textTop = cropRect.top + (cropRect.height() - staticLayout.getHeight()) / 2;
                }

                canvas.save();
                canvas.translate(cropRect.left, textTop);
                staticLayout.draw(canvas);
                canvas.restore();
            }

            text = "拖拽文字显示区域\n注意避免遮挡头像哟";

            // The fill pass resets color, style and bold because the outline pass may have left
            // the paint in stroke mode.
            mTextPaint.setColor(mTextColor);
            mTextPaint.setFakeBoldText(false);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);

            textWidth = (int) cropRect.width();
            lines = (int) (cropRect.height() / textSize);
            alignment = Layout.Alignment.ALIGN_CENTER;
            text = "" + TextUtils.ellipsize(text, mTextPaint, lines * cropRect.width(), TextUtils.TruncateAt.END);

            int spacingAdd = 0;

            StaticLayout staticLayout = new StaticLayout(text, mTextPaint, textWidth, alignment, 0.8f, spacingAdd, false);
            if (cropRect.height() > staticLayout.getHeight()) {
                textTop = cropRect.top + (cropRect.height() - staticLayout.getHeight()) / 2;
            }

            canvas.save();
            canvas.translate(cropRect.left, textTop);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        int eventAction = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (eventAction & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                int current = isSeletedControllerCircle(x, y);
                // The handle test comes first, so a touch on the handle area that also lies inside
                // the frame resizes rather than moves.
                if (current > 0) {
                    selectedControllerCicle = current;
                    status = STATUS_SCALE;
                    result = true;
                } else if (cropRect.contains(x, y)) {
                    status = STATUS_MOVE;
                    result = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (status == STATUS_SCALE) {
                    scaleCropController(x, y);
                    mIsChanged = true;
                } else if (status == STATUS_MOVE) {
                    // The move uses the offset from the previous event's position, which is saved
                    // below after every action.
                    translateCrop(x - oldx, y - oldy);
                    mIsChanged = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Cancel and up both end the gesture; later moves are ignored until a new down
                // picks a mode.
                status = STATUS_IDLE;
                break;
            }
        }

        oldx = x;
        oldy = y;
        return result;
    }

    /**
     * Moves the frame by the drag offset, then pushes it back so that at most half its width or
     * height, less half the stroke width, hangs past each image edge. With an image from 0 to
     * 1000, a 200-wide frame and stroke 4, the left edge may reach -98; past that residueLeft
     * turns positive and shifts it back to exactly -98. The size never changes here.
     */
    private void translateCrop(float x, float y) {
        tempRect.set(cropRect);
        translateRect(cropRect, x, y);

        float marginWidth = cropRect.width() / 2;
        float marginHeight = cropRect.height() / 2;

        float residueLeft = imageRect.left - cropRect.left + strokewidth / 2 - marginWidth;
        if (residueLeft > 0) {
            translateRect(cropRect, residueLeft, 0);
        }

        float residueRight = imageRect.right - cropRect.right - strokewidth / 2 + marginWidth;
        if (residueRight < 0) {
            translateRect(cropRect, residueRight, 0);
        }

        float residueTop = imageRect.top - cropRect.top + strokewidth / 2 - marginHeight;
        if (residueTop > 0) {
            translateRect(cropRect, 0, residueTop);
        }

        float residueBottom = imageRect.bottom - cropRect.bottom - strokewidth / 2 + marginHeight;
        if (residueBottom < 0) {
            translateRect(cropRect, 0, residueBottom);
        }

        invalidate();
    }

    private static final void translateRect(RectF rectF, float x, float y) {
        rectF.left += x;
        rectF.right += x;
        rectF.top += y;
        rectF.bottom += y;
    }


    /**
     * Moves the two edges meeting at the dragged corner to the touch point, with 1 to 4 standing
     * for top-left, top-right, bottom-left and bottom-right; tempRect keeps the prior frame so a
     * rejected step can be undone.
     */
    private void scaleCropController(float x, float y) {
        tempRect.set(cropRect);
        switch (selectedControllerCicle) {
            case 1:
                cropRect.left = x;
                cropRect.top = y;
                break;
            case 2:
                cropRect.right = x;
                cropRect.top = y;
                break;
            case 3:
                cropRect.left = x;
                cropRect.bottom = y;
                break;
            case 4:
                cropRect.right = x;
                cropRect.bottom = y;
                break;

        }

        if (ratio < 0) {
            validateCropRect();
            invalidate();
        } else {
            // With a fixed ratio the width sets the height: top handles move the bottom edge and
            // bottom handles move the top edge, so ratio 2 and width 300 give height 150.
            switch (selectedControllerCicle) {
                case 1:
                case 2:
                    cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio;
                    break;
                case 3:
                case 4:
                    cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio;
                    break;
            }

            mPaintColor = Color.WHITE;
            // Any edge past the image or an area under mMinArea rejects the whole step and
            // restores the prior frame, unlike the free case, which clamps.
            if (cropRect.left < imageRect.left || cropRect.right > imageRect.right
                    || cropRect.top < imageRect.top || cropRect.bottom > imageRect.bottom
                    || cropRect.width() * cropRect.height() < mMinArea) {
                cropRect.set(tempRect);
                mPaintColor = 0xff3399ff;
            }


            invalidate();
        }

    }

    private void validateCropRect() {
        mPaintColor = Color.WHITE;

        // A too-small or inverted frame restores the previous rect and is drawn in 0xff3399ff.
        // Each edge is then clamped against imageRect with the half-size margins.
        if (cropRect.width() < 0 || cropRect.height() < 0
                || cropRect.width() * cropRect.height() < mMinArea) {
            cropRect.left = tempRect.left;
            cropRect.right = tempRect.right;
            cropRect.top = tempRect.top;
            cropRect.bottom = tempRect.bottom;
            mPaintColor = 0xff3399ff;
        }

        float marginWidth = cropRect.width() / 2;
        float marginHeight = cropRect.width() / 2;

        // Unlike translateCrop, these clamps move single edges, so the frame shrinks: with an
        // image right edge of 1000, width 200 and stroke 4, the right edge is capped at 1098.
        if (cropRect.left < imageRect.left + strokewidth / 2 - marginWidth) {
            cropRect.left = imageRect.left + strokewidth / 2 - marginWidth;
        }

        if (cropRect.right > imageRect.right - strokewidth / 2 + marginWidth) {
            cropRect.right = imageRect.right - strokewidth / 2 + marginWidth;
        }

        if (cropRect.top < imageRect.top + strokewidth / 2 - marginHeight) {
            cropRect.top = imageRect.top + strokewidth / 2 - marginHeight;
        }

        if (cropRect.bottom > imageRect.bottom - strokewidth / 2 + marginHeight) {
            cropRect.bottom = imageRect.bottom - strokewidth / 2 + marginHeight;
        }

    }

    private int isSeletedControllerCircle(float x, float y) {
        // The hit box is the handle rect grown on each side by a third of the handle width; with
        // mCircleWidth 60 that adds 20 pixels, giving a 100-pixel square, and only this
        // bottom-right handle is tested.
        float additional = mCircleWidth / 3;

        mTempCirleRect.set(rightBottomRect.left - additional, rightBottomRect.top - additional,
                rightBottomRect.right + additional, rightBottomRect.bottom + additional);
        if (mTempCirleRect.contains(x, y)) {
            return 4;
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RectF getCropRect() {
        // Returns a copy, so callers cannot move the live frame through it.
        return new RectF(cropRect);
    }


    /**
     * Grows or shrinks the rect about its center: width 100 with xScale 1.2 gives dx 10, so each
     * side moves out 10.
     */
    private static void scaleRect(RectF rect, float xScale, float yScale) {
        float width = rect.width();
        float height = rect.height();
        float dx = (width * xScale - width) / 2;
        float dy = (height * yScale - height) / 2;
        rect.left -= dx;
        rect.top -= dy;
        rect.right += dx;
        rect.bottom += dy;
    }

    private static void scaleRect(RectF rect, float scale) {
        scaleRect(rect, scale, scale);
    }


    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        // No redraw or check here; the new ratio applies from the next handle drag.
        this.ratio = ratio;
    }

    public void release() {
        // draw paints circleBit, so this belongs after the view stops drawing.
        if (circleBit != null) {
            BitmapHelper.recycleBitmap(circleBit);
        }
    }

    public void setColors(int textColor, int strokeColor) {
        mTextColor = textColor;
        mStrokeColor = strokeColor;
        invalidate();
    }

    public String getTextColor() {
        return StringHelper.toHashColor(mTextColor);
    }

    public String getStrokeColor() {
        return StringHelper.toHashColor(mStrokeColor);
    }

    public boolean isChanged() {
        // True once any move event was handled in move or scale mode, even if the step was undone;
        // nothing here resets it.
        return mIsChanged;
    }
}
