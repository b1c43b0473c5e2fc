/*
 * Plain holder for screen width, height, orientation state and device screen type.
 */
package com.tencent.qqpinyin.client;

public class ConfigContext
{
	public int	mScreenWidth;			//  屏幕宽度
	public int	mScreenHeight;			//  屏幕高度
	public int	mScreenState;			//  屏幕切换状态，横屏、竖屏
	public int  mDeviceScreenType;
}
