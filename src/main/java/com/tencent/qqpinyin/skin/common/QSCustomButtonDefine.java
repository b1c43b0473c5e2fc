/*
 * Holds the string names of custom button commands and drawing styles as public static fields.
 * Several command and drawing names share the same text, so a string alone does not tell which
 * group it came from.
 */
package com.tencent.qqpinyin.skin.common;

public class QSCustomButtonDefine
{
    static public String STRING_BUTTON_CMD_PREVPAGE  = "page_prev";
    static public String STRING_BUTTON_CMD_NEXTPAGE  = "page_next";
    static public String STRING_BUTTON_CMD_EXPAND    = "expand";
    static public String STRING_BUTTON_CMD_SHRINK    = "shrink";
    static public String STRING_BUTTON_CMD_MOVE      = "move";
    static public String STRING_BUTTON_CMD_CLOSE     = "close";

    static public String STRING_BUTTON_DRAW_UP_TRIANGLE    = "up_triangle";
    static public String STRING_BUTTON_DRAW_DOWN_TRIANGLE  = "down_triangle";
    static public String STRING_BUTTON_DRAW_EXPAND         = "expand";
    static public String STRING_BUTTON_DRAW_SHRINK         = "shrink";
    static public String STRING_BUTTON_DRAW_MOVE           = "move";
    static public String STRING_BUTTON_DRAW_CLOSE          = "close";
}
