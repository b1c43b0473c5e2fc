package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The skin store's servers (part of the stand-in for the app's servers), from the catalogue
 * data/skins/catalogue.json: each skin's package is made as the shipped night skin is (its
 * qqPhoneTheme.ini and preview.png, the preview from data/files/skins/&lt;id&gt;.png) and kept
 * in the Store, which serves it and the previews on its file host.
 */
class SkinStore extends Area {

    private static final String SKINS = "skins";

    SkinStore(Store store) throws Exception {
        super(store);
        for (JSONObject skin : Store.objects(store.json("skins/catalogue.json").getJSONArray("skins"))) {
            long id = skin.getLong("skin_id");
            byte[] preview = store.getFile("skins/" + id + ".png");
            skin.put("preview", Store.fileUrl("skins/" + id + ".png"));
            skin.put("zip_url", Store.fileUrl("skins/" + id + ".qisx"));
            store.putFile("skins/" + id + ".qisx", skinPackage(skin, preview));
            store.list(SKINS).add(skin);
        }
        onSealed("/api/skin/detail", this::detail);
    }

    /** A skin package as the installer reads it: the theme ini and the preview it names. */
    static byte[] skinPackage(JSONObject skin, byte[] preview) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("qqPhoneTheme.ini"));
            zip.write(("[General]\nskin_type=1\nskin_id=" + skin.getLong("skin_id") + "\nskin_name="
                    + skin.getString("skin_name") + "\nskin_author=" + skin.optString("author_name")
                    + "\nsquare_preview=preview.png\nsupports-screens=480,720,1080\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("preview.png"));
            zip.write(preview);
        }
        return bytes.toByteArray();
    }

    private JSONObject find(long id) {
        synchronized (store.list(SKINS)) {
            for (JSONObject skin : store.list(SKINS)) {
                if (skin.optLong("skin_id") == id) {
                    return skin;
                }
            }
        }
        return null;
    }

    /** /api/skin/detail {skin_id} -> {list: the skin's detail} (SkinDetailBean). */
    private Answer detail(Call call) throws JSONException {
        JSONObject skin = find(call.data().optLong("skin_id"));
        if (skin == null) {
            return Answer.fail(404, "no such skin");
        }
        String preview = skin.getString("preview");
        JSONObject detail = item(skin)
                .put("pic_square", preview)
                .put("pic_normal", preview)
                .put("zip_url", skin.getString("zip_url"))
                .put("author_uid", skin.optString("author_uid"))
                .put("download", skin.optInt("used_count"))
                .put("share_title", skin.getString("skin_name"))
                .put("share_desc", skin.getString("skin_name"));
        return Answer.ok(new JSONObject().put("list", detail));
    }

    /** A skin as the lists give it (SkinList, SkinRecommendList, SearchList). */
    private static JSONObject item(JSONObject skin) throws JSONException {
        JSONObject item = new JSONObject();
        for (String key : new String[] {"skin_id", "skin_name", "preview", "author_name", "create_time", "used_count",
                "is_sound", "is_animation", "is3d", "is_ugc", "is_dey", "size"}) {
            if (skin.has(key)) {
                item.put(key, skin.get(key));
            }
        }
        return item;
    }
}
