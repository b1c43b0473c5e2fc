/*
 * Runs speech recognition in a separate offline service through a bound binder interface and
 * reports progress to a caller-supplied Handler as numbered messages. connect binds the service.
 * When onServiceConnected fires, the callback stub is registered, and the service then sends init,
 * result, error and volume events back through it. startRecognition, stop and cancel forward to
 * the service and set state; loadModel passes a wave file path for decoding. If the service is
 * missing or its call throws, those three methods set state to 3 and post message 15.
 */
package com.tencent.qqpinyin.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.evrovan.speech.offlineservice.IOfflineCallback;
import com.evrovan.speech.offlineservice.IOfflineService;

public final class OfflineVoiceClient implements SpeechEngine {
    private Context context;
    /**
     * Receives every status message. connect replaces it even when already connected, so later
     * callbacks go to the newest handler.
     */
    Handler handler;
    /**
     * Set only by the binding callbacks and disconnect. The one-second check in connect reads it
     * to decide whether binding timed out.
     */
    boolean connected = false;
    /**
     * Set to 1 on start, 2 on stop or speech end, 0 on cancel or a non-empty final result, and 3
     * on each error path.
     */
    int state = 0;
    private Intent serviceIntent;
    /**
     * Null until onServiceConnected, and null again after a disconnect or a failed call; the
     * control methods' null checks test this.
     */
    IOfflineService service;
    private String tag = "OffVoiceClient";
    /**
     * Collects partial results between ibfOnRecognitionStart and the final ibfOnResult call.
     */
    private String resultText;
    private boolean isFinal;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            OfflineVoiceClient.this.service = IOfflineService.Stub.asInterface(service);
            OfflineVoiceClient.this.connected = true;
            // Registering the callback is what lets the service report events. A failure here is
            // only printed, and connected stays true.
            try {
                OfflineVoiceClient.this.service.initButterfly(OfflineVoiceClient.this.callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing service makes the next control call take its null branch and post message
            // 15.
            OfflineVoiceClient.this.connected = false;
            OfflineVoiceClient.this.service = null;
        }
    };

    public OfflineVoiceClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.connected = false;
        // Setting both the action and the package limits bindService to a service in that one
        // package.
        this.serviceIntent = new Intent("com.evrovan.speech.offlineservice.OfflineService");
        this.serviceIntent.setPackage("com.evrovan.speech.offlineservice");
    }

    @Override
    public final void startRecognition() {
        if (this.service == null) {
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
            return;
        }
        // State is set before the remote call, so a call that throws overwrites it with 3.
        this.state = 1;
        try {
            this.service.start();
        } catch (Exception e) {
            // Dropping the proxy sends later control calls down the null branch until
            // onServiceConnected sets it again.
            this.service = null;
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
        }
    }

    @Override
    public final void setParams(Bundle params) {
    }

    @Override
    public final void stop() {
        if (this.service == null) {
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
            return;
        }
        this.state = 2;
        try {
            this.service.stop();
        } catch (RemoteException e) {
            this.service = null;
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
        } catch (Exception e) {
            this.service = null;
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
        }
    }

    @Override
    public final void cancel() {
        if (this.service == null) {
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
            return;
        }
        this.state = 0;
        try {
            this.service.cancel();
        } catch (RemoteException e) {
            this.service = null;
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
        } catch (Exception e) {
            this.service = null;
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
        }
    }

    @Override
    public final void disconnect() {
        // Unbinds only while connected, so a second call does nothing. Both fields are reset here
        // because this path does not go through onServiceDisconnected.
        if (this.connected) {
            this.context.unbindService(this.connection);
            this.service = null;
            this.connected = false;
        }
    }

    @Override
    public final void connect(Handler handler) {
        // If already connected, ready is reported at once with message 8 and no new bind is made.
        this.handler = handler;
        if (this.connected) {
            this.handler.obtainMessage(8).sendToTarget();
        } else {
            // BIND_AUTO_CREATE creates the service if it is not running. The timeout Handler below
            // is built without a Looper argument, so connect must run on a thread that has one.
            this.context.bindService(this.serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
            // Report an error if the service has not connected within a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Runs one second later. If onServiceConnected has not arrived yet, message 2
                    // carries error 11001. A connection that arrives after that sets connected but
                    // leaves state at 3.
                    if (!OfflineVoiceClient.this.connected) {
                        OfflineVoiceClient.this.state = 3;
                        Message msg = OfflineVoiceClient.this.handler.obtainMessage(2);
                        final Bundle b = new Bundle();
                        b.putInt("ERROR", 11001);
                        msg.setData(b);
                        msg.sendToTarget();
                    }
                }
            }, 1000L);
        }
    }

    @Override
    public final void loadModel() {
        // Without a service this does nothing. A RemoteException from decoding is only printed and
        // posts no message.
        if (this.service != null) {
            try {
                this.service.decodeWaveFile(CoreVoiceClient.tmpWavPath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each event posts one handler message. Incoming binder calls run on a binder thread, so the
     * fields written here are shared with the caller's thread.
     */
    private final IOfflineCallback callback = new IOfflineCallback.Stub() {
        @Override
        public final void ibfOnSpeechEnd(int percentage) {
            // The percentage argument is not used; only state 2 and message 4 result.
            OfflineVoiceClient.this.state = 2;
            OfflineVoiceClient.this.handler.obtainMessage(4).sendToTarget();
        }

        @Override
        public final void ibfOnFinishInit() {
            OfflineVoiceClient.this.handler.obtainMessage(8).sendToTarget();
        }

        @Override
        public final void ibfOnRecognitionStart() {
            OfflineVoiceClient.this.handler.obtainMessage(9).sendToTarget();
            // Resetting here starts a fresh accumulation for ibfOnResult.
            OfflineVoiceClient.this.resultText = "";
            OfflineVoiceClient.this.isFinal = false;
        }
        
        @Override
        public final void ibfOnRecognitionError( String resultCode, int errorCode) {
            OfflineVoiceClient.this.state = 3;
            Message msg = OfflineVoiceClient.this.handler.obtainMessage(2);
            final Bundle b = new Bundle();
            b.putInt("ERROR", errorCode);
            msg.setData(b);
            msg.sendToTarget();
        }

        @Override
        public final void ibfOnResult(String resultString, boolean isEnd) {
            // Partials are appended: "he" followed by "llo" with isEnd true posts message 14
            // carrying "hello".
            OfflineVoiceClient.this.resultText += resultString;
            OfflineVoiceClient.this.isFinal = isEnd;
            if (OfflineVoiceClient.this.isFinal) {
                // A final text that is empty or only whitespace, such as "  ", is reported as
                // error 6 instead of as a result.
                if (OfflineVoiceClient.this.resultText == null || OfflineVoiceClient.this.resultText.trim().length() == 0) {
                    OfflineVoiceClient.this.state = 3;
                    Message msg = OfflineVoiceClient.this.handler.obtainMessage(2);
                    final Bundle b = new Bundle();
                    b.putInt("ERROR", 6);
                    msg.setData(b);
                    msg.sendToTarget();
                } else {
                    OfflineVoiceClient.this.state = 0;
                    OfflineVoiceClient.this.handler.obtainMessage(14, OfflineVoiceClient.this.resultText).sendToTarget();
                }
            }
        }

        @Override
        public final void ibfUpdateMeters(float volume) {
            // A NaN reading is forced to 0, then scaled by ten, so 0.35 is posted in message 7 as
            // 3.5.
            if (Float.isNaN(volume)) {
                volume = 0f;
            }
            volume = volume * 10;
            OfflineVoiceClient.this.handler.obtainMessage(7,
                    volume).sendToTarget();
        }
    };
}
