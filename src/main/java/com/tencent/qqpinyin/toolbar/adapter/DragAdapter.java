package com.tencent.qqpinyin.toolbar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.toolbar.items.ToolBarItem;

import java.io.File;
import java.util.List;

/**
 * Adapter of the selected toolbar items, in toolbar order. The user reorders them by dragging
 * (DragGridView calls exchange); each change of the order is reported to the callback.
 */
public class DragAdapter extends BaseAdapter {

    public interface Callback {
        void onChanged();
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<ToolBarItem> toolbarList;
    private final Callback callback;
    private boolean isVisible = true;
    private int removePosition = -1;
    private int hiddenPosition = -1;

    public DragAdapter(Context context, List<ToolBarItem> toolbarList, Callback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.toolbarList = toolbarList;
        this.callback = callback;
    }

    /**
     * The item's icon, read from the current skin's folder, or null when the skin has none.
     */
    static Drawable loadIcon(ToolBarItem item) {
        SkinInfo skin = SkinManager.getInstance().getSelectedSkin();
        if (skin == null || skin.skinPath == null || item.iconName == null) {
            return null;
        }
        File file = new File(new File(skin.skinPath).getParentFile(), item.iconName);
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    @Override
    public int getCount() {
        return toolbarList == null ? 0 : toolbarList.size();
    }

    @Override
    public ToolBarItem getItem(int position) {
        return toolbarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_toolbar_grid, parent, false);
        TextView text = (TextView) view.findViewById(R.id.text_item);
        View deleteIcon = view.findViewById(R.id.icon_delete);
        ToolBarItem item = getItem(position);
        // The last item is hidden while it flies in; the removed and the dragged cells stay
        // empty until the move ends.
        boolean hidden = (!isVisible && position == toolbarList.size() - 1)
                || position == removePosition || position == hiddenPosition;
        if (hidden) {
            text.setText("");
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            view.setVisibility(View.INVISIBLE);
            deleteIcon.setVisibility(View.GONE);
        } else {
            text.setText(item.title);
            text.setCompoundDrawablesWithIntrinsicBounds(null, loadIcon(item), null, null);
            view.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public List<ToolBarItem> getToolbarList() {
        return toolbarList;
    }

    public void addItem(ToolBarItem item) {
        toolbarList.add(item);
        notifyDataSetChanged();
        callback.onChanged();
    }

    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    /**
     * Takes out the item marked by setRemove.
     */
    public void remove() {
        if (removePosition >= 0 && removePosition < toolbarList.size()) {
            toolbarList.remove(removePosition);
            callback.onChanged();
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Leaves the cell at position empty while its item is dragged; -1 shows all cells.
     */
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Moves the item at from to to, shifting the ones between.
     */
    public void exchange(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= toolbarList.size()
                || to >= toolbarList.size()) {
            return;
        }
        ToolBarItem item = toolbarList.remove(from);
        toolbarList.add(to, item);
        if (hiddenPosition == from) {
            hiddenPosition = to;
        }
        notifyDataSetChanged();
        callback.onChanged();
    }
}
