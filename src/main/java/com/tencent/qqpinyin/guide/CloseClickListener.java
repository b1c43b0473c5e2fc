package com.tencent.qqpinyin.guide;

import android.view.View;

/**
 * Closes the guide (the button of the last page).
 */
final class CloseClickListener implements View.OnClickListener {
    private final QQPinyinHtmlGuide guide;

    CloseClickListener(QQPinyinHtmlGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        guide.finish();
    }
}
