/*
 * Factory for the keyboard view and the only factory here that returns a long-press balloon,
 * KeyboardLPBalloonView; a short press gives a KeyboardBalloonView.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.view.View;

class KeyboardFactory extends BalloonFactory 
{
	@Override
	public BalloonView CreateLongPressBalloon( View parent, Context context )throws Exception
	{
		return new KeyboardLPBalloonView(context);
	}
	
	@Override
	public BalloonView CreateShortPressBalloon( View parent, Context context ) throws Exception
	{
		return new KeyboardBalloonView(context);
	}
}
