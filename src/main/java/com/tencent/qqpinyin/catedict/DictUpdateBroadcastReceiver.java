/*
 * Defines a broadcast receiver that takes no action on any intent delivered to it.
 */
package com.tencent.qqpinyin.catedict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DictUpdateBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Returns at once without reading the context or the intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
