/*
 * Forwards system screen-on and screen-off broadcasts to one listener through a receiver
 * registered on the given context. register first unregisters any receiver it still holds, so
 * calling it twice leaves one registration. Each register should be paired with unregister, and a
 * second unregister does nothing.
 */
package com.tencent.qqpinyin.expression;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateMonitor {

    private ScreenReceiver receiver;
    private IntentFilter filter;
    private Context context;
    private ScreenListener listener;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public interface ScreenListener {
        public void onScreenOn();

        public void onScreenOff();
    }

    public void setListener(ScreenListener listener) {
        this.listener = listener;
    }

    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a listener is set are dropped.
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                listener.onScreenOff();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                listener.onScreenOn();
            }
        }

    }

    /**
     * SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime like this, and each call
     * builds a fresh receiver and filter.
     */
    public void register() {
        if (receiver != null) {
            unregister();
        }
        filter = new IntentFilter();
        receiver = new ScreenReceiver();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // An error from unregistering, such as a receiver the context no longer has, is only
        // logged, and the reference is cleared only when no exception occurs.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
