/*
 * Plain holder of shared gesture state: press count and index, a pressed id starting at -1, and
 * two objects for locking.
 */
package com.tencent.qqpinyin.controller;

/**
 * 手势状态保持类
 */
public class GestureState {
    public int pressCount = 0;
    public int pressIndex = 0;
    public Object pressLock = new Object();
    public Object releaseLock = new Object();
    public int pressedId = -1;

}
