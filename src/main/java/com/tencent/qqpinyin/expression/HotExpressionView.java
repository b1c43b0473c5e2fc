/*
 * Builds the empty-state content for a YanGridView subclass. When the empty text color is loaded,
 * it takes a tip string and an icon decoded from the app assets, shrinks the icon and tints it
 * with that color, then hands both to setEmptyContent. addGroup just forwards to the superclass.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyHint;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.io.IOException;
import java.util.List;

public class HotExpressionView extends YanGridView {

    public HotExpressionView(Context context, SkinComponents host, Callback<String> cb) {
        super(context, host, cb);
    }

    @Override
    protected void loadEmptyTextColor() {
        super.loadEmptyTextColor();

        String textStr = context.getResources().getString(R.string.exp_fav_empty_tips);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(context.getAssets().open("expression/emoji_cate/hot.png"));
            // If scaleBitmap hands back a new bitmap, the decoded one is recycled. If the asset
            // cannot be opened, the bitmap stays null and setEmptyContent receives null.
            Bitmap bitmap2 = ExpressionBitmapCache.scaleBitmap(bitmap, scale * 0.65f);
            if (bitmap2 != bitmap) {
                BitmapHelper.recycleBitmap(bitmap);
                bitmap = bitmap2;
            }
            bitmap2 = BitmapHelper.tintBitmap(bitmap, emptyTextColor);
            bitmap = bitmap2;
        } catch (IOException e) {
            e.printStackTrace();
        }

        setEmptyContent(textStr, bitmap);
    }

    @Override
    public void addGroup(List<KeyHint> items) {
        super.addGroup(items);
    }
}
