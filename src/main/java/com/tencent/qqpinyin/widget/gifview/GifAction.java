/*
 * Callback reporting a parse status flag together with a frame index.
 */
package com.tencent.qqpinyin.widget.gifview;

public interface GifAction{
    public void parseOk(boolean parseStatus ,int frameIndex);
}
