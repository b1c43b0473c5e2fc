/*
 * Callback receiving recognized string lists with a finish flag and count, plus clear
 * notifications.
 */
package com.tencent.qqpinyin.handwrite;

import java.util.List;

public abstract interface ResultListener {
	public abstract void onResult(List<String> list, boolean finish, int count);

	public abstract void onCleared();
}
