package com.tencent.qqpinyin.skinstore.widge.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows an image through an ImageFilter. The filter is drawn as a colour matrix over the shown
 * bitmap; getBitmapWithFilterApplied renders it into a new bitmap.
 */
public class GPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage();

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(ImageFilter filter) {
        gpuImage.setFilter(filter);
        setColorFilter(new ColorMatrixColorFilter((filter == null ? new ImageFilter() : filter).getColorMatrix()));
        Bitmap image = gpuImage.getImage();
        if (image != null) {
            setImageBitmap(image);
        }
    }

    /**
     * Shown, unfiltered, until an image has been loaded.
     */
    public void setPlaceHolderImagePath(String path) {
        if (gpuImage.getImage() == null && path != null) {
            setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * Decodes the file off the main thread, shows it with the current filter and then calls
     * callback, which may be null.
     */
    public void setImage(final File file, final FilterLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            gpuImage.setImage(bitmap);
                            setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        }).start();
    }

    public Bitmap getBitmapWithFilterApplied() {
        return gpuImage.getBitmapWithFilterApplied();
    }
}
