/*
 * Binds each skin category into one cell of a four-column grid: it scales the cell view, shows the
 * top and right borders based on the cell's position, and fills in the category name and an image
 * loaded with Picasso.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

import java.util.List;

final class CategoryAdapter extends QuickAdapter<SkinCategoryList.Category> {

    final SkinCategoryFragment fragment;

    CategoryAdapter(SkinCategoryFragment fragment, Context context, List<SkinCategoryList.Category> categories) {
        super(context, R.layout.item_skin_category, categories);
        this.fragment = fragment;
    }

    @Override
    protected void convert(AdapterHelper helper, SkinCategoryList.Category item, int position) {
        SkinCategoryList.Category category = item;

        AutoLayoutResolver.applyScaled(helper.getConvertView());
        // 四列网格：首行显示上边框，非末列显示右边框
        int p = helper.getPosition() + 1;
        helper.setVisible(R.id.v_border_top, p <= 4);
        helper.setVisible(R.id.v_border_right, p % 4 != 0);
        helper.setText(R.id.tv_skin_category_name, category.cateName);
        helper.setImageRequest(R.id.iv_skin_category_img, Picasso.with(context).load(category.cateImg));
    }
}
