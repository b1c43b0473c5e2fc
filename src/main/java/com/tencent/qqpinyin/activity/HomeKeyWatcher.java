/*
 * Wraps a dynamically registered broadcast receiver. startWatch creates and registers it, and
 * stopWatch unregisters and drops it. A non-null mReceiver is the single watching state, which
 * isWatching reports. The listener can be set or replaced at any time, because the receiver reads
 * the field on each broadcast.
 */
package com.tencent.qqpinyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the Home key is pressed (or held for the recent apps list), by watching
 * the system's close-system-dialogs broadcast and its "reason" extra. Watching runs from
 * startWatch until stopWatch.
 */
public class HomeKeyWatcher {
    /**
     * Extra name and values read from the close-system-dialogs intent; any other reason is
     * ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context mContext;
    private final IntentFilter mFilter;
    private HomeKeyListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeKeyWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        mListener = listener;
    }

    /**
     * Calling this again while watching does nothing, so the receiver is never registered twice.
     */
    public void startWatch() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checks the action again, although the filter only admits close-system-dialogs.
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    return;
                }
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Read once into a local, so the null check and the call use the same listener
                // even if setListener runs in between.
                HomeKeyListener listener = mListener;
                if (reason == null || listener == null) {
                    return;
                }
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    listener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    listener.onHomeLongPressed();
                }
            }
        };
        // Registered on the given context, so stopWatch must run before that context is destroyed
        // or the registration leaks.
        mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        if (mReceiver == null) {
            return;
        }
        // Clearing the field after unregistering lets startWatch register a fresh receiver later,
        // and makes a second stopWatch a no-op.
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    public boolean isWatching() {
        return mReceiver != null;
    }
}
