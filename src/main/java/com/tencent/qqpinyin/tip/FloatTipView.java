/*
 * Covers the visible window with an overlay that draws a tip image over the candidate area until
 * the user touches the candidate bar. Geometry is captured once at construction from the skin's
 * candidate client and keyboard view, so later layout changes are not seen. The candidate
 * rectangle gates the pass-through of touches, and releasing on an inner button region or after a
 * candidate touch ends the timed tips. When the candidate area has no size, the tip asks the input
 * controller to dismiss it.
 */
package com.tencent.qqpinyin.tip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class FloatTipView extends View{

    private SkinComponents skin;
    private RectF candidateArea;
    private RectF candRect;
    private Context context;
    private float windowWidth;
    private float windowHeight;
    private float candOffset;
    private Rect windowFrame;
    private boolean touched = false;

    public FloatTipView(Context context, SkinComponents skin) {
        super(context);
        this.skin = skin;
        this.context = context;

        initRects();
    }
    private void initRects() {

        if (skin != null) {
            // candOffset stays 0 when there is no candidate view, making candRect zero high, so
            // DOWN can never set touched.
            candidateArea = skin.getCandidateClient().getBounds();
            windowFrame = new Rect();
            skin.getAnimator().getKeyboardView().getWindowVisibleDisplayFrame(windowFrame);
            windowWidth = windowFrame.width();
            windowHeight = windowFrame.height();
            if(skin.getAnimator().getCandidateView() != null) {
                candOffset = skin.getAnimator().getCandidateView().getHeight();
            }
        } else {
            // Without a skin the area is empty, so drawTips dismisses the tips on the first draw.
            candidateArea = new RectF();
        }

        candRect = getCandRect();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (candRect.contains(event.getX(), event.getY())) {
                    touched = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing on the button region or after a candidate touch ends the tips; the
                // case then falls into default, which does nothing.
                if (isOneButtonHit(event) || touched){
                    InputController.getInstance((SkinComponents) null).dismissTimedTips(true);
                }
            default:
                break;
        }
        // Once touched is set it is not cleared in this class, so every later event is forwarded
        // and the tip stays undrawn.
        if (touched) {
            // pass the touch on to the candidate bar once it has been hit
            skin.getCandidateClient().onGestureTouch(this, event);
        }

        invalidate();
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (!touched) {
            drawTips(canvas);
        }
    }
    private void drawTips(final Canvas canvas) {

        // The image is decoded and scaled on each draw and recycled right after, so no bitmap is
        // held between frames.
        int width = (int) candidateArea.width();
        int height = (int) candidateArea.height();
        if(width != 0 && height != 0) {
            Bitmap bg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.float_tips_one);
            Bitmap scaledBg = Bitmap.createScaledBitmap(bg, width, height, true);
            canvas.drawBitmap(scaledBg, candRect.left, candRect.top, null);
            scaledBg.recycle();
            bg.recycle();
        } else {
            //当候选条隐藏的时候，提示要隐藏
            InputController.getInstance((SkinComponents) null).dismissTimedTips(false);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures to the visible display frame captured at construction, ignoring the
        // parent's specs.
        setMeasuredDimension((int)windowWidth, (int)windowHeight);
    }



    /**
     * Keeps the candidate area's left, top and right but is only candOffset high, so only the
     * candidate strip counts as touchable.
     */
    private RectF getCandRect() {
        RectF candRect = new RectF();
        RectF tempRect = candidateArea;

        candRect.left = tempRect.left;
        candRect.top = tempRect.top;
        candRect.right = tempRect.right;
        candRect.bottom = (float) (tempRect.top + candOffset);

        return candRect;
    }

    private boolean isOneButtonHit(MotionEvent e) {

        return getOneButtonRect().contains((int)e.getX(), (int)e.getY());
    }

    /**
     * Takes fractions of the candidate area from candRect's top-left: a 1000 by 500 area gives x
     * 100 to 420 and y 300 to 420 from that corner.
     */
    private RectF getOneButtonRect() {
        RectF tempRect = new RectF();
        float offsetLeft = candidateArea.width() * 0.1F;
        float offsetRight = candidateArea.width() * 0.42F;
        float offsetTop = candidateArea.height() * 0.6F;
        float offsetBottom = candidateArea.height() * 0.84F;

        tempRect.left = candRect.left + offsetLeft;
        tempRect.top = candRect.top + offsetTop;
        tempRect.right = candRect.left + offsetRight;
        tempRect.bottom = candRect.top + offsetBottom;

        return tempRect;
    }

}
