package com.tencent.qqpinyin.activity;

import android.view.View;

import com.tencent.qqpinyin.settings.SkinInfo;

import java.io.File;

/**
 * Removes the skin's own backgrounds, so the skin shows its default ones again, tells the
 * keyboard and closes the screen.
 */
final class RecoverClickListener implements View.OnClickListener {
    private final SkinChangeBackgroundActivity activity;

    RecoverClickListener(SkinChangeBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SkinInfo skinInfo = activity.skinManager.getSkinById(activity.skinId);
        if (skinInfo != null) {
            String dir = SkinChangeBackgroundActivity.skinDir(skinInfo);
            new File(dir + "p_kb_bkg.jpg").delete();
            new File(dir + "l_kb_bkg.jpg").delete();
            skinInfo.isTransparent = false;
            skinInfo.isAnimated = false;
            activity.saveBackgroundChange(skinInfo);
        }
        activity.finish();
    }
}
