/*
 * Static helpers that set backgrounds and alpha across old and new Android API levels, and enlarge
 * a child view's tappable area with a TouchDelegate.
 */
package com.tencent.qqpinyin.common.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewUtils {
    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16; older levels use setBackgroundDrawable. Both
        // paths ignore a null view.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackgroundModern(view, drawable);
        } else {
            setBackgroundLegacy(view, drawable);
        }
    }

    public static void setBackgroundResource(View view, int idr) {
        setBackground(view, ContextCompat.getDrawable(view.getContext(), idr));
    }

    private static void setBackgroundModern(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    private static void setBackgroundLegacy(View view, Drawable drawable) {
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Unlike setBackground, neither path checks for a null view.
     */
    public static void setAlpha(View view, float fAlpha) {
        if (Build.VERSION.SDK_INT >= 11) {
            setAlphaModern(view, fAlpha);
        } else {
            setAlphaLegacy(view, fAlpha);
        }
    }

    private static void setAlphaModern(View view, float fAlpha) {
        view.setAlpha(fAlpha);
    }

    private static void setAlphaLegacy(View view, float fAlpha) {
        // Below API 11 there is no setAlpha, so a zero-length animation from and to the same
        // alpha, with fillAfter, keeps the view drawn at that alpha.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fAlpha, fAlpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    /**
     * 放大按钮区域
     */
    public static void expandTouchArea(final View touchView, final int top, final int bottom, final int left,
                                       final int right) {
        // The work is posted to the parent so it runs after layout, when getHitRect has real
        // values; touchView must already have a parent here.
        final View view = (View) touchView.getParent();
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // Enables touchView as a side effect.
                touchView.setEnabled(true);
                touchView.getHitRect(bounds);
                // Each side grows by its own amount: a hit rect of (10,10,50,50) with 20 on every
                // side becomes (-10,-10,70,70).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, touchView);
                // A view holds one TouchDelegate, so a later call for another child of the same
                // parent replaces this one.
                if (View.class.isInstance(touchView.getParent())) {
                    ((View) touchView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * The hit rect is in the coordinates of touchView's parent, while view's delegate checks
     * events in view's own coordinates. So view should be that parent or share its origin.
     */
    public static void expandTouchArea(final View view, final View touchView, final int top, final int bottom, final int left,
                                       final int right) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                touchView.setEnabled(true);
                touchView.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, touchView);
                view.setTouchDelegate(touchDelegate);
            }
        });

    }
}
