/*
 * Holds four static skin flags that resetFlags() clears and then recomputes from SkinManager's
 * skin list. The getters only read the flags, so they reflect the last resetFlags() call.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;

import java.util.List;

/**
 * Static flags for the kinds of skin currently in use.
 */
public final class BoardSwitches {
    public static boolean defaultSkinActive;
    public static boolean nightModeActive;
    public static boolean customSkinActive;
    public static boolean vipSkinActive;

    public static boolean isNightModeActive() {
        return nightModeActive;
    }

    public static boolean isDefaultSkinActive() {
        return defaultSkinActive;
    }

    public static boolean isCustomSkinActive() {
        return customSkinActive;
    }

    public static boolean isVipSkinActive() {
        return vipSkinActive;
    }

    public static void resetFlags() {
        defaultSkinActive = false;
        nightModeActive = false;
        customSkinActive = false;
        vipSkinActive = false;
        scanSkins();
    }

    private static void scanSkins() {
        Context context = QQPYInputMethodApplication.getApplictionContext();
        List<SkinInfo> list = SkinManager.getInstance().getSkinList();
        // With no skin list, every flag stays false after the reset.
        if (list == null) {
            return;
        }

        // The default skin id is the first entry of skin_id_array, used only when the array has at
        // least two entries, otherwise 1; that entry must parse as a long.
        String[] ids = context.getResources().getStringArray(R.array.skin_id_array);
        long defaultSkinId = 1L;
        if (ids != null && ids.length >= 2) {
            defaultSkinId = Long.parseLong(ids[0]);
        }
        // Only checked or enabled skins count. For the default id, enabled sets vipSkinActive and
        // checked-only sets defaultSkinActive; ids 101 to 999 set customSkinActive. Example: with
        // default id 1, an enabled skin 1 and a checked skin 250 set the vip and custom flags.
        // nightModeActive is only ever cleared here.
        for (SkinInfo info : list) {
            if (!info.checked && !info.isEnabled) {
                continue;
            }
            if (info.skinId == defaultSkinId) {
                if (info.isEnabled) {
                    vipSkinActive = true;
                } else {
                    defaultSkinActive = true;
                }
            } else if (info.skinId > 100 && info.skinId < 1000) {
                customSkinActive = true;
            }
        }
    }
}
