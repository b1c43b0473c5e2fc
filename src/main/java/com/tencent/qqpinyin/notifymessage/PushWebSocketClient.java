package com.tencent.qqpinyin.notifymessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.a.a;
import org.java_websocket.framing.Framedata;

public class PushWebSocketClient extends a {
    private PushMessageHandler listener = null;
    public PushWebSocketClient(String host, PushMessageHandler cb) throws URISyntaxException {
        super(new URI(host));
        closeConnection(900);
        listener = cb;
    }

    @Override
    public void a(org.java_websocket.b.h hs) {
        if(listener == null)
            return;
        if(hs.b() == 101){
            listener.reset();
            byte[] request = listener.buildAppInfoRequest();
            if(request != null && request.length > 0){
                a(request);
            }
        }
        else {
            listener.onConnectionFailed(hs.b(), hs.a());
        }
    }

    @Override
    public void a(String s) {
        if (listener != null) {
            byte[] data = s.getBytes();
            listener.onMessageReceived(data);
        }
    }

    @Override
    public void a(ByteBuffer byteBuffer) {
        super.a(byteBuffer);
        if (listener != null) {
            byte[] data = byteBuffer.array();
            listener.onMessageReceived(data);
        }
    }

    @Override
    public void a(int i, String s, boolean b) {
        if(listener != null){
            listener.onClosed(i, s, b);
        }
    }

    @Override
    public void a(Exception e) {
        if(listener != null){
            listener.onError(e);
        }
    }

    public void closeConnection(int code){
        c(code);
    }

    @Override
    public void a(WebSocket webSocket, Framedata framedata) {
        super.a(webSocket, framedata);
    }

    @Override
    public void b(WebSocket webSocket, Framedata framedata) {
        super.b(webSocket, framedata);
    }

    @Override
    public void b(int code) {
        super.b(code);
        if(listener != null){
            listener.setStopped(true);
        }
    }

    @Override
    public void a(Framedata framedata) {
        appendFrame(framedata);
        super.a(framedata);
    }

    @Override
    public void c(WebSocket webSocket, Framedata framedata) {
        super.c(webSocket, framedata);
    }

    private Framedata pendingFrame = null;
    public void appendFrame(Framedata inputFrame){
        if(inputFrame == null){
            return;
        }

        Framedata.Opcode op = inputFrame.f();
        boolean fin = inputFrame.e();
        //Only support fragmentation message
        if(fin && op != Framedata.Opcode.CONTINUOUS){
            return;
        }
        if(op != Framedata.Opcode.CONTINUOUS) {
            pendingFrame = null;
            pendingFrame = inputFrame;
        }
        else {
            pendingFrame.a(inputFrame);
            if (fin) {
                if(pendingFrame == null)
                    return;
                if(listener != null){
                    listener.onMessageReceived(pendingFrame.d().array());
                }
                pendingFrame = null;
            }
        }
    }
}
