/*
 * Base control data whose only added behaviour is building a LineCtrl under the given parent and
 * loading it from this spec.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.LineCtrl;
import com.tencent.qqpinyin.skin.data.api.Component;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class SimpleCtrlSpec extends BaseControlData implements Component {

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		LineCtrl line = new LineCtrl(parent, skinBase);
		line.loadConfig(this);

		return line;
	}

}
