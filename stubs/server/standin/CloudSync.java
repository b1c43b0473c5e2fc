package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The cloud sync servers (part of the stand-in for the app's servers), each keeping what a
 * signed-in user gave it and handing it back: the cloud clipboard (config.clipsync.example), the
 * custom phrases (config.example phrase sync), and the dictionary and settings backups
 * (upload.php / download.php), whose files are served on the file host; and the phrases the
 * phrase server pushes to every keyboard (commonwords getpushver / getpushwords), from
 * data/quickphrase/pushed.json.
 */
class CloudSync extends Area {

    private static final String CLIPS = "clips";
    private static final String PHRASES = "phrases";
    private static final String DICTS = "dicts";
    /** Users who synced their custom phrases at least once. */
    private static final String PHRASE_USERS = "phrase_users";

    /** Counts the changes to the kept clips: the clipVersion a download names. */
    private final AtomicInteger clipVersion = new AtomicInteger();

    CloudSync(Store store) {
        super(store);
        on("config.clipsync.example/input/clipboard/download", this::clipDownload);
        on("config.clipsync.example/input/clipboard/upload", this::clipUpload);
        on("config.example/QQinput/android/phrase/check_synced", this::phrasesSynced);
        on("config.example/QQinput/android/phrase/sync_individual", this::phraseSync);
        on("android.profile.qqpy.evrovan.com/upload.php", this::dictUpload);
        on("android.profile.qqpy.example/download.php", this::dictList);
        on("config.android.ime.example/commonwords/getpushver", this::pushedVersion);
        on("config.android.ime.example/commonwords/getpushwords", this::pushedPhrases);
    }

    /** commonwords/getpushver: "0\0" and the version of the pushed phrases (CommonWordsApi.parseVersionResponse). */
    private Answer pushedVersion(Call call) throws Exception {
        return Answer.text("0\0" + store.json("quickphrase/pushed.json").getLong("version") + "\n");
    }

    /** commonwords/getpushwords: "0\0" and the pushed phrases as the list XML the phrase task parses. */
    private Answer pushedPhrases(Call call) throws Exception {
        JSONObject pushed = store.json("quickphrase/pushed.json");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>")
                .append("<version>").append(pushed.getLong("version")).append("</version>")
                .append("<starttime>").append(escape(pushed.getString("start"))).append("</starttime>")
                .append("<endtime>").append(escape(pushed.getString("end"))).append("</endtime>")
                .append("<cname>").append(escape(pushed.getString("cname"))).append("</cname>");
        JSONArray contents = pushed.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            xml.append("<content>").append(escape(contents.getString(i))).append("</content>");
        }
        return Answer.text("0\0" + xml.append("</list>"));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The kept items of one user in a list, in the order they were given. */
    private static List<JSONObject> mine(List<JSONObject> all, String user) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (all) {
            for (JSONObject item : all) {
                if (item.optString("user").equals(user)) {
                    mine.add(item);
                }
            }
        }
        return mine;
    }

    /** A clip as the app reads it (ClipResponseParser): guid, cliptext, uploadtime. */
    private static JSONObject clip(JSONObject kept) throws JSONException {
        return new JSONObject().put("guid", kept.getString("guid")).put("cliptext", kept.getString("cliptext"))
                .put("uploadtime", kept.optLong("uploadtime"));
    }

    /** download?q={clipVersion}: the user's clips {clipContent: JSON array text, clipVersion}. */
    private Answer clipDownload(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return Answer.json(new JSONObject().put("status", 400).put("msg", "login expired"));
        }
        JSONArray clips = new JSONArray();
        for (JSONObject kept : mine(store.list(CLIPS), user)) {
            clips.put(clip(kept));
        }
        return Answer.ok(new JSONObject().put("clipContent", clips.toString()).put("clipVersion", clipVersion.get()));
    }

    /**
     * upload?q={action}: the body's clips are added (upload: a new guid each), removed (delete, by
     * guid) or given new text (update); answers the clips it took.
     */
    private Answer clipUpload(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return Answer.json(new JSONObject().put("status", 400).put("msg", "login expired"));
        }
        String action = call.data().optString("action");
        JSONArray given = new JSONArray(call.text());
        JSONArray taken = new JSONArray();
        List<JSONObject> all = store.list(CLIPS);
        synchronized (all) {
            for (JSONObject clip : Store.objects(given)) {
                if ("upload".equals(action)) {
                    clip.put("guid", "c" + (all.size() + 1) + "-" + System.nanoTime()).put("user", user);
                    all.add(clip);
                    taken.put(clip(clip));
                    continue;
                }
                Iterator<JSONObject> kept = all.iterator();
                while (kept.hasNext()) {
                    JSONObject old = kept.next();
                    if (old.optString("user").equals(user) && old.optString("guid").equals(clip.optString("guid"))) {
                        if ("delete".equals(action)) {
                            kept.remove();
                        } else {
                            old.put("cliptext", clip.optString("cliptext")).put("uploadtime", clip.optLong("uploadtime"));
                        }
                        taken.put(new JSONObject().put("guid", old.getString("guid")));
                    }
                }
            }
        }
        clipVersion.incrementAndGet();
        return Answer.ok(taken);
    }

    /** check_synced?q=: data 1 when the user's custom phrases were synced before, else 0. */
    private Answer phrasesSynced(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return Answer.fail(400, "login expired");
        }
        boolean synced = !mine(store.list(PHRASE_USERS), user).isEmpty();
        return Answer.ok(synced ? 1 : 0);
    }

    /**
     * sync_individual?q= with the changed phrases as the body [{inputString, phrase, candPostion,
     * action}] (action 1 adds, 2 removes): answers all the user's phrases after the change.
     */
    private Answer phraseSync(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return Answer.fail(400, "login expired");
        }
        List<JSONObject> all = store.list(PHRASES);
        JSONArray phrases = new JSONArray();
        synchronized (all) {
            String body = call.text().trim();
            for (JSONObject change : Store.objects(body.isEmpty() ? new JSONArray() : new JSONArray(body))) {
                Iterator<JSONObject> kept = all.iterator();
                while (kept.hasNext()) {
                    JSONObject old = kept.next();
                    if (old.optString("user").equals(user) && old.optString("inputString").equals(change.optString("inputString"))
                            && old.optString("phrase").equals(change.optString("phrase"))) {
                        kept.remove();
                    }
                }
                if (change.optInt("action") == 1) {
                    all.add(new JSONObject().put("user", user).put("inputString", change.optString("inputString"))
                            .put("phrase", change.optString("phrase")).put("candPostion", change.optInt("candPostion")));
                }
            }
            for (JSONObject phrase : mine(all, user)) {
                JSONObject item = new JSONObject(phrase.toString());
                item.remove("user");
                phrases.put(item);
            }
        }
        if (mine(store.list(PHRASE_USERS), user).isEmpty()) {
            store.list(PHRASE_USERS).add(new JSONObject().put("user", user));
        }
        return Answer.ok(phrases);
    }

    /** The user of a dictionary sync call: its Cookie XSPU names the sign-in session (sgid). */
    private String dictUser(Call call) {
        String cookie = call.headers.getOrDefault("cookie", "");
        int at = cookie.indexOf("XSPU=");
        return at < 0 ? "" : Accounts.sessionUser(store, cookie.substring(at + 5).split(";")[0].trim());
    }

    private static Answer dictAnswer(int code, JSONArray data) throws JSONException {
        return Answer.json(new JSONObject().put("error_code", code).put("data", data));
    }

    /** A kept backup as the lists give it (DictProtocol.DictItemInfo). */
    private static JSONObject dictItem(JSONObject kept) throws JSONException {
        return new JSONObject().put("brand", "2").put("platform", "5").put("hid", kept.getString("hid"))
                .put("md5", kept.getString("md5")).put("uptime", kept.getString("uptime"))
                .put("url", kept.getString("url"));
    }

    /** The user's backups of one file, oldest first. */
    private List<JSONObject> backups(String user, String filename) {
        List<JSONObject> backups = new ArrayList<>();
        for (JSONObject kept : mine(store.list(DICTS), user)) {
            if (kept.optString("filename").equals(filename)) {
                backups.add(kept);
            }
        }
        return backups;
    }

    /**
     * upload.php?hid=&filename= with the multipart "file": kept as that phone's (hid) backup of
     * the file, replacing its last one; answers the user's backups of the file. An unknown
     * session is 30001 (sign-in expired).
     */
    private Answer dictUpload(Call call) throws Exception {
        String user = dictUser(call);
        if (user.isEmpty()) {
            return dictAnswer(30001, new JSONArray());
        }
        Call.Part file = call.parts().get("file");
        String filename = call.param("filename");
        if (file == null || filename == null) {
            return dictAnswer(10001, new JSONArray());
        }
        List<JSONObject> all = store.list(DICTS);
        synchronized (all) {
            for (JSONObject old : backups(user, filename)) {
                if (old.optString("hid").equals(call.param("hid"))) {
                    all.remove(old);
                }
            }
            String path = "dicts/" + all.size() + "-" + System.nanoTime() + "/" + filename;
            store.putFile(path, file.bytes);
            all.add(new JSONObject().put("user", user).put("filename", filename).put("hid", call.param("hid"))
                    .put("md5", md5(file.bytes)).put("uptime", String.valueOf(System.currentTimeMillis()))
                    .put("url", Store.fileUrl(path)));
        }
        JSONArray data = new JSONArray();
        for (JSONObject kept : backups(user, filename)) {
            data.put(dictItem(kept));
        }
        return dictAnswer(0, data);
    }

    /**
     * download.php?filename=&type=: type 1 (restore) lists the latest backup of the file; type 2
     * lists every phone's backup and, with hid "combined", their words merged into one file.
     */
    private Answer dictList(Call call) throws Exception {
        String user = dictUser(call);
        if (user.isEmpty()) {
            return dictAnswer(30001, new JSONArray());
        }
        List<JSONObject> backups = backups(user, call.param("filename"));
        JSONArray data = new JSONArray();
        if ("2".equals(call.param("type"))) {
            for (JSONObject kept : backups) {
                data.put(dictItem(kept));
            }
            if (!backups.isEmpty()) {
                data.put(combined(backups));
            }
        } else if (!backups.isEmpty()) {
            data.put(dictItem(backups.get(backups.size() - 1)));
        }
        return dictAnswer(0, data);
    }

    /** The words (lines of the text files) of all the backups, each once, in one zip: the "combined" backup. */
    private JSONObject combined(List<JSONObject> backups) throws Exception {
        Set<String> lines = new LinkedHashSet<>();
        String uptime = "";
        for (JSONObject kept : backups) {
            String url = kept.getString("url");
            byte[] zip = store.getFile(url.substring(url.indexOf(Store.FILE_HOST) + Store.FILE_HOST.length() + 1));
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        text.write(buffer, 0, n);
                    }
                    for (String line : text.toString("UTF-8").split("\r?\n")) {
                        if (!line.isEmpty()) {
                            lines.add(line);
                        }
                    }
                }
            }
            uptime = kept.getString("uptime");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("combined.txt"));
            zip.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        String md5 = md5(bytes.toByteArray());
        String path = "dicts/combined-" + md5 + ".zip";
        store.putFile(path, bytes.toByteArray());
        return new JSONObject().put("brand", "2").put("platform", "5").put("hid", "combined").put("md5", md5)
                .put("uptime", uptime).put("url", Store.fileUrl(path));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
