/*
 * Plain mutable holder: two int fields starting at 0, a mode starting at -1 and two lock objects;
 * it has no behavior.
 */
package com.tencent.qqpinyin.input;

public final class StateHolder {
    public int value = 0;
    public int index = 0;
    public Object lockA = new Object();
    public Object lockB = new Object();
    public int mode = -1;
}
