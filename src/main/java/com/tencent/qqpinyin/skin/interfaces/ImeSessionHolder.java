/*
 * Hands out ImeSession objects, either the current one or one chosen by index and id, and keeps an
 * active flag and a count.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface ImeSessionHolder {
	
	public ImeSession getSession();
	public ImeSession getSessionAt(int index, int id);
	public void setSessionActive(boolean active);
	public boolean isSessionActive();
	public int getSessionCount();
	public int getSessionId();

}
