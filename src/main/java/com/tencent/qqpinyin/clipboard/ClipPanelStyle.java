package com.tencent.qqpinyin.clipboard;

/**
 * A clipboard panel whose visibility and integer style can be set and read.
 */
public interface ClipPanelStyle {
    void setVisible(boolean show);

    void setStyle(int style);

    int getStyle();
}
