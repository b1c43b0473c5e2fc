/*
 * Shows toolbar panels in one shared PopupWindow above the keyboard, and runs the toolbar actions
 * that have no panel. switchBoard and openBoard route a numeric toolbar type. Panel types, the
 * ones isValidType accepts, get a popup sized from the current views, a two-layer container, and a
 * panel object that is either newly built or fetched from a static cache. Every other type goes to
 * handleAction. The popup, the current panel and the cache are static, so static helpers such as
 * dismissBoard, isShowing and the expression-panel forwarders act on whatever the latest instance
 * opened. Every way of closing the popup runs one dismiss listener, which tears down the
 * containers and the panel and restores the toolbar and keyboard state.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.SparseArrayCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.activity.DictManagerMainActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.clipboard.ClipBoardPanel;
import com.tencent.qqpinyin.event.EmptyEvent;
import com.tencent.qqpinyin.expression.ExpPopupManager;
import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ime.IMSwitcher;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.KeyboardLayout;
import com.tencent.qqpinyin.skin.interfaces.LayoutManager;
import com.tencent.qqpinyin.skin.interfaces.PopupController;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.tips.TipManager;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.voice.VoiceInputController;

import org.greenrobot.eventbus.EventBus;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

/* 工具栏板块*/
public final class BoardManager {
	/**
	 * Outer layer of the popup content. A click or key on it closes the board. The dismiss
	 * listener sets it to null.
	 */
	private FrameLayout outerContainer;
	/**
	 * Background view that holds the panel view. openBoardView adds a panel only while this is
	 * non-null, that is, after switchBoard has built it.
	 */
	private FrameLayout innerContainer;
	private int savedType = 0;
	/**
	 * The view manager's popup view, captured on each switch. The popup is positioned against its
	 * location in the window.
	 */
	private View anchorView;
	/**
	 * Pending positioning task. It is kept so that a later switch can cancel one that has not run
	 * yet.
	 */
	private Runnable positionTask;
	/**
	 * Application context. Each constructor call reassigns it, and the static helpers and
	 * StartToolbarTask read it.
	 */
	static Context appContext;
	private int anchorHeight;
	private int inputViewHeight;
	/**
	 * Popup height in pixels from the latest switchBoard. See the height calculation there.
	 */
	int boardHeight = 0;
	private int boardWidth;
	/**
	 * One popup shared by all instances. Each constructor call replaces it with a new one.
	 */
	private static PopupWindow boardPopup;
	/**
	 * Panel being shown, or null. The dismiss listener clears it after calling its onDismiss and
	 * hide.
	 */
	private static ToolboardItem currentBoard; 
	private static int bottomPadding = 0;
	private static int sidePadding = 0;
	/**
	 * Listener of the selected toolbar item. It is deselected when another item is chosen or when
	 * the board closes.
	 */
	private ToolbarViewNew.ToolbarListener toolbarItem;
	SettingsManager settings;
	/**
	 * Type of the last opened board or action. The dismiss listener and mediaReceiver compare it
	 * with 6 to manage the skin board's receiver.
	 */
	private int currentType = 0;
	private SkinHost host;
	/**
	 * Panels cached by type. openBoardView stores only type 13 here, and actions 7, 10, 15 and 18
	 * empty the whole cache.
	 */
	private static SparseArrayCompat<ToolboardItem> boardCache=new SparseArrayCompat<>();
	
	private static boolean dismissing = false;
	/**
	 * Creates the shared popup: transparent background, touchable outside, not focusable, allowed
	 * to extend past the screen edges, and marked INPUT_METHOD_NOT_NEEDED.
	 */
	public BoardManager(SkinHost host){
		this.host = host;
		appContext = QQPYInputMethodApplication.getAppContext();
		settings = SettingsManager.getInstance();
		boardPopup=new PopupWindow(appContext);
		boardPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		boardPopup.setOutsideTouchable(true);
		boardPopup.setFocusable(false);
		boardPopup.setClippingEnabled(false);
		boardPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		// Runs on every close path (outside tap, key, dismissBoard) and undoes what switchBoard
		// and openBoardView set up. currentBoard is read here before it is cleared further down,
		// so the type-4 render-state restore has to stay first.
		boardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
            public void onDismiss() {
                if (currentBoard != null && currentBoard.boardType == 4){
                	host.getRenderContext().restoreState();
                }
                dismissing = false;

                // Emptying both containers detaches the panel view, so a cached panel view can be
                // added to a new container on the next open.
                if (outerContainer != null) {
                    outerContainer.removeAllViews();
                }
                if (innerContainer != null) {
                    innerContainer.removeAllViews();
                }
                outerContainer = null;
                innerContainer = null;
				
				if (host.getViewManager().isInputShown()) {
					host.getViewManager().onToolbarChanged();
                }

                if (Build.VERSION.SDK_INT >= 14) {
                    host.getAccessibility().onBoardDismissed(host);
                }

                if(currentBoard != null){
	            	currentBoard.onDismiss();
	            	currentBoard.hide();
	            	currentBoard = null;
	            }    
                // The media receiver is registered only when type 6 opens. unregisterReceiver
                // throws for a receiver that is not registered, which is why the exception is
                // ignored.
                if (currentType == 6) {
                    try {
                    	appContext.unregisterReceiver(mediaReceiver);
                    } catch (Exception ignored) { }
                }

                LayoutManager layoutMgr = host.getLayoutManager();
                if (layoutMgr != null) {
                    KeyboardLayout kbd = layoutMgr.getCurrentLayout();
                    PopupController viewMgr = host.getViewManager();
                    if (kbd != null && viewMgr != null) {
                        // In layout type 34 the positioning task changed the board size through
                        // setBoardSize, so the keyboard size is put back here.
                        if (34 == kbd.getLayoutType()) {
                            viewMgr.restoreKeyboardSize();
                        }
                    }
                }

                SettingsManager.getInstance().initDictCategories();

                ExpPopupManager.dismissPopup();
				
				// Nulling the listener after deselecting it stops the next switch from calling
				// onDeselected on it a second time.
				if (toolbarItem != null) {
					toolbarItem.onDeselected();
					toolbarItem = null;
                }

                // switchBoard forced full opacity while the board was up; this goes back to the
                // floating keyboard's alpha.
                host.getViewManager().setKeyboardAlpha(FloatingKeyboardController.getAlpha());
            }
            
        });
	}
	
	
	/**
	 * Drops every cached panel, so the next open of any type builds a new one.
	 */
	public static void clearCache(){
		boardCache.clear();
	}
	
	/**
	 * Opens a board with animation, marked as not started from the keyboard.
	 */
	public synchronized int showBoard(int cmd){
		 return switchBoard(cmd, true, false);
	}
	
	
	/**
	 * Does nothing when the requested type is already the current panel. Otherwise it selects the
	 * type's toolbar item and then either runs the action or builds the popup and fills it with
	 * the panel. Returns 0 in every case.
	 */
	public synchronized int switchBoard(int cmd, boolean animation, boolean keyboard){
		if(currentBoard == null
				|| currentBoard.boardType != cmd){
			// With talkback on, types 13 and 14 are selected without animation.
			if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isTalkbackEnabled() &&
                    (13 == cmd || 14 == cmd)) {
                animation = false;
            }
			if (toolbarItem != null) {
				toolbarItem.onDeselected();
            }

			// selectItem returns the item's listener, which can be null; each use below checks for
			// null first.
			toolbarItem = host.getViewManager().getToolbarView().selectItem(cmd, animation);

			// Action types close any board themselves. onActionFinished is skipped for type 5
			// because handleAction hands that item's listener to the voice controller and keeps it
			// selected.
			if(!isValidType(cmd)){
				handleAction(cmd, keyboard);
				if (toolbarItem != null) {
                    if(cmd != 5){
                    	toolbarItem.onActionFinished();
					}
                }
			}else{
				if(cmd==14 || cmd==13){
					StorageUtils.checkStorage();
				}
				currentType = cmd;
				anchorView = host.getViewManager().getPopupView();
				// Both heights come from the views' last layout; the board covers these two views.
				inputViewHeight = host.getViewManager().getCandidateView().getHeight();
				anchorHeight = host.getViewManager().getPopupView().getHeight();
				int rLayout = 0;
				if (host.getLayoutManager() != null && host.getLayoutManager().getCurrentLayout() != null) {
					rLayout = host.getLayoutManager().getCurrentLayout().getLayoutType();
                }
				// For layout 34 with no hardware keyboard, the height comes from the screen
				// height. For example, skin size 2 picks factor 1.15, so a portrait height of 800
				// gives 920. The skin size must be in 1..9 to index the table. A floating keyboard
				// uses the one-hand height ratio for the current orientation instead.
				if(rLayout==34 && appContext.getResources().getConfiguration().hardKeyboardHidden ==Configuration.HARDKEYBOARDHIDDEN_YES){

					int keyHeight = SettingsManager.getInstance().getSkinSize();

					float heightArr[] = {1.2f,1.15f,1.1f,1.05f,1f,0.95f,0.9f,0.85f,0.8f};

					float screenSize = ImeSkinController.portraitHeight;

					if(appContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
						screenSize = ImeSkinController.landscapeHeight;
					}

					boardHeight = (int) (screenSize * heightArr[keyHeight-1]);

					if(FloatingKeyboardController.isFloatingEnabled()){
                        if(appContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                            boardHeight = (int) (screenSize * SettingsManager.getInstance().getOneHandPortHeight());
                        }else{
                            boardHeight = (int) (screenSize * SettingsManager.getInstance().getOneHandLandHeight());
                        }
					}
				}else{
					// In every other case the board covers the candidate view plus the popup view,
					// for example 60 + 400 = 460.
					boardHeight = inputViewHeight + anchorHeight;
				}

                boardWidth = host.getViewManager().getPopupView().getWidth();
				boardPopup.setHeight(boardHeight);
				boardPopup.setWidth(boardWidth);

                // 设置外层容器
                outerContainer = new FrameLayout(appContext);
                // 设置内层容器
                innerContainer = new BoardBackgroundView(appContext, host);

                // 为外层容器设置点击事件监听器，用于监听点击关闭面板事件
                View.OnClickListener outerContainerListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boardPopup.dismiss();
                        TipManager tipMgr = TipManager.getInstance(null);
                        // 关闭tip
                        tipMgr.dismissOverlay(true);
                    }
                };
                outerContainer.setOnClickListener(outerContainerListener);

                // 为外层容器设置键盘事件监听器，按键时关闭面板
                View.OnKeyListener outerContainerKeyListener = new View.OnKeyListener() {

                    // Unlike the click handler, a key also dismisses all tips. Returning true
                    // consumes the key so it goes no further.
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boardPopup.dismiss();
                        TipManager tipMgr = TipManager.getInstance(null);
                        // 关闭tip
                        tipMgr.dismissAll();
                        return true;
                    }
                };
                outerContainer.setOnKeyListener(outerContainerKeyListener);
                innerContainer.setOnKeyListener(outerContainerKeyListener);

                // 设置外层容器和内层容器透明背景
                outerContainer.setBackgroundColor(Color.TRANSPARENT);
                innerContainer.setBackgroundColor(Color.TRANSPARENT);

                outerContainer.setSoundEffectsEnabled(false);
                innerContainer.setSoundEffectsEnabled(false);

                outerContainer.addView(innerContainer, this.boardWidth, boardHeight);
                boardPopup.setContentView(outerContainer);

				// Positioning is posted to the anchor's queue so it runs after pending layout,
				// when getLocationInWindow is current. A task still pending from an earlier switch
				// is removed first, so only the latest one shows the popup.
				if (anchorView != null) {
                    if (positionTask != null) {
                    	anchorView.removeCallbacks(positionTask);
					}

					positionTask = new Runnable() {
						@Override
						public void run() {

							int[] location = new int[2];
							anchorView.getLocationInWindow(location);

							int hidden = appContext.getResources().getConfiguration().hardKeyboardHidden;
							int orientation = appContext.getResources().getConfiguration().orientation;

							int llLayout = 0;
							if (host.getLayoutManager() != null && host.getLayoutManager().getCurrentLayout() != null) {
								llLayout= host.getLayoutManager().getCurrentLayout().getLayoutType();
							}

							// For soft-keyboard layout 34, the popup is resized to the computed
							// size and the view manager gets the board size minus the anchor
							// height. In landscape without floating, the popup is pinned to the
							// bottom-left of the popup view; in all other cases it goes to the
							// anchor's window position.
							if(llLayout == 34
									&& hidden == Configuration.HARDKEYBOARDHIDDEN_YES){

								int inputWidth = boardWidth;

								int inputHeight = boardHeight;

								boardPopup.setHeight(inputHeight);

								boardPopup.setWidth(inputWidth);

								outerContainer.removeAllViews();

                				outerContainer.addView(innerContainer, inputWidth, inputHeight);

								host.getViewManager().setBoardSize(boardWidth,(boardHeight - anchorHeight));

								if(!FloatingKeyboardController.isFloatingEnabled() && orientation!=Configuration.ORIENTATION_PORTRAIT){
									boardPopup.showAtLocation(host.getViewManager().getPopupView(),
											Gravity.BOTTOM | Gravity.LEFT, 0 , 0);
								}else{
									boardPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location[0] , location[1]);
								}
							}else{
								boardPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location[0] , location[1]);
							}

						}
					};
					anchorView.post(positionTask);
				}
				
				// Layout 34 needs the view manager to re-measure and re-attach, and its balloon is
				// hidden.
				if(rLayout == 34){
		    		host.getViewManager().onKeyboardChanged();
		    		host.getViewManager().hideBalloon();
		        	host.getViewManager().onAttach();
				}
				
				// The panel is filled in now, so it is already in place when the posted task shows
				// the popup.
				openBoardView(cmd, animation, keyboard);
                if (toolbarItem != null && animation) {
					toolbarItem.onSelected();
                }

				// Only the skin board listens for media mount and eject; the dismiss listener
				// unregisters the receiver.
				if(currentType == 6){
                    IntentFilter intentFilter = new IntentFilter();
	                intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
	                intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	                intentFilter.addDataScheme("file");
                    intentFilter.setPriority(1000);
	                appContext.registerReceiver(mediaReceiver,intentFilter);
				}

				// The keyboard is fully opaque while a board is shown; the dismiss listener
				// restores the floating alpha.
				host.getViewManager().setKeyboardAlpha(255);
			}
		}
		return 0;
	}
	
	/**
	 * Removes one cached panel, so the next open of that type builds it again.
	 */
	public static void removeCache(int type){
		boardCache.remove(type);
	}
	 
	/**
	 * This forwarder and the three below do nothing unless the current board is an
	 * ExpressionPanel.
	 */
	public static void setTextListener(ExpressionPanel.DeleteCallback callback){
		if(currentBoard != null && currentBoard instanceof ExpressionPanel){
			((ExpressionPanel)currentBoard).setDeleteListener(callback);
		}
	}
	 
	public static void applyExpItem(ExpressionPanel.TipsCallback callback, int index, ExpItem item){
		if(currentBoard != null && currentBoard instanceof ExpressionPanel){
			((ExpressionPanel)currentBoard).showTipsDialog(callback, index, item);
		}
	}
	
	public static void refreshBoard(){
		if(currentBoard != null && currentBoard instanceof ExpressionPanel){
			((ExpressionPanel)currentBoard).hideTips();
		}
	}
	

	public static void setItemListener(ExpressionPanel.TidyCallback callback){
		if(currentBoard != null && currentBoard instanceof ExpressionPanel){
			((ExpressionPanel)currentBoard).setTidyListener(callback);
		}
	}
	
	/**
	 * For type 14 the cache entry is dropped first. The type then opens again inside the existing
	 * containers.
	 */
	public void reloadBoard(int type){
		if(type==14){
			boardCache.remove(14);
		}		
		openBoardView(type, true, false);
	}

	/**
	 * Callers must use this only while the current board is a FontSizePanel; any other board, or
	 * none, makes the cast fail.
	 */
	public static void updateCurrentBoard(){
		((FontSizePanel)BoardManager.currentBoard).refresh();
	}

	/**
	 * Opens a panel into the containers switchBoard already built, without resizing or
	 * repositioning the popup.
	 */
	public void openBoard(int type){
		openBoardView(type, true, false);
	}
	
	/**
	 * Shows one panel inside innerContainer. It hides the previous panel, takes the cached panel
	 * or a new one for the type, pads the container according to type and mode, and then lays out
	 * and shows the panel. Non-panel types go to handleAction instead, the same way as in
	 * switchBoard.
	 */
	private void openBoardView(int type, boolean animation, boolean keyboard){
		currentType = type;
		if (toolbarItem != null && animation) {
			toolbarItem.onDeselected();
        }

		// Below API 11 the clipboard board (type 16) is refused with a toast, before any toolbar
		// item is selected.
		if (Build.VERSION.SDK_INT < 11 && 16 == type) {
            String notSupport = appContext.getString(R.string.clip_board_not_support);
            SkinToastManager.getInstance(host).showToast(notSupport, Toast.LENGTH_SHORT);
			return;
        }

		toolbarItem = host.getViewManager().getToolbarView().selectItem(type, animation);

		if(!isValidType(type)){
			handleAction(type, keyboard);
			if (toolbarItem != null) {
				if(type != 5){
                	toolbarItem.onActionFinished();
				}
            }
		}else{
			if(currentBoard != null){
        		currentBoard.hide();
			}
			// A cached expression panel is reset and returned to its saved tab, so it reopens the
			// way a new one would.
			ToolboardItem board = boardCache.get(type);
			if(type == 13 && board!=null){
				ExpressionPanel expressPanel = (ExpressionPanel)board;
				expressPanel.resetState();
				expressPanel.hideAllPopups();
				expressPanel.selectTab(ExpressionPanel.getSavedTab());
			}
			
			if (board == null) {
		        switch (type) {
		        	case 1:
		        		board = new SettingBoardPanel(this, host);
				        break;
	                case 2:
	                	board = new KeyboardChangePanel(this, host);
				        break;
	        		case 3:
	        			board = new PhrasePanel(this, host);
				        break;
	        		case 4:
	        			board = new UtilityPanel(this, host);
				        break;
		        	case 6:
		        		board = new SkinPanel(this, host);
	        			break;
	        		case 12:
	        			board = new SoundPanel(this, host);
	        			break;
		        	case 13:
		        		// With talkback on, types 13 and 14 get a toast and no panel. board stays
		        		// null, currentBoard becomes null, and nothing is added to the container.
		        		if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isTalkbackEnabled()) {
                            SkinToastManager.getInstance(host).showToast("表情面板不支持talkback", 100);
                            break;
                        }
		        		board = new ExpressionPanel(this, host);
	        			break;
	        		case 14:
                        if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isTalkbackEnabled()) {
                            SkinToastManager.getInstance(host).showToast("候选字体面板不支持talkback", 100);
                            break;
                        }
	        			board = new FontSizePanel(this, host);
	        			break;
		        	case 16:
		        		board = new ClipBoardPanel(this, host);
		        		break;
	        		case 19:
	        			board = new GameBoardView(this, host);
	        			break;
		        	default:
		        	break;
		        }
				// Only the expression panel is cached; every other type is built anew on each
				// open.
				if (board != null && type==13) {
					boardCache.put(type, board);
	            }
        	}
			currentBoard = board;
			if(board != null){
				reportBoardOpen(type, keyboard);
				View view = currentBoard.getView();
		        
		        // A View can have only one parent, so the views of types 13 and 16 are detached
		        // from any old container before addView below.
		        if(type==13){
		            ViewGroup parent = (ViewGroup)view.getParent();
		            if(parent != null){
		            	parent.removeAllViews();
		            }
		        }

				if(type==16){
					ViewGroup parent = (ViewGroup)view.getParent();
					if(parent != null){
						parent.removeAllViews();
					}
				}
		        view.setClickable(true);

		        if (innerContainer != null) {
					innerContainer.removeAllViews();
					innerContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		            boolean portrait = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		    		// Padding order is left, top, right, bottom. Types 2, 3, 4, 12 and 14 start
		    		// below the anchor height. Types 6, 13, 16 and 19 get the skin scale on top.
		    		// Type 1 gets the skin scale on top, plus one pixel in portrait or floating
		    		// mode. In floating mode, types 1, 2, 3, 4, 12 and 14 also get a one-pixel
		    		// left, right and bottom border.
		    		int[] padding = new int[4];

					boolean isSmallMode = FloatingKeyboardController.isFloatingEnabled();

		    		if (!portrait && !isSmallMode) {
	                	if (type != 13 && type != 16 && type != 1 && type != 3 && type != 2 && type != 4
	                			&& type != 6 && type != 12 && type != 14 && type != 19) {
	            			padding[0] = sidePadding + (boardWidth - host.getRenderContext().getKeyboardWidth())/2;
	    		        	padding[1] = (int) SkinManager.getInstance().getSkinScale();
	                        padding[2] = sidePadding + (boardWidth - host.getRenderContext().getKeyboardWidth())/2;
	    		        	padding[3] = bottomPadding;
	                	} else if (type != 3 && type != 2 && type != 4 && type != 12 && type != 14) {
	            			padding[0] = 0;
	    		        	padding[1] = (int) SkinManager.getInstance().getSkinScale();
	                        padding[2] = 0;
	    		        	padding[3] = 0;
	                	} else {
	            			padding[0] = 0;
	    		        	padding[1] = anchorView.getHeight();
	                        padding[2] = 0;
	    		        	padding[3] = 0;
	                	}
		    		} else if (type != 13 && type != 16 && type != 1 && type != 6 && type != 19) {
	            		if (isSmallMode) {
	            			padding[0] = 1;
	    		        	padding[1] = anchorView.getHeight();
	                        padding[2] = 1;
	    		        	padding[3] = 1;
                		}else {
	            			padding[0] = 0;
	    		        	padding[1] = anchorView.getHeight();
	                        padding[2] = 0;
	    		        	padding[3] = 0;
                		}
		    		} else if (type != 1 && (type != 6 || type != 19)) {
            			padding[0] = 0;
    		        	padding[1] = (int) SkinManager.getInstance().getSkinScale();
                        padding[2] = 0;
    		        	padding[3] = 0;
		    		} else if (isSmallMode) {
            			padding[0] = 1;
    		        	padding[1] = (int) (SkinManager.getInstance().getSkinScale() + 1);
                        padding[2] = 1;
    		        	padding[3] = 1;
		    		} else {
            			padding[0] = 0;
    		        	padding[1] = (int) (SkinManager.getInstance().getSkinScale() + 1);
                        padding[2] = 0;
    		        	padding[3] = 0;
		    		}
		    		
					innerContainer.setPadding(padding[0], padding[1], padding[2], padding[3]);
					// The panel gets the space inside the padding. For example, a width of 1080
					// with one-pixel sides gives 1078, and a height of 900 with top 300 and bottom
					// 1 gives 599. The full board height is passed as well.
					int width = boardWidth - padding[0] - padding[2];
		            currentBoard.layout(width, boardHeight - padding[1] - padding[3], boardHeight);

		            currentBoard.show();
				}

				if (Build.VERSION.SDK_INT >= 14) {
		            host.getAccessibility().onBoardShown(type);
				}

				// In landscape floating mode, the settings panel scrolls to its selected item
				// once. The scroll is posted to run after layout and checks again that the
				// settings panel is still current. Clearing the blink flag stops it from happening
				// again.
				if (type == 1) {
					boolean landscape = (appContext.getResources().getConfiguration().orientation ==
		                    Configuration.ORIENTATION_LANDSCAPE);

		            if (landscape && FloatingKeyboardController.isFloatingEnabled()) {
		                if (SettingsManager.getInstance().isOneHandBlinkEnable()) {
							view.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (currentBoard == null || !(currentBoard instanceof SettingBoardPanel)) return;
                                    ((SettingBoardPanel)currentBoard).scrollToSelected();
                                }

                            });

                            SettingsManager.getInstance().disableOneHandBlink();
                        }
                    }
                }
            }
        }
    }

	/**
	 * Logs one pingback event code per board or action type. Type 10 logs a different code for
	 * each orientation, and type 15 a different code when started from the keyboard. Types without
	 * a case log nothing.
	 */
	private static void reportBoardOpen(int type, boolean keyboard) {
        switch (type) {
            case 1:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b1");
                break;
            case 2:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b3");
                break;
            case 3:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b4");
                break;
            case 4:  // 实用工具
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b5");
                break;
            case 5:  // 语音输入
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b15");
                break;
            case 6:  // 皮肤
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b6");
                break;
            case 19:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b561");
                break;
            case 7:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b7");
                break;
            case 8:  // 词库管理
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b146");
                break;
            case 9:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b11");
                break;
            case 10:
                int orientation = appContext.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b320");
                } else {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b432");
                }
                break;
            case 11:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b10");
                break;
            case 12:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b9");
                break;
            case 13:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b60");
                break;
            case 14:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b100");
                break;
            case 15:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(keyboard ? "b528" : "b260");
                break;
            case 18:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b520");
                break;
            case 16:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b321");
                break;
            default:
                break;
        }
    }

	/**
	 * Sends the two arguments to the host event handler as message 1011 and returns its result.
	 */
	public int sendCommand(Object arg1, Object arg2){
        return host.getEventHandler().sendMessage(1011,arg1,arg2);
    }
	/**
	 * Closes the skin board when media is mounted or ejected. It is registered only while type 6
	 * is open.
	 */
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_EJECT.equals(action)
                    || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                // 当sd卡插入、拔出时关闭皮肤板块
                if (currentType == 6) {
                	dismissBoard();
                }
            }
        }
    };


    /**
     * Closes the tip overlay and the expression dialog, then the popup; the dismiss listener does
     * the rest. The skin board closes after 100 ms through a Handler on the calling thread, which
     * therefore needs a Looper. The popup is checked for null again when the delay ends.
     */
    public static void dismissBoard() {
        TipManager tipMgr = TipManager.getInstance(null);
        tipMgr.dismissOverlay(true);
        ExpressionManager.getInstance().dismissDialog();// 删除表情模块的对话框

        if (currentBoard != null && currentBoard.boardType == 6) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (boardPopup == null) return;
                    boardPopup.dismiss();
                }
            }, 100);
        } else {
        	if(boardPopup != null){
        		boardPopup.dismiss();
        	}
        }
	}


    /**
     * Returns false until some instance has created the popup.
     */
    public static boolean isShowing() {
    	if(boardPopup != null){
    		return boardPopup.isShowing();
    	}

        return false;
    }

    public static void updatePopup() {
        if (boardPopup != null && boardPopup.isShowing()) {
            boardPopup.update(1, 1);
        }
    }

	/**
     * 用于判断工具栏板块类型,仅这个方法返回true，才会接着处理此板块
     */
	private static Boolean isValidType(int type){
		// Panel types are 1, 2, 3, 4, 6, 12, 13, 14 and 16. Any other value, 19 included, is
		// handled as an action by handleAction.
		Boolean isValid = false;
		switch (type){
			case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 12:
            case 13:
            case 14:
            case 16:
                isValid = true;
                break;
            default:
            	break;
		}

		return isValid;
	} 

	/**
	 *
	 * @param cmd 工具栏索引
	 */
	private void handleAction(int cmd, boolean keyboard){
		// Runs a toolbar action that has no panel of its own. Most cases close the current board.
		// Cases 7, 10, 15 and 18 also update the toolbar item and clear the panel cache, so later
		// opens build fresh panels.
		ToolbarViewNew view  = host.getViewManager().getToolbarView();
		SettingsManager settingsMgr = SettingsManager.getInstance();
		int hidden = appContext.getResources().getConfiguration().hardKeyboardHidden;
        reportBoardOpen(cmd, keyboard);
		switch (cmd) {
		// Voice input: the board closes first. The item's listener is then handed to the voice
		// controller and marked selected, so it stays selected while the voice panel is shown.
		case 5:
			dismissBoard();//关闭板块.
            toolbarItem = host.getViewManager().getToolbarView().getItemListener(cmd);
			VoiceInputController.getInstance(host).endSession();
        	VoiceInputController.getInstance(host).showPanel(3);
            VoiceInputController.getInstance(host).setToolbarListener(toolbarItem);
            if(toolbarItem != null){
            	toolbarItem.onSelected();
            }
			break;
		case 7:
			// Toggles between the traditional and the default configuration: the traditional value
			// switches to the default one, and any other value switches to traditional.
			int type = settingsMgr.getTradSimpConf();
			String msg;
			if (type == appContext.getResources().getInteger(R.integer.default_tradsimp_trad_conf)) {
	        	settingsMgr.setTradSimpConf(appContext.getResources().getInteger(R.integer.default_tradsimp_conf));
	            msg = appContext.getResources().getString(R.string.tips_chinese_simplified_toggle) ;
	        } else {
	        	settingsMgr.setTradSimpConf(appContext.getResources().getInteger(R.integer.default_tradsimp_trad_conf));
	            msg = appContext.getResources().getString(R.string.tips_chinese_traditional_toggle) ;
	        }

	        // Dictionary categories and the input engine's settings are reloaded so the new
	        // conversion takes effect.
	        settingsMgr.initDictCategories();
	        IMSwitcher imsw = (IMSwitcher) host.getInputEngine();
	        imsw.applySettings();

			dismissBoard();

			SkinToastManager.getInstance(null).showToast(msg, Toast.LENGTH_SHORT);
			view.updateItem(cmd);
			boardCache.clear();
			break;
		case 8:
 	        Intent dictMgrIntent = new Intent();                    
 	        dictMgrIntent.setClass(appContext, DictManagerMainActivity.class);
 	        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
 	        // Afterwards the board closes and the input window is hidden.
 	        dictMgrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	        appContext.startActivity(dictMgrIntent);
			dismissBoard();
			host.getViewManager().onKeyboardChanged();
			host.getRenderContext().hideInputWindow();
			break;
		case 9:
	        Intent settingsIntent = new Intent();
            settingsIntent.setClass(appContext, SettingsActivity.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(settingsIntent);
			dismissBoard();
			host.getViewManager().onKeyboardChanged();
			host.getRenderContext().hideInputWindow();
			break;
		case 10:
			// A visible hardware keyboard blocks the floating keyboard with a toast. Otherwise the
			// floating keyboard is shown and the toolbar switches to its shrunk state.
			if(hidden ==Configuration.HARDKEYBOARDHIDDEN_NO){
				SkinToastManager.getInstance(null).showToast("横屏状态不支持浮动键盘", Toast.LENGTH_SHORT);
			} else {
				host.getCandidateDisplay().showFloatingKeyboard();
				dismissBoard();
				view.setShrinkState(true);
				view.updateItem(cmd);
				boardCache.clear();
			}
			break;
		case 11:
			dismissBoard();
			// In floating mode with no hardware keyboard, the resize panel opens. Otherwise
			// message 1013 with argument 4611 goes to the event handler.
			if(FloatingKeyboardController.isFloatingEnabled() && hidden==Configuration.HARDKEYBOARDHIDDEN_YES){
				host.getCandidateDisplay().showResizePanel();
			}else{
				host.getEventHandler().sendMessage(1013, 4611, 0);
			}
			break;
		case 15:
			String message;
			boolean shown;
			// Turning handwriting off while text is composing sends 5034, then 5038 with the
			// highlight index and index length when both are known (not -1). It then sends 5040
			// and clears the slot manager. Turning handwriting on sends 5039.
			if(settingsMgr.isKeyboardHandwriting()){
				settingsMgr.setKeyboardHandwriting(false); 
				message = appContext.getResources().getString(R.string.tips_keyboard_handwrite_closed);
				shown = false;
				
				InputContext context = host.getInputEngine();
                if (context.hasComposing()) {
                    host.getEventHandler().sendMessage(5034, null, null);
                    int indexLen = context.getIndexLength();
                    int highlightIndex = context.getHighlightIndex();
                    if (indexLen != -1 && highlightIndex != -1)
                        host.getEventHandler().sendMessage(5038, highlightIndex, indexLen);
                }
                host.getEventHandler().sendMessage(5040, null, null);
				host.getSlotManager().clear();
			}else{
				settingsMgr.setKeyboardHandwriting(true);
				message = appContext.getResources().getString(R.string.tips_keyboard_handwrite_opened);
				shown = true;
				host.getEventHandler().sendMessage(5039, null, null);
			}
			dismissBoard();
			if(shown){
				// The tip popup appears only the first time handwriting is turned on outside
				// floating mode; otherwise a toast is shown. The flag is marked before inflating,
				// so the tip is not offered again even if showing it fails.
				if(settingsMgr.isKeyboardHwTipShown() || FloatingKeyboardController.isFloatingEnabled()){
					SkinToastManager.getInstance(null).showToast(message, Toast.LENGTH_SHORT);
        		}else{
        			if(appContext!=null){
	        			SettingsManager.getInstance().markKeyboardHwTipShown();

	        			boolean orientation = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	        				
	    				LayoutInflater inflater = LayoutInflater.from(appContext);
	    				if(inflater!=null){

	    					View localView = null;
	    					
	    					if (orientation) {
	    						localView =  inflater.inflate(R.layout.view_temphw_tip_port, null, false);
	                        }else{
	                        	localView =  inflater.inflate(R.layout.view_temphw_tip_landspace, null, false);
	                        }
	    					
	     					try {
								// The tip popup is created once at full display size and then
								// reused. An existing one is dismissed before its content is
								// replaced.
								if(handwritePopup==null){
									DisplayMetrics localDisplayMetrics = appContext.getResources().getDisplayMetrics();
									handwritePopup = new PopupWindow();
									
									handwritePopup.setWidth(localDisplayMetrics.widthPixels);
									handwritePopup.setHeight(localDisplayMetrics.heightPixels);
								}else{
									handwritePopup.dismiss();
								}
						
								if (localView!=null && handwritePopup != null) {
									handwritePopup.setContentView(localView);
									
									if(FloatingKeyboardController.isFloatingEnabled()){
										handwritePopup.showAtLocation(host.getViewManager().getPopupView(), Gravity.TOP | Gravity.LEFT, 0, 0);										
									}else{
										Point point = new Point();
										int[] location = com.tencent.qqpinyin.common.api.util.ScreenUtils.getScreenSize(host.getContext(), false);
										point.x = location[0];
										point.y = location[1];
										int statusBarHeight = host.getRenderContext().getStatusBarHeight();
										Rect temp_rect = new Rect(0, 0, point.x, point.y - statusBarHeight);
										
										// In landscape the tip is anchored to the bottom-left of
										// the candidate view with no offset. In portrait it is
										// anchored to the top-left of the popup view at the
										// computed y offset.
										boolean display = false;
										if(appContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
											display = true;
										}
										
										int isMini = 0;
										if( FloatingKeyboardController.isFloatingEnabled() || display){
											isMini = 0;
										}else{
											// For example, design density 2, candidate height 100,
											// screen height 1920, status bar 60 and view height
											// 1500 give 300 − 1860 − 1 + 1500 = −61.
											isMini = (int) (((1 + ImeSkinController.designDensity) 
		         	   				        		* host.getViewManager().getCurrentCandidate().getCandidateHeight()) 
		         	   	     	   			        	- temp_rect.height()) - 1 + (host.getViewManager().getHeight());
										}
										
										int gravity = (display) ? Gravity.BOTTOM|Gravity.LEFT : (Gravity.TOP|Gravity.LEFT);
										
										if(display){
											handwritePopup.showAtLocation(host.getViewManager().getCandidateView(), gravity, 0, isMini);
										}else{
											handwritePopup.showAtLocation(host.getViewManager().getPopupView(), gravity, 0, isMini);
										}
									}

			    					// Confirm, or a tap outside the content, closes the tip. The
			    					// content gets an empty listener, which makes it clickable, so
			    					// taps on it do not close the tip.
			    					localView.findViewById(R.id.temp_hw_confirm).setOnClickListener(new HandwriteConfirmListener(this));
			    					localView.setOnClickListener(new HandwriteDismissListener(this));
			    					View inner = localView.findViewById(R.id.content_ll);
			    					inner.setOnClickListener(new ContentClickListener(this));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	    				} 
        			}
        		}
			}else{
				SkinToastManager.getInstance(null).showToast(message, Toast.LENGTH_SHORT);
			}
			// Both branches refresh the dictionary categories and every toolbar item.
			settingsMgr.initDictCategories();
			view.refreshItems();
			view.updateItem(cmd);
			boardCache.clear();
			break;
		case 17:
			dismissBoard();
			host.getViewManager().onKeyboardChanged();
			host.getRenderContext().hideInputWindow();
				// Type 17 closes the board and the input window, then starts the toolbar activity
				// 500 ms later on the main looper.
				new Handler(Looper.getMainLooper()).postDelayed(new StartToolbarTask(this), 500);
			break;
		case 18:
			// Night mode toggles between 0 and 1, and any nonzero value goes to 0. The colour
			// filter, candidate view, view manager and toolbar are then redrawn for the new mode.
			if (settingsMgr.getNightMode() == 0) {
	        	settingsMgr.setNightMode(1);
	            message = appContext.getResources().getString(R.string.tips_night_mode_opend) ;
	        } else {
	        	settingsMgr.setNightMode(0);
	            message = appContext.getResources().getString(R.string.tips_night_mode_closed) ;
	        }

	        settingsMgr.initDictCategories();
            dismissBoard();
			SkinToastManager.getInstance(null).showToast(message, Toast.LENGTH_SHORT);
			view.updateItem(cmd);
			boardCache.clear();
			
			NightMode.invalidateFilter();
			host.getViewManager().getCandidateView().invalidate();
			((NightModeListener)host.getViewManager()).onNightModeChanged();
			host.getViewManager().getToolbarView().applyNightMode();
			break;
		case 19:
			// Type 19 only posts an EmptyEvent on the default EventBus, updates its item and
			// closes the board.
			EventBus.getDefault().post(new EmptyEvent());
			view.updateItem(cmd);
			dismissBoard();
			break;
		default:
			break;
		}
	}

    /**
     * True only while the popup is showing with the expression panel (type 13) as the current
     * board.
     */
    public static boolean isExpressionShowing() {
        if (BoardManager.isShowing()) {
        	return BoardManager.getCurrentBoard() != null
        			&& BoardManager.getCurrentBoard().boardType == 13;
        }

        return false;
    }

    public static ToolboardItem getCurrentBoard() {
        return currentBoard;
    }
    
    /**
     * Handwriting tip popup, shared statically. dismissHandwritePopup sets it to null, so the next
     * tip creates a new one.
     */
    private static PopupWindow handwritePopup = null;
    
    /**
     * Only a popup that is showing gets dismissed and released; one that is not showing is kept.
     */
    public static void dismissHandwritePopup(){
   	 	if(handwritePopup!=null&& handwritePopup.isShowing()){
	   		 handwritePopup.dismiss();
	   		 handwritePopup = null;
   	 	}
    }
    
    /**
     * Uses the application's resources once a BoardManager has been created, and the system
     * resources before that.
     */
    public static float dpToPx(float dp) {
        Resources resources;
        if (BoardManager.appContext == null) {
            resources = Resources.getSystem();
        } else {
        	resources = BoardManager.appContext.getResources();
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp, metrics);
    }
    
}
