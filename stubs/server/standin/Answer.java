package standin;

import com.tencent.qqpinyin.network.SecurityProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * What the stand-in server sends back for one call (part of the stand-in for the app's servers).
 * The app's parsers read the envelope {"code"|"status": 0, "msg", "data"} of an HTTP 200 answer;
 * a non-zero code is a failure the server reports.
 */
public class Answer {

    /** Talks on the connection itself once the request is read (a WebSocket), writing its own head. */
    public interface Session {
        void run(InputStream in, OutputStream out) throws IOException;
    }

    final int status;
    final String type;
    final byte[] body;
    Session session;

    private Answer(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** Success: data (a JSONObject, a JSONArray, a string or null) in the envelope. */
    public static Answer ok(Object data) {
        return envelope(0, "ok", data);
    }

    /** A failure the server reports in the envelope, as HTTP 200. */
    public static Answer fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    /** A whole JSON object as it is, for parsers that read more than the envelope. */
    public static Answer json(JSONObject whole) {
        return new Answer(200, "application/json; charset=utf-8", whole.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Answer text(String text) {
        return new Answer(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer bytes(String type, byte[] bytes) {
        return new Answer(200, type, bytes);
    }

    /** The connection handed to session, which answers on it as it likes. */
    public static Answer session(Session session) {
        Answer answer = new Answer(101, "", new byte[0]);
        answer.session = session;
        return answer;
    }

    /** An empty 200: pingbacks and reports are only taken in. */
    public static Answer taken() {
        return new Answer(200, "text/plain", new byte[0]);
    }

    public static Answer notFound() {
        return new Answer(404, "text/plain", "no such endpoint or file".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The answer as the app's skinstore/http Request reads it (AbstractResponseHandler
     * decodeIfEncrypted): TEA-encoded with the app's SecurityProxy, then Base64.
     */
    Answer teaEncoded() {
        if (status != 200) {
            return this;
        }
        byte[] tea = SecurityProxy.getInstance().TeaEncode(body, 0);
        return new Answer(status, "text/plain", Base64.getEncoder().encode(tea));
    }

    /** The success envelope as an object, for answers whose readers take more beside "data". */
    public static JSONObject okJson(Object data) {
        try {
            JSONObject json = new JSONObject().put("code", 0).put("status", 0).put("msg", "ok")
                    .put("timestamp", System.currentTimeMillis() / 1000);
            return data == null ? json : json.put("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Answer envelope(int code, String msg, Object data) {
        try {
            return json(okJson(data).put("code", code).put("status", code).put("msg", msg));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void write(OutputStream out, boolean withBody) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (withBody) {
            out.write(body);
        }
        out.flush();
    }
}
