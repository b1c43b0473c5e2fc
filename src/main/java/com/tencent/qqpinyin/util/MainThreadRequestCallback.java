/*
 * Hands a request's result or error to subclass callbacks on the main thread, whichever thread
 * calls postSuccess or postFailure.
 */
package com.tencent.qqpinyin.util;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadRequestCallback<T, E> {
    /**
     * Bound to the main looper when the callback is constructed, so each posted Runnable runs
     * there.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(T t);

    public abstract void onFailure(E e);

    public void postSuccess(final T t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(t);
            }
        });
    }

    public void postFailure(final E e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}
