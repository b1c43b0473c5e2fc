/*
 * Holds one style set, rows of {state mask, style id}, and picks the style id for a state by
 * scanning those rows.
 */
package com.tencent.qqpinyin.skin.common;

/**
 * 样式集定义
 */
public class QSStylePool$StyleSet {
    /**
     * 样式集长度
     */
    public int nLen;
    /**
     * 样式集数组
     */
    public int[][] pArray;
    final QSStylePool pool;

    public QSStylePool$StyleSet(QSStylePool pool) {
        this.pool = pool;
        this.nLen = 0;
    }

    /**
     * 根据状态掩码从样式集获取一个相匹配的样式
     *
     * @param nState 状态掩码
     * @return 匹配到的样式索引号，若没有匹配到则返回-1
     */
    public int getStyleIdByState(int nState) {
        int nStyleId = -1;

        // Rows are tried in array order and the first whose mask shares a bit with nState wins.
        // For example, rows {16777216, 0} and {33554432, 1} with state 33554432 give 1. A null
        // pArray gives -1.
        for (int i = 0; pArray != null && i < pArray.length; i++) {
            if ((pArray[i][0] & nState) > 0) {
                nStyleId = pArray[i][1];
                break;
            }
        }

        return nStyleId;
    }

    public int getnLen() {
        return nLen;
    }

    public int[][] getpArray() {
        return pArray;
    }

    public void setnLen(int nLen) {
        this.nLen = nLen;
    }

    public void setpArray(int[][] pArray) {
        this.pArray = pArray;
    }
}
