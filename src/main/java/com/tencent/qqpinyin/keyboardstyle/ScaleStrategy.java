package com.tencent.qqpinyin.keyboardstyle;

import android.view.View;

/**
 * ScaleRelativeLayout calls scale on itself before every one of its measure passes.
 */
public interface ScaleStrategy {
	/**
	 * 对View进行缩放
	 * @param rootView 被缩放的初始View,包括各种子组件View(Linear Layout,Button,TextView等)
	 */
	void scale(View rootView);
}
