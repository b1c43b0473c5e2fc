package com.tencent.qqpinyin.account.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.app.api.words.count.WordsCountManager;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.RawStringParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Requests to the account server, each run on the calling thread through the encrypted request
 * path; a request that fails answers null (or -1 for reportWordsInfo).
 */
public class AccountApi {

    public static final String BASE_URL = AccountRequestUtil.BASE_URL;
    public static final String UPLOAD_TOKEN_URL = BASE_URL + "/api/upload/token";
    public static final String UPLOAD_IMAGE_URL = BASE_URL + "/api/upload/image";
    private static final String PROFILE_URL = BASE_URL + "/api/user/profile";
    private static final String ACCOUNT_DATA_URL = BASE_URL + "/api/user/account_data";
    private static final String WORDS_UPLOAD_URL = BASE_URL + "/api/user/words/upload";
    private static final String USER_INFO_REPORT_URL = BASE_URL + "/api/user/info/report";

    /**
     * The user's profile JSON; phoneNumber, when given, names the phone account to read.
     */
    public static String getUserProfile(Context context, String phoneNumber) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        if (!TextUtils.isEmpty(phoneNumber)) {
            params.add(new KeyValue("mobile", phoneNumber));
        }
        return request(context, PROFILE_URL, params, new RawStringParser());
    }

    /**
     * The account data JSON: word statistics, speed-up state and level.
     */
    public static String fetchCwInfo(Context context, RawStringParser parser) {
        return request(context, ACCOUNT_DATA_URL, new ArrayList<KeyValue>(), parser);
    }

    /**
     * Uploads the count of words typed today on this phone; the answer carries the next request
     * interval.
     */
    public static String uploadWordsInfo(Context context, RawStringParser parser) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("platform", 2));
        params.add(new KeyValue("todayWords", WordsCountManager.getInstance(context).getToadayWordsCount()));
        return request(context, WORDS_UPLOAD_URL, params, parser);
    }

    /**
     * Sends changed user fields; returns the server's code (0 on success), or -1 when there was no
     * answer.
     */
    public static int reportWordsInfo(Context context, List<KeyValue> fields) {
        String result = request(context, USER_INFO_REPORT_URL, fields, new RawStringParser());
        if (TextUtils.isEmpty(result)) {
            return -1;
        }
        try {
            return new JSONObject(result).optInt("code", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Saves the image at url to path, replacing the file there; a failed download leaves no file.
     */
    public static void downloadImage(Context context, String url, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Deletes what the app keeps on the phone for the account that logs out: its downloaded
     * portrait.
     */
    public static void deleteUserCache(Context context, String userId, int loginType) {
        File portrait = new File(FileUtils.getAppDataDir(context) + "/resource/user_face.bmp");
        if (portrait.exists()) {
            portrait.delete();
        }
    }

    private static String request(Context context, String url, List<KeyValue> params, AbstractResponseHandler parser) {
        RequestWrapper<String> requestWrapper = new RequestWrapper<String>(context.getApplicationContext(), url,
                params, Request.RequestMethod.ENCRYPT_WALL);
        requestWrapper.setCacheEnabled(false);
        requestWrapper.setTag(url);
        requestWrapper.setCallback(parser);
        Request<String> req = requestWrapper.getRequest();
        HttpURLConnection conn = null;
        try {
            conn = HttpConnector.openConnection(req, null);
            Object result = req.callback.parseResponse(conn, req);
            return result == null ? null : result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
