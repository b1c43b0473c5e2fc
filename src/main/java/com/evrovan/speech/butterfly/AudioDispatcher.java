/*
 * Runs a dedicated looper thread for each instance and hands audio buffers to the attached
 * AudioSource on that thread. The constructor starts the thread and blocks until the thread has
 * created its handler, so feed and stop can post messages right after construction. feed posts a
 * message with what 0 carrying the buffer, its size and a last-chunk flag, and stop posts what 1,
 * which quits the looper. Subclasses supply startFeeding and finish, which produce the data that
 * they pass to feed.
 */
package com.evrovan.speech.butterfly;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

abstract class AudioDispatcher {

    protected AudioSource consumer;
    protected ErrorListener errorListener;
    private DispatchHandler handler;
    /**
     * The dispatch thread counts this down once, after it assigns handler, and the constructor
     * waits on it so that feed never reads a null handler.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    protected boolean running;

    public AudioDispatcher() {
        try {
            new Thread(new DispatchThread()).start();
            boolean interrupted = false;
            // An interrupt does not end the wait; it is remembered and the interrupt flag is set
            // again afterwards, so construction still waits for the handler.
            while (true) {
                try {
                    handlerReady.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    public final void setConsumer(AudioSource consumer) {
        this.consumer = consumer;
    }

    public final void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final void feed(short[] shorts, int size, boolean line) {
        Message message = handler.obtainMessage(0);
        message.obj = shorts;
        message.arg1 = size;
        // A non-zero arg2 marks the last chunk, and handleMessage turns it back into a boolean for
        // pushData.
        message.arg2 = line ? 1 : 0;
        message.sendToTarget();
    }

    public void stop() {
        handler.obtainMessage(1).sendToTarget();
    }

    abstract boolean startFeeding();

    abstract void finish();

    private static final class DispatchHandler extends Handler {

        /**
         * Held weakly so that the handler does not keep the dispatcher reachable.
         */
        WeakReference<AudioDispatcher> ref;

        DispatchHandler(Looper looper, AudioDispatcher audioDispatcher) {
            super(looper);
            ref = new WeakReference<AudioDispatcher>(audioDispatcher);
        }

        public final void handleMessage(Message message) {
            AudioDispatcher audioDispatcher = ref.get();
            super.handleMessage(message);

            if (message.what == 0) { // pushing data to consumer
                if (audioDispatcher.consumer != null) {
                    audioDispatcher.consumer.pushData((short[]) message.obj, message.arg1, message.arg2 != 0);
                }
            } else if (message.what == 1) {
                // Quitting the looper ends Looper.loop in DispatchThread.run, so the dispatch
                // thread finishes.
                Looper.myLooper().quit();
            }
        }
    }

    private final class DispatchThread implements Runnable {

        private DispatchThread() {
        }

        public final void run() {
            Looper.prepare();
            handler = new DispatchHandler(Looper.myLooper(), AudioDispatcher.this);
            handlerReady.countDown();
            Looper.loop();
        }

    }
}
