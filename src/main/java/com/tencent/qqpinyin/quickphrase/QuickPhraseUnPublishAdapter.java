/*
 * Binds a list of unpublished quick-phrase groups to shadowed cards and manages an edit mode in
 * which items can be checked, bulk-selected, removed and reordered. Each PhraseData holds its own
 * editable and checked flags, and the adapter keeps checkCount in step with them by hand. So every
 * method that changes checked also adjusts the count before calling notifyDataSetChanged.
 * deleteSelect moves checked items from the data list into mDeleteList, which is emptied only when
 * edit mode is switched off. getSortList writes each item's position into its sort value.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.widget.AutoShadowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickPhraseUnPublishAdapter extends QuickAdapter<PhraseData> {
    private boolean isEditMode = false;
    List<PhraseData> mDeleteList = new ArrayList<>();
    /**
     * Must equal the number of items with checked set, because isSelectedAll compares it with the
     * item count.
     */
    private int checkCount = 0;
    private int mSize4 = AutoLayoutResolver.scaleHeight(4.0F);
    /**
     * Scaled once at construction and reused for every card's shadow and corner radius.
     */
    private int mSize10 = AutoLayoutResolver.scaleHeight(10.0F);

    public QuickPhraseUnPublishAdapter(Context context, int layoutResId, List<PhraseData> data) {
        super(context, layoutResId, data);
    }


    public void setData(List<PhraseData> data) {
        // Resets only the mode and the count; the editable and checked flags on the new items are
        // kept as given.
        isEditMode = false;
        checkCount = 0;
        replaceAll(data);
    }

    int getCheckCount() {
        return checkCount;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean checked) {
        setEditMode(checked, -1);
    }

    /**
     * Every item gets editable equal to checked, and only the item at pos is checked, so the count
     * ends at 0 or 1. For example, pos 2 in five items leaves item 2 checked and checkCount 1. The
     * -1 passed by setEditMode(boolean) unchecks every item.
     */
    public void setEditMode(boolean checked, int pos) {
        checkCount = 0;
        this.isEditMode = checked;
        List<PhraseData> datas = getData();
        if (CollectionUtils.isNotEmpty(datas)) {
            int i = 0;
            for (PhraseData data : datas) {
                data.editable = checked;
                if (i == pos) {
                    data.checked = true;
                    checkCount++;
                } else {
                    data.checked = false;
                }
                i++;
            }
        }
        notifyDataSetChanged();
        // Only leaving edit mode discards the pending delete list.
        if (!checked) {
            mDeleteList.clear();
        }
    }

    public void setChecked(int pos) {
        List<PhraseData> datas = getData();
        if (CollectionUtils.isNotEmpty(datas)) {
            int i = 0;
            for (PhraseData data : datas) {
                if (i == pos) {
                    // Toggles one item and moves the count by one. An out-of-range pos changes
                    // nothing but still refreshes the list.
                    data.checked = !data.checked;
                    if (data.checked) {
                        checkCount++;
                    } else {
                        checkCount--;
                    }
                }
                i++;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelectedAll() {
        // An empty list with a zero count also counts as all selected.
        return getCheckCount() == getCount();
    }

    public void selectAll() {
        List<PhraseData> datas = getData();
        if (CollectionUtils.isNotEmpty(datas)) {
            for (PhraseData data : datas) {
                data.editable = true;
                data.checked = true;
            }
        }
        // The count is set straight to the list size, since every item is now checked.
        checkCount = CollectionUtils.size(datas);
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        List<PhraseData> datas = getData();
        if (CollectionUtils.isNotEmpty(datas)) {
            for (PhraseData data : datas) {
                data.editable = true;
                data.checked = false;
            }
        }
        checkCount = 0;
        notifyDataSetChanged();
    }

    public void deleteSelect() {
        if (CollectionUtils.isNotEmpty(data)) {
            // Removing through the iterator keeps the walk valid while items are dropped.
            for (Iterator<PhraseData> iterator = data.iterator(); iterator.hasNext(); ) {
                PhraseData phraseData = iterator.next();
                if (phraseData.checked) {
                    // Removed items build up here across calls until edit mode is switched off.
                    mDeleteList.add(phraseData);
                    iterator.remove();
                }
            }
        }
        checkCount = 0;
        notifyDataSetChanged();
    }

    public List<PhraseData> getDeleteList() {
        // Returns the adapter's own list, so callers see later additions and the clear.
        return mDeleteList;
    }

    public List<PhraseData> getSortList() {
        List<PhraseData> datas = getData();
        if (CollectionUtils.isNotEmpty(datas)) {
            int sort = 0;
            for (PhraseData data : datas) {
                // Sort values follow the current display order from 0, so items A, B, C get 0, 1,
                // 2.
                data.setSort(sort);
                sort++;
            }
        }
        return datas;
    }

    @Override
    protected void convert(AdapterHelper helper, PhraseData item, int position) {
        View root = helper.getConvertView();
        AutoLayoutResolver.applyScaled(root);
        // The item layout's root must be an AutoShadowLayout, or this cast throws.
        AutoShadowLayout alShadow = (AutoShadowLayout) root;
        alShadow.setShadowRadius(mSize10);
        alShadow.setShadowAngle(90.0F);
        alShadow.setShadowColor(0x193C4048);
        alShadow.setInvalidateEachTime(false);
        alShadow.setShadowDistance(mSize4);

        GradientDrawable background = DrawableFactory.createRoundedRectWithStroke(Color.WHITE, mSize10, 0x66969CA6, 1);
        GradientDrawable pressed = DrawableFactory.createRoundedRectWithStroke(0xFFE3E4E8, mSize10, 0x66969CA6, 1);
        // The selected state reuses the normal drawable, so only pressing changes the look.
        GradientDrawable selected = background;
        helper.setBackground(R.id.text_container, DrawableFactory.createPressedEnabledSelector(background, pressed, selected));
        helper.setText(R.id.text, item.getName());

        TextView sub_title = (TextView) helper.getView(R.id.sub_title);
        CheckBox box = (CheckBox) helper.getView(R.id.check);
        // The subtitle previews the group's first child phrase, or is blank for an empty group.
        if (item.getChildCount() > 0) {
            String content = item.getChild(0).getName();
            sub_title.setText(content);
        } else {
            sub_title.setText("");
        }
        ImageView handle = (ImageView) helper.getView(R.id.drag_handle);
        // The check box and drag handle appear only in edit mode, and the box's state is set only
        // while it is visible.
        if (item.editable) {
            box.setChecked(item.checked);
            box.setVisibility(View.VISIBLE);
            handle.setVisibility(View.VISIBLE);
        } else {
            box.setVisibility(View.GONE);
            handle.setVisibility(View.GONE);
        }
    }
}
