/*
 * Serves the app's push WebSocket: after the handshake, each client frame is read as a NotifyItem,
 * and a kind-1 item sets the device and sends it every held message it has not acknowledged, while
 * a kind-2 item records an acknowledgement for the device set so far (an empty one if none came
 * first).
 */
package standin;

import com.google.protobuf.nano.MessageNano;
import com.tencent.qqpinyin.notifymessage.proto.NotifyProto.NotifyConfig;
import com.tencent.qqpinyin.notifymessage.proto.NotifyProto.NotifyItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The push server ws://push.example/pusher (part of the stand-in for the app's servers): a
 * WebSocket over which the app says who it is (a NotifyItem of kind 1, its device id in url) and
 * then gets, one binary frame each, the messages the server holds (data/push/messages.json) that
 * this device has not acknowledged yet (NotifyConfig: version = message id, flags = type, scope =
 * mode, text = the content, mode 4 = a notice); each acknowledgement (kind 2, endTime = id) is
 * kept in the list "push_delivered" ({device, id}).
 */
class Push extends Area {

    private static final String MESSAGES = "push_messages";
    private static final String DELIVERED = "push_delivered";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    Push(Store store) throws Exception {
        super(store);
        store.list(MESSAGES).addAll(Store.objects(store.json("push/messages.json").getJSONArray("messages")));
        on("push.example/pusher", this::connect);
    }

    private Answer connect(Call call) throws Exception {
        String key = call.headers.get("sec-websocket-key");
        if (key == null || !"websocket".equalsIgnoreCase(call.headers.get("upgrade"))) {
            return Answer.notFound();
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.US_ASCII));
        String accept = Base64.getEncoder().encodeToString(digest);
        return Answer.session((in, out) -> {
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String device = "";
            try {
                for (byte[] frame = readFrame(in, out); frame != null; frame = readFrame(in, out)) {
                    NotifyItem item = MessageNano.mergeFrom(new NotifyItem(), frame);
                    if (item.kind == 1) {
                        device = item.url;
                        for (JSONObject message : undelivered(device)) {
                            writeFrame(out, 0x2, MessageNano.toByteArray(notice(message)));
                        }
                    } else if (item.kind == 2) {
                        store.list(DELIVERED).add(new JSONObject().put("device", device).put("id", item.endTime));
                    }
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private List<JSONObject> undelivered(String device) {
        List<JSONObject> undelivered = new ArrayList<>();
        synchronized (store.list(MESSAGES)) {
            for (JSONObject message : store.list(MESSAGES)) {
                boolean delivered = false;
                synchronized (store.list(DELIVERED)) {
                    for (JSONObject done : store.list(DELIVERED)) {
                        delivered |= done.optString("device").equals(device) && done.optInt("id") == message.optInt("id");
                    }
                }
                if (!delivered) {
                    undelivered.add(message);
                }
            }
        }
        return undelivered;
    }

    private static NotifyConfig notice(JSONObject message) throws JSONException {
        NotifyConfig notice = new NotifyConfig();
        notice.version = message.getInt("id");
        notice.flags = message.getInt("type");
        notice.scope = message.getInt("mode");
        notice.priority = message.optInt("priority");
        notice.text = message.getJSONObject("content").toString();
        notice.mode = 4;
        return notice;
    }

    /**
     * The payload of the client's next data frame (masked, as a client sends them); answers a
     * ping; null once the client closes.
     */
    private static byte[] readFrame(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int first = in.read();
            if (first < 0) {
                return null;
            }
            int second = read(in);
            long length = second & 0x7f;
            if (length >= 126) {
                int bytes = length == 126 ? 2 : 8;
                length = 0;
                for (int i = 0; i < bytes; i++) {
                    length = length << 8 | read(in);
                }
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                for (int i = 0; i < 4; i++) {
                    mask[i] = (byte) read(in);
                }
            }
            byte[] payload = new byte[(int) length];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (read(in) ^ mask[i % 4]);
            }
            // Unlike a full WebSocket endpoint, each data or continuation frame is handed up
            // alone: fragments are not joined, the FIN bit is ignored, and unmasked client frames
            // are accepted too.
            int opcode = first & 0x0f;
            if (opcode == 0x8) {
                writeFrame(out, 0x8, payload);
                return null;
            } else if (opcode == 0x9) {
                writeFrame(out, 0xA, payload);
            } else if (opcode != 0xA) {
                return payload;
            }
        }
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /** One final, unmasked frame (a server's). */
    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }
}
