/*
 * Renders toolbar items in a grid from a list the caller passes in, which the adapter then edits
 * in place through addItem, remove and setListDate. Each cell shows an item's title with its icon,
 * from DragAdapter.loadIcon, drawn above the text, and the delete icon is hidden in every cell.
 * Two pieces of state hide cells: isVisible set to false hides the last position, and
 * remove_position hides one cell until remove() drops it. Call setRemove(position) before
 * remove(), because remove() deletes whatever index remove_position holds.
 */
package com.tencent.qqpinyin.toolbar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.toolbar.items.ToolBarItem;

import java.util.List;
import java.util.ListIterator;

/**
 * Grid adapter over a list shared with the caller. addItem keeps that list in ascending id order.
 */
public class OtherAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    public List<ToolBarItem> toolbarList;
    /**
     * When false, getView hides the cell at the last position. setVisible does not refresh the
     * grid, so the caller must notify for the change to show.
     */
    boolean isVisible = true;
    /**
     * -1 means no cell is hidden. setRemove sets it and remove() resets it to -1.
     */
    public int remove_position = -1;

    public OtherAdapter(Context ctx, List<ToolBarItem> toolbarList) {
        this.toolbarList = toolbarList;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return toolbarList == null ? 0 : toolbarList.size();
    }

    @Override
    public ToolBarItem getItem(int position) {
        // A null or empty list gives null. Otherwise an index out of range throws from list.get,
        // and getView would then fail on item.title.
        if (toolbarList != null && toolbarList.size() != 0) {
            return toolbarList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_toolbar_grid, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text_item);
            holder.deleteIcon = convertView.findViewById(R.id.icon_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, including recycled views, not only on first inflation.
        AutoLayoutResolver.applyScaled(convertView);
        ToolBarItem item = getItem(position);
        holder.text.setText(item.title);
        holder.text.setCompoundDrawablesWithIntrinsicBounds(null, DragAdapter.loadIcon(item), null, null);
        // The last-position check comes first, so while isVisible is false the last cell stays
        // hidden even if remove_position points elsewhere.
        if (!isVisible && position == toolbarList.size() - 1) {
            holder.text.setText("");
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            convertView.setVisibility(View.GONE);
        } else if (remove_position == position) {
            holder.text.setText("");
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            convertView.setVisibility(View.GONE);
        } else {
            // A recycled convertView may have been set GONE for another position, so visible cells
            // must restore VISIBLE here.
            convertView.setVisibility(View.VISIBLE);
        }
        holder.deleteIcon.setVisibility(View.GONE);
        return convertView;
    }

    public List<ToolBarItem> getToolbarList() {
        return toolbarList;
    }

    public int addItem(final ToolBarItem item) {
        // The returned index is only correct if the list is already in ascending id order, because
        // insertValueToList stops at the first id that is equal or greater.
        int index = insertValueToList(toolbarList, item);
        notifyDataSetChanged();
        return index;
    }

    /**
     * Inserts before the first item whose id is equal or greater, otherwise appends, and returns
     * the new item's index. set swaps the new item into that slot, then add puts the old one right
     * after it. For example, ids 2,5 plus 4 give 2,4,5 and return 1.
     */
    private static int insertValueToList(List<ToolBarItem> toolbarList2, ToolBarItem item) {
        boolean inserted = false;
        int index = -1;
        ListIterator<ToolBarItem> iterator = toolbarList2.listIterator();
        while (iterator.hasNext()) {
            ToolBarItem next = iterator.next();
            if (next.id >= item.id) {
                iterator.set(item);
                index = iterator.previousIndex();
                iterator.add(next);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            iterator.add(item);
            index = iterator.previousIndex();
        }
        return index;
    }

    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    public void remove() {
        try {
            // With remove_position at -1 or out of range, remove(int) throws
            // IndexOutOfBoundsException. The exception is caught and printed, and the position is
            // still reset and the grid refreshed.
            toolbarList.remove(remove_position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        remove_position = -1;
        notifyDataSetChanged();
    }

    public void setListDate(List<ToolBarItem> list) {
        // The contents are replaced in place, so the list object shared with the caller stays the
        // same. No notifyDataSetChanged is called here.
        toolbarList.clear();
        toolbarList.addAll(list);
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public final static class ViewHolder {
        public TextView text;
        public View deleteIcon;
    }
}
