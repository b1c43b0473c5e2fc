/*
 * Shows three bubble previews from the first category that BubbleManager reports, and rebuilds
 * them whenever the view is attached or an EventBus event about bubble data or permissions arrives
 * on the main thread. refreshBubbles hides the view when there are no bubbles; otherwise bindViews
 * looks up the child views, resets the index window and loads the three images. A horizontal drag
 * scrolls the content, and on release a fast enough fling shifts the window one bubble and reloads
 * all three slots. Slot clicks open the detail for the bubble at that slot's index, gated by a
 * ClickFilter. Images come from GifCache for http paths or from a local bubble path, and are shown
 * as a GIF or through Picasso.
 */
package com.tencent.qqpinyin.skinstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleMode;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleDataLoadedEvent;
import com.tencent.qqpinyin.chat_bubble.module.BubbleCategory;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.chat_bubble.view.BubbleListActivity;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.event.PermissionChangeEvent;
import com.tencent.qqpinyin.skinstore.activity.BubbleDetailActivity;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.ColorStateUtils;
import com.tencent.qqpinyin.thirdexp.GifCache;
import com.tencent.qqpinyin.util.ImageUtil;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.widget.NewGifView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Carousel of three bubble previews (left, center, right) taken from the first bubble category.
 * A horizontal fling moves the window one bubble, wrapping around the list. The view is gone when
 * no bubbles exist.
 */
public class HotBubbleView extends RelativeLayout implements View.OnClickListener {
    public static final boolean DEBUG = false;

    public static final String TAG = "hotbubble";

    private NewGifView centerGif;
    private NewGifView leftGif;
    private NewGifView rightGif;
    private TextView moreText;
    private ImageView shadowView;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * X of the last processed touch. It is updated on down and on each move while dragging, so
     * before a drag starts the slop test measures the distance from the down point.
     */
    private float lastTouchX;
    /**
     * 0 means idle and 1 means a horizontal drag is in progress; it is set on down and move, and
     * cleared on up and cancel.
     */
    private int touchState = 0;
    private int touchSlop;
    private int maxFlingVelocity;
    private boolean dragEnabled = true;

    /**
     * Indices into bubbleModule's list for the left, center and right slots. Each refresh resets
     * them to {0, 1, 2} wrapped by the list size, and the shift methods keep each one within [0, size).
     */
    private int[] pageIndices = null;
    /**
     * Placeholder read from assets in bindViews. If the asset fails to open it keeps its earlier
     * value, which is null on the first bind.
     */
    private BitmapDrawable loadingDrawable;
    /**
     * With no filter set, neither the slot clicks nor the "more" click do anything.
     */
    private ClickFilter bubbleEventListener;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView centerImage;
    /**
     * First category from BubbleManager, or null when there is none; every entry of pageIndices
     * points into its getDetails() list.
     */
    private BubbleCategory bubbleModule;

    public HotBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinds on every attach, so data that changed while the view was detached is shown; the
        // isRegistered check avoids registering twice, which EventBus rejects with an exception.
        refreshBubbles();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so a detached view receives no
        // further events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * All three subscribers run on the main thread because refreshBubbles touches views, and each
     * one rebuilds the carousel from current data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataChange(BubbleMode event) {
        refreshBubbles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataInitComplete(BubbleDataLoadedEvent event) {
        refreshBubbles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionChangeEvent(PermissionChangeEvent event) {
        refreshBubbles();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks ancestors not to intercept, so a scrolling parent cannot take the horizontal
        // gesture away from this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (getChildCount() == 0) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                // abortAnimation leaves the scroller finished, so a new gesture starts in the idle
                // state.
                touchState = scroller.isFinished() ? 0 : 1;
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: down at x=100 with a slop of 16, then a move to x=120 gives xDiff 20 >
                // 16, which starts the drag.
                final int xDiff = (int) Math.abs(x - lastTouchX);
                if (xDiff > touchSlop && dragEnabled) {
                    touchState = 1;
                }
                if (touchState == 1) {
                    // Positive when the finger moves left. Leftward scrolling is clamped so
                    // scrollX never drops below 0, and rightward scrolling is clamped to the room
                    // left past the last child.
                    final int onScreenX = (int) (lastTouchX - x);
                    lastTouchX = x;
                    final int scrollX = getScrollX();
                    if (onScreenX < 0) {
                        if (scrollX > 0) {
                            scrollBy(Math.max(-scrollX, onScreenX), 0);
                        }
                    } else if (onScreenX > 0) {
                        // Example: last child right edge 900, scrollX 100, width 720 gives 80 px
                        // available, so a 100 px move scrolls only 80.
                        final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
                        if (availableToScroll > 0) {
                            scrollBy(Math.min(availableToScroll, onScreenX), 0);
                        }
                    }
                    // Returning true while dragging takes the rest of the gesture from the
                    // children, so it continues in onTouchEvent.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    final VelocityTracker vt = velocityTracker;
                    // Units of 1000 give pixels per second, capped at the system maximum fling
                    // velocity.
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) vt.getXVelocity();

                    // A positive velocity means the finger moved right and shows the previous
                    // bubble. Example: -1500 px/s is below -1000 and calls shiftNext; anything
                    // within ±1000 changes nothing.
                    if (velocityX > 1000) {
                        shiftPrevious();
                    } else if (velocityX < -1000) {
                        shiftNext();
                    }

                    // The tracker is released only after a drag; a plain tap keeps the same
                    // tracker for the next gesture.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }
        // When not dragging, children keep receiving events, so taps still reach their click
        // listeners.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same drag and fling logic as onInterceptTouchEvent; this runs once interception has
        // begun or no child consumed the event.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (getChildCount() == 0) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                touchState = scroller.isFinished() ? 0 : 1;
                break;

            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(x - lastTouchX);
                if (xDiff > touchSlop && dragEnabled) {
                    touchState = 1;
                }
                if (touchState == 1) {
                    final int onScreenX = (int) (lastTouchX - x);
                    lastTouchX = x;
                    final int scrollX = getScrollX();
                    if (onScreenX < 0) {
                        if (scrollX > 0) {
                            scrollBy(Math.max(-scrollX, onScreenX), 0);
                        }
                    } else if (onScreenX > 0) {
                        final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
                        if (availableToScroll > 0) {
                            scrollBy(Math.min(availableToScroll, onScreenX), 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    final VelocityTracker vt = velocityTracker;
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) vt.getXVelocity();

                    if (velocityX > 1000) {
                        shiftPrevious();
                    } else if (velocityX < -1000) {
                        shiftNext();
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }

        // Consumes every event, so this view keeps receiving the gesture through to up.
        return true;
    }

    public void refreshBubbles() {
        // The scroller and touch thresholds are created here, so the first refresh must happen
        // before any touch reaches the view.
        scroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Clicks on the container itself also reach onClick, but only the six slot ids act there.
        setOnClickListener(this);

        java.util.List<BubbleCategory> categories = BubbleManager.getInstance().getBubbles();
        // Only the first category is used; a null or empty list leaves bubbleModule null.
        bubbleModule = categories == null || categories.isEmpty() ? null : categories.get(0);
        // Returning before bindViews keeps resetIndices from taking a modulo by a list size of
        // zero.
        if (bubbleModule == null || bubbleModule.getDetails().isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        bindViews();
    }

    private void bindViews() {
        // Indices are reset on every bind, so a data refresh returns the carousel to the first
        // three bubbles.
        resetIndices();

        centerImage = (ImageView) findViewById(R.id.iv_center);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        moreText = (TextView) findViewById(R.id.tv_more);
        centerGif = (NewGifView) findViewById(R.id.gif_center);
        leftGif = (NewGifView) findViewById(R.id.gif_left);
        rightGif = (NewGifView) findViewById(R.id.gif_right);
        shadowView = (ImageView) findViewById(R.id.iv_shadow);

        leftGif.setNightMode(false);
        rightGif.setNightMode(false);
        centerGif.setNightMode(false);

        // Rounded rectangle with a 40 dp corner radius, built from a fixed gray with adjusted
        // alpha and set as the shadow image.
        GradientDrawable drawable = ColorStateUtils.createRoundRect(ColorBlendUtils.adjustAlpha(0xFFCCD0D7, 0.3f), DensityUtils.dp2px(40f));
        shadowView.setImageDrawable(drawable);

        try {
            // The asset is reopened on every bind.
            InputStream istr = getContext().getAssets().open("bubble/loading.png");
            loadingDrawable = new BitmapDrawable(getContext().getResources(), istr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The text and the arrow share one state-dependent color list, so they change color
        // together.
        ColorStateList colorStateList = ColorStateUtils.createColorStateList(0xFF969CA6, 0x7F969CA6);
        Drawable arrowDrawable = BitmapDrawableUtils.createTintListDrawableFromResource(getContext(), R.drawable.ic_skin_more_arrow, colorStateList);

        moreText.setTextColor(colorStateList);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(moreText, null, null, arrowDrawable, null);
        updateBubbleImages();
        bindClickListeners();
    }

    private void updateBubbleImages() {
        // Reads the details list again on each call, so every index must still be below its
        // current size.
        loadBubbleImage(rightGif, rightImage, bubbleModule.getDetails().get(pageIndices[2]).getPicPath());
        loadBubbleImage(centerGif, centerImage, bubbleModule.getDetails().get(pageIndices[1]).getPicPath());
        loadBubbleImage(leftGif, leftImage, bubbleModule.getDetails().get(pageIndices[0]).getPicPath());
    }

    /**
     * Consulted before any click navigates; returning false drops the click.
     */
    public static interface ClickFilter {
        boolean accept(View view);
    }

    public void setBubbleEventListener(ClickFilter listener) {
        bubbleEventListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (bubbleEventListener != null && bubbleEventListener.accept(v)) {
            if (bubbleModule == null) return;
            switch (v.getId()) {
                case R.id.gif_right:
                case R.id.iv_right:
                    // click right
                    BubbleDetailActivity.startDetail((Activity) v.getContext(), bubbleModule.getDetails().get(pageIndices[2]));
                    break;
                case R.id.gif_center:
                case R.id.iv_center:
                    // click center
                    BubbleDetailActivity.startDetail((Activity) v.getContext(), bubbleModule.getDetails().get(pageIndices[1]));
                    break;
                case R.id.gif_left:
                case R.id.iv_left:
                    // click left
                    BubbleDetailActivity.startDetail((Activity) v.getContext(), bubbleModule.getDetails().get(pageIndices[0]));
                    break;
            }
        }
    }

    private void bindClickListeners() {
        leftImage.setOnClickListener(this);
        leftGif.setOnClickListener(this);

        centerImage.setOnClickListener(this);
        centerGif.setOnClickListener(this);

        rightImage.setOnClickListener(this);
        rightGif.setOnClickListener(this);

        moreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubbleEventListener != null && bubbleEventListener.accept(v)) {
                    BubbleListActivity.start(getContext());
                }
            }
        });
    }

    private void resetIndices() {
        int size = bubbleModule.getDetails().size();
        // Wrapping with modulo lets short lists repeat: size 2 gives {0, 1, 0} and size 1 gives
        // {0, 0, 0}.
        pageIndices = new int[]{0, 1 % size, 2 % size};
    }

    private void shiftNext() {
        // A single subtraction of the size is enough because each index starts within [0, size).
        // Example with size 5: {3, 4, 0} becomes {4, 0, 1}.
        for (int i = 0; i < pageIndices.length; i++) {
            pageIndices[i] += 1;
            if (pageIndices[i] >= bubbleModule.getDetails().size()) {
                pageIndices[i] = pageIndices[i] - bubbleModule.getDetails().size();
            }
        }
        updateBubbleImages();
    }

    private void shiftPrevious() {
        // Example with size 5: {0, 1, 2} becomes {4, 0, 1}.
        for (int i = 0; i < pageIndices.length; i++) {
            pageIndices[i] -= 1;
            if (pageIndices[i] < 0) {
                pageIndices[i] = pageIndices[i] + bubbleModule.getDetails().size();
            }
        }
        updateBubbleImages();
    }

    private void loadBubbleImage(final NewGifView gifView, final ImageView imageView, String previewPath) {
        String localPath = null;
        if (previewPath != null) {
            if (previewPath.startsWith("http")) {
                // The path that fetch returns is shown at once; when the callback fires, showImage
                // runs again with the local path and URL it reports.
                localPath = GifCache.getInstance().fetch(getContext(), previewPath, new GifCache.ImageLoadCallback() {
                    @Override
                    public void onLoaded(String localPath, String url) {
                        showImage(url, localPath, imageView, gifView);
                    }
                });
            } else {
                // Non-http paths are resolved through BubbleManager to a local file path.
                localPath = BubbleManager.getInstance().getBubblePath(previewPath);
            }
        }

        // A null previewPath leaves localPath null, so the slot shows the loading drawable.
        showImage(previewPath, localPath, imageView, gifView);
    }

    private void showImage(String previewPath, String localPath, ImageView imageView, NewGifView gifView) {
        // Three cases: no local file shows the loading drawable, a ".gif" preview plays in the GIF
        // view, and anything else is decoded by Picasso into the ImageView.
        if (localPath == null) {
            // default image
            gifView.setImagePath(null);
            gifView.setVisibility(View.GONE);
            imageView.setImageDrawable(loadingDrawable);
            imageView.setVisibility(View.VISIBLE);
        } else if (previewPath != null && previewPath.endsWith(".gif")) {
            gifView.setImagePath(localPath);
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            gifView.setImagePath(null);
            gifView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // The loading drawable serves both as placeholder and as error image, and noFade swaps
            // images without a fade.
            Picasso.with(getContext())
                    .load(new File(localPath))
                    .placeholder(loadingDrawable)
                    .error(loadingDrawable)
                    .noFade()
                    .into(imageView);
        }
    }


}
