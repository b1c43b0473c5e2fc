/*
 * Collects per-stage timings for each keystroke and logs their totals and shares. Calls go in a
 * fixed order: logStartTime sets the clock, and each logTime(tag) adds the time since the previous
 * mark to that tag's slot. setCommit then stores the committed character, and logEndTime keeps the
 * record and clears the slots; logRes later prints and empties the kept records. Every method does
 * nothing while isTimeLogerOpen is false.
 */
package com.tencent.qqpinyin.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 时间打点器。用于统计键盘及候选显示时各环节用时情况。
 * 默认是关闭的，需要调用的时候通过isTimeLogerOpen=true打开。调用相应的logStartTime 和logEndTime。
 * logRes方法输出已采集记录的统计结果。
 */
public class TimeLoger {

    private static TimeLoger mInstance;
    public static boolean isTimeLogerOpen = false;

    public static int TAG_BEFORE_EVENTHANDLER = 0;
    public static int TAG_DO_EVENTHANDLER = 1;
    public static int TAG_BEFORE_LOADCANDDATA = 2;
    public static int TAG_DO_LOADCANDDATA = 3;
    public static int TAG_BEFORE_DRAW_CAND = 4;
    public static int TAG_SYSTEMTIME_DRAW_CAND = 5;
    public static int TAG_DO_DRAW_CAND = 6;
    public static int TAG_BEFORE_DRAW_KEABOARD = 7;
    public static int TAG_DO_DRAW_KEYBOARD = 8;
    public static int MAX = 9; // timeList[MAX] 存放提交的字符

    private static String TAG = "TimeLoger:";
    private long mLastTime = 0;
    private long mStartTime = 0;

    /**
     * 采集到的时间值。
     */
    private long[] timeList = new long[16];
    /**
     * Holds long[] copies of timeList kept by logEndTime.
     */
    private ArrayList res = new ArrayList();
    String commit = "";

    String title[] = {
            "Before IMEventHandler  ",
            "IMEventHandler         ",
            "Before loadCandData    ",
            "loadCandData           ",
            "BeforeDrawCand         ",
            "SystemDrawCand         ",
            "onDrawCand             ",
            "Before onDrawKeyboard  ",
            "System onDrawKeyboard  ",
            "onDrawKeyboard         "
    };

    protected TimeLoger() {
    }

    public static TimeLoger getInstance() {
        if (mInstance == null) {
            mInstance = new TimeLoger();
        }
        return mInstance;
    }

    public void logEndTime() {
        if (isTimeLogerOpen) {
            long currentTimeMillis = System.currentTimeMillis();

            mLastTime = 0;
            mStartTime = 0;

            boolean addList = true;
            // A record is kept only if all nine stages were timed and none reached 10000 ms; slot
            // MAX is neither checked nor cleared.
            for (int i = 0; i < MAX; i++) {
                if (timeList[i] == -1 || timeList[i] >= 10000) {
                    addList = false;
                }
            }

            if (addList)
                res.add(timeList.clone());

            for (int i = 0; i < MAX; i++) {
                timeList[i] = -1;
            }
        }
    }

    /**
     * Logs each record's commit character, its nine stage times and their sum. It then logs the
     * average sum per record and each stage's share of the grand total; shares are NaN when all
     * times are zero, because the division is done in double.
     */
    public void logRes() {
        if (isTimeLogerOpen) {
            long allPic = 0;
            long[] everyPic = new long[MAX];
            if (res.size() > 0) {

                Iterator iterator = res.iterator();

                while (iterator.hasNext()) {

                    long[] temp = (long[]) iterator.next();
                    String txt = (char) temp[MAX] + " :";
                    int sum = 0;
                    for (int i = 0; i < MAX; i++) {
                        txt += temp[i] + " ";
                        everyPic[i] += temp[i];
                        sum += temp[i];
                    }

                    Log.d("VCell", txt + " Sum:" + sum);
                    allPic += sum;
                }

                Log.d("VCell", "everage:" + allPic / (res.size()));

                for (int i = 0; i < MAX; i++) {
                    Log.d("VCell", title[i] + (everyPic[i] * 1.0 / allPic));
                }

                res.clear();
            }
        }
    }

    public void logStartTime() {
        if (isTimeLogerOpen) {
            long currentTimeMillis = System.currentTimeMillis();
            mStartTime = currentTimeMillis;
            mLastTime = currentTimeMillis;
        }
    }

    public void logTime(int tag) {
        if (isTimeLogerOpen) {
            // mStartTime is 0 until logStartTime runs and again after logEndTime, so marks outside
            // a start/end pair are dropped.
            if (mStartTime == 0) {
                return;
            }

            long currentTimeMillis = System.currentTimeMillis();
            Log.d("VCell", title[tag] + (currentTimeMillis - mLastTime));

            // -1 marks a stage not yet timed since the last reset; a stage logged twice sums both
            // intervals.
            if (timeList[tag] == -1) {
                timeList[tag] = 0;
            }

            timeList[tag] += currentTimeMillis - mLastTime;
            mLastTime = currentTimeMillis;
        }
    }

    public void setCommit(String string) {
        if (isTimeLogerOpen) {
            if (string.length() == 1) {
                // Keeps the first byte of the default-charset encoding, so "a" stores 97, which
                // logRes prints back as 'a'.
                timeList[MAX] = ((int) (string.getBytes()[0]));
            }
        }
    }
}
