package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The speech recognition servers of voice input (part of the stand-in for the app's servers); the
 * recognizer itself is not rebuilt. The live client (AsrTranslateManager) posts each sentence in
 * parts to https://asr.example/index.cgi (one sentence) or index.lt (dictation): the URL holds
 * "?*" and its encoded parameters (imei_no, start_time, sequence_no: 0 opens the sentence, the
 * last part's is negative), the body "voice_content=" and Speex frames. The stand-in decodes each
 * part (Heard) and answers, for the parts so far, text made from how long the voice was heard;
 * the last part gets the sentence's final text, once the parts before it (sent in parallel) are
 * in. No voice at all is "no result".
 */
class SpeechRecognition extends Area {

    private static final byte[] BODY_PREFIX = "voice_content=".getBytes(StandardCharsets.US_ASCII);
    /** How long the last part waits for the parts before it. */
    private static final long WAIT_MS = 3000;

    /** The Speex frames of each part of a sentence, by part number; key "device:sentence start". */
    private final Map<String, Map<Integer, byte[]>> sentences = new ConcurrentHashMap<>();

    SpeechRecognition(Store store) {
        super(store);
        on("asr.example/index.cgi", call -> recognize(call, false));
        on("asr.example/index.lt", call -> recognize(call, true));
    }

    private Answer recognize(Call call, boolean dictation) throws Exception {
        Map<String, byte[]> params = Call.fields(new String(
                Base64.getUrlDecoder().decode(call.query.substring(call.query.indexOf('*') + 1)), StandardCharsets.UTF_8));
        String key = text(params, "imei_no") + ":" + text(params, "start_time");
        int seq = Integer.parseInt(text(params, "sequence_no"));
        byte[] body = call.body;
        byte[] speex = new byte[Math.max(0, body.length - BODY_PREFIX.length)];
        System.arraycopy(body, body.length - speex.length, speex, 0, speex.length);

        Map<Integer, byte[]> parts = sentences.computeIfAbsent(key, k -> new TreeMap<>());
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        synchronized (parts) {
            parts.put(Math.abs(seq), speex);
            long end = System.currentTimeMillis() + WAIT_MS;
            while (seq < 0 && parts.size() <= Math.abs(seq) && System.currentTimeMillis() < end) {
                parts.wait(100);
            }
            parts.notifyAll();
            for (byte[] part : parts.values()) {
                heard.write(part);
            }
        }
        int voiced = Heard.voicedFrames(Heard.decode(heard.toByteArray()));
        if (seq < 0) {
            sentences.remove(key);
        }
        String text = voiced == 0 ? "" : Heard.text(voiced);
        boolean last = seq < 0;
        JSONObject answer = new JSONObject();
        if (dictation) {
            // index.lt: the sentence's text so far (type 0) or final (type 1), its frames counted
            // in 10 ms units from the sentence's token
            JSONObject said = new JSONObject().put("b_frame", 0).put("e_frame", voiced * 2)
                    .put("type", last ? 1 : 0).put("vs", new JSONArray().put(new JSONObject().put("s", text)));
            answer.put("token", Long.parseLong(text(params, "token"))).put("status", 1).put("message", "ok")
                    .put("result", new JSONArray().put(said));
            return Answer.json(answer);
        }
        // index.cgi: status 1 with the text so far, 2 with the final text, 0 when nothing was heard
        JSONArray content = new JSONArray();
        if (!text.isEmpty()) {
            content.put(new JSONObject().put("num", 1).put("res", new JSONArray().put(text))
                    .put("con", new JSONArray().put(1.0)));
        }
        answer.put("status", last ? (text.isEmpty() ? 0 : 2) : 1).put("message", "ok")
                .put("amount", content.length()).put("content", content);
        return Answer.bytes("application/json; charset=GBK", answer.toString().getBytes(Charset.forName("GBK")));
    }

    private static String text(Map<String, byte[]> params, String name) {
        byte[] value = params.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }
}
