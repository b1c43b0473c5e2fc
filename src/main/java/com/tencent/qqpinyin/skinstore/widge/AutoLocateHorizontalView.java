package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal list that keeps one item in its middle. When a scroll settles, the item nearest the
 * middle is centred and selected. Tapping another item scrolls it to the middle; tapping the
 * selected item, or the adapter's decor view, reports a click on the selection.
 */
public class AutoLocateHorizontalView extends RecyclerView {

    public interface IAutoLocateAdapter {
        View getHeaderView();

        /**
         * Called for each shown item when the selection changes, and for an item when it is
         * attached, so recycled views take the right look.
         */
        void onViewSelected(boolean isFocused, int index, RecyclerView.ViewHolder viewHolder, int ignore);

        View getDecorView();
    }

    public interface OnSelectedPositionChangedListener {
        /**
         * isCentered is true when the user's own scroll or tap brought the item to the middle.
         */
        void onSelectedPositionChanged(int index, boolean isCentered);

        void onSelectedItemClick(int index);
    }

    private int initPos = 0;
    /**
     * Position to select after the next data change; -1 falls back to initPos.
     */
    private int pendingPos = -1;
    private int selectedPos = -1;
    private int targetPos = -1;
    private boolean userAction = false;
    private OnSelectedPositionChangedListener listener;
    private IAutoLocateAdapter locateAdapter;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            int pos = pendingPos >= 0 ? pendingPos : initPos;
            pendingPos = -1;
            selectedPos = -1;
            userAction = false;
            moveToPosition(pos);
        }
    };

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = getChildAdapterPosition(v);
            if (pos == NO_POSITION) {
                return;
            }
            if (pos == selectedPos) {
                performSelectedClick();
            } else {
                userAction = true;
                moveToPosition(pos);
            }
        }
    };

    public AutoLocateHorizontalView(Context context) {
        this(context, null);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The side padding lets the first and last items reach the middle.
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    public void setNewPosition(int position) {
        this.pendingPos = position;
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        locateAdapter = adapter instanceof IAutoLocateAdapter ? (IAutoLocateAdapter) adapter : null;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        View decor = locateAdapter != null ? locateAdapter.getDecorView() : null;
        if (decor != null) {
            decor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSelectedClick();
                }
            });
        }
    }

    /**
     * Scrolls the item at position to the middle; it is selected once the scroll settles. A
     * position past either end is clamped.
     */
    public void moveToPosition(int position) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        targetPos = Math.max(0, Math.min(position, adapter.getItemCount() - 1));
        final View child = getLayoutManager() != null ? getLayoutManager().findViewByPosition(targetPos) : null;
        if (child == null) {
            // Not laid out yet: jump there first and centre it after the next layout.
            scrollToPosition(targetPos);
            post(new Runnable() {
                @Override
                public void run() {
                    View laidOut = getLayoutManager() != null ? getLayoutManager().findViewByPosition(targetPos) : null;
                    if (laidOut != null) {
                        centerChild(laidOut);
                    } else {
                        select(targetPos);
                    }
                }
            });
            return;
        }
        centerChild(child);
    }

    private void centerChild(View child) {
        int dx = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
        if (dx == 0 || getWidth() == 0) {
            select(getChildAdapterPosition(child));
        } else {
            smoothScrollBy(dx, 0);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            userAction = true;
            targetPos = -1;
        } else if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snap = snapHelper.findSnapView(getLayoutManager());
            if (snap != null) {
                select(getChildAdapterPosition(snap));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            int side = getWidth() / 2 - getChildAt(0).getWidth() / 2;
            if (side > 0 && (getPaddingLeft() != side || getPaddingRight() != side)) {
                setPadding(side, getPaddingTop(), side, getPaddingBottom());
            }
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(itemClickListener);
        int pos = getChildAdapterPosition(child);
        if (locateAdapter != null && pos != NO_POSITION) {
            locateAdapter.onViewSelected(pos == selectedPos, pos, getChildViewHolder(child), 0);
        }
    }

    private void select(int position) {
        if (position == NO_POSITION || position == selectedPos) {
            userAction = false;
            return;
        }
        selectedPos = position;
        if (locateAdapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int pos = getChildAdapterPosition(child);
                if (pos != NO_POSITION) {
                    locateAdapter.onViewSelected(pos == selectedPos, pos, getChildViewHolder(child), 0);
                }
            }
        }
        boolean byUser = userAction;
        userAction = false;
        if (listener != null) {
            listener.onSelectedPositionChanged(position, byUser);
        }
    }

    private void performSelectedClick() {
        if (listener != null && selectedPos != NO_POSITION) {
            listener.onSelectedItemClick(selectedPos);
        }
    }
}
