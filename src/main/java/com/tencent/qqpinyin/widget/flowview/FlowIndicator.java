/*
 * Indicator contract: bound to a ViewFlow, it receives its view switch events and scroll offsets.
 */
package com.tencent.qqpinyin.widget.flowview;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);
	
	public void onScrolled(int h, int v, int oldh, int oldv);
}
