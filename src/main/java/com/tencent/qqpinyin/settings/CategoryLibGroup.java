package com.tencent.qqpinyin.settings;

import android.preference.Preference;

/**
 * The preference row shown for one installed category dictionary on the dictionary manager
 * screen; its key and title identify the dictionary.
 */
public class CategoryLibGroup {
	public Preference dictInfoPre;
}
