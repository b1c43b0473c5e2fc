/*
 * Base control data that builds a QSStaticTextCtrl under the given parent and loads it from this
 * spec; it adds no fields of its own.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.QSStaticTextCtrl;
import com.tencent.qqpinyin.skin.data.api.Marker;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class StaticTextSpec extends BaseControlData implements Marker {

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		QSStaticTextCtrl result = new QSStaticTextCtrl(parent, skinBase);
		result.load(this);
		return result;
	}

}
