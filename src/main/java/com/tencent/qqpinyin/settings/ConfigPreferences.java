/*
 * Keeps an in-memory map of one SharedPreferences file. Getters read only that map, and setters
 * update it and queue a write in a shared editor only when the value changes. commit writes the
 * editor and broadcasts an intent whose action names the file. Each instance listens for that
 * action and reloads from disk when the intent carries another process's pid; reload fills the map
 * and editor, so the constructor calls it first.
 */
package com.tencent.qqpinyin.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.tencent.qqpinyin.QQPYInputMethodApplication;

import java.util.Map;

public class ConfigPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final String className = ConfigPreferences.class.getName();
	private int prefsNameResId = -1;
	private int prefsMode = Context.MODE_MULTI_PROCESS;

	private SharedPreferences.Editor editor = null;
	private Context context = null;
	private SharedPreferences prefs = null;
	private Map<String, Object> cache = null;

	private String changePrefix = "com.tencent.qqpinyin.config_change_";

	private String changeAction = null;

	private boolean dirty = false;

	public ConfigPreferences(int prefsNameResId) {
		this.context = QQPYInputMethodApplication.getContext();

		this.prefsNameResId = prefsNameResId;
		this.prefsMode = Context.MODE_MULTI_PROCESS;
		// Appending the resolved file name gives each preferences file its own action, so
		// instances for other files ignore these broadcasts.
		this.changeAction = changePrefix + context.getResources().getString(this.prefsNameResId);
		reload(false);

		IntentFilter filter = new IntentFilter();
		filter.addAction(changeAction);
		// changeReceiver is a field initializer, so it is already built when the constructor body
		// registers it.
		context.registerReceiver(changeReceiver, filter);
	}

	public final void reload(boolean notify) {
		this.prefs = context.getSharedPreferences(context.getResources().getString(prefsNameResId), prefsMode);
		// A new editor replaces the old one and dirty is reset, so edits not yet committed are
		// dropped.
		this.editor = this.prefs.edit();

		dirty = false;

		if (this.cache != null) {
			this.cache.clear();
		}
		this.cache = (Map<String, Object>) prefs.getAll();

		// The constructor and the receiver pass false; passing true from the receiver would make
		// processes keep reloading and rebroadcasting to each other.
		if (notify) {
			broadcastChange();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * Returns false only when the key already held an equal value; Integer 3 and Long 3 are not
	 * equal, so a change of type still counts as a change.
	 */
	private boolean putCached(String key, Object value) {
		boolean isDirty = true;
		Object old = cache.put(key, value);
		if (null != old && old.equals(value)) {
			isDirty = false;
		} else {
			dirty = true;
		}
		return isDirty;
	}

	public final void setBoolean(String key, boolean value) {
		if (putCached(key, value)) editor = editor.putBoolean(key, value);
	}

	public final void setFloat(String key, float value) {
		if (putCached(key, value)) editor = editor.putFloat(key, value);
	}

	public final void setInt(String key, int value) {
		if (putCached(key, value)) editor = editor.putInt(key, value);
	}

	public final void setLong(String key, long value) {
		if (putCached(key, value)) editor = editor.putLong(key, value);
	}

	public final void setString(String key, String value) {
		if (putCached(key, value)) editor = editor.putString(key, value);
	}

	public final void remove(String key) {
		editor = editor.remove(key);
		cache.remove(key);
		dirty = true;
	}

	public final boolean contains(String key) {
		return cache.containsKey(key);
	}

	public final boolean commit() {
		boolean success = false;
		if (dirty && null != editor) {
			success = editor.commit();
			// On failure dirty stays true, so the next commit writes the same edits again.
			if (success) {
				dirty = false;
				broadcastChange();
			}
		}
		return success;
	}

	private void broadcastChange() {
		final Intent intent = new Intent();
		intent.setAction(changeAction);
		intent.putExtra("broadcastPid", android.os.Process.myPid());

		context.sendBroadcast(intent);
	}

	/**
	 * dirty is forced so that commit writes and broadcasts even when the map was already empty.
	 */
	public final boolean clear() {
		boolean success = false;
		if (null != editor) {
			editor.clear();
			cache.clear();
			dirty = true;
			success = commit();
		}

		return success;
	}

	/**
	 * Get boolean type data
	 * 
	 * @param key
	 * @param defValue
	 * @return if the data not exist , return the defValue
	 */
	public final boolean getBoolean(String key, boolean defValue) {
		// A value of another type under this key throws ClassCastException.
		Boolean val = (Boolean) cache.get(key);
		if (null != val) {
			defValue = val;
		}
		return defValue;
	}

	/**
	 * Get float type data
	 * 
	 * @param key
	 * @param defValue
	 * @return if the data not exist , return the defValue
	 */
	public final float getFloat(String key, float defValue) {
		Object val = cache.get(key);
		if (null != val) {
			// Any stored Number converts, so an int saved as 7 reads as 7.0f; a non-numeric value
			// throws ClassCastException.
			defValue = ((Number) val).floatValue();
		}
		return defValue;
	}

	/**
	 * Get int type data
	 * 
	 * @param key
	 * @param defValue
	 * @return if the data not exist , return the defValue
	 */
	public final int getInt(String key, int defValue) {
		Object val = cache.get(key);
		if (null != val) {
			defValue = ((Number) val).intValue();
		}
		return defValue;
	}

	/**
	 * Get long type data
	 * 
	 * @param key
	 * @param defValue
	 * @return if the data not exist , return the defValue
	 */
	public final long getLong(String key, long defValue) {
		Object val = cache.get(key);
		if (null != val) {
			defValue = ((Number) val).longValue();
		}
		return defValue;
	}

	/**
	 * Get String type data
	 * 
	 * @param key
	 * @param defValue
	 * @return if the data not exist , return the defValue
	 */
	public final String getString(String key, String defValue) {
		String val = (String) cache.get(key);
		if (null != val) {
			defValue = val;
		}
		return defValue;
	}

	public final Object getObject(String key) {
		return cache.get(key);
	}

	// reloads the preferences when another process has changed them
	private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts from this process are ignored, including ones sent by other instances
			// here.
			final int pid = intent.getIntExtra("broadcastPid", 0);
			if (android.os.Process.myPid() != pid) {
				reload(false);
			}
		}
	};
}
