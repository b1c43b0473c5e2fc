/*
 * Makes the symbol panel explorable by touch. setPanel finds the symbol grid and its optional
 * single-candidate toolbar and stores their bounds and children. findControlAt maps a point first
 * to a grid cell, then to a toolbar cell, then to a visible panel control. The hover listener
 * marks the control under the pointer as hovered; when the hover ends on a control, it replays the
 * hover as a tap on the keyboard view and announces lock keys. Scroll grids passed to
 * attachControl are only remembered, and their scroll offsets correct the hit tests.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.CandidateToolbarCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.ArrayList;
import java.util.List;

public class SymbolAccessibilityProvider extends AccessibilityProvider	 {
	private View hostView2=null;
	private SkinPanelBase panelController=null;
	
	private SkinComponents skinHost=null;
	/**
	 * Grid of the symbol panel; while it is null, findControlAt skips the grid search.
	 */
	GridCtrl skinPanel;
	/**
	 * Grid bounds in host coordinates from getPrevBounds. Cell bounds are relative to its top-left
	 * corner.
	 */
	FloatRect hitRegion;
	
	/**
	 * Its vertical scroll offset is added to hit tests inside the symbol grid.
	 */
	private View scrollGridView=null;
	/**
	 * Its horizontal scroll offset is added to hit tests inside the toolbar grid.
	 */
	private View horizontalGridView=null;
	/**
	 * False only right after a lookup lands on a symbol grid cell.
	 */
	boolean hoverHitInside=false;	
	SymbolPanelCtrl symbolPanelCtrl=null;
	

	/**
	 * Children of the symbol grid, replaced whenever setPanel finds a grid.
	 */
	List<IQSCtrl> hoverControls=new ArrayList<IQSCtrl>();
	
	
	public SymbolAccessibilityProvider(Context context,AccessibilityManager accessibilityManager){
		super(context,accessibilityManager);
		this.context4=context;
		accessibilityManager5=accessibilityManager;
	}
	
	
	private Context context4;
	private AccessibilityManager accessibilityManager5;
	/**
	 * Enter and move mark the control under the pointer as hovered. Exit replays the hover as a
	 * down/up pair on the keyboard view and announces lock keys. Returning false leaves events
	 * with no control, and other actions, to the view.
	 */
	private final View.OnHoverListener hoverListener4 = new View.OnHoverListener() {
		@Override
		public boolean onHover (View view, MotionEvent event) {
			if ( !AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager5) )
				return false;
			
			IQSCtrl control=findControl(event.getX(), event.getY());				
			if ( control == null ) {
				setControls((IQSCtrl)null);
				return false;
			} 
			
			switch ( event.getAction() ) {
			case MotionEvent.ACTION_HOVER_ENTER:
			case MotionEvent.ACTION_HOVER_MOVE:
				setHoveredItem(control);
				return true;
			case MotionEvent.ACTION_HOVER_EXIT:
				setControls((IQSCtrl)null);
				if(panelController!=null&&panelController.getEventTarget().getAnimator().getKeyboardView()!=null)
				{
					// Turn the end of the hover into a tap on the keyboard view
					MotionEvent event1 = MotionEvent.obtain(event);
					// Both copies keep the hover event's coordinates, so the keyboard view sees a
					// tap at the same point.
					event1.setAction(MotionEvent.ACTION_DOWN);
					panelController.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(event1);
					MotionEvent event2 = MotionEvent.obtain(event);
					event2.setAction(MotionEvent.ACTION_UP);
					panelController.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(event2);
					announceLockState(control);					
					event2.recycle();										
				}
				return true;
			default:
		    	return false;
			}
		}
	};
	

	/* (non-Javadoc)
	 * @see com.tencent.qqpinyin.accessibility.AccessibilityProvider#attachView(android.view.View, java.lang.Class)
	 */
	@Override
	public void attachView( View view, Class key ) {
		setHoverListener(hoverListener4);
		hostView2=view;
		super.attachView(view, key);
	}
	
		
	@Override
	public void attachControl( IQSCtrl control, View view ) {

		
		// Scroll grid views are kept only for their offsets and are never attached as hosts. Any
		// other view becomes the host after its control's children become the hover targets.
		if (view instanceof ScrollGridView) {
			scrollGridView=view;//滚动条需要用掉
			return;
		}
		if (view instanceof HorizontalScrollGridView) {
			horizontalGridView=view;//滚动条需要用掉
			return;
		}
		
		setControls((IQSCtrl)control);
		attachView(view, view.getClass());
	}
	
	
	@Override
	//---------------------------------------------------------------------
	public String getDescription(IQSCtrl control) {
		invalidateItem(control);		
		// A null or empty label falls back to default_accessibility, so no control is described by
		// an empty string.
		String v = AccessibilityText.getInstance().getBestLabel(control);
		if ( v == null || "".equals(v) ) {
			v=context4.getString(R.string.default_accessibility);
		}
		
		return v;
	}

	@Override	
	public void setPanel(SkinPanelBase pnl){
		// A null panel keeps all previous state.
		if (pnl==null)
			return;
		panelController=pnl;
		skinHost=panelController.getEventTarget();
		
		
		if (controls==null)
			return;
		//查找当前的窗口内控件
		controls.clear(); //找到这个窗口才放进去
		List<IQSCtrl> panelchildren = panelController.getChildren();
		// If the panel has no children, controls remains the list that was just emptied.
		if ( panelchildren != null ) controls=panelchildren;
		// The panel is found by name first, then at position 0; only a SymbolPanelCtrl yields the
		// grid.
		IQSCtrl symbolPanel = panelController.findChildByName("pnl_symbol");
		if(symbolPanel==null)
			symbolPanel = panelController.getControlAt(0);
		symbolPanelCtrl=null;
		if (symbolPanel != null && symbolPanel instanceof SymbolPanelCtrl) {
			symbolPanelCtrl=(SymbolPanelCtrl)symbolPanel;
		}
		if(symbolPanelCtrl!=null)
			skinPanel = symbolPanelCtrl.getGridCtrl();
		
		
		hitRegion = new FloatRect();
		if (skinPanel!=null) {
			hitRegion = skinPanel.getPrevBounds();
			hoverControls=skinPanel.getChildren();
		}
		
	}		
	
	/**
	 * Finds the control under the given point: first the symbol grid, then the single candidate bar,
	 * then the last matching visible control of the panel.
	 */
	@Override
	public IQSCtrl findControlAt( float x, float y ,boolean isHover) {
		int xi=(int)x;
		int yi=(int)y;
		hoverHitInside=true;
		if(skinPanel!=null&& hitRegion.containsPoint(xi,yi))
		{
			// The point is made grid-local, then the vertical scroll is added. For example, y=300
			// on a grid whose top is 100, scrolled by 250, tests cells at local y=450.
			int x2=(int)(xi-hitRegion.x);
			int y2=(int)(yi-hitRegion.y);
			if (scrollGridView!=null)
				y2+=this.scrollGridView.getScrollY();//滚动条滚动了多少，这里更正加上这个值 
			for (IQSCtrl subctl:hoverControls) {//符号和表情共用此轮询
				if (subctl.getBounds().containsPoint(x2, y2)) {
					hoverHitInside=false;
					return subctl;	
				}
			}
		}
		CandidateToolbarCtrl singleCandToolbar=symbolPanelCtrl!=null?symbolPanelCtrl.getToolbarCtrl():null;
		// A local rectangle that shadows the field, so the symbol grid region is not overwritten.
		FloatRect hitRegion = new FloatRect();
		if ( singleCandToolbar != null ) {//当isSingleCandMode候选符分区显示
			GridCtrl candPanel = singleCandToolbar.getGridCtrl();
			if (candPanel!=null) {
				hitRegion = candPanel.getPrevBounds();
				if(hitRegion.containsPoint(xi,yi))
				{
					int x2=(int)(xi-hitRegion.x);
					// The same conversion along x: x=120 with left 20 and scroll 300 tests local
					// x=400.
					int y2=(int)(yi-hitRegion.y);
					if (horizontalGridView!=null)
						x2+=this.horizontalGridView.getScrollX();//滚动条滚动了多少，这里更正加上这个值 
					for (IQSCtrl subctl:candPanel.getChildren()) {
						if (subctl.getBounds().containsPoint(x2, y2)) {
							return subctl;	
						}
					}
				}
			}
		}
		// Panel controls are checked last, in list order, and the final visible hit wins, so later
		// overlapping controls take priority.
		IQSCtrl last_control = null;
		for ( IQSCtrl control : controls ) {//这个必须最后一个
			if ( ! control.isShown() )
				continue;
			if ( control instanceof IQSCtrl ) {
				if ( control.getBounds().containsPoint(xi, yi) ) {
					last_control = control;
				}
			}
		}
		return last_control;
	}

	// Replaces the hover targets with the children of the given control.
	@Override
	public void setControls( IQSCtrl control ) {
		// A null control leaves the list untouched, so the hover listener's setControls(null)
		// calls change nothing.
		if ( control == null ) return;
		if (controls==null)
			return;
		controls.clear();
		List<IQSCtrl> panelchildren = control.getChildren();
		if ( panelchildren != null ) controls=panelchildren;
	}
	
	
	
	/**
	 * Announces whether the keyboard gets locked or unlocked by the given key.
	 */
	
	public void announceLockState(IQSCtrl control) {
		if (control == null) return;
		
		if (skinHost==null) return;
		
		// State value 1 indexes the key value store. Only the two lock captions produce an
		// announcement.
		int state = control.getStateValue(1);
		String caption=skinHost.getComponentRegistry().getKeyValueStore().getStringAt(state);
		if (caption == null) return;
		if ("\\key_unlock".equals(caption)) {
			announce(context4.getString(R.string.s_unlockKb_tips));
		} else if ("\\key_lock".equals(caption)) {
			announce(context4.getString(R.string.s_lockKb_tips));
		}
	}
}
