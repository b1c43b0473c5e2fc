/*
 * Calls finish on the guide it was built with, ignoring which dialog button was reported, so the
 * guide screen ends on confirmation.
 */
package com.tencent.qqpinyin.guide;

import android.content.DialogInterface;

/**
 * Confirms leaving the guide.
 */
final class DialogOkClickListener implements DialogInterface.OnClickListener {
    private final QQPinyinHtmlGuide guide;

    DialogOkClickListener(QQPinyinHtmlGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        guide.finish();
    }
}
