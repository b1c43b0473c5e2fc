package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Toolbar events, easter eggs and the hot-patch list (part of the stand-in for the app's
 * servers), from data/events/events.json and data/events/eggs.xml:
 * <ul>
 * <li>GET config.example/input/android/widget/showact?q= {id, ver, screen} (GiftEventManager):
 * the event of events.json as GiftEventBean reads it (result 0, its icon and animation frames on
 * the file host under events/&lt;id&gt;/), or result 1 when the client's id is that event's;
 * TEA-encoded, as the app's Request client reads it.</li>
 * <li>GET config.android.qqpy.evrovan.com/QQinput/android/act/showact?ver=&amp;actid= (ShowActivityTask,
 * the settings board's activity entry): the act of events.json as ActEventLoader reads it (result
 * 0, act and shared), or result 1 when actid is already that act's.</li>
 * <li>GET config.example/input/eggs/index?py_v=&amp;v= (easter2 EggConfigTask, KeyEasterOnlineTask):
 * {status 0, msg "ok", v, data: the egg list eggs.xml} over several lines, data empty when v
 * is already the list's version.</li>
 * <li>GET config.ime.example/input/android/easter/version (easter GuessWordTask): {version, url} of
 * the guessed-word egg list, its version the guesswords_version of events.json and the list
 * data/files/events/guesswords.xml on the file host.</li>
 * <li>POST sync.example/athena, a JSON array [{name, version}] (SyncDataIntentService): the
 * patches newer than each version, as the array AthenaList reads; there are none, so "[]". The
 * asked names are kept in Store.list("athena").</li>
 * </ul>
 */
class Events extends Area {

    static final String ATHENA = "athena";

    Events(Store store) {
        super(store);
        on("config.example/input/android/widget/showact", tea(this::gift));
        on("config.example/input/eggs/index", this::eggs);
        on("config.ime.example/input/android/easter/version", this::guessWords);
        on("config.android.qqpy.evrovan.com/QQinput/android/act/showact", this::act);
        on("sync.example/athena", this::athena);
    }

    private Answer gift(Call call) throws Exception {
        JSONObject gift = store.json("events/events.json").getJSONObject("gift");
        String id = gift.getString("id");
        if (id.equals(call.data().optString("id"))) {
            return Answer.ok(new JSONObject().put("result", 1));
        }
        String dir = "events/" + id + "/";
        JSONArray frames = new JSONArray();
        for (int i = 0; i < gift.getJSONArray("frames").length(); i++) {
            frames.put(new JSONObject().put("url", Store.fileUrl(dir + gift.getJSONArray("frames").getString(i)))
                    .put("duration", gift.getInt("frame_ms")));
        }
        return Answer.ok(new JSONObject().put("result", 0).put("id", id).put("name", gift.getString("name"))
                .put("start", gift.getLong("start")).put("end", gift.getLong("end"))
                .put("icon_url", Store.fileUrl(dir + gift.getString("icon")))
                .put("icon_en_url", Store.fileUrl(dir + gift.getString("icon_en")))
                .put("gif_url", frames).put("playtimes", 1).put("video", "").put("surprise", "")
                .put("share_url", Store.fileUrl(dir + gift.getString("icon")))
                .put("share_title", gift.getString("share_title"))
                .put("share_sharepic", Store.fileUrl(dir + gift.getString("icon")))
                .put("share_sharesummary", gift.getString("share_summary")));
    }

    private Answer act(Call call) throws Exception {
        JSONObject act = store.json("events/events.json").getJSONObject("act");
        if (act.getString("id").equals(call.param("actid"))) {
            return Answer.json(new JSONObject().put("result", 1));
        }
        String picture = Store.fileUrl("events/" + act.getString("picture"));
        return Answer.json(new JSONObject().put("result", 0)
                .put("act", new JSONObject().put("actId", act.getString("id")).put("ActTitle", act.getString("title"))
                        .put("actUrl", act.getString("url")).put("ActPicUrl", picture)
                        .put("actTimes", act.getInt("times")).put("urlType", 0).put("isBrowserProcess", "false")
                        .put("actDuration", new JSONArray().put(act.getInt("start")).put(act.getInt("end"))))
                .put("shared", new JSONObject().put("actShareUrl", act.getString("url")).put("actSharePic", picture)
                        .put("actShareTitle", act.getString("share_title"))
                        .put("actShareSummary", act.getString("share_summary"))));
    }

    private Answer eggs(Call call) throws Exception {
        int version = store.json("events/events.json").getInt("eggs_version");
        String list = "";
        if (!String.valueOf(version).equals(call.param("v"))) {
            list = new String(Files.readAllBytes(store.file("events/eggs.xml").toPath()), StandardCharsets.UTF_8);
        }
        JSONObject answer = new JSONObject().put("status", 0).put("msg", "ok").put("v", version).put("data", list);
        // Laid out one field a line, as a JSON answer may be.
        return Answer.bytes("application/json; charset=utf-8", answer.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    private Answer guessWords(Call call) throws Exception {
        return Answer.json(new JSONObject().put("version", store.json("events/events.json").getInt("guesswords_version"))
                .put("url", Store.fileUrl("events/guesswords.xml")));
    }

    private Answer athena(Call call) throws JSONException {
        JSONArray asked = new JSONArray(call.text());
        for (int i = 0; i < asked.length(); i++) {
            store.list(ATHENA).add(asked.getJSONObject(i));
        }
        return Answer.bytes("application/json; charset=utf-8", "[]".getBytes(StandardCharsets.UTF_8));
    }
}
