/*
 * Checks that one recording task can run again after being stopped, with each run reporting a
 * start and an end to the listener.
 */
package com.evrovan.speech.longasr.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PcmRecordingTaskTest {

    private int starts;
    private int ends;

    /** A recording stopped after its first buffer is started again on the same task. */
    @Test
    public void aStoppedRecordingStartsAgain() {
        // A one-element array lets the provider, created inside the constructor call, reach the
        // task that is still being built.
        final PcmRecordingTask[] task = new PcmRecordingTask[1];
        task[0] = new PcmRecordingTask(new AudioSourceConfig() {
            @Override
            public AudioDataProvider createSource() {
                return new AudioDataProvider() {
                    public boolean isInitialized() { return true; }
                    // Stopping on the first read while returning a full buffer makes each run end
                    // after one buffer.
                    public int read(short[] buffer, int length) { task[0].stop(); return length; }
                    public int read(byte[] buffer, int length) { return -1; }
                    public void start() { }
                    public void stop() { }
                    public void release() { }
                };
            }
            public int getSampleRate() { return 16000; }
            public int getBufferSize() { return 5120; }
            public int getSampleType() { return 2; }
        });
        AudioListener listener = new AudioListener() {
            public void onStart() { starts++; }
            public void onData(Object data, int flag) { }
            public void onStatus(int code) { ends++; }
        };
        task[0].addListener(listener);
        // run is called directly on the test thread, so both runs finish in order and the counters
        // can be checked right after.
        task[0].run();
        task[0].run();
        assertEquals(2, starts);
        assertEquals(2, ends);
    }
}
