package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The chat-bubble server and the text and picture audit (part of the stand-in for the app's
 * servers), from data/bubbles/catalogue.json: the bubble list, each bubble's package (its
 * bubble.ini and the plain picture it stretches behind the text, made at start and served on
 * the file host), and the audits: a text is sensitive when it holds a word of the catalogue's
 * small word list; an uploaded picture is kept under an audit id and passes when it is a
 * picture (PNG, JPEG or GIF) whose bytes hold no listed word (as a text chunk would).
 */
class Bubbles extends Area {

    private static final String AUDITS = "bubble-audits";

    private final JSONObject catalogue;
    private final List<String> words = new ArrayList<>();

    Bubbles(Store store) throws Exception {
        super(store);
        catalogue = store.json("bubbles/catalogue.json");
        JSONArray list = catalogue.getJSONArray("sensitiveWords");
        for (int i = 0; i < list.length(); i++) {
            words.add(list.getString(i).toLowerCase(Locale.ROOT));
        }
        for (JSONObject category : Store.objects(catalogue.getJSONArray("categories"))) {
            for (JSONObject bubble : Store.objects(category.getJSONArray("items"))) {
                store.putFile("bubbles/" + bubble.getInt("bubble_id") + ".bbq", bubblePackage(bubble));
            }
        }
        onSealed("/api/bubble/bubble_list", this::bubbleList);
        onSealed("/api/chatpic/sensitive", this::textAudit);
        onSealed("/api/chatpic/sensitive/bubble", this::textAudit);
        onSealed("/api/voice/image_upload", this::imageUpload);
        onSealed("/api/voice/audit_result", this::auditResult);
    }

    /**
     * A bubble package as BubbleConfig reads it: bubble.ini naming the picture stretched behind
     * the text (its middle as the stretchable part), the text's padding and colour, one frame.
     */
    private byte[] bubblePackage(JSONObject bubble) throws Exception {
        byte[] picture = store.getFile(bubble.getString("picture"));
        String ini = "[general]\nmain=main\nmask=mask\ngif=gif\n"
                + "[main]\ntype=0\nimage_1=bg.png,8,8,32,22\norder=1\n"
                + "[mask]\npadding=12,12,12,12\ncolor=" + bubble.getString("color") + "\n"
                + "[gif]\nframes=1\nduration=100\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("bubble.ini"));
            zip.write(ini.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("bg.png"));
            zip.write(picture);
        }
        return bytes.toByteArray();
    }

    /** /api/bubble/bubble_list {ver} -> {ver, bubble_list}: the categories and their bubbles. */
    private Answer bubbleList(Call call) throws JSONException {
        long ver = catalogue.getLong("ver");
        JSONArray categories = new JSONArray();
        for (JSONObject category : Store.objects(catalogue.getJSONArray("categories"))) {
            JSONArray details = new JSONArray();
            for (JSONObject bubble : Store.objects(category.getJSONArray("items"))) {
                String preview = Store.fileUrl(bubble.getString("picture"));
                details.put(new JSONObject().put("bubble_id", bubble.getInt("bubble_id"))
                        .put("bubble_name", bubble.getString("bubble_name")).put("bubble_pic", preview)
                        .put("bubble_pic2", preview).put("gif_flag", "0").put("force_share", 0)
                        .put("bubble_url", Store.fileUrl("bubbles/" + bubble.getInt("bubble_id") + ".bbq")));
            }
            categories.put(new JSONObject().put("type_id", category.getString("type_id"))
                    .put("type_name", category.getString("type_name")).put("detail_list", details));
        }
        return Answer.ok(new JSONObject().put("ver", ver).put("bubble_list", categories)
                .put("red_point_flag", call.data().optLong("ver") < ver ? "1" : "0"));
    }

    /** sensitive {text (URL-encoded)} -> {sensitive: 1 when the text holds a listed word, else 0}. */
    private Answer textAudit(Call call) throws Exception {
        String text = URLDecoder.decode(call.data().optString("text"), "UTF-8");
        return Answer.ok(new JSONObject().put("sensitive", sensitive(text) ? 1 : 0));
    }

    private boolean sensitive(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** image_upload, body image=Base64 -> {auditId, duration 0}: the picture is kept for its audit. */
    private Answer imageUpload(Call call) throws JSONException {
        // the body is "image=" and the Base64 text as it is, not form-encoded
        String body = call.text();
        byte[] bytes;
        try {
            bytes = body.startsWith("image=") ? Base64.getMimeDecoder().decode(body.substring(6)) : new byte[0];
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        List<JSONObject> audits = store.list(AUDITS);
        String auditId;
        synchronized (audits) {
            auditId = "audit" + (audits.size() + 1);
            audits.add(new JSONObject().put("auditId", auditId).put("passed", isPicture(bytes)
                    && !sensitive(new String(bytes, StandardCharsets.ISO_8859_1))));
        }
        return Answer.ok(new JSONObject().put("auditId", auditId).put("duration", 0));
    }

    /** audit_result {auditId} -> {sensitive: 0 when the kept picture passed, else 1}. */
    private Answer auditResult(Call call) throws JSONException {
        String auditId = call.data().optString("auditId");
        boolean passed = false;
        synchronized (store.list(AUDITS)) {
            for (JSONObject audit : store.list(AUDITS)) {
                passed |= audit.getString("auditId").equals(auditId) && audit.getBoolean("passed");
            }
        }
        return Answer.ok(new JSONObject().put("sensitive", passed ? 0 : 1));
    }

    private static boolean isPicture(byte[] b) {
        return b.length > 4 && (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                || b[0] == (byte) 0xff && b[1] == (byte) 0xd8 || b[0] == 'G' && b[1] == 'I' && b[2] == 'F');
    }
}
