package com.tencent.qqpinyin.guide;

import android.view.View;

/**
 * Shows the next page (the next button of the middle pages).
 */
final class MiddlePageNextClickListener implements View.OnClickListener {
    private final QQPinyinHtmlGuide guide;

    MiddlePageNextClickListener(QQPinyinHtmlGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        if (guide.currentPage < guide.maxPages) {
            guide.currentPage++;
            guide.showPage(guide.currentPage);
        }
    }
}
