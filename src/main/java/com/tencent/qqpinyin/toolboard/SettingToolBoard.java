/*
 * Builds a panel with three tabs (my, settings, activity) and switches its content area between
 * their boards. The boolean flags isMy, isSetting and isActivity are the shared tab state. The tab
 * click listeners set them and call setTabSelected, which builds each board on first use, puts it
 * in the content layout and stores the chosen tab in ConfigSetting. It also repaints the triangle
 * drawable, which reads the same flags. init looks up every child of mView, so it runs only after
 * inflation; initTabPosition restores the stored tab before the first setTabSelected.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class SettingToolBoard extends BaseBoard {
	private static final String TAG = "SettingToolBoard";
	private TextView myButton = null;
	private TextView settingButton = null;
	private TextView activityButton = null; // 活动按钮
	private LinearLayout mTabContentLayout = null;
	private LinearLayout mTabBarLayout = null;
	/**
	 * Typed as BaseBoard, but setTabSelected only ever assigns a SettingBoard, and the casts in
	 * delIconToTop, reset and setToSetTop rely on that.
	 */
	private BaseBoard mSettingBoard = null;
	private MyBoard mMyBoard = null;
	private ActivityBoard mActivityBoard = null;// 活动面板
	private View triangle = null; // 箭头三角形
	/**
	 * Refreshed by setActivityState; TriangleDrawable uses it to choose between the three-tab and
	 * two-tab pointer positions.
	 */
	boolean isHaveActivity = false; // 是否有活动
	/**
	 * These flags are package-visible so the tab listeners can write them and TriangleDrawable can
	 * read them.
	 */
	boolean isMy = false; // 是否选中我的界面
	boolean isActivity = false; // 是否选中活动界面
	boolean isSetting = false; // 是否选中设置界面
	private boolean mIsPort = true; // 是否竖屏

	private View.OnClickListener myListener = new MyTabClickListener(this);
	private View.OnClickListener settingListener = new SettingTabClickListener(this);
	private View.OnClickListener activityListener = new ActivityTabClickListener(this);
	private Drawable triangleDrawable = new TriangleDrawable(this);

	/**
	 * 初始化标签位置
	 */
	private void initTabPosition() {
		// The stored values are 1 for my, 2 for settings and 3 for activity, matching what
		// setTabSelected writes back; any other value selects settings.
		int position = ConfigSetting.getInstance().getSettingBoardPosition();
		switch (position) {
		case 1:
			isMy = true;
			isActivity = false;
			isSetting = false;
			break;
		case 3:// 活动
			// Activity is restored only while event tips are on; otherwise all three flags stay
			// false, so setTabSelected shows the settings board with no tab button selected.
			isActivity = ConfigSetting.getInstance().getEventHaveNewTips();
			isMy = false;
			isSetting = false;
			break;
		case 2:
		default:
			isSetting = true;
			isMy = false;
			isActivity = false;
			break;
		}
	}

	/**
	 * 设置tab的选中状态
	 */
	final void setTabSelected() {
		myButton.setSelected(isMy);
		settingButton.setSelected(isSetting);
		activityButton.setSelected(isActivity);
	
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		View subView = null;
		// Each board is created on its first visit and kept, so later switches reuse the same view
		// instead of rebuilding it.
		if(isMy) {
			if(mMyBoard != null) {
				subView = mMyBoard.getView();
			} else {
				mMyBoard = new MyBoard(mToolboardManager, mQSParam);
				subView = mMyBoard.getView();
			}
			// Persists the shown tab so initTabPosition can restore it; commit(1) below writes it
			// out.
			ConfigSetting.getInstance().setSettingBoardPosition(1);
			DataLogger.getInstance().log(DataLogger.PANEL_MY_CLICK);
		} else if (isActivity) {
			if (mActivityBoard != null) {
				subView = mActivityBoard.getView();
			} else {
				mActivityBoard = new ActivityBoard(mToolboardManager, mQSParam);
				subView = mActivityBoard.getView();
			}
			ConfigSetting.getInstance().setSettingBoardPosition(3);
			DataLogger.getInstance().log(DataLogger.PANEL_ACTIVATION_CLICK);
		} else {
			if (mSettingBoard != null) {
				subView = mSettingBoard.getView();
			} else {
				mSettingBoard = new SettingBoard(mToolboardManager, mQSParam);
				subView = mSettingBoard.getView();
			}
			ConfigSetting.getInstance().setSettingBoardPosition(2);
			DataLogger.getInstance().log(DataLogger.PANEL_SETTING_CLICK);
		}
		mTabContentLayout.removeAllViews();
		if (mTabContentLayout.indexOfChild(subView) == -1) {
			mTabContentLayout.addView(subView, p);
		}
		// The triangle reads the updated flags when it redraws, which moves it under the newly
		// selected tab.
		triangleDrawable.invalidateSelf();
		
		// The candidate close button is hidden only while the settings tab is active; the
		// invalidate is needed for the change to show.
		ToolboardManager.setSettingBoard(isSetting);
		mQSParam.getViewManager().getCandidateCtrl().setCloseBtnShow(!isSetting);
		mQSParam.getViewManager().getCandidateView().invalidate();

		ConfigSetting.getInstance().commit(1);
		//辅助
		if(Build.VERSION.SDK_INT >=14) {
			mQSParam.getAccessibilityProviderManager().openSettingBoard();
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param toolboardManager
	 * @param qsParam
	 */
	public SettingToolBoard(ToolboardManager toolboardManager, IQSParam qsParam) {
		// The layout is inflated before init because init looks up every tab view inside mView.
		super(1, toolboardManager, qsParam);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ToolboardConst.isNightSkin()) {
			mView = inflater.inflate(2130903175, null);
		} else {
			mView = inflater.inflate(2130903174, null);
		}
		init();
		initBackground();
	}


	/**
	 * Used for bordered colorful skins: the plain font color, the font color at 0.6 alpha, and the
	 * skin background color at 0.6 alpha feed the state list.
	 */
	private ColorStateList getBordSwitchTextColorStates() {
		int f = getFontColor();
		int nonselF = CustomerSkinUtil.changeColorAlpha(getFontColor(), 0.6f);
		int disf = CustomerSkinUtil.changeColorAlpha(getSkinBackgroundColor(), 0.6f);
		int disseltf = getFontColor();
		return getSwitchTextColorStates(f, nonselF, disf, disseltf);
	}

	/**
	 * 取得无边框皮肤切换器字体的颜色值
	 * 
	 * @return
	 */
	private ColorStateList getNoBordSwitchTextColorStates() {
		int f = getFontColor();
		int nonselF = CustomerSkinUtil.changeColorAlpha(getFontColor(), 0.6f);
		int disf = getFontColor();
		int disseltf = getFontColor();
		return getSwitchTextColorStates(f, nonselF, disf, disseltf);
	}

	/**
	 * 取得皮肤切换器字体的颜色值
	 * 
	 * @return
	 */
	private ColorStateList getSwitchTextColorStates(int f, int nonselF, int disf, int disseltf) {
		// ColorStateList uses the first row that matches a view's state, so row order decides the
		// result; colorList[i] is the color for stateList[i].
		int[][] stateList = new int[][] {
				// 选中 可用状态
				new int[] { android.R.attr.state_selected, android.R.attr.state_enabled },
				// 选中 不可用状态
				new int[] { android.R.attr.state_selected, -android.R.attr.state_enabled },
				// 非选中 不可用状态
				new int[] { -android.R.attr.state_selected, -android.R.attr.state_enabled },
				// 非选中 可用状态
				new int[] { -android.R.attr.state_selected, android.R.attr.state_enabled }, };
		int[] colorList = new int[] { f, nonselF, disf, disseltf };
		return new ColorStateList(stateList, colorList);
	}

	/**
	 * All four states get the font color, so on wallpaper skins the tab text does not change with
	 * selection.
	 */
	private ColorStateList getWallpaperSwitchTextColorStates() {
		int f = getFontColor();
		CustomerSkinUtil.changeColorAlpha(0xFF8B8B8B, 0.8f);
		int disf = f;
		int disseltf = f;
		return getSwitchTextColorStates(f, f, disf, disseltf);
	}

	/**
	 * Only custom skins are recolored; other skins keep the layout's colors. Wallpaper is checked
	 * before border style.
	 */
	private void initColorForCustomSkin() {
		if (isCustomSkin()) {
			ColorStateList csl = null;
			if (isWallpaperSkin()) {
				csl = getWallpaperSwitchTextColorStates();
			} else if (isColorfulSkinBorder()) {
				csl = getBordSwitchTextColorStates();
			} else {
				csl = getNoBordSwitchTextColorStates();
			}
			myButton.setTextColor(csl);
			settingButton.setTextColor(csl);
			activityButton.setTextColor(csl);

			// The three separator lines share the font color at 0.8 alpha so they match the tab
			// text.
			int c = CustomerSkinUtil.changeColorAlpha(getFontColor(), 0.8f);
			// 切换器的竖线
			View l = mView.findViewById(R.id.draw_line_my);
			l.setBackgroundColor(c);
			l = mView.findViewById(R.id.draw_line_h);
			l.setBackgroundColor(c);
			l = mView.findViewById(R.id.draw_line_setting);
			l.setBackgroundColor(c);
		}
	}

	/**
	 * 初始化黑板内容
	 */
	@Override
	public void init() {
		super.init();
		mTabBarLayout = (LinearLayout) mView.findViewById(R.id.tab_bar);
		ViewGroup.LayoutParams lp = mTabBarLayout.getLayoutParams();		
		// The tab bar height is set in pixels: 92 in portrait and 75 otherwise, with no scaling by
		// screen factor.
		mIsPort = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (mIsPort) {
			lp.height = (int) (92);
		} else {
			lp.height = (int) (75);
		}
		mTabBarLayout.setLayoutParams(lp);
		myButton = (TextView) mView.findViewById(R.id.tab_my);
		settingButton = (TextView) mView.findViewById(R.id.tab_setting);
		activityButton = (TextView) mView.findViewById(R.id.tab_activity);
		
		// This must follow the activityButton lookup, since setActivityState changes that button's
		// visibility and text.
		setActivityState();
		
		mTabContentLayout = (LinearLayout) mView.findViewById(R.id.tab_content);
		myButton.setOnClickListener(myListener);
		settingButton.setOnClickListener(settingListener);
		activityButton.setOnClickListener(activityListener);
		triangle = mView.findViewById(R.id.id_triangle);
		triangle.setBackgroundDrawable(triangleDrawable);

		// Re-enables all tabs, because setButtonDisEnable may have disabled my and activity.
		myButton.setEnabled(true);
		settingButton.setEnabled(true);
		activityButton.setEnabled(true);
		// This comes last, since setTabSelected needs the buttons, the content layout and the
		// triangle already in place.
		initTabPosition();
		setTabSelected();

		initColorForCustomSkin();
	}

	@Override
	public void onWindowHidden() {
		// Only isSetting is cleared; the stored tab position and the other flags stay, so the next
		// init still restores the last tab.
		isSetting = false;
		ToolboardManager.setSettingBoard(isSetting);
		mQSParam.getViewManager().getCandidateCtrl().setCloseBtnShow(true);
		mQSParam.getViewManager().getCandidateView().invalidate();
	}

	/**
	 * 删除指定索引图标
	 * 
	 * @param index
	 */
	public void delIconToTop(int index) {
		if (mSettingBoard != null) {
			((SettingBoard) mSettingBoard).delIconToTop(index);
		}
	}

	/**
	 * 重置
	 */
	public void reset() {
		// This does nothing until the settings board has been built; it also re-enables the two
		// buttons that setButtonDisEnable turns off.
		if (mSettingBoard != null) {
			((SettingBoard) mSettingBoard).reset();
			// 恢复Button的状态
			myButton.setEnabled(true);
			activityButton.setEnabled(true);
		}
	}

	/**
	 * 设置活动图标的状态
	 */
	public void setActivityState() {
		// The separator line and the activity tab are shown or hidden together, so with no event
		// the bar shows just two tabs.
		isHaveActivity = ConfigSetting.getInstance().getEventHaveNewTips();
		
		View view = mView.findViewById(R.id.draw_line_setting);
		if (isHaveActivity) {
			view.setVisibility(View.VISIBLE);
			activityButton.setVisibility(View.VISIBLE);
			
			String eventBoardName = ConfigSetting.getInstance().getEventBoardName();
			// A null or blank event name keeps the label from the layout.
			if (eventBoardName != null && eventBoardName.trim().length() > 0) {
				activityButton.setText(eventBoardName);
			}
		} else {
			view.setVisibility(View.GONE);
			activityButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 将【我的】、【活动】两个按钮设置为不可点击
	 */
	public void setButtonDisEnable() {
		// The settings tab stays enabled; reset or init turns these two back on.
		myButton.setEnabled(false);
		activityButton.setEnabled(false);
	}

	public void setToSetTop() {
		if (mSettingBoard != null) {
			((SettingBoard) mSettingBoard).setToSetTop();
		}
	}

}
