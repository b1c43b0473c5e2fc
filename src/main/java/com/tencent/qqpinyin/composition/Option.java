/*
 * Pairs an integer value with an enabled flag, both starting cleared.
 */
package com.tencent.qqpinyin.composition;

public final class Option 
{
	public int value;
	public boolean enabled;

	public Option()
	{
		value = 0;
		enabled = false;
	}
}
