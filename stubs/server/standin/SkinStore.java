package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The skin store's servers (part of the stand-in for the app's servers), from the catalogue
 * data/skins/catalogue.json: each skin's package is made as a theme skin file is (its
 * qqPhoneTheme.ini, preview.png and phoneSkin.ini, the preview from data/files/skins/&lt;id&gt;.png)
 * and kept in the Store, which serves it and the previews on its file host.
 */
class SkinStore extends Area {

    private static final String SKINS = "skins";
    private static final String REPORTS = "skin reports";
    /** Ids of uploaded skins start here. */
    private static final long FIRST_UPLOAD = 100001;
    private static final String STORE = "assets.example/QQinput/mobile_skin/";

    private final JSONObject catalogue;

    SkinStore(Store store) throws Exception {
        super(store);
        catalogue = store.json("skins/catalogue.json");
        for (JSONObject skin : Store.objects(catalogue.getJSONArray("skins"))) {
            long id = skin.getLong("skin_id");
            byte[] preview = store.getFile("skins/" + id + ".png");
            skin.put("preview", Store.fileUrl("skins/" + id + ".png"));
            skin.put("zip_url", Store.fileUrl("skins/" + id + ".qisx"));
            store.putFile("skins/" + id + ".qisx", skinPackage(skin, preview));
            store.list(SKINS).add(skin);
        }
        on(STORE + "recommend", tea(this::recommend));
        on(STORE + "cate_list", tea(this::categories));
        on(STORE + "skin_list", tea(this::skinList));
        on(STORE + "search", tea(this::search));
        on(STORE + "skin_maker/skin_recommend", tea(this::madeSkins));
        on(STORE + "skin_maker/skin_download", this::download);
        on(STORE + "skin_maker/label_list", tea(this::labels));
        on(STORE + "skin_maker/skin_upload", tea(this::upload));
        on(STORE + "skin_maker/skin_report", tea(this::report));
        for (String host : new String[] {STORE, "config.input.example/QQinput/mobile_skin/"}) {
            on(host + "skin_maker/pb_skin_sync", tea(this::uploads));
            on(host + "skin_maker/skin_del", tea(this::delete));
        }
        on(STORE + "skin_update", tea(this::updates));
        String friends = "config.android.keyboard.example/input/mobile_skin/friends_using_list";
        on(friends, tea(this::friendsUsing));
        on("config.android.keyboard.example/input/mobile_skin/skin_detail", tea(this::skinDetail));
        on("example.com/skin/list", this::legacyList);
        on(friends + "/blockfriends", tea(this::blockFriends));
        onSealed("/api/skin/detail", this::detail);
        onSealed("/api/skin/add_downloaded_skin", this::addDownloaded);
        onSealed("/api/skin/sync_downloaded_skin", this::addDownloaded);
        onSealed("/api/skin/del_downloaded_skin", this::deleteDownloaded);
        onSealed("/api/skin/get_downloaded_skin", this::downloaded);
        onSealed("/api/community/skin/user_skin_list", this::userSkins);
    }

    /**
     * A skin package as the installer reads it: the theme ini (skin_type 2, a theme skin, stored as
     * type 7, which the store lists among the downloaded skins), the preview it names, and in its
     * one resolution folder the phoneSkin.ini with light backgrounds and the text colours (the
     * catalogue's "color") the keyboard draws with once the skin applies.
     */
    static byte[] skinPackage(JSONObject skin, byte[] preview) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("qqPhoneTheme.ini"));
            zip.write(("[General]\nskin_type=2\nskin_id=" + skin.getLong("skin_id") + "\nskin_name="
                    + skin.getString("skin_name") + "\nskin_author=" + skin.optString("author_name")
                    + "\nsquare_preview=preview.png\nsupports-screens=1080\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("preview.png"));
            zip.write(preview);
            zip.putNextEntry(new ZipEntry("1080/phoneSkin.ini"));
            // A light keyboard and candidate bar (colour backgrounds, BG_STYLE 2) under the skin's colour.
            StringBuilder ini = new StringBuilder("[CandidateIMEFunctionView]\nICON_COLOR=" + skin.getString("color")
                    + "\n");
            for (String view : new String[] {"Keyboard", "CandidateView", "CandidateViewLand", "CloudView"}) {
                ini.append('[').append(view).append("]\nBG_STYLE=2\nBG_COLOR=0xfff5f5f5\n");
            }
            for (String text : new String[] {"Symbol", "Candidate", "Candidate_Highlight", "Cloud", "Popup",
                    "Popup_Phone_LongPress", "Popup_Phone_Minor_LongPress"}) {
                ini.append("[TextStyle_").append(text).append("]\nTEXT_COLOR=").append(skin.getString("color")).append('\n');
            }
            zip.write(ini.toString().getBytes(StandardCharsets.UTF_8));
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
        JSONObject detail = detailOf(call.data().optLong("skin_id"));
        return detail == null ? Answer.fail(404, "no such skin") : Answer.ok(new JSONObject().put("list", detail));
    }

    /** skin_detail {skin_id}: the same detail, whose reader (HttpCallback) takes list beside the status. */
    private Answer skinDetail(Call call) throws JSONException {
        JSONObject detail = detailOf(call.data().optLong("skin_id"));
        return detail == null ? Answer.fail(404, "no such skin") : Answer.json(Answer.okJson(null).put("list", detail));
    }

    private JSONObject detailOf(long id) throws JSONException {
        JSONObject skin = find(id);
        if (skin == null) {
            return null;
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
        return detail;
    }

    /** recommend -> {list: [{label, skin_list}]}: the catalogue's groups. */
    private Answer recommend(Call call) throws JSONException {
        JSONArray groups = new JSONArray();
        for (JSONObject group : Store.objects(catalogue.getJSONArray("recommend"))) {
            JSONArray items = new JSONArray();
            JSONArray ids = group.getJSONArray("skin_ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject skin = find(ids.getLong(i));
                if (skin != null) {
                    items.put(item(skin));
                }
            }
            groups.put(new JSONObject().put("label", group.getString("label")).put("skin_list", items));
        }
        return Answer.ok(new JSONObject().put("list", groups));
    }

    /** cate_list -> the categories, rankings and hot search tags, pictures on the file host. */
    private Answer categories(Call call) throws JSONException {
        JSONObject data = new JSONObject().put("tag_list", catalogue.getJSONArray("tags"))
                .put("friends_using", new JSONObject().put("count", 0));
        for (String key : new String[] {"categories", "ranks"}) {
            JSONArray list = new JSONArray();
            for (JSONObject cate : Store.objects(catalogue.getJSONArray(key))) {
                list.put(new JSONObject(cate.toString()).put("cate_img", Store.fileUrl(cate.getString("cate_img"))));
            }
            data.put("categories".equals(key) ? "cate_list" : "rank_list", list);
        }
        return Answer.ok(data);
    }

    /**
     * skin_list {branch, order, page, perpage, id}: branch 2 a category's skins (order 1 newest
     * first, 2 most used first), branch 3 a ranking (most used first); other branches (ad lists)
     * have none.
     */
    private Answer skinList(Call call) throws JSONException {
        JSONObject data = call.data();
        int branch = data.optInt("branch");
        int id = data.optInt("id");
        List<JSONObject> skins = new ArrayList<>();
        for (JSONObject skin : skins()) {
            if (branch == 3 || branch == 2 && skin.optInt("cate_id") == id) {
                skins.add(skin);
            }
        }
        sort(skins, branch == 3 || data.optInt("order") == 2);
        return Answer.ok(page(skins, data.optInt("page", 1), data.optInt("perpage", 10), "skin_list"));
    }

    /** search?version&type {key_words (URL-encoded), page, perpage}: skins whose name or a tag holds it. */
    private Answer search(Call call) throws Exception {
        JSONObject data = call.data();
        String words = URLDecoder.decode(data.optString("key_words"), "UTF-8").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject skin : skins()) {
            boolean match = !words.isEmpty() && skin.optString("skin_name").toLowerCase(Locale.ROOT).contains(words);
            JSONArray tags = skin.optJSONArray("tags");
            for (int i = 0; !match && tags != null && i < tags.length(); i++) {
                match = words.equals(tags.optString(i).toLowerCase(Locale.ROOT));
            }
            if (match) {
                found.add(skin);
            }
        }
        sort(found, true);
        JSONObject page = page(found, data.optInt("page", 1), data.optInt("perpage", 10), "search");
        return Answer.ok(page.put("is_pic_search", 0));
    }

    /** skin_maker/skin_recommend {page, num}: the skins users made (is_ugc), newest first. */
    private Answer madeSkins(Call call) throws JSONException {
        JSONObject data = call.data();
        List<JSONObject> made = new ArrayList<>();
        for (JSONObject skin : skins()) {
            if (skin.optInt("is_ugc") == 1) {
                made.add(skin);
            }
        }
        sort(made, false);
        return Answer.ok(page(made, data.optInt("page", 1), data.optInt("num", 10), "skin_list"));
    }

    /** skin_maker/skin_download {skin_id}: the skin's package; each download counts as a use. */
    private Answer download(Call call) throws Exception {
        JSONObject skin = find(call.data().optLong("skin_id"));
        if (skin == null) {
            return Answer.notFound();
        }
        synchronized (store.list(SKINS)) {
            skin.put("used_count", skin.optInt("used_count") + 1);
        }
        return Answer.bytes("application/zip", store.getFile("skins/" + skin.getLong("skin_id") + ".qisx"));
    }

    /**
     * skin_maker/label_list {ver} -> the labels a made skin can be published under. Each call's
     * data is kept in "label_list asked".
     */
    private Answer labels(Call call) throws JSONException {
        store.list("label_list asked").add(call.data());
        return Answer.ok(new JSONObject().put("ver", catalogue.getLong("labels_ver"))
                .put("list", catalogue.getJSONArray("labels")));
    }

    /**
     * skin_maker/skin_upload: multipart skin_zip (and skin_icon for a 3D skin), its fields in the
     * q payload. The skin is kept as the user's and listed in the store as made by a user (is_ugc);
     * its preview is the icon, else the package's preview.png. -> {skin_id, share_type, pic_square}
     */
    private Answer upload(Call call) throws Exception {
        Call.Part zip = call.parts().get("skin_zip");
        if (zip == null) {
            return Answer.fail(1, "no skin package");
        }
        JSONObject data = call.data();
        JSONObject skin = new JSONObject();
        synchronized (store.list(SKINS)) {
            long id = FIRST_UPLOAD;
            for (JSONObject other : store.list(SKINS)) {
                id = Math.max(id, other.getLong("skin_id") + 1);
            }
            Call.Part icon = call.parts().get("skin_icon");
            byte[] preview = icon != null ? icon.bytes : entry(zip.bytes, "preview.png");
            store.putFile("skins/" + id + ".zip", zip.bytes);
            if (preview != null) {
                store.putFile("skins/" + id + ".png", preview);
            }
            skin.put("skin_id", id).put("skin_name", data.optString("skin_name"))
                    .put("author_name", call.user()).put("author_uid", call.user()).put("is_ugc", 1)
                    .put("tags", new JSONArray().put(data.optString("skin_tag")))
                    .put("cate_id", data.optInt("skin_cate")).put("story", data.optString("skin_story"))
                    .put("create_time", data.optString("create_time")).put("used_count", 0)
                    .put("is3d", data.optInt("is_3d")).put("is_sound", data.optInt("is_sound"))
                    .put("size", zip.bytes.length)
                    .put("preview", preview == null ? "" : Store.fileUrl("skins/" + id + ".png"))
                    .put("zip_url", Store.fileUrl("skins/" + id + ".zip"));
            store.list(SKINS).add(skin);
        }
        return Answer.ok(new JSONObject().put("skin_id", skin.getLong("skin_id")).put("share_type", 0)
                .put("pic_square", skin.getString("preview")));
    }

    /** skin_maker/pb_skin_sync -> {data: the skins this user published}, newest first. */
    private Answer uploads(Call call) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject skin : skins()) {
            if (skin.optInt("is_ugc") == 1 && call.user().equals(skin.optString("author_uid"))) {
                mine.add(skin);
            }
        }
        sort(mine, false);
        JSONArray items = new JSONArray();
        for (JSONObject skin : mine) {
            items.put(item(skin));
        }
        return Answer.ok(items);
    }

    /** skin_maker/skin_del {skin_ids_str} -> the user's published skins of those ids are removed. */
    private Answer delete(Call call) throws JSONException {
        String ids = call.data().optString("skin_ids_str");
        synchronized (store.list(SKINS)) {
            for (String id : ids.split(",")) {
                JSONObject skin = find(id.trim().isEmpty() ? -1 : Long.parseLong(id.trim()));
                if (skin != null && skin.optInt("is_ugc") == 1 && call.user().equals(skin.optString("author_uid"))) {
                    store.list(SKINS).remove(skin);
                }
            }
        }
        return Answer.ok(new JSONObject().put("skin_id", ids));
    }

    /**
     * skin_update {data: the installed theme skins [{skin_id, update_time}]} -> {list: [{skin_id,
     * version}]} for each whose catalogue update_time is newer; none: status 100.
     */
    private Answer updates(Call call) throws JSONException {
        JSONArray installed = new JSONArray(call.data().optString("data", "[]"));
        JSONArray list = new JSONArray();
        for (JSONObject local : Store.objects(installed)) {
            JSONObject skin = find(local.optLong("skin_id"));
            if (skin != null && skin.optLong("update_time") > local.optLong("update_time")) {
                list.put(new JSONObject().put("skin_id", local.optString("skin_id"))
                        .put("version", String.valueOf(skin.getLong("update_time"))));
            }
        }
        return list.length() == 0 ? Answer.fail(100, "no update") : Answer.ok(new JSONObject().put("list", list));
    }

    /**
     * The older online skin list (strings.xml skin_url), plain JSON: cmd=1 the categories
     * {SkinTypeList: [{TypeID, Name, Number, Order}]}; cmd=2&typeid&from&cnt a category's skins
     * {TotalNum, SkinInfoList: [{SkinID, SkinName, DownUrl}]}.
     */
    private Answer legacyList(Call call) throws JSONException {
        JSONArray categories = catalogue.getJSONArray("categories");
        if ("1".equals(call.param("cmd"))) {
            JSONArray types = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                int id = categories.getJSONObject(i).getInt("cate_id");
                int count = 0;
                for (JSONObject skin : skins()) {
                    count += skin.optInt("cate_id") == id ? 1 : 0;
                }
                types.put(new JSONObject().put("TypeID", String.valueOf(id))
                        .put("Name", categories.getJSONObject(i).getString("cate_name"))
                        .put("Number", String.valueOf(count)).put("Order", String.valueOf(i + 1)));
            }
            return Answer.json(new JSONObject().put("SkinTypeList", types));
        }
        int type = parseInt(call.param("typeid"), -1);
        List<JSONObject> inType = new ArrayList<>();
        for (JSONObject skin : skins()) {
            if (skin.optInt("cate_id") == type) {
                inType.add(skin);
            }
        }
        int from = parseInt(call.param("from"), 0);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(inType.size(), from + parseInt(call.param("cnt"), 3)); i++) {
            JSONObject skin = inType.get(i);
            list.put(new JSONObject().put("SkinID", String.valueOf(skin.getLong("skin_id")))
                    .put("SkinName", skin.getString("skin_name")).put("DownUrl", skin.getString("zip_url")));
        }
        return Answer.json(new JSONObject().put("TotalNum", inType.size()).put("SkinInfoList", list));
    }

    /** The skin ids a user keeps as downloaded, newest first. */
    private List<JSONObject> downloadedBy(String user) {
        return store.list("downloaded by " + user);
    }

    /**
     * /api/skin/add_downloaded_skin {skinId} and sync_downloaded_skin {skinIds}: the store's skins
     * of those ids are kept as the signed-in user's downloads. -> {skin_id}
     */
    private Answer addDownloaded(Call call) throws JSONException {
        if (call.user().isEmpty()) {
            return Answer.fail(401, "not signed in");
        }
        JSONObject data = call.data();
        JSONArray ids = data.has("skinIds") ? new JSONArray(data.get("skinIds").toString())
                : new JSONArray().put(data.optLong("skinId"));
        List<JSONObject> mine = downloadedBy(call.user());
        synchronized (mine) {
            for (int i = 0; i < ids.length(); i++) {
                long id = ids.optLong(i);
                if (find(id) != null) {
                    mine.removeIf(kept -> kept.optLong("skin_id") == id);
                    mine.add(0, new JSONObject().put("skin_id", id));
                }
            }
        }
        return Answer.ok(new JSONObject().put("skin_id", ids.optString(0)));
    }

    /** /api/skin/del_downloaded_skin {skinIds} -> the user's downloads of those ids are dropped. */
    private Answer deleteDownloaded(Call call) throws JSONException {
        if (call.user().isEmpty()) {
            return Answer.fail(401, "not signed in");
        }
        JSONArray ids = new JSONArray(call.data().opt("skinIds") == null ? "[]" : call.data().get("skinIds").toString());
        List<JSONObject> mine = downloadedBy(call.user());
        synchronized (mine) {
            for (int i = 0; i < ids.length(); i++) {
                long id = ids.optLong(i);
                mine.removeIf(kept -> kept.optLong("skin_id") == id);
            }
        }
        return Answer.ok(new JSONObject().put("skin_id", ids.optString(0)));
    }

    /** /api/skin/get_downloaded_skin {pn, ps} -> {totalCount, pageList}: page pn of the user's downloads. */
    private Answer downloaded(Call call) throws JSONException {
        if (call.user().isEmpty()) {
            return Answer.fail(401, "not signed in");
        }
        List<JSONObject> skins = new ArrayList<>();
        for (JSONObject kept : new ArrayList<>(downloadedBy(call.user()))) {
            JSONObject skin = find(kept.getLong("skin_id"));
            if (skin != null) {
                skins.add(skin);
            }
        }
        JSONObject data = call.data();
        JSONObject page = page(skins, data.optInt("pn", 1), data.optInt("ps", 20), "pageList");
        return Answer.ok(page.put("totalCount", page.remove("total")));
    }

    /** /api/community/skin/user_skin_list {uid}: the skins the user of that community uid keeps as downloaded. -> {data} */
    private Answer userSkins(Call call) throws JSONException {
        JSONObject profile = Accounts.profileByUid(store, call.data().optString("uid"));
        if (profile == null) {
            return Answer.fail(10002, "no such user");
        }
        JSONArray skins = new JSONArray();
        for (JSONObject kept : new ArrayList<>(downloadedBy(profile.getString("user")))) {
            JSONObject skin = find(kept.getLong("skin_id"));
            if (skin != null) {
                skins.put(skin);
            }
        }
        return Answer.ok(skins);
    }

    /**
     * friends_using_list?page&count: the store's skins other users keep as downloaded, each with
     * those users (friends_list), unless the user blocked the list. Its two readers take the page
     * under two names: the friends screen friends_using_list, its list fragment skin_list.
     * -> {friends_using_list, skin_list, total, calc_count, isblockfriends}
     */
    private Answer friendsUsing(Call call) throws JSONException {
        boolean blocked = !store.list("blocks friends " + call.user()).isEmpty();
        List<JSONObject> used = new ArrayList<>();
        JSONObject friendsOf = new JSONObject();
        for (JSONObject skin : skins()) {
            JSONArray friends = new JSONArray();
            for (String other : users()) {
                if (!other.equals(call.user()) && keeps(other, skin.getLong("skin_id"))) {
                    friends.put(new JSONObject().put("id", other).put("nick", other).put("headurl", ""));
                }
            }
            if (friends.length() > 0 && !blocked) {
                used.add(skin);
                friendsOf.put(String.valueOf(skin.getLong("skin_id")), friends);
            }
        }
        int pageNo = parseInt(call.param("page"), 1);
        JSONObject page = page(used, pageNo, parseInt(call.param("count"), 10), "friends_using_list");
        JSONArray items = page.getJSONArray("friends_using_list");
        for (int i = 0; i < items.length(); i++) {
            items.getJSONObject(i).put("friends_list", friendsOf.get(items.getJSONObject(i).getString("skin_id")));
        }
        return Answer.json(Answer.okJson(null).put("friends_using_list", items).put("skin_list", items)
                .put("total", page.getInt("total")).put("calc_count", used.size()).put("isblockfriends", blocked));
    }

    /** friends_using_list/blockfriends {action: block|unblock}: whether the user's list is hidden. */
    private Answer blockFriends(Call call) {
        List<JSONObject> blocks = store.list("blocks friends " + call.user());
        blocks.clear();
        if ("block".equals(call.data().optString("action"))) {
            blocks.add(new JSONObject());
        }
        return Answer.ok(null);
    }

    private boolean keeps(String user, long id) {
        for (JSONObject kept : new ArrayList<>(downloadedBy(user))) {
            if (kept.optLong("skin_id") == id) {
                return true;
            }
        }
        return false;
    }

    /** The users who keep downloads. */
    private List<String> users() {
        List<String> users = new ArrayList<>();
        for (String name : store.listNames()) {
            if (name.startsWith("downloaded by ")) {
                users.add(name.substring("downloaded by ".length()));
            }
        }
        return users;
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** skin_maker/skin_report {skin_id, reason, description}: kept, only taken in. */
    private Answer report(Call call) {
        store.list(REPORTS).add(call.data());
        return Answer.ok(new JSONObject());
    }

    /** The bytes of one entry of a zip, null when it has none of that name. */
    private static byte[] entry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (name.equals(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            }
        }
        return null;
    }

    private List<JSONObject> skins() {
        synchronized (store.list(SKINS)) {
            return new ArrayList<>(store.list(SKINS));
        }
    }

    /** Most used first, or newest first. */
    private static void sort(List<JSONObject> skins, boolean byUse) {
        skins.sort((a, b) -> byUse ? Integer.compare(b.optInt("used_count"), a.optInt("used_count"))
                : b.optString("create_time").compareTo(a.optString("create_time")));
    }

    /** Page page (from 1) of perpage skins under key, with the total. */
    private static JSONObject page(List<JSONObject> skins, int page, int perpage, String key) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = Math.max(0, (page - 1) * perpage); i < Math.min(skins.size(), page * perpage); i++) {
            items.put(item(skins.get(i)));
        }
        return new JSONObject().put(key, items).put("total", skins.size());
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
