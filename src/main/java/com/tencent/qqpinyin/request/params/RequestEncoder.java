/*
 * Builds a JSON body for outgoing requests and returns it URL-encoded, optionally after
 * SecurityProxy's TeaEncode. If checkAndReportAgreement returns false, the body holds only a fixed
 * version and the data. Otherwise it adds account ids, device, network, channel and timestamp
 * fields. In both cases the caller's parameters go under "data". A lone "orgdata" parameter is
 * parsed as JSON text; any other list becomes key/value pairs. encodeUrl returns null whenever a
 * step fails or yields empty output.
 */
package com.tencent.qqpinyin.request.params;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.immersionbar.BarConfig;
import com.tencent.qqpinyin.network.SecurityProxy;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.ZipCommentReader;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.Md5HexUtil;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEncoder {

    public static String encodeUrl(Context context, List<KeyValue> parameters, boolean original,
                                   boolean deflate) {
        // ISO-8859-1 maps each byte to exactly one char and back, so encoded bytes survive the
        // String round trip unchanged.
        return encodeUrl(context, parameters, original, deflate, "ISO-8859-1");
    }

    public static String encodeUrl(Context context, List<KeyValue> parameters, boolean original,
                                   boolean deflate, String codeChar) {
        StringBuffer sb = new StringBuffer();

        String params = "";

        // Any exception from building the payload is swallowed, and the empty result then makes
        // encodeUrl return null.
        try {
            params = buildPayload(context, parameters, original);
            sb.append(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(sb.toString())) {
            return null;
        }

        String encodeParams = params;
        if (deflate) {
            // getBytes uses the platform default charset. With ISO-8859-1 as codeChar, each output
            // byte becomes one char that URLEncoder writes back as the same byte; for example,
            // 0xE9 becomes "%E9".
            byte[] b = SecurityProxy.getInstance().TeaEncode(sb.toString().getBytes(), 0);
            if (b == null || b.length == 0) {
                return null;
            }

            try {
                encodeParams = new String(b, codeChar);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if ("".equals(encodeParams)) {
                return null;
            }
        }

        String encodedUrl = null;
        try {
            // Spaces become "+". An OutOfMemoryError from a very large payload is caught and
            // yields null.
            encodedUrl = URLEncoder.encode(encodeParams, codeChar);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        return encodedUrl;
    }

    /**
     * Empty means not loaded yet. An empty or failed read is retried on the next call.
     */
    private static String channelCache = "";

    private static String getChannel(Context context) {
        if (TextUtils.isEmpty(channelCache)) {
            try {
                channelCache = ZipCommentReader.getApkComment(context);
            } catch (Exception e) {
                e.printStackTrace();
                channelCache = "";
            }
        }
        return channelCache;
    }

    private static String buildPayload(Context context, List<KeyValue> parameters, boolean original) {
        // The agreement check runs on every call and picks between the minimal and full payloads.
        boolean isPrivacy = PrivacyStateUtils.checkAndReportAgreement(context);

        if (!isPrivacy) {
            JSONObject payload = new JSONObject();
            // With null parameters, the minimal payload carries only the version.
            if (parameters != null) {
                        try {
                            payload.put("version", "8.3.1.6084");

                            // If the "orgdata" value is not valid JSON, the JSONException is
                            // caught after the version was put, so the body is sent without
                            // "data".
                            if (parameters.size() == 1 && "orgdata".equals(parameters.get(0).getKey())) {
                                JSONObject data = new JSONObject(parameters.get(0).getValue().toString());
                                payload.put("data", data);
                            } else {
                                JSONObject data = toJsonObject(parameters);
                                payload.put("data", data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

            }
            return payload.toString();
        }

        String sgid = "";
        String userId = "";

        String unionId = "";
        String uid = "";
        AccountApi accountApi;
        // Any failure here leaves all four ids empty rather than aborting.
        try {
            accountApi = AccountApi.Holder.getInstance(context);
            if (accountApi != null && accountApi.isLogin()) {
                sgid = accountApi.getSogouId();
                sgid = emptyIfNull(sgid);

                uid = accountApi.getCommunityUid();
                uid = emptyIfNull(uid);

                unionId = accountApi.getUnionId();
                unionId = emptyIfNull(unionId);

                if (original)
                    userId = emptyIfNull(accountApi.getOriginUserId());
                else
                    userId = emptyIfNull(accountApi.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sgid is empty when no one is logged in, so the sign then depends only on the fixed
        // suffix.
        String local = sgid + "SIGN_SALT_PLACEHOLDER";

        String ip = NetworkUtils.getIpAddress(context);
        String sign = Md5HexUtil.md5(local.getBytes(), false);
        String version = AppPackageUtil.getAppVersion(context);

        String androidId = "";
        String deviceid = "";
        String hv = "";
        try {
            DeviceProfile deviceInfo = DeviceProfile.Holder.get(context);
            if (deviceInfo != null) {
                androidId = deviceInfo.getAndroidId();
                deviceid = deviceInfo.getDeviceId();
                hv = deviceInfo.getModel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("androidid", androidId);
            payload.put("sgid", sgid);
            payload.put("userid", userId);

            payload.put("unionId", unionId);
            payload.put("uid", uid);

            payload.put("deviceid", deviceid);
            payload.put("ip", ip);
            payload.put("platform", "2");
            payload.put("sign", sign);
            payload.put("version", version);
            payload.put("resolution", resolution(context));
            payload.put("network", NetworkUtils.getNetworkTypeCode(context));
            payload.put("channel", getChannel(context));
            payload.put("ts", System.currentTimeMillis());
            payload.put("hv", hv);

            payload.put("pv", Build.VERSION.RELEASE);
            // The UUID is a fresh value each call, and JSONObject writes it in its string form.
            payload.put("requestId", UUID.randomUUID());

            // Null parameters leave "data" out. Fields put before a JSONException stay in the
            // body.
            if (parameters != null) {
                if (parameters.size() == 1 && "orgdata".equals(parameters.get(0).getKey())) {
                    JSONObject data = new JSONObject(parameters.get(0).getValue().toString());
                    payload.put("data", data);
                } else {
                    JSONObject data = toJsonObject(parameters);
                    payload.put("data", data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload.toString();
    }

    /**
     * Returns null for an empty list. Putting null as "data" removes that key in org.json, so an
     * empty list sends no "data".
     */
    private static JSONObject toJsonObject(List<KeyValue> parameters) {
        if (parameters == null || parameters.size() == 0)
            return null;

        int size = parameters.size();
        int i = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            // The loop sits inside the try, so a JSONException on one pair (such as a null key)
            // drops that pair and all later ones. Duplicate keys keep the last value.
            for (; i < size; i++) {
                KeyValue kv = parameters.get(i);
                jsonObject.put(kv.getKey(), kv.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Both null and empty strings come back as "", so JSON fields never receive null.
     */
    static String emptyIfNull(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        return str;
    }

    static String resolution(Context context) {
        int[] size = BarConfig.getScreenSize(context, true);
        // Ordered short side first, whatever the orientation: 2340x1080 and 1080x2340 both give
        // "1080,2340".
        return Math.min(size[0], size[1]) + "," + Math.max(size[0], size[1]);
    }
}
