/*
 * Builds and opens the HttpURLConnection for a Request, choosing the path by request method. GET,
 * HEAD and DELETE only configure the connection; POST and PUT also write a form, raw or multipart
 * body; the two encrypted methods post an encryptor-built payload to one fixed endpoint. Every
 * path sets gzip Accept-Encoding, the request's timeouts and headers, and a fresh TLS context for
 * https, checks for cancellation before and after setup, and maps I/O failures to AppException
 * types. The connection is then parsed by the request's callback; requestFile and requestHead run
 * that whole sequence synchronously.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.network.SecurityProxy;
import com.tencent.qqpinyin.request.params.RequestEncoder;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpConnector {
    /**
     * Any method not listed falls to default and returns null, which executeRequest then hands to
     * the callback's parser. The listener is used only by the multipart and encrypted body
     * writers.
     */
    public static <T>  HttpURLConnection openConnection(Request<T> request,ProgressListener listener) throws AppException {
        HttpURLConnection conn = null;

        switch (request.method) {
            case ENCRYPT_WALL:
                conn = openEncryptedConnection(request, listener);
                break;
            case ENCRYPT_WALL_Q_PARAM_IN_POST_BODY:
                conn = openEncryptedPostConnection(request, listener, true);
                break;
            case DELETE:
            case HEAD:
            case GET:
                conn = openGetConnection(request);
                break;
            case POST:
            case PUT:
                conn = openPostConnection(request, listener);
                break;
            default:
                break;
        }
        return conn;
    }

    /**
     * No body is written here, so URL.openConnection does not connect yet. Timeouts and unknown
     * hosts during the actual connect arise wherever the response is first read, not in these
     * catch blocks.
     */
    private static <T> HttpURLConnection openGetConnection(Request<T> request) throws AppException {
        String url = request.buildUrl();
        Map<String, String> headers = request.headers;

        HttpURLConnection conn = null;
        try {

            request.checkCanceled();
            noop();
            initContext(request.getContext());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.addRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestMethod(request.method.name());
            if (conn instanceof HttpsURLConnection) {
                // A new SSLContext is built for every connection. If building it fails it is null,
                // and the platform's default socket factory stays in use.
                SSLContext context = createSslContext();
                if (context != null) {
                    SSLSocketFactory factory = context.getSocketFactory();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
                }
            }
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            addHeaders(headers, conn);

            request.checkCanceled();

            return conn;
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            // checkCanceled runs before the error is built, so if it throws, its exception
            // replaces the TIMEOUT one.
            request.checkCanceled();
            throw new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            request.checkCanceled();
            AppException.ErrorType type = AppException.ErrorType.IO;
            // An UnknownHostException is reported as OFFLINE, and every other IOException as IO.
            if (e instanceof UnknownHostException) {
                type = AppException.ErrorType.OFFLINE;
            }
            throw new AppException(type, e.getMessage());
        }

    }

    /**
     * Opens a POST/PUT connection and writes the multipart, form or raw body.
     */
    private static <T> HttpURLConnection openPostConnection(Request<T> request, ProgressListener listener) throws AppException {
        String url = request.buildUrl();
        Map<String, String> headers = request.headers;


        HttpURLConnection conn = null;
        try {

            request.checkCanceled();
            noop();
            initContext(request.getContext());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(request.method.name());
            conn.addRequestProperty("Accept-Encoding", "gzip");
            if (conn instanceof HttpsURLConnection) {
                SSLContext context = createSslContext();
                if (context != null) {
                    SSLSocketFactory factory = context.getSocketFactory();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
                }
            }
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setDoOutput(true);
            // Headers are added before the Content-Type lines below, so setRequestProperty there
            // replaces any Content-Type from request.headers.
            addHeaders(headers, conn);

            request.checkCanceled();


            // With files, a non-empty param string becomes the text part of the multipart body.
            // Without files, it replaces postContent and is sent form-encoded. With empty params,
            // postContent set earlier (for example from the callback) is sent as is, with no
            // Content-Type set here.
            String param = buildParamString(request);
            if (request.files != null) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------974767299852498929531610575");
                if (!TextUtils.isEmpty(param)) {
                    request.postContent = param;
                }
            } else if (!TextUtils.isEmpty(param)) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                request.postContent = param;
            }

            OutputStream os = conn.getOutputStream();

            // Body precedence is files, then postContent.
            if (request.files != null) {
                MultipartBuilder.writeMultipart(os, request.postContent, request.files, listener);
            } else if (request.postContent != null) {
                // getBytes uses the platform default charset, UTF-8 on Android, which matches the
                // charset in the form Content-Type.
                os.write(request.postContent.getBytes());
            } else {
                throw new AppException(AppException.ErrorType.MANUAL, "the post reqeuest has no post content");
            }


            request.checkCanceled();

            return conn;
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            request.checkCanceled();
            throw new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            request.checkCanceled();
            throw new AppException(AppException.ErrorType.IO, e.getMessage());
        }
    }

    /**
     * For ENCRYPT_WALL, the q parameter goes in the encryptor's query argument and the plain body
     * bytes in its body argument.
     */
    private static <T> HttpURLConnection openEncryptedConnection(Request<T> request, ProgressListener listener) throws AppException {
        return openEncryptedPostConnection(request, listener, false);
    }

    private static <T> HttpURLConnection openEncryptedPostConnection(Request<T> request, ProgressListener listener, boolean inBody) throws AppException {
        // The endpoint is fixed and the method is always POST, whatever request.method and
        // buildUrl would give; request.path is passed to the encryptor instead.
        String url = "https://cloud.example/q";

        Map<String, String> headers = request.headers;

        HttpURLConnection conn = null;
        try {

            request.checkCanceled();
            noop();
            initContext(request.getContext());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.addRequestProperty("Accept-Encoding", "gzip");
            if (conn instanceof HttpsURLConnection) {
                SSLContext context = createSslContext();
                if (context != null) {
                    SSLSocketFactory factory = context.getSocketFactory();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
                }
            }
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setDoOutput(true);
            addHeaders(headers, conn);

            request.checkCanceled();

            String param = buildParamString(request);
            if (request.files != null) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------974767299852498929531610575");
            } else if (!TextUtils.isEmpty(param)) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            }

            // Stays null when there are no files or postContent; the encryptor then receives null
            // as the body. cacheName is the request's cache key (the URL), not a body.
            byte[] bodyContent = null;

            // The multipart body is built in memory here rather than streamed, because
            // buildQueryString takes it as a byte array.
            if (request.files != null) {
                bodyContent = MultipartBuilder.buildMultipartBytes(request.postContent, request.files, listener);
            } else if (request.postContent != null) {
                bodyContent = request.postContent.getBytes();
            }
            Context context = request.getContext();
            List<KeyValue> params = request.params;
            // A null params list becomes an empty one, so encodeUrl always receives a list.
            if (params == null)
                params = new ArrayList<KeyValue>();
            String qParam = RequestEncoder.encodeUrl(context, params, true, false, request.getCharset());

            String postContent = null;

            // With inBody, the encryptor gets no query and the bytes of "q=<encoded params>" as
            // its body. Otherwise "q=<encoded params>" is the query and bodyContent is the body.
            if (inBody) {
                postContent = request.encryptor.buildQueryString(request.path, null, ("q=" + qParam).getBytes());
            } else {
                postContent = request.encryptor.buildQueryString(request.path, "q=" + qParam, bodyContent);
            }

            OutputStream os = conn.getOutputStream();
            // The whole encryptor output string is the request body, encoded with the platform
            // default charset.
            os.write(postContent.getBytes());
            request.checkCanceled();

            return conn;
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            request.checkCanceled();
            throw new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            request.checkCanceled();
            throw new AppException(AppException.ErrorType.OFFLINE, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            request.checkCanceled();
            throw new AppException(AppException.ErrorType.IO, e.getMessage());
        }
    }

    /**
     * Joins params as key=value pairs separated by '&', without URL-encoding; for example,
     * [(a,1),(b,2)] becomes "a=1&b=2". With retryEnabled the joined string is passed through
     * TeaEncode, read back as ISO-8859-1 (one char a byte) and URL-encoded. Any failure yields "".
     */
    private static <T> String buildParamString(Request<T> request) {
        String postContent = "";
        // Null or empty params return "", so callers skip setting a form Content-Type.
        if (CollectionUtils.isNotEmpty(request.params)) {
            try {
                StringBuilder sb = new StringBuilder();
                for (KeyValue param : request.params) {
                    sb.append(param.getKey()).append("=").append(param.getValue()).append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
                postContent = sb.toString();
                if (request.retryEnabled) {
                    byte[] encryptedBytes = SecurityProxy.getInstance().TeaEncode(postContent.getBytes(), 0);
                    // ISO-8859-1 maps each byte to one char below 256, so URLEncoder emits at most
                    // one %XX escape per byte: byte 0x00 becomes %00 and a space byte becomes +.
                    postContent = URLEncoder.encode(new String(encryptedBytes, "ISO-8859-1"), "ISO-8859-1");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                postContent = "";
            } catch (Exception e) {
                e.printStackTrace();
                postContent = "";
            }
        }
        return postContent;
    }

    /**
     * addRequestProperty appends a value, so a header already on the connection, such as
     * Accept-Encoding, gains a second value instead of being replaced. A null or empty map adds
     * nothing.
     */
    private static void addHeaders(final Map<String, String> headers, HttpURLConnection connection) {
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }

    }

    /**
     * Returns null when any step fails, and callers then keep the connection's default socket
     * factory.
     */
    public static SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            // server chains are verified against the platform's trusted roots
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager = new X509TrustManager() {

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // The validity check only logs expired or not-yet-valid certificates and
                    // returns normally, so acceptance rests on the system trust manager call that
                    // follows.
                    checkCertificateValidity(chain);
                    systemTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    private static void checkCertificateValidity(X509Certificate[] chain) {
        if (chain == null || chain.length == 0) {
            return;
        }

        for (int i = 0; i < chain.length; i++) {
            try {
                chain[i].checkValidity();
            } catch (CertificateExpiredException e) {
                e.printStackTrace();
            } catch (CertificateNotYetValidException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads url into path on the calling thread, outside AsyncRequestTask and RequestManager.
     * It returns the FileEntity's data field, named etag here; any exception, including a null
     * entity, yields "".
     */
    public static String requestFile(Context context, String url, String path) {
        String etag = "";

        HttpURLConnection conn = null;
        try {
            Request request = new Request<>(context, Request.RequestMethod.GET, url);

            request.setRetryEnabled(false);
            FileResponseHandler handler = new FileResponseHandler() {

                @Override
                protected FileEntity parseString(String rawString) throws AppException {
                    return createFileEntity(rawString);
                }

                @Override
                protected FileEntity createFileEntity(String json) throws AppException {
                    return super.createFileEntity(json);

                }
            };

            handler.setDownloadPath(path);
            request.setCallback(handler);
            conn = openConnection(request,null);
            // The cast relies on the handler set above, whose parseString produces a FileEntity.
            FileEntity fileEntity = (FileEntity) request.callback.parseResponse(conn,request);
            etag = fileEntity.data;
        } catch (Exception e) {
            e.printStackTrace();
            etag = "";
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return etag;
    }

    /**
     * Sends a HEAD request on the calling thread, with a handler that parses any body to null. It
     * returns whatever handler.getEtag() holds after parseResponse, and "" on any failure.
     */
    public static String requestHead(Context context, String url) {
        String etag = "";

        HttpURLConnection conn = null;
        try {
            Request request = new Request<>(context, Request.RequestMethod.HEAD, url);

            request.setRetryEnabled(false);
            AbstractResponseHandler<IEntity> handler = new AbstractResponseHandler() {

                protected IEntity deleteQuietly(String json) throws AppException {
                    return null;
                }

                @Override
                protected Object parseString(String rawString) throws AppException {
                    return deleteQuietly(rawString);
                }
            };


            request.setCallback(handler);
            conn = openConnection(request,null);

            request.callback.parseResponse(conn,request);
            etag = handler.getEtag();
        } catch (Exception e) {
            e.printStackTrace();
            etag = "";
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return etag;
    }

    private static void initContext(Context context) {
    }

    private static void noop() {
    }


}
