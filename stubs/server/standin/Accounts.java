package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The account servers (part of the stand-in for the app's servers): each signed-in user's profile
 * on api.ime.example (read, edit, avatar, word counts, account cancel), the uploads the profile
 * and the community take (a token, then the files, each kept and served as a picture), and the
 * phone binding of config.example with the captcha and SMS code of passport.example. Whose call
 * it is comes from the q payload (Call.user); a call without a user is refused as "login
 * expired" (406). Profiles are made at a user's first read: the phone sign-in's user id is the
 * number followed by "@mobile" (the passport stand-in makes it so), the community uid a running
 * number. An SMS is not sent anywhere: the code is kept in the list "sms" ({mobile, code}).
 */
class Accounts extends Area {

    static final String PROFILES = "profiles";
    static final String SESSIONS = "sessions";
    static final String SMS = "sms";
    private static final String TOKENS = "upload_tokens";
    private static final String UPLOADS = "uploads";
    private static final String CAPTCHAS = "captchas";
    private static final String WORDS = "words";
    private static final String UPLOAD_URL = "https://api.ime.example/api/upload/image";
    /** Digits 0-9 in a 3x5 pixel font, one bit per pixel, rows from the top. */
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    private final Random random = new Random();

    Accounts(Store store) {
        super(store);
        onSealed("/api/user/profile", this::profile);
        onSealed("/api/user/get_user_profile", this::profile);
        onSealed("/api/user/info/report", this::report);
        onSealed("/api/user/words/upload", this::words);
        onSealed("/api/user/account_data", this::accountData);
        onSealed("/api/user/account_cancel", this::cancel);
        onSealed("/api/user/bg_img/change", this::changeBackground);
        onSealed("/api/upload/token", this::uploadToken);
        onSealed("/api/community/upload/get_token", this::uploadToken);
        on("api.ime.example/api/upload/image", this::upload);
        on("passport.example/captcha", this::captcha);
        on("passport.example/sms", tea(this::sms));
        on("config.example/input/android/user_profile/bindMobile", tea(this::bind));
        on("config.example/input/android/user_profile/replaceBindRelationship", tea(this::bind));
    }

    /** The kept profile of user, made at the first call. */
    static JSONObject profileOf(Store store, String user) throws JSONException {
        synchronized (store.list(PROFILES)) {
            for (JSONObject profile : store.list(PROFILES)) {
                if (user.equals(profile.optString("user"))) {
                    return profile;
                }
            }
            String mobile = user.endsWith("@mobile") ? user.substring(0, user.indexOf('@')) : "";
            JSONObject profile = new JSONObject().put("user", user)
                    .put("uid", String.valueOf(100001 + store.list(PROFILES).size()))
                    .put("nickname", mobile.length() > 4 ? "手机用户" + mobile.substring(mobile.length() - 4) : user)
                    .put("mobile", mobile).put("sex", -1).put("editable", 1);
            store.list(PROFILES).add(profile);
            return profile;
        }
    }

    /** The kept profile with that community uid, or null. */
    static JSONObject profileByUid(Store store, String uid) {
        synchronized (store.list(PROFILES)) {
            for (JSONObject profile : store.list(PROFILES)) {
                if (profile.optString("uid").equals(uid)) {
                    return profile;
                }
            }
        }
        return null;
    }

    /** The user a sign-in session (sgid) belongs to, "" for an unknown one. */
    static String sessionUser(Store store, String sgid) {
        synchronized (store.list(SESSIONS)) {
            for (JSONObject session : store.list(SESSIONS)) {
                if (session.optString("sgid").equals(sgid)) {
                    return session.optString("user");
                }
            }
        }
        return "";
    }

    /** The answer to a call without a signed-in user. */
    static Answer loginExpired() {
        return Answer.fail(406, "login expired");
    }

    /** /api/user/profile: the caller's profile (UserProfileResponse.UserProfile); the sgid is kept as its session. */
    private Answer profile(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return loginExpired();
        }
        String sgid = call.q().optString("sgid");
        if (!sgid.isEmpty() && sessionUser(store, sgid).isEmpty()) {
            store.list(SESSIONS).add(new JSONObject().put("sgid", sgid).put("user", user));
        }
        JSONObject data = new JSONObject(profileOf(store, user).toString()).put("sgid", sgid);
        data.remove("user");
        return Answer.ok(data);
    }

    /** /api/user/info/report {nickname, signature, sex, birthday, aid}: the changed fields are kept. */
    private Answer report(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return loginExpired();
        }
        JSONObject data = call.data();
        JSONObject profile = profileOf(store, user);
        boolean changed = false;
        for (String key : new String[] {"nickname", "signature", "sex", "birthday"}) {
            if (data.has(key)) {
                profile.put(key, data.get(key));
                changed = true;
            }
        }
        if (data.has("aid")) {
            JSONObject upload = find(UPLOADS, "aid", data.optString("aid"));
            if (upload == null || !user.equals(upload.optString("user"))) {
                return Answer.fail(20003, "no such picture");
            }
            profile.put("figureUrl", upload.getString("url"));
            changed = true;
        }
        return changed ? Answer.ok(new JSONObject()) : Answer.fail(10001, "missing parameter");
    }

    /** /api/user/words/upload {platform, todayWords}: today's count of a platform is kept. */
    private Answer words(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return loginExpired();
        }
        JSONObject data = call.data();
        int platform = data.optInt("platform");
        synchronized (store.list(WORDS)) {
            Iterator<JSONObject> kept = store.list(WORDS).iterator();
            while (kept.hasNext()) {
                JSONObject words = kept.next();
                if (words.optString("user").equals(user) && words.optInt("platform") == platform) {
                    kept.remove();
                }
            }
            store.list(WORDS).add(new JSONObject().put("user", user).put("platform", platform)
                    .put("todayWords", data.optLong("todayWords")));
        }
        return Answer.ok(new JSONObject().put("requestIntervalSeconds", 600));
    }

    /** /api/user/account_data: the word counts kept for the caller (AccountInfoResponse cwInfo). */
    private Answer accountData(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return loginExpired();
        }
        JSONArray counts = new JSONArray();
        synchronized (store.list(WORDS)) {
            for (JSONObject words : store.list(WORDS)) {
                if (words.optString("user").equals(user)) {
                    long today = words.optLong("todayWords");
                    counts.put(new JSONObject().put("platform", words.optInt("platform"))
                            .put("todayWords", today).put("totalWords", today));
                }
            }
        }
        return Answer.ok(new JSONObject().put("cwInfo", counts).put("speedUp", 0));
    }

    /** /api/user/account_cancel {mobile, mobilePassportId}: the account and its profile are deleted. */
    private Answer cancel(Call call) throws JSONException {
        JSONObject data = call.data();
        String user = data.optString("mobilePassportId");
        JSONObject profile = user.isEmpty() ? null : find(PROFILES, "user", user);
        if (profile == null || !profile.optString("mobile").equals(data.optString("mobile"))) {
            return Answer.fail(10002, "no such account");
        }
        store.list(PROFILES).remove(profile);
        return Answer.ok(new JSONObject());
    }

    /**
     * /api/user/bg_img/change: the caller's page background becomes the next of the wallpapers
     * (skins/diy.json, served by SkinMaker), kept in the profile as bgImg. -> {bg_img}
     */
    private Answer changeBackground(Call call) throws Exception {
        String user = call.user();
        if (user.isEmpty()) {
            return loginExpired();
        }
        JSONArray papers = store.json("skins/diy.json").getJSONObject("wallpapers").getJSONArray("items");
        JSONObject profile = profileOf(store, user);
        int next = (profile.optInt("bgIndex", -1) + 1) % papers.length();
        String url = Store.fileUrl("wallpapers/" + papers.getJSONObject(next).getInt("id") + "_1080.png");
        profile.put("bgIndex", next).put("bgImg", url);
        return Answer.ok(new JSONObject().put("bg_img", url));
    }

    /** /api/upload/token and the community's get_token {bid, btype, ftype}: a token for one upload. */
    private Answer uploadToken(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return loginExpired();
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.list(TOKENS).add(new JSONObject(call.data().toString()).put("token", token).put("user", user));
        return Answer.ok(new JSONObject().put("token", token).put("uploadUrl", UPLOAD_URL));
    }

    /** POST /api/upload/image?token=: each file part is kept and served; answers their ids {aid: [...]}. */
    private Answer upload(Call call) throws JSONException {
        JSONObject token = find(TOKENS, "token", call.param("token"));
        if (token == null) {
            return Answer.fail(10002, "bad upload token");
        }
        store.list(TOKENS).remove(token);
        JSONArray aids = new JSONArray();
        for (Call.Part part : call.parts().values()) {
            if (part.fileName == null) {
                continue;
            }
            String aid = "a" + (store.list(UPLOADS).size() + 1);
            String path = "uploads/" + aid + part.fileName.substring(Math.max(0, part.fileName.lastIndexOf('.')));
            store.putFile(path, part.bytes);
            store.list(UPLOADS).add(new JSONObject().put("aid", aid).put("user", token.getString("user"))
                    .put("url", Store.fileUrl(path)));
            aids.put(aid);
        }
        return aids.length() == 0 ? Answer.fail(10001, "no file") : Answer.ok(new JSONObject().put("aid", aids));
    }

    /** The picture of one upload, by its id; null for an unknown id. */
    static String uploadUrl(Store store, String aid) {
        synchronized (store.list(UPLOADS)) {
            for (JSONObject upload : store.list(UPLOADS)) {
                if (upload.optString("aid").equals(aid)) {
                    return upload.optString("url");
                }
            }
        }
        return null;
    }

    /** GET passport.example/captcha?token=: a picture of four digits, kept for that token. */
    private Answer captcha(Call call) throws Exception {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        store.list(CAPTCHAS).add(new JSONObject().put("token", call.param("token")).put("code", code));
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int digit = x / scale / 4;
                int column = x / scale % 4 - 1;
                int row = y / scale - 1;
                boolean ink = digit < code.length() && column >= 0 && row >= 0 && row < 5
                        && (DIGITS[code.charAt(digit) - '0'] >> (14 - row * 3 - column) & 1) == 1;
                image.setRGB(x, y, ink ? 0x202020 : 0xF0F0F0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Answer.bytes("image/png", png.toByteArray());
    }

    /** POST passport.example/sms?mobile=&token=&captcha=: checks the captcha, then "sends" a code {status, statusText}. */
    private Answer sms(Call call) throws JSONException {
        String mobile = call.param("mobile");
        JSONObject captcha = find(CAPTCHAS, "token", call.param("token"));
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Answer.json(new JSONObject().put("status", 10002).put("statusText", "invalid mobile number"));
        }
        if (captcha == null || !captcha.optString("code").equals(call.param("captcha"))) {
            return Answer.json(new JSONObject().put("status", 20216).put("statusText", "wrong captcha"));
        }
        store.list(CAPTCHAS).remove(captcha);
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        store.list(SMS).add(new JSONObject().put("mobile", mobile).put("code", code));
        return Answer.json(new JSONObject().put("status", 0).put("statusText", "SMS code sent"));
    }

    /**
     * bindMobile {mobile, smscode} and replaceBindRelationship {mobile, new_mobile, smscode}, the
     * fields in the form body: with the code last sent to the number bound, the caller's profile
     * takes that number; answers {status, msg (Base64), data: the account's union id}.
     */
    private Answer bind(Call call) throws JSONException {
        String user = call.user();
        if (user.isEmpty()) {
            return bindAnswer(406, "login expired", null);
        }
        String mobile = call.form("new_mobile") != null ? call.form("new_mobile") : call.form("mobile");
        JSONObject sent = null;
        synchronized (store.list(SMS)) {
            for (JSONObject sms : store.list(SMS)) {
                if (sms.optString("mobile").equals(mobile)) {
                    sent = sms;
                }
            }
        }
        if (sent == null || !sent.optString("code").equals(call.form("smscode"))) {
            return bindAnswer(20221, "wrong SMS code", null);
        }
        store.list(SMS).remove(sent);
        profileOf(store, user).put("mobile", mobile).put("unionid", user);
        return bindAnswer(0, "", user);
    }

    private static Answer bindAnswer(int status, String msg, String data) throws JSONException {
        JSONObject answer = new JSONObject().put("status", status)
                .put("msg", Base64.getEncoder().encodeToString(msg.getBytes(StandardCharsets.UTF_8)));
        return Answer.json(data == null ? answer : answer.put("data", data));
    }

    private JSONObject find(String list, String key, String value) {
        synchronized (store.list(list)) {
            for (JSONObject item : store.list(list)) {
                if (item.optString(key).equals(value)) {
                    return item;
                }
            }
        }
        return null;
    }
}
