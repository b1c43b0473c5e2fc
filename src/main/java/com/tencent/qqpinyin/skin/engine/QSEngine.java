/*
 * Wraps the native input engine proxy behind the IQSEngine interface, forwarding key, handwriting,
 * candidate, option and dictionary calls. Wherever the proxy takes a context it is given the one
 * static IMContext, so every instance shares that context. Construction runs init, which loads the
 * dictionaries, maps two raw resources into native code and, on success, forces some option fields
 * through setOption before activating input method 3. If init fails, the constructor terminates
 * the proxy and rethrows a checked Exception unchecked, so callers never receive a half-built
 * engine.
 */
package com.tencent.qqpinyin.skin.engine;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dict.DictManager;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMDictInfo;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;

public class QSEngine implements IQSEngine {
	/**
	 * Static, so the context is created once at class load and shared by all instances and by
	 * every method here that hands a context to the proxy.
	 */
	public static IMContext sIMContext = new IMContext();
	private IMProxy mIMProxy;
	
	public QSEngine() {
		mIMProxy = IMProxy.GetInstance();
		
		if (!init()) {
			mIMProxy.IMTerminate();
			// sneakyThrow's type parameter is inferred as RuntimeException, so the checked
			// Exception escapes without a throws clause; the throw keyword only satisfies the
			// compiler, since sneakyThrow never returns.
			throw QSEngine.<RuntimeException>sneakyThrow(new Exception("engine init error"));
		}		
	}
		
	@Override
	public int GetInputData(int flag) {
		return mIMProxy.IMGetInputData(flag);
	}

	@Override
	public int SetInputData(int flag) {
		return mIMProxy.IMSetInputData(flag, sIMContext);
	}

	@Override
	public boolean candGetCacheItem(int InputMode, int nPageNo,
			IMCandItem pCandItem) {
		// A null item returns false without reaching the proxy; candGetCacheItemEx below does the
		// same.
		if(null == pCandItem)
			return false;
		return mIMProxy.IMGetCacheItem(InputMode, nPageNo, pCandItem);
	}	

	@Override
	public boolean candGetCacheItemEx(int InputMode, int nPageNo,
			IMCandItem pCandItem) {
		if(null == pCandItem)
			return false;
		return mIMProxy.IMGetCacheItemEx(InputMode, nPageNo, pCandItem);
	}

	@Override
	public int candGetCacheTotal(int inputMode) {
		return mIMProxy.IMGetCacheTotal(inputMode);
	}	

	@Override
	public int candGetNextItem(int InputMode, IMCandItem pCandItem) {
		return mIMProxy.IMCandNextItem(InputMode, pCandItem);
	}

	@Override
	public int candGetPrevItem(int InputMode) {
		return mIMProxy.IMCandPrevitem(InputMode);
	}

	@Override
	public boolean candIsLastItem(int InputMode) {	
		return mIMProxy.IMCandIsLastItem(InputMode);
	}
	
	@Override
	public boolean candSeekToBegin(int InputMode) {
		return mIMProxy.IMCandSeekToBegin(InputMode);
	}

	@Override
	public long eventHandler(int nMessage, int nKeyValue, int nKeyData,
			int nDataLen, int InputState) {
		return mIMProxy.IMEventHandler(nMessage, nKeyValue, nKeyData, nDataLen, sIMContext, InputState);
	}

	@Override
	public String getActionBuffer() {
		return mIMProxy.IMGetActionBuffer();
	}

	@Override
	public int getActiveInputMethod() {
		return mIMProxy.IMGetActiveInputMethod();
	}

	@Override
	public IMContext getIMContext() {
		if(null == sIMContext)
			return null;
		return sIMContext;
	}
	
	@Override
	public IMOption getOption() {
		// A new IMOption is handed to IMGetOption on each call, so the caller gets its own object
		// to change and pass back to setOption.
		IMOption option = new IMOption();
		mIMProxy.IMGetOption(option);
		return option;
	}
	
	@Override
	public int handWritingEventHandler(char[] pHandWriting) {
		return mIMProxy.IMHandWritingEventHandler(pHandWriting,	sIMContext);
	}

	@Override
	public boolean init() {	
		IMDictInfo[] dictInfo = DictManager.getEngineDictList();
		int[] dictMapInfo = DictManager.getEngineList();
		byte[][] sysTemDictData = DictManager.getInstance().getSysDictData();
		// The non-short-circuit &= runs all three steps even after an earlier one fails; eTag
		// stays true only if each of them succeeds.
		boolean eTag = true;
		
        eTag &= IMProxy.GetInstance().IMInitialize_By_Stream(dictInfo,
                dictMapInfo, sysTemDictData, null, null);
        eTag &= DictManager.getInstance().MapDictToNative(16842753, 
        		R.raw.engine_ctype, -1);
        eTag &= DictManager.getInstance().MapDictToNative(16973826, 
        		R.raw.engine_english, -1);
		if(eTag)
		{
			// Starts from the engine's current options, so setOption changes only the fields it
			// forces and keeps the rest.
			IMOption imop = new IMOption();
			mIMProxy.IMGetOption(imop);
			setOption(imop);// 设置引擎参数
			mIMProxy.IMSetActiveInputMethod(3, sIMContext);
		}
		else
		{
			IMProxy.GetInstance().IMTerminate();
		}
		
		return eTag;
	}	
	
	@Override
	public boolean isRequiredEvent(int nMessage, int nKeyValue, int nKeyData,
			int nDataLen) {	
		return mIMProxy.IMIsRequiredEvent(nMessage, nKeyValue, nKeyData, nDataLen);
	}

	@Override
	public long reset() {	
		mIMProxy.IMReset(sIMContext);
		// Always returns 0, whatever IMReset does.
		return 0;
	}

	@Override
	public boolean saveUserDictToFile(String FilePath, int nMetaDataID) {
		return mIMProxy.IMSaveDictToFile(FilePath, nMetaDataID);
	}

	@Override
	public int setActiveInputMethod(int nInputMethod) {
		return mIMProxy.IMSetActiveInputMethod(nInputMethod, sIMContext);
	}

	@Override
	public boolean setKeyBoardParam(int[] pKeyBoardParam) {		
		return mIMProxy.IMSetKeyBoardParam(pKeyBoardParam);
	}
	
	/**
	 * 输入法设置入口
	 * */
	@Override
	public boolean setOption(IMOption imop) {
	    // This long literal has bits 31 through 63 set, so the OR sets all 33 of those bits, not
	    // just bit 31. The caller's object itself is modified before it is sent to the proxy.
	    imop.mFlag |=  0xffffffff80000000l;//始终打开极点笔的连续修改
	    imop.mFlag |= 0x00000080l;//始终打开自定义短语
        imop.mFlagEx&=  ~0x00000010l;
        imop.mCommitStyle=  0l;
       imop.mHanPhraseMaxLen=20;

		return mIMProxy.IMSetOption(imop);
	}

	@Override
	public void terminate() {
		mIMProxy.IMTerminate();
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original Throwable is thrown unchanged while the
		// compiler sees only T.
		throw (T) thrown;
	}
}
