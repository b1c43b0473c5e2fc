package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The community's API on api.ime.example (part of the stand-in for the app's servers), all
 * through the encrypted channel: post and comment ids, posts and comments with the pictures
 * uploaded for them (Accounts keeps the uploads), the blacklist status, user pages and follows.
 * Posts, comments and follows are kept; a user page counts them. The community's web pages load
 * in a WebView, which fetches nothing here.
 */
class Community extends Area {

    private static final String POSTS = "posts";
    private static final String COMMENTS = "comments";
    private static final String FOLLOWS = "follows";

    private final AtomicInteger ids = new AtomicInteger(5000);

    Community(Store store) {
        super(store);
        onSealed("/api/community/post/get_pid", this::newId);
        onSealed("/api/community/comment/get_cid", this::newId);
        onSealed("/api/community/post/send", call -> publish(call, POSTS));
        onSealed("/api/community/comment/post", call -> publish(call, COMMENTS));
        onSealed("/api/community/comment/reply", call -> publish(call, COMMENTS));
        onSealed("/api/community/post/get_blacklist_status", call -> Answer.ok(new JSONObject().put("status", 0)));
        onSealed("/api/community/user/userinfo", this::userInfo);
        onSealed("/api/community/user/follow", call -> follow(call, true));
        onSealed("/api/community/user/unfollow", call -> follow(call, false));
        onSealed("/api/community/my/user_community_data", this::myData);
        onSealed("/api/community/post/share/share_check", this::shareCheck);
    }

    /** get_pid and get_cid: a new id for a post ({pid}) or a comment ({cid}). */
    private Answer newId(Call call) throws JSONException {
        if (call.user().isEmpty()) {
            return Accounts.loginExpired();
        }
        String key = call.path.endsWith("get_cid") ? "cid" : "pid";
        return Answer.ok(new JSONObject().put(key, String.valueOf(ids.incrementAndGet())));
    }

    /**
     * post/send {pid, tid, content, attachments: [{aid, type}]} and the comment calls {pid, cid,
     * content, attachments}: kept with their author's community uid and the attachments'
     * pictures; an empty one is refused.
     */
    private Answer publish(Call call, String list) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return Accounts.loginExpired();
        }
        JSONObject data = call.data();
        JSONArray attachments = data.optJSONArray("attachments");
        JSONArray pictures = new JSONArray();
        for (JSONObject attachment : Store.objects(attachments)) {
            String url = Accounts.uploadUrl(store, attachment.optString("aid"));
            pictures.put(url != null ? url : attachment.optString("aid"));
        }
        if (data.optString("content").trim().isEmpty() && pictures.length() == 0) {
            return Answer.fail(10001, "empty");
        }
        JSONObject kept = new JSONObject(data.toString()).put("pictures", pictures)
                .put("uid", Accounts.profileOf(store, user).getString("uid"))
                .put("time", System.currentTimeMillis() / 1000);
        store.list(list).add(kept);
        return Answer.ok(new JSONObject().put("pid", data.optString("pid")).put("cid", data.optString("cid")));
    }

    private int count(String list, String key, String value) {
        int count = 0;
        synchronized (store.list(list)) {
            for (JSONObject item : store.list(list)) {
                if (item.optString(key).equals(value)) {
                    count++;
                }
            }
        }
        return count;
    }

    private JSONObject findFollow(String from, String to) {
        synchronized (store.list(FOLLOWS)) {
            for (JSONObject follow : store.list(FOLLOWS)) {
                if (follow.optString("from").equals(from) && follow.optString("to").equals(to)) {
                    return follow;
                }
            }
        }
        return null;
    }

    /** post/share/share_check {pid}: a kept post may be shared, an unknown one not. -> {canShare} */
    private Answer shareCheck(Call call) throws JSONException {
        int posts = count(POSTS, "pid", call.data().optString("pid"));
        return Answer.ok(new JSONObject().put("canShare", posts > 0 ? 1 : 0));
    }

    /** user/userinfo {uid}: that user's page (OtherInfoBean) and whether the caller follows them. */
    private Answer userInfo(Call call) throws JSONException {
        String uid = call.data().optString("uid");
        JSONObject profile = Accounts.profileByUid(store, uid);
        if (profile == null) {
            return Answer.fail(404, "no such user");
        }
        String me = call.user().isEmpty() ? "" : Accounts.profileOf(store, call.user()).getString("uid");
        return Answer.ok(new JSONObject().put("uid", uid).put("nickName", profile.optString("nickname"))
                .put("avatarUrl", profile.optString("figureUrl")).put("backgroundUrl", profile.optString("bgImg"))
                .put("signature", profile.optString("signature")).put("birthday", profile.optString("birthday"))
                .put("gender", profile.optInt("sex")).put("postNum", count(POSTS, "uid", uid))
                .put("followNum", count(FOLLOWS, "from", uid)).put("fansNum", count(FOLLOWS, "to", uid))
                .put("followStatus", findFollow(me, uid) != null ? 1 : 0));
    }

    /** user/follow and user/unfollow {uid}: the caller follows that user, or no longer does. */
    private Answer follow(Call call, boolean follow) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return Accounts.loginExpired();
        }
        String uid = call.data().optString("uid");
        String me = Accounts.profileOf(store, user).getString("uid");
        if (Accounts.profileByUid(store, uid) == null || uid.equals(me)) {
            return Answer.fail(10002, "no such user");
        }
        JSONObject kept = findFollow(me, uid);
        if (follow && kept == null) {
            store.list(FOLLOWS).add(new JSONObject().put("from", me).put("to", uid));
        } else if (!follow && kept != null) {
            store.list(FOLLOWS).remove(kept);
        }
        return Answer.ok(new JSONObject());
    }

    /** my/user_community_data: the caller's counts (MyInfoBean). */
    private Answer myData(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return Accounts.loginExpired();
        }
        String uid = Accounts.profileOf(store, user).getString("uid");
        return Answer.ok(new JSONObject().put("communityUid", uid)
                .put("postNum", count(POSTS, "uid", uid))
                .put("followNum", String.valueOf(count(FOLLOWS, "from", uid)))
                .put("fansNum", String.valueOf(count(FOLLOWS, "to", uid))).put("likedNum", "0"));
    }
}
