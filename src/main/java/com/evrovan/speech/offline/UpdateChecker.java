/*
 * Process-wide singleton that reports whether more than three days have passed since a timestamp
 * stored in the default shared preferences.
 */
package com.evrovan.speech.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class UpdateChecker {
		
	/**
	 * Created once; the Context from the first getInstance call is kept and later arguments are
	 * ignored.
	 */
	private static UpdateChecker instance = null;
	
	/**
	 * 3*24*3600*1000 = 259,200,000 ms, within int range before widening to long.
	 */
	private final long updateIntervalMs = 3 * 24 * 3600 * 1000; // 3 days
	
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	private UpdateChecker(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.editor = this.prefs.edit();
	}
	
	
	public static synchronized UpdateChecker getInstance(Context context) {
		if (UpdateChecker.instance == null) {
			UpdateChecker.instance = new UpdateChecker(context);
		}
		return UpdateChecker.instance;
	}
	
	public boolean isUpdateDue() {
		long systemTime = System.currentTimeMillis();
		// A missing key reads as 0, so the difference is the full epoch time and an update is
		// reported due.
		long lastSavedTime = this.prefs.getLong("pref_key_last_update_time", 0);
		
		if ((systemTime - lastSavedTime) > this.updateIntervalMs) {
			return true;
		} else {
			return false;
		}
	}
	
}
