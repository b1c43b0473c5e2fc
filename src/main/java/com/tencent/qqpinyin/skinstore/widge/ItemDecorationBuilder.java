package com.tencent.qqpinyin.skinstore.widge;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the items of a linear list, across (horizontal) or down (vertical); with
 * includeEdge also before the first and after the last item. Set up with create() and the
 * setters; build() hands back the decoration.
 */
public class ItemDecorationBuilder extends RecyclerView.ItemDecoration {

    private int orientation = LinearLayoutManager.VERTICAL;
    private int spacing;
    private boolean includeEdge;

    public static ItemDecorationBuilder create() {
        return new ItemDecorationBuilder();
    }

    public ItemDecorationBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public ItemDecorationBuilder setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public ItemDecorationBuilder setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
        return this;
    }

    public ItemDecorationBuilder build() {
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        int before = position == 0 ? (includeEdge ? spacing : 0) : spacing;
        int after = position == count - 1 && includeEdge ? spacing : 0;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
