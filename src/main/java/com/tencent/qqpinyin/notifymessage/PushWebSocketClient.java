/*
 * Wraps a websocket client that reports each connection event and message to a PushMessageHandler.
 * A handshake with status 101 resets retry state and sends the app-info request; any other status
 * counts as a failed connection. Text and binary messages both reach the handler as bytes, and
 * close marks the handler stopped so the following close event does not lead to a retry.
 * appendFrame joins fragmented frames into one payload before passing it on.
 */
package com.tencent.qqpinyin.notifymessage;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.Opcode;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class PushWebSocketClient extends WebSocketClient {
    private PushMessageHandler listener = null;
    public PushWebSocketClient(String host, PushMessageHandler cb) throws URISyntaxException {
        super(new URI(host));
        // closeConnection only sets the connection-lost timeout, so this call gives the library
        // 900 seconds without a pong before it drops the connection.
        closeConnection(900);
        listener = cb;
        // Like the platform's HTTP clients, the socket takes the system's proxy for the address (its
        // handshake is HTTP); the proxy then resolves the host.
        Proxy proxy = ProxySelector.getDefault().select(new URI("http", uri.getHost(), uri.getPath(), null)).get(0);
        if (proxy.type() == Proxy.Type.HTTP) {
            setProxy(proxy);
            setDnsResolver(null);
        }
    }

    @Override
    public void onOpen(ServerHandshake hs) {
        if(listener == null)
            return;
        // 101 Switching Protocols is the only status that completes a websocket handshake.
        if(hs.getHttpStatus() == 101){
            listener.reset();
            byte[] request = listener.buildAppInfoRequest();
            if(request != null && request.length > 0){
                send(request);
            }
        }
        else {
            listener.onConnectionFailed(hs.getHttpStatus(), hs.getHttpStatusMessage());
        }
    }

    @Override
    public void onMessage(String s) {
        if (listener != null) {
            // Text messages are turned into bytes with the default charset and then parsed as
            // protobuf, like binary ones.
            byte[] data = s.getBytes();
            listener.onMessageReceived(data);
        }
    }

    @Override
    public void onMessage(ByteBuffer byteBuffer) {
        super.onMessage(byteBuffer);
        if (listener != null) {
            // array() passes the buffer's whole backing array, not only the bytes between position
            // and limit.
            byte[] data = byteBuffer.array();
            listener.onMessageReceived(data);
        }
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        if(listener != null){
            listener.onClosed(i, s, b);
        }
    }

    @Override
    public void onError(Exception e) {
        if(listener != null){
            listener.onError(e);
        }
    }

    public void closeConnection(int code){
        setConnectionLostTimeout(code);
    }

    @Override
    public void onWebsocketPing(WebSocket webSocket, Framedata framedata) {
        super.onWebsocketPing(webSocket, framedata);
    }

    @Override
    public void close(int code) {
        // The stopped flag is set after the close request, so error and close callbacks from this
        // shutdown do not schedule a retry.
        super.close(code);
        if(listener != null){
            listener.setStopped(true);
        }
    }

    @Override
    public void onWebsocketPong(WebSocket webSocket, Framedata framedata) {
        super.onWebsocketPong(webSocket, framedata);
    }

    private Framedata pendingFrame = null;
    /**
     * A non-final TEXT or BINARY frame starts a pending message, each CONTINUOUS frame is
     * appended, and the final CONTINUOUS frame delivers the joined payload and clears it;
     * unfragmented frames return at once.
     */
    public void appendFrame(Framedata inputFrame){
        if(inputFrame == null){
            return;
        }

        Opcode op = inputFrame.getOpcode();
        boolean fin = inputFrame.isFin();
        //Only support fragmentation message
        if(fin && op != Opcode.CONTINUOUS){
            return;
        }
        if(op != Opcode.CONTINUOUS) {
            pendingFrame = null;
            pendingFrame = inputFrame;
        }
        else {
            pendingFrame.append(inputFrame);
            if (fin) {
                if(pendingFrame == null)
                    return;
                if(listener != null){
                    listener.onMessageReceived(pendingFrame.getPayloadData().array());
                }
                pendingFrame = null;
            }
        }
    }
}
