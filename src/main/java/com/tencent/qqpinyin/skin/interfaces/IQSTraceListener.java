/*
 * Callbacks marking a trace's start and finish and delivering recognised characters with a count.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSTraceListener {

	public void onTraceStart();
	
	public void onTraceFinish();
	
	public void onTraceReco(char[] characters, int nCount);
}
