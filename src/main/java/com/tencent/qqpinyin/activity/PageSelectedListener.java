/*
 * Selection listener for the guide Gallery; every selection passes its position straight to
 * showPage.
 */
package com.tencent.qqpinyin.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Moves the page dot to the page shown.
 */
final class PageSelectedListener implements AdapterView.OnItemSelectedListener {
    private final GuideFutureActivity activity;

    PageSelectedListener(GuideFutureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.showPage(position);
    }

    /**
     * Nothing happens when the selection is cleared, so the dot stays where it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
