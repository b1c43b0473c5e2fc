package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The quick-phrase servers (part of the stand-in for the app's servers): the store's lists on
 * services.example and the keyboard's on android.api.quickphrase.example, both through the
 * encrypted channel, from the catalogue data/quickphrase/catalogue.json (categories of phrase
 * types, modules, banners, search words; category pictures under data/files/quickphrase). Each
 * user's added categories and own phrase types (added from the store or published from the DIY
 * editor, with the user's account nickname as author) are kept under the user id the request
 * carries.
 */
class QuickPhrases extends StoreFront {

    private static final String TYPES = "quick phrase types of ";
    private static final String PUBLISHED = "quick phrases published";
    /** Ids of published phrase types start here. */
    private static final long FIRST_PUBLISHED = 800001;

    QuickPhrases(Store store) throws Exception {
        super(store, "quickphrase/catalogue.json", "quick phrase categories of ");
        on("android.api.quickphrase.example/api/quick_word/red_point", this::redPoint);
        on("config.example/input/android/quick_words/get_share_pic", tea(this::sharePictures));
        onSealed("/api/quick_word/default_category", this::defaultCategories);
        onSealed("/api/quick_word/user_category", this::userCategories);
        onSealed("/api/quick_word/category_detail", this::categoryDetail);
        onSealed("/api/quick_word/user_add_cate", this::addCategory);
        onSealed("/api/quick_word/user_del_cate", this::deleteUserCategories);
        onSealed("/api/quick_word/user_sort_cate", this::sortUserCategories);
        onSealed("/api/quick_word/mine_detail", this::mine);
        onSealed("/api/quick_word/mine_detail_for_shop", this::mine);
        onSealed("/api/quick_word/user_add_type", this::addTypes);
        onSealed("/api/quick_word/user_del_type", this::deleteTypes);
        onSealed("/api/quick_word/user_sort_type", this::sortTypes);
        onSealed("/api/quick_word/user_publish", this::publish);
        onSealed("/api/quick_word/watch_other_detail", this::otherUser);
        onSealed("/api/quick_word/small_detail_for_client", this::typeDetail);
        onSealed("/api/quick_word/category_author_list", this::authors);
        onSealed("/api/quick_word/banner_list", this::banners);
        onSealed("/api/quick_word/module_list", this::modules);
        onSealed("/api/quick_word/module_detail", this::moduleDetail);
        onSealed("/api/quick_word/search_config", this::searchConfig);
        onSealed("/api/quick_word/search_result", this::search);
    }

    /** A category as the lists give it (Category, QuickPhraseModule), its logo on the file host. */
    @Override
    protected JSONObject summary(JSONObject cate, int order) throws JSONException {
        long id = cate.getLong("cateId");
        return new JSONObject().put("cateId", id).put("cateName", cate.getString("cateName"))
                .put("cateVer", cate.optLong("cateVer")).put("cateFeature", cate.optString("cateFeature"))
                .put("cateLogo", Store.fileUrl("quickphrase/" + id + ".png")).put("cateRedPoint", 0)
                .put("packageName", "");
    }

    /** A catalogue phrase type with its words (WordPackage, QuickPhraseMineItem). */
    private static JSONObject type(JSONObject type, String author) throws JSONException {
        long id = type.getLong("typeId");
        JSONArray words = new JSONArray();
        JSONArray texts = type.getJSONArray("words");
        for (int i = 0; i < texts.length(); i++) {
            words.put(new JSONObject().put("wordId", String.valueOf(id * 100 + i + 1)).put("wordSeq", i + 1)
                    .put("wordContent", texts.getString(i)));
        }
        return new JSONObject().put("typeId", String.valueOf(id)).put("typeName", type.getString("typeName"))
                .put("typeVer", 1).put("typeStatus", 0).put("authorName", author).put("needShare", 0)
                .put("orderTime", 0).put("wordList", words);
    }

    /** A category with its types, words and authors (QuickPhraseCategoryDetail, Category). */
    private JSONObject detail(JSONObject cate) throws JSONException {
        JSONArray types = new JSONArray();
        for (JSONObject type : Store.objects(cate.getJSONArray("typeList"))) {
            types.put(type(type, ""));
        }
        JSONArray users = new JSONArray();
        for (JSONObject author : Store.objects(cate.optJSONArray("authors"))) {
            users.put(new JSONObject().put("userId", author.getString("userId"))
                    .put("userName", author.getString("nickname")).put("userLogo", ""));
        }
        return summary(cate, 0).put("typeList", types).put("userList", users);
    }

    /** red_point -> {ver, toolRedPoint, shopRedPoint}: the catalogue's version (the sum of its categories'). */
    private Answer redPoint(Call call) throws JSONException {
        long ver = 0;
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("categories"))) {
            ver += cate.optLong("cateVer");
        }
        return Answer.ok(new JSONObject().put("ver", String.valueOf(ver)).put("toolRedPoint", 0).put("shopRedPoint", 0));
    }

    /** get_share_pic -> {version, data: [{title, share_url}]}: one share entry per category. */
    private Answer sharePictures(Call call) throws JSONException {
        JSONArray entries = new JSONArray();
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("categories"))) {
            entries.put(new JSONObject().put("title", cate.getString("cateName"))
                    .put("share_url", Store.fileUrl("quickphrase/" + cate.getLong("cateId") + ".png")));
        }
        return Answer.json(new JSONObject().put("code", 0).put("version", 1).put("data", entries));
    }

    /** default_category -> {cateList}: the categories a signed-out keyboard gets. */
    private Answer defaultCategories(Call call) throws JSONException {
        return Answer.ok(new JSONObject().put("cateList", summaries(catalogue.getJSONArray("defaultCategories"))));
    }

    /** user_category -> {cateList}: the categories the user added, in the user's order. */
    private Answer userCategories(Call call) throws JSONException {
        return Answer.ok(new JSONObject().put("cateList", userSummaries(call.user())));
    }

    /** category_detail {cateId} -> the category with its types and words. */
    private Answer categoryDetail(Call call) throws JSONException {
        JSONObject cate = category(call.data().optLong("cateId"));
        return cate == null ? Answer.fail(404, "no such category") : Answer.ok(detail(cate));
    }

    /** user_add_cate {cateId} -> the category, now last among the user's. */
    private Answer addCategory(Call call) throws JSONException {
        JSONObject cate = addUserCategory(call);
        return cate == null ? Answer.fail(404, "no such category") : Answer.ok(detail(cate));
    }

    /**
     * mine_detail, mine_detail_for_shop -> {userVer, downloadedCount, downloadedCateLogo,
     * typeList}: the user's own types with their words; the version changes with them.
     */
    private Answer mine(Call call) throws JSONException {
        return Answer.ok(mine(call.user(), false));
    }

    private JSONObject mine(String user, boolean publishedOnly) throws JSONException {
        JSONArray types = new JSONArray();
        for (JSONObject type : copy(store.list(TYPES + user))) {
            if (!publishedOnly || type.optInt("typeStatus") == 1) {
                types.put(type);
            }
        }
        JSONArray cates = userSummaries(user);
        return new JSONObject().put("userVer", types.toString().hashCode() & 0x7fffffff)
                .put("downloadedCount", cates.length())
                .put("downloadedCateLogo", cates.length() == 0 ? "" : cates.getJSONObject(0).getString("cateLogo"))
                .put("typeList", types);
    }

    /** A catalogue type or a published one, by id; null when there is none. */
    private JSONObject findType(String id) throws JSONException {
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("categories"))) {
            for (JSONObject type : Store.objects(cate.getJSONArray("typeList"))) {
                if (id.equals(type.optString("typeId"))) {
                    return type(type, "");
                }
            }
        }
        for (JSONObject type : copy(store.list(PUBLISHED))) {
            if (id.equals(type.getString("typeId"))) {
                return type;
            }
        }
        return null;
    }

    /** user_add_type {typeIds: "a,b"}: those types join the user's own (each once). */
    private Answer addTypes(Call call) throws JSONException {
        List<JSONObject> types = store.list(TYPES + call.user());
        for (String id : split(call.data().optString("typeIds"))) {
            JSONObject type = findType(id);
            if (type != null) {
                synchronized (types) {
                    remove(types, "typeId", split(id));
                    types.add(new JSONObject(type.toString()).put("orderTime", System.currentTimeMillis()));
                }
            }
        }
        return mine(call);
    }

    /** user_del_type {typeIds}: the user's own types without those. */
    private Answer deleteTypes(Call call) throws JSONException {
        remove(store.list(TYPES + call.user()), "typeId", split(call.data().optString("typeIds")));
        return mine(call);
    }

    /** user_sort_type {typeIds}: the user's own types in that order. */
    private Answer sortTypes(Call call) throws JSONException {
        sort(store.list(TYPES + call.user()), "typeId", split(call.data().optString("typeIds")));
        return mine(call);
    }

    /**
     * user_publish {typeName, typeLabel, wordList: [{wordContent}]} -> {typeId}: a DIY type made
     * public (typeStatus 1, its author the user), kept among the user's own types.
     */
    private Answer publish(Call call) throws JSONException {
        JSONObject data = call.data();
        String name = data.optString("typeName").trim();
        JSONArray given = data.optJSONArray("wordList");
        if (name.isEmpty() || given == null || given.length() == 0) {
            return Answer.fail(1, "a name and words are needed");
        }
        String user = call.user();
        JSONObject author = Accounts.profileOf(store, user);
        JSONObject type;
        long id;
        synchronized (store.list(PUBLISHED)) {
            id = FIRST_PUBLISHED + store.list(PUBLISHED).size();
            JSONArray words = new JSONArray();
            for (int i = 0; i < given.length(); i++) {
                words.put(new JSONObject().put("wordId", String.valueOf(id * 100 + i + 1)).put("wordSeq", i + 1)
                        .put("wordContent", given.getJSONObject(i).optString("wordContent")));
            }
            type = new JSONObject().put("typeId", String.valueOf(id)).put("typeName", name).put("typeVer", 1)
                    .put("typeStatus", 1).put("authorName", author.optString("nickname")).put("userId", author.optString("uid"))
                    .put("typeLabel", data.optString("typeLabel")).put("needShare", 0)
                    .put("orderTime", System.currentTimeMillis()).put("wordList", words);
            store.list(PUBLISHED).add(type);
        }
        store.list(TYPES + user).add(type);
        return Answer.ok(new JSONObject().put("typeId", id));
    }

    /** watch_other_detail {uid}: another user's (by community uid) published types. */
    private Answer otherUser(Call call) throws JSONException {
        JSONObject other = Accounts.profileByUid(store, call.data().optString("uid"));
        return other == null ? Answer.fail(404, "no such user") : Answer.ok(mine(other.optString("user"), true));
    }

    /** small_detail_for_client {typeId} -> the type with its words and author (QuickPhraseWordDetail). */
    private Answer typeDetail(Call call) throws JSONException {
        JSONObject type = findType(call.data().optString("typeId"));
        if (type == null) {
            return Answer.fail(404, "no such type");
        }
        return Answer.ok(new JSONObject(type.toString()).put("userName", type.optString("authorName"))
                .put("userId", type.optString("userId")).put("userLogo", ""));
    }

    /** category_author_list {cateId} -> {cateId, authorList}. */
    private Answer authors(Call call) throws JSONException {
        JSONObject cate = category(call.data().optLong("cateId"));
        if (cate == null) {
            return Answer.fail(404, "no such category");
        }
        return Answer.ok(new JSONObject().put("cateId", cate.optString("cateId")).put("authorList", cate.optJSONArray("authors")));
    }

    /** module_detail {mid} -> the module with its categories. */
    private Answer moduleDetail(Call call) throws JSONException {
        return module(call.data().optString("mid"));
    }

    /** search_result {word} -> {cateList}: categories whose name, feature, type or phrase holds the word. */
    private Answer search(Call call) throws JSONException {
        String word = call.data().optString("word").trim().toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject cate : Store.objects(catalogue.getJSONArray("categories"))) {
            if (!word.isEmpty() && detail(cate).toString().toLowerCase(Locale.ROOT).replace(Store.fileUrl(""), "")
                    .contains(word)) {
                found.put(summary(cate, found.length()));
            }
        }
        return Answer.ok(new JSONObject().put("moduleId", "search").put("moduleName", word).put("moduleType", "1")
                .put("cateList", found));
    }
}
