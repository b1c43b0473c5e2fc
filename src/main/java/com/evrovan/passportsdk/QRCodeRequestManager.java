/*
 * Sends the passport requests for QR code login, with one static method per endpoint and no shared
 * state. Each method builds an HttpRequest whose callback logs the result and forwards it to the
 * caller's listener when that is not null, then adds parameters and executes. Four of them sign
 * with the MD5 of token, clientId, clientSecret and the current time ct; showQRCode sends
 * client_id, ct and size unsigned. getSgId alone stores its result locally, as session, sgid and
 * user info. Nothing here enforces an order between the calls.
 */
package com.evrovan.passportsdk;

import android.content.Context;

import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫码登陆操作类
 *
 */

public class QRCodeRequestManager {
    
    /**
     * Status codes for callers to compare results against; no method here reads them.
     */
    public static final int QR_STATUS_SUCCESS = 0;              // 扫码登陆成功，所用的sgid有效
    public static final int QR_STATUS_NO_SCAN = 60001;          // token还没有被扫码
    public static final int QR_STATUS_SCANNED = 60002;          // token已经被扫码
    public static final int QR_STATUS_INVALID = 60003;          // token已经过期或不合法
    public static final int QR_STATUS_CANCEL  = 60007;          // 登录被主动取消
    
    /**
     * Values for confirmLogin's action, which is sent as opType.
     */
    public static final String ACTION_CONFIRM = "CONFIRM";
    public static final String ACTION_CANCEL = "CANCEL";
    
    /**
     * 扫码登录
     */
    public static void scanQRCode(Context context, String clientId, String clientSecret, String token, IResponseUIListener listener) {
        Logger.i("QRCodeRequestManager", "[scanQRCode] [call] clientId=" + clientId + ", token=" + token);
        
        // A null listener is allowed; the callbacks still log but forward nothing.
        final IResponseUIListener scanListener = listener;
        HttpRequest httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_QR_SCAN, 11, 0, new IResponseUIListener() {
            @Override
            public final void onSuccess(JSONObject result) {
                Logger.i("QRCodeRequestManager", "[scanQRCode.onSuccess] result=" + result.toString());
                if (scanListener != null) {
                    scanListener.onSuccess(result);
                }
            }

            @Override
            public final void onFail(int errorCode, String errorMsg) {
                Logger.i("QRCodeRequestManager", "[scanQRCode.onFail] errCode=" + errorCode + ", errMsg=" + errorMsg);
                if (scanListener != null) {
                    scanListener.onFail(errorCode, errorMsg);
                }
            }
        });
        
        // ct goes into both the parameters and the digest; e.g. token "t", clientId "c", secret
        // "s" and ct 1000 give code = MD5("tcs1000"), and the secret itself is never sent.
        long ct = System.currentTimeMillis();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", token);
        maps.put("client_id", clientId);
        maps.put("ct", ct + "");
        
        StringBuilder rawContentBuilder = new StringBuilder();
        rawContentBuilder.append(token).append(clientId).append(clientSecret).append(ct);
        
        // Unlike QQLoginManager, which uses getParamsMD5 over a map, this digest is a plain
        // concatenation in fixed order.
        maps.put("code", CommonUtil.String2MD5(rawContentBuilder.toString()));
        
        httpRequest.setParams(maps);
        httpRequest.execute();
    }
    
    /**
     * 查询二维码是否已经失效
     */
    public static void checkQRCodeStatus(Context context, String clientId, String clientSecret, String token, IResponseUIListener listener) {
        Logger.i("QRCodeRequestManager", "[checkQRCodeStatus] [call] clientId=" + clientId + ", token=" + token);
        
        final IResponseUIListener statusListener = listener;
        // Same signing as scanQRCode, sent to the QR check endpoint; the result is forwarded
        // without being stored.
        HttpRequest httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_QR_CHECK, 10, 0, new IResponseUIListener() {
            @Override
            public final void onSuccess(JSONObject result) {
                Logger.i("QRCodeRequestManager", "[checkQRCodeStatus.onSuccess] result=" + result.toString());
                if (statusListener != null) {
                    statusListener.onSuccess(result);
                }
            }

            @Override
            public final void onFail(int errorCode, String errorMsg) {
                Logger.i("QRCodeRequestManager", "[checkQRCodeStatus.onFail] errCode=" + errorCode + ", errMsg=" + errorMsg);
                if (statusListener != null) {
                    statusListener.onFail(errorCode, errorMsg);
                }
            }
        });
        
        long ct = System.currentTimeMillis();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", token);
        maps.put("client_id", clientId);
        maps.put("ct", ct + "");
        
        StringBuilder rawContentBuilder = new StringBuilder();
        rawContentBuilder.append(token).append(clientId).append(clientSecret).append(ct);
        
        maps.put("code", CommonUtil.String2MD5(rawContentBuilder.toString()));
        
        httpRequest.setParams(maps);
        httpRequest.execute();
    }
    
    /**
     * 获取扫码产生的sgid
     */
    public static void getSgId(final Context context, String clientId, String clientSecret, String token, String ticket, IResponseUIListener listener) {
        Logger.i("QRCodeRequestManager", "[getSgId] [call] clientId=" + clientId + ", token=" + token);
        
        final IResponseUIListener statusListener = listener;
        HttpRequest httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_QR_GET_SGID, 11, 0, new IResponseUIListener() {
            @Override
            public final void onSuccess(JSONObject result) {
                Logger.i("QRCodeRequestManager", "[getSgId.onSuccess] result=" + result.toString());
                // Session, sgid and user info are saved before the caller is told of success; no
                // login type is written, unlike the QQ path.
                LoginSessionManager.getInstance(context).saveUserInfo(result, false);
                if (result.has("sgid")) {
                    try {
                        PreferenceUtil.setSgid(context, result.getString("sgid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Tagged with the QRCODE provider so the stored user info can be told apart from a
                // QQ login.
                PreferenceUtil.setUserinfo(context, result.toString(),LoginManagerFactory.ProviderType.QRCODE.toString());

                if (statusListener != null) {
                    statusListener.onSuccess(result);
                }
            }

            @Override
            public final void onFail(int errorCode, String errorMsg) {
                Logger.i("QRCodeRequestManager", "[getSgId.onFail] errCode=" + errorCode + ", errMsg=" + errorMsg);
                if (statusListener != null) {
                    statusListener.onFail(errorCode, errorMsg);
                }
            }
        });
        
        long ct = System.currentTimeMillis();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", token);
        maps.put("client_id", clientId);
        maps.put("ct", ct + "");
        
        StringBuilder rawContentBuilder = new StringBuilder();
        rawContentBuilder.append(token).append(clientId).append(clientSecret).append(ct);
        
        maps.put("code", CommonUtil.String2MD5(rawContentBuilder.toString()));
        // The ticket is added after code and is not part of the signature.
        maps.put("ticket", ticket);
        
        httpRequest.setParams(maps);
        httpRequest.execute();
    }
    
    /**
     * 完成网页确认操作
     * @param action  确认登陆时，传CONFIRM；取消登陆时，传CANCEL
     */
    public static void confirmLogin(Context context, String clientId, String clientSecret, String token, String sgid, String action, IResponseUIListener listener) {
        Logger.i("QRCodeRequestManager", "[confirmLogin] [call] clientId=" + clientId + ", token=" + token + ", sgId=" + sgid + ", action=" + action);
        
        final IResponseUIListener confirmListener = listener;
        HttpRequest httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_QR_LOGIN, 11, 0, new IResponseUIListener() {
            @Override
            public final void onSuccess(JSONObject result) {
                Logger.i("QRCodeRequestManager", "[confirmLogin.onSuccess] result=" + result.toString());
                if (confirmListener != null) {
                    confirmListener.onSuccess(result);
                }
            }

            @Override
            public final void onFail(int errorCode, String errorMsg) {
                Logger.i("QRCodeRequestManager", "[confirmLogin.onFail] errCode=" + errorCode + ", errMsg=" + errorMsg);
                if (confirmListener != null) {
                    confirmListener.onFail(errorCode, errorMsg);
                }
            }
        });
        
        long ct = System.currentTimeMillis();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", token);
        maps.put("client_id", clientId);
        maps.put("ct", ct + "");
        
        StringBuilder rawContentBuilder = new StringBuilder();
        rawContentBuilder.append(token).append(clientId).append(clientSecret).append(ct);
        
        maps.put("code", CommonUtil.String2MD5(rawContentBuilder.toString()));
        // Like ticket in getSgId, sgid and opType are sent unsigned; only token, clientId, secret
        // and ct are signed.
        maps.put("sgid", sgid);
        maps.put("opType", action);
        
        httpRequest.setParams(maps);
        httpRequest.execute();
    }
    
    /**
     * 扫码显示二维码
     */
    public static void showQRCode(Context context, String clientId, int size, IResponseUIListener listener) {
        Logger.i("QRCodeRequestManager", "##login## [showQRCode] [call] clientId=" + clientId + ", size=" + size);
        
        final IResponseUIListener loginListener = listener;
        HttpRequest httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_QR_SHOW, 10, 0, new IResponseUIListener() {
            @Override
            public final void onSuccess(JSONObject result) {
                Logger.i("QRCodeRequestManager", "[showQRCode.onSuccess] result=" + result.toString());
                if (loginListener != null) {
                    loginListener.onSuccess(result);
                }
            }

            @Override
            public final void onFail(int errorCode, String errorMsg) {
                Logger.i("QRCodeRequestManager", "[showQRCode.onFail] errCode=" + errorCode + ", errMsg=" + errorMsg);
                if (loginListener != null) {
                    loginListener.onFail(errorCode, errorMsg);
                }
            }
        });
        
        // No signature here; parameters go through addParam directly instead of a map passed to
        // setParams.
        long ct = System.currentTimeMillis();
        httpRequest.addParam("client_id", clientId);
        httpRequest.addParam("ct", ct + "");
        httpRequest.addParam("size", size + "");
        
        httpRequest.execute();
    }
}
