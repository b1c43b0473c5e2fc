/*
 * Base for list-style controls that keep two ordered lists: rect items pairing a text with a
 * FloatRect, and state items pairing a text with a state string. The rect list's size is reported
 * as the column count and the state list's size as the row count, and subclasses read entries by
 * index through textAt and rectAt.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.layout.grid.SkinPanel;
import com.tencent.qqpinyin.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ControlListData extends CtrlData implements SkinPanel {
    private List<RectItem> rectItems = new ArrayList<RectItem>();
    private List<StateItem> stateItems = new ArrayList<StateItem>();
	private boolean scrollable = false;

    public static final class RectItem {
        public String text;
        public FloatRect rect;
    }

    public static final class StateItem {
        public String text;
        public String state;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (RectItem rectItem : rectItems) {
            sb.append("text >> " + rectItem.text + " ######### rect >> " + rectItem.rect);
            sb.append("\n");
        }

        for (StateItem stateItem : stateItems) {
            sb.append("text >> " + stateItem.text + " ######### state >> " + stateItem.state);
            sb.append("\n");
        }

        sb.append(super.toString());
        return sb.toString();
    }

    public final void addRectItem(RectItem rectItem) {
        // Text made of a backslash, "c", an underscore and a number becomes one character: the
        // part after the three-character prefix goes through AppUtils.decodeIntOrZero and the int
        // is cast to char. Any other text is kept as given.
        if (!TextUtils.isEmpty(rectItem.text) && rectItem.text.startsWith("\\c_")) {
            rectItem.text = String.valueOf((char) AppUtils.decodeIntOrZero(rectItem.text.substring(3)));
        }
        this.rectItems.add(rectItem);
    }

    public final void addStateItem(StateItem stateItem) {
        this.stateItems.add(stateItem);
    }

    public final RectItem getRectItem(int index) {
        return rectItems.get(index);
    }

    @Override
    public final List<StateItem> getChildren() {
		// Hands out the live list, so items a caller adds show up in getRowCount.
		return this.stateItems;
	}
	
    @Override
    public final int getRowCount() {
		return this.stateItems.size();
	}
	
    @Override
    public final int getColumnCount() {
		return this.rectItems.size();
	}

    protected final String textAt(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside 0 to size-1; the null
        // branch only covers a null item that was added to the list.
        RectItem rect = getRectItem(index);
        return rect == null ? "" : rect.text;
    }

    protected final FloatRect rectAt(int index) {
        RectItem rect = getRectItem(index);
        // Builds a new FloatRect from the stored rect on each call; a null item yields a rect of
        // four zeros.
        return rect == null ? new FloatRect(0.0f, 0.0f, 0.0f, 0.0f) : new FloatRect(rect.rect);
    }

	@Override
	public boolean isScrollable() {
		return this.scrollable;
	}

}
