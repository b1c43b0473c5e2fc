/*
 * Measures how long each named screen stays current and logs each finished span as JSON under the
 * key "c92". recordInput, flush and markStart only post messages to a handler on a dedicated
 * thread. That handler opens, closes, logs and resets the single reused currentRecord.
 * onUserCommitWords adds committed lengths to the same record from an EventBus background thread.
 * The tracker is a lazily created singleton registered with the default EventBus, and getInstance
 * registers it again after unregister.
 */
package com.tencent.qqpinyin.report.sogou.stats;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.anim.json.AnimJsonUtil;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenTimeTracker {

    private ReportRecord currentRecord = new ReportRecord();
    private List<ReportRecord> records = new ArrayList<>();


    private HandlerThread handlerThread = new HandlerThread("screenstime");
    private TrackHandler handler;


    private class TrackHandler extends Handler {

        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Closes an open record at the current time. It serializes before reset, because
                // reset clears the fields the JSON is built from.
                case FLUSH :
                    // 如果记录不为空
                    if (!TextUtils.isEmpty(currentRecord.getName())) {
                        currentRecord.setEndTime(System.currentTimeMillis());

                        // 进行打点
                        String ret = AnimJsonUtil.toJson(currentRecord);

                        currentRecord.reset();
                        PingbackLogger.logKeyValue("c92", ret);
                    }
                    break;
                // Restarts timing only when a screen name is set; the accumulated length is kept.
                case START :

                    // 应该只有输入数据之后才开始记录

                    if (!TextUtils.isEmpty(currentRecord.getName())) {
                        currentRecord.setStartTime(System.currentTimeMillis());
                    }
                    break;
                default:
                    // Messages from recordInput carry what 0 and land here. A null or empty name
                    // discards the current record without logging it. Trace: "A" at t=100 opens A;
                    // "B" at t=400 logs A as start 100, end 400 and opens B at 400; a repeated "B"
                    // changes nothing.
                    String name = msg.obj == null ? null : msg.obj.toString();
                    if (TextUtils.isEmpty(name)) {
                        currentRecord.reset();
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // 每次更新数据的时候，先判断屏位是不是发生了改变，如果是，那么先写入，然后重置，然后重新开始计时。
                    if (TextUtils.isEmpty(currentRecord.getName())) {
                        currentRecord.setName(name);
                        currentRecord.setStartTime(now);
                    } else if (!currentRecord.getName().equals(name)) {

                        currentRecord.setEndTime(now);

                        String ret = AnimJsonUtil.toJson(currentRecord);

                        currentRecord.reset();
                        PingbackLogger.logKeyValue("c92", ret);

                        currentRecord.setName(name);
                        currentRecord.setStartTime(now);
                    }
                    break;
            }

        }
    };

    /**
     * These only need to differ from 0, the what of messages posted by recordInput.
     */
    private static final int FLUSH = 1001;
    private static final int START = 1000;

    private ScreenTimeTracker() {
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        handlerThread.start();
        handler = new TrackHandler(handlerThread.getLooper());
        EventBus.getDefault().register(this);
    }


    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Runs on an EventBus background thread, not the handler thread, and adds to whichever record
     * is current at that moment.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserCommitWords(ResultCode code) {
        currentRecord.addLength(code.getValue());
    }


    private static ScreenTimeTracker sInstance;

    /**
     * Returns the single shared tracker, which owns one thread and one event bus registration.
     */
    public static synchronized ScreenTimeTracker getInstance() {
        // Synchronized, so concurrent first calls create only one instance, one thread and one
        // registration.
        if (sInstance == null) {
            sInstance = new ScreenTimeTracker();
        } else if (!EventBus.getDefault().isRegistered(sInstance)) {
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    public void recordInput(String screenName) {

        // what is left at 0 so the handler's default branch treats obj as a screen name.
        Message message = handler.obtainMessage();
        message.obj = screenName;
        handler.sendMessage(message);
    }

    public void flush() {
        handler.sendEmptyMessage(FLUSH);
    }

    public void markStart() {
        handler.sendEmptyMessage(START);
    }


}
