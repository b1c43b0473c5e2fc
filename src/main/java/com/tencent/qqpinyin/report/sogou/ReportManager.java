/*
 * Drives daily reporting to the statistics server: a data upload and three kinds of alive request,
 * each stamped in SettingsManager on HTTP 200 and then skipped for the rest of that calendar day.
 * start registers a connectivity receiver, queues a data upload if none succeeded today, and
 * replaces the daily evening alarm; stop removes both. reportAlive and reportData add a one-hour
 * backoff after a failure. reportAlive also waits for a random early-morning time, and reportData
 * first needs the privacy agreement check to pass. The receiver retries the alive report when a
 * network comes up and, on Wi-Fi, starts sync and hot-word checks.
 */
package com.tencent.qqpinyin.report.sogou;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.qmethod.pandoraex.monitor.NetworkMonitor;
import com.tencent.qqpinyin.AlarmReceiver;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.SyncScheduler;
import com.tencent.qqpinyin.dict.HotWordUpdater;
import com.tencent.qqpinyin.pingback.action.JsonLogger;
import com.tencent.qqpinyin.pingback.action.PingbackLogger.PingbackLoggerHolder;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpStatus;

/**
 * 搜狗数据统计控制类
 *
 */
public class ReportManager {

    private Context context = null;
    private RequestSender client = null;
    private ReportSender dataUploader = null;
    private WallDataUploader queue = null;
    private SettingsManager settings = null;
    private ConnectivityManager connectivityManager = null;
    private NetworkInfo networkInfo = null;
    /**
     * Starts at 0, so the first maybeReport call normally flushes.
     */
    private long lastThrottleTime;
    /**
     * 0 means no backoff. A failed reportAlive sets one hour, and together with lastAliveFailure
     * this blocks reportAlive until that hour has passed; a success resets both to 0.
     */
    private long aliveRetryInterval = 0;
    private long lastAliveFailure = 0;
    /**
     * Same backoff scheme as the alive pair, applied to reportData.
     */
    private long dataRetryInterval = 0;
    private long lastDataFailure = 0;

    /**
     * Static and filled lazily by isAliveTimeDue, so the random due time is picked once and kept
     * until the process restarts.
     */
    private static int[] randomTimes = null;
    private static volatile ReportManager instance;

    private ReportManager(Context srv) {
        context = srv;
        client = new RequestSender(context);
        dataUploader = new ReportSender(context);
        queue = new WallDataUploader(context);
        settings = SettingsManager.getInstance();
    }

    /**
     * Double-checked locking on the volatile field; only the first call's context is kept, and
     * later arguments are ignored.
     */
    public static ReportManager getInstance(Context contxt) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(contxt);
                }
            }
        }
        return instance;
    }

    public void start() {
        registerNetworkReceiver();
        // The upload runs on TaskExecutor. Because reportData is synchronized and rechecks today's
        // stamp, a second queued call finds the stamp set after a success and returns.
        if (!isDataToday()) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    reportData();
                }
            });
        }
        // Cancelling before scheduling means repeated start calls leave a single alarm.
        cancelAlarm();
        scheduleDailyAlarm();
    }

    public void reportAliveAsync() {
        // Checks today's stamp before queuing to avoid a needless task; reportAlive repeats this
        // check and applies its other gates itself.
        if (!isAliveToday()) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    reportAlive();
                }
            });
        }
    }

    private boolean isNetworkAvailable() {
        // Writes the shared connectivityManager and networkInfo fields, which the network receiver
        // also writes.
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        unregisterNetworkReceiver();
        cancelAlarm();
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
    }

    public synchronized boolean reportInputAlive() {

        // There is no backoff here: a non-200 status leaves the stamp unset, so the next call
        // tries again.
        if (isInputAliveToday() || !isNetworkAvailable()) {
            debugLog("reportInputAliveInfo : Can not report alive to sogou server, data has reported.");
            return false;
        }

        int statusCode = client
                .sendRequest30();
        if (statusCode == HttpStatus.SC_OK) {
            settings.setLastInputAliveTime(System
                    .currentTimeMillis());
            debugLog("Input Pingback Record Succeed. Current time : "
                    + new Date());
            return true;
        } else {
            debugLog("Input Pingback Record Error : " + statusCode
                    + ". Current time : " + new Date());
            return false;
        }
    }

    public synchronized boolean reportAppAlive() {
        // Same flow as reportInputAlive, with the app-alive request and stamp.
        if (isAppAliveToday() || !isNetworkAvailable()) {
            debugLog("reportAppAliveInfo : Can not report alive to sogou server, data has reported.");
            return false;
        }

        int statusCode = client
                .sendRequest31();
        if (statusCode == HttpStatus.SC_OK) {
            settings.setLastAppAliveTime(System
                    .currentTimeMillis());
            debugLog("App Pingback Record Succeed. Current time : "
                    + new Date());
            return true;
        } else {
            debugLog("App Pingback Record Error : " + statusCode
                    + ". Current time : " + new Date());
            return false;
        }
    }

    /**
     * E.g. with a due time of {3, 15, 20}: 03:15:21 is due, 03:15:20 is not, 02:59:59 is not, and
     * any time from 04:00 to midnight is.
     */
    public boolean isAliveTimeDue() {

        if (randomTimes == null) {
            randomTimes = randomTimes();
        }

        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minuter = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        if (hour > randomTimes[0]) {
            return true;

        } else if (hour == randomTimes[0]) {
            if (minuter > randomTimes[1]) {
                return true;

            } else if (minuter == randomTimes[1]) {
                return second > randomTimes[2];
            }
        }

        return false;
    }

    /**
     * [0]--hour : [1 , 5] [1]--minute : [0 , 60) [2]--second : [0 , 30)
     */
    private int[] randomTimes() {

        int[] randomTimes = new int[3];
        Random random = new Random();
        randomTimes[0] = random.nextInt(5) + 1;
        randomTimes[1] = random.nextInt(60);
        randomTimes[2] = random.nextInt(30);

        return randomTimes;
    }

    /**
     * E.g. a failure at 10:00 blocks retries until 11:00; after a success the interval is 0 and
     * this returns false.
     */
    private boolean isAliveBackoff() {
        if (aliveRetryInterval > 0 && (System.currentTimeMillis() - lastAliveFailure) < aliveRetryInterval) {
            return true;
        }
        return false;
    }

    public synchronized boolean reportAlive() {
        // All four gates must pass; the due-time gate holds alive reports back until the random
        // early-morning time picked for this process.
        if (!isAliveTimeDue() || isAliveToday() || !isNetworkAvailable() || isAliveBackoff()) {
            debugLog("reportAliveInfo : Can not report alive to sogou server, data has reported.");
            return false;
        }

        int statusCode = client.sendRequest32();
        if (statusCode == HttpStatus.SC_OK) {
            settings.setLastAliveTime(System.currentTimeMillis());
            debugLog("Pingback Record Succeed. Current time : " + new Date());
            aliveRetryInterval = 0;
            lastAliveFailure = 0;
            return true;
        } else {
            // A non-200 status starts a one-hour backoff measured from now, and the stamp stays
            // unset so today's report is retried later.
            aliveRetryInterval = 3600000L;
            lastAliveFailure = System.currentTimeMillis();
            debugLog("Pingback Record Error : " + statusCode + ". Current time : " + new Date());
            return false;
        }
    }

    private boolean isDataBackoff() {
        if (dataRetryInterval > 0 && (System.currentTimeMillis() - lastDataFailure) < dataRetryInterval) {
            return true;
        }
        return false;
    }

    public synchronized boolean reportData() {
        // The agreement check runs first, so nothing else happens until it passes.
        if(!PrivacyStateUtils.checkAndReportAgreement(context)){
            return false;
        }
        if (isDataToday() || !isNetworkAvailable() || isDataBackoff()) {
            debugLog("reportDataInfo : Can not report data to sogou server, data has reported.");
            return false;
        }
        int statusCode = dataUploader.report();
        if (statusCode == HttpStatus.SC_OK) {
            settings.setDataReportTime(System
                    .currentTimeMillis());
            // This runs only after a 200: the pingback logger's clear, reset and saveLog run in
            // that order, then the wall queue and JSON logs upload. On failure none of this runs,
            // and a one-hour backoff starts instead.
            PingbackLoggerHolder.getInstance(QQPYInputMethodApplication.getApplictionContext()).clear();
            PingbackLoggerHolder.getInstance(QQPYInputMethodApplication.getApplictionContext()).reset();
            PingbackLoggerHolder.getInstance(QQPYInputMethodApplication.getApplictionContext()).saveLog();
            debugLog("reportDataInfo Record Succeed. Current time : "
                    + new Date());
            queue.upload();
            JsonLogger.JsonLoggerHolder.getInstance(context).upload();
            dataRetryInterval = 0;
            lastDataFailure = 0;
            return true;
        } else {
            dataRetryInterval = 3600000L;
            lastDataFailure = System.currentTimeMillis();
            debugLog("reportDataInfo Record Error : " + statusCode
                    + ". Current time : " + new Date());
            return false;
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every later step waits on this agreement check.
            if(!PrivacyStateUtils.checkAndReportAgreement(ReportManager.this.context)){
                return;
            }
            String action = intent.getAction();
            if (action == null
                    || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            if(!PrivacyStateUtils.checkAndReportAgreement(context)){
                return;
            }
            // Skips the sticky broadcast delivered when registerNetworkReceiver runs, so only
            // later connectivity changes act.
            if (isInitialStickyBroadcast()) {
                return;
            }
            debugLog("The net state has changed.");
            connectivityManager = (ConnectivityManager) ReportManager.this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // A failing lookup counts as no network.
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                networkInfo = null;
            }
            if (networkInfo != null && networkInfo.isAvailable()) {
                // Logged on every broadcast that finds a usable network, before the alive and
                // Wi-Fi steps.
                PingbackLogger.logEvent("c82");
                if (!isAliveToday() && !isInNightWindow())   //凌晨0点-2点免报活
                {
                    // onReceive runs on the main thread, so the network request moves to a new
                    // thread; reportAlive still applies its due-time, network and backoff gates
                    // there.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reportAlive();
                        }
                    });
                    thread.start();
                }

                try {
                    int type = NetworkMonitor.getType(networkInfo);
                    // Sync and hot-word checks run only on Wi-Fi, and hot words also skip 00:00 to
                    // 02:00. Any exception here is printed and ignored.
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        SyncScheduler.getInstance(ReportManager.this.context).startSyncIfDue();
                        if (!isInNightWindow()) {
                            HotWordUpdater.getInstance(ReportManager.this.context).checkUpdate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void unregisterNetworkReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, so the exception is
            // swallowed and stop works even before start.
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    public boolean isInputAliveToday() {
        // Compares the year, month and day of month of the stored stamp with the current ones in
        // the default time zone, so a report at 23:59 stops counting as today one minute later.
        long time = settings.getLastInputAliveTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int lastYear = cal.get(Calendar.YEAR);
        int lastMonth = cal.get(Calendar.MONTH);
        int lastDate = cal.get(Calendar.DATE);
        cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDate = cal.get(Calendar.DATE);
        if ((lastYear == currentYear) && (lastMonth == currentMonth)
                && (lastDate == currentDate)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAppAliveToday() {
        // Same date comparison as isInputAliveToday, on the app-alive stamp.
        long time = settings.getLastAppAliveTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int lastYear = cal.get(Calendar.YEAR);
        int lastMonth = cal.get(Calendar.MONTH);
        int lastDate = cal.get(Calendar.DATE);
        cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDate = cal.get(Calendar.DATE);
        if ((lastYear == currentYear) && (lastMonth == currentMonth)
                && (lastDate == currentDate)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAliveToday() {
        // Same date comparison, on the stamp written by a successful reportAlive.
        long time = settings.getLastAliveTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int lastYear = cal.get(Calendar.YEAR);
        int lastMonth = cal.get(Calendar.MONTH);
        int lastDate = cal.get(Calendar.DATE);
        cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDate = cal.get(Calendar.DATE);
        if ((lastYear == currentYear) && (lastMonth == currentMonth)
                && (lastDate == currentDate)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDataToday() {
        // Same date comparison, on the stamp written by a successful reportData; start uses it to
        // decide whether to queue an upload.
        long time = settings.getDataReportTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int lastYear = cal.get(Calendar.YEAR);
        int lastMonth = cal.get(Calendar.MONTH);
        int lastDate = cal.get(Calendar.DATE);
        cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDate = cal.get(Calendar.DATE);
        if ((lastYear == currentYear) && (lastMonth == currentMonth)
                && (lastDate == currentDate)) {
            return true;
        } else {
            return false;
        }
    }

    private void debugLog(String string) {
    }

    /**
     * Broadcasts qqpinyin.setAliveAlarm to AlarmReceiver at a random time from 21:00:00 to
     * 23:59:29, repeating daily. E.g. when called at 22:30 with a pick of 21:10:05, the first
     * alarm is at 21:10:05 tomorrow; with a pick of 23:40:12 it fires tonight.
     */
    private void scheduleDailyAlarm() {

        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("qqpinyin.setAliveAlarm");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Random rand = new Random();
        int second = 0, minute = 0, hour = 0;
        hour = rand.nextInt(3) + 21; // [21, 24)
        minute = rand.nextInt(60); // [0, 60)
        second = rand.nextInt(30); // [0, 30)

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar current = Calendar.getInstance();
        // Calendar is lenient by default, so adding one to DAY_OF_YEAR also rolls over a month or
        // year end.
        if (current.getTimeInMillis() > calendar.getTimeInMillis()) {
            calendar.set(Calendar.DAY_OF_YEAR,
                    calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }

        alarmMgr.set(AlarmManager.RTC,
                calendar.getTimeInMillis(), pi);
        // The 86400000 ms (24 h) repeat uses the same PendingIntent that cancelAlarm rebuilds.
        alarmMgr.setRepeating(AlarmManager.RTC,
                calendar.getTimeInMillis(), 86400000, pi);
    }

    private void cancelAlarm() {
        // An equal PendingIntent (same component, action and request code 0) is rebuilt so that
        // cancel matches the alarm set by scheduleDailyAlarm.
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("qqpinyin.setAliveAlarm");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.cancel(pi);
    }

    /**
     * True from 00:00:00 through 02:00:00 local time. Both bounds keep now's millisecond field, so
     * e.g. 01:30 is inside and 02:00:01 is outside.
     */
    private boolean isInNightWindow() {
        Calendar now = Calendar.getInstance();
        long nowMillis = now.getTimeInMillis();

        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        long start = now.getTimeInMillis();  //凌晨0点

        now.set(Calendar.HOUR_OF_DAY, 2);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        long end = now.getTimeInMillis();    //凌晨2点

        return nowMillis >= start && nowMillis <= end;
    }

    public void pauseQueue() {
        if (queue != null) {
            queue.loadFromFile();
        }
    }

    /**
     * E.g. with 60000 ms: calls at 0 s and 30 s flush once, a call at 61 s flushes again, and the
     * next flush can come at 121 s.
     */
    public void maybeReport(long intervalMillis) {
        if (System.currentTimeMillis() - lastThrottleTime >= intervalMillis) {
            lastThrottleTime = System.currentTimeMillis();
            flushQueue();
        }
    }

    public void flushQueue() {
        if (queue != null) {
            queue.saveToFile();
        }
    }

}
