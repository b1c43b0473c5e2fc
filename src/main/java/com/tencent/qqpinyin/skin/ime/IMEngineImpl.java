/*
 * Adapts the ImeSession interface onto the IMProxy singleton by forwarding each call to a proxy
 * method whose name often differs from the interface method, as the bodies show. One static
 * IMContext is shared by every instance and passed to the proxy calls that take a context. The
 * constructor reads the proxy's current options, runs them through setOption so the fixed flags
 * are applied, and then activates input method 3.
 */
package com.tencent.qqpinyin.skin.ime;

import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;

import java.util.List;

public final class IMEngineImpl implements ImeSession
{
	public static IMContext context = new IMContext();
    
    private IMProxy proxy;
    
    
    public IMEngineImpl() throws Exception
    {
        proxy = IMProxy.GetInstance();
        IMOption option = new IMOption();
        proxy.IMGetOption(option);
        setOption(option);
        proxy.IMSetActiveInputMethod(3, context);
    }
    
    @Override
    public final boolean selectCandidate(int pageIdx, int index, IMCandItem item)
    {
        // A null item returns false without calling the proxy.
        if (null == item)
            return false;
        return proxy.IMGetCacheItem(pageIdx, index, item);
    }
    
    @Override
    public final int getCandidateCount(int keyCode)
    {
        return proxy.IMCandPrevitem(keyCode);
    }
    
    @Override
    public final boolean isKeyAllowed(int keyCode)
    {
        return proxy.IMCandSeekToBegin(keyCode);
    }
    
    @Override
    public final long encodeKey(int keyCode, int modifiers, int repeatCount, int keyType, int flag)
    {
        return proxy.IMEventHandler(keyCode, modifiers, repeatCount, keyType, context, flag);
    }

    @Override
    public final IMOption getOption()
    {
        IMOption option = new IMOption();
        proxy.IMGetOption(option);
        return option;
    }
    
    @Override
    public final boolean processKey(int p1, int p2, int p3, int p4)
    {
        return proxy.IMIsRequiredEvent(p1, p2, p3, p4);
    }

    @Override
    public final long getTimestamp()
    {
        // Resets the shared context; the return value is always 0.
        proxy.IMReset(context);
        return 0;
    }

    @Override
    public final boolean setOption(IMOption option)
    {
        // 固定的引擎选项
        option.mFlag = option.mFlag | 0xffffffff80000000L;
        option.mFlag |= 0x80L;
        
        option.mFlagEx &= 0xFFFFFFEF;
        
        option.mCommitStyle = 0L;
        option.mHanPhraseMaxLen = 20;
        
        return proxy.IMSetOption(option);
    }

    @Override
    public final int getStatus()
    {
        return proxy.IMGetActiveInputMethod();
    }

    @Override
    public final IMContext getContext()
    {
        return context != null ? context : null;
    }

    @Override
    public final int getKeyValue(int index)
    {
        // Activates the given input method with the shared context; IMSwitcher treats a result of
        // 0 as success.
        return proxy.IMSetActiveInputMethod(index, context);
    }

    @Override
    public final void reset()
    {
        proxy.IMTerminate();
    }

    @Override
    public final int setCandidates(List<CharSequence> buf)
    {
        return proxy.IMHandWritingEventHandler(buf, context);
    }
}
