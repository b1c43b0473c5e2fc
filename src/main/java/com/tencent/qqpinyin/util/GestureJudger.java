/*
 * Classifies one touch stroke, fed one MotionEvent at a time, as a swipe up, down, left or right.
 * ACTION_DOWN records the start point, starts a one-second timer and clears the per-stroke state.
 * Each ACTION_MOVE checks the step from the previous point against the max step distances and
 * tracks whether each axis kept one direction. ACTION_UP compares the total displacement with the
 * min thresholds. Any failed check clears m_Valid, and every event except a recognised ACTION_UP
 * returns GESTURE_INVALID.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.MotionEvent;

public class GestureJudger
{
	public static final int GESTURE_INVALID =  0;
	public static final int GESTURE_UP		=  1;
	public static final int GESTURE_DOWN	=  2;
	public static final int GESTURE_LEFT	=  3;
	public static final int GESTURE_RIGHT	=  4;
	
	public static String TAG = "QQPY::GestureJudger";

	private int m_MinVerThreshold;		
	private int m_MinHorThreshold;
	private int m_MaxVerDis;
	private int m_MaxHorDis;
	private Point m_DownPoint = new Point(0, 0);
	private Point m_PrePoint  = new Point(0, 0);
	
	private boolean m_Valid;
	private boolean m_VerOneWay;
	private boolean m_HorOneWay;
	private int m_preVerOffset;
	private int m_preHorOffset;
	private int m_ValidPointNum;
	
	private int m_minValidPointNum;

	public GestureJudger(int minVerThreshold, int minHorThreshold, int maxHorDis, int maxVerDis, int validPointNum)
	{
		m_MinVerThreshold = minVerThreshold;
		m_MinHorThreshold = minHorThreshold;
		m_MaxHorDis = maxHorDis;
		m_MaxVerDis = maxVerDis;
		m_minValidPointNum = validPointNum;
		m_Valid = true;
		m_HorOneWay = true;
		m_VerOneWay = true;

		m_preVerOffset = 0;
		m_preHorOffset = 0;	
		m_ValidPointNum = 0;

	}

	// A gesture that takes longer than one second is invalid
	private CountDownTimer m_GestureTimer = new CountDownTimer( 1000, 1000)
	{		
		@Override
		public void onFinish()
		{
			m_Valid = false;
		}
		@Override
		public void onTick(long arg0)
		{
		}
	};

	public int JudgeGesture(MotionEvent me)
	{
		int touchX = (int)me.getX();
		int touchY = (int)me.getY();
		
		switch(me.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_Valid = true;
			m_DownPoint.set(touchX, touchY);
			m_PrePoint.set(touchX, touchY);
			m_GestureTimer.start();
			reset();
			
			break;
		case MotionEvent.ACTION_UP:
			// Cancelled first so the timer cannot fire after this stroke has ended.
			m_GestureTimer.cancel();
			if (m_Valid)
			{
				m_Valid = false;
				int dx,dy;
				// Counts only MOVE events handled while m_Valid was true, so a stroke with too few
				// moves is rejected even if long enough.
				if (m_ValidPointNum >= m_minValidPointNum)
				{
					dx = touchX - m_DownPoint.x;
					dy = touchY - m_DownPoint.y;
					// Example with both thresholds at 50: dx=80, dy=-20 gives RIGHT; dx=80, dy=60
					// matches none of the four tests and falls through to GESTURE_INVALID.
					if(dx > m_MinHorThreshold && Math.abs(dy) < m_MinVerThreshold)
						return GESTURE_RIGHT;
					else if(-dx > m_MinHorThreshold && Math.abs(dy) < m_MinVerThreshold)
						return GESTURE_LEFT;
					else if(dy > m_MinVerThreshold && Math.abs(dx) < m_MinHorThreshold)
						return GESTURE_DOWN;
					else if(-dy > m_MinVerThreshold && Math.abs(dx) < m_MinHorThreshold)
						return GESTURE_UP;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_Valid)
			{
				int verTempOffset = touchY - m_PrePoint.y;
				int horTempOffset = touchX - m_PrePoint.x;
				// Measured from the previous point, not the down point, so this caps the jump
				// between two consecutive events.
				if( Math.abs(verTempOffset) > m_MaxVerDis || Math.abs(horTempOffset) > m_MaxHorDis)
				{
					m_Valid = false;
				}				
				// A negative product means this step reversed sign on that axis; a zero step on
				// either side never counts, and the first move cannot reverse because the previous
				// offset starts at 0.
				if(m_preVerOffset * verTempOffset < 0)
				{
					m_VerOneWay = false;
				}
				m_preVerOffset = verTempOffset;
				if(m_preHorOffset * horTempOffset < 0)
				{
					m_HorOneWay = false;
				}
				m_preHorOffset = horTempOffset;		
				// A reversal on one axis alone is tolerated; the stroke fails only once both axes
				// have reversed.
				if(m_VerOneWay == false && m_HorOneWay == false)
				{
					m_Valid = false;
				}
				m_ValidPointNum++;
				m_PrePoint.set(touchX, touchY);
				
			}			
			break;
		}
		return GESTURE_INVALID;
	}
	
	private void reset()
	{
		m_Valid = true;
		m_HorOneWay = true;
		m_VerOneWay = true;
		m_preVerOffset = 0;
		m_preHorOffset = 0;
		m_ValidPointNum = 0;
	}
}
