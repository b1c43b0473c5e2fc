package com.tencent.qqpinyin.widget.gifview;

/**
 * Told when a one-cycle GIF animation starts and when it stops.
 */
public interface GifFrameListener {

    void onStart();

    void onStop();
}
