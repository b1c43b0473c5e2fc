/*
 * Runs offline recognition through a plugin service bound by action and package, using the same
 * handler messages and state values as OfflineVoiceClient. connect binds the service,
 * onServiceConnected registers the callback stub, and the plugin's events become handler messages.
 * The control methods map to different remote calls: startRecognition calls pause, stop calls
 * resume and posts message 4 itself, and cancel calls start. loadModel feeds a wave file path only
 * when that file exists. Each result replaces the previous text instead of being appended to it.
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

import com.evrovan.speech.offline.OffPluginCallback;
import com.evrovan.speech.offline.OffPluginInterface;

import java.io.File;

public final class OfflineVoicePluginClient implements SpeechEngine {
    private Context context;
    Handler handler;
    boolean connected = false;
    /**
     * Value 1 gates both onProgress and onState, so only the time between startRecognition and the
     * first state or stop event forwards volume.
     */
    int state = 0;
    private Intent serviceIntent;
    OffPluginInterface service;
    private String tag = "OffVoicePluginClient";
    private boolean autoStart = true;
    /**
     * Holds only the latest result string, because onResult overwrites it.
     */
    private String resultText;
    private boolean isFinal;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            OfflineVoicePluginClient.this.service = OffPluginInterface.Stub.asInterface(service);
            OfflineVoicePluginClient.this.connected = true;
            try {
                // setCallback hooks this client's stub so events flow back. A failure is only
                // printed, and connected stays true.
                OfflineVoicePluginClient.this.service.setCallback(OfflineVoicePluginClient.this.callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing service makes the next control call take its null branch and post message
            // 15.
            OfflineVoicePluginClient.this.connected = false;
            OfflineVoicePluginClient.this.service = null;
        }
    };

    public OfflineVoicePluginClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.connected = false;
        // Setting both the action and the package limits binding to a service in that one package.
        this.serviceIntent = new Intent("com.tencent.qqpinyin.voice.OfflineService");
        this.serviceIntent.setPackage("com.tencent.qqpinyin");
    }

    @Override
    public final void startRecognition() {
        if (this.service == null) {
            this.state = 3;
            this.handler.obtainMessage(15).sendToTarget();
            return;
        }
        // State 1 is set before the remote call, so a call that throws overwrites it with 3.
        this.state = 1;
        try {
            this.service.pause();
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
        // Message 4 is posted only if resume returns. onState will not post it a second time
        // because state is no longer 1.
        this.state = 2;
        try {
            this.service.resume();
            this.handler.obtainMessage(4).sendToTarget();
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
        // State 0 also stops onProgress from forwarding volume.
        this.state = 0;
        try {
            this.service.start();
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
        // Unbinds only while connected, so repeated calls do nothing. Both fields are reset here
        // directly.
        if (this.connected) {
            this.context.unbindService(this.connection);
            this.service = null;
            this.connected = false;
        }
    }

    @Override
    public final void connect(Handler handler) {
        // If already connected, ready is reported at once with message 8 and no new bind is made.
        // Otherwise the timeout Handler below needs a Looper on the calling thread.
        this.handler = handler;
        if (this.connected) {
            this.handler.obtainMessage(8).sendToTarget();
        } else {
            this.context.bindService(this.serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
            // Report an error if the service has not connected within a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // One second after binding starts, a missing connection is reported as message
                    // 2 with error 11001, and state becomes 3.
                    if (!OfflineVoicePluginClient.this.connected) {
                        OfflineVoicePluginClient.this.state = 3;
                        Message msg = OfflineVoicePluginClient.this.handler.obtainMessage(2);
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
        // A missing wave file makes loadModel do nothing, just as a missing service does. A
        // RemoteException is only printed.
        File modelFile = new File(CoreVoiceClient.tmpWavPath);
        if (this.service != null && modelFile.exists()) {
            try {
                this.service.feed(CoreVoiceClient.tmpWavPath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The plugin calls these methods on a binder thread, and they write state and the result
     * fields shared with the caller's thread.
     */
    private final OffPluginCallback callback = new OffPluginCallback.Stub() {
        @Override
        public final void onRecognitionStart() {
            OfflineVoicePluginClient.this.handler.obtainMessage(9).sendToTarget();
            // Clears the previous result at the start of each recognition.
            resultText = "";
            isFinal = false;
        }

        @Override
        public final void onFinishInit() {
            OfflineVoicePluginClient.this.handler.obtainMessage(8).sendToTarget();
        }

        @Override
        public final void onProgress(float volume) {
            // Volume goes out only while state is 1. A NaN reading becomes 0, and values are
            // scaled by ten, so 0.2 is posted in message 7 as 2.0.
            if (state == 1) {
                if (Float.isNaN(volume)) {
                    volume = 0f;
                }
                volume = volume * 10;
                OfflineVoicePluginClient.this.handler.obtainMessage(7,
                        volume).sendToTarget();
            }
        }

        @Override
        public final void onResult(String resultString, boolean isEnd) {
            // Each call replaces the text. Partials "hel" and then "hello" with isEnd true post
            // "hello" in message 14.
            resultText = resultString;
            isFinal = isEnd;
            // An empty or blank string on any call, partial or final, posts error 6. Non-empty
            // partial results post nothing.
            if (resultText == null || resultText.trim().length() == 0) {
                state = 3;
                Message msg = OfflineVoicePluginClient.this.handler.obtainMessage(2);
                final Bundle b = new Bundle();
                b.putInt("ERROR", 6);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                if (isFinal) {
                    state = 0;
                    OfflineVoicePluginClient.this.handler.obtainMessage(14,
                            resultText).sendToTarget();
                }
            }

        }

        @Override
        public final void onError(String resultCode, int errorCode) {
            // The resultCode argument is not used; only the integer errorCode is passed on in the
            // ERROR bundle.
            state = 3;
            Message msg = OfflineVoicePluginClient.this.handler.obtainMessage(2);
            final Bundle b = new Bundle();
            b.putInt("ERROR", errorCode);
            msg.setData(b);
            msg.sendToTarget();
        }

        @Override
        public final void onState(int status) {
            // Only the first notification after startRecognition moves state from 1 to 2 and posts message
            // 4. Later ones are ignored until state is 1 again.
            if (state == 1) {
                state = 2;
                OfflineVoicePluginClient.this.handler.obtainMessage(4).sendToTarget();
            }
        }
    };
}
