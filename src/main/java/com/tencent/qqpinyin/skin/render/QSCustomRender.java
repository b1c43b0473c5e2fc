/*
 * Implements the custom-button image hook of the render interface; the drawing method accepts the
 * button, its style, a colour name, canvas and parameters but draws nothing.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.ctrl.QSCustomButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSCustomButtonStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomRender;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

/**
 * 
 * 自定义按钮渲染类
 * 
 *
 */
public class QSCustomRender implements IQSCustomRender
{

    @Override
    public void drawCustomImg(QSCustomButtonCtrl pCtrl,
        QSCustomButtonStyle style, String strClrName, IQSCanvas pCanvas,
        IQSParam pQsParam)
    {
    }

}
