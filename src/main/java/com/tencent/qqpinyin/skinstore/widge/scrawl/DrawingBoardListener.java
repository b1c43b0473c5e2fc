/*
 * Callback the drawing board fires each time a stroke is committed to its history.
 */
package com.tencent.qqpinyin.skinstore.widge.scrawl;

public interface DrawingBoardListener {

	/**
	 * 当提交了一个新的stroke时回调
	 */
	void onStrokeCommitted();
}
