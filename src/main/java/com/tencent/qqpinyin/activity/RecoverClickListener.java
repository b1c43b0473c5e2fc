package com.tencent.qqpinyin.activity;

import android.view.View;

import com.tencent.qqpinyin.settings.ConfigSetting;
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
            String dir = skinInfo.skinPath.substring(0,
                    skinInfo.skinPath.lastIndexOf(File.separator)) + File.separator;
            new File(dir + "p_kb_bkg.jpg").delete();
            new File(dir + "l_kb_bkg.jpg").delete();
            skinInfo.isTransparent = false;
            skinInfo.isAnimated = false;
            activity.skinManager.saveOrUpdateSkin(skinInfo);
            ConfigSetting config = ConfigSetting.getInstance();
            config.setIsChangeSkinBgPic(true);
            config.setIsChanged(true);
            config.writeBack();
        }
        activity.finish();
    }
}
