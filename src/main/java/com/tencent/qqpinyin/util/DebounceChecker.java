/*
 * Reports whether the current call comes within 500 ms of the previous one. Every call, repeated
 * or not, moves the reference time to now.
 */
package com.tencent.qqpinyin.util;

public class DebounceChecker {
    private static long lastCallTime = 0L;

    public static synchronized boolean isRepeatedCall() {
        long now = System.currentTimeMillis();
        boolean result = (now - lastCallTime) <= 500L; // 500ms 内重复调用返回 true
        lastCallTime = now;
        return result;
    }
}
