/*
 * Counts words committed per calendar day, keeping at most seven days in an inner counter, and
 * uploads them from time to time. The counts are stored in statis.log in the app data directory as
 * encoded "date count" pairs. loadFromFile and saveToFile move data between that file and the
 * counter, and saveIfDirty writes only after addTodayCount has run. sync checks privacy consent,
 * connectivity, today's count and the stored interval before handing the upload to a background
 * task. On success, the counts and the file are wiped, and the upload time and interval are saved
 * to settings.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.stats.ResultCode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ByteCodec;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordStatistics {
    /**
     * Created on the first getInstance call.
     */
    private static WordStatistics instance;
    /**
     * Separates a date from its count, and one pair from the next, in the file format.
     */
    private final String separator = " ";
    private WordCounter wordCounter = new WordCounter();
    /**
     * Set by addTodayCount and cleared by saveIfDirty just before writing.
     */
    private Boolean dirty = false;
    /**
     * Wall-clock milliseconds of the last finished sync attempt; shouldSync compares it against
     * syncIntervalSeconds.
     */
    private long lastSyncTime = 0;
    private long syncIntervalSeconds = 0;
    /**
     * Set before a background upload is submitted and cleared when it returns, so sync calls in
     * the meantime are skipped.
     */
    private Boolean syncing = false;

    public static WordStatistics getInstance() {
        if (instance == null) instance = new WordStatistics();
        return instance;
    }

    /**
     * Restores the last upload time and interval from settings, so the throttle carries over
     * across restarts.
     */
    private WordStatistics() {
        lastSyncTime = SettingsManager.getInstance().getStatisticWordsUploadTime();
        syncIntervalSeconds = SettingsManager.getInstance().getWordsSyncInterval();
    }

    /**
     * Adds to today's bucket and posts a ResultCode with the added count on the default EventBus.
     * The file is written only later, by saveIfDirty or saveToFile.
     */
    public void addTodayCount(Integer count) {
        dirty = true;
        wordCounter.add(getTodayDate(), count);
        EventBus.getDefault().post(new ResultCode(count));
    }

    /**
     * Returns 0 when nothing has been counted today.
     */
    public int getTodayCount() {
        return wordCounter.get(getTodayDate());
    }

    /**
     * Returns early and keeps the in-memory counts when the file is missing or empty; otherwise
     * the counts are cleared and replaced by the file's contents.
     */
    public void loadFromFile() {
        String resultString = "";
        String path = FileUtils.getAppDataDir(QQPYInputMethodApplication.getApplictionContext());
        String filePath = path + "/statis.log";
        if (!FileUtils.existsNonEmpty(filePath)) return;

        wordCounter.clear();
        byte[] buf = FileUtils.readFileBytes(filePath);
        if (buf != null) {
            try {
                if (buf.length > 0) {
                    // The file holds "date count" pairs separated by spaces
                    resultString = EncodingUtils.getString(ByteCodec.decode(buf), "UTF-8");
                    // The trailing separator written by saveToFile yields no extra token, because
                    // split drops trailing empty strings: "d1 4 d2 9 " gives four tokens, that is,
                    // two pairs.
                    String[] countsrr = resultString.split(separator);
                    int len = countsrr.length;
                    // An odd token count loads nothing, which leaves the counter empty after the
                    // earlier clear.
                    if (len > 0 && len % 2 == 0) {
                        for (int i = 0; i < len; i += 2) {
                            // add merges repeated dates and drops the oldest date once seven are
                            // held.
                            wordCounter.add(countsrr[i], Integer.valueOf(countsrr[i + 1]));
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Any parse or decode failure discards what was loaded so far, so no half-filled
                // counter remains.
                wordCounter.clear();
            } catch (Exception e2) {
                e2.printStackTrace();
                wordCounter.clear();
            } catch (OutOfMemoryError memErr) {
                memErr.printStackTrace();
                wordCounter.clear();
            }
        }
    }

    /**
     * The flag is cleared before writing, so a failed write is not retried by the next call.
     */
    public void saveIfDirty() {
        if (dirty) {
            dirty = false;
            saveToFile();
        }
    }

    /**
     * Writes nothing when the counter is empty, so an old file stays. Otherwise the existing file
     * is deleted and replaced by the encoded pairs.
     */
    public void saveToFile() {
        String path = FileUtils.getAppDataDir(QQPYInputMethodApplication.getApplictionContext());

        Map<String, Integer> map = wordCounter.getMap();
        if (map != null && map.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Integer> e : map.entrySet()) {
                // Example: counts A=4 and B=9 become "A 4 B 9 " in map iteration order, with each
                // value followed by a space.
                builder.append(e.getKey()).append(separator).append(e.getValue()).append(separator);
            }
            String buffer = builder.toString();
            if (!TextUtils.isEmpty(buffer)) {
                if (FileUtils.existsNonEmpty(path + "/statis.log")) {
                    FileUtils.deleteFile(path + "/statis.log");
                }
            }
            try {
                byte[] result = ByteCodec.encode(buffer.getBytes("UTF-8"));
                FileUtils.writeBytesToFile(path + "/statis.log", result);
            } catch (Exception e) {
                e.printStackTrace();

                // On failure the file is deleted, leaving no file rather than a possibly partial
                // one.
                FileUtils.deleteFile(path + "/statis.log");
            } catch (OutOfMemoryError memErr2) {
                memErr2.printStackTrace();

                FileUtils.deleteFile(path + "/statis.log");
            }
        }
    }

    /**
     * Outputs dates in ascending order as objects with "date" and "words"; an empty counter gives
     * "[]".
     */
    public String toJsonString() {
        List<Map.Entry<String, Integer>> entrySet = wordCounter.sortedEntries();
        int len = entrySet.size();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject obj = null;
            for (int i = 0; i < len; i++) {
                Map.Entry<String, Integer> e = entrySet.get(i);
                obj = new JSONObject();
                obj.put("date", e.getKey());
                obj.put("words", e.getValue());
                jsonArray.put(i, obj);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return jsonArray.toString();
    }

    public void clearCounts() {
        wordCounter.clear();

    }

    public boolean isCountEmpty() {
        return wordCounter == null || wordCounter.isMapEmpty();
    }

    /**
     * Clears the counts, broadcasts a data-reset intent through the given context and deletes the
     * file; dirty is left as it is.
     */
    public void reset(Context context) {
        clearCounts();

        Intent intent = new Intent("com.tencent.qqpinyin.data_reset");
        context.sendBroadcast(intent);

        String path = FileUtils.getAppDataDir(QQPYInputMethodApplication.getApplictionContext());
        if (FileUtils.existsNonEmpty(path + "/statis.log")) {
            FileUtils.deleteFile(path + "/statis.log");
        }

    }

    public void sync(final Context context) {
        sync(context, false);
    }

    /**
     * ignoreWorker skips only the interval check. Missing consent, an upload in progress, no
     * connection or a zero count still stop the sync.
     */
    public void sync(final Context context, boolean ignoreWorker) {
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return;
        }
        if (syncing) {
            return;
        }
        if (UpdateService.isConnected(context)) {
            if (shouldSync(ignoreWorker)) {
                syncNow(context);
            }
        }
    }

    /**
     * Example: an interval of 3600 means more than 3,600,000 ms must have passed since
     * lastSyncTime. Today's count must be above 0 even when ignoreWorker is set.
     */
    private boolean shouldSync(boolean ignoreWorker) {
        int count = getTodayCount();
        if (count > 0 && (System.currentTimeMillis() - lastSyncTime > syncIntervalSeconds * 1000 || ignoreWorker)) {
            return true;
        }
        return false;
    }

    /**
     * The upload runs on TaskExecutor; a positive return value is taken as the next interval in
     * seconds.
     */
    private void syncNow(final Context context) {
        syncing = true;
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                long seconds = AccountApi.Holder.getInstance(context).syncUserCommitWordsCounts();
                syncing = false;
                if (seconds > 0) {
                    onSyncSuccess(seconds, context);
                } else {
                    // A non-positive result backs off for one hour. Only the time is saved to
                    // settings, so this hour holds in memory until a restart reloads the stored
                    // interval.
                    syncIntervalSeconds = 60 * 60;
                    lastSyncTime = System.currentTimeMillis();
                    SettingsManager.getInstance().setStatisticWordsUploadTime(lastSyncTime);
                }
            }
        });

    }

    /**
     * Saves the returned interval before finishSync resets the data and stamps the time.
     */
    private void onSyncSuccess(long seconds, final Context context) {
        syncIntervalSeconds = seconds;
        SettingsManager.getInstance().setWordsSyncInterval(syncIntervalSeconds);
        finishSync(context);
    }

    /**
     * Besides reset and stamping the time, this calls UserManager.onLogout and
     * SettingsManager.hasPendingWrites with 16.
     */
    public void finishSync(Context context) {
        reset(context);

        lastSyncTime = System.currentTimeMillis();
        SettingsManager.getInstance().setStatisticWordsUploadTime(lastSyncTime);

        UserManager.getInstance().onLogout();
        SettingsManager.getInstance().hasPendingWrites(16);
    }

    /**
     * Zero-padded year-month-day, so string order matches date order; for example, month 3 and day
     * 7 become "-03-07".
     */
    private String getTodayDate() {
        int year, month, day;
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        return "" + year + "-" + ((month < 10) ? "0" : "") + month + "-" + ((day < 10) ? "0" : "") + day;
    }

    // Keeps counts for at most seven dates; the oldest date is dropped to make room for a new one
    public class WordCounter {
        /**
         * Keyed by getTodayDate strings; the capacity hint of 7 matches the seven-entry limit in
         * isFull.
         */
        private Map<String, Integer> entries = null;

        public WordCounter() {
            entries = new HashMap<String, Integer>(7);
        }

        /**
         * When the map is full, a new date first evicts the smallest key, even if the new date
         * sorts before it. Example: with seven dates held, adding an eighth leaves seven.
         */
        public void add(String key, Integer value) {
            if (entries.containsKey(key)) {
                Integer prev = entries.get(key);
                entries.put(key, prev + value);
            } else if (isFull()) {
                if (removeOldest()) {
                    entries.put(key, value);
                }
            } else {
                entries.put(key, value);
            }
        }

        public int get(String key) {
            if (entries.containsKey(key)) {
                return entries.get(key);
            }
            return 0;
        }

        /**
         * Oldest means the lexicographically smallest key, which is also the earliest date for
         * getTodayDate keys.
         */
        public boolean removeOldest() {
            if (isMapEmpty()) {
                return false;
            }

            List<Map.Entry<String, Integer>> sortedList = this.sortedEntries();
            int size = (sortedList == null ? 0 : sortedList.size());
            if (size > 0) {
                Map.Entry<String, Integer> oldestEntry = sortedList.get(0);
                entries.remove(oldestEntry.getKey());

                return true;
            }
            return false;
        }

        /**
         * Returns a new list sorted ascending by key; the map itself is not reordered.
         */
        public List<Map.Entry<String, Integer>> sortedEntries() {
            List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(entries.entrySet());
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareEntries((Map.Entry<String, Integer>) o1, (Map.Entry<String, Integer>) o2);
                }

                public int compareEntries(Map.Entry<String, Integer> e1, Map.Entry<String, Integer> e2) {
                    return e1.getKey().toString().compareTo(e2.getKey());
                }
            });
            return list;
        }

        public void clear() {
            if (entries != null) {
                entries.clear();
            }
        }

        /**
         * Returns the live map, not a copy.
         */
        public Map<String, Integer> getMap() {
            return entries;
        }

        private boolean isMapEmpty() {
            return (entries == null || entries.size() == 0);
        }

        /**
         * Full at seven or more entries.
         */
        private boolean isFull() {
            return (entries.size() >= 7);
        }
    }
}
