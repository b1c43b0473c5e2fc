package com.tencent.qqpinyin.custom_skin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageFetcher for the previews of the custom skins on this device. A request is
 * "previewPath#$skinId"; when the preview file can't be read the .jpg beside it is tried.
 */
public class LocalImageFetcher extends ImageFetcher {

    public LocalImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected Bitmap processBitmap(String data) {
        int split = data.indexOf("#$");
        String path = split >= 0 ? data.substring(0, split) : data;
        Bitmap bitmap = decode(path);
        if (bitmap == null && path.length() >= 3) {
            bitmap = decode(CustomerSkinUtil.getSkinPreviewPath(path));
        }
        return bitmap;
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        options.inSampleSize = CustomerSkinUtil.calculateInSampleSize(options, imageSize, imageSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
