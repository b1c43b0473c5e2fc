package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the quick-phrase and voice-package stores share (part of the stand-in for the app's
 * servers): a catalogue of categories with banners, modules and search words, served in the
 * fields both stores' parsers read, and each user's list of added categories, kept under a name
 * of the area's followed by the user id.
 */
abstract class StoreFront extends Area {

    protected final JSONObject catalogue;
    private final String userCategories;

    StoreFront(Store store, String catalogueFile, String userCategories) throws Exception {
        super(store);
        catalogue = store.json(catalogueFile);
        this.userCategories = userCategories;
    }

    /** A category as the area's lists give it; order is its place in the list. */
    protected abstract JSONObject summary(JSONObject cate, int order) throws JSONException;

    protected JSONObject category(long id) {
        for (JSONObject cate : Store.objects(catalogue.optJSONArray("categories"))) {
            if (cate.optLong("cateId") == id) {
                return cate;
            }
        }
        return null;
    }

    protected JSONArray summaries(JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject cate = category(ids.getLong(i));
            if (cate != null) {
                list.put(summary(cate, list.length()));
            }
        }
        return list;
    }

    /** The categories a user added, in the user's order. */
    protected List<JSONObject> userCategories(String user) {
        return store.list(userCategories + user);
    }

    /** The user's categories as the lists give them. */
    protected JSONArray userSummaries(String user) throws JSONException {
        JSONArray ids = new JSONArray();
        for (JSONObject cate : copy(userCategories(user))) {
            ids.put(cate.getLong("cateId"));
        }
        return summaries(ids);
    }

    /** user_add_cate {cateId}: the category joins the user's, last; null when there is none. */
    protected JSONObject addUserCategory(Call call) throws JSONException {
        JSONObject cate = category(call.data().optLong("cateId"));
        if (cate != null) {
            List<JSONObject> cates = userCategories(call.user());
            synchronized (cates) {
                remove(cates, "cateId", split(cate.optString("cateId")));
                cates.add(new JSONObject().put("cateId", cate.getLong("cateId")));
            }
        }
        return cate;
    }

    /** user_del_cate {cateIds: "a,b"} -> {cateList}: the user's categories without those. */
    protected Answer deleteUserCategories(Call call) throws JSONException {
        remove(userCategories(call.user()), "cateId", split(call.data().optString("cateIds")));
        return Answer.ok(new JSONObject().put("cateList", userSummaries(call.user())));
    }

    /** user_sort_cate {cateIds: "b,a"} -> {cateList}: the user's categories in that order (others after them). */
    protected Answer sortUserCategories(Call call) throws JSONException {
        sort(userCategories(call.user()), "cateId", split(call.data().optString("cateIds")));
        return Answer.ok(new JSONObject().put("cateList", userSummaries(call.user())));
    }

    /** banner_list -> {bannerList}, pictures on the file host. */
    protected Answer banners(Call call) throws JSONException {
        JSONArray banners = new JSONArray();
        for (JSONObject banner : Store.objects(catalogue.getJSONArray("banners"))) {
            banners.put(new JSONObject(banner.toString()).put("bannerPic", Store.fileUrl(banner.getString("bannerPic"))));
        }
        return Answer.ok(new JSONObject().put("bannerList", banners));
    }

    private JSONObject module(JSONObject module) throws JSONException {
        return new JSONObject().put("moduleId", module.optString("moduleId")).put("moduleName", module.getString("moduleName"))
                .put("moduleType", module.getString("moduleType")).put("moduleWord", module.optString("moduleWord"))
                .put("moduleMore", "1").put("hasMore", "1").put("cateList", summaries(module.getJSONArray("cateIds")));
    }

    /** module_list -> {moduleList}: each module with its categories. */
    protected Answer modules(Call call) throws JSONException {
        JSONArray modules = new JSONArray();
        for (JSONObject module : Store.objects(catalogue.getJSONArray("modules"))) {
            modules.put(module(module));
        }
        return Answer.ok(new JSONObject().put("moduleList", modules));
    }

    /** A module's detail: the module with its categories. */
    protected Answer module(String id) throws JSONException {
        for (JSONObject module : Store.objects(catalogue.getJSONArray("modules"))) {
            if (id.equals(module.optString("moduleId"))) {
                return Answer.ok(module(module));
            }
        }
        return Answer.fail(404, "no such module");
    }

    /** search_config {ver} -> {ver, defaultWord, labelList}. */
    protected Answer searchConfig(Call call) throws JSONException {
        JSONArray labels = new JSONArray();
        JSONArray words = catalogue.getJSONArray("labels");
        for (int i = 0; i < words.length(); i++) {
            labels.put(new JSONObject().put("labelId", String.valueOf(i + 1)).put("labelName", words.getString(i))
                    .put("labelEffect", i == 0 ? "1" : "0"));
        }
        return Answer.ok(new JSONObject().put("ver", "1").put("defaultWord", catalogue.getString("searchWord"))
                .put("labelList", labels));
    }

    /** The ids of a comma-joined list ("a,b"). */
    protected static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    protected static List<JSONObject> copy(List<JSONObject> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Drops the items whose key is one of the ids. */
    protected static void remove(List<JSONObject> list, String key, List<String> ids) {
        synchronized (list) {
            list.removeIf(item -> ids.contains(item.optString(key)));
        }
    }

    /** Puts the items with the given ids first, in that order; the rest keep theirs after them. */
    protected static void sort(List<JSONObject> list, String key, List<String> ids) {
        synchronized (list) {
            List<JSONObject> sorted = new ArrayList<>();
            for (String id : ids) {
                for (JSONObject item : list) {
                    if (id.equals(item.optString(key)) && !sorted.contains(item)) {
                        sorted.add(item);
                    }
                }
            }
            for (JSONObject item : list) {
                if (!sorted.contains(item)) {
                    sorted.add(item);
                }
            }
            list.clear();
            list.addAll(sorted);
        }
    }
}
