package com.tencent.qqpinyin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily report alarms that ReportManager and PingBackManager set, and hands them to
 * the running keyboard service as its "com.tencent.qqpinyin.repeatAlarm" broadcast, which does the
 * reporting. When the keyboard is not running nothing listens, and the alarm passes.
 */
public class AlarmReceiver extends BroadcastReceiver {

    static final String ACTION_REPEAT_ALARM = "com.tencent.qqpinyin.repeatAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent repeat = new Intent(ACTION_REPEAT_ALARM);
        repeat.setPackage(context.getPackageName());
        context.sendBroadcast(repeat);
    }
}
