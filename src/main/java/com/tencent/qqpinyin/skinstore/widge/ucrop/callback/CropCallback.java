package com.tencent.qqpinyin.skinstore.widge.ucrop.callback;

/**
 * Result of GestureCropImageView.cropAndSaveImage, delivered on the main thread.
 */
public interface CropCallback {

    /**
     * @param path   the written file
     * @param width  width of the written image
     * @param height height of the written image
     * @param x      left of the crop in the source image's pixels
     * @param y      top of the crop in the source image's pixels
     * @param color  the average colour of the written image
     */
    void onBitmapCropped(String path, int width, int height, int x, int y, int color);

    void onCropFailure(String error);
}
