package com.tencent.qqpinyin.skinstore.view;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.tencent.qqpinyin.thirdexp.ExpTextItem;
import com.tencent.qqpinyin.thirdexp.gifrender.TextBitmapRenderer;

/**
 * Picasso transformation that draws a text expression item's own text onto its template image,
 * in the item's size, colours and box, as the preview and the saved image show it.
 */
public class ExpImageTransform implements Transformation {

    private final ExpTextItem textItem;

    public ExpImageTransform(ExpTextItem textItem) {
        this.textItem = textItem;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // drawText recycles the source once it has drawn a copy; on failure the source is kept.
        Bitmap result = TextBitmapRenderer.drawText(source, textItem, "");
        return result != null ? result : source;
    }

    @Override
    public String key() {
        return "ExpImageTransform(" + textItem.text + "," + textItem.textSize + "," + textItem.color + ","
                + textItem.borderColor + "," + textItem.left + "," + textItem.top + ")";
    }
}
