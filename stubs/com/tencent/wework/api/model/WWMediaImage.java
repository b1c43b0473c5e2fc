// Stand-in for the WeWork open API's image message: the image as encoded bytes or as a bitmap.
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

public class WWMediaImage extends WWMediaMessage {
    public byte[] imageData;
    public Bitmap bitmap;

    public WWMediaImage(byte[] imageData) {
        this.imageData = imageData;
    }

    public WWMediaImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
