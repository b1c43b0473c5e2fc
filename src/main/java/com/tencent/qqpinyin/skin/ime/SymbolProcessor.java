/*
 * Implements CandidateList by forwarding every call to the IMProxy singleton's symbol functions,
 * holding no state beyond the proxy reference. The int and string getters take category indexes,
 * and the pair getters take a first argument p0 together with an index, both passed through
 * unchanged. initialize and terminate are extra public methods that only forward to the proxy's
 * symbol initialize and terminate calls.
 */
package com.tencent.qqpinyin.skin.ime;

import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.CandidateList;

public final class SymbolProcessor implements CandidateList
{
    private IMProxy proxy;
    public SymbolProcessor()
    {
        proxy = IMProxy.GetInstance();
    }
    
    @Override
    public final int getIntAt(int index)
    {
        return proxy.IMSymbolProcessGetCateNameLen(index);
    }
    
    @Override
    public final String getStringAt(int index)
    {
        return proxy.IMSymbolProcessGetCateNamePtr(index);
    }

    @Override
    public final int getIntPair(int p0, int index)
    {
        return proxy.IMSymbolProcessGetCateSymbolLenByWin(p0, index);
    }

    @Override
    public final String getStringPair(int p0, int index)
    {
        return proxy.IMSymbolProcessGetCateSymbolPtrByWin(p0, index);
    }
    
    @Override
    public final int getLengthAt(int index)
    {
        return proxy.IMSymbolProcessGetCateSymbolTotal(index);
    }
    
    /**
     * Adds content to the category given by type and returns the proxy's result.
     */
    @Override
    public final boolean putString(int type, String content)
    {
        return proxy.IMSymbolProcessAddCateSymbol(type, content);
    }
    
    @Override
    public final int getSize()
    {
        return proxy.IMSymbolProcessGetCateTotal();
    }

    public final boolean initialize()
    {
        return proxy.IMSymbolProcessInitialize();
    }
    
    public final void terminate()
    {
        proxy.IMSymbolProcessTerminate();
    }
    
    // 针对emoji表情，根据emoji key值读取emoji的描述
    @Override
    public final String getStringByKey(String key)
    {
        return proxy.getEmojiDesc(key);
    }
    
    // 根据注音的编码读取对应的汉字值
    @Override
    public final String getStringByName(String key)
    {
        return proxy.getPhoneticValue(key);
    }
}
