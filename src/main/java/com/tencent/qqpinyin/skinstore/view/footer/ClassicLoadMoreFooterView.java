/*
 * Load-more footer for SwipeLoadMoreFooterLayout that keeps its progress images and success image
 * hidden while the user drags, then shows two pulsing images once the footer is released. The
 * animations are built in onFinishInflate, so that method must run before any of the state
 * callbacks from the layout. onReset hides the progress row and rewinds the pulses for the next
 * load.
 */
package com.tencent.qqpinyin.skinstore.view.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeLoadMoreFooterLayout;

public class ClassicLoadMoreFooterView extends SwipeLoadMoreFooterLayout {

    /**
     * Pixel height of the footer, read from a dimension resource; onMove compares the drag
     * distance -y against it.
     */
    private int footerHeight;
    private ImageView successImage;

    /**
     * Half-turn flips of 250 ms down and 200 ms back; fillAfter keeps the end angle once each one
     * finishes.
     */
    private RotateAnimation rotateDownAnimation;
    private RotateAnimation rotateUpAnimation;

    private ScaleAnimation scaleUpAnimation;
    private ScaleAnimation scaleDownAnimation;

    private LinearLayout progressLayout;

    public ClassicLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footerHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_classic);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        successImage = (ImageView) findViewById(R.id.ivSuccess);
        progressLayout = (LinearLayout) findViewById(R.id.head_progressBar);
        rotateDownAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);

        rotateUpAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(200);
        rotateUpAnimation.setFillAfter(true);

        // Repeat count -1 with REVERSE makes the left image grow to twice its size and shrink back
        // in 300 ms halves, for as long as it runs; the right one pulses between full and half
        // size.
        scaleUpAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnimation.setRepeatCount(-1);
        scaleUpAnimation.setRepeatMode(Animation.REVERSE);
        scaleUpAnimation.setDuration(300);

        scaleDownAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setRepeatCount(-1);
        scaleDownAnimation.setRepeatMode(Animation.REVERSE);
        scaleDownAnimation.setDuration(300);

        ImageView leftImageView = (ImageView) findViewById(R.id.head_progress_leftimg);
        leftImageView.setImageResource(R.drawable.head_refresh_animation_first_drawable);
        // setAnimation only attaches the pulse; onRelease starts it.
        leftImageView.setAnimation(scaleUpAnimation);

        ImageView rightImageView = (ImageView) findViewById(R.id.head_progress_rightimg);
        rightImageView.setImageResource(R.drawable.head_refresh_animation_second_drawable);
        rightImageView.setAnimation(scaleDownAnimation);
    }

    @Override
    public void onPrepare() {
        successImage.setVisibility(View.GONE);
    }

    @Override
    public void onMove(int y, boolean isComplete) {
        // While the drag is still in progress, the footer shows neither the success image nor the
        // progress row.
        if (!isComplete) {
            successImage.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            if (-y >= footerHeight) {
            }
        }
    }

    @Override
    public void onRelease() {
        progressLayout.setVisibility(View.VISIBLE);
        // Both pulses start together, so the two images move in step while the load runs.
        scaleUpAnimation.start();
        scaleDownAnimation.start();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
        progressLayout.setVisibility(View.GONE);
        // reset rewinds both pulses, so the next onRelease starts them from full size.
        scaleUpAnimation.reset();
        scaleDownAnimation.reset();
        successImage.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore() {
        successImage.setVisibility(View.GONE);
    }
}
