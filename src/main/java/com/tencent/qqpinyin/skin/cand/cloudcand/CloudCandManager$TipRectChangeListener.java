package com.tencent.qqpinyin.skin.cand.cloudcand;

import com.tencent.qqpinyin.skin.qstypedef.QSRect;

/**
 * Receives the tip area rect. init registers the scroll view here.
 */
public interface CloudCandManager$TipRectChangeListener {
	
	public void setTipRect(QSRect tipRect);

}
