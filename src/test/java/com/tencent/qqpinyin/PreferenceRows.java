/*
 * Clicks the preference row whose key is the given string resource through the screen's list,
 * idles the main looper so the click's work runs, and returns that row; no match fails with an
 * AssertionError.
 */
package com.tencent.qqpinyin;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.robolectric.shadows.ShadowLooper;

/** Clicks a settings screen's row the way a tap on its list does. */
public final class PreferenceRows {

    private PreferenceRows() {
    }

    public static Preference click(PreferenceActivity activity, int keyId) {
        String key = activity.getString(keyId);
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not Preference, or that have another key, are skipped; the first match
            // wins.
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return (Preference) row;
            }
        }
        throw new AssertionError("no row " + key);
    }
}
