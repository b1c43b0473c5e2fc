/*
 * Feeds every touch the RecyclerView sees into one GestureDetector and maps each tap or long press
 * to the item view under the finger, so subclasses receive a holder instead of coordinates.
 * Because onInterceptTouchEvent always returns false, the detector only watches: scrolling and the
 * item views' own touch handling carry on as usual.
 */
package com.tencent.qqpinyin.widget.dragsort;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's items into {@link #onItemClick} and
 * {@link #onItemLongClick} with the item's holder. Touches stay with the RecyclerView.
 */
public abstract class ItemGestureListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;

    public ItemGestureListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        RecyclerView.ViewHolder holder = holderAt(e);
                        if (holder != null) {
                            onItemClick(holder);
                        }
                        // True only tells the detector that the tap was consumed; the RecyclerView
                        // still gets the event. A tap on a gap between items finds no holder and
                        // is ignored.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        RecyclerView.ViewHolder holder = holderAt(e);
                        if (holder != null) {
                            onItemLongClick(holder);
                        }
                    }
                });
    }

    private RecyclerView.ViewHolder holderAt(MotionEvent e) {
        // The coordinates are in the RecyclerView's own space, as its touch listener receives
        // them; a point over padding or between items finds no child and gives null.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child != null ? recyclerView.getChildViewHolder(child) : null;
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    public abstract void onItemLongClick(RecyclerView.ViewHolder viewHolder);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector needs the whole stream, ACTION_DOWN included, to time long presses and to
        // match taps, so every event is fed to it here even though none is intercepted.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
