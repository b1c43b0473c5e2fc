/*
 * Static wrappers around android.util.Log debug, info and error; each returns without logging
 * while the constant mOutput is false.
 */
package com.tencent.qqpinyin.util;

import android.util.Log;

public class Syslog 
{
	
	private static final boolean mOutput = false;
	

	private static final boolean mFileOut = false;
	public static void debug( String title, String log)
	{
		if ( !mOutput)
			return;
		Log.d( title, log);

	}
	
	public static void info( String title, String log)
	{
		if ( !mOutput)
			return;
		Log.i( title, log);

	}
	public static void error( String title, String log)
	{
		if ( !mOutput)
			return;
		Log.e( title, log);
	}
	
}
