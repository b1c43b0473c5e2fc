/*
 * Shows a floating magic-voice overlay as two system overlay windows: a small draggable bubble and
 * a larger panel, both built by a MagicPackagePanel and switched by button clicks. The screen size
 * comes from a temporary invisible anchor window, so show() only adds that anchor. The anchor's
 * layout callbacks fill screenWidth and screenHeight and then call initWindows, which places both
 * windows from a position remembered per orientation in static fields. computeLayout derives the
 * panel origin from the bubble position, and the shared move listener drags whichever window is
 * visible while clamping it to the screen.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.PayloadEvent;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.widget.GameLayoutContainer;

import org.greenrobot.eventbus.EventBus;

public class MagicVoiceOverlay implements View.OnClickListener {

    private Context context;

    private WindowManager windowManager;
    WindowManager.LayoutParams bubbleParams;
    WindowManager.LayoutParams panelParams;
    WindowManager.LayoutParams anchorParams;

    LongPressRelativeLayout bubbleLayout;
    LongPressRelativeLayout panelLayout;
    View anchorView;

    /**
     * Last bubble position per orientation, static so it outlives each overlay instance; -1 means
     * not yet set, and initWindows then picks a default near the right edge.
     */
    private static int portraitX = -1;
    private static int portraitY = -1;
    private static int landscapeX = -1;
    private static int landscapeY = -1;
    
    /**
     * Screen size in pixels measured from the anchor window; both are zero until measured, and
     * reinitialize resets them to zero so a new measurement is taken.
     */
    int screenWidth;
	int screenHeight;
	    
    /**
     * posX/posY is the bubble's top-left corner on screen; winX/winY is the panel's top-left
     * corner, derived from it by computeLayout or by the drag listener.
     */
    private int posX;
    private int posY;
    private int winX;
    private int winY;
    private int bubbleWidth;
    private int bubbleHeight;
    private int panelWidth;
    private int panelHeight;
    
    boolean bubbleShown;
    boolean panelShown;
    
    SkinComponents skinHost;

    MagicPackagePanel pageController;


    public MagicVoiceOverlay(Context context, SkinComponents skinHost) {
        this.context = context;
        this.skinHost = skinHost;
        
        // The bubble and panel sizes are fixed here once, and every later placement and clamp uses
        // these values.
        bubbleWidth = AutoLayoutResolver.scaleDimension(150.0F, 1080);
        bubbleHeight = AutoLayoutResolver.scaleDimension(182.0F, 1080);
        panelWidth = AutoLayoutResolver.scaleDimension(812.0F, 1080);
        panelHeight = AutoLayoutResolver.scaleDimension(630.0F, 1080);
        edgeMargin = AutoLayoutResolver.scaleDimension(15.0F, 1080);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Builds both layouts from a fresh MagicPackagePanel each time show() runs; the bubble is set
     * to allow dragging over its child click targets, and the three buttons route back to onClick.
     */
    private void createViews() {
        pageController = new MagicPackagePanel(context, skinHost);

        panelLayout = pageController.getLargeLayout();
        bubbleLayout = pageController.getSmallLayout();
        bubbleLayout.setCanDragIgnoreChildClickEvent(true);
        bubbleLayout.findViewById(R.id.magic_package_open_btn).setOnClickListener(this);
        panelLayout.findViewById(R.id.close_btn).setOnClickListener(this);
        panelLayout.findViewById(R.id.shrink_btn).setOnClickListener(this);
    }

    /**
     * Views are created and the current category selected before the anchor is attached, because
     * the anchor's layout callback runs initWindows, which uses panelLayout; with panelFirst
     * false, that first pass also shows the panel.
     */
    public void show() {
        createViews();
        pageController.selectPackage(MagicPackagePage.selectedCategoryId);
        attachAnchor(false);
    }

    /**
     * Runs from the anchor's layout callback whenever both screen dimensions are known, so it can
     * run more than once. It rebuilds both window params, moves any window already shown, and
     * shows the panel only when it is hidden and panelFirst is false, as after show();
     * reinitialize passes true.
     */
    private void initWindows(boolean panelFirst) {
        int orientation = skinHost.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // First use in this orientation: start 100 scaled units left of the right edge and
            // store the spot so later overlays reuse it.
            if (portraitX == -1 || portraitY == -1) {
                posX = screenWidth - AutoLayoutResolver.scaleHeight(100.0F);
                posY = AutoLayoutResolver.scaleHeight(480.0F);

                // 数据更新
                portraitX = posX;
                portraitY = posY;
            } else {
                posX = portraitX;
                posY = portraitY;
            }
        } else {
            if (landscapeX == -1 || landscapeY == -1) {
                posX = screenWidth - AutoLayoutResolver.scaleHeight(300.0F);
                posY = AutoLayoutResolver.scaleHeight(6.0F);

                // 数据更新
                landscapeX = posX;
                landscapeY = posY;
            } else {
                posX = landscapeX;
                posY = landscapeY;
            }
        }

        // Sets winX/winY, panelBounds and touchOffset from posX/posY before any params are built.
        computeLayout();

        // 创建bubble相关的属性
        bubbleParams = new WindowManager.LayoutParams();
        // 设置系统类型
        if (Build.VERSION.SDK_INT >= 26) {
        	bubbleParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
        	bubbleParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        bubbleParams.format = PixelFormat.RGBA_8888;
        bubbleParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so key input stays with the app underneath, and not touch-modal, so
        // touches outside the window pass through to it.
        bubbleParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        bubbleParams.width = bubbleWidth;
        bubbleParams.height = bubbleHeight;
        bubbleParams.x = posX;
        bubbleParams.y = posY;

        // 创建panel相关的属性
        panelParams = new WindowManager.LayoutParams();
        // 设置系统类型
        if (Build.VERSION.SDK_INT >= 26) {
        	panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;;
        } else {
        	panelParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        panelParams.format = PixelFormat.RGBA_8888;
        panelParams.gravity = Gravity.LEFT | Gravity.TOP;
        panelParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        panelParams.width = panelWidth;
        panelParams.height = panelHeight;
        // computeLayout has just set touchOffset to posX - winX, so this gives back the winX it
        // computed.
        winX = posX - touchOffset.x;
        winY = posY - touchOffset.y;
        panelParams.x = winX;
        panelParams.y = winY;

        panelLayout.setOnTouchListener(new DragTouchListener(panelLayout, panelParams));

        // Windows already on screen are moved in place; an IllegalArgumentException for a view
        // that is no longer attached is ignored.
        if (bubbleShown) {
            try {
                windowManager.updateViewLayout(bubbleLayout, bubbleParams);
            } catch (IllegalArgumentException e) {
            }
        }

        if (panelShown) {
            try {
                windowManager.updateViewLayout(panelLayout, panelParams);
            } catch (IllegalArgumentException e) {
            }

        } else {
            if (panelFirst) {
                // do nothing
            } else {
                showPanel();
            }
        }


		// Both layouts share one move listener, so a drag on either one moves the overlay.
		bubbleLayout.setListener(boardMoveListener);
		panelLayout.setListener(boardMoveListener);

        // A long press on the bubble arms longPressActive, which DragTouchListener checks before
        // it consumes panel touches.
        bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                longPressActive = true;
                return true;
            }
        });
    }

    /**
     * Shared between the bubble's long-click handler and DragTouchListener; cleared when a touch
     * ends with ACTION_UP or ACTION_CANCEL.
     */
    boolean longPressActive;
    
    /**
     * Attached to the panel only; it consumes the touch stream while longPressActive is set and
     * otherwise returns false so the panel's own handling runs. It tracks raw positions but moves
     * no window; moving is done by boardMoveListener.
     */
    private class DragTouchListener implements View.OnTouchListener {

        int startX;
        int startY;

        private int lastX;
        private int lastY;
        
        View view;

        WindowManager.LayoutParams params;


        DragTouchListener(View view, WindowManager.LayoutParams params) {
            this.view = view;
            this.params = params;
        }

        @Override
        public boolean onTouch(View v, MotionEvent motionevent) {
            if (!longPressActive) {
                return false;
            }
            switch (motionevent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) motionevent.getRawX();
                    lastY = (int) motionevent.getRawY();

                    startX = lastX;
                    startY = lastY;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    int x = (int) motionevent.getRawX();
                    int y = (int) motionevent.getRawY();
                    int mx = -(lastX - x);
                    int my = -(lastY - y);
                    lastX = x;
                    lastY = y;

                    longPressActive = true;

                    break;

                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Disarms the state, so the next gesture needs a new long press before touches
                    // are consumed.
                    longPressActive = false;
                }
                break;

            }
            return true;
        }
    }


    /**
     * Snapshot of panelBounds taken at the start of a drag; non-null marks a drag in progress, and
     * it is cleared on ACTION_UP or ACTION_CANCEL.
     */
    Rect dragStartRect = null;
    /**
     * Union of the bubble and panel rectangles, set by computeLayout; clamping this whole box
     * keeps both inside the screen while the panel is shown.
     */
    Rect panelBounds = new Rect();
    
    int dragStartX;
    int dragStartY;
    
    /**
     * Bubble position minus panel position, so the panel origin is always pos minus this offset.
     */
    Point touchOffset = new Point();
    
    /**
     * Receives move events from either layout; the gap between the event's raw point and
     * viewLocation is added to the position saved at drag start.
     */
    GameLayoutContainer.OnGameBoardMoveListener boardMoveListener = new GameLayoutContainer.OnGameBoardMoveListener()
	{
		@Override
		public void onGameBoardMoveEvent(MotionEvent event, PointF viewLocation)
		{
			if (dragStartRect == null)
			{
				dragStartRect = new Rect(panelBounds);
				dragStartX = posX;
				dragStartY = posY;
				
				// Only the layout that is intercepting keeps the listener, so the other cannot
				// feed a second event stream into the same drag.
				if (panelLayout.isIntercepting())
				{
					bubbleLayout.setListener(null);
				}
				else if (bubbleLayout.isIntercepting())
				{
					panelLayout.setListener(null);
				}
			}
			
			int dx = (int) (event.getRawX() - viewLocation.x);
			int dy = (int) (event.getRawY() - viewLocation.y);
			
			if (panelShown)
			{
				panelBounds.offsetTo(dragStartRect.left + dx, dragStartRect.top + dy);
				
				int rx = 0;
				int ry = 0;
				
				// If the moved box has left -40, rx becomes 40 and the box is pushed back to 0; a
				// right edge past screenWidth gives a negative rx instead, and the top and bottom
				// work the same way.
				if (panelBounds.left < 0)
				{
					rx = -panelBounds.left;
				}
				else if (panelBounds.right > screenWidth)
				{
					rx = -(panelBounds.right - screenWidth);
				}
				
				if (panelBounds.top < 0)
				{
					ry = -panelBounds.top;
				}
				else if (panelBounds.bottom > screenHeight)
				{
					ry = -(panelBounds.bottom - screenHeight);
				}
				
				panelBounds.offset(rx, ry);
				
				// The clamp shift is applied to posX/posY too, and the fixed touchOffset then
				// keeps the panel at the same distance from the bubble that computeLayout set.
				posX = dragStartX + dx + rx;
				posY = dragStartY + dy + ry;
				winX = posX - touchOffset.x;
				winY = posY - touchOffset.y;
			}
			else
			{
				// With only the bubble shown, dx and dy are clamped to the bubble's own rectangle;
				// for example, screenWidth 1080, bubbleWidth 150 and dragStartX 900 turn a dx of
				// 100 into 30, putting the bubble at 930.
				if (dragStartX + dx + bubbleWidth > screenWidth)
				{
					dx = screenWidth - dragStartX - bubbleWidth;
				}
				else if(dragStartX + dx < 0)
				{
					dx = 0 - dragStartX;
				}
				
				if (dragStartY + dy < 0)
				{
					dy = 0 - dragStartY;
				}
				else if (dragStartY + bubbleHeight + dy > screenHeight)
				{
					dy = screenHeight - dragStartY - bubbleHeight;
				}
				
				posX = dragStartX + dx + 0;
				posY = dragStartY + dy + 0;
				// While only the bubble is shown, the panel origin is set to the bubble centre;
				// opening the panel through onClick recomputes it with computeLayout first.
				winX = posX + bubbleWidth / 2;
				winY = posY + bubbleHeight / 2;
			}
			
            // The new position is saved per orientation, so the next overlay starts there.
            if (skinHost.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitX = posX;
                portraitY = posY;
            } else {
                landscapeX = posX;
                landscapeY = posY;
            }
			
            bubbleParams.x = posX;
            bubbleParams.y = posY;
            panelParams.x = winX;
            panelParams.y = winY;
            
            // Only the visible window is moved; the other window's params are still updated, so
            // showing it later uses the new spot.
            if (panelShown) {
                try {
                	windowManager.updateViewLayout(panelLayout, panelParams);
                } catch (IllegalArgumentException e) {
                }
            } else {
                try {
                	windowManager.updateViewLayout(bubbleLayout, bubbleParams);
                } catch (IllegalArgumentException e) {
                }
            }
            
            // Ending the gesture clears the snapshot and gives the listener back to both layouts,
            // undoing the detach made at drag start.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
            	dragStartRect = null;
				bubbleLayout.setListener(boardMoveListener);
				panelLayout.setListener(boardMoveListener);
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.close_btn:
                // Posts a PayloadEvent with code 4 on the default EventBus before asking
                // MagicVoicePanelManager to dismiss the floating window.
                EventBus.getDefault().post(new PayloadEvent(4, 0, 0));
                MagicVoicePanelManager.dismissFloatWindow();
                break;

            // The bubble is removed first; the panel opens only if it is not already shown, after
            // its spot is recomputed from the bubble's current position and the package list is
            // refreshed.
            case R.id.magic_package_open_btn:
                hideBubble();

                if (!panelShown) {
                    computeLayout();
                    pageController.refreshPackages();
                    pageController.selectPackage(MagicPackagePage.selectedCategoryId);
                    showPanel();
                    PingbackLogger.logEvent(new String[]{"c146"});
                }

                break;

            // Hiding the panel saves packages, and the bubble comes back at posX/posY.
            case R.id.shrink_btn:
                hidePanel();
                showBubble();
                break;
            default:
                break;
        }
    }


    /**
     * Adds the bubble window; if addView throws IllegalStateException because the view is already
     * attached, the existing window is updated instead. Any other IllegalStateException returns
     * and leaves bubbleShown unchanged.
     */
    private void showBubble() {

        bubbleParams.x = posX;
        bubbleParams.y = posY;
        bubbleParams.width = bubbleWidth;
        bubbleParams.height = bubbleHeight;

        try {
            windowManager.addView(bubbleLayout, bubbleParams);
        } catch (IllegalStateException e) {
            if (e.getMessage().contains("has already been added to the window manager")) {
                windowManager.updateViewLayout(bubbleLayout, bubbleParams);
            } else {
                return;
            }
        }
        bubbleShown = true;
    }

    /**
     * Same add-or-update step as showBubble; panelShown and pageController.onShow() are set only
     * when the panel actually went up.
     */
    private void showPanel() {

        panelParams.x = winX;
        panelParams.y = winY;
        panelParams.width = panelWidth;
        panelParams.height = panelHeight;

        try {
            windowManager.addView(panelLayout, panelParams);
        } catch (IllegalStateException e) {
            if (e.getMessage().contains("has already been added to the window manager")) {
                windowManager.updateViewLayout(panelLayout, panelParams);
            } else {
                return;
            }
        }

        panelShown = true;

        pageController.onShow();
    }

    private int edgeMargin; // To pixel 
    /**
     * Horizontally, it first tries to align the panel's right edge with the bubble's, then its
     * left edge; vertically, it centres the panel on the bubble, clamped to the top or bottom. For
     * example, posX 980, bubbleWidth 150 and panelWidth 812 give winX 318, and posY 480,
     * bubbleHeight 182, panelHeight 630 and screenHeight 1920 give winY 480 + 91 - 315 = 256.
     */
    private void computeLayout() {
        boolean adjusted = false;
        // The single-pass loop lets break skip the fallback; the vertical step always succeeds, so
        // the fallback runs only when neither horizontal alignment fits.
        do {
            int orientation = skinHost.getContext().getResources()
                    .getConfiguration().orientation;
            boolean hOk = false;
            if (posX + bubbleWidth - panelWidth >= 0) {
                winX = posX + bubbleWidth - panelWidth;
                hOk = true;
            } else if (posX + panelWidth <= screenWidth) {
                winX = posX;
                hOk = true;
            }
            if (hOk) {
                hOk = false;
                if (posY + bubbleHeight / 2 - panelHeight / 2 < 0) {
                    winY = 0;
                    hOk = true;
                } else if (posY + bubbleHeight / 2 + panelHeight / 2 > screenHeight) {
                    winY = screenHeight - panelHeight;
                    hOk = true;
                } else {
                    winY = posY + bubbleHeight / 2 - panelHeight / 2;
                    hOk = true;
                }
                if (hOk) {
                    panelBounds.set(posX, posY, posX + bubbleWidth, posY + bubbleHeight);
                    panelBounds.union(winX, winY, winX + panelWidth, winY + panelHeight);
                    touchOffset.x = posX - winX;
                    touchOffset.y = posY - winY;
                    adjusted = hOk;
                    break;
                }
            }

        } while (false);

        // Fallback: the panel is top- or bottom-aligned with the bubble and centred on it
        // horizontally, clamped to the screen edges.
        if (!adjusted) {
            if (posY + panelHeight <= screenHeight) {
                winY = posY;
            } else {
                winY = posY + bubbleHeight - panelHeight;
            }
            if (posX + bubbleWidth / 2 - panelWidth / 2 < 0) {
                winX = 0;
            } else if (posX + bubbleWidth / 2 + panelWidth / 2 > screenWidth) {
                winX = screenWidth - panelWidth;
            } else {
                winX = posX + bubbleWidth / 2 - panelWidth / 2;
            }
            // panelBounds and touchOffset are refreshed the same way in both branches, because the
            // drag listener and initWindows depend on them.
            panelBounds.set(posX, posY, posX + bubbleWidth, posY + bubbleHeight);
            panelBounds.union(winX, winY, winX + panelWidth, winY + panelHeight);
            touchOffset.x = posX - winX;
            touchOffset.y = posY - winY;
        }
    }
    
    /**
     * Removal errors are ignored, so the flag is cleared even when the view was not attached.
     */
    private void hideBubble() {

        try {
            windowManager.removeView(bubbleLayout);
        } catch (Exception ex) {
        }
        bubbleShown = false;

    }

    /**
     * Package state is saved each time the panel is hidden.
     */
    private void hidePanel() {
        try {
            windowManager.removeView(panelLayout);
        } catch (Exception ex) {
        }
        panelShown = false;
        pageController.savePackages();
    }

    /**
     * Removes both windows whatever their state and saves packages; pageController is set only
     * once show() has run.
     */
    public void release() {
        try {
            windowManager.removeView(panelLayout);
        } catch (Exception e) {
        }

        try {
            windowManager.removeView(bubbleLayout);
        } catch (Exception e) {
        }
        panelShown = false;
        bubbleShown = false;
        pageController.savePackages();
    }

    /**
     * Re-measures the screen by zeroing its size and attaching the anchor again with panelFirst
     * true, so a hidden panel stays hidden; it does nothing before show().
     */
    public void reinitialize() {
        if (pageController == null) {
            return;
        }
        
        screenWidth = 0;
        screenHeight = 0;

        attachAnchor(true);
    }

    /**
     * Second measuring step: the anchor, laid out at full width and zero height, is switched to
     * zero width and full height (-1 is MATCH_PARENT) so its next layout reports the height, and
     * then removal is queued.
     */
    Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (anchorView != null) {
				anchorView.removeCallbacks(layoutRunnable);
				
                anchorParams.width = 0;
                anchorParams.height = -1;
                try {
	                windowManager.updateViewLayout(anchorView, anchorParams);
                } catch (IllegalArgumentException e) {
                }

				anchorView.post(removeAnchorRunnable);
            }
        }
    };
    
    /**
     * Final step: records the anchor's height as screenHeight and removes the anchor window,
     * clearing the reference so later layout callbacks return early.
     */
    Runnable removeAnchorRunnable = new Runnable() {
		@Override
		public void run() {
			if (anchorView != null) {
				anchorView.removeCallbacks(null);
				
	            screenHeight = anchorView.getHeight();
				
	            windowManager.removeView(anchorView);
				anchorView = null;
			}
		}
	};

	/**
	 * The anchor is an empty transparent overlay window used only to measure the space available
	 * to overlays. An existing anchor is removed and re-added with new params; a new one gets a
	 * layout listener that copies each non-zero width and height into the screen size and runs
	 * initWindows once both are known.
	 */
	private void attachAnchor(final boolean panelFirst) {
		if (anchorView != null)
    	{
			anchorView.removeCallbacks(null);
			windowManager.removeView(anchorView);
    	}
		else
		{
			anchorView = new View(context);
			anchorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (anchorView == null)
                        return;
                        
					// Zero sizes are skipped because the anchor is zero in one dimension at each
					// step, and the other dimension keeps its earlier value.
					if (anchorView.getWidth() != 0) {
						screenWidth = anchorView.getWidth();
					}
	            	
	            	if (anchorView.getHeight() != 0) {
						screenHeight = anchorView.getHeight();
	            	}
	            	
	            	if ((screenWidth != 0) && (screenHeight != 0)) {
	            		initWindows(panelFirst);
	            	}
                }
            });
		}
		
    	anchorParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
                anchorParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
                anchorParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
    	anchorParams.format = PixelFormat.TRANSPARENT;
    	anchorParams.gravity = Gravity.LEFT | Gravity.TOP;
    	anchorParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    	// First measuring step: full width, zero height.
    	anchorParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	anchorParams.height = 0;
    	anchorParams.x = 0;
    	anchorParams.y = 0;
    	
		windowManager.addView(anchorView, anchorParams);
		
		// Queued on the anchor view, so the height step runs later from its message queue rather
		// than during this call.
		anchorView.post(layoutRunnable);
    }
}
