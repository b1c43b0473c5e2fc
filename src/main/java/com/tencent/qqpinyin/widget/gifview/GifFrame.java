/*
 * One GIF frame, a bitmap and its delay, linked to the next frame through nextFrame; the
 * constructor leaves that link null.
 */
package com.tencent.qqpinyin.widget.gifview;

import android.graphics.Bitmap;

public class GifFrame {
    public GifFrame(Bitmap im, int del){
        image = im;
        delay = del;
        nextFrame = null;
    }
    
    public Bitmap image;
    public int delay;
    public GifFrame nextFrame = null;
}
