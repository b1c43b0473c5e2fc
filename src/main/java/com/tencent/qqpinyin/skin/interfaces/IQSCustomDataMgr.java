/*
 * Declares lookup of custom data objects by name, with init and terminate.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSCustomDataMgr extends IQSSerialize {
	public abstract void init();

	public abstract void terminate();

	public abstract IQSCustomData getCustomDataByName(String szName);

}
