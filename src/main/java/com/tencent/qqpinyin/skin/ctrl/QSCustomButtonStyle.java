/*
 * Multi-button style that only sets its type id to 561 when constructed.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class QSCustomButtonStyle extends QSMultiButtonStyle {
	public QSCustomButtonStyle(IQSParam pQsParam) {
		super(pQsParam);
		this.m_nTypeId = 561;
	}
}
