/*
 * Shows eight colorful keyboard-background styles in a grid and reports the tapped one to the
 * hosting SkinDiyView. Each preview is drawn by KeyboardBgConfig.createButtonDrawable from a
 * two-color array; the array starts as the field's values and can be replaced through setColors.
 * The checked index is kept in selectedIndex and saved across recreation under "position", so
 * rebuilt items keep the same style checked.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.ColorfulStyleItem;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.SkinDiyView;
import com.tencent.qqpinyin.skinstore.keyboard.KeyboardBgConfig;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

import java.util.ArrayList;
import java.util.List;

public class SkinDIYColorBgFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private QuickAdapter<ColorfulStyleItem> adapter;

    private GridView gridView;

    /**
     * The hosting activity, cast in onAttach; it receives the chosen style id.
     */
    private SkinDiyView listener;
    /**
     * Defaults to 0, so the first style is checked when nothing was saved.
     */
    private int selectedIndex;
    /**
     * Ordered top color then bottom color, the same order setColors uses.
     */
    private int[] colors = new int[] {0xff2ce6ab, 0xffffe200};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SkinDiyView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("position", selectedIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_diy_color_bg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) $(view, R.id.gv_diy_color_bg);
        AutoLayoutResolver.applyAdaptive(gridView, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Items are built before the adapter, with the restored selectedIndex marking the checked
        // entry.
        List<ColorfulStyleItem> items = buildStyleItems(activity, colors, selectedIndex);

        adapter = new QuickAdapter<ColorfulStyleItem>(activity, R.layout.item_diy_color_key, items) {
            @Override
            protected void convert(AdapterHelper helper, ColorfulStyleItem styleItem, int position) {
                bindItem(helper, styleItem, position);
            }

            protected void bindItem(AdapterHelper helper, ColorfulStyleItem item, int position) {
                AutoLayoutResolver.applyAdaptive(helper.getConvertView(), false);
                helper.setImageDrawable(R.id.iv_color_key_style, item.drawable);
                helper.setVisible(R.id.iv_color_key_checked, item.checked);
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ColorfulStyleItem item = (ColorfulStyleItem) adapterView.getAdapter().getItem(position);
        if (item != null) {
            // Tapping the checked style does nothing, including its statistics.
            if (item.checked) return;

            ThemeStatistics.getInstance().recordColorBgShow(String.valueOf(position), item.name);

            this.selectedIndex = position;
            for (ColorfulStyleItem styleItem : adapter.getData()) {
                // Checks by id; since buildStyleItems sets each id to its index, this matches
                // checking by position.
                styleItem.checked = styleItem.id == item.id;
            }
            adapter.notifyDataSetChanged();

            listener.setDiyColorBgStyle(item.id);
        }
    }

    /**
     * Rebuilds all eight previews with the new colors while keeping the current selection. It
     * needs the adapter, so it must only be called after onActivityCreated.
     */
    public void setColors(int topColor, int bottomColor) {
        int[] colors = new int[] {topColor, bottomColor};
        List<ColorfulStyleItem> items = buildStyleItems(getActivity(), colors, selectedIndex);
        adapter.replaceAll(items);
    }

    /**
     * Creates one item per index 0 to 7, each with id i, name names[i] and checked set only for
     * selectedIndex. The name array must hold at least eight entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private List<ColorfulStyleItem> buildStyleItems(Context context, int[] colors, int selectedIndex) {
        List<ColorfulStyleItem> items = new ArrayList<>();

        String[] names = context.getResources().getStringArray(R.array.colorful_bg_style_name);

        final int resId = AutoLayoutResolver.scaleHeight(100.0F);
        final int insetWidth = AutoLayoutResolver.scaleHeight(2.0F);

        for (int i = 0; i < 8; i++) {
            boolean checked = i == selectedIndex;
            String name = names[i];

            Drawable drawable = KeyboardBgConfig.createButtonDrawable(context, i, colors, resId, insetWidth);
            items.add(new ColorfulStyleItem(i, name, drawable, checked));
        }

        return items;
    }
}
