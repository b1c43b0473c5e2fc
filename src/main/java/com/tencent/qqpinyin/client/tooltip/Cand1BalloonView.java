/*
 * Candidate balloon using the candidate enlargement ratio; the ratio is set again after Reset
 * because the base Reset sets the digit-keyboard ratio.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;

public class Cand1BalloonView extends CandidateBalloonView 
{
	public Cand1BalloonView( Context context )throws Exception
	{
		super( context );
		
		m_fEnlargeRatio = ENLARGE_RATIO_CAND1;
	}
	
	public void Reset()
	{
		super.Reset();
		
		m_fEnlargeRatio = ENLARGE_RATIO_CAND1;
	}
}
