/*
 * Keeps at most one websocket client and the thread that runs it, and turns connect, retry and
 * disconnect requests into messages on its handler so they run one at a time on its looper.
 * requestReconnect posts 1815, requestDisconnect posts 1817 and scheduleRetry posts a delayed
 * 1816; the handler drops queued copies of the same kind before acting. Screen state gates new
 * connects and retries, and turning the screen on asks for a fresh connect. PushMessageHandler
 * calls resetRetries and scheduleRetry, and sendData writes to the current socket.
 */
package com.tencent.qqpinyin.notifymessage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.expression.ScreenStateMonitor;

import java.net.URISyntaxException;

public class PushConnectionManager implements ScreenStateMonitor.ScreenListener {
    public Context context = null;
    private PushMessageHandler messageHandler = null;
    private volatile PushWebSocketClient socket = null;
    private Thread socketThread = null;
    private ScreenStateMonitor screenMonitor;
    /**
     * Retry budget: scheduleRetry spends one per attempt, and resetRetries restores all six.
     */
    private volatile int retryCount = 6;
    private boolean screenOff = false;
    private boolean closing = false;
    private boolean enabled = true;

    public PushConnectionManager(Context appContext) {
        context = appContext;

        screenMonitor = new ScreenStateMonitor(context);
        screenMonitor.setListener(this);
        if(screenMonitor != null)
            screenMonitor.register();
        // The no-argument Handler binds to the looper of the thread that builds this object, and
        // every connect and disconnect runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1816:
                        // Removing queued copies first collapses a burst of identical requests
                        // into one attempt.
                        removeMessages(1816);
                        tryConnect(true);
                        break;
                    case 1815:
                        removeMessages(1815);
                        // msg.obj holds the boxed quiet flag, parsed back from its string form
                        // "true" or "false".
                        tryConnect(Boolean.parseBoolean(String.valueOf(msg.obj)));
                        break;
                    case 1817:
                        removeMessages(1817);
                        disconnect(Boolean.parseBoolean(String.valueOf(msg.obj)));
                        break;
                    default:
                        break;
                }
            }
        };
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void setMessageHandler(PushMessageHandler handler){
        messageHandler = handler;
    }

    public void resetRetries(){
        retryCount = 6;
        // Also cancels any delayed retry or queued request, so a successful open stops pending
        // reconnects.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startSocketThread(){
        if(socketThread != null && socketThread.isAlive())
            return;

        // Only a new, unopened client is run; an open or closing one is left alone.
        if (socket == null || socket.isOpen() || socket.isClosing())
            return;

        socketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // WebSocketClient.run connects and then reads on this thread until the connection
                // ends, so the thread stays alive for the whole session.
                if(socket != null)
                    socket.run();
            }
        });
        socketThread.setName(PushConnectionManager.class.getName());
        socketThread.start();
    }

    public void scheduleRetry(){
        // The disconnect is queued right away and the retry is delayed, so the old socket is
        // closed before the new attempt.
        requestDisconnect(false);
        if(retryCount < 1)
            return;
        if(screenOff)
            return;
        retryCount--;
        // delay grows with the cube of the attempts made so far
        handler.sendEmptyMessageDelayed(1816, (long) Math.pow(6 - retryCount, 3) * 3000L);
    }

    public void requestReconnect(boolean quiet){
        Message msg = handler.obtainMessage();
        msg.what = 1815;
        // true is passed by the retry path so the budget is not refilled; false comes from fresh
        // requests.
        msg.obj = quiet;
        handler.sendMessage(msg);
    }

    public void tryConnect(boolean quiet){
        if(socket != null) {
            // While the thread of an existing socket still runs, the request is ignored, so two
            // connections never run at once.
            if(socketThread != null && socketThread.isAlive())
                return;
        }
        if(screenOff)
            return;
        if(!quiet)//a fresh connect request resets the retry counter
            resetRetries();
        if(enabled){
            // When disabled nothing is created, though a non-quiet request has still reset the
            // retry budget.
            createSocket();
            startSocketThread();
        }
    }

    private Handler handler;
    public void requestDisconnect(boolean release){
        // Skips a request made while a disconnect is still closing the socket.
        if(closing)
            return;
        if(socket == null && socketThread == null)
            return;
        Message msg = handler.obtainMessage();
        msg.what = 1817;
        msg.obj = release;
        handler.sendMessage(msg);
    }
    public void disconnect(boolean release){
        // Releasing also stops screen tracking and drops the message handler, so sockets made
        // later have no handler to report to.
        if(release){
            if(screenMonitor != null){
                screenMonitor.unregister();
                screenMonitor = null;
                messageHandler = null;
            }
        }
        closing = true;
        try{
            if(socket != null && !socket.isClosed()){
                // Code 1000 is a normal closure: the overridden close marks the handler stopped,
                // and the handler ignores a close event with this code.
                socket.close(1000);
            }
            if(socketThread != null)
                socketThread.interrupt();
            socket = null;
            socketThread = null;

            closing = false;
        }catch (Exception e){
            closing = false;
        }
    }

    private void createSocket(){
        try {
            // A new client is made for every attempt; if the address fails to parse, socket keeps
            // its earlier value.
            socket = new PushWebSocketClient("ws://push.example/pusher", messageHandler);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void sendData(byte[] data){
        if(socket != null)
            socket.send(data);
    }

    @Override
    public void onScreenOn() {
        screenOff = false;
        requestReconnect(false);
    }

    @Override
    public void onScreenOff() {
        // Turning the screen off does not close the socket; it only blocks new connects and
        // scheduled retries.
        screenOff = true;
    }

    public void setEnabled(boolean flag){
        enabled = flag;
        if(enabled)
            requestReconnect(false);
    }

}
