package com.tencent.qqpinyin.guide;

import android.view.View;

/**
 * Starts the guide again from its first page.
 */
final class ReadAgainClickListener implements View.OnClickListener {
    private final QQPinyinHtmlGuide guide;

    ReadAgainClickListener(QQPinyinHtmlGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        guide.currentPage = 1;
        guide.showPage(1);
    }
}
