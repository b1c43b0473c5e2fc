/*
 * Builds the input method's toolbar as a horizontal row: the settings button (id 1) sits directly
 * in this layout and every other button sits in a horizontally scrolling inner row. A shared
 * static map from button id to its data records, per id, its label and its current child index (-1
 * when not shown). The button set is packed four bits per id into one configuration integer,
 * rebuilt from it by updateToolbar and written back by saveData. Clicks open or dismiss tool
 * boards through ToolboardManager. A touch handler runs an 800 ms hold timer that can dismiss the
 * board, and treats a short upward swipe as a request to switch to one-hand mode.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSStylePool;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.toolboard.SettingToolBoard;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ToolbarView extends LinearLayout {
	protected static final int MARGIN = 2;
	/**
	 * Total slots the row is padded to with placeholder buttons while the dash-box editing mode is
	 * active.
	 */
	private static final int TOOLBAR_ITEM_NUM = 7;
	/**
	 * Last height passed to setData; new buttons take this minus the top and bottom margins.
	 */
	private int mButtonHeight = 0;
	
	private static ConfigSetting mConfigSetting;
	private static Context mContext = null;
	public static boolean isNeice = false;
	private static final String TAG = "ToolbarView";
	/**
	 * Text colors and the pressed background color are static, so initColors on any instance
	 * changes the colors used by every toolbar.
	 */
	static int mTextDownColor;

	private static final String BUTTON_ID = "btn_q";
	private static final String TOOLBAR_ID = "all_p_all_toolbar";
	private static int mTextColor;
	private static int mBgDownColor;
	public static final int DASHBOX_NUM = 6;
	private int mTextSize = 0;// 文字大小
	/**
	 * Last packed button configuration applied; updateToolbar rebuilds only when the stored value
	 * differs from it or a rebuild is forced.
	 */
	private int mStateValue = 0;// 工具条当前的状态

	protected static IQSParam mQSParam;
	ToolbarButton mSelectedButton = null;
	/**
	 * Set while placeholder buttons are in the row, so they are never added twice.
	 */
	private Boolean mIsExistDashBox = false;
	/**
	 * Real button count plus one, recorded by addEmptyButton; removeEmptyButton uses it to find
	 * where the placeholders start.
	 */
	private static int sCurItemNum = 0;
	/**
	 * Static and shared: ToolbarButtonData.mState is -1 for a hidden button, 0 for the settings
	 * button in this layout, otherwise its index in mOthersBt.
	 */
	private static Map mId2Button = new HashMap();

	ToolboardManager mToolboardManager;
	private int mHeight;
	private int mKbHeight;
	private int mKbWidth;
	private Paint mPaint;

	private View mCandView;
	private int mCandHeight;
    /**新工具条，横向滑动------------------Start---------------------*/
	private HorizontalScrollView mScroll;
	private LinearLayout mOthersBt;
	/**
	 * Key 99 supplies the placeholder buttons and key 100 the optional entry button, which is
	 * shown only when isNeice is true.
	 */
	private boolean mIsAddScroll = false;
	/**新工具条，横向滑动------------------End---------------------*/
	protected Typeface mTypeface;
	
	static {
		/**
		 * 把每个按钮的图标存储在map中 按钮的id ---- 按钮的显示图标
		 */
		mId2Button.put(2, new ToolbarButtonData(
				"\ue0dc","键盘切换"));// 切换键盘
		mId2Button
				.put(3, new ToolbarButtonData("\ue0db","常用语"));// 常用语
		mId2Button.put(4, new ToolbarButtonData("\ue0da",
				"输入编辑"));// 输入编辑
		mId2Button.put(5, new ToolbarButtonData(
				"\uee30","离线语音"));// 离线语音
		mId2Button.put(6, new ToolbarButtonData("\ue0d8",
				"皮肤"));// 皮肤
		mId2Button.put(7, new ToolbarButtonData("简",
				"简繁转换"));// 简繁切换
		mId2Button.put(9, new ToolbarButtonData("\ue0d7",
				"更多选项"));// 更多选项
		mId2Button
				.put(11, new ToolbarButtonData("\uee09","键盘大小"));// 键盘大小
		mId2Button
				.put(12, new ToolbarButtonData("\uee08","音效设置"));// 音效设置
		mId2Button.put(13, new ToolbarButtonData(
				"\uee18","表情"));// 表情
		mId2Button.put(99, new ToolbarButtonData(
				"","虚线框"));// 虚线
		mId2Button.put(100, new ToolbarButtonData(
				"体验版",""));// 体验版
		mId2Button.put(14, new ToolbarButtonData("\uee22",
				"字体"));
		mId2Button.put(1, new ToolbarButtonData("\ue0f7",
				"设置"));// 设置

		mId2Button.put(8, new ToolbarButtonData("\uee32",
				"词库"));// 词库
	}

	/**
	 * Only the static colors and shared map need the parameter object before buttons are created,
	 * so initColors runs before updateToolbar. The scroll view is added last, so a settings button
	 * created during updateToolbar stays at index 0, on its left.
	 */
	public ToolbarView(Context context, IQSParam qsDataInfor) {
		super(context);
		mConfigSetting = ConfigSetting.getInstance();
		isNeice = getResources().getBoolean(R.bool.config_is_have_text);

		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		setOrientation(LinearLayout.HORIZONTAL); // 水平
		setPadding(MARGIN, MARGIN, MARGIN, MARGIN); // 设置间距
		
		/**新工具条，横向滑动------------------Start---------------------*/
		mOthersBt = new LinearLayout(context);
		mOthersBt.setOrientation(HORIZONTAL);
		mOthersBt.setPadding(0, MARGIN, MARGIN, MARGIN);
		mOthersBt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		mScroll = new HorizontalScrollView(context);
		mScroll.setHorizontalScrollBarEnabled(false);
		mScroll.addView(mOthersBt);
		FrameLayout.LayoutParams scrollViewLayout =new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
		scrollViewLayout.gravity = Gravity.CENTER_VERTICAL;
		/**新工具条，横向滑动------------------End---------------------*/ 
		mQSParam = qsDataInfor;
		mContext = QQPYInputMethodApplication.getApplictionContext();

		mTypeface = mQSParam.getPoolMgr().getFontPool()
				.getTypeface("QSIcon");

		// Falls back to the bundled icon font when the skin's font pool has no "QSIcon" face.
		if (null == mTypeface) {
			mTypeface = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/QSIcon.ttf");
		}

		initColors();
		mToolboardManager = new ToolboardManager(mQSParam);

		// mStateValue starts at 0, so this fills the row from the stored configuration unless that
		// value is itself 0.
		updateToolbar(false);

		setContentDescription(context.getString(R.string.QS_screen_toolbar));
		this.setOnTouchListener(mLongClickTouchListener);
		
		this.setOnClickListener(mOnClickListener);

		/**新工具条，横向滑动------------------Start---------------------*/
		addView(mScroll,scrollViewLayout);
		/**新工具条，横向滑动------------------End---------------------*/
	}

	/**
	 * Returns the button's child index, or -1 for an unknown id or a button that is not shown.
	 */
	public int getBtnState(int id) {
		if (null == mId2Button || !mId2Button.containsKey(id)) {
			return -1;
		}

		return ((ToolbarButtonData) mId2Button.get(id)).mState;
	}

	public int getToolBarTxtSize() {
		return mTextSize;
	}

	public ToolboardManager getToolboardManager() {
		return mToolboardManager;
	}

	/**
	 * Follows the toolbar skin's single button to its style set. The pressed style's background,
	 * if it is a round rect whose brush is a gradient, gives the pressed background as its first
	 * color; the pressed and default styles give the two text colors. When the skin has no toolbar
	 * control, nothing changes.
	 */
	public void initColors() {
		QSPanelCtrl toolbarCtrl = mQSParam.getAssemblyCtrlMgr()
				.getAssemblyCtrlItem(TOOLBAR_ID);
		if (null != toolbarCtrl) {
			// Colors are read only when the toolbar control has exactly one child and it is the
			// expected single button; otherwise the previous static colors are kept but still
			// pushed to the buttons below.
			if (toolbarCtrl.getChildCount() == 1
					&& toolbarCtrl.findChildByName(BUTTON_ID) instanceof QSSingleButtonCtrl) {
				QSSingleButtonCtrl singleButton = (QSSingleButtonCtrl) toolbarCtrl
						.findChildByName(BUTTON_ID);
				IQSStylePool styPool = mQSParam.getPoolMgr().getStylePool();
				// 按下状态
				IQSStyle pressState = styPool.getStyleById(styPool
						.getStyleSetById(singleButton.getStyle())
						.getStyleIdByState(16777216));

				IQSRender render = mQSParam.getPoolMgr().getRenderPool()
						.getRenderById(pressState.getBkgId());

				if (render instanceof QSRoundRect) {
					QSRoundRect roundRect = (QSRoundRect) render;
					render = mQSParam.getPoolMgr().getRenderPool()
							.getRenderById(roundRect.getBrushId());

					if (render instanceof QSGradientBrush) {
						QSGradientBrush gradBrush = (QSGradientBrush) render;
						mBgDownColor = gradBrush.getColorInfor()[0];
					}
				}
				if (pressState instanceof QSSingleButtonStyle) {
					mTextDownColor = ((QSSingleButtonStyle) pressState)
							.getTextColor();
				}

				// 默认状态
				IQSStyle stateDefault = styPool.getStyleById(styPool
						.getStyleSetById(singleButton.getStyle())
						.getStyleIdByState(33554432));

				if (stateDefault instanceof QSSingleButtonStyle) {
					mTextColor = ((QSSingleButtonStyle) stateDefault)
							.getTextColor();
				}
			}

			// Both containers have to be refreshed, because the settings button and the scrolling
			// buttons live in different parents.
			updateChildTextColor(this);
			updateChildTextColor(mOthersBt);

			invalidate();
		}

	}

	private void updateChildTextColor(LinearLayout ll) {
		int n = ll.getChildCount();
		for (int j = 0; j < n; j++) {
			View view = ll.getChildAt(j);
			if (view instanceof ToolbarButton) {
				ToolbarButton cb = (ToolbarButton) view;
				cb.setColors(mTextColor, mTextDownColor, mBgDownColor);
			}
		}
	}

	/**
	 * Packs the shown ids into one int, four bits each, with the first child of this layout lowest
	 * and then the scrolling row in order, skipping id 100. Example: settings 1, then 2 and 3
	 * gives 1 | 2<<4 | 3<<8 = 0x321 = 801. Four bits hold ids up to 15 and an int holds eight ids.
	 */
	private void saveData() {
		/**新工具条，横向滑动------------------Start---------------------*/
		int n = mOthersBt.getChildCount();
		int value = 0;
		
		// 每个按钮id占4位，设置按钮在最低位
		int tmpIndex = 0;
		int n1 = ((ToolbarButton) getChildAt(0)).getDataId();
		if(n1 != 100) {
			tmpIndex ++;
			value |= (n1 << (4 * (tmpIndex - 1)));
		}
		for (int i = 0; i < n; i++) {
			int tmp12 = ((ToolbarButton) mOthersBt.getChildAt(i)).getDataId();
			if (tmp12 != 100) {
				tmpIndex ++;
				value |= (tmp12 << (4 * (tmpIndex - 1)));
			}
		}
		/**新工具条，横向滑动------------------End---------------------*/
		
		mConfigSetting.setToolBarValue(value);
		// Stores the packed value immediately through the settings object.
		mConfigSetting.commit(1);
	}

	/**
	 * Only ids 7 and 10 have text that depends on state: 7 follows the traditional/simplified
	 * setting, and 10 follows whether one-hand mode is open.
	 */
	final void updateToolBtnText(int dataId, Button button) {
		// 更新简繁体状态
		if (dataId == 7) {
			if (mConfigSetting.getTradSimpConf() == mContext.getResources()
					.getInteger(R.integer.trad)) {
				button.setText("繁");
			} else {
				button.setText("简");
			}
		}
		if (dataId == 10) {
			if (OneHandManager.isOpen) {
				button.setText("\uee10");// 单手
			} else {
				button.setText("\uee11");// 双手
			}
		}
	}

	public void addButton(int id) {
		addButton(id, false, false);
	}

	/**
	 * Adds a button only when its id is in the map and not already shown. With bRet set, the new
	 * layout is persisted; isExistDashBox gives the new button the dashed background.
	 */
	public void addButton(int id, boolean bRet, Boolean isExistDashBox) {
		if (mId2Button.containsKey(id)) {
			ToolbarButtonData data = (ToolbarButtonData) mId2Button.get(id);
			if (data.mState == -1) {
				ToolbarButton btn = new ToolbarButton(mQSParam.getPlatform()
						.getService(), data.mText, mTypeface, id);
				btn.setToolbarView(this);
				btn.setQSParam(mQSParam);
				btn.setId(id);
				btn.setColors(mTextColor, mTextDownColor, mBgDownColor);
				// Uses the last height from setData, so a button added before setData has been
				// called gets a height of zero minus the margins.
				btn.updateHeight(mButtonHeight - MARGIN * 2);
				btn.setOnClickListener(mOnClickListener);

				btn.setContentDescription(data.dis);
				updateToolBtnText(id, btn);
				if (isExistDashBox) {
					btn.setBackgroundDrawable(new DashboxBackground(btn,
							mContext));
				}
				/** 新工具条，横向滑动------------------Start--------------------- */
				if (1 == id) {// 设置
					addView(btn, 0);
					data.mState = 0;
				} else {
					mOthersBt.addView(btn);
					data.mState = mOthersBt.getChildCount() - 1;
				}
				/** 新工具条，横向滑动------------------End--------------------- */
				if (bRet) {
					saveData();
				}
			}
		}
	}

	/**
	 * Gives every child of the scrolling row a dashed background, placeholders included; the
	 * settings button is left as it is.
	 */
	public void addDashBox() {// 为工具条加上虚线框
		/** 新工具条，横向滑动------------------Start--------------------- */
		int n = mOthersBt.getChildCount();
		View view = null;
		for (int i = 0; i < n; i++) {
			view = mOthersBt.getChildAt(i);
			view.setBackgroundDrawable(new DashboxBackground(view,
					mContext));
		}
		/** 新工具条，横向滑动------------------End--------------------- */
	}

	/**
	 * Pads the scrolling row with id-99 placeholders up to the slot total. Example: three real
	 * buttons give sCurItemNum 4 and 7 - 4 = 3 placeholders; six or more give none. The id-100
	 * entry is taken out first so it is not counted, then put back after the placeholders.
	 */
	public void addEmptyButton() {
		if (mIsExistDashBox) {// 已经有虚线框存在
			return;
		}
		mIsExistDashBox = true;

		if (isNeice) {
			removeButton(100);
		}

		/** 新工具条，横向滑动------------------Start--------------------- */
		sCurItemNum = mOthersBt.getChildCount() + 1;
		// When no placeholder is needed, the id-100 entry removed above is not added back here.
		if (TOOLBAR_ITEM_NUM > sCurItemNum) {
			ToolbarButtonData data = (ToolbarButtonData) mId2Button.get(99);
			int n = TOOLBAR_ITEM_NUM - sCurItemNum;
			for (int i = 0; i < n; i++) {
				ToolbarButton btn = new ToolbarButton(mQSParam.getPlatform()
						.getService(), data.mText, mTypeface, 99);
				btn.setToolbarView(this);
				btn.setQSParam(mQSParam);
				btn.setColors(mTextColor, mTextDownColor, mBgDownColor);
				btn.updateHeight(mButtonHeight - MARGIN * 2);
				btn.setContentDescription(data.dis);
				btn.setBackgroundDrawable(new DashboxBackground(btn,
						mContext));

				mOthersBt.addView(btn);
			}

			if (isNeice) {
				addButton(100);// 显示体验版入口
			}
		}
		/** 新工具条，横向滑动------------------End--------------------- */
	}

	/**
	 * Created once and reused; messages from the timer thread are handled on the thread that
	 * created it, which is the thread that delivers touch events.
	 */
	public void initHandler(){
    	if(mHandler == null){
    		mHandler = new Handler(){
        		@Override
        		public void handleMessage(Message msg) {
        			// A hold that was not cancelled closes the open board and sends a notify
        			// message, but only when one-hand mode is not open.
        			if(!OneHandManager.getIsOpen()){
        				ToolboardManager.dismissBoard();
        				mQSParam.getNotify().msgProc(1013, 4611, 0);
        			}
        		}    			
        	};
    	}
    }
	
    /**
     * A TimerTask can be scheduled only once, so every touch-down creates a new task.
     */
    public void initTimer(){    	
    	mTimerTask =  null; 
		mTimerTask = new TimerTask() {
			@Override  
		     public void run() {
		    	 	// Clears the running flag before posting, so a later stopTimerTask does not
		    	 	// cancel a timer that has already fired.
		    	 	mTimerRunning = false;
		    	 	Message message = new Message();  
		            message.what = 1;  
		            mHandler.sendMessage(message);
		     }  				
		};
	}
    
	public void onFinishInputView() {
    	ToolboardManager.dismissBoard();
    }
	
	protected Timer mTimer = null;
	protected TimerTask mTimerTask = null;
	protected boolean mTimerRunning = false;
	protected Handler mHandler = null;
	
	/**
	 * Removes without saving; use the two-argument form with true to persist.
	 */
	public void removeButton(int id) {
		removeButton(id, false);
	}

	/**
	 * Removes the view at the stored index, marks the id hidden, and moves every later index down
	 * by one so the map keeps matching the child positions. Example: removing index 1 out of
	 * indexes 0..3 turns 2 and 3 into 1 and 2.
	 */
	public void removeButton(int id, boolean bRet) {
		if (null == mId2Button || !mId2Button.containsKey(id)) {
			return;
		}

		ToolbarButtonData data = (ToolbarButtonData) mId2Button.get(id);
		if (null == data) {
			return;
		}
		int cur = data.mState;
		if (cur != -1) {
			// The settings button is always the first child of the outer layout, whatever its
			// stored state.
			if (1 == id) {// 设置按钮.
				removeViewAt(0);
			} else {
				/**新工具条，横向滑动------------------Start---------------------*/
				if(mOthersBt != null) {
					mOthersBt.removeViewAt(cur);
				}
				/**新工具条，横向滑动------------------End---------------------*/
			
			}
			invalidate();
			data.mState = -1;
			Set set = mId2Button.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				int tmpId = ((Integer) it.next()).intValue();
				ToolbarButtonData tmp = (ToolbarButtonData) mId2Button
						.get(tmpId);
				if (tmp.mState > cur) {
					tmp.mState--;
				}
			}
			if (bRet) {
				saveData();
			}
		}
	}
	/**
	 * The dashed look is replaced by a plain fill of the pressed background color, not by the
	 * button's earlier background.
	 */
	public void removeDashBox() {// 去掉工具条上的虚线框
		/**新工具条，横向滑动------------------Start---------------------*/
		int n = mOthersBt.getChildCount();
		for (int i = 0; i < n; i++) {
			mOthersBt.getChildAt(i).setBackgroundColor(mBgDownColor);
		}
		/**新工具条，横向滑动------------------End---------------------*/
	}

	/**
	 * Returns how many placeholder slots the last padding produced (7 - sCurItemNum), even when
	 * none are shown, and removes them when they are.
	 */
	public int removeEmptyButton() {
		int n = 0;
		if (!mIsExistDashBox) {
			n = TOOLBAR_ITEM_NUM - sCurItemNum;
			return n;
		}

		// Takes the id-100 entry out first, so the placeholders are the last children, starting at
		// index sCurItemNum - 1.
		if (isNeice) {
			removeButton(100);
		}

		mIsExistDashBox = false;
		n = TOOLBAR_ITEM_NUM - sCurItemNum;
		// Removing at the same index each time moves the next placeholder into that slot, so n
		// removals clear all of them.
		for (int i = 0; i < n; i++) {
			/**新工具条，横向滑动------------------Start---------------------*/
			mOthersBt.removeViewAt(sCurItemNum - 1);
			/**新工具条，横向滑动------------------End---------------------*/
		}

		if (isNeice) {
			addButton(100);
		}

		invalidate();

		return n;
	}

	public void setData(int h) {
		setData(h, h);
	}

	/**
	 * h is the button row height and kbHeight the keyboard height; a row taller than the keyboard
	 * is ignored without storing anything.
	 */
	public void setData(int h, int kbHeight) {
		/**新工具条，横向滑动------------------Start---------------------*/
		View view = null;
		/**新工具条，横向滑动------------------End---------------------*/
		if (h > kbHeight) {
			return;
		}
		mHeight = kbHeight;

		if (mButtonHeight != h) {
			int n = 0;
			n = getChildCount();
			for (int i = 0; i < n; i++) {
				view = getChildAt(i);
				// 如果不是按键view，直接下一个
				if (view instanceof ToolbarButton) {
					// Text size is a third of the inner height, e.g. h = 40 gives (40 - 4) / 3 =
					// 12 and buttons 36 tall. It is computed only while a button is found in the
					// outer layout.
					mTextSize = (h - MARGIN * 2) * 1 / 3;
					((ToolbarButton) view).updateHeight(h - MARGIN * 2);
				}
				invalidate();
			}
			
			/**新工具条，横向滑动------------------Start---------------------*/
			n = mOthersBt.getChildCount();
			for (int i = 0; i < n; i++) {
				view = mOthersBt.getChildAt(i);
				// 如果不是按键view，直接下一个
				if (view instanceof ToolbarButton) {
					((ToolbarButton) view).updateHeight(h - MARGIN * 2);
				}
				invalidate();
			}
			/**新工具条，横向滑动------------------End---------------------*/
		}
		
		// Stored even when unchanged, so buttons added later take this height.
		mButtonHeight = h;
	}

	/**
	 * Clears the highlight left by a click once the board that the click opened is done.
	 */
	public void setSelectedColor() {
		if (mSelectedButton != null) {
			mSelectedButton.setTextColor(mTextColor);
			mSelectedButton = null;
		}
	}

	/**
	 * While set, onClick ignores every click.
	 */
	boolean mIsTranslateToOneHand = false;

	public void setTranslateToOneHand(boolean isOneHand) {
		mIsTranslateToOneHand = isOneHand;
	}

	 /**
	  * Fires the hold task after 800 ms; the task must be prepared by initTimer first.
	  */
	 public void startTimerTask() { 
		 	try{
				mTimer = new Timer();        
				mTimer.schedule(mTimerTask, 800);
				mTimerRunning = true; 
		 	}catch(Exception e){
		 		e.printStackTrace();
		 	}
		}
	 
	 /**
	  * Cancels only a timer that has not fired yet; a new Timer is created on the next touch-down.
	  */
	 public void stopTimerTask(){
		if(mTimerRunning== true){
			mTimer.cancel();
			mTimerRunning = false;
		}
	 }

	/**
	 * Looks only at direct children of this layout, so in practice only the settings button can be
	 * highlighted this way.
	 */
	public void updateSelectedColor(int id) {
		int n = 0;
		n = getChildCount();
		for (int i = 0; i < n;  i++) {
			View view = getChildAt(i);
			if (view instanceof ToolbarButton) {
				if (((ToolbarButton) view).getId() == id) {
					mSelectedButton = (ToolbarButton) view;
					((ToolbarButton) view).setTextColor(mTextDownColor);
				}
			}
		}
	}

	/**
	 * Placeholders are removed first, because they would otherwise stay in the row next to the
	 * rebuilt buttons.
	 */
	public void updateToolbar(boolean bSettingChange) {
		removeEmptyButton();
		int value = mConfigSetting.getToolBarValue();
		// With the value unchanged and no forced rebuild, the current buttons are left as they
		// are.
		if (value != mStateValue || bSettingChange) {
			mStateValue = value;
			Set set = mId2Button.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				int id = ((Integer) it.next()).intValue();
				removeButton(id);
			}
			if (isNeice) {
				removeButton(100);
			}
			// Reads the ids from the lowest nibble upward, so 0x321 adds 1, then 2, then 3,
			// reproducing the order saveData wrote. A zero nibble in the middle calls
			// addButton(0), which does nothing because 0 is not a key.
			int temp = value;
			// 每4位为一个按钮id
			while (temp != 0) {
				addButton(temp & 15);
				temp = temp >> 4;
			}
			if (isNeice) {
				addButton(100);
			}
		}
	}

	/** 新工具条，横向滑动---------Start---------- */ 
	private OnClickListener mOnClickListener = new OnClickListener() {
		// Used while a board is open. When the settings board is in its move-to-top mode, clicking
		// another button passes that id to delIconToTop. Clicking settings ends the mode: it
		// clears the dashed look and the placeholders, resets the board and redraws the candidate
		// view. In any other case the board is just closed.
		private void clickOnWindowShow(View tb) {
			int id = ((ToolbarButton) tb).getDataId();
			if (null != ToolboardManager.getCurrentBoard()) {
				ToolboardManager.getCurrentBoard().getId();
			}
			if (ToolboardManager.isToTopSettingBoard()) {// 显示为设置窗口
				if (id != 1) {// 点击界面上的其他工具条按钮
					ToolboardManager.delIconToTop(id);
				} else {// 点击界面上的设置按钮
					removeDashBox();
					removeEmptyButton();
					SettingToolBoard tb1 = (SettingToolBoard) ToolboardManager
							.getCurBoard();
					tb1.reset();
					ToolboardManager.setToTop(false);
					mQSParam.getViewManager().getCandidateView().invalidate();
				}
			} else {
				ToolboardManager.dismissBoard();
			}
		}

		// Order matters: a click while a board is showing is handled first and never opens a new
		// board. A click on the toolbar itself only closes a board that is showing.
		public void onClick(View view) {
			if (mIsTranslateToOneHand) {
				return;
			}
			
			if(mToolboardManager==null)return;
				
			if (ToolboardManager.isAnyBoardShowing()
					&& view instanceof ToolbarButton) {// 延长显示时按钮的点击
				clickOnWindowShow(view);
				mQSParam.getSoundManager().playSoundOfKeyPress(true, null, 5);
				return;
			}
			if (ToolboardManager.isAnyBoardShowing()) {// 切换到单手状态或为皮肤窗口
				ToolboardManager.dismissBoard();
			} else if (view instanceof ToolbarButton) {
				// Clicks are ignored while the one-hand window, the adjust window or the keyboard
				// adjust view is showing.
				if(OneHandManager.isWindowShow() || mQSParam.getAdjustKvManager().isWindowShow() || mQSParam.getViewManager().isKeyboardAdjustViewShown()){
					return;
				}

				int id = ((ToolbarButton) view).getDataId();

				/**键盘大小、更多选项、词库、皮肤按钮不显示选中颜色 **/
				if (id != 11
						&& id != 9
						&& id != 8
						&& id != 6) {
					// Ids 11, 9, 8 and 6 open their boards without the pressed text color; every
					// other button keeps it until setSelectedColor.
					mSelectedButton = (ToolbarButton) view;
					((ToolbarButton) view).setTextColor(mTextDownColor);
				}
				mQSParam.getSoundManager().playSoundOfKeyPress(true, null, 5);
				// The label is refreshed after the board opens, so the traditional/simplified or
				// one-hand toggle shows the state left by the board.
				mToolboardManager.openToolBoard(id);
				updateToolBtnText(id, (ToolbarButton) view);
			}
		}
	};
	
	/**
	 * Raw screen coordinates of the touch-down, the origin for every move threshold.
	 */
	QSPoint mDownPoint = new QSPoint();

	// 长按的效果类似滑动键盘 down下的效果
	private OnTouchListener mLongClickTouchListener = new OnTouchListener() {
		// Returns false, except after an upward swipe that is stopped by a showing adjust window,
		// so click handling still runs for ordinary taps.
		public boolean onTouch(View view, MotionEvent event)
		{
		    boolean ret = false;
		    switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mQSParam.getOneHandManager().setToolbarEvent(false);

				mDownPoint.x = (int) event.getRawX();
				mDownPoint.y = (int) event.getRawY();

				// The handler must exist before the task can post to it; the three calls set up
				// the 800 ms hold.
				initHandler();
				initTimer();
				startTimerTask();
				break;

			case MotionEvent.ACTION_MOVE: {

				// A drift of a quarter of the toolbar height on either axis cancels the hold.
				// Example: a 48-pixel toolbar gives a 12-pixel threshold.
				if (((event.getRawY() - mDownPoint.y) >= (getHeight() / 4 ))
						|| ((event.getRawY() - mDownPoint.y) <= -(
								getHeight() / 4))) {
					stopTimerTask();
				}
				if (((event.getRawX() - mDownPoint.x) >= (getHeight() / 4))
						|| ((event.getRawX() - mDownPoint.x) <= -(
								getHeight() / 4))) {
					stopTimerTask();
				}

				// An upward move of at least a quarter height, with horizontal drift less than a
				// quarter height, counts as the swipe for one-hand mode.
				if ((((event.getRawY() - mDownPoint.y) <= -(getHeight() / 4)) && (((event
						.getRawX() - mDownPoint.x) <= (getHeight() / 4)) && ((event
						.getRawX() - mDownPoint.x) >= -(getHeight() / 4))))) {
					stopTimerTask();
					
					if(mQSParam.getAdjustKvManager().isWindowShow()) {
						ret = true;
						break; //直接退出
					}
					// Switches only when one-hand mode is closed and the one-hand manager has not
					// already taken this toolbar gesture; the flag is reset to false on each
					// touch-down.
					if (!OneHandManager.getIsOpen()
							&& !mQSParam.getOneHandManager().isToolbarEvent()) {
						mQSParam.getViewManager().hideKeyEasterPopupWin();

						mQSParam.getOneHandManager().oneHand();
					}
				}
			}
				break;

			// Lifting before 800 ms cancels the hold, so a plain tap only clicks.
			case MotionEvent.ACTION_UP:
				stopTimerTask(); // 按键只短按，按键效果
				break;

			default:

				break;
			}
		    return ret;
		}
	};
	
	
}
