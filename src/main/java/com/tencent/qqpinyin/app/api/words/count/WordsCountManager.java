package com.tencent.qqpinyin.app.api.words.count;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqpinyin.account.LoginManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The number of words typed today, kept per day in a preferences file, and the upload of that
 * count to the user's account, at most once every ten minutes unless forced.
 */
public class WordsCountManager {

    private static final String PREFS = "words_count";
    private static final String KEY_DAY_PREFIX = "today_";
    private static final String KEY_LAST_SYNC = "last_sync";
    private static final long SYNC_INTERVAL_MS = 10 * 60 * 1000L;

    private static WordsCountManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private WordsCountManager(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized WordsCountManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WordsCountManager(context);
        }
        return sInstance;
    }

    private static String todayKey() {
        return KEY_DAY_PREFIX + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Words typed today; a new day starts again from 0. */
    public int getToadayWordsCount() {
        return mPrefs.getInt(todayKey(), 0);
    }

    /** Uploads today's count in the background, unless the last upload was less than ten minutes ago. */
    public void syncWordsCount(boolean force) {
        long now = System.currentTimeMillis();
        long last = mPrefs.getLong(KEY_LAST_SYNC, 0);
        if (!force && now - last >= 0 && now - last < SYNC_INTERVAL_MS) {
            return;
        }
        mPrefs.edit().putLong(KEY_LAST_SYNC, now).apply();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance(mContext).syncCommitWords();
            }
        }, "words-count-sync").start();
    }
}
