/*
 * Declares five callback getters; each returns a plain Object, so callers must cast the result to
 * the type they expect.
 */
package com.tencent.qqpinyin.skin.interfaces;

/**
 * 
 * 回调接口
 * 
 */
public interface IQSCallback {

	public abstract Object getpfnGetWindowWidth();

	public abstract Object getpfnIsPaintAbleString();

	public abstract Object getpfnGetItemWidth();

	public abstract Object getpfnVKToEK();

	public abstract Object getpfnVKToOp();

}
