/*
 * Delete target icon shown while a tab (an ExpInfo) is dragged. setTargetInfo records the tab and
 * its index, positions the icon above a given screen rectangle and stores the icon's screen hit
 * rectangle; show then fades and scales the icon in. The caller feeds raw motion events to
 * onTargetTouch, which swaps to the touch bitmap while the pointer is inside the hit rectangle and
 * hides the view on ACTION_UP or ACTION_CANCEL. An ACTION_UP inside the rectangle also removes the
 * tab from ExpRepository and broadcasts a data-change intent. setTargetInfo must run before
 * onTargetTouch, because the hit rectangle is null until then.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;

public class DeleteExpView extends FrameLayout {

    private static final String TAG = "DeleteExpView";
    /**
     * Base icon size in pixels, multiplied by the scale passed to setTargetInfo when the bitmaps
     * are resized.
     */
    private static final int RES_WIDTH = 106;
    private static final int RES_HEIGHT = 125;
    
    private static final int MARGIN_BOTTOM = 110;
    
    /**
     * Icon bounds in screen coordinates, compared against raw event coordinates.
     */
    private Rect mDeleteViewRect;

    
    private ImageView mDelIV;
    private Bitmap mBitmapNormal;
    private Bitmap mBitmapTouch;
    
    private float mScale = 1.0f;
    private Animation mAnimation;
    
    /**
     * True while the pointer is over the icon, so the bitmap is swapped only on entering or
     * leaving.
     */
    private boolean mIsInTouch = false;
    private int mOuterPaddingLeft = 0;
    private int mMarginBottom = MARGIN_BOTTOM;
    
    /**
     * Position of the dragged tab. With -1 the bottom-index adjustment is skipped and bottomID -1
     * is broadcast.
     */
    private int index = -1;
    private ExpInfo mCurrentTab;

    public DeleteExpView(Context context) {
        super(context, (AttributeSet)null);
        init();
    }
    
    public DeleteExpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        mAnimation = getCustomAnimation();
        mBitmapNormal = BitmapFactory.decodeResource(getResources(), R.drawable.express_delete_icon_normal);
        mBitmapTouch = BitmapFactory.decodeResource(getResources(), R.drawable.express_delete_icon_touch);
        mDelIV = new ImageView(getContext());
        mDelIV.setScaleType(ImageView.ScaleType.CENTER);
        mDelIV.setImageBitmap(mBitmapNormal);
        mDelIV.setAdjustViewBounds(true);
        mDelIV.setColorFilter(NightModeFilter.getColorFilter());
        // Anchored bottom-left, so the icon's horizontal position comes entirely from the left
        // margin set in setTargetInfo.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM);
        addView(mDelIV, layoutParams);
    }
    
    /**
     * Recycles the current bitmaps, including any scaled copies, and decodes fresh ones at
     * resource size.
     */
    private void initBitmap(){
        if(mBitmapNormal != null && !mBitmapNormal.isRecycled()){
            mBitmapNormal.recycle();
        }
        if(mBitmapTouch != null && !mBitmapTouch.isRecycled()){
            mBitmapTouch.recycle();
        }
        mBitmapNormal = BitmapFactory.decodeResource(getResources(), R.drawable.express_delete_icon_normal);
        mBitmapTouch = BitmapFactory.decodeResource(getResources(), R.drawable.express_delete_icon_touch);
        mDelIV.setImageBitmap(mBitmapNormal);
    }

    /**
     * Worked example with scale 1, a target rect from x 200 to 400 and this view at screen x 50.
     * The icon's left edge is (200 + 400 - 106) / 2 = 247, which centres it over the rect, and the
     * left margin is 247 - 50 = 197. The hit rect spans x 247 to 353 and the bitmap's height
     * directly above rect.top. A target lying left of this view clamps the margin to 0.
     */
    public void setTargetInfo(Rect rect, float scale, ExpInfo currentTab, int index) {
        this.index = index;
        this.mCurrentTab = currentTab;
        mOuterPaddingLeft = getParentPaddingLeft();
        int scaleW = (int) (scale * RES_WIDTH);
        int scaleH = (int) (scale * RES_HEIGHT);
        // A rect 100 px tall gives a bottom margin of 85 px.
        mMarginBottom = (int)(rect.height() * 0.85);
        // Bitmaps are rescaled only when the scale changed and the floating keyboard is on. Scale
        // 0.8 gives 84 x 100, truncated from 84.8 x 100. mScale is updated only in this branch.
        if (scale != this.mScale && FloatingKeyboardController.isFloatingEnabled()) {
            this.mScale = scale;
            mBitmapNormal = scaleBitmap(mBitmapNormal, scaleW, scaleH);
            mBitmapTouch = scaleBitmap(mBitmapTouch, scaleW, scaleH);
            mDelIV.setImageBitmap(mBitmapNormal);
        }
        int targetCenterX = (rect.left + rect.right - mBitmapNormal.getWidth()) / 2;
        int marginX = 0;
        if(targetCenterX - mOuterPaddingLeft < 0){
            marginX = 0;
        } else {
            marginX = targetCenterX - mOuterPaddingLeft;
        }
        LayoutParams layoutParams = (LayoutParams) mDelIV.getLayoutParams();
        layoutParams.setMargins(marginX, 0, 0, mMarginBottom);
        
        mDeleteViewRect = new Rect(marginX + mOuterPaddingLeft, rect.top - mBitmapNormal.getHeight(), marginX + mOuterPaddingLeft + mBitmapNormal.getWidth(), rect.top);
    }
    
    /**
     * Returns this view's x position on screen, used to turn a screen x into a left margin.
     */
    private int getParentPaddingLeft(){
        int[] locationAll = new int[2];
        getLocationOnScreen(locationAll);
        return locationAll[0];
    }
    
    /**
     * The source bitmap is recycled, so callers must replace every reference to it with the
     * returned one.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        final Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        return bitmap2;
    }

    public void show() {
        mDelIV.invalidate();
        // The animation restarts on every call.
        mDelIV.startAnimation(mAnimation);
        setVisibility(View.VISIBLE);
    }
    
    public void hidden(){
        setVisibility(View.GONE);
    }
    
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }
    
    public boolean onTargetTouch(MotionEvent event) {
        // Raw coordinates are used because mDeleteViewRect is in screen coordinates. Returns false
        // for every event, so the caller's own handling continues.
        boolean ret = mDeleteViewRect.contains((int)event.getRawX(),(int) event.getRawY());
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            mIsInTouch = false;
            hidden();
            
            if(ret){
                deleteTab();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            mIsInTouch = false;
            hidden();
            break;
        default:
            break;
        }
        // Runs for every action, so moving in and out of the rect updates the highlight.
        if(ret){
            if(!mIsInTouch){
                mIsInTouch = true;
                mDelIV.setImageBitmap(mBitmapTouch);
            }
        } else if(mIsInTouch){
            mIsInTouch = false;
            mDelIV.setImageBitmap(mBitmapNormal);
        }
        return false;
    }
    
    /**
     * Removes the tab's expPkgId from the repository and deletes its directory. It then shifts the
     * saved bottom index down when the removed tab sat at or before it, never going below 0. Saved
     * 3 with removed 1 gives 2; removed 5 leaves 3; saved 0 with removed 0 gives 0.
     */
    private void deleteTab(){
        String expPkgId = mCurrentTab.expPkgId;
        ExpRepository.getInstance().removeExp(expPkgId);
        ExpRepository.getInstance().deleteExpDir(expPkgId);
        
        int bottomIndex = -1;
        if(index != -1) {
            bottomIndex = SettingsManager.getInstance().getExpBottomIndex();
            if(index <= bottomIndex) {
                bottomIndex--;
                if(bottomIndex < 0) {
                    bottomIndex = 0;
                }
            }
        }
        
        // Receivers of this action get the adjusted index as bottomID, with a fixed boardID of 2.
        Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
        intent.putExtra("boardID", 2);
        intent.putExtra("bottomID", bottomIndex);
        getContext().sendBroadcast(intent);
    }
    
    private ScaleAnimation getScaleAnimation() {
        // Grows from 80% to full size over 200 ms, pivoting on the icon's bottom centre, and keeps
        // the end state.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setRepeatMode(-1);
        return scaleAnimation;
    }

    private AlphaAnimation getAlphaAnimation() {
        // Fades from 10% to full opacity over 200 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(200);
        return alphaAnimation;
    }
    
    private Animation getCustomAnimation(){
        // Passing true makes both children use the set's interpolator instead of their own.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(getScaleAnimation());
        animationSet.addAnimation(getAlphaAnimation());
        return animationSet;
    }

}
