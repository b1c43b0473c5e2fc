package com.tencent.qqpinyin.clipboard;

/**
 * A clipboard panel whose select control can be enabled and whose integer style can be set and
 * read.
 */
public interface ClipPanelStyle {
    void setSelectEnabled(boolean show);

    void setStyle(int style);

    int getStyle();
}
