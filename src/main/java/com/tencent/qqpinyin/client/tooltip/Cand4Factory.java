/*
 * Factory for the fourth candidate view: a short press reuses Cand1BalloonView and a long press
 * returns null, so there is no long-press balloon.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.view.View;

class Cand4Factory extends BalloonFactory 
{
	@Override
	public BalloonView CreateShortPressBalloon( View parent, Context context ) throws Exception
	{
		return new Cand1BalloonView(context);
	}
	
	@Override
	public BalloonView CreateLongPressBalloon( View parent, Context context )throws Exception
	{
		return null;
	}
}
