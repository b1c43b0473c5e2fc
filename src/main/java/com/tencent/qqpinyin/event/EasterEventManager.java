/*
 * Holds the current board easter-egg activity as a process-wide singleton. fetchEvents submits a
 * ShowActivityTask to TaskExecutor together with handler. The handler turns the reply Bundle into
 * currentEvent through parseBundle or clears it, and turns the stored has-board-event setting off
 * on failure. After each message the listener, if one is set, receives msg.what, and
 * getCurrentEvent returns the last parsed event or null.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class EasterEventManager {

    private static Context appContext = QQPYInputMethodApplication.getApplictionContext();

    private EventResultListener listener;

    private static EasterEventManager instance;

    // 面板彩蛋列表
    private List<BoardEventBean> boardEvents = new ArrayList<BoardEventBean>();

    // 当前的面板彩蛋
    private BoardEventBean currentEvent = null;

    public static EasterEventManager getInstance() {
        if (instance == null) {
            synchronized (EasterEventManager.class) {
                if (instance == null) {
                    instance = new EasterEventManager();
                }
            }
        }
        return instance;
    }

    private EasterEventManager() {

    }

    /**
     * A no-arg Handler binds to the looper of the thread that first calls getInstance, so replies
     * are handled on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle data = (Bundle) msg.obj;
                    // A null payload means there is no activity: the setting is turned off and the
                    // event is dropped.
                    if (data == null) {
                        SettingsManager.getInstance().setHasBoardEvent(false);
                        SettingsManager.getInstance().hasPendingWrites(16);
                        currentEvent = null;
                        break;
                    }
                    // The Bundle under data_act replaces currentEvent completely. Without it the
                    // event is dropped, but the setting is left as it is.
                    Bundle actBundle = (Bundle) data.getParcelable("data_act");
                    if (actBundle != null) {
                        parseBundle(actBundle);
                    } else {
                        currentEvent = null;
                    }
                    break;
                // Any other what turns the setting off but leaves currentEvent unchanged.
                default:
                    SettingsManager.getInstance().setHasBoardEvent(false);
                    SettingsManager.getInstance().hasPendingWrites(16);
                    break;
            }

            // Runs for every message after the state change, so the listener sees the updated
            // currentEvent.
            if (listener != null) {
                listener.onResult(msg.what);
            }
            super.handleMessage(msg);

        }
    };

    public void fetchEvents() {
        TaskExecutor.submit(new ShowActivityTask(appContext, handler));
    }

    /**
     * Calls reportFallback on the calling thread instead of submitting the task to TaskExecutor.
     */
    public void fetchEventsSync() {
        ShowActivityTask task = new ShowActivityTask(appContext, handler);
        task.reportFallback();
    }

    private void parseBundle(Bundle data) {
        currentEvent = new BoardEventBean();
        currentEvent.actTitle = data.getString("ActTitle");
        currentEvent.actUrl = data.getString("actUrl");
        currentEvent.actPicUrl = data.getString("ActPicUrl");
        currentEvent.actDuration = data.getString("actDuration");
        currentEvent.actTimes = UiUtils.parseIntOrZero(data.getString("actTimes"));
        currentEvent.urlType = UiUtils.parseIntOrZero(data.getString("urlType"));
        // parseBoolean accepts only "true" in any letter case; "1" or a missing value gives false.
        currentEvent.isBrowserProcess = Boolean.parseBoolean(data.getString("isBrowserProcess"));

        currentEvent.actShareUrl = data.getString("actShareUrl");
        currentEvent.actSharePic = data.getString("actSharePic");
        currentEvent.actShareTitle = data.getString("actShareTitle");
        currentEvent.actShareSummary = data.getString("actShareSummary");
    }

    public BoardEventBean getCurrentEvent() {
        return currentEvent;
    }

    public interface EventResultListener {
        public void onResult(int state);
    }

    public void setListener(EventResultListener listener) {
        this.listener = listener;
    }

}
