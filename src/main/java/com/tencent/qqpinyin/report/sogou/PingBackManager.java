/*
 * Sends daily usage pingbacks and statistics reports, and gates each one by a stored time of its
 * last success. A single instance comes from getInstance. begin registers a connectivity receiver,
 * starts an alive report on a background thread if none has succeeded today, and re-arms a daily
 * alarm; end removes the receiver and the alarm. Whenever a network becomes available, the
 * receiver retries the alive and data reports and syncs word statistics, and on Wi-Fi it also
 * starts uploads, dictionary sync and hot-word checks. The report methods are synchronized, so
 * threads started from begin and from the receiver take turns and re-check the day gate before
 * sending.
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

import com.tencent.qqpinyin.AlarmReceiver;
import com.tencent.qqpinyin.data.SyncDictSilentlyManager;
import com.tencent.qqpinyin.dict.HotWordsManage;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.util.Calendar;
import java.util.Date;

public class PingBackManager {
    private static final String TAG = PingBackManager.class.getName();
    private static final boolean DEBUG = false;
    /**
     * Created lazily in getInstance; the context passed by the first caller is the one every later
     * call uses.
     */
    private static PingBackManager self = null;
    // Debug logging is disabled in this build.
    private void LOGD(String msg){
    }

    // Whether the current time lies between 00:00 and 02:00
    final boolean isAmong0To2() {
        Calendar calendar = Calendar.getInstance();
        // The current instant must be read before the fields are reset, because the same Calendar
        // is then moved to today's 00:00:00 and 02:00:00 to form both bounds.
        long cureentCalendarLong = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long end = calendar.getTimeInMillis();
        // Both ends are inclusive, so 01:59 gives true and 02:30 gives false.
        if (cureentCalendarLong >= start && cureentCalendarLong <= end) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the active network's ConnectivityManager type constant, or -1 when there is no
     * active network or it is unavailable; as a side effect it overwrites the shared
     * connectivityManager and info fields.
     */
    final int getNetType() {
        int type = -1;
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            type = -1;
        }else{
            type = info.getType();
        }
        return type;
    }

    /**
     * Not synchronized; once the instance exists, the context argument of later calls is ignored.
     */
    public static PingBackManager getInstance(Context context){
        if(self == null){
            self = new PingBackManager(context);
        }
        return self;
    }

    /**
     * All helpers share the first context, and ConfigSetting supplies every last-report timestamp
     * these methods read and write.
     */
    private PingBackManager(Context context){
        mContext = context;
        updateAliveInfo = new RequestSender(mContext);
        dataReportInfo = new DataReportInfo(mContext);
        expReportInfo = new ExpressionUseInfo(mContext);
        setting = ConfigSetting.getInstance();
    }

    /**
     * Writes the shared connectivityManager and info fields as a side effect, the same fields the
     * receiver and getNetType use.
     */
    private boolean isNetAvailable(){
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Codes passed to reportDataInfo in place of the platform's Wi-Fi and mobile type values; any
     * other network type is passed through unchanged.
     */
    private static final int NET_TYPE_WIFI = 18;
    private static final int NET_TYPE_MOBILE = 19;
    ConnectivityManager connectivityManager;
    NetworkInfo info;
    Context mContext = null;

    private RequestSender updateAliveInfo = null;
    private DataReportInfo dataReportInfo = null;
    private ExpressionUseInfo expReportInfo = null;
    private ConfigSetting setting = null;

    /**
     * 距上次数据上报不足七天
     *
     * @return
     */
    private boolean isSevenDaysDataReported() {
        // Clears the hour, minute and second fields of both the stored report time and now, then
        // divides the difference in milliseconds by one day's length; a stored time 6 days back
        // gives 6 and true, 8 days back gives 8 and false.
        long reportMillis = setting.getSogouDataReportDatetime();
        Calendar lastSendCalendar = Calendar.getInstance();
        lastSendCalendar.setTimeInMillis(reportMillis);
        lastSendCalendar.set(Calendar.HOUR, 0);
        lastSendCalendar.set(Calendar.MINUTE, 0);
        lastSendCalendar.set(Calendar.SECOND, 0);
        Calendar curentCalendar = Calendar.getInstance();
        curentCalendar.set(Calendar.HOUR, 0);
        curentCalendar.set(Calendar.MINUTE, 0);
        curentCalendar.set(Calendar.SECOND, 0);
        long minus = curentCalendar.getTimeInMillis() - lastSendCalendar.getTimeInMillis();
        // Integer division drops any partial day.
        minus = minus / (1000 * 60 * 60 * 24);

        if (minus < 7) {
            return true;
        } else {

            return false;
        }

    }

    /**
     * Listens only for connectivity changes, delivered to mReceiver; begin registers it and end
     * removes it.
     */
    private void registerNetState() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * On each connectivity change with an available network, runs the day-gated alive report, a
     * word-statistics sync outside 00:00–02:00, the Wi-Fi-only tasks and the data report; both
     * reports run on new threads so their network calls stay off the thread that delivers the
     * broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                LOGD("The net state has changed.");
                // The network is re-read here rather than taken from the broadcast, overwriting
                // the shared info field; a failed lookup is treated like no network.
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    info = connectivityManager.getActiveNetworkInfo();
                } catch (Exception e) {
                    info = null;
                }

                if(info != null && info.isAvailable()){
                    // Checked before starting a thread so a thread is not spawned on every change;
                    // reportAliveInfo checks again under its lock, so after one success the other
                    // triggers send nothing that day.
                    if (!isTodayAliveReported() ) {
                        new Thread(new Runnable() {
                            public void run() {
                                reportAliveInfo();
                            }
                        }).start();

                    }
                    //判断是否需要上传本地统计改写词数据
                    if (!isAmong0To2()) {
                        WordStatistics.getInstance().sync(mContext);
                    }

                    // Errors from the Wi-Fi-only tasks are caught here so they cannot stop the
                    // data report below.
                    try {
                        int type = info.getType();
                        if (type == ConnectivityManager.TYPE_WIFI) {
                            // 上传打败狗数据，仅WIFI状态下
                            DaBaiGouUpLoadManager.getInstance(mContext).upLoadDaBaiGou();
                            // 搜狗词库云同步，仅WIFI状态下
                            SyncDictSilentlyManager.getInstance(mContext).startSync();

                            if (!isAmong0To2()) {
                                // Hot-word checks skip the 00:00–02:00 window, as the
                                // word-statistics sync does.
                                HotWordsManage.getInstance(mContext).judgeUpdateHotWords();
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // Only the daily gate is checked here; on mobile networks reportDataInfo
                    // applies its stricter seven-day gate.
                    if(!isTodayDataReported()) {
                        new Thread(new Runnable(){
                            public void run(){
                                // getNetType re-queries the network on the worker thread. Wi-Fi
                                // maps to NET_TYPE_WIFI and mobile to NET_TYPE_MOBILE; any other
                                // type, including -1, is passed unchanged and so matches neither
                                // gate in reportDataInfo.
                                int type = getNetType();
                                reportDataInfo(type == ConnectivityManager.TYPE_WIFI ? NET_TYPE_WIFI
                                        : type == ConnectivityManager.TYPE_MOBILE ? NET_TYPE_MOBILE : type);
                            }
                        }).start();
                    }
                }

            }
        }
    };

    private void unregisterNetState(){
        mContext.unregisterReceiver(mReceiver);
    }

    private void startAliveAlarm(){
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext,AlarmReceiver.class);
        intent.setAction("qqpinyin.setAliveAlarm");
        // Request code 0, the same action and FLAG_UPDATE_CURRENT match the PendingIntent built in
        // stopAliveAlarm, and that match is what lets cancel find the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Random time of day between 00:00:00 and 05:59:59
        int hour = (int)(Math.random() * 6);
        int minute = (int)(Math.random() * 60);
        int second = (int)(Math.random() * 60);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar curentCalendar = Calendar.getInstance();
        long nowtime = curentCalendar.getTimeInMillis();
        long settime = calendar.getTimeInMillis();
        // At 09:00, a pick of 03:12:40 has already passed, so the alarm moves to 03:12:40
        // tomorrow; the lenient Calendar carries a day past the end of the year into the next
        // year.
        if(nowtime > settime){
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }

        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        // Both calls use the same PendingIntent, so the repeating registration replaces the
        // one-shot alarm, which then fires daily at the chosen time; RTC does not wake the device,
        // so delivery may wait until it wakes.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void stopAliveAlarm(){
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext,AlarmReceiver.class);
        intent.setAction("qqpinyin.setAliveAlarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * The stop-then-start pair picks a new random alarm time every time begin runs.
     */
    public void begin(){

        registerNetState();
        if (!isTodayAliveReported()) {
            new Thread(new Runnable() {
                public void run() {
                    reportAliveInfo();
                }
            }).start();

        }

        stopAliveAlarm();
        startAliveAlarm();
    }

    /**
     * Must follow begin, because unregistering a receiver that was never registered throws.
     */
    public void end(){
        unregisterNetState();
        stopAliveAlarm();
    }

    /**
     * Compares the year, month and day of month of the stored success time with now, in the
     * default time zone, so a report at 23:59 yesterday gives false after midnight. The four
     * methods below apply the same test to their own stored timestamps.
     */
    public boolean isTodayAliveReported(){
        long reportMillis = setting.getSogouPingBackDatetime();
        Calendar lastSendCalendar = Calendar.getInstance();
        lastSendCalendar.setTimeInMillis(reportMillis);

        Calendar curentCalendar = Calendar.getInstance();

        if(lastSendCalendar.get(Calendar.YEAR) == curentCalendar.get(Calendar.YEAR) &&
                lastSendCalendar.get(Calendar.MONTH) == curentCalendar.get(Calendar.MONTH) &&
                lastSendCalendar.get(Calendar.DAY_OF_MONTH) == curentCalendar.get(Calendar.DAY_OF_MONTH)){
            return true;
        }else{
            return false;
        }
    }

    public boolean isTodayAppAliveReported(){
        long reportMillis = setting.getSogouAppPingBackDatetime();
        Calendar lastSendCalendar = Calendar.getInstance();
        lastSendCalendar.setTimeInMillis(reportMillis);

        Calendar curentCalendar = Calendar.getInstance();

        if(lastSendCalendar.get(Calendar.YEAR) == curentCalendar.get(Calendar.YEAR) &&
                lastSendCalendar.get(Calendar.MONTH) == curentCalendar.get(Calendar.MONTH) &&
                lastSendCalendar.get(Calendar.DAY_OF_MONTH) == curentCalendar.get(Calendar.DAY_OF_MONTH)){
            return true;
        }else{
            return false;
        }
    }

    public boolean isTodayDataReported(){
        long reportMillis = setting.getSogouDataReportDatetime();
        Calendar lastSendCalendar = Calendar.getInstance();
        lastSendCalendar.setTimeInMillis(reportMillis);

        Calendar curentCalendar = Calendar.getInstance();

        if(lastSendCalendar.get(Calendar.YEAR) == curentCalendar.get(Calendar.YEAR) &&
                lastSendCalendar.get(Calendar.MONTH) == curentCalendar.get(Calendar.MONTH) &&
                lastSendCalendar.get(Calendar.DAY_OF_MONTH) == curentCalendar.get(Calendar.DAY_OF_MONTH)){
            return true;
        }else{
            return false;
        }
    }


    public boolean isTodayInputAliveReported(){
        long reportMillis = setting.getSogouInputPingBackDatetime();
        Calendar lastSendCalendar = Calendar.getInstance();
        lastSendCalendar.setTimeInMillis(reportMillis);

        Calendar curentCalendar = Calendar.getInstance();

        if(lastSendCalendar.get(Calendar.YEAR) == curentCalendar.get(Calendar.YEAR) &&
                lastSendCalendar.get(Calendar.MONTH) == curentCalendar.get(Calendar.MONTH) &&
                lastSendCalendar.get(Calendar.DAY_OF_MONTH) == curentCalendar.get(Calendar.DAY_OF_MONTH)){
            return true;
        }else{
            return false;
        }
    }

    public boolean isTodayStatusReported(){
        long reportMillis = setting.getSogouStatusPingBackDatetime();
        Calendar lastSendCalendar = Calendar.getInstance();
        lastSendCalendar.setTimeInMillis(reportMillis);

        Calendar curentCalendar = Calendar.getInstance();

        if(lastSendCalendar.get(Calendar.YEAR) == curentCalendar.get(Calendar.YEAR) &&
                lastSendCalendar.get(Calendar.MONTH) == curentCalendar.get(Calendar.MONTH) &&
                lastSendCalendar.get(Calendar.DAY_OF_MONTH) == curentCalendar.get(Calendar.DAY_OF_MONTH)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Sends only if no success is recorded today and a network is available. Only status 200 from
     * sendRequest32 records the time, so any other status leaves the gate open for the next
     * trigger; a skipped call also returns false.
     */
    public synchronized boolean reportAliveInfo(){
        boolean result = false;
        if (!isTodayAliveReported() && isNetAvailable()) {
            int statusCode = updateAliveInfo.sendRequest32();
            if (statusCode == 200) {
                setting.setSogouPingBackDatatime(System.currentTimeMillis());
                LOGD("Pingback Record Succeed. Current time : " + new Date());
                result = true;
            } else {
                LOGD("Pingback Record Error : " + statusCode + ". Current time : "
                        + new Date());
                result = false;
            }
        } else {
            LOGD("reportAliveInfo : Can not report alive to sogou server, data has reported.");
        }

        return result;
    }

    /**
     * Same gate and success rule as reportAliveInfo, using the app timestamp and sendRequest31.
     */
    public synchronized boolean reportAppAliveInfo(){
        boolean result = false;
        if (!isTodayAppAliveReported() && isNetAvailable()) {
            int statusCode = updateAliveInfo.sendRequest31();
            if (statusCode == 200) {
                setting.setSogouAppPingBackDatatime(System.currentTimeMillis());
                LOGD("App Pingback Record Succeed. Current time : " + new Date());
                result = true;
            } else {
                LOGD("App Pingback Record Error : " + statusCode + ". Current time : "
                        + new Date());
                result = false;
            }
        } else {
            LOGD("reportAppAliveInfo : Can not report alive to sogou server, data has reported.");
        }

        return result;
    }

    /**
     * On Wi-Fi it sends at most once per calendar day, and on mobile only once the seven-day check
     * fails; any other netType sends whenever a network is available, since send starts true.
     */
    public synchronized boolean reportDataInfo(int netType){
        boolean result = false;
        boolean send = true;
        if(netType == NET_TYPE_WIFI){
            // 每天报一次
            send = !isTodayDataReported();
        }else if(netType == NET_TYPE_MOBILE){
            //移动网络状态7天报一次
            send = !isSevenDaysDataReported();
        }
        if (send && isNetAvailable()) {
            int statusCode = dataReportInfo.dataReportInfo();
            // Only on status 200 is the timestamp saved and the DataLogger cleared, reset and
            // saved, so its counts start over only after a confirmed upload; the expression usage
            // report follows, and its outcome does not change the result.
            if (statusCode == 200) {
                setting.setSogouDataReportDatatime(System.currentTimeMillis());
                DataLogger.getInstance().clear();
                DataLogger.getInstance().reset();
                DataLogger.getInstance().saveLog();
                LOGD("reportDataInfo Record Succeed. Current time : " + new Date());
                expReportInfo.dataReportInfo();
                result = true;
            } else {
                LOGD("reportDataInfo Record Error : " + statusCode + ". Current time : "
                        + new Date());
                result = false;
            }
        } else {
            LOGD("reportDataInfo : Can not report data to sogou server, data has reported.");
        }

        return result;
    }

    /**
     * Same gate and success rule as reportAliveInfo, using the input timestamp and sendRequest30.
     */
    public synchronized boolean reportInputAliveInfo(){
        boolean result = false;
        if (!isTodayInputAliveReported() && isNetAvailable()) {
            int statusCode = updateAliveInfo.sendRequest30();
            if (statusCode == 200) {
                setting.setSogouInputPingBackDatatime(System.currentTimeMillis());
                LOGD("Input Pingback Record Succeed. Current time : " + new Date());
                result = true;
            } else {
                LOGD("Input Pingback Record Error : " + statusCode + ". Current time : "
                        + new Date());
                result = false;
            }
        } else {
            LOGD("reportInputAliveInfo : Can not report alive to sogou server, data has reported.");
        }

        return result;
    }

    /**
     * Follows the other reports but logs nothing; a non-200 status simply returns false.
     */
    public synchronized boolean reportStatusInfo(){
        boolean result = false;
        if (!isTodayStatusReported() && isNetAvailable()) {
            int statusCode = updateAliveInfo.sendRequest34();
            if (statusCode == 200) {
                setting.setSogouStatusPingBackDatatime(System.currentTimeMillis());
                result = true;
            }
        }
        return result;
    }
}
