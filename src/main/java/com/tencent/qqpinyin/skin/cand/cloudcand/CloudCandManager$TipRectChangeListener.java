/*
 * Callback contract through which an implementer receives the tip rectangle as a FloatRect.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface CloudCandManager$TipRectChangeListener {
	
	public void setTipRect(FloatRect tipRect);

}
