/*
 * Adds an array of label strings and an array of label icon rects to ControlElement.
 */
package com.tencent.qqpinyin.skin.data.api;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface LabelElement extends ControlElement {

	public String[] getLabels();

	public FloatRect[] getLabelIcons();

}
