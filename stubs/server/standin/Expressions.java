package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The expression servers (part of the stand-in for the app's servers), from the catalogue
 * data/exp/catalogue.json and its plain pictures under data/files/exp: the expression store
 * (pack list, detail, ads and the pack zips it names, on the live host and the older copies'
 * hosts the live screens call), and what the keyboard asks for: emoji updates and emoji for
 * typed words, recommended kaomoji and packs, GIF categories and pages, recommended GIFs,
 * the user's collected pictures, picture search and its hot tags, crazy doutu templates for a
 * text, text-on-picture templates and word-cloud templates and pictures. A search matches the
 * keyword against the pictures' tags; a word-cloud picture is made from the words sent.
 */
class Expressions extends Area {

    private static final String COLLECTED = "exp-collected:";

    private final JSONObject catalogue;
    private final Map<String, JSONObject> pictures = new LinkedHashMap<>();
    private final List<JSONObject> packs = new ArrayList<>();

    Expressions(Store store) throws Exception {
        super(store);
        catalogue = store.json("exp/catalogue.json");
        for (JSONObject picture : Store.objects(catalogue.getJSONArray("pictures"))) {
            picture.put("url", Store.fileUrl(picture.getString("file")));
            pictures.put(picture.getString("id"), picture);
        }
        for (JSONObject pack : Store.objects(catalogue.getJSONArray("packs"))) {
            packs.add(packInfo(pack));
            store.putFile("exp/packs/" + pack.getString("expPkgId") + ".zip", zip(pack.getJSONArray("pictures")));
        }
        store.putFile("exp/emoji.zip", emojiZip());
        store.putFile("exp/exptext.zip", zip(ids(catalogue.getJSONObject("textTemplates").getJSONArray("items"))));
        store.putFile("exp/placeholder.zip",
                zip(new JSONArray().put(catalogue.getJSONObject("placeholder").getString("picture"))));

        // the store: the live host, read by the Apache client and HttpConnector without TEA
        String live = "config.imeapp.example/ImeApp/android/exp/";
        on(live + "exp_last", this::last);
        on(live + "exp_list_1805", this::list);
        on(live + "exp_detail", this::detail);
        on(live + "exp_ads", tea(this::ads));
        // the older copies the info page (ExpOnlineTask) and the pack tabs (ExpPackManager) call
        String older = "config.example/QQinput/android/exp/";
        on(older + "exp_last", this::last);
        on(older + "exp_list", this::list);
        on(older + "exp_detail", this::detail);
        on("config.example/files/exp_ads.json", call -> Answer.json(new JSONObject().put("code", 0)
                .put("adslist", adsList())));
        on("exp.example/QQinput/android/exp/exp_detail", tea(this::detail));

        // the keyboard
        String emoji = "config.ime.example/input/android/emoji/";
        on(emoji + "getEmoji", tea(this::emojiUpdate));
        on(emoji + "getEcode", tea(this::emojiCodes));
        on(emoji + "emojiMode*", glued(emoji + "emojiMode", this::emojiMode));
        on("config.example/QQinput/android/yan/rec_yan", this::kaomoji);
        on("config.example/QQinput/android/exp/rec_third", this::recommendedPacks);
        on("api.example/exp/get_cate_list", tea(this::gifCategories));
        on("api.example/exp/get_img_list", tea(this::gifPage));
        on("config.example/input/android/hotpic/getRecommendGifExpInfo", tea(this::recommendedGifs));
        on("config.example/QQinput/android/hotpic/getRecommendGifExpInfo", tea(this::recommendedGifs));
        String collect = "api.ime.example/api/exp/collect/";
        on(collect + "fetch*", glued(collect + "fetch", tea(this::collect)));
        on(collect + "report*", glued(collect + "report", tea(this::uncollect)));
        on(collect + "sync*", glued(collect + "sync", tea(this::collected)));
        String search = "config.android.qqpy.evrovan.com/QQinput/android/search/";
        on(search, tea(this::search));
        on(search + "tags", tea(call -> Answer.json(new JSONObject().put("code", 0)
                .put("data", catalogue.getJSONArray("searchTags")))));
        onSealed("/api/chatpic/tpl_search", this::doutuTemplates);
        onSealed("/api/chatpic/placeholder", this::placeholder);

        // text on picture and word cloud
        on("config.input.example/input/android/exp/exptext", tea(this::textTemplates));
        String ziyun = "config.ps.qqpy.evrovan.com/QQinput/android/ziyun/";
        on(ziyun + "getConfig", this::wordCloudConfig);
        on(ziyun + "genPic", this::wordCloudPicture);
    }

    /**
     * An endpoint whose client glues the encoded q onto the path (its URL has no "?q="): the
     * rest of the path after prefix is read as the q parameter.
     */
    private static Endpoint glued(String prefix, Endpoint endpoint) {
        String path = prefix.substring(prefix.indexOf('/'));
        return call -> endpoint.serve(new Call(call.method, call.host,
                path + "?q=" + call.path.substring(path.length()), call.headers, call.body));
    }

    /** A pack as the lists and the detail give it (ExpUrlBuilder.parseExpInfo, ExpOnlineProtocol). */
    private JSONObject packInfo(JSONObject pack) throws JSONException {
        String id = pack.getString("expPkgId");
        JSONArray picList = new JSONArray();
        for (String pictureId : strings(pack.getJSONArray("pictures"))) {
            JSONObject picture = pictures.get(pictureId);
            String url = picture.getString("url");
            picList.put(new JSONObject().put("expItemId", pictureId).put("expPicText", picture.getString("text"))
                    .put("expPicUrl", url).put("expPicGifUrl", url.endsWith(".gif") ? url : ""));
        }
        String icon = pictures.get(pack.getJSONArray("pictures").getString(0)).getString("url");
        return new JSONObject().put("expPkgId", id).put("expName", pack.getString("expName"))
                .put("expIconUrl", icon).put("expStickersImgUrl", icon)
                .put("expDetailUrl", "https://config.imeapp.example/ImeApp/android/exp/exp_detail?id=" + id)
                .put("expIsNew", pack.optInt("expIsNew")).put("expIsGif", pack.optInt("expIsGif"))
                .put("expSize", picList.length()).put("expDownloadTime", pack.getInt("downloads"))
                .put("updated", pack.getString("updated"))
                .put("expLongDis", pack.getString("expLongDis")).put("expShortDis", pack.getString("expLongDis"))
                .put("expAuthor", pack.getString("expAuthor")).put("expProducer", pack.getString("expAuthor"))
                .put("expZipUrl", Store.fileUrl("exp/packs/" + id + ".zip")).put("expType", 0)
                .put("ad", pack.optInt("ad")).put("picList", picList);
    }

    private JSONObject findPack(String id) {
        for (JSONObject pack : packs) {
            if (pack.optString("expPkgId").equals(id)) {
                return pack;
            }
        }
        return null;
    }

    /** exp_last -> serverTime: when the newest pack came out. */
    private Answer last(Call call) throws JSONException {
        return Answer.json(new JSONObject().put("code", 0).put("serverTime", newest()));
    }

    private String newest() throws JSONException {
        String newest = "";
        for (JSONObject pack : packs) {
            String time = pack.getString("updated");
            newest = time.compareTo(newest) > 0 ? time : newest;
        }
        return newest;
    }

    /** exp_list?fromIndex&expNum -> that page of the packs, newest first. */
    private Answer list(Call call) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(packs);
        sorted.sort((a, b) -> b.optString("updated").compareTo(a.optString("updated")));
        int from = Math.max(0, parseInt(call.param("fromIndex"), 0));
        int count = parseInt(call.param("expNum"), sorted.size());
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(sorted.size(), from + count); i++) {
            list.put(sorted.get(i));
        }
        return Answer.json(new JSONObject().put("code", 0).put("total", sorted.size()).put("expList", list));
    }

    /** exp_detail?id -> {expList: the pack with its picList}. */
    private Answer detail(Call call) throws JSONException {
        JSONObject pack = findPack(call.param("id"));
        if (pack == null) {
            return Answer.json(new JSONObject().put("code", -1).put("msg", "no such pack"));
        }
        return Answer.json(new JSONObject().put("code", 0).put("expList", pack));
    }

    /** exp_ads -> {adslist}: a banner for each pack the catalogue marks, its icon as the picture. */
    private Answer ads(Call call) throws JSONException {
        return Answer.ok(new JSONObject().put("adslist", adsList()));
    }

    private JSONArray adsList() throws JSONException {
        JSONArray ads = new JSONArray();
        for (JSONObject pack : packs) {
            if (pack.optInt("ad") == 1) {
                ads.put(new JSONObject().put("expPkgId", pack.getString("expPkgId"))
                        .put("adsPicUrl", pack.getString("expIconUrl")).put("adsType", "0"));
            }
        }
        return ads;
    }

    /** getEmoji {version} -> {url, version, title}; no url when the client holds this version. */
    private Answer emojiUpdate(Call call) throws JSONException {
        JSONObject emoji = catalogue.getJSONObject("emoji");
        long version = emoji.getLong("version");
        String url = call.data().optLong("version") < version ? Store.fileUrl("exp/emoji.zip") : "";
        return Answer.ok(new JSONObject().put("version", version).put("title", emoji.getString("title"))
                .put("url", url));
    }

    /** The emoji package: emoji.json (unicode, picName...) and one picture per emoji. */
    private byte[] emojiZip() throws Exception {
        JSONArray list = new JSONArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JSONObject item : Store.objects(catalogue.getJSONObject("emoji").getJSONArray("items"))) {
                String name = item.getString("unicode") + ".png";
                list.put(new JSONObject().put("unicode", item.getString("unicode")).put("softBankCode", "")
                        .put("picName", name).put("isVisible", "1").put("fromType", 0));
                zip.putNextEntry(new ZipEntry(name));
                zip.write(store.getFile(pictures.get(item.getString("picture")).getString("file")));
            }
            zip.putNextEntry(new ZipEntry("emoji.json"));
            zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * getEcode {version} -> {version, data: [{name, key, value}]}: each word with the emoji that
     * carry it (value: a JSON array of {unicode}, the frames shown and sent in turn); none when current.
     */
    private Answer emojiCodes(Call call) throws JSONException {
        long version = catalogue.getLong("ecodeVersion");
        Map<String, JSONObject> words = new LinkedHashMap<>();
        if (call.data().optLong("version") < version) {
            for (JSONObject item : Store.objects(catalogue.getJSONObject("emoji").getJSONArray("items"))) {
                for (String word : strings(item.getJSONArray("words"))) {
                    JSONObject entry = words.get(word);
                    if (entry == null) {
                        entry = new JSONObject().put("name", word).put("key", item.getString("unicode"))
                                .put("value", new JSONArray());
                        words.put(word, entry);
                    }
                    entry.getJSONArray("value").put(new JSONObject().put("unicode", item.getString("unicode")));
                }
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject entry : words.values()) {
            data.put(entry.put("value", entry.getJSONArray("value").toString()));
        }
        return Answer.ok(new JSONObject().put("version", version).put("data", data));
    }

    /** emojiMode {text} -> {list: [{emoji, text}]}: an emoji for each word of the text that has one. */
    private Answer emojiMode(Call call) throws Exception {
        String text = URLDecoder.decode(call.data().optString("text"), "UTF-8").toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject item : Store.objects(catalogue.getJSONObject("emoji").getJSONArray("items"))) {
            for (String word : strings(item.getJSONArray("words"))) {
                if (text.contains(word)) {
                    list.put(new JSONObject().put("emoji", item.getString("unicode")).put("text", word));
                }
            }
        }
        return Answer.ok(new JSONObject().put("list", list));
    }

    /** rec_yan {ver} -> {status, ver, data: the kaomoji groups as SubCate XML}. */
    private Answer kaomoji(Call call) throws JSONException {
        JSONObject kaomoji = catalogue.getJSONObject("kaomoji");
        String ver = kaomoji.getString("ver");
        StringBuilder xml = new StringBuilder("<Cate>");
        for (JSONObject group : Store.objects(kaomoji.getJSONArray("groups"))) {
            xml.append("<SubCate name=\"").append(escape(group.getString("name"))).append("\" version=\"")
                    .append(ver).append("\">");
            for (String item : strings(group.getJSONArray("items"))) {
                xml.append("<Item>").append(escape(item)).append("</Item>");
            }
            xml.append("</SubCate>");
        }
        return Answer.json(new JSONObject().put("status", "0").put("msg", "ok").put("ver", ver)
                .put("data", xml.append("</Cate>").toString()));
    }

    /** rec_third {ver} -> {status, data: {ver, piclist}}: the packs, the version the newest one's time. */
    private Answer recommendedPacks(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject pack : packs) {
            list.put(pack);
        }
        return Answer.json(new JSONObject().put("status", "0").put("msg", "ok")
                .put("data", new JSONObject().put("ver", newest()).put("piclist", list)));
    }

    /** get_cate_list {count, version} -> {version, cate_list}: each category with its first count GIFs. */
    private Answer gifCategories(Call call) throws JSONException {
        int count = call.data().optInt("count", 24);
        JSONArray list = new JSONArray();
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("gifCategories"))) {
            List<JSONObject> gifs = tagged(cate.getString("tag"), true);
            list.put(new JSONObject().put("cate_id", cate.getString("cate_id")).put("cate_name", cate.getString("cate_name"))
                    .put("total_count", gifs.size()).put("image_list", gifItems(gifs, 0, count)));
        }
        return Answer.ok(new JSONObject().put("version", catalogue.getLong("gifVersion")).put("cate_list", list));
    }

    /** get_img_list {cate_id, page, count} -> {total_count, list}: that page (from 1) of the category's GIFs. */
    private Answer gifPage(Call call) throws JSONException {
        JSONObject data = call.data();
        String tag = null;
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("gifCategories"))) {
            if (cate.getString("cate_id").equals(data.optString("cate_id"))) {
                tag = cate.getString("tag");
            }
        }
        List<JSONObject> gifs = tag == null ? new ArrayList<>() : tagged(tag, true);
        int count = data.optInt("count", 24);
        return Answer.ok(new JSONObject().put("total_count", gifs.size())
                .put("list", gifItems(gifs, (Math.max(1, data.optInt("page", 1)) - 1) * count, count)));
    }

    private JSONArray gifItems(List<JSONObject> gifs, int from, int count) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(gifs.size(), from + count); i++) {
            JSONObject gif = gifs.get(i);
            items.put(new JSONObject().put("id", gif.getString("id")).put("thumb_url", gif.getString("url"))
                    .put("origin_url", gif.getString("url")).put("source", "stand-in"));
        }
        return items;
    }

    /**
     * getRecommendGifExpInfo {version, diff} -> {expList}: the recommended GIFs (the catalogue's
     * tag) as a pack; no pictures when the client holds this version.
     */
    private Answer recommendedGifs(Call call) throws JSONException {
        JSONObject hot = catalogue.getJSONObject("recommendedGifs");
        long version = hot.getLong("version");
        JSONArray picList = new JSONArray();
        if (call.data().optLong("version") < version) {
            for (JSONObject gif : tagged(hot.getString("tag"), true)) {
                picList.put(new JSONObject().put("expItemId", gif.getString("id")).put("expPicText", gif.getString("text"))
                        .put("expPicUrl", gif.getString("url")).put("expPicGifUrl", gif.getString("url")));
            }
        }
        return Answer.ok(new JSONObject().put("expList", new JSONObject().put("expPkgId", hot.getString("expPkgId"))
                .put("expName", hot.getString("expName")).put("expVersion", version).put("expIsGif", 1)
                .put("expSize", picList.length()).put("picList", picList)));
    }

    /** collect/fetch {aid}: the picture of that id joins the user's collection -> {id, path, createTime}. */
    private Answer collect(Call call) throws JSONException {
        JSONObject picture = pictures.get(call.data().optString("aid"));
        if (picture == null) {
            return Answer.fail(404, "no such picture");
        }
        JSONObject item = new JSONObject().put("id", picture.getString("id")).put("path", picture.getString("url"))
                .put("createTime", System.currentTimeMillis());
        List<JSONObject> collected = store.list(COLLECTED + call.user());
        synchronized (collected) {
            collected.removeIf(old -> old.optString("id").equals(picture.optString("id")));
            collected.add(0, item);
        }
        return Answer.ok(item);
    }

    /** collect/report {aid, action: delete}: the picture leaves the user's collection. */
    private Answer uncollect(Call call) throws JSONException {
        JSONObject data = call.data();
        List<JSONObject> collected = store.list(COLLECTED + call.user());
        if ("delete".equals(data.optString("action"))) {
            synchronized (collected) {
                collected.removeIf(old -> old.optString("id").equals(data.optString("aid")));
            }
        }
        return Answer.ok(new JSONObject().put("aid", data.optString("aid")));
    }

    /** collect/sync {lastUpdateTime} -> {isLatest, lastUpdateTime, pageList}: the user's collection. */
    private Answer collected(Call call) throws JSONException {
        List<JSONObject> collected = store.list(COLLECTED + call.user());
        JSONArray page = new JSONArray();
        long latest = 0;
        synchronized (collected) {
            for (JSONObject item : collected) {
                page.put(item);
                latest = Math.max(latest, item.getLong("createTime"));
            }
        }
        return Answer.ok(new JSONObject().put("isLatest", latest <= call.data().optLong("lastUpdateTime"))
                .put("lastUpdateTime", latest).put("pageList", page));
    }

    /**
     * search?keyword&page&size&type -> {data: [{id, imageUrl, fileSize, format}]}: the pictures
     * whose tags hold the keyword (type 1: GIFs first), that page (from 1).
     */
    private Answer search(Call call) throws Exception {
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = keyword.isEmpty() ? new ArrayList<>() : tagged(keyword, false);
        if ("1".equals(call.param("type"))) {
            found.sort((a, b) -> Boolean.compare(b.optString("file").endsWith(".gif"), a.optString("file").endsWith(".gif")));
        }
        int size = Math.max(1, parseInt(call.param("size"), 24));
        int from = (Math.max(1, parseInt(call.param("page"), 1)) - 1) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            JSONObject picture = found.get(i);
            String file = picture.getString("file");
            data.put(new JSONObject().put("id", picture.getString("id")).put("imageUrl", picture.getString("url"))
                    .put("fileSize", store.getFile(file).length).put("from", "stand-in")
                    .put("format", file.substring(file.lastIndexOf('.') + 1)));
        }
        return Answer.json(new JSONObject().put("code", 0).put("data", data));
    }

    /**
     * /api/chatpic/tpl_search {text (URL-encoded), trace} -> {text, trace, list}: a template for
     * each picture one of whose tags the text holds, with the box its text goes in.
     */
    private Answer doutuTemplates(Call call) throws Exception {
        JSONObject data = call.data();
        String text = URLDecoder.decode(data.optString("text"), "UTF-8");
        String lower = text.toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject picture : pictures.values()) {
            for (String tag : strings(picture.getJSONArray("tags"))) {
                if (lower.contains(tag)) {
                    list.put(new JSONObject().put("id", picture.getString("id")).put("url", picture.getString("url"))
                            .put("source", 0).put("tplInfo", new JSONObject().put("fontSize", 4)
                                    .put("fontColor", "#000000").put("marginColor", "#ffffff").put("ltX", 2)
                                    .put("ltY", 16).put("fontWidth", 20).put("fontHeight", 6)
                                    .put("width", 24).put("height", 24)));
                    break;
                }
            }
        }
        return Answer.ok(new JSONObject().put("text", text).put("trace", data.optString("trace"))
                .put("hasTemplateAd", 0).put("list", list));
    }

    /** /api/chatpic/placeholder {ver} -> {ver, url}: the zip of the picture shown while loading. */
    private Answer placeholder(Call call) throws JSONException {
        return Answer.ok(new JSONObject().put("ver", catalogue.getJSONObject("placeholder").getLong("ver"))
                .put("url", Store.fileUrl("exp/placeholder.zip")));
    }

    /**
     * exptext {version} -> {expVersion, expZipUrl, downloadType 0, picList}: the text-on-picture
     * templates (expId, expPicName, expTextX...), their pictures in the zip; no list when the
     * client holds this version.
     */
    private Answer textTemplates(Call call) throws Exception {
        JSONObject templates = catalogue.getJSONObject("textTemplates");
        long version = templates.getLong("version");
        JSONArray picList = new JSONArray();
        if (call.data().optLong("version") < version) {
            for (JSONObject template : Store.objects(templates.getJSONArray("items"))) {
                JSONObject item = new JSONObject(template.toString());
                item.remove("picture");
                picList.put(item.put("expPicName", fileName(template.getString("picture"))));
            }
        }
        return Answer.ok(new JSONObject().put("expVersion", version).put("downloadType", 0)
                .put("expSize", store.getFile("exp/exptext.zip").length)
                .put("expZipUrl", Store.fileUrl("exp/exptext.zip")).put("picList", picList));
    }

    /** ziyun/getConfig q={data: {temVer, fontVer}} -> templates and fonts newer than the client's. */
    private Answer wordCloudConfig(Call call) throws Exception {
        JSONObject local = plainQuery(call);
        JSONObject cloud = catalogue.getJSONObject("wordCloud");
        JSONObject data = new JSONObject();
        if (local.optLong("temVer") < cloud.getLong("temVer")) {
            JSONArray info = new JSONArray();
            for (JSONObject template : Store.objects(cloud.getJSONArray("templates"))) {
                info.put(new JSONObject(template.toString()).put("temPicUrl", pictureUrl(template.getString("picture")))
                        .put("temOrder", info.length()).put("temState", 0));
            }
            data.put("templates", new JSONObject().put("downloadType", 0).put("temVer", cloud.getLong("temVer")).put("info", info));
        }
        if (local.optLong("fontVer") < cloud.getLong("fontVer")) {
            JSONArray info = new JSONArray();
            for (JSONObject font : Store.objects(cloud.getJSONArray("fonts"))) {
                info.put(new JSONObject(font.toString()).put("fontPicUrl", pictureUrl(font.getString("picture")))
                        .put("fontOrder", info.length()).put("fontState", 0));
            }
            data.put("fonts", new JSONObject().put("downloadType", 0).put("fontVer", cloud.getLong("fontVer")).put("info", info));
        }
        return Answer.ok(data);
    }

    /**
     * ziyun/genPic q={data: {temId, temColorId, fontId, words}} -> {code 0, picCode} (read whole,
     * not as an envelope's data): a PNG made
     * from the words, plainly: one block per word, as wide as the word is long, its colour from
     * the word, the words kept in the picture's text chunk (iTXt). code 1 with a text for an unknown
     * template or no words.
     */
    private Answer wordCloudPicture(Call call) throws Exception {
        JSONObject local = plainQuery(call);
        List<String> words = new ArrayList<>();
        for (String word : local.optString("words").split("[,，\\s]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        boolean known = false;
        for (JSONObject template : Store.objects(catalogue.getJSONObject("wordCloud").getJSONArray("templates"))) {
            known |= template.getInt("temId") == local.optInt("temId");
        }
        if (!known || words.isEmpty()) {
            return Answer.json(new JSONObject().put("code", 1).put("text", known ? "Enter some words." : "No such template."));
        }
        return Answer.json(new JSONObject().put("code", 0).put("text", "")
                .put("picCode", Base64.getEncoder().encodeToString(wordsPicture(words))));
    }

    private static byte[] wordsPicture(List<String> words) throws Exception {
        int width = 0;
        for (String word : words) {
            width += 4 * word.length() + 2;
        }
        int height = 12;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0);
            for (String word : words) {
                int rgb = word.hashCode() & 0x7f7f7f;
                for (int x = 0; x < 4 * word.length() + 2; x++) {
                    boolean gap = x >= 4 * word.length() || y < 2 || y >= height - 2;
                    rows.write(gap ? 255 : rgb >> 16 & 0xff);
                    rows.write(gap ? 255 : rgb >> 8 & 0xff);
                    rows.write(gap ? 255 : rgb & 0xff);
                }
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(idat)) {
            deflater.write(rows.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, (byte) (width >> 8), (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "iTXt", ("Comment\0\0\0\0\0" + String.join(",", words)).getBytes(StandardCharsets.UTF_8));
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** The q of the word-cloud calls: plain JSON whose data is URL-encoded JSON once more. */
    private static JSONObject plainQuery(Call call) throws Exception {
        String q = call.param("q");
        JSONObject outer = q == null || q.isEmpty() ? new JSONObject() : new JSONObject(q);
        String data = outer.optString("data");
        return data.isEmpty() ? new JSONObject() : new JSONObject(URLDecoder.decode(data, "UTF-8"));
    }

    /** The pictures one of whose tags is word (GIFs only if gifsOnly), in catalogue order. */
    private List<JSONObject> tagged(String word, boolean gifsOnly) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject picture : pictures.values()) {
            if ((!gifsOnly || picture.getString("file").endsWith(".gif")) && strings(picture.getJSONArray("tags")).contains(word)) {
                found.add(picture);
            }
        }
        return found;
    }

    /** A zip of the pictures of those ids, each under its file name. */
    private byte[] zip(JSONArray pictureIds) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String id : strings(pictureIds)) {
                String file = pictures.get(id).getString("file");
                zip.putNextEntry(new ZipEntry(fileName(id)));
                zip.write(store.getFile(file));
            }
        }
        return bytes.toByteArray();
    }

    private String fileName(String pictureId) throws JSONException {
        String file = pictures.get(pictureId).getString("file");
        return file.substring(file.lastIndexOf('/') + 1);
    }

    private String pictureUrl(String pictureId) throws JSONException {
        return pictures.get(pictureId).getString("url");
    }

    private static JSONArray ids(JSONArray items) throws JSONException {
        JSONArray ids = new JSONArray();
        for (JSONObject item : Store.objects(items)) {
            ids.put(item.getString("picture"));
        }
        return ids;
    }

    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
