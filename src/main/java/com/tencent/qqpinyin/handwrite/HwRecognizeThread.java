/*
 * Runnable that hosts a Looper and feeds point data to HwEngineManager off the UI thread. Callers
 * post what 0 messages to getHandler, with an int[] of x,y pairs in obj and a tag in arg1 that is
 * echoed to OnResultListener. Engine codes 1 and 2 fetch candidates, reported as unfinished and
 * finished. A negative code reports error -5 and drops the message's remaining points. getHandler
 * returns null until run has created the handler.
 */
package com.tencent.qqpinyin.handwrite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;
import java.util.List;

public class HwRecognizeThread implements Runnable {
    private Handler handler;
    private OnResultListener listener;
    /**
     * Set true in run; messages are ignored while it is false.
     */
    private boolean running;

    private int mode = 1;
    /**
     * When false, points still go to the engine, but no results are fetched or reported.
     */
    private boolean enabled = true;
    private int lastArg = -1;
    private HwEngineManager engine;

    public HwRecognizeThread(OnResultListener listener, HwEngineManager engine) {
        this.listener = listener;
        this.running = false;
        this.engine = engine;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void run() {
        running = true;
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Exceptions are caught here so that one bad message does not end the loop.
                    HwRecognizeThread.this.dispatchMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Blocks this thread for as long as the looper runs.
        Looper.loop();
    }

    private void dispatchMessage(Message msg) {
        if (!running) {
            return;
        }

        switch (msg.what) {
            // recognize the point data in msg.obj
            case 0:
                // The cast assumes obj is an int[].
                final int[] data = (int[])msg.obj;
                lastArg = msg.arg1;
                recognize(data);
                break;
            default:
                break;
        }
    }

    private void recognize(int[] data) {
        if (null == engine) {
            return;
        }
        // Two ints are sent per step; with an odd length, copyOfRange pads the last pair with 0,
        // so length 5 ends with (data[4], 0).
        for (int offset = 0; offset < data.length;) {
            int[] p = Arrays.copyOfRange(data, offset, offset + 2);
            offset += 2;
            int ret = engine.processHandwrite(p);
            // A negative code stops the rest of this message's points from being sent.
            if (ret < 0) {
                listener.onError(-5);
                break;
            }
            if (false == enabled) {
                continue;
            }
            // Other non-negative codes produce no callback.
            if (1 == ret || 2 == ret) {
                List<String> result = engine.getResult();
                if (1 == ret) {
                    listener.onResult(result, false, lastArg);
                } else {
                    listener.onResult(result, true, lastArg);
                }
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
