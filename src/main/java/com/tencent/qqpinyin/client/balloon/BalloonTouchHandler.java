/*
 * Callbacks through which a balloon receives a key's touch sequence and other actions, draws
 * itself and reports its height.
 */
package com.tencent.qqpinyin.client.balloon;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * 气泡处理触摸事件相关接口
 */
public interface BalloonTouchHandler {
	/**
	 * 重置气泡状态
	 */
	void reset();

	/**
	 * 按下
	 */
	void onPress(Point point);

	/**
	 * 滑动
	 */
	void onDrag(Point point, int direction);

	/**
	 * 触摸移出了视图之外
	 */
	void onOutside();

	/**
	 * 松开
	 */
	void onRelease();

	void onOtherAction();

	void draw(Canvas canvas);

	int getHeight();

}
