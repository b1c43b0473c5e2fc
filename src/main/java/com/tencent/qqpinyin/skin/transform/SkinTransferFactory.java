/*
 * Creates a new transfer object for the given parameter on each call; the private constructor
 * limits the class to static use.
 */
package com.tencent.qqpinyin.skin.transform;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public final class SkinTransferFactory {
    private SkinTransferFactory() {}
    
    public static IQSTransfer getTransfer(IQSParam param) {
        return new SogouSkinTransfer(param);
    }
}
