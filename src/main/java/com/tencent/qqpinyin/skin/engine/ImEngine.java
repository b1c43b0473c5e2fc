/*
 * Implements ImeSession by forwarding each call to the IMProxy singleton, passing one static
 * IMContext that every instance shares and that is created when the class loads. The constructor
 * reads the proxy's options, forces a few settings through setOption and activates input method 3;
 * if initEngine reports failure it terminates the proxy and throws. Several interface methods map
 * to proxy calls their names do not suggest, so callers must go by the forwarded call.
 */
package com.tencent.qqpinyin.skin.engine;

import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;

import java.util.List;

public class ImEngine implements ImeSession
{
    public static IMContext context = null;
    private IMProxy proxy = null;
    
    static
    {
        context = new IMContext();
    }

    public ImEngine() throws Exception
    {
        this.proxy = IMProxy.GetInstance();       
        if (!this.initEngine()) {
            this.proxy.IMTerminate();
            throw new Exception("engine init error");
        }
    }

    public boolean initEngine()
    {
        IMOption option = new IMOption();
        this.proxy.IMGetOption(option);
        this.setOption(option);
        this.proxy.IMSetActiveInputMethod(3, context);

        return true;
    }

    @Override
    public boolean selectCandidate(int index, int type, IMCandItem item)
    {
        // A null item returns false without calling the proxy.
        if (item == null) return false;
        return this.proxy.IMGetCacheItem(index, type, item);
    }

    @Override
    public int getCandidateCount(int type)
    {
        return this.proxy.IMCandPrevitem(type);
    }

    @Override
    public boolean isKeyAllowed(int page)
    {
        return this.proxy.IMCandSeekToBegin(page);
    }
    
    @Override
    public long encodeKey(int index, int type, int keyCode, int unicode,
            int modifiers) {
        
        return proxy.IMEventHandler(index, type, keyCode, unicode, context, modifiers);
    }
    
    @Override
    public IMOption getOption() {
        IMOption option = new IMOption();
        proxy.IMGetOption(option);
        return option;
    }

    @Override
    public boolean processKey(int index, int type, int key, int modifiers) {
        return proxy.IMIsRequiredEvent(index, type, key, modifiers);
    }
    
    @Override
    public long getTimestamp() {
        
        // Resets the shared context through the proxy and always returns 0.
        proxy.IMReset(context);
        return 0;
    }
    
    @Override
    public boolean setOption(IMOption option) {
        // This OR sets bit 31 and all upper 32 bits of mFlag; the caller's option object is
        // changed in place before it is sent.
        option.mFlag |= 0xffffffff80000000L;
        option.mFlag |= 0x80L;
        option.mFlagEx &= ~0x10L;
        option.mCommitStyle = 0;
        option.mHanPhraseMaxLen = 20;
        return proxy.IMSetOption(option);
    }
    
    @Override
    public int getStatus()
    {
        return this.proxy.IMGetActiveInputMethod();
    }

    @Override
    public IMContext getContext() {
        return context != null ? context : null;
    }

    @Override
    public int getKeyValue(int keyState) {
        
        // Switches the active input method to keyState with the shared context and returns the
        // proxy's result code.
        return proxy.IMSetActiveInputMethod(keyState, context);
    }

    @Override
    public void reset() {
        
        proxy.IMTerminate();
    }

    @Override
    public int setCandidates(List<CharSequence> words) {
        
        return proxy.IMHandWritingEventHandler(words, context);

    }
}
