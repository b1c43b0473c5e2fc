/*
 * Declares one callback reporting an item's status and data by sid.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

public interface ItemUpdateListener {

	void onItemUpdated(String sid, int status, String data);
}
