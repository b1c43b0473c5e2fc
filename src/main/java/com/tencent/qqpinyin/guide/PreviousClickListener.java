/*
 * Moves the guide back one page by lowering its shared currentPage counter, then showing that
 * page.
 */
package com.tencent.qqpinyin.guide;

import android.view.View;

/**
 * Shows the page before the current one.
 */
final class PreviousClickListener implements View.OnClickListener {
    private final QQPinyinHtmlGuide guide;

    PreviousClickListener(QQPinyinHtmlGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        // Pages count from 1, so a click on the first page does nothing.
        if (guide.currentPage > 1) {
            guide.currentPage--;
            guide.showPage(guide.currentPage);
        }
    }
}
