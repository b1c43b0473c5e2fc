/*
 * Translates text between Chinese and English with one HTTP POST per call. The constructor fixes
 * the language pair from the builder's mode. translate() builds a parameter string that includes
 * the device id, has signer encode the URL-encoded content with it, posts that to queryUrl and
 * decodes the reply with the same signer. Exceptions are caught and returned inside the Response
 * rather than thrown.
 */
package com.evrovan.speech.translate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.encryptwall.SogouUrlEncrypt;
import com.evrovan.speech.network.DeviceInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Translation service over HTTP
 */
public final class HttpTranslator implements TranslationService {

    /**
     * translatorUrl is never opened; it is only passed to signer.encode, while the connection goes
     * to queryUrl.
     */
    private final String translatorUrl = "http://translator.speech.vendor.example/index.mt";

    private final String queryUrl = "http://get.vendor.example/q";

    private final String key;
    private String from;
    private String to;
    private final int domain;
    private final int type;
    private final String timestamp;
    private final String category;
    private final String version;
    private final Context context;

    private SogouUrlEncrypt signer;

    public HttpTranslator(Builder builder) {
        key = builder.key;
        domain = builder.domain;
        type = builder.type;
        context = builder.context;
        timestamp = builder.timestamp;
        category = builder.category;
        version = builder.version;
        signer = new SogouUrlEncrypt();
        // Mode 1 is zh to en and mode 2 en to zh; any other mode fails construction with
        // IllegalArgumentException.
        switch (builder.mode) {
            case 1:
                from = "zh";
                to = "en";
                break;
            case 2:
                from = "en";
                to = "zh";
                break;
            default:
                throw new IllegalArgumentException("translation mode not supported yet");
        }
    }

    @Override
    public final Response translate(Request2 tRequest) {
        // These defaults are what the caller sees if an exception occurs before a status arrives:
        // responseCode -1 and resultCode -2002.
        boolean success = false;
        int responseCode = -1;
        int resultCode = -2002;
        Exception exception = null;
        String response = null;
        HttpURLConnection conn = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            DeviceInfo di = new DeviceInfo(tm, conManager, context);
            String deviceId = di.getDeviceId();

            // Locale.US keeps domain and type in ASCII digits whatever the device locale; this
            // string is given to the signer, not sent as a query.
            String secret = String.format(Locale.US, "key=%s&from=%s&to=%s&domain=%d&type=%d&imei=%s&timestamp=%s&category=%s&v=%s",
                                          key, from, to, domain, type, deviceId, timestamp, category, version);

            URL url = new URL(queryUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);              // Allow send data
            conn.setDoInput(true);               // Allow get response
            conn.setRequestMethod("POST");       // use POST method
            // Only the connect timeout is set, at 5 seconds; redirects are not followed and
            // caching is off.
            conn.setConnectTimeout(5000);        // overtime value
            conn.setUseCaches(false);            // no cache
            conn.setInstanceFollowRedirects(false);

            conn.addRequestProperty("Accept-Charset", "utf-8");  // accepted charset

            conn.connect();

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // Only the request's content is used; domain, type, key and the rest come from this
            // instance, and the bytes written are the signer's encoding of content=<url-encoded
            // text>.
            String body = "content=" + URLEncoder.encode(tRequest.content, "utf-8");
            byte[] data = body.getBytes("utf-8");
            // encode the protocol data
            String encoded = signer.encode(translatorUrl, secret, data);
            // send data to server
            data = encoded.getBytes("utf-8");
            if (data != null && data.length > 0) {
                wr.write(data);
            }
            wr.flush();
            wr.close();

            // Status 200 gives resultCode -1 and success; any other status gives -2001 with that
            // status as responseCode.
            responseCode = conn.getResponseCode();
            if (responseCode == 200) {  // success
                InputStream is = conn.getInputStream();
                String rspStr = readStream(is, "utf-8");

                byte[] decoded = rspStr.getBytes();
                decoded = signer.decode(decoded);
                response = new String(decoded, "utf-8");
                is.close();
                resultCode = -1;
                success = true;
            } else {
                resultCode = -2001;
            }

            // An empty or missing decoded reply overrides success, e.g. a 200 with an empty body
            // returns success false, responseCode 200 and resultCode -2002.
            if (TextUtils.isEmpty(response)) {
                success = false;
                resultCode = -2002;
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            // The connection is disconnected on every path, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return new Response(success, responseCode, resultCode, exception, response);
    }

    /**
     * Collects the whole stream in 2048-char chunks until read() returns -1, then closes the
     * reader.
     */
    private static String readStream(InputStream is, String setInputEncoding) throws IOException {
        StringBuilder localStringBuilder = new StringBuilder();
        InputStreamReader localInputStreamReader = new InputStreamReader(is, setInputEncoding);
        char[] arrayOfChar = new char[2048];
        while (true) {
            int i = localInputStreamReader.read(arrayOfChar);
            if (i == -1)
                break;
            localStringBuilder.append(arrayOfChar, 0, i);
        }
        localInputStreamReader.close();
        return localStringBuilder.toString();
    }

    /**
     * Only mode, context and timestamp are set by callers; type 1, domain 0, an empty key,
     * category and version keep their defaults.
     */
    public static final class Builder {
        private final int mode;
        private final Context context;
        private final String timestamp;

        public Builder(int translateMode, Context context, String timestamp) {
            this.mode = translateMode;
            this.context = context;
            this.timestamp = timestamp;
        }

        private int type = 1;
        private int domain = 0;
        private String key = "";
        private String category = "20100";
        private String version = "1.1.0";

        public final HttpTranslator build() {
            return new HttpTranslator(this);
        }
    }
}
