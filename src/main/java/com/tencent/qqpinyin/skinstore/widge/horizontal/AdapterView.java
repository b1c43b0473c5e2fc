/*
 * Base view group for adapter-backed lists whose children are the visible items in position order.
 * Child index plus firstPosition gives the adapter position, which getLastVisiblePosition,
 * getPositionForView and subclass click handling rely on. Subclasses keep firstPosition current.
 */
package com.tencent.qqpinyin.skinstore.widge.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;

/**
 * Base of the horizontal list: an adapter-backed view group whose children are the visible items,
 * child 0 being the item at getFirstVisiblePosition().
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, int position);
    }

    private OnItemClickListener onItemClickListener;
    /**
     * Adapter position of child 0; subclasses set it during layout.
     */
    protected int firstPosition;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Plays the click sound and reports the click only when a listener is set; the return value
     * says whether one was.
     */
    public boolean performItemClick(int position) {
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, position);
        return true;
    }

    public int getCount() {
        T adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    public int getLastVisiblePosition() {
        // With no children, this returns firstPosition - 1.
        return firstPosition + getChildCount() - 1;
    }

    /**
     * The adapter position of the item holding view, or -1 when view is not inside an item.
     */
    public int getPositionForView(View view) {
        View child = view;
        ViewParent parent;
        // Climbs from the view to the child of this group that holds it; reaching a parent that is
        // not a View, such as the view root, means the view is not inside this list.
        while ((parent = child.getParent()) != this) {
            if (!(parent instanceof View)) {
                return -1;
            }
            child = (View) parent;
        }
        int index = indexOfChild(child);
        return index < 0 ? -1 : firstPosition + index;
    }
}
