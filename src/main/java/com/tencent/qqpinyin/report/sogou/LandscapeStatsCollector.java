/*
 * Counts text values seen while the device is in landscape orientation, keyed by the part of the
 * text after its last dot. The single instance lives in a holder class, which the JVM initialises
 * once, on the first getInstance call. The uploader reads the map through getStats and empties it
 * with clear.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class LandscapeStatsCollector {

	public static LandscapeStatsCollector getInstance() {
		return Holder.INSTANCE;
	}

	private Map<String, StatEntry> stats = new HashMap<String, StatEntry>();

	private LandscapeStatsCollector() {
	}

	public final void recordLandscape(Context context, String text) {
		if (TextUtils.isEmpty(text))
			return;
		if (context == null)
			return;
		int landscapeOrientation = Configuration.ORIENTATION_LANDSCAPE;
		// Portrait or undefined orientation records nothing.
		if (landscapeOrientation != context.getResources().getConfiguration().orientation) {
			return;
		}
		String id = "";
		try {
			// For example, "a.b.Key" gives the id "Key". Text with no dot, or text ending in a dot
			// (an empty suffix), is not counted.
			if (text.lastIndexOf(".") != -1) {
				id = text.substring(text.lastIndexOf(".") + 1);
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			id = "";
		}
		if (TextUtils.isEmpty(id))
			return;
		if (stats != null) {
			if (stats.containsKey(id)) {
				StatEntry statentry = stats.get(id);
				statentry.count = statentry.count + 1;
				stats.put(id, statentry);
			} else {
				StatEntry statentry = new StatEntry();
				statentry.id = id;
				// The name is the full text from the first call. A later text with the same
				// suffix, such as "x.Key", only raises the count.
				statentry.name = text;
				statentry.count = 1;
				stats.put(id, statentry);
			}
		}
	}

	public final void clear() {
		stats.clear();
	}

	public final Map<String, StatEntry> getStats() {
		return stats;
	}

	static final class Holder {
		static final LandscapeStatsCollector INSTANCE = new LandscapeStatsCollector();
	}
}
