/*
 * Turns push broadcasts into either a numbered action on the main thread or a stored notification
 * item. start links a PushMessageHandler and a PushConnectionManager to each other, registers a
 * receiver for the app-internal broadcast and asks for the first connection. dispatch wraps each
 * broadcast in a message for the worker thread: what 1820 carries an action id and 1821 carries a
 * notification bundle. Action ids are passed from the worker back to the main looper as what 1,
 * where runAction uses the skin components saved by start, so actions do nothing before start.
 * Notifications are parsed and saved on the worker thread by showNotification.
 */
package com.tencent.qqpinyin.notifymessage;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface.QuickPhraseInterfaceProvider;
import com.tencent.qqpinyin.athena.SyncDataIntentService;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.EasterEventManager;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.notification.Analytics;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.task.ResultFetchTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.AdDataStore;
import com.tencent.qqpinyin.util.StorageUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageManager {
    public Context context = null;
    public ConcurrentHashMap<Integer, Boolean> handledMessages = new ConcurrentHashMap<Integer, Boolean>();

    private HandlerThread workerThread;
    private Handler mainHandler;
    private Handler workerHandler;

    private static volatile NotifyMessageManager instance;

    private SkinComponents skinView;

    private PushConnectionManager pushConnection;

    private NotifyMessageManager() {
        workerThread = new HandlerThread(PushConnectionManager.class.getName());
        handledMessages.clear();

        this.context = QQPYInputMethodApplication.getApplictionContext();

        // The thread must be started here, before getLooper is called below;
        // HandlerThread.getLooper returns null for a thread that is not alive, and the worker
        // handler could not be built.
        workerThread.start();
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // msg.obj is the boxed int that dispatch stored, so the round trip through
                    // String keeps its value, e.g. Integer 8 becomes "8" and then 8.
                    int action = Integer.parseInt(String.valueOf(msg.obj));
                    runAction(action);
                }
            }
        };
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Action ids are not run on the worker; they are re-posted to the main looper
                    // so runAction and anything it starts run on the main thread.
                    case 1820:
                        Message message = Message.obtain(mainHandler, 1, msg.obj);
                        message.sendToTarget();
                        break;
                    case 1821: {
                        // Keys match the bundle built by dispatch for types 4 and 6; a missing int
                        // key reads as 0 and is then rejected by the guard in showNotification.
                        Bundle data = msg.getData();
                        int type = data.getInt("msgType");
                        int msg_id = data.getInt("msgID");
                        int msg_mode = data.getInt("msgMode");
                        String msg_content = data.getString("msgContent");
                        showNotification(type, msg_id, msg_mode, msg_content);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Double-checked locking on the volatile field: the first caller builds the worker thread and
     * reads the application context once, and later callers skip the lock.
     */
    public static NotifyMessageManager getInstance() {
        if (instance == null) {
            synchronized (NotifyMessageManager.class) {
                if (instance == null) {
                    instance = new NotifyMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Joined by the keyboard once it runs: keeps its components for the pushed actions, opens the
     * push connection and takes the messages its handler broadcasts. Later calls only update the
     * components.
     */
    public void start(SkinComponents components) {
        // The components are replaced on every call, even when the connection already exists, so
        // runAction always uses the latest keyboard panel.
        skinView = components;
        // A non-null connection marks that setup has been done, so the receiver is registered and
        // the connection created only once per instance.
        if (pushConnection != null) {
            return;
        }
        PushMessageHandler messageHandler = new PushMessageHandler(context);
        pushConnection = new PushConnectionManager(context);
        // The link runs both ways: the connection hands this handler to each socket it creates,
        // and the handler calls back into the connection to reset or schedule retries.
        pushConnection.setMessageHandler(messageHandler);
        messageHandler.setListener(pushConnection);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(intent.getIntExtra("msg_type", 0), intent.getIntExtra("msg_id", 0),
                        intent.getIntExtra("msg_mode", 0), intent.getStringExtra("msg_content"));
            }
        };
        // The action string matches the intent that PushMessageHandler broadcasts, so only its
        // notifications reach dispatch.
        IntentFilter filter = new IntentFilter("com.tencent.qqpinyin.notifymessage");
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Passing false (not quiet) resets the retry budget before the first connect attempt.
        pushConnection.requestReconnect(false);
    }

    public void dispatch(int type, int msg_id, int msg_mode, String msg_content) {
        // The message is taken before the type is known; for types other than 4, 6 and 7 it is
        // never sent.
        Message message = workerHandler.obtainMessage();
        switch (type) {
            // the content carries the id of an action to run
            case 7: {
                JSONObject o1 = null;
                try {
                    o1 = new JSONObject(msg_content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (o1 == null) {
                    return;
                }
                // A missing id reads as 0, which matches no case in runAction, so such a message
                // has no effect.
                int action = o1.optInt("id");
                message.what = 1820;
                message.obj = action;
                workerHandler.sendMessage(message);
                break;
            }
            // the content is a notification to store
            case 4:
            case 6: {
                SettingsManager.getInstance();
                message.what = 1821;
                Bundle bundle = new Bundle();
                bundle.putInt("msgType", type);
                bundle.putInt("msgID", msg_id);
                bundle.putInt("msgMode", msg_mode);
                bundle.putString("msgContent", msg_content);
                message.setData(bundle);
                workerHandler.sendMessage(message);
                break;
            }
            default:
                break;
        }
    }


    public void showNotification(int type, int msg_id, int msg_mode, String msg_content) {
        // Every int must be positive and the content present; a broadcast that lacked an extra
        // gets 0 from getIntExtra and is dropped here.
        if (type <= 0 || msg_id <= 0 || msg_mode <= 0 || msg_content == null) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(msg_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj == null) {
            return;
        }
        String title = jsonObj.optString("title");
        // A title is required; content that parses as JSON but has no title is not stored.
        if (TextUtils.isEmpty(title) || msg_id <= 0) {
            return;
        }
        String msg = "";
        String linkName = "";
        String link = "";
        int action = 0;
        // The inner type decides which fields are read: 1 reads only the content, 2 reads content,
        // link name, link and action, 3 reads link and action without text, and any other value
        // stores just the title.
        int msgType = jsonObj.optInt("type");
        switch (msgType) {
            case 1:
                msg = jsonObj.optString("content");
                break;
            case 2:
                msg = jsonObj.optString("content");
                linkName = jsonObj.optString("linkName");
                link = jsonObj.optString("link");
                action = jsonObj.optInt("action");
                break;
            case 3:
                link = jsonObj.optString("link");
                action = jsonObj.optInt("action");
                break;
        }
        long time = System.currentTimeMillis();
        User user = UserManager.getInstance().getCurrentUser();
        // With no signed-in user the item is stored with an empty user id.
        String userId = user != null ? user.getUserId() : "";
        NotifyMessageItem item = new NotifyMessageItem(msg_id, type, msg_mode, 0, msgType, title, msg, linkName, link, action, time, userId);
        NotifyMessageStore.getInstance(context).saveMessage(item);
    }


    private void checkUpdate() {
        // The no-argument Handler binds to the calling thread's looper; checkUpdate is reached
        // only from runAction on the main thread, so the result is handled there.
        Handler handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // ResultFetchTask reports its JSON result under the key result with what 0x02;
                // other message kinds only reach the superclass.
                if (msg.what == 0x02) {
                    String r = msg.getData().getString("result");
                    String DownloadUrl = null;
                    String NewVer = null;
                    String Desp = null;
                    try {
                        JSONObject job = new JSONObject(r);
                        NewVer = job.getString("NewVer");
                        DownloadUrl = job.getString("DownloadUrl");
                        Desp = job.getString("Desp");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // getString throws on a missing key, so a missing NewVer leaves both fields
                    // null and nothing is shown; a missing Desp alone still shows the notice with
                    // a null description.
                    if (DownloadUrl != null && NewVer != null) {
                        Intent i = new Intent(context, SettingsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("request", "update");
                        b.putString("DownloadUrl", DownloadUrl);
                        b.putString("NewVer", NewVer);
                        b.putString("Desp", Desp);
                        i.putExtras(b);
                        SettingsManager m = SettingsManager.getInstance();
                        // The stored count is how many more notices this version may get; e.g. 2
                        // shows one and stores 1, then 1 shows one and stores 0, after which no
                        // more are shown.
                        int verRank = m.getVersionNotifyTimes(NewVer);
                        if (verRank < 1)
                            return;
                        PendingIntent resultPendingIntent1 = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
                        Analytics.getInstance().showNotification(context, "", 1, R.drawable.icon, context.getString(R.string.notification_expand_text)
                                , context.getString(R.string
                                        .notification_expand_title),
                                resultPendingIntent1);
                        m.setVersionNotifyTimes(verRank - 1, NewVer);
                        m.hasPendingWrites(0x10);
                    }
                }
                super.handleMessage(msg);
            }
        };
        TaskExecutor.submit(new ResultFetchTask(context, handle, ResultFetchTask.FLAG_ONE));
    }

    // action ids as sent by the push server
    private void runAction(int action) {
        // Without components from start, or with storage unavailable, the action is dropped, not
        // queued for later.
        if (skinView == null || !StorageUtil.isStorageAvailable()) {
            return;
        }
        // The panel can be null, so each panel action checks it on its own, while the other
        // actions work without it.
        ExpressionInputController cur = skinView.getExpressionPanel();
        switch (action) {
            case 1:
                com.tencent.qqpinyin.easter2.EasterManager.getInstance().requestDownload();
                break;
            case 2:
                com.tencent.qqpinyin.easter.EasterManager.getInstance().reload();
                break;
            case 3:
                EasterEventManager.getInstance().fetchEvents();
                break;
            case 4:
                checkUpdate();
                break;
            case 5:
                // Cases 5 and 6 pass the two flags the opposite way round, as do cases 11 and 12.
                if (cur != null)
                    cur.loadThirdExpData(true, false);
                break;
            case 6:
                if (cur != null)
                    cur.loadThirdExpData(false, true);
                break;
            case 7:
                GiftEventManager.getInstance().refresh((Handler) null);
                break;
            case 8:
                if (cur != null)
                    cur.refreshStickers();
                break;
            case 9:
                if (cur != null)
                    cur.setGifEnabled(SettingsManager.getInstance().isGifEnabled());
                break;
            case 10:
                if (cur != null)
                    cur.loadSearchTags();
                break;
            case 11:
                if (cur != null)
                    cur.refreshEmojiData(true, false);
                break;
            case 12:
                if (cur != null)
                    cur.refreshEmojiData(false, true);
                break;
            case 13:
                if (cur != null) {
                    cur.setDouTuCallback(null);
                }
                break;
            case 14:
                if (cur != null) {
                    cur.setGifEnabled(false);
                }
                break;
            case 15:
                if (cur != null) {
                    cur.clearTextExp();
                }
                break;
            // Ids 16 and 18 have no case and fall through to default like any unknown id.
            case 17:
                QuickPhraseInterfaceProvider.get(context).update();
                break;
            case 19:
                SyncDataIntentService.startSyncTinker(context);
                break;
            case 20:
                AdDataStore.getInstance(context).clear();
                break;
            case 21:
                BubbleManager.getInstance().refreshAsync();
                break;
            default:
                break;
        }
    }

}
