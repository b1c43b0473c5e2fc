package standin;

import com.tencent.qqpinyin.network.SecurityProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Feedback and crash uploads (part of the stand-in for the app's servers): each is kept and
 * answered as a success.
 * <ul>
 * <li>POST config.input.example (and feedback.example) /input/feedback/upload_data/upload_phone?q=
 * (FeedbackUploadTask, FeedBackTask): q is the TEA-encoded feedback JSON (content, contact, ...);
 * an attached picture comes as the multipart part "image". Kept in Store.list("feedback") with
 * "image" naming the picture kept on the file host under feedback/; the answer is Base64 of the
 * TEA-encoded {status: 0, msg}.</li>
 * <li>POST config.input.example/input/android/crash_upload: a multipart crash zip (part "file"
 * after the {"ver"} part "data", CoreService) or a form body txt=&amp;ver= of the Java logs
 * (CrashLogUploadTask). Kept in Store.list("crashes") as {ver, file, size} or {ver, txt}, a zip
 * on the file host under crashes/.</li>
 * </ul>
 */
class Feedback extends Area {

    static final String FEEDBACK = "feedback";
    static final String CRASHES = "crashes";

    Feedback(Store store) {
        super(store);
        on("config.input.example/input/feedback/upload_data/upload_phone", this::feedback);
        on("feedback.example/input/feedback/upload_data/upload_phone", this::feedback);
        on("config.input.example/input/android/crash_upload", this::crash);
    }

    private Answer feedback(Call call) throws JSONException {
        JSONObject feedback = call.q();
        if (feedback.length() == 0) {
            return Answer.text(sealed(new JSONObject().put("status", 1).put("msg", "no feedback")));
        }
        List<JSONObject> kept = store.list(FEEDBACK);
        Call.Part image = call.parts().get("image");
        synchronized (kept) {
            if (image != null) {
                String path = FEEDBACK + "/" + kept.size() + "/" + image.fileName;
                store.putFile(path, image.bytes);
                feedback.put("image", path);
            }
            kept.add(feedback);
        }
        return Answer.text(sealed(new JSONObject().put("status", 0).put("msg", "ok")));
    }

    /** Base64 of the TEA-encoded JSON, as the feedback clients decode it. */
    private static String sealed(JSONObject json) {
        byte[] tea = SecurityProxy.getInstance().TeaEncode(json.toString().getBytes(StandardCharsets.UTF_8), 0);
        return Base64.getEncoder().encodeToString(tea);
    }

    private Answer crash(Call call) throws JSONException {
        Map<String, Call.Part> parts = call.parts();
        Call.Part file = parts.get("file");
        JSONObject crash = new JSONObject();
        if (file != null) {
            Call.Part data = parts.get("data");
            crash.put("ver", data == null ? "" : new JSONObject(new String(data.bytes, StandardCharsets.UTF_8)).optString("ver"))
                    .put("file", CRASHES + "/" + file.fileName).put("size", file.bytes.length);
            store.putFile(CRASHES + "/" + file.fileName, file.bytes);
        } else if (call.form("txt") != null) {
            crash.put("ver", call.form("ver")).put("txt", call.form("txt"));
        } else {
            return Answer.notFound();
        }
        store.list(CRASHES).add(crash);
        return Answer.taken();
    }
}
