/*
 * Builds a two-page pager of setting items from the static table mBoardItems, inflating one page
 * per table row and wiring each item to a shared click listener and, for colourful skins, a touch
 * listener. A normal tap switches to the item's board; once setToSetTop turns on sIsToSet, taps
 * add or remove that board's toolbar button instead, and each item's background shows whether the
 * toolbar holds it. A page-index drawable follows the selected page, and badges on new items come
 * from bit flags in ConfigSetting. The constructor must set mView, mConfigSetting and mIsPort
 * before init, because the init steps read them.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.client.ToolbarView;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class SettingBoard extends BaseBoard {

	/**
	 * Fetched again from the view manager before most uses.
	 */
	ToolbarView toolbarView;

	private static final int SETTING_ITEM_NUM = 8;

	/**
	 * Row is the page, column the slot on it. The same view ids appear on both pages, so an item
	 * is found by page plus view id, and its (page, slot) pair also selects its new-tip bit.
	 */
	private static SettingBoardItemData[][] mBoardItems = {
		{
			new SettingBoardItemData(R.id.toolboard_setting_keyboard, 2, "\ue0dc", "键盘切换", 2131165334, false),
			new SettingBoardItemData(R.id.toolboard_setting_phrase, 3, "\ue0db", "常用语", 2131165335, false),
			new SettingBoardItemData(R.id.toolboard_setting_edit, 4, "\ue0da", "输入编辑", 2131165336, false),
			new SettingBoardItemData(R.id.toolboard_setting_voice, 5, "\uee30", "离线语音", 2131165337, false),
			new SettingBoardItemData(R.id.toolboard_setting_skin, 6, "\ue0d8", "皮肤", 2131165338, false),
			new SettingBoardItemData(R.id.toolboard_setting_font, 14, "\uee22", "字体", 2131165343, false),
			new SettingBoardItemData(R.id.toolboard_setting_expression, 13, "\uee18", "表情", 2131165342, false),
			new SettingBoardItemData(R.id.toolboard_setting_dict, 8, "\uee32", "词库", 2131165344, true),
		},
		{
			new SettingBoardItemData(R.id.toolboard_setting_keyboard, 7, "简", "简繁切换", 2131165333, false),
			new SettingBoardItemData(R.id.toolboard_setting_phrase, 11, "\uee09", "键盘大小", 2131165340, false),
			new SettingBoardItemData(R.id.toolboard_setting_edit, 12, "\uee08", "音效设置", 2131165341, false),
			new SettingBoardItemData(R.id.toolboard_setting_voice, 9, "\ue0d7", "更多设置", 2131165331, false),
		},
	};

	/**
	 * True in set-to-top mode, where taps edit the toolbar instead of opening boards.
	 */
	Boolean sIsToSet = false;
	BoardPagerAdapter mAdapter;
	List mList;

	/**
	 * Index of the page in view, wrapped into range by the page listener; tap handling resolves
	 * view ids against this page.
	 */
	int mPagePos = 0;

	TextView mPageIndex;
	ConfigSetting mConfigSetting;

	private ViewPager mViewPager;
	private View blankView = null;
	private boolean mIsPort = true;

	PageIndexDrawable mSkinPageDrawable = null;

	/**
	 * Order matters: the pager and index views are found first, initAdapter builds mList and
	 * mAdapter for initViewPager and initPageIndex, and resize needs mList.
	 */
	@Override
	public void init(){
		super.init();
		mViewPager = (ViewPager)mView.findViewById(R.id.toolboard_setting_image_gallery);
		mPageIndex = (TextView)mView.findViewById(R.id.toolboard_page_index);

		sIsToSet = false;
		mView.setBackgroundDrawable(null);
		initAdapter();
		initViewPager();
		initPageIndex();

		resize();
	}

	/**
	 * Leaves set-to-top mode and redraws item backgrounds and badges to match.
	 */
	public void reset(){
		sIsToSet = false;
		updateItemBackground();
	}

	public void resize(){
		// It multiplies the current text size, so each landscape call compounds: 20px becomes
		// about 18.7px, then about 17.5px.
		float scale = 1.0f;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			scale = 0.9350649f;
		}
		// Assumes exactly two pages in mList; the length check skips slots past a row's end, so
		// the second page visits only its four items.
		for (int i=0; i<2; i++) {
			View v = (View)mList.get(i);
			for (int j=0; j<SETTING_ITEM_NUM; j++) {
				if (j < mBoardItems[i].length) {
					TextView icon = (TextView)v.findViewById(mBoardItems[i][j].mResOrderId).findViewById(R.id.toolboard_setting_icon);
					TextView text = (TextView)v.findViewById(mBoardItems[i][j].mResOrderId).findViewById(R.id.toolboard_setting_text);
					icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, icon.getTextSize()*scale);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize()*scale);
				}
			}
		}
	}

	/**
	 * Toggles set-to-top mode, redraws every item, puts the toolbar into its editing look (dash
	 * box, selection colour, empty button) and logs the click.
	 */
	public void setToSetTop() {
		mSoundManager.playSoundOfKeyPress(true, null, 5);
		sIsToSet = ! sIsToSet;
		updateItemBackground();

		toolbarView = mQSParam.getViewManager().getToolbarView();
		toolbarView.addDashBox();
		toolbarView.setSelectedColor();
		toolbarView.addEmptyButton();

		DataLogger.getInstance().log(DataLogger.TOOLBAR_BOARD_SETTING_CLICK);
	}

	/**
	 * Inflates each page from a night or day layout, then fills each slot from its table row:
	 * margins, listeners, content description, background by toolbar state, icon, label and a
	 * hidden new-tip badge.
	 */
	private void initAdapter(){

			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = new ArrayList();
			toolbarView = mQSParam.getViewManager().getToolbarView();
			for (int i = 0; i< 2; i++) {

				View view;
				if(ToolboardConst.isNightSkin()){
					view = inflater.inflate(2130903169, null);
				}else{
					view = inflater.inflate(2130903168, null);
				}
				blankView = view.findViewById(R.id.toolboard_setting_blank);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)blankView.getLayoutParams();
				// Raw pixel height for the blank spacer: 10 in portrait, 0 in landscape.
				if (mIsPort){
					params.height = (int)(10);
				}
				else {
					params.height = (int)(0);
				}
				for (int j=0 ;j<SETTING_ITEM_NUM;j++) {
					if (j < mBoardItems[i].length) {
						View group = view.findViewById(mBoardItems[i][j].mResOrderId);
						LinearLayout.LayoutParams item_params = (LinearLayout.LayoutParams)group.getLayoutParams();
						item_params.leftMargin = 4;
						item_params.rightMargin = 4;

						group.setOnClickListener(mSetItemListener);
						// Only colourful skins get the touch listener that paints the pressed look
						// by hand.
						if (isColorfulSkin()) {
							group.setOnTouchListener(mOnItemTouchListener);
						}

						group.setContentDescription(mContext.getString(mBoardItems[i][j].mDescription));

						// getBtnState returns -1 when the toolbar has no button for the board, so
						// the last argument says whether the board is on the toolbar.
						setItemBackground(group, mContext, sIsToSet, (toolbarView.getBtnState(mBoardItems[i][j].mBoardId) != -1));

						TextView icon = (TextView)view.findViewById(mBoardItems[i][j].mResOrderId).findViewById(R.id.toolboard_setting_icon);
						TextView text = (TextView)view.findViewById(mBoardItems[i][j].mResOrderId).findViewById(R.id.toolboard_setting_text);
						icon.setTypeface(mTypeface);
						icon.setText(mBoardItems[i][j].mIcon);
						text.setText(mBoardItems[i][j].mText);

						updateItemIcon(mBoardItems[i][j].mBoardId, icon);
						updateItemText(mBoardItems[i][j].mBoardId, text);

						TextView tip = (TextView)view.findViewById(mBoardItems[i][j].mResOrderId).findViewById(R.id.toolboard_setting_tip);
						tip.setTypeface(mTypeface);
						tip.setText("\uee25");
						tip.setBackgroundDrawable(new TipBackground(tip));
						tip.setTextColor(Color.WHITE);
						tip.setVisibility(View.GONE);

						// each item owns bit (page * 8 + index) of the new-tip flags
						if(mBoardItems[i][j].isNewBoard){
							// Shift binds tighter than &, so this tests one bit: page 0 slot 7
							// tests mask 1 << 7 = 128, and once that bit is set the badge stays
							// hidden.
							if((1 << (i * 8 + j) & mConfigSetting.getBoardIconHaveNewTips()) == 0){
								tip.setVisibility(View.VISIBLE);
							}
						}

						// Custom skin backgrounds recolour both labels with the skin font colour.
						if (isCustomSkinBackgroundNeeded()) {
							icon.setTextColor(getFontColor());
							text.setTextColor(getFontColor());
						}
					}
				}
				mList.add(view);
			}

			// The adapter wraps this same list, so indexes into mList match the pager's pages.
			mAdapter = new BoardPagerAdapter(mList);

	}

	/**
	 * Sets the index view's bottom margin, attaches the adapter and page listener starting at page
	 * 0, then pads the pager from base values scaled by the input manager's absolute factors.
	 */
	private void initViewPager(){

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mPageIndex.getLayoutParams();
		if (mIsPort){
			param.bottomMargin = (int)(30);
		}
		else {
			param.bottomMargin = (int)(10);
		}
		mPageIndex.setLayoutParams(param);


		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setCurrentItem(0);

		float topMargin = 85.7f;
		float bottomMargin = 45.7f;
		float scale = 1f;
		// Landscape uses top 10, bottom 45.7 and a shrink factor; portrait keeps factor 1 and uses
		// top and bottom 85.7 for method id 30, otherwise top 30.7 and bottom 45.7.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topMargin = 10;
			scale = 0.44155844155844155844155844155844f;
		} else {
			if (mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30) {
				bottomMargin = 85.7f;
			} else {
				topMargin = 30.7f;
			}
		}

		// Each side is truncated to int; in landscape with both factors at 1 this gives 9 left and
		// right, 4 top and 20 bottom.
		mViewPager.setPadding((int) (20.9f * QSInputMgr.mAbsFactorX * scale), (int) (topMargin * QSInputMgr.mAbsFactorY * scale),
				(int) (20.9f * QSInputMgr.mAbsFactorX * scale), (int) (bottomMargin * QSInputMgr.mAbsFactorY * scale));
	}

	/**
	 * Chooses indicator colours by skin type: wallpaper skins pass a constant colour at alpha
	 * factor 0.8 with the font colour; colourful skins pass a base colour faded by 0.6 and then
	 * the base colour itself; other skins use the drawable's defaults.
	 */
	private void initPageIndex(){
		if (isWallpaperSkin()) {
			int fontColor = getFontColor();
			int backgroundColor = CustomerSkinUtil.changeColorAlpha(-7631989, 0.8f);
			mSkinPageDrawable = new PageIndexDrawable(mView, mPageIndex, mAdapter, mContext, backgroundColor, fontColor);
		} else if (isColorfulSkin()) {
			int backgroundColor, fontColor;
			if (isColorfulSkinBorder()) {
				backgroundColor = getSkinBackgroundColor();
				fontColor = CustomerSkinUtil.changeColorAlpha(backgroundColor, 0.6f);
			} else {
				backgroundColor = getFontColor();
				fontColor = CustomerSkinUtil.changeColorAlpha(backgroundColor, 0.6f);
			}
			mSkinPageDrawable = new PageIndexDrawable(mView, mPageIndex, mAdapter, mContext, fontColor, backgroundColor);
		} else {
			mSkinPageDrawable = new PageIndexDrawable(mView, mPageIndex, mAdapter, mContext);
		}

		// The drawable gets its current page before it is attached to the index view.
		mSkinPageDrawable.setPagePos(mPagePos);
		mPageIndex.setBackgroundDrawable(mSkinPageDrawable);
	}

	/**
	 * Picks one of four backgrounds from night or day skin and the flag, which callers set when
	 * the board is on the toolbar.
	 */
	private void setItemBackground(View item, Context context, Boolean mIsToSetTop){
		if(ToolboardConst.isNightSkin()){
			if(mIsToSetTop){
				item.setBackgroundResource(2130837877);
			}else{
				item.setBackgroundResource(2130837875);
			}
		}else{
			if(mIsToSetTop){
				item.setBackgroundResource(2130837876);
			}else{
				item.setBackgroundResource(2130837874);
			}
		}
	}
	/**
	 * Clears the old background first. In set-to-top mode isPressed, meaning the toolbar holds the
	 * board, picks the look; otherwise the item gets the normal background for the skin.
	 */
	private void setItemBackground(View group, Context context, Boolean mIsToSetTop, Boolean isPressed){
		group.setBackgroundDrawable(null);

		if (mIsToSetTop) {
			setItemBackground(group, context, isPressed);
		} else {
			if (ToolboardConst.isNightSkin()) {
				group.setBackgroundResource(2130837825);
			} else if (isCustomSkinBackgroundNeeded() && ! isColorfulSkin()) {
				// Only the pressed state has a colour, so in any other state the item draws no
				// background.
				StateListDrawable background = new StateListDrawable();
				background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(-460552));

				group.setBackgroundDrawable(background);
			} else {
				group.setBackgroundResource(2130837824);
			}
		}
	}
	/**
	 * Re-applies every item background from mode and toolbar state; set-to-top mode hides the
	 * badges on new items, and otherwise each badge shows again while its bit is still clear.
	 */
	private void updateItemBackground(){
		toolbarView = mQSParam.getViewManager().getToolbarView();
		for (int i=0; i<2; i++) {
			View v = (View)mList.get(i);
			for (int j=0; j<SETTING_ITEM_NUM; j++) {
				if (j < mBoardItems[i].length) {
					View group = v.findViewById(mBoardItems[i][j].mResOrderId);
					setItemBackground(group, mContext, sIsToSet && true, (toolbarView.getBtnState(mBoardItems[i][j].mBoardId) != -1));

					if(mBoardItems[i][j].isNewBoard && sIsToSet){
						TextView tipView = (TextView)v.findViewById(mBoardItems[i][j].mResOrderId).findViewById(R.id.toolboard_setting_tip);
						tipView.setVisibility(View.GONE);
					}else if(mBoardItems[i][j].isNewBoard){
						int position = i * 8 + j;
						if((1 << position & mConfigSetting.getBoardIconHaveNewTips()) == 0){
							TextView tipView = (TextView)v.findViewById(mBoardItems[i][j].mResOrderId).findViewById(R.id.toolboard_setting_tip);
							tipView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	/**
	 * Board 7's icon shows one of two characters depending on whether getTradSimpConf equals an
	 * integer resource; board 10's icon follows the one-hand state.
	 */
	private void updateItemIcon(int boardId, TextView tv){
		if (boardId == 7){
			if (mConfigSetting.getTradSimpConf() ==
					mContext.getResources().getInteger(
							2131492866)) {
				tv.setText("繁");
			} else {
				tv.setText("简");
			}
		}
		if (boardId == 10){
			if(OneHandManager.isOpen){
				tv.setText(mOneHandEnableIcon);
			}else{
				tv.setText(mOneHandDisableIcon);
			}
		}
	}	

	/**
	 * Only board 10's label changes with state, following the one-hand mode.
	 */
	private void updateItemText(int boardId, TextView tv){
		if (boardId == 10) {
			if(OneHandManager.isOpen){
				tv.setText(mOneHandEnableText);
			}else{
				tv.setText(mOneHandDisableText);
			}
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new SettingBoard$1(this);

	private View.OnTouchListener mOnItemTouchListener = new SettingBoard$2(this);

	/**
	 * getDrawingRect is in the view's own coordinates, so it is shifted by the view's screen
	 * position before the raw touch point is tested.
	 */
	final boolean inViewInBounds(View view, int x, int y) {
		Rect outRect = new Rect();
		int[] location = new int[2];
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location);
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}

	private View.OnClickListener mSetItemListener = new SettingBoard$3(this);

	/**
	 * Returns the board id for a page and view id, or -1 if the page is out of range or the id is
	 * not on it; the page is needed because ids repeat, e.g. R.id.toolboard_setting_phrase gives 3
	 * on page 0 and 11 on page 1.
	 */
	final int getBoardId(int pos, int res) {
		if (pos > mList.size()-1) {
			return -1;
		}

		for (int i=0; i<SETTING_ITEM_NUM; i++) {
			if (i < mBoardItems[pos].length) {
				if (res == mBoardItems[pos][i].mResOrderId) {
					return mBoardItems[pos][i].mBoardId;
				}
			}
		}

		return -1;
	}
	/**
	 * Same lookup as getBoardId on the current page, returning the whole item or null.
	 */
	private SettingBoardItemData getBoardItemData(int res) {
		if (mPagePos > mList.size()-1) {
			return null;
		}

		for (int i=0; i<SETTING_ITEM_NUM; i++) {
			if (i < mBoardItems[mPagePos].length) {
				if (res == mBoardItems[mPagePos][i].mResOrderId) {
					return mBoardItems[mPagePos][i];
				}
			}
		}

		return null;
	}

	/**
	 * Returns the mask of the board's new-tip bit, e.g. board 8 at page 0 slot 7 gives 128; a
	 * board not in the table gives 0.
	 */
	public static int getBoardNewTipsState(int boardId){

		int boardNewTipsState = 0;

		for(int i = 0; i < 2; i++){
			for(int j = 0; j < 8; j++){
				if(j < mBoardItems[i].length){
					if(mBoardItems[i][j].mBoardId == boardId){
						boardNewTipsState = 1 << (i * 8 + j);
					}
				}
			}
		}

		return boardNewTipsState;
	}

	/**
	 * The break ends only the inner loop, so both pages are searched; board ids in the table are
	 * distinct, so at most one item matches.
	 */
	public void delIconToTop(int boardId){
		for (int i=0; i<2; i++) {
			View v = (View)mList.get(i);
			for (int j=0; j<SETTING_ITEM_NUM; j++) {
				if (j < mBoardItems[i].length) {
					if(mBoardItems[i][j].mBoardId == boardId){
						delToTop(v.findViewById(mBoardItems[i][j].mResOrderId), boardId);
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes the board's toolbar button, taking the empty placeholder out before and adding it
	 * back after, then redraws the item; in one-hand mode the blur bitmap is rebuilt after the
	 * toolbar change.
	 */
	private void delToTop(View v, int boardId){
		toolbarView = mQSParam.getViewManager().getToolbarView();
		mSoundManager.playSoundOfKeyPress(true, null, 5);
		toolbarView.removeEmptyButton();
		toolbarView.removeButton(boardId, true);
		toolbarView.addEmptyButton();
		setItemBackground(v, mContext, sIsToSet && true, (toolbarView.getBtnState(boardId) != -1));
		if (OneHandManager.getIsOpen()) {
			mQSParam.getOneHandManager().initBlurBmp(true);
		}
	}
    
	/**
	 * Toggles the tapped item's board on the toolbar; the board id comes from the current page and
	 * the view id.
	 */
	final void setToTop(View v) {
		toolbarView = mQSParam.getViewManager().getToolbarView();
		mSoundManager.playSoundOfKeyPress(true, null, 5);
		int pos = getBoardId(mPagePos, v.getId());
		if (toolbarView.getBtnState(pos) == -1) {
			// A positive count means a free slot existed, so the button is added and the
			// placeholder restored; otherwise a toast is shown and the item is left as it was.
			if (toolbarView.removeEmptyButton() > 0) {
				toolbarView.addButton(pos, true, true);
				toolbarView.addEmptyButton();
			}
			else {
				int[] location = new int[2];
				mPageIndex.getLocationOnScreen(location);
				ToastManager.getInstance(null).show("工具栏图标最多6个",
						Toast.LENGTH_SHORT);
				return;
			}
		}
		else {
			toolbarView.removeEmptyButton();
			toolbarView.removeButton(pos, true);
			toolbarView.addEmptyButton();
		}
		// Redraws from the toolbar's new state, so the background matches the result of the add or
		// removal.
		setItemBackground(v, mContext, sIsToSet && true, (toolbarView.getBtnState(pos) != -1));
		if (OneHandManager.getIsOpen()) {
			mQSParam.getOneHandManager().initBlurBmp(true);
		}
	}

	private final String BTN_SET_TEXT = "\uee07";
    private String mOneHandDisableText = "浮动键盘";
	private String mOneHandEnableText = "固定键盘";
	private String mOneHandDisableIcon = "\uEE11";
	private String mOneHandEnableIcon = "\uEE10";

	/**
	 * super runs first, then the field initializers, so the three listeners exist before init
	 * attaches them; mConfigSetting, mView and mIsPort are set here because init reads them.
	 */
	public SettingBoard(ToolboardManager manager, IQSParam qsParam) {
		super(1, manager, qsParam);
		mConfigSetting = ConfigSetting.getInstance();

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(ToolboardConst.isNightSkin()){
			mView = inflater.inflate(2130903167, null);
		}else{
			mView = inflater.inflate(2130903166, null);
		}

		mIsPort =  mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		init();
	}

}
