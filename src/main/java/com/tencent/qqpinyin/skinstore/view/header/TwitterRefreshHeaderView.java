/*
 * A pull-to-refresh header that shows an arrow while dragging, two pulsing dots while loading, and
 * a success image when done. The hosting layout drives it: onMove flips the arrow up or down as
 * the pull crosses triggerHeight, startLoading switches to the pulsing progress row, and
 * showSuccessState or resetState ends the cycle. The view lookups in onFinishInflate must run
 * before any of these calls. arrowRotated is the flag that makes each flip animate only once per
 * crossing.
 */
package com.tencent.qqpinyin.skinstore.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeRefreshHeaderLayout;

public class TwitterRefreshHeaderView extends SwipeRefreshHeaderLayout  {

    /**
     * Pull distance in pixels beyond which the arrow points up, read from a dimension resource.
     */
    private int triggerHeight;

    private ImageView arrowImage;
    private LinearLayout progressLayout;

    private ImageView successImage;

    private RotateAnimation arrowUpRotation;
    private RotateAnimation arrowDownRotation;

    private Animation arrowUpAnimation;
    private Animation arrowDownAnimation;

    private ScaleAnimation leftPulseAnimation;
    private ScaleAnimation rightPulseAnimation;


    /**
     * True while the arrow is in its up pose; it keeps each move event from restarting the flip
     * animation.
     */
    private boolean arrowRotated = false;

    public TwitterRefreshHeaderView(Context context) {
        this(context, null);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        triggerHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_twitter);
        // The flips that onMove plays come from XML animation resources.
        arrowUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        arrowDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrowImage = (ImageView) findViewById(R.id.ivArrow);
        successImage = (ImageView) findViewById(R.id.ivSuccess);
        progressLayout = (LinearLayout) findViewById(R.id.head_progressBar);
        // Rotates about its centre from 0 to -180 degrees in 250 ms, and fillAfter keeps the final
        // angle after it ends.
        arrowUpRotation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpRotation.setInterpolator(new LinearInterpolator());
        arrowUpRotation.setDuration(250);
        arrowUpRotation.setFillAfter(true);
        arrowDownRotation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        arrowDownRotation.setInterpolator(new LinearInterpolator());
        arrowDownRotation.setDuration(200);
        arrowDownRotation.setFillAfter(true);

        // The left dot grows to twice its size and back, and the right one shrinks to half and
        // back; each half-cycle takes 300 ms and repeats forever, so the two pulse in opposite
        // directions.
        leftPulseAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                ScaleAnimation.RELATIVE_TO_SELF,0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        leftPulseAnimation.setRepeatCount(Animation.INFINITE);
        leftPulseAnimation.setRepeatMode(Animation.REVERSE);
        leftPulseAnimation.setDuration(300);

        rightPulseAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF,0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        rightPulseAnimation.setRepeatCount(Animation.INFINITE);
        rightPulseAnimation.setRepeatMode(Animation.REVERSE);
        rightPulseAnimation.setDuration(300);

        ImageView  lefLeadingCircle  = (ImageView) findViewById(R.id.head_progress_leftimg);
        lefLeadingCircle.setImageResource(R.drawable.head_refresh_animation_first_drawable);
        // setAnimation attaches the pulse without starting it; startLoading starts both, and the
        // other states rewind them with reset.
        lefLeadingCircle.setAnimation(leftPulseAnimation);

        ImageView  rightLeadingCircle  = (ImageView) findViewById(R.id.head_progress_rightimg);
        rightLeadingCircle.setImageResource(R.drawable.head_refresh_animation_second_drawable);
        rightLeadingCircle.setAnimation(rightPulseAnimation);

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void startLoading() {
        // Loading hides the arrow and success image so that only the pulsing row is visible.
        successImage.setVisibility(GONE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(GONE);
        progressLayout.setVisibility(VISIBLE);
        leftPulseAnimation.start();
        rightPulseAnimation.start();
    }

    @Override
    public void onMove( int offsetY, boolean hasTargetScrollUp) {

        // While the target can still scroll up, the pull belongs to the content and the header is
        // left as it is.
        if (!hasTargetScrollUp){
            arrowImage.setVisibility(VISIBLE);
            progressLayout.setVisibility(GONE);
            leftPulseAnimation.reset();
            rightPulseAnimation.reset();
            successImage.setVisibility(GONE);
            // With a triggerHeight of 100: offset 120 flips the arrow up and sets the flag, 130
            // does nothing, and 80 flips it back down; an offset exactly equal to triggerHeight
            // matches neither branch, so the arrow keeps its pose.
            if (offsetY > triggerHeight) {
                if (!arrowRotated) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(arrowUpAnimation);
                    arrowRotated = true;
                }
            } else if (offsetY < triggerHeight) {
                if (arrowRotated) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(arrowDownAnimation);
                    arrowRotated = false;
                }
            }
        }

    }

    @Override
    public void onFinish() {
    }

    @Override
    public void showSuccessState() {
        // Clearing the flag makes the next pull start from the down pose, so its first crossing
        // flips the arrow up again.
        arrowRotated = false;
        successImage.setVisibility(VISIBLE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
        leftPulseAnimation.reset();
        rightPulseAnimation.reset();
    }

    @Override
    public void resetState() {
        // Returns to a blank header: all three indicators are hidden, the pulses are rewound and
        // the arrow flag is cleared.
        arrowRotated = false;
        successImage.setVisibility(GONE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
        leftPulseAnimation.reset();
        rightPulseAnimation.reset();
    }

}
