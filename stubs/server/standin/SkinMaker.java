package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The skin maker's servers (part of the stand-in for the app's servers), from data/skins/diy.json:
 * the DIY items (backgrounds, keys, fonts, sounds, effects), each served as the zip its installer
 * reads (a folder named after its kind holding one ini, a background also its bg.png) with a
 * solid-colour icon; and the wallpapers of the custom skin maker, by category, each picture in the
 * three widths the detail names. Pictures are plain PNGs of the item's colour.
 */
class SkinMaker extends Area {

    private static final String STORE = "assets.example/QQinput/mobile_skin/";
    /** Each kind of item and the folder its zip holds (SkinLoader.getSkinTypeDir). */
    private static final String[][] KINDS = {{"bg", "bg"}, {"bt", "key"}, {"font", "font"}, {"sound", "sound"},
            {"dey", "key_anim"}};
    private static final String[] WIDTHS = {"480", "720", "1080"};

    private final JSONObject diy;
    private final JSONObject wallpapers;

    SkinMaker(Store store) throws Exception {
        super(store);
        diy = store.json("skins/diy.json");
        wallpapers = diy.getJSONObject("wallpapers");
        for (String[] kind : KINDS) {
            for (JSONObject group : Store.objects(diy.getJSONObject("items").getJSONArray(kind[0]))) {
                for (JSONObject item : Store.objects(group.getJSONArray("items"))) {
                    String path = "diy/" + kind[0] + "/" + item.getInt("id");
                    store.putFile(path + ".png", png(item.getString("color"), 48, 48));
                    store.putFile(path + ".zip", itemZip(kind[1], item));
                }
            }
        }
        for (JSONObject paper : Store.objects(wallpapers.getJSONArray("items"))) {
            String path = "wallpapers/" + paper.getInt("id");
            store.putFile(path + ".png", png(paper.getString("color"), 48, 80));
            for (String width : WIDTHS) {
                int w = Integer.parseInt(width);
                store.putFile(path + "_" + width + ".png", png(paper.getString("color"), w / 10, w / 6));
            }
        }
        on(STORE + "skin_maker/source_list", tea(this::sources));
        on("config.skinservice.example/input/mobile_skin/skin_maker/single_source", tea(this::singleSource));
        on("config.example/input/custom_skin/manage2/bizhi", this::wallpaperCategories);
        on("config.example/custom_skin/manage2/bizhi_list_by_cata", tea(this::wallpapersOf));
        on("config.example/input/custom_skin/manage2/bizhi_detail", this::wallpaperDetail);
    }

    /** A solid PNG of colour ("0xAARRGGBB"). */
    static byte[] png(String color, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int argb = (int) Long.parseLong(color.substring(2), 16);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * An item's zip, as the app's own defaults (assets/skin_diy) are made: its folder with one
     * ini. A background's names its picture bg.png (KeyboardBg pic), a key style's sets the key
     * and candidate text colours (the first candidate's too) to the item's colour; a font's and a
     * sound's name no file, so the default typeface and click sound play.
     */
    private static byte[] itemZip(String folder, JSONObject item) throws Exception {
        String color = item.getString("color");
        String name = folder + ".ini";
        String ini = "[KeySound]\n";
        if ("bg".equals(folder)) {
            name = "background.ini";
            ini = "[KeyboardBg]\npic=bg.png\ntext_color=" + color + "\n";
        } else if ("key".equals(folder)) {
            name = "key.ini";
            ini = "[Key9_Normal]\ntext_color=" + color + "\n[Key26_Normal]\ntext_color=" + color
                    + "\n[CandidateBar]\ntext_color=" + color + "\ntextfirst_color=" + color + "\n";
        } else if ("font".equals(folder)) {
            name = "qq_font_config.ini";
            ini = "[Main_font]\nfont=\n";
        } else if ("key_anim".equals(folder)) {
            ini = "[Anim]\nname=" + item.getString("name") + "\n";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder + "/" + name));
            zip.write(ini.getBytes(StandardCharsets.UTF_8));
            if ("bg".equals(folder)) {
                zip.putNextEntry(new ZipEntry("bg/bg.png"));
                zip.write(png(item.getString("color"), 72, 48));
            }
        }
        return bytes.toByteArray();
    }

    /** An item as SkinDIYData.SkinDIYItem reads it: its icon and zip on the file host. */
    private static JSONObject item(String kind, JSONObject item) throws JSONException {
        String path = Store.fileUrl("diy/" + kind + "/" + item.getInt("id"));
        return new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
                .put("icon", path + ".png").put("zip_url", path + ".zip").put("version", item.getLong("version"));
    }

    /**
     * skin_maker/source_list {ver} -> {ver, list: {bg, bt, font, sound, dey: [{title, color, data}]}};
     * a client whose version is current gets the version alone. Each call's data is kept in
     * "source_list asked".
     */
    private Answer sources(Call call) throws JSONException {
        store.list("source_list asked").add(call.data());
        long ver = diy.getLong("ver");
        JSONObject data = new JSONObject().put("ver", ver);
        if (call.data().optLong("ver") >= ver) {
            return Answer.ok(data);
        }
        JSONObject list = new JSONObject();
        for (String[] kind : KINDS) {
            JSONArray groups = new JSONArray();
            for (JSONObject group : Store.objects(diy.getJSONObject("items").getJSONArray(kind[0]))) {
                JSONArray items = new JSONArray();
                for (JSONObject item : Store.objects(group.getJSONArray("items"))) {
                    items.put(item(kind[0], item));
                }
                groups.put(new JSONObject().put("title", group.getString("title"))
                        .put("color", group.getString("color")).put("data", items));
            }
            list.put(kind[0], groups);
        }
        return Answer.ok(data.put("list", list));
    }

    /**
     * skin_maker/single_source {bg_id, bt_id, font_id, sound_id, dey_id} -> each kind's item of
     * that id, as a one-item array (empty for -1, the default, or an unknown id).
     */
    private Answer singleSource(Call call) throws JSONException {
        JSONObject data = call.data();
        JSONObject answer = new JSONObject();
        for (String[] kind : KINDS) {
            String id = data.optString(kind[0] + "_id");
            JSONArray found = new JSONArray();
            for (JSONObject group : Store.objects(diy.getJSONObject("items").getJSONArray(kind[0]))) {
                for (JSONObject item : Store.objects(group.getJSONArray("items"))) {
                    if (String.valueOf(item.getInt("id")).equals(id)) {
                        found.put(item(kind[0], item));
                    }
                }
            }
            answer.put(kind[0], found);
        }
        return Answer.ok(answer);
    }

    private static JSONObject paper(JSONObject paper) throws JSONException {
        return new JSONObject().put("id", paper.getInt("id")).put("provider", paper.getString("provider"))
                .put("preview_url", Store.fileUrl("wallpapers/" + paper.getInt("id") + ".png"));
    }

    /**
     * manage2/bizhi: the categories and the hot wallpapers. Its two readers take two shapes from
     * one answer: the wallpaper tab (WallPaperCategoryData) reads ver, cata_list, hot_list_tag and
     * hot_list; the custom skin maker's list (CustomSkinEntryActivity) reads data, one entry per
     * category {catalog, index, list}. The wallpaper tab's store client reads it TEA-encoded.
     */
    private Answer wallpaperCategories(Call call) throws Exception {
        JSONArray categories = new JSONArray();
        JSONArray hot = new JSONArray();
        JSONObject typed = new JSONObject();
        for (JSONObject cate : Store.objects(wallpapers.getJSONArray("categories"))) {
            categories.put(new JSONObject().put("id", cate.getInt("id")).put("name", cate.getString("name")));
            JSONArray list = new JSONArray();
            for (JSONObject paper : Store.objects(wallpapers.getJSONArray("items"))) {
                if (paper.getInt("cata_id") == cate.getInt("id")) {
                    list.put(paper(paper));
                }
            }
            typed.put(String.valueOf(cate.getInt("id")), new JSONObject().put("catalog", cate.getString("name"))
                    .put("index", String.valueOf(cate.getInt("index"))).put("list", list));
        }
        for (JSONObject paper : Store.objects(wallpapers.getJSONArray("items"))) {
            if (paper.optInt("hot") == 1) {
                hot.put(paper(paper));
            }
        }
        JSONObject answer = Answer.okJson(typed).put("ver", wallpapers.getLong("ver"))
                .put("cata_list", categories).put("hot_list_tag", wallpapers.getString("hot_tag")).put("hot_list", hot);
        return storeClient(call) ? Answer.json(answer).teaEncoded() : Answer.json(answer);
    }

    /** bizhi_list_by_cata {cata_id} -> {list: the category's wallpapers}; category 0 is the hot list. */
    private Answer wallpapersOf(Call call) throws Exception {
        int cate = call.data().optInt("cata_id");
        JSONArray list = new JSONArray();
        for (JSONObject paper : Store.objects(wallpapers.getJSONArray("items"))) {
            if (cate == 0 ? paper.optInt("hot") == 1 : paper.getInt("cata_id") == cate) {
                list.put(paper(paper));
            }
        }
        return Answer.json(Answer.okJson(null).put("list", list));
    }

    /** bizhi_detail {id} -> {data: [{id, pic_type, pic_url}]}, one picture per screen width. */
    private Answer wallpaperDetail(Call call) throws Exception {
        int id = call.data().optInt("id");
        for (JSONObject paper : Store.objects(wallpapers.getJSONArray("items"))) {
            if (paper.getInt("id") == id) {
                JSONArray pictures = new JSONArray();
                for (String width : WIDTHS) {
                    pictures.put(new JSONObject().put("id", String.valueOf(id)).put("pic_type", width)
                            .put("pic_url", Store.fileUrl("wallpapers/" + id + "_" + width + ".png")));
                }
                return Answer.ok(pictures);
            }
        }
        return Answer.fail(404, "no such wallpaper");
    }

    /**
     * Whether the call comes from the store's own client (skinstore/http Request), which asks for
     * gzip and reads TEA-encoded answers; ConfigApiClient reads plain JSON.
     */
    private static boolean storeClient(Call call) {
        return call.headers.getOrDefault("accept-encoding", "").contains("gzip");
    }
}
