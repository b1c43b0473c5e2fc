/*
 * A ListView that lets a row be dragged to a new position. onInterceptTouchEvent records the down
 * point, the touched row and its offsets; the caller must then call startDrag with a bitmap of the
 * row, which floats as an ImageView in its own window. While that image and a DropListener both
 * exist, onTouchEvent moves the image, computes an insert slot and resizes rows to open a gap
 * there. On up or cancel it removes the image, reports (from, to) to the listener and rebuilds the
 * rows. Delete mode bypasses the down-point recording.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

/**
 * 支持拖动排序的ListView
 **/
public class TouchInterceptor extends ListView {
    private DropListener dropListener;
    private ImageView dragView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Measured height of the floating image, used both to centre the insert probe and as the size
     * of the opened gap.
     */
    private int dragItemHeight;
    /**
     * Current insert slot; it starts at the source row and changes only when onTouchEvent finds a
     * new valid slot.
     */
    private int hoverPosition;
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * The list's own screen offset, which turns list-local y values into window positions for the
     * floating image.
     */
    private int touchOffsetRawX;
    private int touchOffsetRawY;
    private int srcPosition;
    private int upperBound;
    private int lowerBound;
    private Bitmap dragBitmap;
    private int touchSlop;
    private int downX;
    private int downY;
    private int contentHeight;
    private int dropPosition;
    /**
     * Opacity applied to the floating image on every position update.
     */
    private static final float DRAG_ALPHA = 0.9F;
    private Context context;
    private boolean deleteMode = false;

    public TouchInterceptor(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }
    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        if (deleteMode) {
            // In delete mode the start position is not recorded and an up does not remove a
            // floating image.
            return super.onInterceptTouchEvent(evt);
        }
        int action = evt.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final int x = (int) evt.getX();
                final int y = (int) evt.getY();
                downY = (int) evt.getY();
                downX = (int) evt.getX();
                int itemnum = pointToPosition(x, y); // 根据x,y获取所在item的指定position
                if (itemnum == AdapterView.INVALID_POSITION) {
                    break;
                }

                ViewGroup item = (ViewGroup) getChildAt(itemnum - getFirstVisiblePosition());  // 根据position获得对应的View
                touchOffsetX = x - item.getLeft();  // 触摸点相对于item的偏移
                touchOffsetY = y - item.getTop();
                touchOffsetRawX = (int)evt.getRawX() - x;       // ListView在屏幕上的偏移
                touchOffsetRawY = (int)evt.getRawY() - y;
                final int height = getHeight();
                // For example, with a height of 900, a downY of 500 and a slop of 24, upperBound
                // is min(476, 300) = 300 and lowerBound is max(524, 600) = 600.
                upperBound= Math.min(downY - touchSlop, height / 3);
                lowerBound= Math.max(downY + touchSlop, height * 2 /3);
                hoverPosition= itemnum;  // 记录起始点所在item的position，进入拖拽后也是所在的位置
                srcPosition= itemnum;
                dropPosition= itemnum;
                break;

            case MotionEvent.ACTION_UP:
                // An up seen at intercept time also removes any floating image, so a drag that
                // never reached onTouchEvent does not leave the window behind.
                stopDrag();
                break;
        }

        return super.onInterceptTouchEvent(evt);
    }
    // 删除模式下不记录拖拽的起始位置
    public void setDelete(boolean mode) {
        deleteMode = mode;
    }

    public void startDrag(Bitmap b) {
        // Any existing floating image is removed first, so at most one exists.
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;  // 越靠近左上面数值越小

        // Places the image over the row's screen position; for example, downY 500, offset into the
        // row 20 and list screen offset 200 give y = 680.
        windowParams.x = downX - touchOffsetX + touchOffsetRawX;
        windowParams.y = downY - touchOffsetY + touchOffsetRawY;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is neither focusable nor touchable, so touches fall through to the list
        // underneath while dragging.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        ImageView v = new ImageView(context);
        v.setImageBitmap(b);
        v.setPadding(0, 0, 0, 0);
        windowManager.addView(v, windowParams);
        dragView = v;
        dragBitmap = b;
        v.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The measured height must be known before the first move, because insert positions and
        // gap sizes depend on it.
        dragItemHeight = v.getMeasuredHeight();
    }

    private void stopDrag() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragBitmap != null && dragBitmap.isRecycled()) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a floating image or a listener, the list scrolls and clicks normally.
        if ((dragView == null) || (dropListener == null)) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int)ev.getX();
                int y = (int)ev.getY();

                updateDragPosition(x, y);//update drag image position

                // 获取插入的position
                int pos = getInsertPosition(y);
                if (pos!= AdapterView.INVALID_POSITION) {
                    // Negative slots are ignored. A move that stays on the current slot skips the
                    // relayout, but a down always applies it.
                    if ((pos<0) || ((ev.getAction() != MotionEvent.ACTION_DOWN)
                            && (pos==hoverPosition))) {
                        break;
                    }
                    hoverPosition = pos;
                    adjustChildHeights();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();

                int position = hoverPosition;
                // The drop is reported only when the slot lies within 0 to count−1; either way the
                // layout is restored.
                if ((position >= 0) && (position < getCount())) {
                    dropListener.onDrop(srcPosition, position);
                }

                restoreLayout(true);
                break;
        }
        return true;
    }

    /**
     * Probes at the image's top minus half its height; for example, y 400, offset 20 and height 80
     * probe 340. A hit at or above the source row moves one slot down, a probe above the list maps
     * to 0, and any other miss stays invalid.
     */
    private int getInsertPosition(int y) {
        int adjustedY = y - touchOffsetY - dragItemHeight/2;
        int targetPosition = findPositionAt(0, adjustedY);
        if (targetPosition >= 0) {
            if (targetPosition <= srcPosition) {
                targetPosition++;

            }
        } else if (adjustedY < 0){
            targetPosition = 0;
        }
        return targetPosition;
    }

    private int findPositionAt(int x, int y) {
        // 调整从第一个范围开始
        if((y < 0)) {
            int adjustedPosition = findPositionAt(x, y+dragItemHeight);
            if(adjustedPosition > 0) {
                return adjustedPosition-1;
            }
        }
        final Rect r = hitRect;
        // 查找范围内的子控件，即此时拖拽到的item范围如果在ListView范围内，则会找到item
        for (int childCnt = getChildCount()-1; childCnt >= 0;childCnt--) {
            getChildAt(childCnt).getHitRect(r);
            if(r.contains(x, y) ){
                return getFirstVisiblePosition() + childCnt;
            }
        }

        return AdapterView.INVALID_POSITION;
    }
    /**
     * A single reused Rect avoids allocating one per probe.
     */
    final private Rect hitRect =new Rect();
    private int getTextHeight(TextView v) {
        // Compound padding plus the top of the line after the last one gives the full laid-out
        // text height, so the TextView must already have a layout.
        int cp = v.getCompoundPaddingTop() + v.getCompoundPaddingBottom();
        Layout layout = v.getLayout();
        return cp + layout.getLineTop(v.getLineCount());
    }
    private void adjustChildHeights() {
        // Child index of the hovered slot; it is shifted by one when hovering below the source,
        // because the source row still occupies a child above.
        int actualPosition = hoverPosition - getFirstVisiblePosition(); // 当前拖拽所在的实际位置

        if ( hoverPosition > srcPosition) {
            actualPosition++;
        }

        int headers = getHeaderViewsCount();

        final View srcView = getChildAt(srcPosition - getFirstVisiblePosition()); // 获取拖拽源item的view对象
        for (int child = 0; ; child++) {
            View v = getChildAt(child);
            if (v == null) {
                return;
            }

            // Every child row must contain a phrase_content TextView, since its text height is
            // added to the gap size.
            TextView tv = (TextView) v.findViewById(R.id.phrase_content);
            contentHeight = getTextHeight(tv);

            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Rows that match no case below stay wrap-content but invisible; this is how the
            // source row disappears while it still hovers over its own slot.
            int visibility = View.INVISIBLE;
            // When hovering inside the header area, the first row after the headers expands to
            // open the gap at the top.
            if (hoverPosition < headers && child == headers) {      // 表头
                if (!v.equals(srcView)) {
                    height = dragItemHeight + contentHeight;
                    visibility = View.VISIBLE;
                }
            }
            else if (v.equals(srcView)) {   // 拖拽源的View
                // Once moved away, the source row collapses to 1 pixel instead of vanishing,
                // unless it is the last item.
                if ( (hoverPosition != srcPosition) && (getPositionForView(v) != (getCount()-1)) ) {
                    height = 1;         // 设置成一个单位
                    visibility = View.VISIBLE;
                }
            }
            else if ( child == actualPosition) {     // 当前拖动所在的实际位置
                // The hovered row grows by the dragged row's height to open the gap, except inside
                // headers or on the last item.
                if ( (hoverPosition >= headers ) && (hoverPosition < (getCount()-1)) ) {
                    height = contentHeight + dragItemHeight;
                }
                visibility = View.VISIBLE;
            }
            else {
                visibility = View.VISIBLE;
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // The row's params are changed in place and set again so the list lays the row out
            // anew.
            params.height = height;
            v.setLayoutParams(params);
            v.setVisibility(visibility);
        }
    }

    private void restoreLayout(boolean visible) {
        for (int child = 0; ; child++) {
            if (getChildAt(child) == null) {
                if (visible) {
                    // Resetting the adapter rebuilds every row with default heights and
                    // visibility, and the saved first position and top offset restore the scroll.
                    int firstPos = getFirstVisiblePosition();
                    View first = getChildAt(0);
                    int top = first.getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(firstPos, top);
                }
                layoutChildren();//force children to be recreated where needed
                if (getChildAt(child) == null) {
                    return;
                }
            }
        }
    }

    private void updateDragPosition(int x, int y){
        if (dragView != null) {
            windowParams.alpha = DRAG_ALPHA;
            // Only y follows the finger; the image keeps the x set in startDrag. For example, y
            // 300, offset 20 and screen offset 200 place it at 480.
            windowParams.y = y - touchOffsetY + touchOffsetRawY;
            windowManager.updateViewLayout(dragView, windowParams);
        }

        // Probes at x 0, so the row is found by height alone.
        int cur_position = pointToPosition(0, y);  // 如果没有得到item，则直接返回-1
        if ( cur_position != AdapterView.INVALID_POSITION) {// 如果得到所在Item，替换对应的position
            dropPosition= cur_position;
        }
    }
    public void setDropViewListener(DropListener l){
        dropListener = l;
    }
    public interface DropListener {
        void onDrop(int from, int to);
    }
}
