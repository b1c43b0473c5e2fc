package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud pinyin request and reply of CloudPinyinTask. The request body is a form of the input
 * state and the pinyin (ime, tra, sp, py, and hk/hv for a half-chosen candidate); the reply is
 * JSON {"ret":0,"o":[words],"s":[the pinyin of each word]}. The bundle holds "ret", and on success
 * "ori" (the pinyin asked for), "o" and "s".
 */
public class CloudPinyinProtocol {
    private final CloudWordFetcher fetcher;

    public CloudPinyinProtocol(Context context) {
        fetcher = new CloudWordFetcher(context);
    }

    /**
     * The query after the server path: the device id and the version.
     */
    public String getURLSuffix() {
        return "?" + fetcher.buildQueryParams();
    }

    public byte[] buildPackageGetCand(byte ime, byte spaceCheck, byte spell, String py,
            String halfKey, String halfValue) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        body.append("ime=").append(ime);
        body.append("&tra=").append(spaceCheck);
        body.append("&sp=").append(spell);
        body.append("&py=").append(URLEncoder.encode(py, "UTF-8"));
        if (halfKey != null && halfValue != null) {
            body.append("&hk=").append(URLEncoder.encode(halfKey, "UTF-8"));
            body.append("&hv=").append(URLEncoder.encode(halfValue, "UTF-8"));
        }
        return body.toString().getBytes("UTF-8");
    }

    public Bundle parseGetCand(String py, byte[] response)
            throws JSONException, UnsupportedEncodingException {
        JSONObject json = new JSONObject(new String(response, "UTF-8"));
        Bundle bundle = new Bundle();
        int ret = json.getInt("ret");
        bundle.putInt("ret", ret);
        if (ret == 0) {
            JSONArray words = json.getJSONArray("o");
            JSONArray syllables = json.getJSONArray("s");
            String[] wordArray = new String[words.length()];
            String[] syllableArray = new String[words.length()];
            for (int i = 0; i < wordArray.length; i++) {
                wordArray[i] = words.getString(i);
                syllableArray[i] = syllables.getString(i);
            }
            bundle.putString("ori", py);
            bundle.putStringArray("o", wordArray);
            bundle.putStringArray("s", syllableArray);
        }
        return bundle;
    }
}
