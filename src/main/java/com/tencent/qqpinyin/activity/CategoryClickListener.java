/*
 * Click handler of the skin category list: the clicked row's map in typeList supplies its TypeID
 * string, which opens SkinDownloadActivity under the extra "TypeID".
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * Opens the skin list of the chosen category.
 */
final class CategoryClickListener implements AdapterView.OnItemClickListener {
    private final SkinDownloadCategoryActivity activity;

    CategoryClickListener(SkinDownloadCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes typeList directly, so typeList must stay in the same order as the
        // rows the adapter shows.
        Map type = (Map) activity.typeList.get(position);
        Intent intent = new Intent(activity, SkinDownloadActivity.class);
        intent.putExtra("TypeID", (String) type.get("TypeID"));
        activity.startActivity(intent);
    }
}
