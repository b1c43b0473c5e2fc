package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-in server holds (part of the stand-in for the app's servers): the data files
 * under stubs/server/data (read only), and what it was given while it runs: lists of JSON
 * records by name (a user's uploads, for instance) and files by path, which FileHost serves at
 * fileUrl(path) just like the data files under data/files. Nothing is written to disk.
 */
public class Store {

    /** The host the stand-in serves files from (data/files, then the files it was given). */
    public static final String FILE_HOST = "static.example";

    private final File dir;
    private final Map<String, List<JSONObject>> lists = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> taken = Collections.synchronizedList(new ArrayList<String>());

    public Store(File dir) {
        this.dir = dir;
    }

    /** A data file, relative to the data folder. */
    public File file(String relative) {
        return new File(dir, relative);
    }

    /** A data file read as JSON. */
    public JSONObject json(String relative) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file(relative).toPath()), StandardCharsets.UTF_8));
    }

    /** The kept list of that name, made empty on first use; callers synchronize on it to change it. */
    public List<JSONObject> list(String name) {
        return lists.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** The names of the kept lists. */
    public List<String> listNames() {
        return new ArrayList<>(lists.keySet());
    }

    /** Each object of a JSON array, for copying data into a kept list. */
    public static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            objects.add(array.optJSONObject(i));
        }
        return objects;
    }

    /** Keeps a file the server was given (or made) under path; fileUrl(path) serves it. */
    public void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** A kept file, else the data file under data/files; null when neither is there. */
    public byte[] getFile(String path) throws IOException {
        byte[] kept = files.get(path);
        if (kept != null) {
            return kept;
        }
        File data = file("files/" + path);
        return data.isFile() && !path.contains("..") ? Files.readAllBytes(data.toPath()) : null;
    }

    /** The https URL at which FileHost serves path. */
    public static String fileUrl(String path) {
        return "https://" + FILE_HOST + "/" + path;
    }

    /** Records a pingback or report that was only taken in ("host/path"). */
    void take(String what) {
        taken.add(what);
    }

    /** The pingbacks and reports taken in so far, as "host/path". */
    public List<String> taken() {
        return new ArrayList<>(taken);
    }
}
