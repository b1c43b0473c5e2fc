/*
 * Feeds a raw PCM file to the dispatcher's listeners on the thread that calls run(), 2560 samples
 * per chunk. Meanwhile start(), pause() and stop() from other threads change a shared state under
 * one lock. run() reads one chunk ahead so it can flag the final chunk, and it blocks in
 * awaitState() while paused. Stopped is final, because start() cannot leave it. Unless start() is
 * refused, run() ends with notifyEnd(0), or notifyEnd(-1) after an I/O error or an interrupt.
 */
package com.evrovan.speech.longasr.audio.file;

import com.evrovan.speech.longasr.audio.ListenerDispatcher;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays a raw 16 kHz mono 16-bit little-endian PCM file to the listeners as if it were recorded,
 * one chunk of 160 ms at a time. The last chunk before a pause, stop or the end carries flag 1.
 */
public final class PcmFileSource extends ListenerDispatcher implements Runnable {
    /**
     * 2560 samples is 160 ms at 16 kHz, read as 5120 bytes.
     */
    private static final int CHUNK_SAMPLES = 2560;

    private final String path;
    // 0: idle, 1: playing, 2: paused, 3: stopped
    private int state = 0;
    private final Object lock = new Object();

    public PcmFileSource(String path) {
        this.path = path;
    }

    @Override
    public final int start() {
        synchronized (lock) {
            // Any state except stopped becomes playing, and a thread waiting in awaitState() is
            // woken; once stopped, start() returns -1.
            if (state != 3) {
                state = 1;
                lock.notifyAll();
            }
            return state == 1 ? 0 : -1;
        }
    }

    @Override
    public final int pause() {
        synchronized (lock) {
            // Only a playing source can pause; pausing while idle or stopped returns -1.
            if (state == 1) {
                state = 2;
            }
            return state == 2 ? 0 : -1;
        }
    }

    @Override
    public final int stop() {
        synchronized (lock) {
            state = 3;
            lock.notifyAll();
            return 0;
        }
    }

    /**
     * Waits while paused and returns the state to act on.
     */
    private int awaitState() throws InterruptedException {
        synchronized (lock) {
            while (state == 2) {
                lock.wait();
            }
            return state;
        }
    }

    @Override
    public final void run() {
        FileInputStream in = null;
        int result = 0;
        try {
            in = new FileInputStream(path);
            // run() starts the source itself, so a source stopped before run() gets neither
            // notifyStart nor notifyEnd.
            if (start() != 0) {
                return;
            }
            notifyStart();
            byte[] bytes = new byte[CHUNK_SAMPLES * 2];
            byte[] next = new byte[CHUNK_SAMPLES * 2];
            // The next buffer is filled before the current chunk is sent, so a read of m <= 0
            // identifies the final chunk; an odd trailing byte is dropped by n / 2.
            int n = in.read(bytes);
            while (n > 0) {
                int m = in.read(next);
                short[] chunk = new short[n / 2];
                ByteBuffer.wrap(bytes, 0, chunk.length * 2).order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer().get(chunk);
                int current;
                synchronized (lock) {
                    current = state;
                }
                // The last flag is also set when the state has left playing, so the chunk just
                // before a pause or stop carries 1. A 12000-byte file read in full blocks gives
                // 5120, 5120 and 1760 bytes, and its third chunk has 880 samples with flag 1.
                boolean last = m <= 0 || current != 1;
                notifyData(chunk, last ? 1 : 0);
                // After a pause this waits until start() or stop(); any state other than playing
                // ends the loop.
                if (awaitState() != 1) {
                    break;
                }
                // The two buffers trade roles, so the read-ahead data becomes the current chunk
                // without copying.
                byte[] t = bytes;
                bytes = next;
                next = t;
                n = m;
            }
        } catch (IOException e) {
            result = -1;
        } catch (InterruptedException e) {
            result = -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        notifyEnd(result);
    }
}
