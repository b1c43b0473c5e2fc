/*
 * Captures microphone audio with AudioRecord on its own thread and forwards each buffer it reads
 * through feed. startFeeding launches run, which holds the class lock for the whole session, so
 * the run bodies of all instances sharing the static recorder execute one at a time. run creates
 * the recorder and reads until running is cleared by stop or finish, a read fails, or the sample
 * limit is reached, then releases the recorder. Failures are reported to the error listener as
 * SpeechError codes.
 */
package com.evrovan.speech.butterfly;

import android.media.AudioRecord;

class MicRecorder extends AudioDispatcher implements Runnable {

    /**
     * Static, so every instance shares it; run touches it only while holding the MicRecorder class
     * lock.
     */
    private static AudioRecord recorder;
    private int bufferSize;
    private int channelConfig;
    private int sampleRate;
    private int audioFormat;

    public MicRecorder() {
        channelConfig = 16;
        sampleRate = 16000;
        audioFormat = 2;
    }

    boolean startFeeding() {
        new Thread(this).start();
        return true;
    }

    void finish() {
        running = false;
    }

    /**
     * release runs in finally even when stop throws, and clearing the static field lets the next
     * createRecorder start without an old recorder.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            try {
                if (recorder.getRecordingState() == 3) {
                    recorder.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (errorListener != null) {
                    errorListener.onError(new SpeechError(-30004));
                }
            } finally {
                recorder.release();
            }
            recorder = null;
        }
    }

    /**
     * Releases any earlier recorder first. It returns false when getMinBufferSize returns either
     * of its two error results, when the constructor rejects the arguments, or when the recorder
     * does not reach STATE_INITIALIZED.
     */
    private boolean createRecorder() {
        boolean success;
        releaseRecorder();
        try {
            bufferSize = AudioRecord
                    .getMinBufferSize(sampleRate, channelConfig, audioFormat);
            if (bufferSize == -2 || bufferSize == -1) {
                success = false;
            } else {
                recorder = new AudioRecord(1, sampleRate, channelConfig,
                        audioFormat, bufferSize);
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    success = true;
                } else {
                    success = false;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public void run() {
        synchronized (MicRecorder.class) {
            boolean readError = false;
            // The limit counts samples: 16000 * 30 = 480000, which is 30 seconds at this sample
            // rate.
            int maxSize = sampleRate * 30;
            if (!createRecorder()) {
                if (errorListener != null) {
                    errorListener.onError(new SpeechError(20));
                }
                releaseRecorder();
                running = false;
            } else {
                running = true;
                try {
                    recorder.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onError(new SpeechError(3));
                    }

                    releaseRecorder();
                    running = false;
                    return;
                }
                int totalSize = 0;
                short[] shorts;
                int readSize;
                while (running && recorder != null) {
                    // Each pass uses a new array because feed hands the array to the dispatch
                    // thread without copying it; reusing one array would let the next read
                    // overwrite samples not yet consumed.
                    shorts = new short[bufferSize];
                    // The preset value makes the check below treat a missing recorder as a failed
                    // read.
                    readSize = -3;
                    if (recorder != null) {
                        readSize = recorder.read(shorts, 0, bufferSize);
                    }
                    if (readSize == -3 || readSize == -2) {
                        String msg = "AudioRecord read error: " + readSize;
                        if (errorListener != null) {
                            errorListener.onError(new SpeechError(-30003));
                        }
                        readError = true;
                        break;
                    }

                    totalSize += readSize;
                    // For example, with a buffer of 1280 shorts, the 375th read brings totalSize
                    // to 480000; that chunk is sent with line true to mark it last, and the loop
                    // ends.
                    if (totalSize >= maxSize) {
                        feed(shorts, readSize, true);
                        String msg = "totalSize[" + totalSize + "] is out of range[" + totalSize + "].";
                        break;
                    }
                    feed(shorts, readSize, false);
                }

                if (readError) {
                    if (errorListener != null) {
                        errorListener.onError(new SpeechError(-30003));
                    }
                }


                // Reached after every exit from the loop, so the recorder is freed whether
                // recording stopped, failed or hit the limit.
                releaseRecorder();
                running = false;
            }
        }
    }

    /**
     * Only clears running, so the loop ends after its current read; unlike the base stop, it posts
     * no quit message to the dispatch looper.
     */
    public final void stop() {
        running = false;
    }


}
