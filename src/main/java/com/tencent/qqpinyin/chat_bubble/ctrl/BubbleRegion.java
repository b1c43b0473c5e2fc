/*
 * Parses one region description into a name and optional drawing bounds. The form "n,l,t,r,b"
 * gives both, a string without commas gives only a trimmed name, and empty or null input leaves
 * both fields null.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.util.UiUtils;

/**
 * 背景、元素描述信息
 */
public class BubbleRegion {
    // 名称: 类型一(n,l,t,r,b)取首项, 类型二(n)取整串
    private String name;
    // 绘制位置
    private Rect bounds;

    public BubbleRegion(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if(info.contains(",")){ //类型一
            String[] ss = info.split(",");
            name = ss[0].trim();
            // Expects at least five comma-separated fields; for example "star, 10, 20, 30, 40"
            // yields name "star" and Rect(10, 20, 30, 40), with each coordinate passed through
            // UiUtils.parseIntOrZero.
            bounds = new Rect(UiUtils.parseIntOrZero(ss[1]), UiUtils.parseIntOrZero(ss[2]),
                    UiUtils.parseIntOrZero(ss[3]), UiUtils.parseIntOrZero(ss[4]));
        } else {
            // Bounds stay null here, so callers of getBounds must handle a missing rectangle for
            // the second form.
            name = info.trim();
        }
    }

    public String getName() {
        return name;
    }

    public Rect getBounds() {
        return bounds;
    }
}
