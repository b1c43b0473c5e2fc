/*
 * Declares one input-method session. Candidates are set, counted and selected by page and index
 * with an IMCandItem. Keys are checked, mapped, encoded into a long and processed. An IMOption can
 * be set and read, along with the IMContext, status and timestamp.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;

import java.util.List;

public interface ImeSession {
	public int setCandidates(List<CharSequence> cands);
	public int getCandidateCount(int idx);
	public boolean selectCandidate(int pageIdx, int idx, IMCandItem item);
	public boolean processKey(int keyCode, int state, int len, int record);
	public long encodeKey(int keyCode, int state, int prevKey, int unicode, int stateValue);
	public boolean setOption(IMOption o);
	public IMOption getOption();
	public boolean isKeyAllowed(int keyCode);
	public int getKeyValue(int keyCode);
	public long getTimestamp();
	public int getStatus();
	public IMContext getContext();
	public void reset();
}
