/*
 * Serves PreferenceStore queries from the IMProxy singleton's symbol-processing calls, one proxy
 * call per method, with no state besides the proxy. The interface names do not match what is
 * returned: getCount gives the category total, getIntValue and getStringAt give a category name's
 * length and text, getIntAt gives a category's symbol total, the two integer-pair OrDefault
 * methods give a symbol's length and text, and trySetValue adds a symbol to a category.
 * initSymbols and terminateSymbols wrap the proxy's initialize and terminate calls for that
 * processing.
 */
package com.tencent.qqpinyin.skin.engine;

import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.PreferenceStore;
import com.tencent.qqpinyin.skin.platform.DefaultSkinComponents;

public class SymbolProcessor implements PreferenceStore
{
    private IMProxy proxy;

    public SymbolProcessor(DefaultSkinComponents sc)
    {
        this.proxy = IMProxy.GetInstance();
    }

    @Override
    public int getIntValue(int paramInt) {
        return this.proxy.IMSymbolProcessGetCateNameLen(paramInt);
    }

    @Override
    public String getStringAt(int paramInt) {
        return this.proxy.IMSymbolProcessGetCateNamePtr(paramInt);
    }

    @Override
    public int getIntValueOrDefault(int paramInt1, int paramInt2) {
        return this.proxy.IMSymbolProcessGetCateSymbolLenByWin(paramInt1, paramInt2);
    }

    @Override
    public String getStringAtOrDefault(int paramInt1, int paramInt2) {
        return this.proxy.IMSymbolProcessGetCateSymbolPtrByWin(paramInt1, paramInt2);
    }

    @Override
    public int getIntAt(int paramInt) {
        return this.proxy.IMSymbolProcessGetCateSymbolTotal(paramInt);
    }

    @Override
    public boolean trySetValue(int paramInt, String paramString) {
        return this.proxy.IMSymbolProcessAddCateSymbol(paramInt, paramString);
    }

    @Override
    public int getCount() {
        return this.proxy.IMSymbolProcessGetCateTotal();
    }

    public boolean initSymbols()
    {
        return this.proxy.IMSymbolProcessInitialize();
    }

    public void terminateSymbols() {
        this.proxy.IMSymbolProcessTerminate();
    }

    @Override
    public String getStringValue(String paramString)
    {
        // Returns the proxy's emoji description for the string, while getStringOrDefault below
        // returns its phonetic value.
        return this.proxy.getEmojiDesc(paramString);
    }

    @Override
    public String getStringOrDefault(String paramString) {
        return this.proxy.getPhoneticValue(paramString);
    }
}
