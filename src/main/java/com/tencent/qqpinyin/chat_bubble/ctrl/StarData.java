/*
 * A Point subclass that adds nothing, so a star is just an x and a y.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.graphics.Point;

public class StarData extends Point {
}
