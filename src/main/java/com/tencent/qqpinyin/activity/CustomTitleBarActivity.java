/*
 * Base activity that applies the light device-default theme after the base class's onCreate has
 * run.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;

import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

public class CustomTitleBarActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_Light);
	}
}
