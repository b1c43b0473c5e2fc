package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * The voice-package and magic-voice servers (part of the stand-in for the app's servers), from
 * the catalogue data/voice/catalogue.json: the voice-package store (banners, modules, categories
 * with their words, search) and the keyboard's magic-voice lists (categories, voices) through the
 * encrypted channel, and the speech service's speaker list. Each word's audio is made here as the
 * detail screen plays it (raw 16 kHz mono 16-bit PCM: a short tone of the word's pitch) and kept
 * in the Store for its file host. The categories a user adds are kept under the request's user id.
 */
class VoicePackages extends StoreFront {

    private static final String REPORTS = "magic voice reports";
    private static final int RATE = 16000;

    VoicePackages(Store store) throws Exception {
        super(store, "voice/catalogue.json", "voice package categories of ");
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("categories"))) {
            for (JSONObject word : Store.objects(cate.getJSONArray("words"))) {
                byte[] audio = tone(word.getInt("hz"), 300);
                store.putFile("voice/" + word.getLong("id") + ".pcm", audio);
                word.put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(audio))));
            }
        }
        onSealed("/api/voice_pkg/banner_list", this::banners);
        onSealed("/api/voice_pkg/module_list", this::modules);
        onSealed("/api/voice_pkg/module/cate_list", this::moduleDetail);
        onSealed("/api/voice_pkg/category_detail", this::categoryDetail);
        onSealed("/api/voice_pkg/search_config", this::searchConfig);
        onSealed("/api/voice_pkg/search_result", this::search);
        onSealed("/api/voice_pkg/red_point", this::redPoint);
        onSealed("/api/voice_pkg/default_category", this::defaultCategories);
        onSealed("/api/voice_pkg/user_category", this::userCategories);
        onSealed("/api/voice_pkg/user_add_cate", this::addCategory);
        onSealed("/api/voice_pkg/user_del_cate", this::deleteUserCategories);
        onSealed("/api/voice_pkg/user_sort_cate", this::sortUserCategories);
        onSealed("/api/voice/voice_list", this::voices);
        onSealed("/api/voice/user_status", this::userStatus);
        onSealed("/api/voice/content_report", this::report);
        onSealed("/api/qqinput/magic/voice/dic", this::keywords);
        onSealed("/api/qqinput/magic/voice/search", this::audios);
        on("api.tts.example/input/vctts/v1/speakers", this::speakers);
    }

    /** ms of a sine tone at hz, fading in and out, as 16 kHz mono 16-bit little-endian PCM. */
    static byte[] tone(int hz, int ms) {
        int samples = RATE * ms / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (RATE / 100.0));
            short value = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * fade);
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    /** A category as the lists give it (VoicePackageModule, VoiceCategory), its logo on the file host. */
    @Override
    protected JSONObject summary(JSONObject cate, int order) throws JSONException {
        long id = cate.getLong("cateId");
        JSONArray words = cate.getJSONArray("words");
        JSONObject summary = new JSONObject().put("cateId", String.valueOf(id)).put("cateName", cate.getString("cateName"))
                .put("cateVer", cate.optLong("cateVer")).put("cateLogo", Store.fileUrl("voice/" + id + ".png"))
                .put("cateRedPoint", 0).put("order", order).put("pkgNum", String.valueOf(words.length()))
                .put("pkgLabel", cate.optString("pkgLabel"));
        for (int i = 0; i < 2 && i < words.length(); i++) {
            summary.put(i == 0 ? "contentOne" : "contentTwo", words.getJSONObject(i).getString("text"));
        }
        return summary;
    }

    /** A category with its words, each word's audio on the file host (VoicePackageCategoryDetail, VoiceCategory). */
    private JSONObject detail(JSONObject cate) throws JSONException {
        JSONArray words = new JSONArray();
        for (JSONObject word : Store.objects(cate.getJSONArray("words"))) {
            long id = word.getLong("id");
            words.put(new JSONObject().put("voicePkgId", String.valueOf(id)).put("voicePkgText", word.getString("text"))
                    .put("voicePkgUrl", Store.fileUrl("voice/" + id + ".pcm")).put("voicePkgMd5", word.getString("md5"))
                    .put("forceShare", word.optInt("forceShare")));
        }
        return summary(cate, 0).put("pkgList", words);
    }

    /** module/cate_list {moduleId} -> the module with its categories. */
    private Answer moduleDetail(Call call) throws JSONException {
        return module(call.data().optString("moduleId"));
    }

    /** category_detail {cateId} -> the category with its words. */
    private Answer categoryDetail(Call call) throws JSONException {
        JSONObject cate = category(call.data().optLong("cateId"));
        return cate == null ? Answer.fail(404, "no such category") : Answer.ok(detail(cate));
    }

    /** search_result {word} -> {cateList}: categories whose name, label or a word's text holds it. */
    private Answer search(Call call) throws JSONException {
        String word = call.data().optString("word").trim().toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("categories"))) {
            String text = cate.getString("cateName") + " " + cate.optString("pkgLabel");
            for (JSONObject w : Store.objects(cate.getJSONArray("words"))) {
                text += " " + w.getString("text");
            }
            if (!word.isEmpty() && text.toLowerCase(Locale.ROOT).contains(word)) {
                found.put(summary(cate, found.length()));
            }
        }
        return Answer.ok(new JSONObject().put("moduleId", "search").put("moduleName", word).put("moduleType", "1")
                .put("cateList", found));
    }

    /** red_point -> {moreVer, moreFlag, tabVer, tabFlag}: versions of the catalogue and of the user's list. */
    private Answer redPoint(Call call) throws JSONException {
        String tabs = String.valueOf(userCategories(call.user()).toString().hashCode() & 0x7fffffff);
        return Answer.ok(new JSONObject().put("moreVer", String.valueOf(catalogue.getJSONArray("categories").length()))
                .put("moreFlag", 0).put("tabVer", tabs).put("tabFlag", 0));
    }

    /** default_category -> {cateList}: the categories a signed-out keyboard gets. */
    private Answer defaultCategories(Call call) throws JSONException {
        return Answer.ok(new JSONObject().put("cateList", summaries(catalogue.getJSONArray("defaultCategories"))));
    }

    /** user_category -> {cateList}: the categories the user added, in the user's order. */
    private Answer userCategories(Call call) throws JSONException {
        return Answer.ok(new JSONObject().put("cateList", userSummaries(call.user())));
    }

    /** user_add_cate {cateId} -> the category, now last among the user's. */
    private Answer addCategory(Call call) throws JSONException {
        JSONObject cate = addUserCategory(call);
        return cate == null ? Answer.fail(404, "no such category") : Answer.ok(detail(cate));
    }

    /**
     * voice_list {ver} -> {ver, appid, appkey, voice_list}: the magic voices, or no list when the
     * keyboard already holds this version, with the app id and key its voice-change token request
     * carries.
     */
    private Answer voices(Call call) throws JSONException {
        int ver = catalogue.getInt("voiceListVersion");
        JSONObject data = new JSONObject().put("ver", ver).put("appid", "1001").put("appkey", "magic-voice-key");
        if (call.data().optInt("ver", -1) != ver) {
            data.put("voice_list", catalogue.getJSONArray("voices"));
        }
        return Answer.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    /** user_status -> {status}: 0, the user may use magic voices. */
    private Answer userStatus(Call call) throws JSONException {
        return Answer.ok(new JSONObject().put("status", 0));
    }

    /** content_report {voiceId, content}: kept. */
    private Answer report(Call call) throws JSONException {
        store.list(REPORTS).add(new JSONObject(call.data().toString()).put("user", call.user()));
        return Answer.ok(new JSONObject());
    }

    /**
     * magic/voice/dic {version} -> {version, keywords}: the words the keyboard looks for around the
     * cursor (the search labels), none when it holds this version.
     */
    private Answer keywords(Call call) throws JSONException {
        JSONObject data = new JSONObject().put("version", 1);
        data.put("keywords", call.data().optLong("version") == 1 ? new JSONArray() : catalogue.getJSONArray("labels"));
        return Answer.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    /**
     * magic/voice/search {keyword} -> {audios: [{content, source, url}]}: the words of the
     * categories whose name or word holds a keyword found in the text.
     */
    private Answer audios(Call call) throws JSONException {
        String text = call.data().optString("keyword").toLowerCase(Locale.ROOT);
        JSONArray keywords = catalogue.getJSONArray("labels");
        JSONArray audios = new JSONArray();
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("categories"))) {
            for (JSONObject word : Store.objects(cate.getJSONArray("words"))) {
                String where = (cate.getString("cateName") + " " + word.getString("text")).toLowerCase(Locale.ROOT);
                for (int i = 0; i < keywords.length(); i++) {
                    String keyword = keywords.getString(i);
                    if (text.contains(keyword) && where.contains(keyword)) {
                        audios.put(new JSONObject().put("content", word.getString("text"))
                                .put("source", cate.getString("cateName"))
                                .put("url", Store.fileUrl("voice/" + word.getLong("id") + ".pcm")));
                        break;
                    }
                }
            }
        }
        return Answer.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("audios", audios)));
    }

    /** speakers -> {data: [{id, name}]}: the speech service's voices for outer input. */
    private Answer speakers(Call call) throws JSONException {
        return Answer.json(new JSONObject().put("code", 0).put("data", catalogue.getJSONArray("speakers")));
    }
}
