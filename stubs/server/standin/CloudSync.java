package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cloud sync servers (part of the stand-in for the app's servers), each keeping what a
 * signed-in user gave it and handing it back: the cloud clipboard (config.clipsync.example), the
 * custom phrases (config.example phrase sync), and the dictionary and settings backups
 * (upload.php / download.php), whose files are served on the file host.
 */
class CloudSync extends Area {

    private static final String CLIPS = "clips";

    /** Counts the changes to the kept clips: the clipVersion a download names. */
    private final AtomicInteger clipVersion = new AtomicInteger();

    CloudSync(Store store) {
        super(store);
        on("config.clipsync.example/input/clipboard/download", this::clipDownload);
        on("config.clipsync.example/input/clipboard/upload", this::clipUpload);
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
}
