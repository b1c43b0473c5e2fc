package com.tencent.qqpinyin.media;

import com.tencent.qqpinyin.R;

/**
 * The text colours a custom skin made from a picture can take. One index runs through the three
 * arrays: the picture of the key labels in that colour (drawn over the preview), the name of the
 * keyboard data the skin is made with, and the colour value kept in the skin table's
 * skin_text_color column.
 */
public class SkinCustomConfig {
    public static final int[] SKIN_KB_TEXT_COLOR_RES_IDS = {
            R.drawable.skin_kb_text_white, R.drawable.skin_kb_text_black
    };
    public static final String[] SKIN_KB_DATA_NAME = {
            "custom_kb_white", "custom_kb_black"
    };
    public static final int[] SKIN_TEXT_COLOR_DATA_IDS = {
            0xFFFFFFFF, 0xFF000000
    };

    /** The index of a stored text colour; a colour not in the list gives the first one. */
    public static int getSkinTextColorDataIndex(int color) {
        for (int i = 0; i < SKIN_TEXT_COLOR_DATA_IDS.length; i++) {
            if (SKIN_TEXT_COLOR_DATA_IDS[i] == color) {
                return i;
            }
        }
        return 0;
    }
}
