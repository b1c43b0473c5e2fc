/*
 * Manages the popup over a keyboard or candidate view, switching between a short-press and a
 * long-press balloon. The owning view feeds touches to OnPressDown, OnPressMove and OnPressUp. A
 * down arms an 800 ms timer whose expiry switches to the long-press balloon and shows it at the
 * stored point. An up either lets the balloon act and hides, or arms a 120 ms hide timer. Show
 * asks the current balloon to Prepare and then places the window; Hide resets every balloon and
 * returns to short-press mode.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.client.Candidate1View;
import com.tencent.qqpinyin.client.Candidate3View;
import com.tencent.qqpinyin.client.RPool;
import com.tencent.qqpinyin.data.RKeyboard;
import com.tencent.qqpinyin.util.Syslog;

import java.util.HashMap;
import java.util.Map;

public class Tooltip extends PopupWindow
{
	/**
	 * 浮窗模式
	 */
	public static enum TooltipMode
	{
		TOOLTIP_SHORTPRESS,TOOLTIP_LONGPRESS
	};
	
	// 当长按时所有的视图集合
	private HashMap<TooltipMode,BalloonView> m_BalloonGroup;
	
	// 当前长按对应的浮窗
	private BalloonView m_curBalloon;
	
	// Tooltip弹出、隐藏所在的根视图
	private View m_ParentView;
	
	// 创建Tooltip的上下文
	private Context m_Context;
	
	private RKeyboard m_rKeyboard;
	
	/**
	 * Last press point, updated by OnPressDown and reused when the long-press timer fires.
	 */
	private Point m_Pt = new Point(0,0);
	
	private boolean m_bEnabled;
	
	private static String TAG = "Tooltip";
	
	private static int m_sTimerDuration = 800;
	private static int m_sTimerInterval = 120;
	
	public Tooltip(View parentView,Context aContext) throws Exception
	{
		super(aContext);
		
		m_BalloonGroup = new HashMap<TooltipMode,BalloonView>();
		
		m_Context = aContext;
		m_ParentView = parentView;
		
		// Creation failures are only printed. With an empty group, m_curBalloon stays null and
		// every press handler returns early.
		try
		{
			CreateBalloonView(parentView);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The popup never takes touches or input focus, so touches keep reaching the parent view,
		// which forwards them here.
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setTouchable(false);
		setAnimationStyle(-1);
		setBackgroundDrawable(new ColorDrawable(0));
		
		ChangeBalloonView(TooltipMode.TOOLTIP_SHORTPRESS,m_Pt);
	}
	
	public boolean ChangeBalloonView(TooltipMode mode,Point pt)
	{
		BalloonView view = m_BalloonGroup.get(mode);
		// Requesting the current mode again returns false. A new balloon must pass IsValidAction,
		// checked against m_Pt, and the window is dismissed before its content view is swapped.
		if(view==null || m_curBalloon==view)
		{
			return false;
		}
		else 
		{
			if(view.IsValidAction(m_ParentView,m_Pt)) {
				m_curBalloon = view;
				dismiss();
				setContentView(view);
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	private CountDownTimer m_KeyDownTimer = new CountDownTimer(m_sTimerDuration,m_sTimerDuration) {
		@Override
		public void onTick(long millisUntilFinished) {}
		@Override
		public void onFinish() {
			// Shows with null data, so the long-press balloon reads the pressed key from the
			// keyboard itself.
			cancel();
			if(ChangeBalloonView(Tooltip.TooltipMode.TOOLTIP_LONGPRESS,m_Pt)) {
				if(m_Pt != null) {
					Show(m_Pt.x,m_Pt.y, null);
				}
			}
		}
	};
	
	private CountDownTimer m_KeyUpTimer = new CountDownTimer(m_sTimerInterval,m_sTimerInterval) {
		@Override
		public void onTick(long millisUntilFinished) {}
		@Override
		public void onFinish() {
			// Hides after a 120 ms grace period unless a new press down cancels it first.
			cancel();
			Hide();
		}
	};
	
	public boolean OnPressDown(int x,int y,TooltipData data)
	{
		// Cancelling the pending hide lets a quick second press keep the popup up; each down
		// restarts the long-press countdown.
		m_KeyUpTimer.cancel();
		
		
		if(!m_bEnabled) return false;
		if(m_curBalloon == null) return false;
		m_KeyDownTimer.cancel();
		m_KeyDownTimer.start();
		
		Syslog.debug(TAG,"OnPressDown:Start timer");

		// data must be non-null, since its index is read directly. Show runs only when the balloon
		// reports a change, and m_Pt follows for the long-press timer. Always returns false.
		if (m_curBalloon.IsBalloonChanged(x,y,data.m_nIndex))
		{
			if (m_Pt != null)
			{
				m_Pt.set(x, y);
			}
			Show(x,y,data);
		}
		
		return false;
	}
	
	public boolean OnPressUp(int x,int y,TooltipData data)
	{
		boolean bRet;
		m_KeyDownTimer.cancel();
		Syslog.debug(TAG,"OnPressUp:Stop timer");
		
		if (!m_bEnabled) return false;
		if (!isShowing()) return false;
		
		if(m_curBalloon == null) return false;
		
		// True means the balloon handled the release and the popup hides at once; false starts the
		// hide timer.
		bRet = m_curBalloon.ProcessUp(m_ParentView);
		
		if(bRet) {
			Hide();
		} else {
			m_KeyUpTimer.start();
		}

		return bRet;
	}
	
	public boolean OnPressMove(int x,int y,TooltipData data)
	{
		if (!m_bEnabled) return false;
		if (!isShowing()) return false;
		
		if(m_curBalloon == null) return false;
		
		// While the long-press balloon is up, moves are reported as consumed whether or not the
		// focus changed.
		if (!m_curBalloon.IsBalloonChanged(x, y,data.m_nIndex))
		{
			if (m_curBalloon instanceof KeyboardLPBalloonView)
			{
				return true;
			} 
			else
			{
				return false;
			}
		}
		if (m_curBalloon instanceof KeyboardLPBalloonView)
		{
			Show(x, y, data);
			return true;
		} 
		else // 按键浮窗
		{
			// Moving to another key shows it and cancels the long-press countdown, so sliding away
			// before 800 ms prevents a long press. Moving off all keys (index -1) cancels it too.
			if (data.m_nIndex != -1)
			{
				Show(x, y, data);
				m_KeyDownTimer.cancel();
			} 
			else
			{
				m_KeyDownTimer.cancel();
				return false;
			}
		}

		return false;
	}
	
	private void CreateBalloonView(View parentView) throws Exception{
		m_BalloonGroup.clear();
		
		BalloonFactory balloonCreator = BalloonFactory.GetBalloonFactory(parentView);
		
		BalloonView view = balloonCreator.CreateShortPressBalloon(parentView,m_Context);
		if(view != null) m_BalloonGroup.put(Tooltip.TooltipMode.TOOLTIP_SHORTPRESS,view);
		
		view = balloonCreator.CreateLongPressBalloon(parentView,m_Context);
		if(view != null) m_BalloonGroup.put(Tooltip.TooltipMode.TOOLTIP_LONGPRESS,view);
	}
	
	public void SetResource(RKeyboard rKB,RPool rPool)
	{	
		m_rKeyboard = rKB;
		
		// Balloons read keyboard and pool data through these fields, and Show reads m_rKeyboard,
		// so this must run before anything is shown.
		for(Map.Entry<Tooltip.TooltipMode,BalloonView> entry: m_BalloonGroup.entrySet())
		{
			BalloonView btView = entry.getValue();
			btView.m_rKeyboard = rKB;
			btView.m_rPool = rPool;
		}
	}

	public void Enable(boolean bEnabled)
	{
		m_bEnabled = bEnabled;
	}
	
	public void Show(int x, int y, TooltipData data)
	{	
		if (!m_bEnabled) return;
		if (m_curBalloon == null) return;
		if (!m_curBalloon.Prepare(m_ParentView,x,y,data)) return;
		// 显示浮窗
		Rect rcWindow = m_curBalloon.GetBalloonWindow(m_ParentView); 
		if(rcWindow == null) return;

		// Candidate3View, and Candidate1View unless its keyboard type is 2, raise the window by
		// the keyboard's height.
		boolean bUpAlign = false;
		if (m_ParentView instanceof Candidate3View)
		{
			bUpAlign = true;
		} 
		else if ( m_ParentView instanceof Candidate1View)
		{
			Candidate1View v = (Candidate1View)m_ParentView;
			if (v.GetKeyboardType() != 2)
			{
				bUpAlign = true;
			} 
		}
		// 左下角为坐标原点
		if (bUpAlign)
		{
			// Offsets are measured up from the parent's bottom-left: a parent 300 high and a
			// window top of 50 give y 250, or 450 with up-alignment and a keyboard 200 high.
			// update repositions a popup that is already showing, where showAtLocation would not.
			update(rcWindow.left, m_ParentView.getHeight() + m_rKeyboard.mHeight - rcWindow.top, rcWindow.width(), rcWindow.height());
			showAtLocation(m_ParentView, Gravity.BOTTOM | Gravity.LEFT, rcWindow.left, m_ParentView.getHeight() + m_rKeyboard.mHeight - rcWindow.top);
		} 
		else
		{
			update(rcWindow.left, m_ParentView.getHeight() - rcWindow.top, rcWindow.width(), rcWindow.height());
			showAtLocation(m_ParentView, Gravity.BOTTOM | Gravity.LEFT, rcWindow.left, m_ParentView.getHeight() - rcWindow.top);
		}

		m_curBalloon.invalidate();
		
	}
	
	public void Hide() {
		dismiss();
		
		// Every balloon is reset, not only the current one, so long-press state cannot carry into
		// the next press.
		for(Map.Entry<Tooltip.TooltipMode,BalloonView> entry: m_BalloonGroup.entrySet())
		{
			BalloonView btView = entry.getValue();
			btView.Reset();
		}
		// 切换到短按模式
		ChangeBalloonView(TooltipMode.TOOLTIP_SHORTPRESS,m_Pt);
	}
	
	public void UpdateResource(int nSkinId) {
		// Passes the skin id on to every balloon.
		for(Map.Entry<Tooltip.TooltipMode,BalloonView> entry: m_BalloonGroup.entrySet())
		{
			BalloonView btView = entry.getValue();
			btView.Update(nSkinId);
		}
		
	}
}
