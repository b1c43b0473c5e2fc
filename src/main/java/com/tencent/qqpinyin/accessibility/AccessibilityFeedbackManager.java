/*
 * Central accessibility hub for the input method. On init it registers a state listener with the
 * system AccessibilityManager and, if accessibility is already on, builds one TextToSpeech engine
 * and six providers for keyboard, symbols, toolbar, panel, candidates and candidate list; three of
 * them receive the shared engine. Callers reach the providers through the getters and use the
 * speak, announce, playSound and delay helpers for spoken, audio or vibration feedback. The static
 * speechEnabled flag, set from the TTS init result, gates most of that output. init must run
 * before any method that reads accessibilityManager or context.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.voice.VoiceInputManager;

public class AccessibilityFeedbackManager   implements TextToSpeech.OnInitListener{
	/**
	 * Shared by every instance. It starts true, and onInit sets it true on success and false on
	 * TTS failure; the speak, announce, playSound and isTalkBackActive paths all test it.
	 */
	public static boolean speechEnabled=true;
    	
	/**
	 * Each provider stays null until init builds the set, and goes back to null after
	 * releaseProviders or a failed or repeated init, so getter callers must handle null.
	 */
	private KeyboardAccessibilityProvider keyboardProvider=null;					
	private SymbolAccessibilityProvider symbolProvider=null;
	private PanelAccessibilityProvider panelProvider=null;
	private  CandidateAccessibilityProvider candidateProvider=null;
	private  CandAccessibilityProvider candListProvider=null;	
	private  HoverHelper toolbarProvider=null;
	private Context context = null;
	private Vibrator vibrator = null;
	private AccessibilityManager accessibilityManager;
	private AccessibilityManager.AccessibilityStateChangeListener stateListener;
	
	private TextToSpeech tts;
	/**
	 * Player for the current panel open or close cue. It is cleared on completion, when
	 * accessibility turns off, or on TTS failure, and waitForSound polls it.
	 */
	private MediaPlayer mediaPlayer = null;
	   
    protected AudioManager audioManager = null;
    /**
     * Read on every non-vibration playSound; a value of zero suppresses the cue.
     */
    private int streamVolume;
    
    /**
     * Null when the no-argument constructor is used; the state listener and announceInputMode test
     * it before use.
     */
    private SkinComponents skinHost;

    public AccessibilityFeedbackManager()
    {}
    
    public AccessibilityFeedbackManager(SkinComponents sk)
    {
    	skinHost=sk;
    }
    
    /**
     * Records the context and, on API 14 and up, fetches the manager and registers the state
     * listener. The provider set is built only when accessibility is enabled and no set exists
     * yet.
     */
    public void init(Context context)
    {
    	this.context = context;
    	if (Build.VERSION.SDK_INT>=14) {
			accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			
			// The listener is created once and then reused, so the remove-then-add below always
			// acts on the same object.
			if( stateListener == null )
				stateListener = new AccessibilityManager.AccessibilityStateChangeListener() {			
					@Override
					public void onAccessibilityStateChanged (boolean enabled) {
						// On disable the long-press timeout returns to the system default and all
						// providers are released. On enable the keyboard is redrawn and the
						// timeout is fixed at 500 ms; providers are not rebuilt here but on the
						// next init.
						if ( ! enabled ) {
							VoiceInputManager.longPressTimeout=ViewConfiguration.getLongPressTimeout();
						    mediaPlayer = null;
							releaseProviders();					
						} 
						if (enabled&&skinHost!=null)
						{
							skinHost.getAnimator().updateKeyboard();
							VoiceInputManager.longPressTimeout=500;
						}
					}
				};
			// Removing first keeps repeated init calls from registering the listener twice.
			accessibilityManager.removeAccessibilityStateChangeListener(stateListener);
			accessibilityManager.addAccessibilityStateChangeListener(stateListener);
		}
    	// keyboardProvider == null serves as the marker for the whole set.
    	if (Build.VERSION.SDK_INT >= 14 && accessibilityManager != null &&
        		accessibilityManager.isEnabled() && keyboardProvider == null){
    		try {
    			// The engine reports its result asynchronously through onInit, so the providers
    			// are created before that result is known.
    			tts=new TextToSpeech(this.context, this);
                
    			keyboardProvider=new KeyboardAccessibilityProvider(context,accessibilityManager);
    			keyboardProvider.setTextToSpeech(tts);
    			symbolProvider=new SymbolAccessibilityProvider(context,accessibilityManager);
    			toolbarProvider=new HoverHelper(context,accessibilityManager,skinHost);
    			panelProvider=new PanelAccessibilityProvider(context,accessibilityManager,skinHost);
    			candidateProvider=new CandidateAccessibilityProvider(context,accessibilityManager,skinHost);
    			candidateProvider.setTextToSpeech(tts);
        		candListProvider=new CandAccessibilityProvider(context,accessibilityManager,skinHost);
        		candListProvider.setTextToSpeech(tts);

        		// Prepares the label source that SymbolAccessibilityProvider.getDescription reads.
        		AccessibilityText.getInstance().init(skinHost, context);
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			// On any construction failure every provider is nulled, so the getters never
    			// expose a partial set.
    			keyboardProvider=null;
    			symbolProvider=null;
    			toolbarProvider=null;
    			panelProvider=null;
    			candidateProvider=null;
    			candListProvider=null;
    		}
    	}else{
    		// This branch also runs when a set already exists, so a second init drops the current
    		// providers and a third one builds new ones.
    		keyboardProvider=null;
    		symbolProvider=null;
    		toolbarProvider=null;
    		panelProvider=null;
    		candidateProvider=null;
    		candListProvider=null;
    	}
    }
    

    
    /**
     * Each existing provider gets its own teardown call (uninstall, reset or release) and is then
     * nulled; providers that are already null are skipped, so a repeated call does nothing.
     */
    public void releaseProviders()
    {
    	if ( keyboardProvider!= null ){
    		keyboardProvider.uninstall();
    		keyboardProvider=null;
    	}
		if ( symbolProvider != null ){
			symbolProvider.uninstall();
			symbolProvider=null;
		}
		if ( toolbarProvider != null ){
			toolbarProvider.reset();
			toolbarProvider=null;
		}
		if ( panelProvider != null ){
			panelProvider.release();
			panelProvider=null;
		}
		if ( candidateProvider != null ){
			candidateProvider.uninstall();
			candidateProvider=null;
		}
		if ( candListProvider != null ){
			candListProvider.uninstall();
			candListProvider=null;
		}
    }
    
    public HoverHelper getToolbarProvider()
    {
    	return toolbarProvider;
    }
    
    /**
     * True only on API 14+ with both touch exploration and accessibility enabled; unlike
     * isTalkBackActive, it ignores speechEnabled.
     */
    public boolean isAccessibilityActive() {
    	if (Build.VERSION.SDK_INT >= 14) {
    		if ( ! AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager) ) 
    			return false;
    		
    		return accessibilityManager.isEnabled();
    	} else {
    		return false;
    	}
    }

    public KeyboardAccessibilityProvider getKeyboardProvider() {
		return keyboardProvider;
	}
    
	public SymbolAccessibilityProvider getSymbolProvider() {
		return symbolProvider;
	}
	
	public PanelAccessibilityProvider getPanelProvider() {
		return panelProvider;
	}
	
	public CandidateAccessibilityProvider getCandidateProvider() {
		return candidateProvider;
	}
	
	public CandAccessibilityProvider getCandListProvider() {
		return candListProvider;
	}

	@Override
	public void onInit(int status) {
		if ( status == TextToSpeech.SUCCESS )
			speechEnabled = true;
		else if (status == TextToSpeech.ERROR) {
			mediaPlayer = null;		
			releaseProviders();
			speechEnabled = false;
		}
	}
	
	/**
	 * Speaks only when accessibility, speechEnabled and touch exploration are all on. Queue mode 0
	 * is QUEUE_FLUSH, so each call cuts off any utterance in progress.
	 */
	public void speak( String text ) {
		if ( Build.VERSION.SDK_INT >= 14 && accessibilityManager.isEnabled() ) {
			if ( ! speechEnabled )  return;	
			if ( ! AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager) ) return;  
			if (tts!=null) tts.speak( text, 0, null );
		}
	}
	/**
	 * Same checks as speak, but the caller chooses the queue mode; for example, QUEUE_ADD (1)
	 * waits for the current utterance.
	 */
	public void speakWithMode( String text, int mode ) {
		if ( Build.VERSION.SDK_INT >= 14 && accessibilityManager.isEnabled() ) {
			if ( ! speechEnabled )  return;	
			if ( ! AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager) ) return;  
			if (tts!=null) tts.speak( text, mode, null );
		}
	}
    /**
     * Speaks a fixed string for a keyboard type and mode pair, and only while the input view is
     * shown. Masks 1 and 2 of flags pick the branch, and the first match wins. For example, flags
     * 3 with method 2 has mask 1 set, so py_digit is spoken and the mask 2 branch is never
     * reached. Methods 30 and 12 speak whatever the flags are; any other pair says nothing.
     */
    public void announceInputMode(Integer method, Integer flags) {
    	if(Build.VERSION.SDK_INT >= 14 && accessibilityManager.isEnabled())
    	{
    		if ( ! speechEnabled )  return;
    		if ( skinHost==null || !skinHost.getInputController().isInputViewShown())
    			return;
    		
    	    if ( ( flags.intValue() & 1 ) != 0 && method.intValue()==2) {
    	    	speak(context.getString(R.string.py_digit));    
    	    }
    	    else if ( ( flags.intValue() & 2 ) != 0&&method.intValue()==2 ) {
    	    	speak(context.getString(R.string.py_qwerty));
    	    }
    	    else if( ( flags.intValue() & 2 ) != 0&&method.intValue()==31 ) {
    	    	speak(context.getString(R.string.shp_qwerty));
    	    }
    	    else if ( ( flags.intValue() & 1) != 0&&method.intValue()==5 ) {
    	    	speak(context.getString(R.string.stroke_digit));        	       	 
    	    }
    	    else if (method.intValue()==30 ) {
    	    	speak(context.getString(R.string.hw_none));        	       	 
    	    }
    	    else if ( ( flags.intValue() & 2 ) != 0&&method.intValue()==4 ) {
    	    	speak(context.getString(R.string.wubi_qwerty));       
    	    }
    	    else if ( ( flags.intValue() & 1 ) != 0&&method.intValue()==14 ) {
    	    	speak(context.getString(R.string.eng_digit));       	    	
    	    }
    	    else if ( ( flags.intValue() & 2 ) != 0&&method.intValue()==14 ) {
    	    	speak(context.getString(R.string.eng_qwerty));       	    	
    	    }
    	    else if (method.intValue()==12 ) {
    	    	speak(context.getString(R.string.digit_method));        	       	 
    	    }
    	}
    }
	/**
	 * Announces the open symbol panel or else the current input mode.
	 * @param skinHost
	 */
	public void announceSymbolPanel(SkinComponents skinHost) {
		// The argument is used only for these checks. announceInputMode still tests the field, so
		// nothing is spoken while the field is null.
		if (skinHost!=null&& skinHost.getInputController().isInputViewShown())
		{
		
			SkinPanelBase symbolPanel=skinHost.getThemeLoader().getCurrentPanel();
			if (symbolPanel==null)
				return;
			// While the symbol panel is showing, the fixed open-symbol string is spoken instead of
			// the mode.
			if (skinHost.getAnimator().isSymbolShowing())
			{
				speak(context.getString(R.string.opensymbol));
			}
			else
			{
				announceInputMode(symbolPanel.getKeyboardType(), symbolPanel.getKeyboardMode());
			}
		}
	}
	
	/**
	 * Maps a setting id to its tip string; ids outside the listed cases stay silent. speak still
	 * requires touch exploration.
	 */
	public void announcePanelSetting(int symbleID) {
    	if(Build.VERSION.SDK_INT >= 14 && accessibilityManager.isEnabled())
    	{
    		if ( ! speechEnabled )  return;
    	    
    	    
    	    switch(symbleID){
    	    case 1:
    	    	speak(context.getString(R.string.panel_setting_tips));    	    
    	    	break;
    	    case 5:
    	    	speak(context.getString(R.string.panel_setting_online_voice_tips));    
    	    	break;
    	    case 3:
    	    	speak(context.getString(R.string.panel_setting_phrase_tips));    
    	    	break;
    	    case 6:
    	    	speak(context.getString(R.string.panel_setting_skin_switch_tips));    
    	    	break;
    	    case 4:
    	    	speak(context.getString(R.string.panel_setting_utility_tips));    
    	    	break;
    	    case 2:
    	    	speak(context.getString(R.string.panel_setting_keyboard_switch_tips));    
    	    	break;    
    	    case 10:
    	    	speak(context.getString(R.string.panel_setting_floating_keyboard));    
    	    	break;  
    	    case 16:
    	    	speak(context.getString(R.string.panel_setting_clip_board_tips));    
    	    	break;
    	    case 26:
    	    	speak(context.getString(R.string.panel_setting_chat_bubble_tips));    
    	    	break;    
    	    case 20:
    	    	speak(context.getString(R.string.panel_setting_translate_tips));    
    	    	break;
    	    }
    	    	    	    	    
    	}
	}
	private static int sampleCounter=0; 
	
	/**
	 * Fetches the audio service and reloads sound effects on every call. It then reports whether
	 * STREAM_SYSTEM volume is above zero.
	 */
	private boolean initAudio()
	{
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.loadSoundEffects();
        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

        // Without an audible volume no sound is played
        return  streamVolume>0;
	}
	
	/**
	 * soundID -1 is a haptic-only request: it vibrates for 50 ms when the vibrate hint setting is
	 * on and never plays audio. For any other id, nothing plays if the volume is zero,
	 * accessibility or touch exploration is off, or speechEnabled is false. Only the panel open
	 * and close resources have cases; other ids are ignored.
	 */
	public void playSound( int soundID ) {
		
		if (soundID==-1)
		{
			if(SettingsManager.getInstance().isVibrateHint()){
				
				this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				
				if(vibrator!=null) vibrator.vibrate(50);
			}
			return;
		}
		
		if (!initAudio()) return;

		
		if (Build.VERSION.SDK_INT >= 14&& accessibilityManager.isEnabled()) {
			if ( ! speechEnabled )  return; 
			if ( ! AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager) ) return;
			
			switch( soundID ) {
			case R.raw.voice_panel_open:
				mediaPlayer = MediaPlayer.create(this.context,R.raw.voice_panel_open);
				try {
					if ( mediaPlayer != null)
						mediaPlayer.stop();
					mediaPlayer.prepare();
					mediaPlayer.start();
					// The completion listener releases the player and clears the field, so
					// waitForSound stops waiting and a finished player is not reused.
					mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if ( mediaPlayer != null ) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Same sequence as the open cue, using the close resource.
			case R.raw.voice_panel_close:
				mediaPlayer = MediaPlayer.create(this.context,R.raw.voice_panel_close);
				try {
					if ( mediaPlayer != null)
						mediaPlayer.stop();

					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if ( mediaPlayer != null ) {
								mediaPlayer.release();
								mediaPlayer = null; // Important
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		
	}
	
	/**
	 * Blocks until the current feedback sound has finished playing.
	 */
	public void waitForSound() 
	{
		// Returns at once unless accessibility, touch exploration and speech are all on, or when
		// no cue player exists.
		if (!isTalkBackActive()) { 
			return;
		}
		if ( ! AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager) ) return;  
		
		 
		 
		try {
			if ( mediaPlayer != null ) {
				// Re-reads the field on each pass. If the field is cleared mid-loop, the exception
				// that results is caught below and ends the wait.
				while(mediaPlayer.isPlaying()) {
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns 80 instead of 50 while isTalkBackActive holds.
	 */
	public int getHoverDelay( ) {
		int hoverDelay=50;
		if ( isTalkBackActive() )
			hoverDelay=80;
		return hoverDelay;
	}
	
	/**
	 * Returns 1000 instead of 400 under the same condition.
	 */
	public int getDebounceDelay() {
		int debounceDelay=400;
		if ( isTalkBackActive() )
			debounceDelay=1000;
		return debounceDelay;
	}
	
	/**
	 * The && chain short-circuits, so below API 14 the manager is never queried.
	 */
	public boolean isTalkBackActive() {
		return Build.VERSION.SDK_INT >= 14&& 
				accessibilityManager.isEnabled() 
				 &&accessibilityManager.isTouchExplorationEnabled()
				 && speechEnabled
				;
	}
}
