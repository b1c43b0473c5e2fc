/*
 * Checks that the alarm receiver, when sent its alive-alarm action, passes on a repeat-alarm
 * broadcast limited to this app's package.
 */
package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void dailyAliveAlarmIsHandedToTheRunningKeyboardAsItsRepeatAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> got = new ArrayList<>();
        // This receiver plays the running keyboard's part and collects every repeat-alarm intent
        // that arrives.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.tencent.qqpinyin.repeatAlarm"));

        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("qqpinyin.setAliveAlarm"));
        // Idling the main looper delivers the sent broadcast and then the one the alarm receiver
        // sends on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        // Exactly one intent is passed on, and it names the app's own package.
        assertEquals(app.getPackageName(), got.get(0).getPackage());
    }
}
