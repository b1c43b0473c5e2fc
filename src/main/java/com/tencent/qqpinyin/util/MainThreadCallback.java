/*
 * Lets any thread hand a value to onResult, which subclasses implement and which runs later on the
 * main looper. dispatch only posts a Runnable, so it returns before onResult runs.
 */
package com.tencent.qqpinyin.util;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadCallback<T> {
    private Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onResult(T value);

    public void dispatch(final T value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResult(value);
            }
        });
    }
}
