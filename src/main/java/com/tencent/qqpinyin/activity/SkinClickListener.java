/*
 * Item click handler of the skin download list. It reads the tapped row's map from the activity's
 * skinList and forwards the row's id, name and download URL as string extras.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * Opens the page of the chosen skin, whose button downloads it from its "DownUrl" and installs it.
 */
final class SkinClickListener implements AdapterView.OnItemClickListener {
    private final SkinDownloadActivity activity;

    SkinClickListener(SkinDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row is a map keyed by the same names that are used as extras, which
        // DownloadClickListener reads back.
        Map skin = (Map) activity.skinList.get(position);
        Intent intent = new Intent(activity, SkinDetailedActivity.class);
        // Values are cast to String; on the detail page, SkinID is later parsed as a long.
        intent.putExtra("SkinID", (String) skin.get("SkinID"));
        intent.putExtra("SkinName", (String) skin.get("SkinName"));
        intent.putExtra("DownUrl", (String) skin.get("DownUrl"));
        activity.startActivity(intent);
    }
}
