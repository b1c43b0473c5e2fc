/*
 * Feeds a tab indicator and its pager from one list of title/fragment pairs. getCount and getItem
 * read that list, and getTabView builds or reuses a styled TextView that shows each pair's title.
 * updateTitle swaps one pair for a new pair whose title is a count-formatted string, then tells
 * the indicator to refresh. The list is kept by reference and written in place, so the caller's
 * list sees these title changes too.
 */
package com.tencent.qqpinyin.home.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

import java.util.List;

public class TabPagerAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * List order is tab order. A null list makes getCount report 0 and getItem return null.
     */
    private List<Pair<String, Fragment>> tabs;

    public TabPagerAdapter(Context context, FragmentManager fm, List<Pair<String, Fragment>> tabs) {
        super(fm);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public View getTabView(int position, View convertView, ViewGroup parent) {
        // Colors and background are applied only to a freshly inflated view. A reused convertView
        // keeps its styling, and only its text is rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.creative_work_indicator_item_layout, parent, false);
            AutoLayoutScaler.applyScale(convertView);
            // The cast relies on the root of the inflated item layout being a TextView.
            TextView text = (TextView) convertView;
            text.setTextColor(DrawableFactory.createSelectedColorList(0xFF666A78, 0xFF008CFF));
            // Both states share a corner radius scaled from 36. The first rounded rect is fully
            // transparent and the second has a low alpha of 0x1A, so only the selected tab gets a
            // faint tinted pill.
            ViewUtils.setBackground(text, DrawableFactory.createSelectedStateSelector(DrawableFactory.createRoundedRect(0x00FFFFFF, AutoLayoutScaler.scaleWidth(36.0F)),
                                                    DrawableFactory.createRoundedRect(0x1A0084FF, AutoLayoutScaler.scaleWidth(36.0F))));
        }
        ((TextView) convertView).setText(tabs.get(position).first);
        return convertView;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs == null ? null : tabs.get(position).second;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every existing page as gone on each data set change,
        // so pages are rebuilt from the current list.
        return PagerAdapter.POSITION_NONE;
    }

    public void updateTitle(int index, int count) {
        Pair<String, Fragment> pair;
        String title = String.valueOf(count);
        // An index equal to the tab count is pulled back to the last tab and always uses the skin
        // format. For example, with 3 tabs, updateTitle(3, 5) rewrites tab 2 with the skin string
        // for "5", while updateTitle(2, 5) would use the magic-package string.
        if (index >= tabs.size()) {
            index--;
            pair = tabs.get(index);
            title = context.getResources().getString(R.string.mine_skin_num, title);
        } else {
            pair = tabs.get(index);
            // Indices 0, 1 and 2 map to fixed title strings with the count. Any other index in range
            // gets the bare count.
            if (index == 0) {
                title = context.getResources().getString(R.string.mine_quick_phrase_num, title);
            } else if (index == 1) {
                title = context.getResources().getString(R.string.mine_skin_num, title);
            } else if (index == 2) {
                title = context.getResources().getString(R.string.mine_magic_package_num, title);
            }
        }
        // Pair is immutable, so the title changes by storing a new pair that keeps the same
        // fragment.
        tabs.set(index, Pair.create(title, pair.second));
        getIndicator().notifyDataSetChanged();
    }
}
