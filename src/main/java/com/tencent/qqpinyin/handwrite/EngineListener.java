/*
 * Callback that the engine invokes when a listener is set and after initialisation.
 */
package com.tencent.qqpinyin.handwrite;

public abstract interface EngineListener {
	public abstract void onEngineReady();
}
