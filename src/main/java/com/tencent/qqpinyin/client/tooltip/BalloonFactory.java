/*
 * Picks a balloon factory from the runtime type of the parent view and declares the two creation
 * calls each factory supplies. An unrecognised parent yields null, so callers must check the
 * result before creating balloons.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.view.View;

import com.tencent.qqpinyin.client.Candidate1View;
import com.tencent.qqpinyin.client.Candidate2View;
import com.tencent.qqpinyin.client.Candidate4View;
import com.tencent.qqpinyin.client.KeyboardView;

public abstract class BalloonFactory 
{
	static public BalloonFactory GetBalloonFactory( View parent )
	{
		BalloonFactory factory = null;
		
		// The first matching type wins, and any other parent leaves factory null.
		if( parent instanceof KeyboardView )
			factory = new KeyboardFactory();
		else if( parent instanceof Candidate1View )
			factory = new Cand1Factory();
		else if( parent instanceof Candidate2View )
			factory = new Cand2Factory();
		else if( parent instanceof Candidate4View )
			factory = new Cand4Factory();
		
		return factory;
	}
	
	public abstract BalloonView CreateShortPressBalloon( View parent, Context context )throws Exception;
	public abstract BalloonView CreateLongPressBalloon( View parent, Context context )throws Exception;
}
