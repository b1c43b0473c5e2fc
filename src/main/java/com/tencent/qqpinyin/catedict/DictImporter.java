package com.tencent.qqpinyin.catedict;

import com.tencent.qqpinyin.settings.LexiconNode;

/**
 * 接口： 词库导入者
 *
 */
public interface DictImporter {
    
    /**
     * 导入词库数据
     * 
     * @param dictInfo 词库node， 词库的名称和id 
     * @param dictPath 词库的路径
     * @param catalog  词库的类别
     */
    public int importDict(LexiconNode dictInfo, String dictPath, String catalog);
}
