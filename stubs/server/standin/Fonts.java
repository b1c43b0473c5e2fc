package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The candidate-font store's server (part of the stand-in for the app's servers), from the
 * catalogue data/fonts/catalogue.json: get_font_info.php pages the list, download.php hands out a
 * font's package. Each package is made as the font downloader unpacks it (the font file under the font's file name, and the
 * day and night pictures the font board shows, from data/files/fonts) and kept in the Store for
 * its file host; the font files are copies of a font the machine has, under the catalogue's names.
 */
class Fonts extends Area {

    private final List<JSONObject> fonts = new ArrayList<>();

    Fonts(Store store) throws Exception {
        super(store);
        for (JSONObject font : Store.objects(store.json("fonts/catalogue.json").getJSONArray("fonts"))) {
            String name = font.getString("fontFileName");
            byte[] zip = fontPackage(name, store.getFile(font.getString("source")),
                    store.getFile("fonts/setting_default.png"), store.getFile("fonts/setting_night.png"));
            store.putFile("fonts/" + name + ".zip", zip);
            font.put("fontSize", zip.length);
            fonts.add(font);
        }
        on("config.fontstore.example/font/get_font_info.php", this::fontList);
        on("config.fontstore.example/font/download.php", this::download);
    }

    private static byte[] fontPackage(String name, byte[] font, byte[] day, byte[] night) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + ".ttf"));
            zip.write(font);
            zip.putNextEntry(new ZipEntry("setting_default.png"));
            zip.write(day);
            zip.putNextEntry(new ZipEntry("setting_night.png"));
            zip.write(night);
        }
        return bytes.toByteArray();
    }

    /**
     * get_font_info.php?fromIndex&amp;orderType&amp;fontNum&amp;fontType&amp;version&amp;sgid -> {code,
     * fontInfo}: the fonts of that type made for that version (an end of 0 is open), most
     * downloaded first for order type 1, else newest first, fontNum of them from fromIndex.
     */
    private Answer fontList(Call call) throws JSONException {
        int from = Math.max(0, parse(call.param("fromIndex"), 0));
        int count = parse(call.param("fontNum"), 6);
        int type = parse(call.param("fontType"), 1);
        int version = parse(call.param("version"), 0);
        boolean popular = parse(call.param("orderType"), 1) == 1;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject font : fonts) {
            int end = font.optInt("endVersion");
            if (font.optInt("type") == type && version >= font.optInt("startVersion") && (end == 0 || version <= end)) {
                found.add(font);
            }
        }
        found.sort((a, b) -> popular ? b.optInt("downloadNum") - a.optInt("downloadNum")
                : b.optString("updateTime").compareTo(a.optString("updateTime")));
        JSONArray page = new JSONArray();
        for (int i = from; i < found.size() && i < from + count; i++) {
            page.put(info(found.get(i)));
        }
        return Answer.json(new JSONObject().put("code", 0).put("fontInfo", page));
    }

    /** download.php?name (the downloader adds &amp;sgid) -> the font's package; each download counts. */
    private Answer download(Call call) throws Exception {
        for (JSONObject font : fonts) {
            String name = font.getString("fontFileName");
            if (name.equals(call.param("name"))) {
                synchronized (fonts) {
                    font.put("downloadNum", font.optInt("downloadNum") + 1);
                }
                return Answer.bytes("application/zip", store.getFile("fonts/" + name + ".zip"));
            }
        }
        return Answer.notFound();
    }

    /** A font as FontInfoApi.parseFontList reads it, its package on the fonts host, its preview on the file host. */
    private static JSONObject info(JSONObject font) throws JSONException {
        String name = font.getString("fontFileName");
        JSONObject info = new JSONObject(font.toString());
        info.remove("source");
        return info.put("fontUrl", "https://config.fontstore.example/font/download.php?name=" + name)
                .put("fontPreDownloadUrl", new JSONArray().put(Store.fileUrl("fonts/" + name + ".png")).toString())
                .put("fontSettings", "").put("fontParentName", font.getString("fontName")).put("price", 0)
                .put("twoCode", "").put("contact", "").put("norSize", 18).put("maxSize", 24).put("minSize", 12);
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
