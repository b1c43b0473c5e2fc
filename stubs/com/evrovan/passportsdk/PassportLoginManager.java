// Stand-in for the passport SDK's phone sign-in, whose passport server can't be had: it plays that
// server's part on the device. sendSmsCode makes a six-digit code for the number and delivers it as
// a notification in place of the SMS; loginBySmsCode checks the typed code against the last one sent
// to that number (good once) and answers with a session for the number: type "mobile", user id made
// from the number, the number, and a new sgid. That session is also kept as the SDK's stored sign-in
// (PreferenceUtil), whose provider name the app adds to the answer. A number that is not 11 digits
// starting with 1 is refused as the server refuses it (10002). The stand-in never asks for a
// captcha, so getCheckCode answers as unreachable. Calls come and answers go on the main thread.
package com.evrovan.passportsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PassportLoginManager {

    /** The provider name of an SMS sign-in; it is none of LoginManagerFactory.ProviderType's. */
    public static final String TYPE_MOBILE = "mobile";
    public static final int ERR_CODE_BAD_MOBILE = 10002;
    public static final int ERR_CODE_BAD_SMS_CODE = 20221;
    private static final String SMS_CHANNEL = "passport_sms";

    private static PassportLoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /** The last code sent to each number. */
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private Context context;

    private PassportLoginManager() {
    }

    /** clientId and clientSecret would sign the requests; the latest caller's context is kept. */
    public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new PassportLoginManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** checkCode and timestamp answer a captcha the server asked for; both may be null. */
    public void sendSmsCode(String phoneNumber, String checkCode, String timestamp, IResponseUIListener listener) {
        if (phoneNumber == null || !phoneNumber.matches("1\\d{10}")) {
            fail(listener, ERR_CODE_BAD_MOBILE, "invalid mobile number");
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sentCodes.put(phoneNumber, code);
        deliverSms(phoneNumber, code);
        succeed(listener, new JSONObject());
    }

    public void loginBySmsCode(String phoneNumber, String smsCode, String pwdHash, String imei, IResponseUIListener listener) {
        String sent = sentCodes.get(phoneNumber);
        if (sent == null || !sent.equals(smsCode)) {
            fail(listener, ERR_CODE_BAD_SMS_CODE, "wrong SMS code");
            return;
        }
        sentCodes.remove(phoneNumber);
        JSONObject session = new JSONObject();
        try {
            session.put("type", TYPE_MOBILE);
            session.put("userid", phoneNumber + "@mobile");
            session.put("mobile", phoneNumber);
            session.put("sgid", UUID.randomUUID().toString().replace("-", ""));
        } catch (JSONException e) {
            fail(listener, PassportConstant.ERR_CODE_RESULT_FORMAT, e.getMessage());
            return;
        }
        PreferenceUtil.setSgid(context, session.optString("sgid"));
        PreferenceUtil.setUserinfo(context, session.toString(), TYPE_MOBILE);
        succeed(listener, session);
    }

    public void getCheckCode(String timestamp, final ImageDownloaderListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "passport server unreachable");
            }
        });
    }

    /** The SMS: a notification that shows the code and the number it was sent to. */
    private void deliverSms(String phoneNumber, String code) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(SMS_CHANNEL, "SMS",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, SMS_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("SMS to " + phoneNumber)
                .setContentText("Your sign-in code is " + code)
                .setAutoCancel(true);
        manager.notify(SMS_CHANNEL, phoneNumber.hashCode(), builder.build());
    }

    private void succeed(final IResponseUIListener listener, final JSONObject answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(answer);
            }
        });
    }

    private void fail(final IResponseUIListener listener, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(code, message);
            }
        });
    }
}
