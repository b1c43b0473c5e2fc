/*
 * Declares the input engine contract. It covers the init and terminate lifecycle and message
 * handling through eventHandler and isRequiredEvent. It also covers options, saving the user
 * dictionary, switching the active input method and handwriting input. The cand methods walk a
 * cache of candidate items and fill them into IMCandItem objects.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;

/**
 * 引擎抽象能力
 *
 */
public interface IQSEngine {

	public abstract boolean init();

	public abstract void terminate();

	public abstract boolean setKeyBoardParam(int[] bufferPara);

	/**
	 * The lParam value is passed as two ints, low and high, while isRequiredEvent takes it as a
	 * single int.
	 */
	public abstract long eventHandler(int nMsg, int wParam, int lParamL, int lParamH, int idEngine);

	public abstract long reset();

	public abstract boolean saveUserDictToFile(String szPathIn, int nTypeIn);

	public abstract boolean setOption(final IMOption moption);

	public abstract IMOption getOption();

	public abstract boolean isRequiredEvent(int nMsg, int wParam, int lParam, int idEngine);

	public abstract IMContext getIMContext();

	public abstract int GetInputData(int nId);

	public abstract int SetInputData(int nId);

	public abstract int candGetCacheTotal(int moffsetIn);

	/**
	 * candGetCacheItem and candGetCacheItemEx share one signature: offset, total and the item to
	 * fill.
	 */
	public abstract boolean candGetCacheItem(int moffsetIn, int nTotal, IMCandItem pImCandItem);

	public abstract boolean candGetCacheItemEx(int moffsetIn, int nTotal, IMCandItem pImCandItem);

	public abstract int candGetNextItem(int moffsetIn, IMCandItem pImCandItem);

	public abstract int candGetPrevItem(int moffset);

	public abstract boolean candSeekToBegin(int nMode);

	public abstract String getActionBuffer();

	public abstract boolean candIsLastItem(int moffset);

	public abstract int getActiveInputMethod();

	public abstract int setActiveInputMethod(int id);

	public abstract int handWritingEventHandler(char[] handWritingBuffer);

}
