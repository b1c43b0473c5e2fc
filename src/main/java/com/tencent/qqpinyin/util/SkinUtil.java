/*
 * Classifies a skin id into one of four types and sizes the keyboard and toolbar from the screen
 * dimensions. The height helpers scale a fixed height, given at a 720-pixel reference width, by
 * the screen's shorter side. They therefore give the same result in either orientation.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;

import com.tencent.qqpinyin.R;

/**
 * 皮肤辅助类
 */
public class SkinUtil {

    /**
     * 皮肤的种类:
     * Default：id与本地默认皮肤列表中的前两项之一相同。
     * Custom：id大于100且小于1000。
     * Online：id大于或等于10000。
     * Other：其他情况。
     */
    public static final int SKIN_TYPE_DEFAULT = 1;
    public static final int SKIN_TYPE_CUSTOM = 2;
    public static final int SKIN_TYPE_ONLINE = 3;
    public static final int SKIN_TYPE_OTHER = 4;

    /**
     * The default check runs first, so a listed id wins over the ranges below. Ids up to 100 and
     * ids from 1000 to 9999 fall through to other.
     */
    public static int getSkinType(Context context, long id) {
        String[] localefaultSkin = context.getResources()
                .getStringArray(R.array.localDefaultSkinsArray);
        if (localefaultSkin != null && localefaultSkin.length > 1) {
            // Each entry must parse as a long, or Long.parseLong throws NumberFormatException.
            if (id == Long.parseLong(localefaultSkin[0])
                    || id == Long.parseLong(localefaultSkin[1])) {
                return SKIN_TYPE_DEFAULT;
            }
        }
        if (id > 100 && id < 1000) {
            return SKIN_TYPE_CUSTOM;
        }
        if (id >= 10000) {
            return SKIN_TYPE_ONLINE;
        }
        return SKIN_TYPE_OTHER;
    }

    /**
     * For a 1080x1920 screen the scale is 1080 / 720 = 1.5, giving a 144-pixel toolbar, a
     * 729-pixel portrait keyboard and a 540-pixel landscape keyboard.
     */
    public static float getToolbarPortHeight(int Width, int Height) {
        int mScreenWidth = Width;
        if (mScreenWidth > Height)
            mScreenWidth = Height;
        return (float) mScreenWidth / 720.0f * 96;

    }

    public static float getkeyboardPortWidth(int Width, int Height) {
        if (Width > Height)
            return Height;
        else
            return Width;

    }

    public static float getkeyboardPortHeight(int Width, int Height) {
        int mScreenWidth = Width;
        if (mScreenWidth > Height)
            mScreenWidth = Height;
        return (float) mScreenWidth / 720.0f * 486;
    }

    public static float getkeyboardLandWidth(int Width, int Height) {
        if (Height > Width)
            return Height;
        else
            return Width;
    }

    public static float getkeyboardLandHeight(int Width, int Height) {
        int mScreenWidth = Width;
        if (mScreenWidth > Height)
            mScreenWidth = Height;
        return (float) mScreenWidth / 720.0f * 360;
    }

    public static float getToolbarLandHeight(int Width, int Height) {
        int mScreenWidth = Width;
        if (mScreenWidth > Height)
            mScreenWidth = Height;
        return (float) mScreenWidth / 720.0f * 96;
    }

    public static float getKeyboardPortSrcHeight(int w, int h) {
        return getToolbarPortHeight(w, h) + getkeyboardPortHeight(w, h);

    }

    /**
     * Uses the portrait toolbar height, which equals the landscape one because both scale 96; a
     * 1080-pixel short side gives 144 + 540 = 684.
     */
    public static float getKeyboardLandSrcHeight(int w, int h) {
        return getToolbarPortHeight(w, h) + getkeyboardLandHeight(w, h);

    }
}
