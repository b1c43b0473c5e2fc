/*
 * Factory for the second candidate view: a short press gives a Cand2BalloonView and a long press
 * gives null, so no long-press balloon exists there.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.view.View;

class Cand2Factory extends BalloonFactory 
{
	@Override
	public BalloonView CreateShortPressBalloon( View parent, Context context ) throws Exception
	{
		return new Cand2BalloonView(context);
	}
	
	@Override
	public BalloonView CreateLongPressBalloon( View parent, Context context )throws Exception
	{
		return null;
	}
}
