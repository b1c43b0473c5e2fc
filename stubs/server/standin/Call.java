package standin;

import com.tencent.qqpinyin.network.SecurityProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request the stand-in server took (part of the stand-in for the app's servers): method,
 * host, path, query, headers and body, and readers for what the app's clients put in them: URL
 * parameters, the "q" payload (TEA-encoded with the app's own SecurityProxy on plain requests,
 * plain JSON inside the encrypted channel), form fields and multipart parts.
 */
public class Call {

    /** One part of a multipart body. */
    public static class Part {
        public String name;
        public String fileName;
        public String type;
        public byte[] bytes;
    }

    public final String method;
    public final String host;
    public final String path;
    public final String query;
    public final Map<String, String> headers;
    public final byte[] body;
    /** Set for a call that came through the encrypted channel: its "q" text, not TEA-encoded. */
    String sealedQuery;

    Call(String method, String host, String target, Map<String, String> headers, byte[] body) {
        int mark = target.indexOf('?');
        this.method = method;
        this.host = host;
        this.path = mark < 0 ? target : target.substring(0, mark);
        this.query = mark < 0 ? "" : target.substring(mark + 1);
        this.headers = headers;
        this.body = body;
    }

    /** A URL parameter, decoded as UTF-8; null when the URL has none of that name. */
    public String param(String name) {
        byte[] raw = fields(query).get(name);
        return raw == null ? null : new String(raw, StandardCharsets.UTF_8);
    }

    /**
     * A field of a form body (application/x-www-form-urlencoded), decoded as UTF-8. The app's
     * Request client sends its whole form TEA-encoded (SecurityProxy) and URL-encoded; it is read
     * through.
     */
    public String form(String name) {
        String text = text();
        if (!text.isEmpty() && text.indexOf('=') < 0) {
            byte[] plain = SecurityProxy.getInstance().TeaDecode(unescape(text), 0);
            text = plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
        }
        byte[] raw = fields(text).get(name);
        return raw == null ? null : new String(raw, StandardCharsets.UTF_8);
    }

    /** The body as UTF-8 text. */
    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The "q" payload (RequestEncoder): {version, data} and, once the privacy agreement is given,
     * userid, sgid, deviceid and the other device fields. Empty when the request has none.
     */
    public JSONObject q() {
        try {
            if (sealedQuery != null) {
                byte[] raw = fields(sealedQuery).get("q");
                return raw == null ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
            }
            byte[] raw = fields(query).get("q");
            if (raw == null && headers.getOrDefault("content-type", "").startsWith("application/x-www-form")) {
                raw = fields(text()).get("q");
            }
            byte[] plain = raw == null ? null : SecurityProxy.getInstance().TeaDecode(raw, 0);
            return plain == null ? new JSONObject() : new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The call's own parameters: "data" of the q payload, empty when there are none. */
    public JSONObject data() {
        JSONObject data = q().optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /** Whose call it is: the signed-in user id of the payload, "" when signed out. */
    public String user() {
        JSONObject q = q();
        String user = q.optString("userid");
        return user.isEmpty() ? q.optString("sgid") : user;
    }

    /** The parts of a multipart/form-data body by name. */
    public Map<String, Part> parts() {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            int end = next - 2;
            part.bytes = new byte[Math.max(0, end - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, part.bytes, 0, part.bytes.length);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String line, String name) {
        int at = line.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 4;
        return line.substring(from, line.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * name=value pairs joined by '&', each value percent-decoded to its bytes ('+' is a space; a
     * '%' not followed by two hex digits, as in an unescaped IPv6 scope, stays as it is).
     */
    static Map<String, byte[]> fields(String text) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), unescape(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static byte[] unescape(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
                    && Character.digit(text.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c == '+' ? ' ' : c);
            }
        }
        return out.toByteArray();
    }
}
