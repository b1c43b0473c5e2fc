/*
 * Contract for importing a downloaded dictionary file and returning an integer result code.
 */
package com.tencent.qqpinyin.catedict;

import com.tencent.qqpinyin.dict.DictCatalog;

public interface DictAnalyCallback{
    /**
     * 处理词库分析处理
     * @param item
     * @param dictFullFileName
     */
    public int handleDictAnaly(DictCatalog item,String dictFullFileName, String dictSrcName);
}
