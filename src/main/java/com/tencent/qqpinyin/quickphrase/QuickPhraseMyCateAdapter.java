/*
 * Backs a list of the user's phrase categories with two parallel lists: the Category rows and a
 * checked flag for each row. setData, setEditMode, move and deleteSelect keep the two lists the
 * same length and in the same order. In edit mode each row shows a checkbox and a drag handle.
 * onCheckClick and the select-all methods update the flags and a running checked count, which
 * isSelectedAll compares with getCount. getView binds each row's name, feature and a rounded logo
 * loaded through Glide, while TagClickListener decodes "index:subIndex" view tags and either
 * replays a row click on the list set by setListView or forwards to the sub-item listener.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.quickphrase.category.Category;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickPhraseMyCateAdapter extends BaseAdapter {

    // Checkbox集合
    private ArrayList<Boolean> mSelectList = new ArrayList<Boolean>();
    // 数据集合
    private List<Category> mDataList = new ArrayList<Category>();

    /**
     * List view showing these rows; TagClickListener reads its visible range, so setListView must
     * be called before a parent-row tag is clicked.
     */
    private AbsListView mListView;
    private Context mContext;

    private OnCheckListener mCheckListener;
    private OnSubItemClickListener mSubItemListener;
    private LayoutInflater mInflater;
    private boolean isEditMode = false;

    /**
     * Running count of checked rows, adjusted step by step rather than recounted from mSelectList;
     * onCheckClickSelected sets it straight to 1.
     */
    private int checkCount;
    /**
     * Ten units scaled by AutoLayoutResolver, passed as the first argument of every
     * RoundedBorderTransformation in getView.
     */
    private int mSize10;
    private int mPressColor;

    /**
     * Copies the caller's rows into the adapter's own list and starts every row unchecked, one
     * flag per row.
     */
    QuickPhraseMyCateAdapter(Context context, List<Category> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList.clear();
        mDataList.addAll(list);
        int size = mDataList.size();
        mSelectList.clear();
        checkCount = 0;
        for (int i = 0; i < size; i++) {
            mSelectList.add(false);
        }
        // Composites a 0x1a-alpha black over white, giving the opaque light grey used as the
        // pressed colour of each row background.
        mPressColor = ColorUtils.compositeColors(0x1a000000, Color.WHITE);
        mSize10 = AutoLayoutResolver.scaleHeight(10.0F);
    }

    /**
     * Stays -1 when no row has focus; reset to -1 by each tag click and by setEditMode.
     */
    private int focusPosition = -1;
    private TagClickListener mTagClickListener = new TagClickListener();

    private class TagClickListener implements View.OnClickListener {
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (tag == null) return;
            focusPosition = -1;

            // Tags read "row:sub", e.g. "3:-1" is row 3 itself and "3:2" is sub-item 2 of row 3; a
            // tag without a colon or with non-numeric parts throws here.
            String[] tagData = tag.split(":");
            int subIndex = Integer.parseInt(tagData[1]);
            int mIndex = Integer.parseInt(tagData[0]);// 所在位置
            if (subIndex == -1) {
                // 父item
                int start = mListView.getFirstVisiblePosition();
                int end = mListView.getLastVisiblePosition();
                int totalChild = mListView.getChildCount();
                // Only visible rows have child views, so the row index minus the first visible
                // position gives the child index, e.g. first visible 5 and row 7 gives child 2.
                if (mIndex >= start && mIndex <= end) {
                    int i = mIndex - start;
                    if (i < totalChild && i >= 0) {
                        // The id passed is the row position, because getView sets each row view's
                        // id to its position.
                        mListView.performItemClick(mListView.getChildAt(i), mIndex,
                                mListView.getChildAt(i).getId());
                    }
                }
            } else {
                // 子item
                if (mSubItemListener != null) {
                    mSubItemListener.onSubItemClick(mIndex, subIndex);
                }
            }
        }
    }

    /**
     * Toggles the checkbox inside the given row view and mirrors the new state into mSelectList,
     * moving checkCount by one; it neither redraws nor notifies mCheckListener.
     */
    public void onCheckClick(int position, View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
        checkBox.toggle();
        mSelectList.set(position, checkBox.isChecked());

        if (checkBox.isChecked()) {
            checkCount++;
        } else {
            checkCount--;
        }
    }

    /**
     * Forces this row checked and sets the count to 1 as if it were the only checked row; other
     * rows' flags are left as they are.
     */
    public void onCheckClickSelected(int position, View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
        checkBox.setChecked(true);
        mSelectList.set(position, true);
        checkCount = 1;
    }

    /**
     * Replacing the data clears every check, because flags are tied to row positions.
     */
    public void setData(List<Category> data) {
        mDataList.clear();
        mDataList.addAll(data);
        int size = mDataList.size();
        mSelectList.clear();
        checkCount = 0;
        for (int i = 0; i < size; i++) {
            mSelectList.add(false);
        }
        notifyDataSetChanged();
    }

    public void setListView(AbsListView listView) {
        mListView = listView;
    }

    int getCheckCount() {
        return checkCount;
    }

    void setOnCheckListener(OnCheckListener listener) {
        mCheckListener = listener;
    }

    void setOnSubItemClickListener(OnSubItemClickListener listener) {
        mSubItemListener = listener;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Both entering and leaving edit mode clear all checks and focus, then redraw so the
     * checkboxes and drag handles appear or hide.
     */
    void setEditMode(boolean editMode) {
        isEditMode = editMode;
        int size = mDataList.size();
        mSelectList.clear();
        for (int i = 0; i < size; i++) {
            mSelectList.add(false);
        }
        checkCount = 0;
        focusPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Walks rows and flags in step and returns the checked rows in list order; it stops at the end
     * of the shorter list.
     */
    List<Category> getSelectData() {
        List<Category> selectList = new ArrayList<Category>();
        Iterator<Category> iterator1 = mDataList.iterator();
        Iterator<Boolean> iterator2 = mSelectList.iterator();

        while (iterator2.hasNext() && iterator1.hasNext()) {
            Boolean isChoose = iterator2.next();
            Category key = iterator1.next();
            if (isChoose) {
                selectList.add(key);
            }
        }
        return selectList;
    }

    public List<Category> getData() {
        return mDataList;
    }

    /**
     * Returns the adapter's own flag list, so changes made through it skip checkCount and any
     * redraw.
     */
    public List<Boolean> getSelectBooleanList() {
        return mSelectList;
    }

    public boolean isSelectedAll() {
        // The count > 0 test keeps an empty list from counting as all selected, since 0 == 0.
        return getCheckCount() > 0 && getCheckCount() == getCount();
    }

    public void selectAll() {
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            mSelectList.set(i, true);
        }
        checkCount = size;
        notifyDataSetChanged();
        if (mCheckListener != null) {
            // Position -1 tells the listener that the whole selection changed, not one row.
            mCheckListener.onSelectionChanged(-1, mSelectList);
        }
    }

    public void cancelSelectAll() {
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            mSelectList.set(i, false);
        }
        checkCount = 0;
        notifyDataSetChanged();
        if (mCheckListener != null) {
            mCheckListener.onSelectionChanged(-1, mSelectList);
        }
    }

    /**
     * Removes through both iterators together so rows and flags stay aligned, e.g. flags [T,F,T]
     * over [A,B,C] return [A,C] and leave [B] with [F]; the listener hears of it before the
     * redraw.
     */
    List<Category> deleteSelect() {
        List<Category> selectList = new ArrayList<Category>();
        Iterator<Category> iterator1 = mDataList.iterator();
        Iterator<Boolean> iterator2 = mSelectList.iterator();
        while (iterator2.hasNext() && iterator1.hasNext()) {
            Boolean isChoose = iterator2.next();
            Category key = iterator1.next();
            if (isChoose) {
                selectList.add(key);
                iterator1.remove();
                iterator2.remove();
            }
        }
        checkCount = 0;
        if (mCheckListener != null) {
            mCheckListener.onSelectionChanged(-1, mSelectList);
        }
        notifyDataSetChanged();
        return selectList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever move or deleteSelect shifts rows.
        return position;
    }

    int getFocusPosition() {
        return focusPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row view gets its holder and pressed-state background once; recycled views reuse
        // both through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.quick_phrase_my_cate_list_item, parent, false);
            AutoLayoutResolver.applyScaled(convertView);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
            DeprecatedViewHelper.setBackground(convertView, DrawableFactory.createColorSelector(Color.WHITE, mPressColor, 0.0F));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reassigned on every bind because recycled views come back at new positions.
        convertView.setId(position);
        // A row without a logo loads the loading drawable itself through the same rounded-border
        // transformation.
        if (TextUtils.isEmpty(mDataList.get(position).logo)) {
            Glide.with(mContext).load(Integer.valueOf(R.drawable.picture_loading_round))
                    .transform(new RoundedBorderTransformation(mSize10, 0x33000000, 1.0F))
                    .placeholder(R.drawable.picture_loading_round)
                    .error(R.drawable.picture_loading_round)
                    .into(holder.image);
        } else {
            Glide.with(mContext).load(mDataList.get(position).logo)
                    .transform(new RoundedBorderTransformation(mSize10, 0x33000000, 1.0F))
                    .placeholder(R.drawable.picture_loading_round)
                    .error(R.drawable.picture_loading_round)
                    .into(holder.image);
        }
        holder.title.setText(mDataList.get(position).name);
        holder.subTitle.setText(mDataList.get(position).feature);
        // Checkbox state is rebound only in edit mode; outside it the checkbox is hidden.
        if (isEditMode) {
            holder.checkBox.setChecked(mSelectList.get(position));
            holder.dragHandle.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.dragHandle.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The target index is taken after removal, e.g. [A,B,C] with move(0,2) becomes [B,C] then
     * [B,C,A]; the row's flag moves the same way and checkCount is unchanged.
     */
    public void move(int from, int to){
        Category toKey = (Category) getItem(from);
        mDataList.remove(from);
        mDataList.add(to, toKey);

        Boolean selected = mSelectList.get(from);
        mSelectList.remove(from);
        mSelectList.add(to, selected);
        notifyDataSetChanged();
    }

    /**
     * Every call shown passes -1 as position together with the full flag list.
     */
    interface OnCheckListener {

        void onSelectionChanged(int position, List checkedList);

    }

    class ViewHolder {
        TextView title;
        ImageView dragHandle;
        TextView subTitle;
        CheckBox checkBox;
        ImageView image;
    }

    interface OnSubItemClickListener {

        void onSubItemClick(int mIndex, int subIndex);
    }

}
