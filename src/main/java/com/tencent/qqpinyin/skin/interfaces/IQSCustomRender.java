package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.QSCustomButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSCustomButtonStyle;

/**
 *  实现自定义按钮图片制定的接口
 *
 *
 */
public interface IQSCustomRender {
	/*
	 * This method is to draw the img of custombutton.
	 */
	public abstract void drawCustomImg(QSCustomButtonCtrl customButtonCtrl,
			QSCustomButtonStyle buttonStyle, String szText, IQSCanvas canvas,
			IQSParam param);

}
