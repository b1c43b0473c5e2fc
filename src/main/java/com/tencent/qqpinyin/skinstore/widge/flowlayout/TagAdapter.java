package com.tencent.qqpinyin.skinstore.widge.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout from a list of items. notifyDataChanged rebuilds the
 * layout's views after the list changed.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Whether the tag at position shows as selected; the layout marks its view so. None is by
     * default.
     */
    public boolean isSelected(int position, T item) {
        return false;
    }

    /**
     * Empties the item list and rebuilds the attached layout without tags.
     */
    public void clear() {
        data.clear();
        notifyDataChanged();
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }

    public void notifyDataChanged() {
        if (layout != null) {
            layout.rebuild();
        }
    }
}
