/*
 * Holds the hover state shared by three hover listeners and gives out one instance of each kind to
 * attach to views. The utility listener and DwellClickTask read and write view, exitView, timer,
 * timeSet and timeRepeatSet directly, so these package-private fields are how they coordinate.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;

import java.util.Timer;

public class ViewAccessibilityProvider
{
    Context mContext;
	private AccessibilityManager mAccessibilityManager;
	IQSParam mParams;
	View view;
	
	/**
	 * These are only defaults, in milliseconds. The utility listener replaces both from the
	 * accessibility manager before each timer starts.
	 */
	int timeSet = 1500;
	int timeRepeatSet = 80;
	
	public ViewAccessibilityProvider(Context context, AccessibilityManager accessibilityManager, IQSParam params)
	{
		mContext = context;
		mAccessibilityManager = accessibilityManager;
		mParams = params;
	}
	
	public void uninstall()
	{
		
	}
	
	private View.OnHoverListener hwOnHoverListener = new HwHoverListener(this);
	
	public void setHwOnHoverListener(View v) {
		v.setOnHoverListener(hwOnHoverListener);
	}
	
	private View.OnHoverListener mUtilityOnHoverListener = new UtilityHoverListener(this);

	public void setUtilityOnHoverListener(View v) {
		v.setOnHoverListener(mUtilityOnHoverListener);
	}
	
	private View.OnHoverListener voiceOnHoverListener = new VoiceHoverListener(this);

	public void setVoiceOnHoverListener(View v) {
		v.setOnHoverListener(voiceOnHoverListener);
	}
	
	Timer timer = null;
	View exitView = null;

}
