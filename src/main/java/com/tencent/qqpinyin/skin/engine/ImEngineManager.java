/*
 * Holds one ImEngine, created in the constructor, and decides whether it is the active session
 * after each input method switch. getSessionAt asks the engine to switch to the requested method,
 * sets the option scheme from the type, and keeps the engine active when the switch returns 0.
 * Otherwise it resets the engine context and, unless a hardware keyboard is reported, clears the
 * active session. The last successful key and type are stored so isSessionActive can replay them,
 * and applyOptions turns SettingsManager switches into option flag bits before sending them to the
 * engine.
 */
package com.tencent.qqpinyin.skin.engine;

import android.content.Context;

import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;

public class ImEngineManager implements ImeSessionHolder
{

    private ImeSession defaultEngine = null;
    private ImeSession activeEngine = null;
    private int inputType = -1;
    /**
     * Last successful key and type from getSessionAt, -1 until one succeeds; getSessionId and
     * getSessionCount return them.
     */
    private int scheme = -1;
    private boolean rememberInput = true;
    
    public ImEngineManager(ControlCallback callback, Context context)  throws Exception {
        
        this.defaultEngine = new ImEngine();
        this.activeEngine = defaultEngine;
    }
    
    @Override
    public ImeSession getSessionAt(int key, int type) {
        
        int value = 0;
        IMOption option = null;
        // Type 8 always uses the fixed scheme value whatever the key; other types go through
        // mapScheme.
        if (type == 8) {
            
            if (key == 5) {
                
                value = defaultEngine.getKeyValue(key);
                option = defaultEngine.getOption();
                option.mIMScheme = 327686L;
                defaultEngine.setOption(option);
            } else {
                
                value = defaultEngine.getStatus();
                value = defaultEngine.getKeyValue(key);
                option = defaultEngine.getOption();
                option.mIMScheme = 327686L;
                defaultEngine.setOption(option);
            }
            
        } else {
            
            value = defaultEngine.getKeyValue(key);
            option = defaultEngine.getOption();
            option.mIMScheme = mapScheme(type);
            defaultEngine.setOption(option);
        }
        
        // A 0 result from getKeyValue counts as success.
        if (value == 0) {
            
            activeEngine = defaultEngine;
            
            if (rememberInput) {
                
                this.inputType = key;
                this.scheme = type;
            }
        } else if (value != 0) {
            
            defaultEngine.getTimestamp();
            
            // With a hardware keyboard the previous active session is kept and returned.
            if (!IMAdaptSogou.getInstance().getIsHardKeyboard()) {
                activeEngine = null;
            }
        }
        
        return activeEngine;
    }

    @Override
    public ImeSession getSession() {
        
        return activeEngine;
    }

    @Override
    public void setSessionActive(boolean active) {
        
       IMOption option = defaultEngine.getOption();
       
       if (option == null) {
           return;
       }
       // Bit 1 is set only when user phrases are enabled and the session is being made inactive;
       // in every other case it is cleared.
       if(SettingsManager.getInstance().isUserPhraseEnabled() && active == false) {
           option.mFlag |= 1L;
       } else {
           option.mFlag &= (~1L);
       }
       
       defaultEngine.setOption(option);
    }

    @Override
    public boolean isSessionActive() {
        
        // When rememberInput is false, the stored key and type are applied again through
        // getSessionAt and true is returned; otherwise nothing happens and false is returned.
        if (!rememberInput) {
            
            getSessionAt(inputType, scheme);
            rememberInput = true;
            return true;
        }
        
        return false;
    }

    @Override
    public int getSessionId() {
        
        return this.inputType;
    }

    @Override
    public int getSessionCount() {
       
        return this.scheme;
    }

    public void applyOptions() {
        
        IMOption option = new IMOption();
        option = defaultEngine.getOption();
        
        if (option == null) {
            return;
        }
        
        final SettingsManager manager = SettingsManager.getInstance();
        
        if (manager.isUserPhraseEnabled()) {
            option.mFlag |= 1L;
        } else {
            option.mFlag &= (~1L);
        }

        // Fuzzy setting 1 sets 0x20000000 and clears 0x800, 2 does the reverse, 3 sets both, and
        // any other value leaves both bits as they were.
        switch ((int) manager.getFuzzySetting()) {
            case 1:
                option.mFlag |= 0x20000000L;
                option.mFlag &= (~0x800L);
                break;
            case 2:
                option.mFlag |= 0x800L;
                option.mFlag &= (~0x20000000L);
                break;
            case 3:
                option.mFlag |= 0x800L;
                option.mFlag |= 0x20000000L;
            default:
                break;
        }
        
        option.mFlag |= 0x10000L;
        
        if(manager.isLmaEnabled()) {
            option.mFlag |= 0x40000000L;
        } else {
            option.mFlag &= (~0x40000000L);
        }
        
        option.mFuzzy = manager.getFuzzySetting();
        
        if (manager.isSystemStatisticsEnabled()) {
            option.mFlagEx |= 1L;
        } else {
            option.mFlagEx &= (~1L);
        }
        
        if (manager.isLmaUpdateEnabled()) {
            option.mFlagEx |= 0x20L;
        } else {
            option.mFlagEx &= (~0x20L);
        }
        
        if (manager.isCandLanDictEnabled()) {
            option.mFlag |= 0x80000L;
        } else {
            option.mFlag &= (~0x80000L);
        }
        
        if (manager.isCandSortEnabled()) {
            option.mFlag |= 0x20000L;
        } else {
            option.mFlag &= (~0x20000L);
        }
        
        if (manager.isCloudTypeEnabled()) {
            option.mFlag |= 0x40000L;
        } else {
            option.mFlag &= (~0x40000L);
        }
        
        if (manager.isCloudHintEnabled()) {
            option.mFlag |= 0x4000000L;
        } else {
            option.mFlag &= (~0x4000000L);
        }
        
        if (manager.isCustomPhraseOn()) {
            option.mFlag |= 0x800000L;
        } else {
            option.mFlag &= (~0x800000L);
        }
        
        option.mRecoRange = manager.getOptionRecoRange();
        option.mRecoSpeed = (short) manager.getOptionRecoSpeed();
        
        option.mFlag |= 0x200000L;
        option.mFlag |= 4L;
        
        // Clears bit 31 and everything above it, but ImEngine.setOption ORs those bits back in
        // before the proxy sees them.
        option.mFlag &= 0x7FFFFFFFL;
        
        // for sp input start
        option.mSPInputType = manager.getOptionSpInputType();
        // for sp input end
        defaultEngine.setOption(option);
    }

    private int mapScheme(int scheme) {
        
        // Only the low 16 bits select the scheme, so 0x10008 maps like 8 to 327685; unknown values
        // get the same scheme as 1.
        switch (scheme & 0xFFFF) {
            case 4:
                return 196611;
            case 8:
                return 327685;
            case 16:
                return 2621449;
            case 1:
                return 1572871;
            case 2:
                return 2621448;                
            default:                                
                return 1572871;
        }
    }
}
