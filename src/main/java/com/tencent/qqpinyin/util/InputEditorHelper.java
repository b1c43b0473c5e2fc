/*
 * Static helpers that read the focused editor's EditorInfo and the text before the cursor, and
 * adapt the keyboard skin to them. updateEnterKeyLabel picks a label for the action key from
 * imeOptions and applies the index values registered through putLabelValues, while handleEnterKey
 * sends the matching editor action or a plain Enter key. updateEnterKeyLabel, updateSwitchState
 * and getKeyboardType store the last non-null EditorInfo in one static field, and the latter two
 * also keep the last SkinComponents, so later calls with null arguments reuse them.
 * updateSwitchState also switches Chinese/English mode for password and email fields and restores
 * the saved mode when a later field no longer calls for it, tracking this in savedChineseMode and
 * autoSwitched. Most other methods are side-effect-free checks on strings, cursor text or
 * inputType bits.
 */
package com.tencent.qqpinyin.util;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.translator.TranslateManager;

import java.util.HashMap;
import java.util.Map;

public class InputEditorHelper {
	/**
	 * Maps a bracket pair written with a space between its halves to the same pair without the
	 * space; filled once in the static block and only read by getPairedBracket.
	 */
	private static Map<String, String> bracketPairs = new HashMap<String, String>();
	static{
		bracketPairs.put("( )", "()");
		bracketPairs.put("[ ]", "[]");
		bracketPairs.put("< >", "<>");
		bracketPairs.put("{ }", "{}");
	}
	
    /**
     * Keyed by the action-key label text that updateEnterKeyLabel chooses (for example "搜索" or
     * "return"): the first map holds the value passed to setIndex2, the second the value passed to
     * setOverrideValue; both are filled through putLabelValues.
     */
    static private Map<String, Integer> labelFirstValues = new HashMap<String, Integer>();
    static private Map<String, Integer> labelSecondValues = new HashMap<String, Integer>();
    
    /**
     * Bit flags from the last accepted updateEnterKeyLabel call; a later non-forced call is only
     * accepted when its imeFlags share a bit with this value, unless the current panel is one of
     * the two mode/type exceptions.
     */
    static private int lastImeFlags = 2;
    /**
     * Label text last applied to the action key; the button is only updated when newly chosen text
     * differs from it, and a forced call clears it to make that happen.
     */
    static private String lastActionText = "";

    /**
     * Last non-null EditorInfo seen by updateEnterKeyLabel, updateSwitchState or getKeyboardType;
     * used whenever they are called with a null editor.
     */
    static private EditorInfo editorInfo = null;
    static private IQSCtrl[] ctrls = null;
    /**
     * The first two controls of the current panel, cast to DualButtonCtrl by updateSwitchState,
     * which then sets their key value and icon rectangle.
     */
    static private DualButtonCtrl[] candCtrls = new DualButtonCtrl[2];

    /**
     * Chinese mode to restore after an automatic switch; read from settings when the class loads
     * and re-saved whenever updateSwitchState sees the current mode differ from it.
     */
    static public boolean savedChineseMode = SettingsManager.getInstance().isChineseMode();
    /**
     * True while the mode in effect was set by updateSwitchState for a password or email field
     * rather than by the user; it decides whether a later ordinary field restores
     * savedChineseMode.
     */
    static private boolean autoSwitched = false;
    
    /**
     * Last non-null SkinComponents given to updateSwitchState or getKeyboardType.
     */
    static private SkinComponents inputHost = null;
    
    /**
     * 根据输入的左部分(编辑框中已有)获取欲输入的对称的右部分
     * @param leftPart 输入的左部符号 ( [ < {
     * @return 返回需要输入的右部符号
     */
    public static String getPairedBracket(String leftPart){
    	// Lookup is by the spaced pair, so "( )" gives "()"; any other string, including a bare
    	// "(", gives null.
    	String rightPart = bracketPairs.get(leftPart);
    	return (rightPart == null) ? null : rightPart;
    }
	
    /**
     * Decides whether the cursor follows a finished sentence, looking at up to 1024 characters
     * before it. Empty text or a line break just before the cursor counts as a sentence end; a
     * non-whitespace character right before it does not, even '.', because only the
     * trailing-whitespace branch checks punctuation. For trailing spaces or tabs it walks back
     * past them and tests the first other character: "Hi.  " gives true, "Hi  " gives false, and
     * text of only spaces gives true.
     */
    public static boolean isAfterSentenceEnd( InputController ic ) 
    {
        if ( ic == null ) {
            return false;
        }
        
        // 获取光标前的字
        String before = ic.getTextBeforeCursorOrEmpty(1024);
        // No text before the cursor counts as the start of a sentence.
        if ( before == null || "".equals( before ) ) {
            return true;
        } else {
            char ch = before.charAt(before.length() - 1);
            if ( Character.isWhitespace(ch) ) 
            {
                // A line break right before the cursor ends a sentence at once, without scanning
                // further.
                if (( ch == '\n') || (ch == '\r')) {
                    return true;
                } else {
                    // Walk back over spaces and tabs, stopping at the first line break or
                    // non-whitespace character, which alone decides the result.
                    for (int i = before.length() - 1; i>=0; --i) {
                        char ch1 = before.charAt(i);
                        if ( (ch1 != '\n') && ( ch1 != '\r') && ( Character.isWhitespace(ch1)) ){
                            continue;
                        } else {
                            String str = Character.toString(ch1);
                            if ( str == null || "".equals(str) || "?".equals(str)
                                    || ".".equals(str) || "!".equals(str) || ch1 == '\n' || ch1 == '\r'){
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }

                    // 找不到
                    return true;
                }

            } else {
                return false;
            }
        }
    }
    
    /**
     * True only for a non-empty string made entirely of ASCII letters A-Z or a-z; letters outside
     * ASCII, such as 'é', give false.
     */
    public static boolean isLetters( String str ) 
    {
        if ( (str == null) || "".equals(str) ) {
            return false;
        }
        
        for ( int i = 0; i<str.length(); ++i ) 
        {
            if ( (str.charAt(i)<'A' || str.charAt(i)>'Z') 
                    && (str.charAt(i)<'a' || str.charAt(i)>'z') ) 
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * True only for a non-empty string of ASCII digits 0-9; signs, spaces and non-ASCII digits
     * give false, and there is no length limit, so true does not mean the value fits an int.
     */
    public static boolean isDigits( String str ) 
    {
        if ( (str == null) || "".equals(str) ) {
            return false;
        }
        
        for ( int i = 0; i<str.length(); ++i ) 
        {
            if ( str.charAt(i)<'0' || str.charAt(i)>'9' ) 
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Only a single ASCII capital is lowered, and only when bit 2 of the panel's getKeyboardMode
     * value is set. Longer strings and a null panel come back unchanged.
     */
    public static String applyCaseMode( SkinPanelBase panel, String oldString
            , IQSCtrl ctrl) 
    {
        String app = oldString;

        if ( panel != null ) 
        {
            int state = panel.getKeyboardMode();
            
            if ( (state & 2) != 0 ) 
            {
                if ( app != null && app.length() == 1 ) 
                {
                    char ch = app.charAt(0);
                    
                    if ( ch >= 'A' && ch <= 'Z' ) 
                    {
                        app = app.toLowerCase();
                    }
                }
            }
        }
        
        return app;
    }

    /**
     * Registers the two values applied to the action key when updateEnterKeyLabel chooses this
     * label text; a repeated label replaces both earlier values, and a null value makes that
     * property be left as it is.
     */
    static public void putLabelValues(String label, Integer firstValue,  Integer secondValue){
    	labelFirstValues.put(label, firstValue);
    	labelSecondValues.put(label, secondValue);
    }
    
    /**
     * Chooses the action key's label from the editor's imeOptions and applies it to the current
     * panel's default control, which must be a SingleButtonCtrl. imeFlags both gates and enables
     * the update: a non-forced call whose flags share no bit with lastImeFlags returns early,
     * except on the two panel mode/type exceptions. The key is enabled unless the accepted flags
     * have bit 2 set with bits 1 and 4 clear; force or an open translator always enable it.
     */
    public static void updateEnterKeyLabel( EditorInfo attr, SkinComponents sctrl
            , int imeFlags, boolean force)
    {
    	if (sctrl == null)
    		return;
    	
    	// Clearing the last text makes the label comparison further down always see a change, so a
    	// forced call reapplies the button.
    	if ( force ) {
            lastActionText = "";
        }
        
        // 单个回车键
        if ( sctrl.getThemeLoader() != null && sctrl.getThemeLoader().getCurrentPanel() != null ) {
            int state = sctrl.getThemeLoader().getCurrentPanel().getKeyboardMode();
            int keytype = sctrl.getThemeLoader().getCurrentPanel().getKeyboardType();
            // These two mode/type combinations skip the flags gate; every other panel, and a
            // missing panel, goes through it.
            if ( ((state & 1) != 0) && keytype == 14
                    || ((state & 2) != 0) && keytype == 2 ) 
            {
                
            } 
            else if ( (InputEditorHelper.lastImeFlags & imeFlags) == 0 && force ==false ) {
                return ;
            }
        } else if ( (InputEditorHelper.lastImeFlags & imeFlags) == 0 && force ==false  ) {
            return ;
        }
                
        // Stored only once the gate passes, so a rejected call leaves the old flags. Example:
        // starting from 2, a non-forced call with 4 returns without storing it, so a following
        // non-forced call with 4 is rejected too.
        InputEditorHelper.lastImeFlags = imeFlags;

        // Examples: flags 0 give true because bit 2 is clear, 2 gives false, and 3 or 6 give true
        // through bit 1 or bit 4.
        boolean vailiable = false;
        if ((lastImeFlags & 4) != 0){
        	vailiable = true;
        }
        else if ((lastImeFlags & 1) != 0){
        	vailiable = true;
        }
        else if ((lastImeFlags & 2) == 0){
        	vailiable = true;
        }
        
        if (force) {
        	vailiable = true;
        }
        
        // With no editor given now or before there are no imeOptions to read, so the button is
        // left alone; lastImeFlags has already been updated by this point.
        if (attr == null && InputEditorHelper.editorInfo == null){
        	return;
        }
        else if (attr != null){
            InputEditorHelper.editorInfo = attr;
        }
        

        String text = "return";
        // IME_FLAG_NO_ENTER_ACTION is kept in the masked value, so a field with that flag matches
        // none of the cases and gets "return" even if it names an action; IME_ACTION_NONE and
        // IME_ACTION_UNSPECIFIED also fall to the default.
        switch (InputEditorHelper.editorInfo.imeOptions 
                & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) 
        {
        case EditorInfo.IME_ACTION_GO:
            text = "前往";
            break;
        case EditorInfo.IME_ACTION_NEXT:
        	text = "下一项";
          break;
        case EditorInfo.IME_ACTION_PREVIOUS:
        	text = "上一项";
          break;
        case EditorInfo.IME_ACTION_SEARCH:
            text = "搜索";
            break;
        case EditorInfo.IME_ACTION_SEND:
            text = "发送";
            break;
        case EditorInfo.IME_ACTION_DONE:
        	text = "完成";
          break;
        default:
        	text = "return";
        	break;
        }

        // An active translator with its panel open overrides the action label and always enables
        // the key.
        boolean isTranslatorActive = DefaultInputController .isTranslatorActive();
        if(isTranslatorActive && TranslateManager.getInstance().isOpen()){
        	text = "确定";
        	vailiable = true;
        }
        
        if ( sctrl.getThemeLoader() != null && sctrl.getThemeLoader().getCurrentPanel() != null) {
            IQSCtrl s = sctrl.getThemeLoader().getCurrentPanel().getDefaultControl();
            if ( s == null ) {
                return;
            }
            
            // This cast throws ClassCastException if the default control is of another type.
            SingleButtonCtrl sbc = (SingleButtonCtrl) s;

            // Only a change of label text updates the button; the new text is recorded before the
            // button is touched.
            if(!lastActionText.equals(text)){
            	lastActionText = text;
            	
            	// Values for the label come from putLabelValues; a label never registered keeps
            	// the button's current values, and only the enabled state changes.
            	if(vailiable)
            	{
            		if ( sbc != null ) {
        				if (labelFirstValues.get(""+text) != null){        					
        					sbc.setIndex2(labelFirstValues.get(""+text));
        				}
        				if (labelSecondValues.get(""+text) != null){        					
        					sbc.setOverrideValue(labelSecondValues.get(""+text));
        				}
        				
        				sbc.setEnabled(vailiable);
        				sbc.hitTest((FloatRect) null);
            		}
            	}
            	else
            	{
            		// A disabled key gets -1 for both values instead of the registered ones.
            		if ( sbc != null ) {
        				sbc.setIndex2(-1);
        				sbc.setOverrideValue(-1);
        				
        				sbc.setEnabled(vailiable);
        				sbc.hitTest((FloatRect) null);
        			}
            	}
            }
        }
    }
    
    /**
     * Sends the editor's action when imeOptions names one of the six handled actions, otherwise a
     * plain Enter key. Because IME_FLAG_NO_ENTER_ACTION stays in the masked value, a field with
     * that flag always gets the Enter key. A null info or controller does nothing.
     */
    public static void handleEnterKey(EditorInfo info,InputController ic ) 
    {
    	if (info == null || ic == null){
    		return;
    	}
        // ImeOptions 没有效果的情况下，应按e Key表示
        int enterAction = info.imeOptions &  (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        
        switch (enterAction) {
        case EditorInfo.IME_ACTION_GO:
        case EditorInfo.IME_ACTION_NEXT:
        case EditorInfo.IME_ACTION_PREVIOUS:
        case EditorInfo.IME_ACTION_SEARCH:
        case EditorInfo.IME_ACTION_SEND:
        case EditorInfo.IME_ACTION_DONE:
        	// The masked value is passed as the action code; it equals the IME_ACTION constant
        	// here because only these cases reach this line.
        	ic.sendFunctionKey(enterAction);
          break;
        default:
        	// The Enter key path also ends the current run of successive input in IMAdaptSogou,
        	// passing the NUL-terminated name "enter".
        	ic.sendKeyAction(KeyEvent.KEYCODE_ENTER, 0, 3);
        	IMAdaptSogou.getInstance().endSuccessiveInput(new char[]{'e','n','t','e','r','\0'});
        	break;
        }

    }
    
    /**
     * Adjusts the first two panel controls (key value and icon rectangle) and the Chinese/English
     * mode to the current field's input type. A null info reuses the stored EditorInfo and marks
     * the call as a refresh: password, URI and email fields then return without touching the
     * controls, and a mode that differs from the saved one is simply adopted as saved. Password
     * fields switch a Chinese mode to English and email fields switch English to Chinese (unless
     * Chinese is disabled), setting autoSwitched; the next non-null call for another field type
     * restores the saved mode if autoSwitched is set and the mode differs from it.
     */
    public static void updateSwitchState( EditorInfo info, SkinComponents sctrl) 
    {
    	if (info == null && InputEditorHelper.editorInfo == null){
    		return;
    	}
    	else if (info != null){
            InputEditorHelper.editorInfo = info;
    	}
    	
    	if (sctrl != null){
    		inputHost = sctrl;
    	}
    	
        int val = -1;
        // Icon scale used for every field type except URI and email, which use a larger factor
        // chosen by SkinManager.isCustomSkin.
        float scale = 0.028571429f;
        
        SkinComponents ps = inputHost;
        if ( ps == null ) {
            return;
        }
        
        if ( ps.getThemeLoader() != null && ps.getThemeLoader().getCurrentPanel() != null  ) 
        {
            // Keyboard types 14 and 1002 may have no controls and are skipped; any other panel
            // must supply at least two controls whose first two are DualButtonCtrl, or the next
            // lines throw.
            ctrls = ps.getThemeLoader().getCurrentPanel().getControls();            
            // 有些键盘并没有配置，不用处理
            if (ctrls == null && (ps.getThemeLoader().getCurrentPanel().getKeyboardType() == 14
                    || ps.getThemeLoader().getCurrentPanel().getKeyboardType() == 1002)){
                return;
            }

            candCtrls [0] = (DualButtonCtrl) ctrls[0];
            candCtrls [1] = (DualButtonCtrl) ctrls[1];
        } else {
            return;
        }


        int inputType = InputType.TYPE_NULL;
        int varType = InputType.TYPE_NULL;
        if ( InputEditorHelper.editorInfo != null ) 
        {
            inputType = InputEditorHelper.editorInfo.inputType & InputType.TYPE_MASK_CLASS;
            varType = InputEditorHelper.editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        }

        // val becomes the key value store's entry for ",", "/" or "@", which is later given to
        // both candidate controls.
        switch (inputType) 
        {
            // Non-text fields use the comma value and reconcile the current mode with
            // savedChineseMode.
            default:
                val = ps.getComponentRegistry().getKeyValueStore().getInt( "," );
                // Mode unchanged since it was last saved: nothing to do.
                if (SettingsManager.getInstance().isChineseMode() == savedChineseMode){

                }
                else{
                	// Refresh without a new editor: accept whatever mode is in effect as the new
                	// saved mode.
                	if(info == null){
                		savedChineseMode = SettingsManager.getInstance().isChineseMode();
                	}
                	else{
                		// A new editor after an automatic switch restores the mode saved before
                		// that switch; otherwise the user's own change is kept. Example: Chinese
                		// saved, a password field switched to English, then a normal field
                		// arrives; English differs from the saved Chinese and autoSwitched is
                		// true, so Chinese is restored and saved again.
                		if (autoSwitched == true){
                			SettingsManager.getInstance().setChineseMode(savedChineseMode);
                		}

                		autoSwitched = false;
                		
                		savedChineseMode = SettingsManager.getInstance().isChineseMode();
                		
                		// After the mode is settled, hasPendingWrites is called and the panel gets
                		// event 501 with the first flag when the resulting mode is Chinese and the
                		// second flag otherwise.
                		SettingsManager.getInstance().hasPendingWrites(0x11);
                		
                		if (SettingsManager.getInstance().isChineseMode()) {
                			ps.getThemeLoader().getCurrentPanel().handleEvent(0, 
                					501, 
                					0x2000000, true);
                		} else {
                			ps.getThemeLoader().getCurrentPanel().handleEvent(0, 
                					501, 
                					0x1000000, true);
                		}
                	}
                }
            break;
            case InputType.TYPE_CLASS_TEXT:
                // 特殊情况对于其他类型的符号再加以约束
                switch ( varType ) 
                {
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        // A refresh with null info leaves a password field untouched, including
                        // the candidate controls below.
                        if ( info == null ) {
                            return;
                        }
                        val = ps.getComponentRegistry().getKeyValueStore().getInt( "," );
                    	      // Only a Chinese mode needs switching; the pre-switch mode is saved
                    	      // only while autoSwitched is false, so moving between password and
                    	      // email fields keeps the mode from before the first automatic
                    	      // switch.
                    	      if (SettingsManager.getInstance().isChineseMode()){
                    	    	  if (autoSwitched == false)
                    	    		  savedChineseMode = SettingsManager.getInstance().isChineseMode();
                    	      
                        		  SettingsManager.getInstance().setChineseMode(false);
                        	      SettingsManager.getInstance().hasPendingWrites(0x11);              
                        	      // The mode is read again rather than assumed, and the panel gets
                        	      // the flag that matches what settings now report.
                        	      if (SettingsManager.getInstance().isChineseMode()) {
                        	    	  ps.getThemeLoader().getCurrentPanel().handleEvent(0, 501, 
                        	    			  0x2000000, true);
                        	      } else {
                        	    	  ps.getThemeLoader().getCurrentPanel().handleEvent(0, 501, 
                        	    			  0x1000000, true);
                        	      }
                    	    	  autoSwitched = true;
                    	      }
                    	      
                        break;
                    case InputType.TYPE_TEXT_VARIATION_URI:
                        if ( info == null ) {
                            return;
                        }
                        // URI fields put the "/" value on the candidate controls and use a larger
                        // icon scale.
                        val = ps.getComponentRegistry().getKeyValueStore().getInt( "/" );
                        if ( SkinManager.isCustomSkin  ) 
                        {
                            scale = 0.16285713f;
                        } 
                        else 
                        {
                            scale = 0.14928572f;
                        }
                        break;
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                        if ( info == null ) {
                            return;
                        }
                        // Email fields put the "@" value on the candidate controls, use a larger
                        // icon scale and switch an English mode to Chinese.
                        val = ps.getComponentRegistry().getKeyValueStore().getInt( "@" ); 
                        if ( SkinManager.isCustomSkin  ) 
                        {
                            scale = 0.16285713f;
                        } 
                        else 
                        {
                            scale = 0.14928572f;
                        }
                        
                        if (SettingsManager.getInstance().isChineseMode() == false){
                     	      if (autoSwitched == false)
                     	    	  savedChineseMode = SettingsManager.getInstance().isChineseMode();
                        	  
                     	      // When Chinese mode is disabled the setting stays English, yet
                     	      // autoSwitched is still set below and the panel gets the flag for
                     	      // the mode settings report.
                     	      if (SettingsManager.getInstance().isChineseModeDisabled() == false){
                         		  SettingsManager.getInstance().setChineseMode(true);
                         	      SettingsManager.getInstance().hasPendingWrites(0x11);
                     	      }
                         	  
                     	     if (SettingsManager.getInstance().isChineseMode()) {
                     	    	 ps.getThemeLoader().getCurrentPanel().handleEvent(0, 501,
                     	    			 0x2000000, true);
                     	     } else {
                     	    	 ps.getThemeLoader().getCurrentPanel().handleEvent(0, 501,
                     	    			 0x1000000, true);
                     	     }
                     
                     	      autoSwitched = true;
                     	      
                        }
                        
                        break;
                    default:
                	  {
                	      // Remaining text variations behave like non-text fields: comma value and
                	      // the same reconciliation with savedChineseMode.
                	      val = ps.getComponentRegistry().getKeyValueStore().getInt( "," );
                        if (SettingsManager.getInstance().isChineseMode() == savedChineseMode){

                        }
                        else{
                        	if(info == null){
                        		savedChineseMode = SettingsManager.getInstance().isChineseMode();
                        	}
                        	else{
                        		if (autoSwitched == true){
                        			SettingsManager.getInstance().setChineseMode(savedChineseMode);
                        		}

                        		autoSwitched = false;
                        		savedChineseMode = SettingsManager.getInstance().isChineseMode();
                        		
                        		SettingsManager.getInstance().hasPendingWrites(0x11);
                        		
                        		if (SettingsManager.getInstance().isChineseMode()) {
                        			ps.getThemeLoader().getCurrentPanel().handleEvent(0, 
                        					501, 
                        					0x2000000, true);
                        		} else {
                        			ps.getThemeLoader().getCurrentPanel().handleEvent(0, 
                        					501, 
                        					0x1000000, true);
                        		}
                        	}
                        }
                    }
                }
                break;
                
        }

        // Both candidate controls get the chosen key value for string and dictionary index, and
        // their folded icon rectangle rescaled by scale.
        if ( candCtrls[0] != null ) {
            candCtrls[0].setStringIndex( val );
            candCtrls[0].setDictIndex( val );

            FloatRect r1 = candCtrls[0].loadFoldedIcon();
            r1 = scaleIconWidth( r1, scale );
            candCtrls[0].setMainRect( r1 );
            candCtrls[0].hitTest( (FloatRect) null );
        }
        
        if ( candCtrls[1] != null ) {
            candCtrls[1].setStringIndex( val );
            candCtrls[1].setDictIndex( val );

            FloatRect r1 = candCtrls[1].loadFoldedIcon();
            r1 = scaleIconWidth( r1, scale );

            candCtrls[1].setMainRect( r1 );
            candCtrls[1].hitTest( (FloatRect) null );
        }
    }
    
    /**
     * Sets the rectangle's y to its width times scale and returns the same object, leaving x and
     * width as they were. Example: width 70 with the default scale gives y of about 2.0, and with
     * the custom-skin URI scale about 11.4.
     */
    private static FloatRect scaleIconWidth( FloatRect fr,  float scale ) 
    {
        fr.y = fr.width * scale;
        return fr;
    }

    /**
     * Maps the field's input type to a keyboard type code: 1 for URI, 2 for email address, 3 for
     * password or visible password, and 4 for anything else, including the web email and web
     * password variations, non-text fields, or no known editor or host. Like updateSwitchState it
     * stores non-null info and pk for later calls.
     */
    public static int getKeyboardType( EditorInfo info,  SkinComponents pk ) 
    {
        if (info == null && InputEditorHelper.editorInfo == null) {
            return 4;
        } else if ( info != null ) {
            InputEditorHelper.editorInfo = info;
        }

        if ( pk != null ) {
        	inputHost = pk;
        }

        if ( inputHost == null  ) 
        {
            return 4;
        }

        int inputType = InputType.TYPE_NULL;
        int varType = InputType.TYPE_NULL;
        if ( InputEditorHelper.editorInfo != null ) 
        {
            inputType = InputEditorHelper.editorInfo.inputType & InputType.TYPE_MASK_CLASS;
            varType = InputEditorHelper.editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        }
        
        switch ( inputType ) 
        {
        case InputType.TYPE_CLASS_TEXT:
            switch ( varType ) 
            {
                case InputType.TYPE_TEXT_VARIATION_URI:
                    return 1;
                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    return 2;
                case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    return 3;
            }
            break;
        }

        return 4;
    }

    /**
     * Unlike isAfterSentenceEnd, this looks only at the last of up to 50 characters before the
     * cursor: true when there is no text, or when that character is '?', '.', '!' or any
     * whitespace. So "Hi " gives true here but false there, and "Hi." gives true here but false
     * there.
     */
    public static boolean isSentenceEndAtCursor( InputController ic ) 
    {
        if ( ic == null ) {
            return false;
        }
        
        // 获取光标前的字
        String before = ic.getTextBeforeCursorOrEmpty(50);
        if ( before == null || "".equals( before ) ) {
            return true;
        } else {
            char ch = before.charAt(before.length() - 1);
            String str = Character.toString(ch);
            if ( str == null || "".equals(str) || "?".equals(str)
                    || ".".equals(str) || "!".equals(str))
            {
                return true;
            }
            
            if ( Character.isWhitespace(ch) ) 
            {
                return true;
            }
            if (( ch == '\n') || (ch == '\r')) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True for a text-class field whose flag bits are exactly TYPE_TEXT_FLAG_CAP_CHARACTERS,
     * whatever the variation. Any extra flag fails: CAP_CHARACTERS together with AUTO_CORRECT
     * gives false.
     */
    public static boolean isVariantOne(EditorInfo editor) {
        EditorInfo info = editor;
        if ( info == null ) {
            return false;
        }
        
        
        if ( (info.inputType & InputType.TYPE_MASK_CLASS) == 
                InputType.TYPE_CLASS_TEXT ) {
            
            if (info.inputType == InputType.TYPE_CLASS_TEXT) {
                return false;
            }        
            
            if ( (info.inputType & InputType.TYPE_MASK_FLAGS) 
                    == InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) 
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Same test as isVariantOne, with TYPE_TEXT_FLAG_CAP_WORDS as the only allowed flag.
     */
    public static boolean isVariantTwo(EditorInfo editor) {
        EditorInfo info = editor;
        if ( info == null ) {
            return false;
        }
        
        
        if ( (info.inputType & InputType.TYPE_MASK_CLASS) == 
                InputType.TYPE_CLASS_TEXT ) {
            
            if (info.inputType == InputType.TYPE_CLASS_TEXT) {
                return false;
            }        
            
            if ( (info.inputType & InputType.TYPE_MASK_FLAGS) 
                    == InputType.TYPE_TEXT_FLAG_CAP_WORDS) 
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Decides from a text-class field's flags and variation whether it takes free-form text. A
     * lone CAP_CHARACTERS, CAP_WORDS, AUTO_CORRECT, AUTO_COMPLETE or NO_SUGGESTIONS flag gives
     * false whatever the variation; a lone CAP_SENTENCES or multi-line flag gives true. With no
     * flags or several flags, any of those last three bits gives true, and otherwise the variation
     * decides.
     */
    public static boolean isRichInput( EditorInfo editor ) 
    {
        EditorInfo info = editor;
        if ( info == null ) {
            return false;
        }
        
        
        if ( (info.inputType & InputType.TYPE_MASK_CLASS) == 
                InputType.TYPE_CLASS_TEXT ) {
            
            if (info.inputType == InputType.TYPE_CLASS_TEXT) {
                return false;
            }        
            switch ( (info.inputType & InputType.TYPE_MASK_FLAGS) ) {
                case 1:
                case InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS:
                case InputType.TYPE_TEXT_FLAG_CAP_WORDS:
                case InputType.TYPE_TEXT_FLAG_AUTO_CORRECT:
                case InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE:
                case InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS:
                    return false;
                case InputType.TYPE_TEXT_FLAG_CAP_SENTENCES:
                case InputType.TYPE_TEXT_FLAG_MULTI_LINE:
                case InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE:
                	return true;
                default:
                	{
                        // Reached with no flags or a combination of them; for example CAP_WORDS
                        // with MULTI_LINE gives true here, while CAP_WORDS alone returned false
                        // above.
                        if ( (info.inputType & InputType.TYPE_MASK_FLAGS 
                                & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES )!= 0 ) 
                        {
                            return true;
                        }
                        if ( (info.inputType & InputType.TYPE_MASK_FLAGS 
                                & InputType.TYPE_TEXT_FLAG_MULTI_LINE )!= 0 ) 
                        {
                            return true;
                        }
                        if ( (info.inputType & InputType.TYPE_MASK_FLAGS 
                                & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE )!= 0 ) 
                        {
                            return true;
                        }
                        
                        // Example: a short-message variation with no flags gives true, while the
                        // normal variation with CAP_WORDS and AUTO_CORRECT reaches here and gives
                        // false.
                        switch ( info.inputType & InputType.TYPE_MASK_VARIATION ) 
                        {
                        case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                        case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                        case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
                        case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                        case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                        case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                            return true;
                        case InputType.TYPE_TEXT_VARIATION_URI:
                        case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                        case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        case InputType.TYPE_TEXT_VARIATION_FILTER:
                        case InputType.TYPE_TEXT_VARIATION_PHONETIC:
                        default:
                            return false;
                        }
                	}
            }
        }
        
        return false;
    }

    /**
     * 比较两个控件的输入类型是否一致。
     */
	public static boolean isSameInputType(EditorInfo info1, EditorInfo info2) {
		if ((info1 == null) || (info2 == null)) {
			return false;
		}

		int inputType1 = InputType.TYPE_NULL;
		int varType1 = InputType.TYPE_NULL;
		int afType1 = InputType.TYPE_NULL;
		if (info1 != null) {
			inputType1 = (info1.inputType & InputType.TYPE_MASK_CLASS);
			varType1 = (info1.inputType & InputType.TYPE_MASK_VARIATION);
			afType1 = (info1.inputType & InputType.TYPE_MASK_FLAGS);
		}

		if (info2 != null) {
			if (inputType1 != (info2.inputType & InputType.TYPE_MASK_CLASS)) {
				return false;
			}

			if (varType1 != (info2.inputType & InputType.TYPE_MASK_VARIATION)) {
				return false;
			}

			if (afType1 != (info2.inputType & InputType.TYPE_MASK_FLAGS)) {

				return false;
			}
		}
		return true;
	}
}
