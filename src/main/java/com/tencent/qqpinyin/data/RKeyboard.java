/*
 * Holds one loaded soft-keyboard layout (its size, background colors and images, and an array of
 * RButton entries) and answers per-button queries by index for drawing and input handling. Most
 * per-button getters check the index against mBtnTotal and return a fallback of -1, 0 or null when
 * it is out of range. Touch handling runs through SetPressPoint, which hit-tests visible buttons
 * with GetBtnIndex and IsBtnVisable against the mode set by SetCurMode; that same mode also
 * switches shown and sent letters to upper case. GenerateBtnDisableData builds a
 * function-to-button map and a disable list, which SetBtnDisable fills and which GetBtnTextColor
 * and GetBtnFunction consult. It must run after the button list is loaded and before SetBtnDisable
 * or GetBtnIndexFromFunction.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.graphics.Rect;

import com.tencent.qqpinyin.R;

public class RKeyboard {
	
	public static final int SIP_INVALID_COLOR		= 0;
	
	/**
	 * Fills every slot of the function-to-button map before buttons are scanned, and is returned
	 * when a function code has no button.
	 */
	public static final short SIP_INVALID_INDEX		= -1;
	
	/* key board category, pick the topbit 16, arrange the left value to bigger value */
	public static final int SIP_KB_CATEGORY_PORTRAIT	= 0x00010000;
	public static final int SIP_KB_CATEGORY_LANDSCAPE	= 0x00020000;
	/**
	 * Layout types are single low bits, so a category can combine with an orientation by OR:
	 * landscape QWERTY is 0x00020000 | 0x00000002 = 0x00020002.
	 */
	public static final int SIP_KB_CATEGORY_DIGIT		= 0x00000001;
	public static final int SIP_KB_CATEGORY_QWERTY		= 0x00000002;
	public static final int SIP_KB_CATEGORY_HANDWRITING	= 0x00000004;
	/**
	 * These selector indexes are all below SIP_INVALID_INDEX (-1), so none of them can be mistaken
	 * for it.
	 */
	public static final short SIP_KB_INDEX_HANDWRITING_KB = -12;	/* own drawing keyboard */
	public static final short SIP_KB_INDEX_ANY_KB		= -13;	/* any keyboard */
	public static final short SIP_KB_INDEX_QWERTY_KB	= -14;	/* qwerty keyboard */
	public static final short SIP_KB_INDEX_DIGIT_KB	= -15;	/* digit keyboard */
	public static final short SIP_KB_INDEX_PRE_MAIN_KB = -16;	/* main keyboard before IDM starting */
	
	/**
	 * Switch targets are five consecutive values, from 0xFFFA to 0xFFFE.
	 */
	public static final int SIP_SWITCH_KB_INDEX_PREVIOUS	= 0x0000FFFA;
	public static final int SIP_SWITCH_KB_INDEX_QWERTY		= 0x0000FFFB;
	public static final int SIP_SWITCH_KB_INDEX_DIGIT	    = 0x0000FFFC;
	public static final int SIP_SWITCH_KB_INDEX_ENGLISH	    = 0x0000FFFD;
	public static final int SIP_SWITCH_KB_INDEX_CHINESE		= 0x0000FFFE;	
	
	public static final int SIP_RET_INVALID			        = -1;
	
	public static final int SIP_IMAGE_TRANSPARENT_COLOR	    = 0x0000FF00;
	
	/* user defined function type */
	public static final short SIP_BTN_FUNC_INVALIDATE       = -1;
	
	/**
	 * Function codes run consecutively from 0, so they also serve as indexes into the
	 * function-to-button map built by GenerateBtnDisableData.
	 */
	public static final short SIP_BTN_FUNC_SEND_CHAR        = 0;
	public static final short SIP_BTN_FUNC_SEND_VK          = 1;
	public static final short SIP_BTN_FUNC_SEND_STR         = 2;
	
	public static final short SIP_BTN_FUNC_COPY             = 3;
	public static final short SIP_BTN_FUNC_PASTE            = 4;
	public static final short SIP_BTN_FUNC_CUT              = 5;
	public static final short SIP_BTN_FUNC_SELECT_ALL       = 6;
	public static final short SIP_BTN_FUNC_REDO             = 7;
	public static final short SIP_BTN_FUNC_UNDO             = 8;
	public static final short SIP_BTN_FUNC_SWITCH_KB        = 9;
	public static final short SIP_BTN_FUNC_MENU             = 10;
	public static final short SIP_BTN_FUNC_NEXT             = 11;
	public static final short SIP_BTN_FUNC_PREVIOUS         = 12;
	public static final short SIP_BTN_FUNC_DEL_USER_WORD    = 13;
	public static final short SIP_BTN_FUNC_RESET            = 14;
	public static final short SIP_BTN_FUNC_UPPER            = 15;
	public static final short SIP_BTN_FUNC_LOWER            = 16;
	public static final short SIP_BTN_FUNC_INITIAL          = 17;
	public static final short SIP_BTN_FUNC_INPUT_BLEND      = 18;
	public static final short SIP_BTN_FUNC_SYMBOL_LOCK      = 19;
	public static final short SIP_BTN_FUNC_SYMBOL_UNLOCK    = 20;
	
	public static final short SIP_BTN_FUNC_LAUNCH_SMS       = 21;
	public static final short SIP_BTN_FUNC_LAUNCH_NEW_MSG   = 22;
	public static final short SIP_BTN_FUNC_LAUNCH_EMAIL     = 23;
	public static final short SIP_BTN_FUNC_LAUNCH_NEW_EMAIL = 24;
	public static final short SIP_BTN_FUNC_LAUNCH_IE        = 25;
	public static final short SIP_BTN_FUNC_LAUNCH_OPERA     = 26;
	public static final short SIP_BTN_FUNC_LAUNCH_CAMERA    = 27;
	public static final short SIP_BTN_FUNC_LAUNCH_MESSENGER = 28;
	public static final short SIP_BTN_FUNC_LAUNCH_QQMESSENGER = 29;
	public static final short SIP_BTN_FUNC_LAUNCH_CALCULATOR= 30;
	public static final short SIP_BTN_FUNC_CANDIDATE_EXTEND	    = 31;
	public static final short SIP_BTN_FUNC_CANDIDATE_ITEM_SELECT = 32;
	
	public static final short SIP_BTN_FUNC_IDLE_STR_EDIT_VK = 33;
	public static final short SIP_BTN_FUNC_IDLE_VK_EDIT_STR = 34;
	
	public static final short SIP_BTN_FUNC_ENTRY_DELETE_USER_WORD = 35;
	public static final short SIP_BTN_FUNC_QUIT_DELETE_USER_WORD = 36;
	public static final short SIP_BTN_FUNC_CLEAR = 37;
	public static final short SIP_BTN_FUNC_CANDIDATE_SHRINK = 38;
	/**
	 * One past the last function code; it sizes the function map and is the exclusive upper bound
	 * in every range check on function codes.
	 */
	public static final short SIP_BTN_FUNC_END             = 39;
	
	/* keyboard system owner drawing button definition */
	public static final short SIP_BTN_OWNER_DRAW_ENTER      = 0x5000;
	/**
	 * Owner-draw ids run consecutively from 0x5000 to 0x500a.
	 */
	public static final short SIP_BTN_OWNER_DRAW_SPACE      = 0x5001;
	public static final short SIP_BTN_OWNER_DRAW_BACKSPACE  = 0x5002;
	public static final short SIP_BTN_OWNER_DRAW_SHIFT      = 0x5003;
	public static final short SIP_BTN_OWNER_DRAW_TAB        = 0x5004;
	public static final short SIP_BTN_OWNER_DRAW_CTRL       = 0x5005;	
	public static final short SIP_BTN_OWNER_DRAW_PAGE_UP    = 0x5006;
	public static final short SIP_BTN_OWNER_DRAW_PAGE_DOWN  = 0x5007;
	public static final short SIP_BTN_OWNER_DRAW_DIGIT_QWERTY_SWITCH = 0x5008;
	public static final short SIP_BTN_OWNER_DRAW_EXTEND         = 0x5009;
	public static final short SIP_BTN_OWNER_DRAW_SHRINK         = 0x500a;
	
	/* input mode definition */
   public static final int SIP_INPUT_MODE_ANY	        = 0x00000001;
   /**
    * Each mode is a separate bit, so a button's mMode and the current mode are bit sets, combined
    * with OR and tested with AND in IsBtnVisable.
    */
   public static final int SIP_INPUT_MODE_IDEL	        = 0x00000002;
   public static final int SIP_INPUT_MODE_EDIT	        = 0x00000004;
   public static final int SIP_INPUT_MODE_ASSN  	    = 0x00000008;
   public static final int SIP_INPUT_MODE_LOWER	        = 0x00000010;
   public static final int SIP_INPUT_MODE_INITIAL	    = 0x00000020;
   public static final int SIP_INPUT_MODE_UPPER	        = 0x00000040;
   public static final int SIP_INPUT_MODE_CONTROL	    = 0x00000080;   
   public static final int SIP_INPUT_MODE_PREVIOUS_CH_PINYIN = 0x00000100;
   public static final int SIP_INPUT_MODE_PREVIOUS_CH_STROKE = 0x00000200;
   public static final int SIP_INPUT_MODE_PREVIOUS_EN_ENGLISH= 0x00000400;
   public static final int SIP_INPUT_MODE_PREVIOUS_EN_LETTER = 0x00000800;
   public static final int SIP_INPUT_MODE_PHRASE_CAND_ACTIVE = 0x00001000;
   public static final int SIP_INPUT_MODE_PINYIN_CAND_ACTIVE = 0x00002000;
   public static final int SIP_INPUT_MODE_SYMBOL_LOCK        = 0x00004000;   
   public static final int SIP_INPUT_MODE_SYMBOL_UNLOCK      = 0x00008000;   
   public static final int SIP_INPUT_MODE_DELETE_USER_WORD   = 0x00010000;   
   
   /**
    * Top bit, used as a marker in a button's mMode: when set, IsBtnVisable requires all of the
    * button's other mode bits instead of any one of them.
    */
   public static final int SIP_INPUT_MODE_PROPERTY_AND      = 0x80000000;
   
   /**
    * Status values choose which variant of color, image or function the getters return; in most
    * getters HOLD and DISABLE reuse the DOWN variant.
    */
   static public final short SIP_BTN_UP = 0;                           // button status is up
   static public final short SIP_BTN_DOWN = 1;                         // button status is down (active)
   static public final short SIP_BTN_HOLD = 2;                         // button status is hold
   static public final short SIP_BTN_DISABLE = 3;                      // button status is disable
   
   /**
    * Used to load the localized labels that GetCandidate4 and GetCandidate4Extend match against.
    */
   public Context mContext;
   
   /* keyboard basic information */
   public int mInputMethod;                     // input method type of the keyboard data belongs to
   public int mKbCategory;                      // keyboard category (qwerty, 12key, handwriting, etc)
   /**
    * Stays -1 until a layout assigns a real index.
    */
   public short mKbIndex = -1;                  // keyboard index
   public short mWidth;                         // keyboard main keyboards width
   public short mHeight;                        // keyboard main keyboards height 
   public short mSwitchSceneKbIndex;            // switch to which keyboard when user input "123" switch to main keys
   public short mCompIndex;                     // composion box button index in mButtonList
   public short mCand1Index;                    // first row candidate button index in mButtonList
   public short mCand2Index;                    // second row candidate button index in mButtonList
   
   /* button basic information */
   public short mBtnTotal;                      // total button numbers
   public int mUpBrushColor;                    // brush color for up button background
   public RImageInfo mUpImgInfo;                // up button background image information
   public int mDownBrushColor;                  // brush color for down button background
   public RImageInfo mDownImgInfo;              // down button background image information
   
   /* button list information */ 
   public RButton [] mButtonList;               // button list (whose size : number of mBtnTotal)
   
   /* internal information */
   private short mCurrentBtnIndex;              // index of current touch button
   /**
    * Set through SetCurMode; its UPPER and INITIAL bits make GetSendChar, GetDisPlayString and
    * GetSendString return upper case.
    */
   private int mCurrentMode;                    // is used to promt button display string's case and active button icon.
   
   /**
    * Maps a function code to the index of the button whose up-function is that code; null until
    * GenerateBtnDisableData runs.
    */
   private short m_FunctionListToBtnMap[];    
   /**
    * Indexed by button position and null until GenerateBtnDisableData; GetBtnTextColor and
    * GetBtnFunction check for null before reading it.
    */
   private boolean m_BtnDisableList[];          // Button disable or enable information    
   
   public RKeyboard(Context ctx){
	   mContext =ctx;  
   }
   
   public int GetKbInputMethod()
   {
      return mInputMethod;
   }
   
   public int GetKbCategory()
   {
      return mKbCategory;
   }

   public short GetKbIndex()
   {
      return mKbIndex;
   }
   
   /**
    * UP gives the up image; DOWN, HOLD and DISABLE all give the down image; any other status
    * returns null.
    */
   public RImageInfo GetKbImage(short BtnStatus)
   {
      RImageInfo pImageInfo = null;

      switch(BtnStatus)
      {
      case SIP_BTN_UP:  pImageInfo = mUpImgInfo; break;
      case SIP_BTN_DOWN:  pImageInfo = mDownImgInfo; break;
      case SIP_BTN_HOLD:  pImageInfo = mDownImgInfo; break;
      case SIP_BTN_DISABLE:  pImageInfo = mDownImgInfo; break;
      default: break;
      }

      return pImageInfo;
   } 
   
   /**
    * Same status mapping as GetKbImage; an unknown status returns 0.
    */
   public int GetKbBrushColor( short  BtnStatus)
   {
      int Color = 0;

      switch(BtnStatus)
      {
      case SIP_BTN_UP: Color = mUpBrushColor; break;
      case SIP_BTN_DOWN: Color = mDownBrushColor; break;
      case SIP_BTN_HOLD: Color = mDownBrushColor; break;
      case SIP_BTN_DISABLE: Color = mDownBrushColor; break;
      default: break;
      }

      return Color;
   }

   public short GetKbWidth()
   {
      return mWidth;
   }

   public short GetKbHeight()
   {
      return mHeight;
   }
   
   public short GetKbSwitchSceneKbIndex()
   {
      return mSwitchSceneKbIndex;
   }
   
   /**
    * Index is only checked against the button count, so any valid index gives the same
    * keyboard-level image; an out-of-range index or unknown status returns null.
    */
   public RImageInfo GetKbImageInfo(short Index,short BtnStatus)
   {
      RImageInfo pImageInfo = null;

      if (Index < mBtnTotal && Index >= 0)
      {
         switch(BtnStatus)
         {
         case SIP_BTN_UP:
            pImageInfo = mUpImgInfo; 
            break;
         case SIP_BTN_DOWN:
         	pImageInfo = mDownImgInfo;
         	break;
         case SIP_BTN_HOLD:
            pImageInfo = mDownImgInfo;
            break;
         case SIP_BTN_DISABLE:  
        	 pImageInfo = mDownImgInfo; 
        	 break;
         default: break;
         }
      }

      return pImageInfo;
   }

   public short GetCand1Index()
   {
      return mCand1Index;
   }

   public short GetCand2Index()
   {
      return mCand2Index;
   }

   public short GetCompIndex()
   {
      return mCompIndex;
   }
    
   /**
    * Clears the layout but leaves the function map and disable list alone; GenerateBtnDisableData
    * must run again to size them for a new button list.
    */
   public void ResetData()
   {
	   mButtonList = null;
	   mBtnTotal = 0;
	   mWidth = 0;
	   mHeight = 0;
   }
   
   public void ResetCurrentButton()
   {
      // -1 is the same "no button" value that GetBtnIndex returns on a miss.
      mCurrentBtnIndex = -1;
   }

   public void SetPressPoint(int x, int y)
   {
      // Stores -1 when the point hits no visible button.
      mCurrentBtnIndex = GetBtnIndex(x,y);
   }

   public short GetCurrentBtnIndex()
   {
      return mCurrentBtnIndex;
   }


   public RButton[] GetBtnList()
   {
      return mButtonList;
   }
   
   public int GetBtnTotal()
   {
      return mBtnTotal;
   }
   
   /**
    * Returns -1 for an out-of-range index.
    */
   public short GetKeyCode(short Index)
   {
      if (Index < mBtnTotal && Index >= 0)
      {
         return mButtonList[Index].mKeyCode;
      }

      return -1;
   }
  
   /**
    * Returns char 0 for an out-of-range index; otherwise the key code is cut to a char.
    */
   public char GetSendChar(short Index)
   {
      char dwChar = (char)0;

      if (Index < mBtnTotal && Index >= 0)
      {
         if ( ( (mCurrentMode & SIP_INPUT_MODE_UPPER) == 0 ) && 
              ( (mCurrentMode & SIP_INPUT_MODE_INITIAL) == 0) )
         {
            dwChar = (char)mButtonList[Index].mKeyCode;
         }
         else
         {
        	 // Only lowercase ASCII letters are shifted, e.g. 'q' (113) - 'a' (97) + 'A' (65) = 81
        	 // = 'Q'; digits and symbols pass through unchanged.
        	 if( (mButtonList[Index].mKeyCode >= 'a' && mButtonList[Index].mKeyCode <= 'z') ) 
            	dwChar = (char)(mButtonList[Index].mKeyCode - 'a' + 'A');
             else
            	 dwChar = (char)mButtonList[Index].mKeyCode;
         }
      }

      return dwChar;
   }

   /**
    * The button's key code is read as the target keyboard index; -1 when the index is out of
    * range.
    */
   public short GetSwitchId(short Index)
   {
      short nKbIndex = -1;

      if (Index < mBtnTotal && Index >= 0)
      {
         nKbIndex = mButtonList[Index].mKeyCode;
      }

      return nKbIndex;
   }
   
   /**
    * The disable list overrides the passed status, so a disabled button gets its disable text
    * color even while pressed; out of range gives 0.
    */
   public int GetBtnTextColor(short Index,short BtnStatus)
   {
      int Color = 0;

      if (Index < mBtnTotal && Index >= 0)
      {
         // if the big keyboard disable the current function, then override the BtnStatus
         if (m_BtnDisableList != null && m_BtnDisableList[Index])
         {
         	BtnStatus = SIP_BTN_DISABLE;
         }

         switch(BtnStatus)
         {
            case SIP_BTN_UP: Color = mButtonList[Index].mUpTextColor; break;
            case SIP_BTN_DOWN: Color = mButtonList[Index].mDownTextColor; break;
            case SIP_BTN_HOLD: Color = mButtonList[Index].mDownTextColor; break;
            case SIP_BTN_DISABLE: Color = mButtonList[Index].mDisableTextColor; break;
            default: break;
         }
      }

      return Color;
   }
   
   /**
    * Unlike text color, this ignores the disable list; HOLD and DISABLE reuse the down brush
    * color.
    */
   public int GetBtnBrushColor(short Index,short BtnStatus)
   {
      int Color = 0;

      if (Index < mBtnTotal && Index >= 0)
      {
         switch(BtnStatus)
         {
         case SIP_BTN_UP: Color = mButtonList[Index].mUpBrushColor; break;
         case SIP_BTN_DOWN: Color = mButtonList[Index].mDownBrushColor; break;
         case SIP_BTN_HOLD: Color = mButtonList[Index].mDownBrushColor; break;
         case SIP_BTN_DISABLE: Color = mButtonList[Index].mDownBrushColor; break;
         default: break;
         }
      }

      return Color;
   }


   /**
    * Returns the button's own background image; HOLD and DISABLE reuse the down image, and
    * anything else gives null.
    */
   public RImageInfo GetBtnImage(short Index,short BtnStatus)
   {
      RImageInfo pImageInfo = null;

      if (Index < mBtnTotal && Index >= 0)
      {
         switch(BtnStatus)
         {
         case SIP_BTN_UP:  pImageInfo = mButtonList[Index].mUpImageInfo; break;
         case SIP_BTN_DOWN: pImageInfo = mButtonList[Index].mDownImageInfo; break;
         case SIP_BTN_HOLD: pImageInfo = mButtonList[Index].mDownImageInfo; break;
         case SIP_BTN_DISABLE: pImageInfo = mButtonList[Index].mDownImageInfo; break;
         default: break;
         }
      }

      return pImageInfo;
   }

   /**
    * Same status mapping as GetBtnImage, but for the image drawn as the button's label.
    */
   public RImageInfo GetBtnTextImage(short Index,short BtnStatus)
   {
      RImageInfo pImageInfo = null;

      if (Index < mBtnTotal && Index >= 0)
      {
         switch(BtnStatus)
         {
         case SIP_BTN_UP:  pImageInfo = mButtonList[Index].mUpTextImageInfo; break;
         case SIP_BTN_DOWN: pImageInfo = mButtonList[Index].mDownTextImageInfo; break;
         case SIP_BTN_HOLD: pImageInfo = mButtonList[Index].mDownTextImageInfo; break;
         case SIP_BTN_DISABLE: pImageInfo = mButtonList[Index].mDownTextImageInfo; break;
         default: break;
         }
      }

      return pImageInfo;
   }

   /**
    * Returns -1 for an out-of-range index.
    */
   public short GetBtnFontIndex(short Index)
   {
      short FontIndex = -1;
      if (Index < mBtnTotal && Index >= 0)
      {
         FontIndex = mButtonList[Index].mFontIndex;
      }

      return FontIndex;
   }

   /**
    * A disabled button yields -1, the same value as SIP_BTN_FUNC_INVALIDATE, whatever status is
    * passed in; an out-of-range index or unknown status also gives -1.
    */
   public short GetBtnFunction(short Index,short BtnStatus)
   {
      short Function = -1;

      if (Index < mBtnTotal && Index >= 0)
      {
         // if the big keyboard disable the current function, then override the BtnStatus
         if (m_BtnDisableList != null && m_BtnDisableList[Index])
         {
         	BtnStatus = SIP_BTN_DISABLE;
         }

         switch(BtnStatus)
         {
         case SIP_BTN_UP:  Function = mButtonList[Index].mFunctionUp; break;
         case SIP_BTN_DOWN: Function = mButtonList[Index].mFunctionDown; break;
         case SIP_BTN_HOLD: Function = mButtonList[Index].mFunctionHold; break;
         case SIP_BTN_DISABLE: Function = -1; break;
         default: break;
         }
      }

      return Function;
   }

   /**
    * Returns -1 for an out-of-range index.
    */
   public int GetBtnMode(short Index)
   {
      int Mode = -1;
      if (Index < mBtnTotal && Index >= 0)
      {
         Mode = mButtonList[Index].mMode;
      }

      return Mode;
   }
   
   public void SetCurMode(int dwMode)
   {
	   // Changing the mode changes button visibility, hit-testing and letter case from the next
	   // query on.
	   mCurrentMode = dwMode;
   }
   
   /**
    * Requires mButtonList and mBtnTotal to be loaded. If two buttons share an up-function, the
    * later one wins: buttons 2 and 7 both with function 9 leave map[9] = 7. Every button starts
    * enabled.
    */
   public void GenerateBtnDisableData()
   { 	        
     m_FunctionListToBtnMap = new short[SIP_BTN_FUNC_END];
     m_BtnDisableList = new boolean[mBtnTotal];
     short wFuncIndex;

     for(wFuncIndex=0; wFuncIndex<SIP_BTN_FUNC_END; wFuncIndex++)
     {
     	m_FunctionListToBtnMap[wFuncIndex] = SIP_INVALID_INDEX;
     }

     for(short wBtnIndex=0; wBtnIndex<mBtnTotal; wBtnIndex++)
     {
     	wFuncIndex = mButtonList[wBtnIndex].mFunctionUp;

     	if (wFuncIndex>=0 && wFuncIndex<SIP_BTN_FUNC_END)
     	{
     		m_FunctionListToBtnMap[wFuncIndex] = wBtnIndex;
     	}

     	m_BtnDisableList[wBtnIndex] = false;
     }
   }
   
 
   /**
    * Requires GenerateBtnDisableData to have run; a code outside 0 to SIP_BTN_FUNC_END - 1 gives
    * -1.
    */
   public short GetBtnIndexFromFunction(short wFuncIndex)
   {
      short wBtnIndex = SIP_INVALID_INDEX;

      if ( wFuncIndex >= 0 && wFuncIndex < SIP_BTN_FUNC_END)
      {
      	wBtnIndex = m_FunctionListToBtnMap[wFuncIndex];
      }

      return wBtnIndex;
   }

   
   /**
    * Codes with no mapped button are ignored, so disabling a function that no button carries has
    * no effect.
    */
   public void SetBtnDisable(short wFuncIndex, boolean bDisable)
   {    	
   	if ( wFuncIndex >= 0 && wFuncIndex < SIP_BTN_FUNC_END)
   	{
   		short wBtnIndex = m_FunctionListToBtnMap[wFuncIndex];

   		if (wBtnIndex >= 0 && wBtnIndex < mBtnTotal)
   		{
   			m_BtnDisableList[wBtnIndex] = bDisable;
   		}
   	}
   }
   
   public short GetBtnIndexFromFuncIndex(short wFuncIndex)
   {
      short Index = 0;

      return Index;
   }

   public Rect GetBtnRectFromFuncIndex(short wFuncIndex)
   {
      return null;
   }
   
   /**
    * Returns the button's stored Rect object itself, the same one GetBtnIndex hit-tests; null when
    * out of range.
    */
   public Rect GetBtnRect(short Index)
   {
	   Rect drc = null;
	   if (Index < mBtnTotal && Index >= 0)
	   {
	      drc = mButtonList[Index].mRect;
	   }

	   return drc;  
   }
    
   /**
    * In upper or initial mode the label is upper-cased, and a null label gives null; out of range
    * also gives null.
    */
   public String GetDisPlayString(short Index)
   { 
      if (Index < mBtnTotal && Index >= 0)
      {
         if ( ( (mCurrentMode & SIP_INPUT_MODE_UPPER) == 0 ) && 
              ( (mCurrentMode & SIP_INPUT_MODE_INITIAL) == 0) )
         {
            return mButtonList[Index].mDisplayStr;
         }
         else
         {
        	 if(mButtonList[Index].mDisplayStr!=null)
             	return mButtonList[Index].mDisplayStr.toUpperCase(); 
         }
      }

      return null;  
   }
   
   /**
    * Unlike most getters, an out-of-range index returns 0 rather than -1.
    */
   public short GetOwnerDrawDisPlayStringIndex(short Index)
   {
      short nStrIndex = 0;
      
      if (Index < mBtnTotal && Index >= 0)
      {
         return mButtonList[Index].mOwnerDrawStrIndex; 
      }

      return nStrIndex;  
   }

         
               
   /**
    * Returns the button's display string under the same case rule as GetDisPlayString.
    */
   public String GetSendString(short Index)
   {     
	  if (Index < mBtnTotal && Index >= 0)
      {
         if ( ( (mCurrentMode & SIP_INPUT_MODE_UPPER) == 0 ) && 
              ( (mCurrentMode & SIP_INPUT_MODE_INITIAL) == 0) )
         {
            return mButtonList[Index].mDisplayStr;
         }
         else
         {
       	  	if(mButtonList[Index].mDisplayStr!=null)
            	return mButtonList[Index].mDisplayStr.toUpperCase();  
         }
      } 
	  return null;
   }

   /**
    * Returns the stored RButton itself, or null when out of range.
    */
   public RButton GetBtnInfo(short nIndex)
   {
	   RButton pButton = null;
      if (nIndex < mBtnTotal && nIndex >= 0)
      {
         pButton = mButtonList[nIndex];
      }

      return pButton;
   }
   
   /**
    * Without the marker bit, the button shows if it has the ANY bit or shares any bit with the
    * current mode. With it, e.g. mMode 0x80000044 (UPPER|EDIT) shows when the current mode is 0x44
    * but not when it is 0x04.
    */
   public boolean IsBtnVisable(short wIndex)
   {  
      if ( (mButtonList[wIndex].mMode & SIP_INPUT_MODE_PROPERTY_AND) == 0) 
      { 
         if ( ( (mButtonList[wIndex].mMode & SIP_INPUT_MODE_ANY) != 0) ||
         	( (mButtonList[wIndex].mMode & mCurrentMode)!=0 ) )
         {
            return true;
         }
      }
      else
      {
         // Strips the marker bit so only the required mode bits are compared.
         int dwMode = mButtonList[wIndex].mMode & ~SIP_INPUT_MODE_PROPERTY_AND;
         if ((mButtonList[wIndex].mMode & mCurrentMode) == dwMode)
         {
         	return true;
         }
      }    

      return false;
   }


   /**
    * Scans in list order and returns the first visible button hit, so an earlier button wins where
    * rectangles overlap; -1 when none is hit.
    */
   public short GetBtnIndex(int x, int y)
   {
      for (int i =0; i < mBtnTotal; i++)
      {
         if (IsBtnVisable((short)i))
         {
        	 Rect rc = mButtonList[i].mRect;
            // Each edge is widened by one pixel: a rect with left 10 and right 50 accepts x from 9
            // to 51.
            if( ( (x >= rc.left-1) && (x <= rc.right+1) &&
                ( (y >= rc.top-1) && (y <= rc.bottom+1) ) ) )
            {
               return (short)i;
            }
         } 
      }

      return -1;
   }
   
   // copies the layout and colors of the hand writing button into the candidate
   public void GetCandidate4 (RCandidate candidate3)
   {
	   // Matches the button whose label equals a localized string; the loop does not stop, so the
	   // last match wins, and with no match the candidate is left unchanged.
	   for(int i=0;i<mBtnTotal;i++)
	   {
		   if(mButtonList[i].mDisplayStr!=null&&mButtonList[i].mDisplayStr.equals(mContext.getString(R.string.hand_writing)))
		   {
			   	// Size comes from the rect edges, e.g. top 100 and bottom 160 give a height of 60.
			   	candidate3.mHeight = mButtonList[i].mRect.bottom-mButtonList[i].mRect.top;
			   	candidate3.mWidth = mButtonList[i].mRect.right-mButtonList[i].mRect.left;
			   	candidate3.mx = mButtonList[i].mRect.left;
			   	candidate3.my = mButtonList[i].mRect.top;
			   	candidate3.mDownTextColor=mButtonList[i].mDownTextColor;
			   	candidate3.mUpTextColor=mButtonList[i].mUpTextColor;
			   	candidate3.mFontIndex=mButtonList[i].mFontIndex;
			   	candidate3.mUpImage =mButtonList[i].mUpImageInfo;
		   }
	   } 
  }
   // copies the layout and colors of the extended hand writing button into the candidate
   public void GetCandidate4Extend (RCandidate candidate3)
   {
	   // Same copying as GetCandidate4, keyed on the extended handwriting label.
	   for(int i=0;i<mBtnTotal;i++)
	   {
		   if(mButtonList[i].mDisplayStr!=null&&mButtonList[i].mDisplayStr.equals(mContext.getString(R.string.hand_writing_extend)))
		   {
			   candidate3.mHeight = mButtonList[i].mRect.bottom-mButtonList[i].mRect.top;
			   candidate3.mWidth = mButtonList[i].mRect.right-mButtonList[i].mRect.left;
			   candidate3.mx = mButtonList[i].mRect.left;
			   candidate3.my = mButtonList[i].mRect.top;
			   candidate3.mDownTextColor=mButtonList[i].mDownTextColor;
			   candidate3.mUpTextColor=mButtonList[i].mUpTextColor;
			   candidate3.mFontIndex=mButtonList[i].mFontIndex;
			   candidate3.mUpImage =mButtonList[i].mUpImageInfo;
		   }
	   }

  }
}
