/*
 * One method: update a named dictionary from a file, returning int.
 */
package com.tencent.qqpinyin.catedict;

/**
 * 词库更新接口定义
 */
public interface DictUpdater {
	public abstract int update(String dictname, String file);
}
