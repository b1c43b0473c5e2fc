/*
 * Single-method contract whose boolean result is returned to whoever reports a back press.
 */
package com.tencent.qqpinyin.home.activity.callback;

public interface BackPressHandler {

    boolean onBackPress();
}
