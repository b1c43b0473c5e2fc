/*
 * Declares a callback that implementers receive when a button style changes.
 */
package com.tencent.qqpinyin.custom_skin;

/**
 * 定义自定义皮肤按钮样式改变的回调接口
 *
 */
public interface CustomSkinCallbackListener {

	public abstract void onButtonStyleChange();

}
