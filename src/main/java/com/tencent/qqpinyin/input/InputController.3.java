package com.tencent.qqpinyin.input;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.KeyGestureTracker;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.InputEditorUtil;

/**
 * 输入消息处理中枢。
 * 它处理用户的按键、手势、皮肤控件的事件，并调度候选管理器表现。
 */
public final class InputController implements CtrlListener
{
    DelayTimer          imeHelper;
    Trigger composerView;
    
    private int                 inputFlags;                  // 输入区域零散属性集合。
    AbstractPanel        currentState;              // 当前面板状态。
    private EditorInfo          editorInfo;                 // 当前输入域的基本属性。
    private CandidateController candidateManager;
    private SettingsManager     settings;

    // Control pressed most recently.
    private IQSCtrl pressedCtrl;

    
    /** Flag indicating pending candidate clear requirement due to certain actions. */
    private boolean             pendingReset;
    /** The skin context used by this controller. */
    SkinHost                     skinContext;
    /** Flag indicating active delayed state. */
    private boolean                     delayScheduled;
    
    final int                         imeUpdateTicks;
    boolean                     candidatesShown;
    boolean                     capsChanged;                                // 大小写发生改变。
    /** Flag for active composing state (composing text is active). */
    private boolean 			composing;
    
    private boolean             candActive = false;
    private boolean             candidatesEnabled;
    private boolean 			associationEnabled = true;
    /** Flag indicating active state - cleared while backspace repeats. */
    private boolean 			active = true;
    private boolean             enabled = true;
    /** Input connection controller wrapper. */
    private Composer 			composer;
    /** Input engine session. */
    private ImeSession 			imSession;
    private String 			lastCommit = "";

    /** Punctuation marks. */
    private final String[] 		punctuations = { ",", ".", "?", "!", ":", ";", ")", "}", "]" };
    /** Symbol characters. */
    private final String[] 		symbols = { "-", "_", "/", "\\", "@" };

    /**
     * Stops the timer and trigger and restores the flags changed while repeating. Nothing is reset
     * when no timer was ever created.
     */
    private void cancelRepeat()
	{
		if(imeHelper != null)
		{
			imeHelper.cancel();
			imeHelper.cancelTrigger();
			composerView = null;
			associationEnabled = true;
			active = true;
			delayScheduled = false;
		}
	}

    /** Applies level slider changes to the candidate level. */
    private final class SliderListener implements LevelSlider.Listener
    {
        /**
         * The view is taken from skinContext when the listener is built, so skinContext must be
         * set first.
         */
        private CandidateViewController view = (CandidateViewController) skinContext.getInputView();

        public SliderListener()
        {
        }

        @Override
        public final void onLevelChanged()
        {
            CandidateViewController.hideLevelTip();
            view.getLevelSlider().getWidth();
            int level = view.getLevelSlider().getLevel();
            // The stored slider position is one more than the slider's own position, e.g. position
            // 0 is saved as 1.
            settings.setSliderPosition(view.getLevelSlider().getPosition() + 1);
            setCandidateLevel(level);
        }

        @Override
        public final void onCancel()
        {
            CandidateViewController.hideLevelTip();
        }

        @Override
        public final void onClose()
        {
            view.closeLevelSlider();
        }

        /**
         * Finishing hides the tip, closes the slider and applies the level, while cancel only
         * hides the tip.
         */
        @Override
        public final void onFinish()
        {
            CandidateViewController.hideLevelTip();
            view.closeLevelSlider();
            view.getLevelSlider().getWidth();
            int level = view.getLevelSlider().getLevel();
            settings.setSliderPosition(view.getLevelSlider().getPosition() + 1);
            setCandidateLevel(level);
        }
    }

    /** Inner class for message loop. */
    final class MessageLoopTask extends MessageTask
    {
        Handler handler2;
        
        public final void setPayload(Object payload)
        {
            this.payload = payload;
        }

    	Object payload;

        /** The owner controller. */
        InputController owner;
        
        /**
         * Run message loop task (send message and wait).
         */
        @Override
        public final void run()
        {
            try
            {
                // Each loop posts one message with what = 1, then blocks on owner.lock until
                // notified. Only an interrupt ends the loop.
                while (true)
                {
	                pollOwner(owner);
	                
	                final Message m = handler2.obtainMessage();
	                m.what = 1;
	                
	                m.obj = payload;
	                
	                postMessage(m);
	                synchronized (owner.lock)
	                {
	                    owner.lock.wait();
	                    // handler is switched to handler2 after each wakeup.
	                    handler = handler2;
	                }
                }
            }
            catch (final InterruptedException ex)
            {
                 ex.printStackTrace();
            }
        }

        /**
         * Constructor.
         */
        protected MessageLoopTask()
        {
            super(null, null);
        }
    }

    // check duplicates task
    final class PackageCheckTask implements Runnable
    {
        @Override
        public final void run()
        {
            // Results are OR-ed in, so once a duplicate entry is found dupPackage stays true.
            dupPackage |= InputController.hasDuplicateZipEntry(skinContext.getService().getContext().getPackageResourcePath());
        }
    }

    /**
     * Message data holder.
     */
    final class PendingEvent
    {
        int    code;
        Object arg1;
        Object arg2;
        
        public PendingEvent(final int code, final Object arg1, final Object arg2)
        {
            this.code = code;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    /**
     * Reports a password field only when the input class is text (inputType & 0xf == 1,
     * TYPE_CLASS_TEXT) and the variation bits (mask 0xff0) are 128 (TYPE_TEXT_VARIATION_PASSWORD)
     * or 144 (TYPE_TEXT_VARIATION_VISIBLE_PASSWORD). A null editorInfo yields false.
     */
    public final boolean isPasswordInput()
    {
        boolean flag = false;
        if (editorInfo != null)
        {
            final int i = editorInfo.inputType;
            final int j = i & 0xf;
            final int k = i & 0xff0;
            if (j == 1)
            {
                if (k == 128 || k == 144)
                    flag = true;
            }
        }
        return flag;
    }
    
    /**
     * Classify character.
     *
     * @param c the character
     */
    private int classifyChar(final String c)
    {
        // 1 punct, 2 symbol, 3 other
        for (String item : punctuations)
        {
            if (item.equals(c))
            {
                return 1;
            }
        }
        for (String item : symbols)
        {
            if (item.equals(c))
            {
                return 2;
            }
        }
        return 3;
    }
    
    /**
     * Commit input, adjusting an auto-added space before punctuation and symbols.
     *
     * @param text the text
     * @param forceUpdate passed to the candidate state update
     * @param jumpDic skips the association lookup
     * @return true, if successful
     */
    private boolean commitInput(String text, boolean forceUpdate, boolean jumpDic)
    {
        // English association path: when state 14 has flag bit 2 set, the field is not a password,
        // English association is on and jumpDic is false, the text is first offered through
        // message 1014. A result of 1 consumes it and nothing below runs.
        if (currentState.getState() == 14
                && (this.currentState.getFlags() & 2) != 0 && !isPasswordInput()
                && SettingsManager.getInstance().isEnglishAssociation() && !jumpDic)
        {
        	StateHolder holder = new StateHolder();
            holder.value = 2;
            // A non-empty text carries its first char with index 70; an empty or null text sends
            // index 0 and char 0.
            if (text != null && text.length() > 0)
            {
                holder.index = 70;
                holder.lockA = text.charAt(0);
            }
            else
            {
                holder.index = 0;
                holder.lockA = 0;
            }
            holder.lockB = 0;
            int result = InputController.this.handleMessage2(1014,
                    Integer.valueOf(2), holder);
            if (result == 1)
            {
                return false;
            }
        }
        
        if (candidateManager != null)
        {
        	candidateManager.updateCandState(forceUpdate);
        }
        
        int flag = currentState.getFlags();
        
        if (SettingsManager.getInstance().isAutoAddSpace()
                && ((flag & 0x2) == 0 || SettingsManager
                        .getInstance().isEnglishAssociation()))
        {
            // Auto-space adjustment needs at least two chars in lastCommit, because it inspects
            // the char before the last one. For "hi " it checks "i".
            if (!TextUtils.isEmpty(lastCommit)
                    && lastCommit.length() > 1)
            {
                String prev = lastCommit.substring(lastCommit
                        .length() - 2, lastCommit.length() - 2 + 1);
                int type = classifyChar(prev);
                // The adjustment is applied only when getTextAt returns exactly lastCommit and
                // that text ends in a space.
                String c = composer.getTextAt(lastCommit.length());
                // If the char before the trailing space is itself punctuation, the space is kept
                // as is.
                if (type != 1)
                {
                    if (c.equals(lastCommit)
                            && c.endsWith(" "))
                    {
                        // classifyChar matches whole strings, so only a single-char text such as
                        // "," or "@" takes a case below. Longer texts fall to default.
                        switch (classifyChar(text))
                        {
                            // Punctuation moves behind the auto-added space. After "hi " a ","
                            // drops the space from lastCommit, and the committed text becomes ",
                            // ".
                            case 1:
                            {
                                // 标点。
                                composer
                                        .setComposingEnd(1);
                                
                                if (lastCommit != null
                                        && lastCommit
                                                .endsWith(" "))
                                {
                                    lastCommit = lastCommit
                                            .substring(
                                                    0,
                                                    lastCommit
                                                            .length() - 1);
                                }
                                text += " ";
                                break;
                            }
                            // A symbol also drops the trailing space from lastCommit but gets no
                            // space after it. After "hi " a "@" becomes "@".
                            case 2:
                            {
                                // 符号。
                                composer.setComposingEnd(1);
                                
                                if (lastCommit != null
                                        && lastCommit
                                                .endsWith(" "))
                                {
                                    lastCommit = lastCommit
                                            .substring(
                                                    0,
                                                    lastCommit
                                                            .length() - 1);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }

        {
	        handleMessage2(1012, text, "emoji");
			handleMessage2(6002, text, "add");
        }
        
        // States 14 with flag bit 1 reset the composition after every commit.
        if (currentState.getState() == 14
                && (currentState.getFlags() & 0x1) != 0)
        {
        	resetComposition();
        }
        
        // Every path of this method returns false, including the early return above.
        return false;
    }
    
    /**
     * Handle input key.
     *
     * @param text the text
     * @return true, if successful
     */
    private boolean handleKey(String text)
    {
        boolean flag = false;
        if (text != null)
        {
        	// A "0" key clears candActive before any other handling.
        	if("0".equals(text) && candActive)
        	{
        		candActive = false;
        	}

            // Texts starting with a backslash are command actions such as "\\key_clear". All other
            // texts are committed as characters.
            if (!text.startsWith("\\"))
            {
                // State 14 commits through commitInput and returns early, skipping the candidate
                // and caps handling below.
                if (currentState.getState() == 14)
                {
                    // A pending reset clears the composition only when English association is off.
                    // With association on, the composition survives into commitInput.
                    if (pendingReset)
                    {
                    	if(!settings.isEnglishAssociation())
                    	{
                    		resetComposition();
                    		
                    		if(candidateManager != null)
                    		{
                    			candidateManager.hideCandCtrls();
                    		}
                    	}
                    }
                    
                    commitInput(text, false, false);
                    
                    if (text.equals("@"))
                    {
                        if (!SettingsManager.getInstance().isEnglishAssociation())
                        {
	                    	String s = skinContext.getService().getTextBeforeCursor(50);
	
	                        // "@" switches to symbol mode only if more than one char precedes the
	                        // cursor, looking back at most 50 chars.
	                        if (s != null && s.length() > 1)
	                        {
	                            switchToSymbolMode();
	                        }
	                    }
                    }
                    return true;
                }
                
				if((this.inputFlags & 4) != 0)
                {
                	resetComposition();
                }
                
				if(candidateManager != null && (this.inputFlags & 2) != 0)
                {
					// In states 5 and 2, with no candidate selected, the key is swallowed without
					// committing a default candidate.
					if((currentState.getState()==5 || 
							currentState.getState()==2 ) && 
								candidateManager.getSelectedIndex()==-1 )
					{
						return true;
					}
					
					if( (currentState.getFlags() & 1) != 0 )
					{
						ReportManager.getInstance().report("b57");
					}
					else if( (currentState.getFlags() & 2) != 0 )
					{
						ReportManager.getInstance().report("b56");
					}
					
                	// The default candidate is committed before the typed char, so it lands in
                	// front of the char.
                	candidateManager.commitDefault();
                	resetComposition();
                }
				
                if(candidateManager != null && (candidateManager.isFullShown() || candidateManager.isMoreShown()))
                {
                	if(candidateManager.isMoreShown() || candidateManager.isFullShown())
                    {
                    	candidateManager.collapse(false, null);
                    	candidateManager.setExpanded(false);
                    }
                    resetComposition();
                }
                
                if (candidateManager != null && candidateManager.isSymbolShown())
                {
                    candidateManager.hideSymbols(false, null);
                    resetComposition();
                }
                
                // Any active case state marks the caps state as changed.
                if (skinContext.getStateManager().isActive(
                        skinContext.getSkin().getNameTable().getId("s_lower"))
                        || skinContext.getStateManager().isActive(
                                skinContext.getSkin().getNameTable().getId("s_lower_9")))
                {
                    capsChanged = true;
                }
                
                if (skinContext.getStateManager().isActive(
                        skinContext.getSkin().getNameTable().getId("s_capsTemp"))
                        || skinContext.getStateManager().isActive(
                                skinContext.getSkin().getNameTable().getId("s_capsTemp_9")))
                {
                    capsChanged = true;
                }
                
                if (skinContext.getStateManager().isActive(
                        skinContext.getSkin().getNameTable().getId("s_capsLock"))
                        || skinContext.getStateManager().isActive(
                                skinContext.getSkin().getNameTable().getId("s_capsLock_9")))
                {
                    capsChanged = true;
                }
                
                {
	                handleMessage2(1012, text, 0);
	        		handleMessage2(6002, text, "add");
                }

                if (text.equals("@"))
                {
                    String s = skinContext.getService().getTextBeforeCursor(50);
                    
                    if (s != null && s.length() > 1)
                    {
                        switchToSymbolMode();
                    }
                }
                else
                {
                	resetComposition();
                }
            }
            else
            {
                if (text.equals("\\key_clear"))
                {
                	KeyGestureTracker sGestureTracker = KeyGestureTracker.getInstance(skinContext);
                	
                	// Clear is ignored while a key gesture is being tracked.
                	if(sGestureTracker.isTracking())
                	{
                		return true;
                	}
                	
                	int lastState = currentState.getState();
                	int lastFlag = currentState.getFlags();

                    if (lastState == 2
                       	&& (lastFlag & 2) != 0)
                    {
                    	// report #b34
                    	ReportManager.getInstance().report("b34");
                    }
                    else if( lastState == 2
                       	&& (lastFlag & 1) != 0)
                    {
                    	// report #b33
                    	ReportManager.getInstance().report("b33");
                    }
                    
                	
                	// These states hold engine composition. Its length mLen is narrowed from long
                	// to int before being handed to the composer.
                	if ((lastState == 14 && (lastFlag & 2) != 0)
	                    || lastState == 26
	                    || lastState == 30
	                    || lastState == 34)
                    {
	                    long len = imSession.getEngine().GetComp().mLen;
	                    composer.setComposingEnd((int)len);
                    }
                    
                    // The last commit is taken back only when inputFlags bit 2 is clear and the
                    // text at the cursor still equals lastCommit. lastCommit is then emptied.
                    if((this.inputFlags & 2) == 0 )
                    {
                    	String s = composer.getTextAt(lastCommit.length());
                        if (s.equals(lastCommit))
                        {
                            composer
                                    .setComposingEnd(lastCommit.length());
                        	lastCommit = "";
                        }
                    }
                    
                    if (this.composing)
                    {
                        skinContext.getService().setComposingText("");
                        // Failures from finishComposingText are only printed. composing is cleared
                        // either way.
                        try
                        {
                            skinContext.getService().getInputConnection().finishComposingText();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        this.composing = false;
                    }
                    
                    if(this.candidatesEnabled)
                    {
                    	this.setTempHwMode(false);
                    }
                    
                    resetComposition();
                    
                    if(candidateManager != null)
                    {
                    	// Candidates are refreshed and shown again only when their visibility is
                    	// 0.
                    	if(candidateManager.getVisibility() == 0)
	                    {
	                    	candidateManager.refreshCandidates();
	                        this.skinContext.getInputView().showCandidates(candidateManager);
	                    }
                    }
                    
                    InputEditorUtil.refreshActionLabel(editorInfo, skinContext, inputFlags, false);
                    this.skinContext.getInputView().refresh();
                    
                }
                
                if(currentState != null && text.equals("\\key_navigation_right") &&
        		(( (currentState.getFlags() & 1) != 0 && currentState.getState() == 2 ) || 
        		currentState.getState() == 5) )
                {
                	// Right navigation in these states sends key code 22 (KEYCODE_DPAD_RIGHT).
                	skinContext.getService().sendKey(22,false);
                	
                	if(candidateManager.getVisibility() == 0)
                    {
                		candidateManager.refreshCandidates();
                		this.skinContext.getInputView().showCandidates(candidateManager);
                    }
                }
            }
            flag = true;
        }
        return flag;
    }
    
    /** Check if the control is one of the English 26-key comma keys. */
    private static boolean isCommaKey(IQSCtrl ctrl) {
        if (ctrl == null) {
            return false;
        }
        
        if (!(ctrl instanceof QSDualButtonCtrl)) {
            return false;
        }
        
        QSDualButtonCtrl dualCtrl = (QSDualButtonCtrl) ctrl;
        String action = dualCtrl.getName2();
        
        return "key_en_26_commaCharacter_portrait".equalsIgnoreCase(action) ||
               "key_en_26_commaAbc_portrait".equalsIgnoreCase(action) ||
               "key_en_26_commaCharacter_land".equalsIgnoreCase(action) ||
               "key_en_26_commaAbc_land".equalsIgnoreCase(action);
    }

    /**
     * Handles key press and release events, starting or stopping key repeat.
     */
    private boolean onCtrlEvent(int code, IQSCtrl ctrl)
    {
        if(code == 1000)
        {
            // Recorded even for null ctrl, so a later 1016 compares against this press.
            pressedCtrl = ctrl;
            if(ctrl != null)
            {
                int acct = ctrl.getPropertyValue(1);
                String action = null;
                if (skinContext != null
                        && skinContext.getSkin() != null
                        && skinContext.getSkin().getNameTable() != null)
                    action = skinContext.getSkin().getNameTable().getName(acct);

                boolean isCommaKey = isCommaKey(ctrl);
                
                // Comma, backspace and space keys may arm repeat while a gesture is being tracked.
                // Other keys need tracking to be off.
                if ((isCommaKey || (action != null && (action.equals("\\key_backspace") 
                        || action.equals("\\key_space")))) || !KeyGestureTracker.getInstance(skinContext).isTracking())
                {
                    if(action != null)
                    {
                        if(isCommaKey || action.equals("\\key_backspace") || action.equals("\\key_space") || action.equals("\\key_enter") 
                        		|| action.equals("\\key_navigation_left"))
                        {
                            // Space never arms repeat while space long press is enabled.
                            if (!action.equals("\\key_space") || !SettingsManager.getInstance().isSpaceLongPressEnabled()) {

                            int modifier;
                            // The repeat interval comes from the touch config on API 14 and up,
                            // otherwise it is 50 ms.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                                && skinContext != null 
                                && skinContext.getTouchConfig() != null) {
                                modifier = skinContext.getTouchConfig().getRepeatInterval();
                            } else {
                                modifier = 50;
                            }

                            // Comma keys fire once through ControlTrigger instead of repeating at
                            // an interval.
                            if (isCommaKey) {
                                composerView = new ControlTrigger(this, ctrl);
                            } else {
                                composerView = new AlternatingTimer(InputController.this, ctrl, modifier);
                            }

                        	// 长按时间initial interval
                            int m = 400;
                            // Initial delay is 400 ms. On API 14 and up the touch config overrides
                            // it, and backspace shortens an unchanged 400 to 250. Below API 14
                            // backspace also waits 400.
                            if (Build.VERSION.SDK_INT>=14){//ICE_CREAM_SANDWICH
                            	if(skinContext != null && skinContext.getTouchConfig() != null)
                            	{
                            		m = skinContext.getTouchConfig().getLongPressDelay();
                            	}
                                if(m == 400 && action.equals("\\key_backspace"))
                                {
                                    m = 250;
                                }
                            }
                            
                            // The timer is rebuilt only when the delay changes. Otherwise it is
                            // reused, with only its listener swapped to the new trigger.
                            if(imeHelper == null || imeHelper.getDelayMs() != m)
                            {
                                imeHelper = new DelayTimer(m, 50L, composerView);
                            }
                            imeHelper.markPending();
                            imeHelper.setListener(composerView);
                            imeHelper.arm();
                            
                            // active stays false while backspace repeats, and cancelRepeat
                            // restores it.
                            if (action.equals("\\key_backspace"))
                            {
                                this.active = false;
                            }
                            
                            // Association is turned off while backspace repeats in engine state 5,
                            // or in panel state 30 with engine state 1.
                            if (action.equals("\\key_backspace")
                                && imSession != null
                                && imSession.getEngine().GetInfoContext().mStateId == 5)
                            {
                                this.associationEnabled = false;
                            }
                            else if (this.currentState.getState() == 30
                                && imSession.getEngine().GetInfoContext().mStateId == 1)
                            {
                                this.associationEnabled = false;
                            }
                            }
                        }
                        else
                        {
                        	// Keys without repeat detach the listener so an armed timer cannot
                        	// fire for them.
                        	imeHelper.setListener(null);
                        }
                    }
                }
            }
        }
        else if(code == 1016)
        {
            if(pressedCtrl != null && ctrl != null)
            {
                int cId = pressedCtrl.getPropertyValue(1);
                
                String action = "";
                if (skinContext != null
                        && skinContext.getSkin() != null
                        && skinContext.getSkin().getNameTable() != null)
                    action = skinContext.getSkin().getNameTable().getName(cId);
                
                if( (!"\\key_space".equals(action) || !SettingsManager.getInstance().isSpaceLongPressEnabled() )&& action != null)
                {
                    if(action.equals("\\key_space") || action.equals("\\key_backspace") || action.equals("\\key_enter")
                    		|| action.equals("\\key_navigation_left"))
                    {
                        // Moving onto a different control cancels repeat. Staying on the pressed
                        // control keeps it running.
                        if(!pressedCtrl.equals(ctrl))
                        {
                            cancelRepeat();
                            
                            // Bit 0x2000000 is set once per control. The check avoids repeating
                            // the flag and the redraw.
                            if((pressedCtrl.getPaddingLeft() & 0x2000000) != 0x2000000)
                            {
                                boolean canWork = false;
                                // Enter and left navigation always get the flag. Backspace gets it
                                // only during gesture tracking, and space never does.
                                if(action.equals("\\key_enter") || action.equals("\\key_navigation_left"))
                                	canWork = true;
                                else if(action.equals("\\key_backspace"))
                                {
                                	KeyGestureTracker sGestureTracker = KeyGestureTracker.getInstance(skinContext);
                                	 
                                	canWork = sGestureTracker.isTracking();
                                }
                                
                                if(canWork)
                                {
                                	pressedCtrl.addFlag(0x2000000);
                                	
                                	if(pressedCtrl != null
                                		&& pressedCtrl.getCanvas() != null)
                                	{
	                                	pressedCtrl.getCanvas().invalidate();
                                	}
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                cancelRepeat();
            }
        }
        else
        {
            cancelRepeat();
        }
        return true;
    }
}
