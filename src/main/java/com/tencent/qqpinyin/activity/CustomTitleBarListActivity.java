/*
 * Base list screen that applies the light theme and starts a home-key watcher whose callbacks do
 * nothing. It also listens for input method changes and finishes itself once this app is no longer
 * the default input method. Both are set up in onCreate and torn down in onDestroy.
 */
package com.tencent.qqpinyin.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.qqpinyin.util.AppPackageUtil;

public class CustomTitleBarListActivity extends ListActivity {
	private BroadcastReceiver inputMethodReceiver;
	private HomeKeyWatcher homeKeyWatcher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_Light);
		initHomeKeyWatcher();
		registerInputMethodReceiver();
	}

	/**
	 * Both callbacks are empty, so home presses trigger no action here; the watcher starts right
	 * away.
	 */
	private void initHomeKeyWatcher() {
		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener(){  
			@Override  
			public void onHomePressed() {  
			}  

			@Override  
			public void onHomeLongPressed() {  
			}  
		});  
		homeKeyWatcher.startWatch();
	}
	
	private void registerInputMethodReceiver() {
		// Kept in a final local so the anonymous receiver can compare against it.
		final String INPUT_METHOD_CHANGED = Intent.ACTION_INPUT_METHOD_CHANGED;
		IntentFilter filter = new IntentFilter(INPUT_METHOD_CHANGED);
		this.inputMethodReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (INPUT_METHOD_CHANGED.equals(intent.getAction())) {
					// close the activity once this app is no longer the current input method
					if (!AppPackageUtil.isDefaultInputMethod(context)) {
						finish();
					}
				}
			}
		};
		registerReceiver(inputMethodReceiver, filter);
	}

	private void unregisterInputMethodReceiver() {
		// Null-checked because the receiver only exists once onCreate has registered it.
		if (inputMethodReceiver != null)
			unregisterReceiver(inputMethodReceiver);
	}
	
	@Override
	protected void onDestroy() {
		unregisterInputMethodReceiver();
		if(homeKeyWatcher != null && homeKeyWatcher.isWatching()){
			homeKeyWatcher.stopWatch(); 
		}
		super.onDestroy();
	}
}
