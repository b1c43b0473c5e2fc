package com.tencent.qqpinyin.skin.geometry;

/**
 * Whole-pixel size of a grid cell or of measured text. x is an offset that some layouts carry
 * with the size, and flag marks a cell (1 = selected).
 */
public class CellSize {

    public int width;
    public int height;
    public int x;
    public int flag;

    public CellSize() {
    }

    public CellSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
