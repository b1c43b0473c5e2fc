/*
 * Selects and configures the single IMEngineImpl it creates. getEngineFor activates a scheme,
 * writes a matching mIMScheme into the engine's options, and exposes the engine through getEngine
 * only when activation returned 0. The last successful scheme and type are remembered while
 * autoSwitch is true, and isEngineReady replays them when it is false. applySettings and
 * setEngineEnabled both read the engine's options, change flag bits from SettingsManager values
 * and write them back through setOption.
 */
package com.tencent.qqpinyin.skin.ime;

import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputContext;

public final class IMSwitcher implements InputContext
{
    /**
     * The only engine instance; currentEngine either points to it or is null after a failed
     * selection.
     */
    private ImeSession engine = null;
    /** 输入法  */
    private ImeSession currentEngine = null;
    
    /**
     * Both stay -1 until a selection succeeds with autoSwitch on; getEngineCount and
     * getEngineIndex return them as they are.
     */
    private int scheme = -1;
    private int schemeType = -1;
    
    private boolean autoSwitch = true;
    
    public IMSwitcher() throws Exception
    {
        currentEngine = engine = new IMEngineImpl();
    }

    @Override
    public final ImeSession getEngineFor(int scheme, int type)
    {
        int res = 0;
        if (type == 8)
        {
            // Type 8 always ends with scheme 327686. Scheme 5 is activated directly; any other
            // scheme is activated after a getStatus call whose result is dropped.
            if (scheme == 5)
                res = engine.getKeyValue(5);
            else 
            {
                engine.getStatus();
                res = engine.getKeyValue(scheme);
            }
            IMOption option = engine.getOption();
            option.mIMScheme = 327686L;
            engine.setOption(option);
        } else
        {
            res = engine.getKeyValue(scheme);
            IMOption option = engine.getOption();
            long lscheme = 1572871L;
            // Only the low 16 bits of type select the scheme, so type 0x10008, which skips the
            // branch above, gets 327685, and any unlisted value gets 1572871.
            switch (0xFFFF & type)
            {
            case 2: lscheme = 2621448L; break;
            case 4: lscheme = 196611L; break;
            case 8: lscheme = 327685L; break;
            case 16: lscheme = 2621449L; break;
            default: break;
            }
            option.mIMScheme = lscheme;
            engine.setOption(option);
        }
        
        if (res == 0)
        {
            currentEngine = engine;
            if (autoSwitch)
            {
                this.scheme = scheme; this.schemeType = type;
            }
        } else 
        {
            // 出错
            engine.getTimestamp();
            currentEngine = null;
        }
        
        return currentEngine;
    }

    @Override
    public final ImeSession getEngine()
    {
        return currentEngine;
    }

    /**
     * 未自动切换时重新选择输入法，重新选择后返回 true
     */
    @Override
    public final boolean isEngineReady()
    {
        if (autoSwitch)
        {
            return false;
        } else
        {
            // Replays the saved scheme and type; the result is dropped, and true is returned even
            // if activation failed.
            getEngineFor(scheme, schemeType);
            autoSwitch = true;
            return true;
        }
    }

    @Override
    public final int getEngineCount()
    {
        return scheme;
    }

    @Override
    public final int getEngineIndex()
    {
        return schemeType;
    }

    public final void applySettings()
    {
        long old = 1L;
        IMOption option = new IMOption();
        // The option object read from the engine is edited in place and written back once at the
        // end; nothing is applied when getOption returns null.
        option = engine.getOption();
        if (option != null)
        {
            SettingsManager manager = SettingsManager.getInstance();
            // 联想
            if (manager.isChineseAssn())
                option.mFlag |= old;
            else 
                option.mFlag &= ~old;
            
            // Mode 1 sets 0x20000000 and clears 0x800, mode 2 does the reverse, mode 3 sets both,
            // and any other value leaves both bits as they were.
            int flagMode = manager.getFlagMode();
            if (flagMode == 1)
            {
                option.mFlag |= 0x20000000L;
                option.mFlag &= ~0x800L;
            } else if (flagMode == 2)
            {
                option.mFlag &= ~0x20000000L;
                option.mFlag |= 0x800L;
            } else if (flagMode == 3)
            {
                option.mFlag |= 0x20000000L;
                option.mFlag |= 0x800L;
            }
            
            old = 0x10000L;
            option.mFlag |= old;
            
            // 拼音混输
            old = 0x40000000L;
            if (manager.getPinyinMixInput())
                option.mFlag |= old;
            else
                option.mFlag &= ~old;
            // 模糊音
            option.mFuzzy = manager.getFuzzySetting();
            
            // 五笔词频调整
            old = 1L;
            if (manager.isWubiAdjustFreq())
                option.mFlagEx |= old;
            else 
                option.mFlagEx &= ~old;
            
            // 拼音纠错
            old = 0x20L;
            if (manager.getPinyinCorrection())
                option.mFlagEx |= old;
            else
                option.mFlagEx &= ~old;
            
            // 五笔候选显示拼音
            old = 0x80000L;
            if (manager.isWubiPinyinMixed())
                option.mFlag |= old;
            else
                option.mFlag &= ~old;
            
            // 五笔始终显示四码
            old = 0x20000L;
            if (manager.isWubiFourCodeOnScreen())
                option.mFlag |= old;
            else
                option.mFlag &= ~old;
            
            // 五笔匹配五码
            old = 0x40000L;
            if (manager.isWubiFiveCodeOnScreen())
                option.mFlag |= old;
            else
                option.mFlag &= ~old;
            
            // 启用快符
            old = 0x4000000L;
            if (manager.isWubiEnableExtend())
                option.mFlag |= old;
            else
                option.mFlag &= ~old;
            
            // 专用词库
            old = 0x800000L;
            if (manager.isCustomPhraseOn())
                option.mFlag |= old;
            else 
                option.mFlag &= ~old;
            
            // 手写字库参数
            option.mRecoRange = manager.getHwRecoRange();
            option.mRecoSpeed = (short) manager.getHwRecoSpeed();

            option.mFlag |= 0x200000L;
            
            option.mFlag |= 4L;
            
            // Keeps only bits 0 to 30; engine.setOption then ORs bits 31 and up back in before the
            // proxy sees the options.
            option.mFlag &= 0x7fffffffL;
            
            option.mSPInputType = manager.getShuangpinMethod();
            
            engine.setOption(option);
        }
    }

    @Override
    public final void setEngineEnabled(boolean autoTag)
    {
        IMOption option = engine.getOption();
        long old = 1L;
        if (null != option)
        {
            // Bit 1 ends set only when isChineseAssn is true and autoTag is false; every other
            // combination clears it.
            if (SettingsManager.getInstance().isChineseAssn() && !autoTag)
                option.mFlag |= old;
            else 
                option.mFlag &= ~old;
            engine.setOption(option);
        }
    }
}
