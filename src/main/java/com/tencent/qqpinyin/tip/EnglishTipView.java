/*
 * Draws a full-size overlay with a dimmed backdrop, a scaled picture, a two-line hint and a single
 * button, and closes its popup when the button is tapped. show records the popup and size, then
 * layout turns each fixed base coordinate into a screen value using the screen scale and the width
 * resize setting. onDraw paints with those values, and onTouchEvent hit-tests the same button
 * rectangle. show has to run before the first draw because scaledBitmap is built only in layout.
 */
package com.tencent.qqpinyin.tip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class EnglishTipView extends View {
    private Bitmap tipBitmap = null;
    private Bitmap scaledBitmap = null;

    private NinePatch btnNormal = null;
    private NinePatch btnPressed = null;

    private float screenWidth = 1;
    private float screenHeight = 1;
    private PopupWindow popupWindow;
    private boolean pressed = false;

    /**
     * The three bitmaps are decoded once here; the button images must carry nine-patch chunks so
     * they stretch to any button size.
     */
    public EnglishTipView(Context context) {
        super(context);
        tipBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.en_tip);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.en_tip_btn);
        btnNormal = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);

        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.en_tip_btn_press);
        btnPressed = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
    }

    /**
     * w and h are the drawing area's size and set the horizontal centring; context is not used.
     */
    public void show(Context context, SkinComponents skin, PopupWindow window, int w, int h) {
        this.popupWindow = window;
        screenWidth = w;
        screenHeight = h;

        layout(skin);
    }

    private float scale = 1;
    private float scaleX = 1;
    private float scaleY = 1;

    private void layout(SkinComponents skin) {
        PointF scaleVector = ScreenScaler.getScreenScale();

        // Takes the smaller axis factor after dividing x by the width resize, e.g. x 2, y 1.5 and
        // resize 1 give scale 1.5; sizes use scale while vertical positions use scaleY.
        scale = Math.min(scaleVector.x / SettingsManager.getInstance().getAdjustWidthResize(), scaleVector.y);
        scaleX = scaleVector.x / SettingsManager.getInstance().getAdjustWidthResize();
        scaleY = scaleVector.y;

        buttonWidth = buttonWidthBase * scale;
        btnWidth = btnWidthBase * scale;
        btnHeight = btnHeightBase * scale;
        imageWidth = imageWidthBase * scale;
        imageHeight = imageHeightBase * scale;

        // Centres the button in the space right of buttonWidth: with width 1080 and scale 1.5,
        // buttonWidth 519 and btnWidth 279 leave (1080-798)/2 = 141, so boxLeft is 660 and textX
        // is 141.
        boxLeft = buttonWidth + (screenWidth - buttonWidth - btnWidth) / 2;
        boxTop = boxTopBase * scaleY;

        iconX = (screenWidth - imageWidth) / 2;
        rowY = rowHeightBase * scaleY;

        textX = ((screenWidth - buttonWidth - btnWidth) / 2);
        textY = textYBase * scaleY;
        textSize = textSizeBase * scale;

        spacing = spacingBase * scale;

        // The picture is rescaled on every layout from the original tipBitmap, so repeated shows
        // do not compound the scaling.
        scaledBitmap = Bitmap.createScaledBitmap(tipBitmap, (int) imageWidth,
                (int) imageHeight, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawButton(canvas);
        drawHints(canvas);
    }

    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // background
        canvas.drawColor(0xCC000000);

        // tip
        Matrix imageMatrix = new Matrix();
        // scaledBitmap already has the truncated integer size, so these factors sit just above 1
        // and restore the fractional size; 907.5 wide against 907 pixels gives about 1.0006.
        float imageScaleX = (float) imageWidth / scaledBitmap.getWidth();
        float imageScaleY = (float) imageHeight / scaledBitmap.getHeight();
        imageMatrix.postScale(imageScaleX, imageScaleY);
        imageMatrix.postTranslate(iconX, rowY);
        canvas.drawBitmap(scaledBitmap, imageMatrix, paint);
    }

    /**
     * Each Base constant is a coordinate for scale 1 and its paired float holds the value scaled
     * by layout; boxWidthBase only seeds boxLeft until layout recomputes it.
     */
    private final int boxWidthBase = 440;
    private float boxLeft = boxWidthBase;

    private final int boxTopBase = 390;
    private float boxTop = boxTopBase;

    private final int btnWidthBase = 186;
    private float btnWidth = btnWidthBase;

    private final int btnHeightBase = 86;
    private float btnHeight = btnHeightBase;

    /**
     * Draws the nine-patch for the current pressed state over the button rectangle, then centres
     * the label inside it.
     */
    private void drawButton(Canvas canvas) {
        // button
        RectF rect = new RectF(boxLeft, boxTop, boxLeft + btnWidth, boxTop
                + btnHeight);

        if (pressed) {
            btnPressed.draw(canvas, rect);
        } else {
            btnNormal.draw(canvas, rect);
        }

        // content
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(0xff3399ff);
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres text vertically: ascent is negative, so with ascent -30 and descent 8 the
        // baseline sits 11 below the button's middle.
        float baseline = boxTop + btnHeight / 2
                - (fontMetrics.ascent + fontMetrics.descent) / 2;
        canvas.drawText("我知道了", boxLeft + btnWidth / 2, baseline, paint);
    }

    private final int iconSizeBase = 56;
    private float iconX = iconSizeBase;

    private final int rowHeightBase = 94;
    private float rowY = rowHeightBase;

    private final int textSizeBase = 32;
    private float textSize = textSizeBase;

    private final int textXBase = 94;
    private float textX = textXBase;

    private final int textYBase = 412;
    private float textY = textYBase;

    /**
     * Writes the first hint line as four coloured segments on one baseline, then the second line
     * one text size plus spacing lower.
     */
    private void drawHints(Canvas canvas) {
        // hint
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(0xffffffff);

        // The width of the first segment is a fixed step, so later segments start at textX plus
        // one, two and three steps.
        int skip = (int) paint.measureText("上滑 ");

        String message = "上滑 ";
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        float baseline = textY - (fontMetrics.ascent + fontMetrics.descent) / 2;
        paint.setColor(0xff3399ff);
        canvas.drawText(message, textX, baseline, paint);

        message = "或者 ";
        paint.setColor(0xffffffff);
        canvas.drawText(message, textX + skip, baseline, paint);

        message = "长按 ";
        paint.setColor(0xff3399ff);
        canvas.drawText(message, textX + (skip << 1), baseline, paint);

        message = "[逗号]键";
        paint.setColor(0xffffffff);
        canvas.drawText(message, textX + skip * 3, baseline, paint);

        message = "开启英文联想";
        // At scale 1.5, textY 618, textSize 48 and spacing 21 put the second line's centre at 687.
        baseline = textY + textSize + spacing
                - (fontMetrics.ascent + fontMetrics.descent) / 2;
        paint.setColor(0xffffffff);
        canvas.drawText(message, textX, baseline, paint);

    }

    private final int spacingBase = 14;
    private float spacing = spacingBase;

    private final int imageWidthBase = 605;
    private float imageWidth = imageWidthBase;

    private final int imageHeightBase = 272;
    private float imageHeight = imageHeightBase;

    private final int buttonWidthBase = 346;
    private float buttonWidth = buttonWidthBase;

    /**
     * A press counts only when DOWN lands strictly inside the button; UP then dismisses the popup
     * only if it is also inside, and it always clears the press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    if (boxLeft < x && x < boxLeft + btnWidth) {
                        if (boxTop < y && y < boxTop + btnHeight) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    }
                }

                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                if (boxLeft < x && x < boxLeft + btnWidth) {
                    if (boxTop < y && y < boxTop + btnHeight) {
                        pressed = true;
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }

        // Returning true claims every event, so touches never pass through the overlay.
        return true;
    }
}
