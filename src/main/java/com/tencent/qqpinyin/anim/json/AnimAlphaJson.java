package com.tencent.qqpinyin.anim.json;

/**
 * The skin animation description kept in anim/anim.json, or built from a mask image found in the
 * skin folder: the mask image faded in and out over the keyboard. type names the mask kind (1
 * mask_result.png, 2 mask2.png, 3 mask.png); bgMode 1 draws the mask as the keyboard background,
 * 2 keeps it off the input view, any other value draws it over the keys.
 */
public class AnimAlphaJson {
    public int type;
    public String image;
    public int duration = 2000;
    public int bgMode;

    public AnimAlphaJson() {
    }

    public AnimAlphaJson(int type, String image) {
        this.type = type;
        this.image = image;
    }
}
