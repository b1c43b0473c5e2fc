/*
 * Plays a scripted animation over a view: the constructor loads the script, play turns each
 * scripted step into an ObjectAnimator driving a fresh KeyAnimHolder created at (x, y), and draw
 * renders the live holders. All animators from one play call run in a single AnimatorSet, chained
 * in sequential mode and started together otherwise. Every frame update invalidates the view so
 * the holders are drawn with their new values. The holders list is shared by play and draw without
 * synchronization.
 */
package com.tencent.qqpinyin.anim.property;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.tencent.qqpinyin.anim.AnimView;
import com.tencent.qqpinyin.anim.KeyAnimHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnimPlayer extends AnimView {

    /**
     * Holders still to be drawn; play appends one per step and draw removes those that have
     * stopped running.
     */
    private List<KeyAnimHolder> holders = new ArrayList<>();

    private AnimScript loader = new AnimScript();

    /**
     * The script is read from the same path given to the base view; an I/O failure aborts
     * construction.
     */
    public AnimPlayer(String path) throws IOException {
        super(path);
        loader.load(path);
    }

    @Override
    public AnimMarker play(final View view, float x, float y) {
        List<AnimStep> steps = loader.getSteps();
        AnimatorSet set = new AnimatorSet();
        List<Animator> list = new ArrayList<>();
        for (AnimStep step : steps) {
            // Each step gets its own holder, and the ObjectAnimator targets that holder rather
            // than the view, setting the holder's properties by the names in each
            // PropertyValuesHolder.
            KeyAnimHolder holder = new KeyAnimHolder(x, y);
            List<PropertyValuesHolder> propertyValues = step.createAnimators(holder, view);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(holder, propertyValues.toArray(new PropertyValuesHolder[propertyValues.size()]));

            holder.setAnimator(objectAnimator);
            // getDuration falls back to 500 ms when a step has no positive duration.
            objectAnimator.setDuration(step.getDuration());
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Requests a redraw on every frame so the changed holder values reach the
                    // screen.
                    view.invalidate();
                }
            });
            list.add(objectAnimator);
            holders.add(holder);
        }
        // Only MODE_SEQUENTIAL chains the steps; any other mode, including the script's default,
        // starts them all at once.
        if (loader.getMode() == AnimScript.MODE_SEQUENTIAL) {
            set.playSequentially(list);
        } else {
            set.playTogether(list);
        }

        set.start();
        return null;
    }

    private List<KeyAnimHolder> finishHolders = new ArrayList<>();

    @Override
    public void draw(Canvas canvas) {
        // Removing through the iterator allows dropping holders mid-loop; a stopped holder is
        // still drawn once on this pass before it is removed.
        for (Iterator<KeyAnimHolder> iterator = holders.iterator(); iterator.hasNext(); ) {
            KeyAnimHolder holder = iterator.next();
            holder.draw(canvas);
            if (!holder.isRunning()) {
                iterator.remove();
                finishHolders.add(holder);
            }
        }
        finishHolders.clear();
    }
}
