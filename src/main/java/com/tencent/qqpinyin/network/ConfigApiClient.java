package com.tencent.qqpinyin.network;

import android.content.Context;

import com.tencent.qqpinyin.clipboard.ClipResponseParser;
import com.tencent.qqpinyin.data.ApiResponse;
import com.tencent.qqpinyin.data.CustomPhraseSyncResponse;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.QQSpeedUpUser;
import com.tencent.qqpinyin.data.QQUser;
import com.tencent.qqpinyin.data.RecThirdData;
import com.tencent.qqpinyin.data.RecYanData;
import com.tencent.qqpinyin.data.UpdateCustomPhrase;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.request.params.RequestEncoder;
import com.tencent.qqpinyin.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The app's calls to its configuration and user-center servers. Requests carry the encoded "q"
 * parameter that RequestEncoder builds (account, device and the call's own values, TEA-encoded);
 * replies are JSON, handed to the reply classes that parse them. A failed request gives null, or
 * -1 for the calls that return a status.
 */
public class ConfigApiClient {

    static final String CONFIG_HOST = "http://config.example";
    static final String ACCOUNT_HOST = "http://accounts.example";

    static final String URL_YAN_INDEX = CONFIG_HOST + "/QQinput/android/yan/rec_yan?q=";
    static final String URL_STICKER_INDEX = CONFIG_HOST + "/QQinput/android/exp/rec_third?q=";
    static final String URL_WALLPAPER_LIST = CONFIG_HOST + "/input/custom_skin/manage2/bizhi?q=";
    static final String URL_WALLPAPER_DETAIL = CONFIG_HOST + "/input/custom_skin/manage2/bizhi_detail?q=";
    static final String URL_PHRASE_SYNC = CONFIG_HOST + "/QQinput/android/phrase/sync_individual?q=";
    static final String URL_PHRASE_CHECK = CONFIG_HOST + "/QQinput/android/phrase/check_synced?q=";
    static final String URL_USER_INFO = ACCOUNT_HOST + "/ucenter_userinfo?q=";
    static final String URL_USER_UPDATE = ACCOUNT_HOST + "/ucenter_update_userinfo?q=";
    static final String URL_PORTRAIT_UPLOAD = ACCOUNT_HOST + "/ucenter_upload_portrait?q=";
    static final String URL_DATA_MOVE = ACCOUNT_HOST + "/datamove/";

    private static final int TIMEOUT = 20000;

    private static ConfigApiClient instance;

    public static synchronized ConfigApiClient getInstance() {
        if (instance == null) {
            instance = new ConfigApiClient();
        }
        return instance;
    }

    /**
     * The encoded "q" value for params; user is the account the request is made for, whose ids
     * RequestEncoder reads from the signed-in account.
     */
    public static String buildQuery(Context context, User user, List<KeyValue> params) {
        List<KeyValue> all = new ArrayList<KeyValue>();
        if (params != null) {
            all.addAll(params);
        }
        return RequestEncoder.encodeUrl(context, all, false, true);
    }

    private static List<KeyValue> single(String key, Object value) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue(key, value));
        return params;
    }

    private static HttpURLConnection open(String url) throws Exception {
        URL target = new URL(url);
        String[] proxy = UpdateService.detectProxy();
        HttpURLConnection conn;
        if (proxy != null) {
            conn = (HttpURLConnection) target.openConnection(new Proxy(Proxy.Type.HTTP,
                    InetSocketAddress.createUnresolved(proxy[0], Integer.parseInt(proxy[1]))));
        } else {
            conn = (HttpURLConnection) target.openConnection();
        }
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws Exception {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * GET when entity is null, otherwise POST of the entity. Returns the body of a 200 reply.
     */
    static String request(String url, HttpEntity entity) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (entity != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                Header type = entity.getContentType();
                if (type != null) {
                    conn.setRequestProperty("Content-Type", type.getValue());
                }
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The reply's "status" as a number, or -1 without a readable reply.
     */
    private static int status(String body) {
        if (body == null) {
            return -1;
        }
        try {
            return new JSONObject(body).optInt("status", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public static RecYanData fetchEmoticonIndex(Context context, User user, String version) {
        String body = request(URL_YAN_INDEX + buildQuery(context, user, single("ver", version)), null);
        return body == null ? null : new RecYanData(body);
    }

    public static RecThirdData fetchStickerIndex(Context context, User user, String version) {
        String body = request(URL_STICKER_INDEX + buildQuery(context, user, single("ver", version)), null);
        return body == null ? null : new RecThirdData(body);
    }

    public String getWallpaperListInfo(Context context, User user) {
        return request(URL_WALLPAPER_LIST + buildQuery(context, user, null), null);
    }

    public String fetchBizhiDetail(Context context, User user, Integer id) {
        return request(URL_WALLPAPER_DETAIL + buildQuery(context, user, single("id", id)), null);
    }

    /**
     * The phrases (a JSON array, or "" for none) are posted as the body; a single "orgdata"
     * parameter would have to be a JSON object, so the array never left the phone.
     */
    private static String postPhrases(Context context, User user, String payload) {
        StringEntity body = new StringEntity(payload, "UTF-8");
        body.setContentType("application/json; charset=UTF-8");
        return request(URL_PHRASE_SYNC + buildQuery(context, user, null), body);
    }

    public CustomPhraseSyncResponse syncIndividual(Context context, User user, String payload) {
        String body = postPhrases(context, user, payload);
        return body == null ? null : new CustomPhraseSyncResponse(body);
    }

    public UpdateCustomPhrase uploadCustomPhrase(Context context, User user, String payload) {
        String body = postPhrases(context, user, payload);
        return body == null ? null : new UpdateCustomPhrase(body);
    }

    /**
     * data 0 means the phrases were never synced, 1 that they were.
     */
    public ApiResponse checkIsSynced(Context context, User user) {
        String body = request(URL_PHRASE_CHECK + buildQuery(context, user, null), null);
        return body == null ? null : new ApiResponse(body);
    }

    public static QQUser fetchQQUser(String url) {
        String body = request(url, null);
        return body == null ? null : new QQUser(body);
    }

    public static QQUser fetchSpeedUpUser(String url) {
        String body = request(url, null);
        return body == null ? null : new QQSpeedUpUser(body);
    }

    /**
     * The user's level record.
     */
    public static User fetchUser(String url) {
        String body = request(url, null);
        return body == null ? null : User.parseQQUserInfoData(body);
    }

    /**
     * The user's profile: name, portrait and the rest of the user-center fields.
     */
    public static User fetchUserInfo(String url) {
        String body = request(url, null);
        return body == null ? null : User.parseSogouUserData(body);
    }

    public User getUserInfo(Context context, User user) {
        return fetchUserInfo(URL_USER_INFO + AppUtils.buildEncryptedPayload(context, 4, user));
    }

    /**
     * Sends the changed profile fields; returns the reply's status, 0 on success.
     */
    public int updateUserInfo(Context context, User user, List<KeyValue> params) {
        return status(request(URL_USER_UPDATE + buildQuery(context, user, params), null));
    }

    /**
     * Uploads the image at path as the user's portrait, in a multipart form; returns the reply's
     * status, 0 on success, or -1 when the file cannot be read or the request fails.
     */
    public int uploadPortrait(Context context, User user, String path) {
        File file = new File(path);
        byte[] data;
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            in.close();
            data = bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = open(URL_PORTRAIT_UPLOAD + buildQuery(context, user, null));
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return status(readBody(conn));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * One step of moving the data of the user's earlier QQ input account: sends the action with
     * params and returns the reply's "data" object, or null when the request fails or the reply's
     * status is not 0.
     */
    public JSONObject requestDataMove(Context context, String action, List<KeyValue> params) {
        String body = request(URL_DATA_MOVE + action + "?q=" + buildQuery(context, null, params), null);
        if (body == null) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(body);
            if (reply.optInt("status", -1) != 0) {
                return null;
            }
            JSONObject data = reply.optJSONObject("data");
            return data != null ? data : new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ClipResponseParser uploadFile(String url, HttpEntity entity) {
        String body = request(url, entity);
        return body == null ? null : new ClipResponseParser(body, "upload");
    }

    public ClipResponseParser fetchDownload(String url) {
        String body = request(url, null);
        return body == null ? null : new ClipResponseParser(body, "download");
    }
}
