package com.tencent.qqpinyin.media;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity that tells its lifecycle listeners when it starts, stops and is destroyed, so work
 * running on another thread can hide, show and close the dialog it owns with the screen.
 */
public class MonitoredActivity extends Activity {

    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    /**
     * Listener of the owning activity: the dialog is shown on start, hidden on stop, and the
     * work is finished and cleaned up when the activity is destroyed.
     */
    public static abstract class LifecycleListener {
        public void finishAndCleanup() {
        }

        public void hideDialog() {
        }

        public void showDialog() {
        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A copy, because finishAndCleanup removes the listener from the list.
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.finishAndCleanup();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.showDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.hideDialog();
        }
    }
}
