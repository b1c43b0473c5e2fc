/*
 * Timer task that clicks the provider's currently hovered view, if there is one, on each run, and
 * then clears the remembered exited view.
 */
package com.tencent.qqpinyin.accessibility;

import java.util.TimerTask;

final class DwellClickTask extends TimerTask
{
	private final ViewAccessibilityProvider outer;

	DwellClickTask(ViewAccessibilityProvider viewAccessibilityProvider)
	{
		outer = viewAccessibilityProvider;
	}

	@Override
    public void run() {
        if(outer.view != null)
        	outer.view.performClick();

        outer.exitView = null;
    }
}
