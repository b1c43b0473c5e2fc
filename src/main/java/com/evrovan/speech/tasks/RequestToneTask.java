/*
 * Fetches the speaker list from an HTTPS endpoint on whatever thread runs it and passes the body
 * to a callback. run calls getData, which returns code 0 with the text on a non-empty 200
 * response, -1 with null on an empty one, and -1 with the exception message on failure. Other
 * statuses produce no callback. The URL sits in a static field, so setToneUrl changes it for every
 * later task.
 */
package com.evrovan.speech.tasks;

import android.text.TextUtils;

import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.utils.CommonUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;

import org.conscrypt.Conscrypt;

public class RequestToneTask  implements Runnable {

    public static final String TAG = RequestToneTask.class.getSimpleName();

    private static String TONE = "https://api.tts.example/input/vctts/v1/speakers";

    private RequestToneTask.RequestToneCallback callback;

    static {
        try {
            // Same provider setup as MagicVoiceSender; a failure is printed and ignored.
            Security.insertProviderAt(Conscrypt.newProvider("GmsCore_OpenSSL"), 1);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public RequestToneTask (RequestToneTask.RequestToneCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        getData();
    }

    private void getData () {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(TONE);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            if (connection.getResponseCode() == 200){
                // Reads the whole body into a string before choosing the result code.
                String res = CommonUtil.inStream2String(connection.getInputStream());
                LogUtil.i(TAG, "getData1 res: " + res);
                if (!TextUtils.isEmpty(res)) {
                    if (this.callback != null) {
                        this.callback.callback(0, res);
                    }
                } else {
                    this.callback.callback(-1,null);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            if (callback != null) {
                callback.callback(-1,e.getMessage());
            }
        }
    }

    public static void setToneUrl (String url) {
        TONE = url;
    }

    public interface RequestToneCallback {
        void callback(int errCode, String res);
    }
}
