/*
 * Shows a board for picking the Chinese or English keyboard layout, plus a one-hand control built
 * from three text views. The constructor first marks the grid entries that match the current
 * keyboards through updateColor, then inflates the day or night layout and calls init, which wires
 * both grids to KeyboardGridAdapter over the shared item arrays. Picking an entry sends message
 * 1011 with the entry's method ID and its category ID combined with the screen orientation, logs
 * the switch and dismisses the board. Touches on the one-hand views recolor them while pressed
 * and, on a release inside their area, switch to one-hand mode.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.util.ToastManager;

public class KeyboardSwitchBoard extends BaseBoard
{
	GridView mCNKeyboardGrid;
	GridView mENKeyboardGrid;
	TextView mTextViewIcon;
	TextView mTextViewName;
	TextView mTextViewTip;
	
	
	
	/**
	 * These initializers run after the BaseBoard constructor returns and read mContext, so it must
	 * already be set by then. The pinyin and English pairs share a method ID and differ only in
	 * category, 1 on the Num_keyboard entries and 2 on the alphabet ones, which updateColor and
	 * log both rely on.
	 */
	KeyboardItem mCNKeyboardList[] = {
		new KeyboardItem("\ue0e2","拼音","\ue0fd",2,1,mContext.getString(R.string.Num_keyboard)),
		new KeyboardItem("\ue0e2","拼音","\ue0fc",2,2,mContext.getString(R.string.Alphabet_keyboard)),
		new KeyboardItem("\ue0e0","双拼","",31,2,mContext.getString(R.string.Shuangpin_keyboard)),
		new KeyboardItem("\ue0de","笔画","",5,1,mContext.getString(R.string.Stroke_keyboard)),
		new KeyboardItem("\ue0e1","手写","",30,16,mContext.getString(R.string.Handwriting_keyboard)),	
		new KeyboardItem("\ue0df","五笔","",4,2,mContext.getString(R.string.Wubi_keyboard)),	
	};
	KeyboardItem mENKeyboardList[] = {
		new KeyboardItem("\ue0dd","英文","\ue0fd",14,1,mContext.getString(R.string.English_num_keyboard)),
		new KeyboardItem("\ue0dd","英文","\ue0fc",14,2,mContext.getString(R.string.English_alphabet_keyboard)),		
	};
	
	public KeyboardSwitchBoard(ToolboardManager toolboardManager, IQSParam qsParam)
	{
		super(2, toolboardManager, qsParam);
		// Runs before init so the mIsEnable flags are already set when the adapters are created
		// and first draw their rows.
		updateColor();
		LayoutInflater inflater = (LayoutInflater)mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        if (ToolboardConst.isNightSkin())
        	mView = inflater.inflate(R.layout.toolboard_keyboard_switch_board_night, null);
        else
        	mView = inflater.inflate(R.layout.toolboard_keyboard_switch_board_day, null);
        
        init();
        initBackground();
	}
	/**
	 * Maps a keyboard choice to a DataLogger event, and IDs with no case log nothing. For pinyin
	 * and English, bit 1 of the category is tested before bit 2, so a category of 3 would count as
	 * the numeric event. The full-screen handwriting path calls log(34,16), and 34 has no case, so
	 * that switch is not logged.
	 */
	final void log(int methodID,int categoryID){
		switch(methodID){
		case 2://pinyin
			 
			if((categoryID&1) != 0)
				 DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_PINYIN_NUM);
			else if((categoryID&2) != 0)
				 DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_PINYIN_QWERT);
			 
		    
		break;
		case 31://shuangpin
		    DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_SHUANGPIN);
		break;
		
		case 5://stroke
		    DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_STROKE);
		break;
		case 4:
		    DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_WUBI);
		break;
		case 30:
		    DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_HANDWRITING);
		break;
		case 14://english
			if ((categoryID & 1) != 0)
				DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_ENGLISH_NUM);
			else if ((categoryID & 2) != 0)
				DataLogger.getInstance().log(DataLogger.KEYBOARD_SWITCH_ENGLISH_QWERT);
		break;
		default:
		break;
		}
	}
	/**
	 * Sets the resting or slide-out colors of the one-hand icon and name: init and ACTION_UP pass
	 * true, and ACTION_MOVE outside the hit area passes false. The tip text is set to a fixed
	 * color first in every case.
	 */
	final void setTextColor(boolean iskeyDown){
		mTextViewTip.setTextColor(0xffffffff);
		SkinColorCenter skinColorCenter = SkinColorCenter.getInstence(mContext);
		int textColor = 0;
		int textColorEnable = 0;
		if(skinColorCenter != null) {
			textColor = skinColorCenter.getKeyFontNormalColor();
			textColorEnable = CustomerSkinUtil.changeColorAlpha(textColor, 0.4f);
		}
		// For colorful skins, true highlights the icon only when one-hand mode is on and fades it
		// otherwise, while false always gives it the highlight color.
		if(skinColorCenter != null && skinColorCenter.isColorfulSkin()) { //colorful skin
			if (iskeyDown) {
				if (OneHandManager.getIsOpen()) {// one-hand mode color
					int leftColor = skinColorCenter.isColorfulSkinborder()
							? skinColorCenter
									.getColorfulKeyboardBackgroundColor()
							: textColor;
					mTextViewIcon.setTextColor(leftColor);
				} else {
					mTextViewIcon.setTextColor(textColorEnable);
				}
				mTextViewName.setTextColor(textColor);
			} else {
				int gridtextColor = skinColorCenter.isColorfulSkinborder() 
	                	? skinColorCenter.getColorfulKeyboardBackgroundColor() 
	                			: textColor;
				mTextViewIcon.setTextColor(gridtextColor);
				mTextViewName.setTextColor(textColor);
			}
		} else if (skinColorCenter != null) { //wallpaper Skin
			int gridtextColor = textColor;
			int subtextColorActive = 0xff8b8b8b;
			int subtextColorNormal = CustomerSkinUtil.changeColorAlpha(subtextColorActive, 0.8f);
			if (iskeyDown) {
				if (OneHandManager.getIsOpen()) {
					mTextViewIcon.setTextColor(gridtextColor);
				} else {
					mTextViewIcon.setTextColor(subtextColorNormal);
				}
				mTextViewName.setTextColor(textColor);
			}
		} else {
			// textcolor is normal
			if(ToolboardConst.isNightSkin()){
				mTextViewIcon.setTextColor(0xffbbc3d0);
				mTextViewName.setTextColor(0xffbbc3d0);
			}else{
				mTextViewIcon.setTextColor(0xff8b99a6);
				mTextViewName.setTextColor(0xff44484d);
			}
			// This runs after the day or night colors, so with one-hand mode on the icon's color
			// is replaced while the name keeps its own.
			if (OneHandManager.getIsOpen()){// one-hand mode color
			    mTextViewIcon.setTextColor( 0xff258bfd);
			}
		}
	}
	@Override
	public void init()
	{
		super.init();
		
		mCNKeyboardGrid = (GridView)mView.findViewById(R.id.keyboard_cn);
        mENKeyboardGrid = (GridView)mView.findViewById(R.id.keyboard_en);
        mCNKeyboardGrid.setFocusable(false);
        mENKeyboardGrid.setFocusable(false);
        
        // Both adapters get the item arrays themselves, so later updateColor calls change what the
        // grids show once their rows are rebuilt.
        mCNKeyboardGrid.setAdapter(new KeyboardGridAdapter(mContext, mCNKeyboardList, mTypeface));
        mENKeyboardGrid.setAdapter(new KeyboardGridAdapter(mContext, mENKeyboardList, mTypeface));
        
        // The spacing of 20 is scaled by the input manager's vertical factor, and only the Chinese
        // grid gets it.
        int keyboardItemSpacing = (int) (20 * QSInputMgr.mAbsFactorY);
        mCNKeyboardGrid.setVerticalSpacing(keyboardItemSpacing);
        
        mCNKeyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id)
			{
				mSoundManager.playSoundOfKeyPress(true, null, 5);
				
				// When full-screen handwriting is enabled, the handwriting entry sends method 34
				// instead, with 0x10 (16, the same value as the handwriting entry's own category)
				// combined with the orientation; updateColor later treats method 34 as this entry.
				if (mCNKeyboardList[position].mMethodID == 30 && ConfigSetting.getInstance().getHwFullIsOpened()) {
					// full-screen handwriting is on: switch to it instead
					mToolboardManager.sendMsg(1011, 34, 0x10 | mQSParam.getPlatform().getScreenOrientation());
					log(34,16);
				}
				else {
					// For example, the pinyin alphabet entry sends method 2 with category 2 OR'd
					// with getScreenOrientation().
					mToolboardManager.sendMsg(1011, mCNKeyboardList[position].mMethodID, mCNKeyboardList[position].mCategoryID | mQSParam.getPlatform().getScreenOrientation());
					log(mCNKeyboardList[position].mMethodID,mCNKeyboardList[position].mCategoryID);					
				}

				// After the switch, if one-hand mode is on but its slide window is hidden, the
				// window is reopened before the board is dismissed.
				if (OneHandManager.getIsOpen() && !OneHandManager.isSlideWinShow()) {
	                 mQSParam.getOneHandManager().openSlideWin();
                }
				ToolboardManager.dismissBoard();
			}
		});
        mENKeyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id)
			{
				mSoundManager.playSoundOfKeyPress(true, null, 5);

				// Follows the same flow as the Chinese grid, without the handwriting special case.
				mToolboardManager.sendMsg(1011, mENKeyboardList[position].mMethodID, mENKeyboardList[position].mCategoryID | mQSParam.getPlatform().getScreenOrientation());
				log(mENKeyboardList[position].mMethodID,mENKeyboardList[position].mCategoryID);
				if (OneHandManager.getIsOpen() && !OneHandManager.isSlideWinShow()) {
	                 mQSParam.getOneHandManager().openSlideWin();
	            }
				ToolboardManager.dismissBoard();
			}
		});
        mTextViewIcon = (TextView)mView.findViewById(R.id.text_icon);
        mTextViewName = (TextView)mView.findViewById(R.id.text_name);
        mTextViewTip = (TextView)mView.findViewById(R.id.text_tip);
        
        mTextViewIcon.setTypeface(mTypeface);
        mTextViewIcon.setText("\uee10");
        mTextViewTip.setTypeface(mTypeface);
        mTextViewTip.setText("\uee25");
        mTextViewTip.setBackgroundDrawable(new TipBackground(mTextViewTip));
        
        // All three views share one listener, which tells them apart by view ID.
        mTextViewIcon.setOnTouchListener(textViewOnTouchListener);
        mTextViewName.setOnTouchListener(textViewOnTouchListener);
        mTextViewTip.setOnTouchListener(textViewOnTouchListener);
        
        // The tip stays hidden once tips flag 7 is recorded as shown, or while one-hand mode is
        // on.
        if (ConfigSetting.getInstance().getIsTipsShowed(7) || ConfigSetting.getInstance().getOneHandOpen()) {
        	mTextViewTip.setVisibility(View.GONE);
        }
        // Applies the resting colors only after the three view fields are assigned, since
        // setTextColor uses all of them.
        setTextColor(true);
        // Custom skins tint both dividers with the font color passed through changeColorAlpha at
        // 0.8.
        if(isCustomSkin()){
        	int fintcolor = CustomerSkinUtil.changeColorAlpha(getFontColor(), 0.8f);
			mView.findViewById(R.id.topDivider).setBackgroundColor(fintcolor); //顶端的分割线
			mView.findViewById(R.id.midDivider).setBackgroundColor(fintcolor); //中间的分割线
        }
	}
	/**
	 * Always returns true, which keeps MOVE and UP events coming to this listener after DOWN. When
	 * accessibility is active on Ice Cream Sandwich or later, it only shows a toast and leaves the
	 * views unchanged.
	 */
	private View.OnTouchListener textViewOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
            	ToastManager.getInstance(null).show("TalkBack不支持浮动键盘", 0);
            }
            else {
                SkinColorCenter skinColorCenter = SkinColorCenter
                        .getInstence(mContext);
                boolean isCustomSkin = false;
                int textColor = 0;
                int textColorEnable = 0;
                // Any non-null SkinColorCenter counts as a custom skin here, unlike setTextColor,
                // which also checks isColorfulSkin.
                if (skinColorCenter != null) {
                    isCustomSkin = true;
                    textColor = skinColorCenter.getKeyFontNormalColor();
                    textColorEnable = CustomerSkinUtil
                            .changeColorAlpha(textColor, 0.4f);
                }
                event.getAction();
        		int action = event.getAction() & MotionEvent.ACTION_MASK;
        		int orient_keyboard = mContext.getResources().getConfiguration().hardKeyboardHidden;
                int orient = mContext.getResources().getConfiguration().orientation;
                RectF rect = null;
                // The hit area is in the touched view's own coordinates and covers the icon and
                // name together: with an icon 60 wide and a name 100 wide, the icon's rect spans x
                // 0..160 and the name's spans x -60..100, both as tall as the icon. The tip gets
                // no rect, so lifting on it never toggles one-hand mode and moving on it always
                // resets the colors.
                if (view.getId() == R.id.text_icon){
                    //单手区
                    rect = new RectF(0,0,mTextViewIcon.getWidth()+mTextViewName.getWidth(), mTextViewIcon.getHeight());
                }else if(view.getId() == R.id.text_name){
                    rect = new RectF(-mTextViewIcon.getWidth(),0,mTextViewName.getWidth(), mTextViewIcon.getHeight());
                }
                
                switch(action) {
                // A press shows the highlight on both views: under a skin, the icon gets the
                // colorful-border background or the font color; without one, both views get a
                // fixed color.
                case MotionEvent.ACTION_DOWN:
                    if (isCustomSkin) {
                        if (skinColorCenter.isColorfulSkinborder()) {
                            mTextViewIcon.setTextColor(skinColorCenter
                                    .getColorfulKeyboardBackgroundColor());
                        } else {
                            mTextViewIcon.setTextColor(textColor);
                        }
                        mTextViewName.setTextColor(textColor);
                    } else {
                        mTextViewIcon.setTextColor(0xff258bfd);
                        mTextViewName.setTextColor(0xff258bfd);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Colors return to the resting state before the code checks whether the
                    // release should act.
                    setTextColor(true);
                    // One-hand mode is refused in landscape or when a hard keyboard is exposed.
                    if (orient_keyboard == Configuration.HARDKEYBOARDHIDDEN_NO || orient == Configuration.ORIENTATION_LANDSCAPE) {
                    	//横屏时，不支持单手
                    	ToastManager.getInstance(null).show("横屏状态不支持浮动键盘", 0);
                    }
                    else {
                    	// The release must land inside the hit area, and the window is updated
                    	// before oneHand is called. The first successful use also hides the tip
                    	// and saves flag 7 so the tip stays hidden on later boards.
                    	if (rect != null && rect.contains(event.getX(), event.getY())) {
                            mSoundManager.playSoundOfKeyPress(true, null, 5);
                            ToolboardManager.updateWindow();
                            mQSParam.getOneHandManager().oneHand();
                            if (!ConfigSetting.getInstance().getIsTipsShowed(7)) {
                           	    mTextViewTip.setVisibility(View.GONE);
                           	    ConfigSetting.getInstance().setIsTipsShowed(7, true);
                        		ConfigSetting.getInstance().commit(16);
                           }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (rect != null && rect.contains(event.getX(), event.getY())) {
                        // still inside the one-hand area: keep the pressed colors
                    }  else {
                        // Sliding out of the hit area drops the pressed look, and sliding back in
                        // does not restore it.
                        setTextColor(false);
                    }
                    break;
                default:
                    break;
                }
            }
            return true;
		}
	};
	/**
	 * Marks each entry whose category equals the current keyboard's kind and whose method ID
	 * matches, and clears all others. The handwriting entry (method 30) is also marked when the
	 * current Chinese method is 34, the ID that the full-screen handwriting path sends. For
	 * example, a current Chinese keyboard with method 2 and kind 2 marks only the pinyin alphabet
	 * entry.
	 */
	public void updateColor(){
		int currCNMethodID = mQSParam.getKeyboardMgr().getCurrentCNKeyboard().methodId;
		int currCNKind = mQSParam.getKeyboardMgr().getCurrentCNKeyboard().kind;
		int currENMethodID = mQSParam.getKeyboardMgr().getCurrentENKeyboard().methodId;
		int currENKind = mQSParam.getKeyboardMgr().getCurrentENKeyboard().kind;
		for (int i=0;i<mCNKeyboardList.length;i++){
			if(mCNKeyboardList[i].mCategoryID == currCNKind && mCNKeyboardList[i].mMethodID == currCNMethodID){
				mCNKeyboardList[i].mIsEnable = true;
			}else mCNKeyboardList[i].mIsEnable = false;
			if(mCNKeyboardList[i].mMethodID == 30 && currCNMethodID == 34){
				mCNKeyboardList[i].mIsEnable = true;
			}
		}
		for (int i=0;i<mENKeyboardList.length;i++){
			if(mENKeyboardList[i].mCategoryID == currENKind && mENKeyboardList[i].mMethodID == currENMethodID){
				mENKeyboardList[i].mIsEnable = true;
			}else mENKeyboardList[i].mIsEnable = false;
		}
	}
}
