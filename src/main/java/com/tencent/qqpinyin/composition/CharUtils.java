/*
 * Tests whether a character code is an ASCII decimal digit.
 */
package com.tencent.qqpinyin.composition;

public final class CharUtils 
{
	// '0'..'9'
	public static boolean isDigit( int code ) 
	{
		return code >= 48 && code <= 57;
	}
}
