package com.tencent.qqpinyin.data;

import android.graphics.Rect;

/*
 * image info
 */
public class RImageInfo {
    /**
     * Edges are built as left, top, left plus width, top plus height.
     */
    public Rect mRect; //roi
    public int mIndex; // id
    public int mConstantAlpha; // alpha
}
