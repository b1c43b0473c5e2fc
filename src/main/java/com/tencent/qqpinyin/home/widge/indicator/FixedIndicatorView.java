/*
 * Builds tab views from an ItemAdapter into a horizontal row, each with an equal share of the
 * width, and sends every tap through one shared click listener. rebuild runs on each setAdapter
 * and setCenterView call. It removes all children, re-adds them and offers the previous tab views
 * to the adapter for reuse. It then reselects the previous selection if it is still in range, else
 * the first tab. Selection lives in currentItem and preSelectItem and is shown through setSelected
 * on the tab views.
 */
package com.tencent.qqpinyin.home.widge.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs sharing one row equally, with an optional center view (not a tab) placed between the first
 * and second half of the tabs.
 */
public class FixedIndicatorView extends LinearLayout implements IndicatorView {

    private ItemAdapter adapter;
    private final List<View> itemViews = new ArrayList<>();
    private View centerView;
    /**
     * -1 means no tab is selected yet.
     */
    private int currentItem = -1;
    private int preSelectItem = -1;
    private boolean itemClickable = true;
    private OnItemSelectListener selectListener;
    private OnItemClickListener clickListener;

    private final OnClickListener itemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The centre view is not in itemViews, so only tab views get a position of 0 or more.
            int position = itemViews.indexOf(v);
            if (!itemClickable || position < 0) {
                return;
            }
            // A click listener that returns true consumes the tap; no tab is selected and the
            // select listener is not told.
            if (clickListener != null && clickListener.onItemClick(v, position)) {
                return;
            }
            // Taken before setCurrentItem overwrites it. Tapping the tab already selected still
            // reaches the select listener, with pre equal to position.
            int pre = currentItem;
            setCurrentItem(position, true);
            if (selectListener != null) {
                selectListener.onItemSelected(v, position, pre);
            }
        }
    };

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setCenterView(View view) {
        this.centerView = view;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        // Copies the previous tab views, so the adapter can reuse the view at the same position as
        // its convertView.
        List<View> old = new ArrayList<>(itemViews);
        itemViews.clear();
        for (int i = 0; i < count; i++) {
            // The centre view goes before tab index (count+1)/2. With 4 tabs that is before index
            // 2, giving two tabs on each side; with 5 tabs it is before index 3, giving three on
            // the left and two on the right.
            if (centerView != null && i == (count + 1) / 2) {
                addCenterView();
            }
            View item = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            // A view returned by the adapter may still belong to another parent, and addView would
            // fail unless it is detached first.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            item.setOnClickListener(itemClick);
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(item, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            itemViews.add(item);
        }
        // With 0 or 1 tabs the loop never reaches the midpoint index, so the centre view is
        // appended at the end.
        if (centerView != null && count < 2) {
            addCenterView();
        }
        if (count > 0) {
            int select = currentItem < 0 || currentItem >= count ? 0 : currentItem;
            // Resetting to -1 stops setCurrentItem from skipping an unchanged index, so the
            // selected state is applied to the new views.
            currentItem = -1;
            setCurrentItem(select, false);
        }
    }

    private void addCenterView() {
        if (centerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) centerView.getParent()).removeView(centerView);
        }
        ViewGroup.LayoutParams lp = centerView.getLayoutParams();
        // generateLayoutParams converts the view's own params into LinearLayout params.
        addView(centerView, lp == null ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) : generateLayoutParams(lp));
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // Ignores an out-of-range index or the index already selected; preSelectItem changes only
        // on a real change.
        if (item < 0 || item >= itemViews.size() || item == currentItem) {
            return;
        }
        preSelectItem = currentItem;
        currentItem = item;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(i == item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public void setItemClickable(boolean clickable) {
        this.itemClickable = clickable;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setOnIndicatorItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /** Fixed tabs have no bar that follows the pager; selection changes in setCurrentItem. */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
