/*
 * Builds the tool board's editing panel. It inflates a day or night layout, labels ten
 * RepeatButtons from a static id-to-text table, and sends every click through one listener. That
 * listener drives the text field through the platform with context-menu actions, simulated keys
 * and a cursor reset. Two toggle buttons, select and select-all, hold the selection mode, and
 * arrow keys are simulated with a flag that is true while either toggle is on. After each click,
 * updateSelected copies the select button's state onto the arrow buttons and recolors the center
 * and direction-bar views. The constructor must inflate mView before init, and init must assign
 * the button fields before any click or updateSelected call.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.ViewAccessibilityProvider;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.widget.DirectionBackgroundView;
import com.tencent.qqpinyin.widget.RepeatButton;

import java.util.HashMap;
import java.util.Iterator;

public class UtilityBoard extends BaseBoard {
	/**
	 * Keys are view ids and values are the button text: an icon-font glyph alone for arrows and
	 * select buttons, or a glyph plus a label for cut, copy, paste and delete. init casts each
	 * key's view to RepeatButton, so every id here must be a RepeatButton in both layouts.
	 */
	private static HashMap mID2TextMap = new HashMap();
	static {
		mID2TextMap.put(R.id.edit_up, "\uE0FB");
		mID2TextMap.put(R.id.edit_down, "\uE0FA");
		mID2TextMap.put(R.id.edit_left, "\uE0F9");
		mID2TextMap.put(R.id.edit_right, "\uE0F8");
		mID2TextMap.put(R.id.edit_select, "\uE0E5");
		mID2TextMap.put(R.id.edit_selectall, "\uE0E4");
		mID2TextMap.put(R.id.edit_cut, "\uE0E8" + "\u526A\u5207");
		mID2TextMap.put(R.id.edit_copy, "\uE0E7" + "\u590D\u5236");
		mID2TextMap.put(R.id.edit_paste, "\uE0E6" + "\u7c98\u8d34");
		mID2TextMap.put(R.id.edit_delete, "\uE0E3" + "\u5220\u9664");
	}
	
	TextView mSelectBtn;
	TextView mSelectAllBtn;
	private View mEditCenterView;
	private DirectionBackgroundView mDirectView;
	private RepeatButton mEditUpBtn, mEditDownBtn, mEditLeftBtn, mEditRightBtn;
	private int mSelectState = 0;
	/** 之前的状态 */
	private boolean mIsSelected = false;
	/**
	 * One shared listener for all ten buttons; the branch is chosen by the clicked view's id.
	 */
	private View.OnClickListener		mOnClickListener =
		new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mSoundManager.playSoundOfKeyPress(true, null , 5);
				try
				{
					switch(v.getId())
					{
						// After cut, both toggles are cleared and the cursor is reset, so the next
						// arrow press is simulated with a false flag.
						case R.id.edit_cut:
							mQSParam.getPlatform().performContextMenuAction(android.R.id.cut);
							mSelectBtn.setSelected(false);
							mSelectAllBtn.setSelected(false);
							mSelectBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select));
							mSelectAllBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select_all));
							cancelSelected();
							IMProxy.GetInstance().IMAddContextOperation(4, null);
							break;
						case R.id.edit_copy:
							mQSParam.getPlatform().performContextMenuAction(android.R.id.copy);
							mSelectBtn.setSelected(false);
							mSelectAllBtn.setSelected(false);
							mSelectBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select));
							mSelectAllBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select_all));
							cancelSelected();
							break;
						// Paste clears both toggles but, unlike cut and copy, does not call
						// cancelSelected.
						case R.id.edit_paste:
							mQSParam.getPlatform().performContextMenuAction(android.R.id.paste);
							mSelectBtn.setSelected(false);
							mSelectAllBtn.setSelected(false);
							mSelectBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select));
							mSelectAllBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select_all));
							IMProxy.GetInstance().IMAddContextOperation(4, null);
							break;
						case R.id.edit_delete:
							DataLogger.getInstance().log( DataLogger.EDIT_BOARD_USE_DELETE_COUNT );
							// The delete key is simulated with a false flag whatever the toggle
							// state.
							mQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DEL, false);
							mSelectBtn.setSelected(false);
							mSelectAllBtn.setSelected(false);
							mSelectBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select));
							mSelectAllBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select_all));
							IMProxy.GetInstance().IMAddContextOperation(4, null);
							break;
						case R.id.edit_up:
							// The flag is the OR of both toggles, so it is true if either select
							// or select-all is on, and the same holds for the other three arrows.
							mQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DPAD_UP, mSelectBtn.isSelected() | mSelectAllBtn.isSelected());
							IMProxy.GetInstance().IMAddContextOperation(4, null);
							break;
						case R.id.edit_down:
							mQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DPAD_DOWN, mSelectBtn.isSelected() | mSelectAllBtn.isSelected());
							IMProxy.GetInstance().IMAddContextOperation(4, null);
							break;
						case R.id.edit_left:
							mQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DPAD_LEFT, mSelectBtn.isSelected() | mSelectAllBtn.isSelected());
							IMProxy.GetInstance().IMAddContextOperation(4, null);
							break;
						case R.id.edit_right:
							mQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DPAD_RIGHT, mSelectBtn.isSelected() | mSelectAllBtn.isSelected());
							IMProxy.GetInstance().IMAddContextOperation(4, null);
							break;
						// Select flips its own state and resets the cursor when turned off; either
						// way select-all is cleared, so at most one toggle stays on.
						case R.id.edit_select:
							if (!(v.isSelected()))
							{
								v.setSelected(true);
								v.setContentDescription(mContext.getString(R.string.toolboard_edit_button_dismiss_select));
							} else {
								v.setSelected(false);
								cancelSelected();
								v.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select));
							}
							mSelectAllBtn.setSelected(false);
							mSelectAllBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select_all));
							break;
						// Select-all sends selectAll only when turning on; turning off resets the
						// cursor instead, and select is always cleared.
						case R.id.edit_selectall:
							if (!(mSelectAllBtn.isSelected()))
							{
								mSelectAllBtn.setSelected(true);
								mQSParam.getPlatform().performContextMenuAction(android.R.id.selectAll);
								v.setContentDescription(mContext.getString(R.string.toolboard_edit_button_dismiss_select_all));
							} else {
								mSelectAllBtn.setSelected(false);
								cancelSelected();
								v.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select_all));
							}
							mSelectBtn.setSelected(false);
							mSelectBtn.setContentDescription(mContext.getString(R.string.toolboard_edit_button_select));
							 break;					
					}
				}
				catch(Exception e)
				{
					// A failing platform call is only printed, and control still reaches
					// updateSelected below.
					e.printStackTrace();
				}
				// Runs after every click, including failed ones, so the arrow and color state
				// always follows mSelectBtn.
				updateSelected();
			}
		};
	
	public UtilityBoard(ToolboardManager manager, IQSParam qsParam)
	{
		super(4, manager, qsParam);
		// The layout is inflated with no parent; init then looks up every button inside mView.
		LayoutInflater il = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ToolboardConst.isNightSkin())
		{
			mView = il.inflate(R.layout.toolboard_utility_night, null);
		} else {
			mView = il.inflate(R.layout.toolboard_utility, null);
		}
		init();
		initBackground();
	}
	
	/**
	 * Called when a selection toggle is turned off and after cut or copy, to leave selection mode
	 * in the text field.
	 */
	final void cancelSelected()
	{
		mQSParam.getPlatform().moveCursorToPosition();
	}
	
	/**
	 * Only mSelectBtn is compared, so select-all alone never changes arrow or bar state. While
	 * select and mIsSelected agree, nothing is redrawn; if the layout starts with select
	 * unselected, the call in init leaves the layout's own colors.
	 */
	final void updateSelected()
	{
		if (mIsSelected != mSelectBtn.isSelected())
		{
			mIsSelected = mSelectBtn.isSelected();
			mEditUpBtn.setSelected(mIsSelected);
			mEditDownBtn.setSelected(mIsSelected);
			mEditLeftBtn.setSelected(mIsSelected);
			mEditRightBtn.setSelected(mIsSelected);
			// Opaque ARGB colors, one per pair of night or day skin and selected or unselected
			// state; the same value goes to both the center view and the direction bar.
			int backgroundColor = -1;
			if (ToolboardConst.isNightSkin())
			{
				if (mIsSelected)
				{
					backgroundColor = 0xFF37A6FB;
				} else {
					backgroundColor = 0xFF2D313A;
				}
			} else {
				if (mIsSelected)
				{
					backgroundColor = 0xFF258BFD;
				} else {
					backgroundColor = 0xFF9FACB8;
				}
			}
			mEditCenterView.setBackgroundColor(backgroundColor);
			mEditCenterView.invalidate();
			mDirectView.setBarColor(backgroundColor);
			mDirectView.invalidate();
		}
	}

	public void init()
	{
		if(Build.VERSION.SDK_INT >= 14){
			ViewAccessibilityProvider viewAccessibilityProvider = mQSParam.getAccessibilityProviderManager().getViewAccessibilityProvider();
		}
		super.init();
		RepeatButton rb;
		// HashMap order is unspecified, but fields are assigned by comparing ids, so the order of
		// the loop does not affect which field gets which button.
		Iterator i = mID2TextMap.keySet().iterator();
		while (i.hasNext())
		{
			int key = (Integer) i.next();
			rb = (RepeatButton) mView.findViewById(key);
			
			rb.setTypeface(mTypeface);
			rb.setText((String) mID2TextMap.get(key));
			
			// Under a custom skin only the four labeled buttons take the font color; arrows and
			// select buttons keep their layout text colors.
			if(isCustomSkin())
			{
				int fontcolor = getFontColor();
				switch(key)
				{
				case R.id.edit_delete:
				case R.id.edit_cut:
				case R.id.edit_copy:
				case R.id.edit_paste:
					rb.setTextColor(fontcolor);
					break;
				}
				TextView tview = (TextView)mView.findViewById(R.id.edit_selectall_text);
				((TextView) mView.findViewById(R.id.edit_select_text)).setTextColor(fontcolor);
				tview.setTextColor(fontcolor);
				
				// Separator and side backgrounds use the font color scaled to 0.8 alpha.
				int color = CustomerSkinUtil.changeColorAlpha(fontcolor, 0.8f);
				mView.findViewById(R.id.cursor_area_top).setBackgroundColor(color);
				mView.findViewById(R.id.cursor_area_bottom).setBackgroundColor(color);
				mView.findViewById(R.id.skin_l_bg).setBackgroundColor(color);
				mView.findViewById(R.id.skin_r_bg).setBackgroundColor(color);
			}
			
			rb.setOnClickListener(mOnClickListener);
			if(Build.VERSION.SDK_INT >= 14){
				ViewAccessibilityProvider viewAccessibilityProvider = mQSParam.getAccessibilityProviderManager().getViewAccessibilityProvider();
				if(viewAccessibilityProvider !=null){
					viewAccessibilityProvider.setUtilityOnHoverListener(rb);
				}
			}
			rb.setRepeatListener(new RepeatButton.RepeatListener()
			{

				@Override
				public void onRepeat(View view, long duration, int repeatcount)
				{
					// A repeat count of -1 is ignored; any other count re-fires the click, so
					// holding a button repeats its action with the interval of 50 given below.
					if (repeatcount != -1)
					{
						view.performClick();
					}
				}
			}, 50);
			if (key == R.id.edit_select)
				mSelectBtn = rb;
			else if (key == R.id.edit_selectall)
				mSelectAllBtn = rb;
			//屏蔽编辑面板上几个按钮的长按功能
			if (key == R.id.edit_select ||
				key == R.id.edit_selectall ||
				key == R.id.edit_cut ||
				key == R.id.edit_copy){
				rb.setLongClickable(false);
			}
			if (key == R.id.edit_up)
				mEditUpBtn = rb;
			else if (key == R.id.edit_down)
				mEditDownBtn = rb;
			else if (key == R.id.edit_left)
				mEditLeftBtn = rb;
			else if (key == R.id.edit_right)
				mEditRightBtn = rb;
		}

		// Fetched after the loop because updateSelected, called next, needs these views and the
		// arrow fields.
		mEditCenterView = (View)mView.findViewById(R.id.edit_center);
		mDirectView = (DirectionBackgroundView)mView.findViewById(R.id.edit_direction_bar);
		// Syncs arrows and colors with the select button's starting state; this does something
		// only if that state differs from the initial false.
		updateSelected();
	}

}
