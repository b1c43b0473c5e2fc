/*
 * Declares nothing beyond Panel and only gives panel elements a separate type.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface PanelElement extends Panel {
	
}
