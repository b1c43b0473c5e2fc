/*
 * Talks to the dictionary service. Each POST method builds a JSON body with ServiceID 2001 and a
 * Cmd number that picks the operation (0 catalog, 1 download, 2 update check, 3 download report, 4
 * info). It posts that body through one HttpClientConfigurer to the same endpoint and returns the
 * server's JSON with an added errno: the server's ErrorCode, -1 when no reply was parsed
 * (fetchDictInfo returns null instead), or -100 when cancel ran during the call. The request
 * methods are synchronized, so only one runs at a time; cancel is not, so it can stop the one in
 * flight. getDownloadUrl uses a GET instead and returns only a URL string.
 */
package com.tencent.qqpinyin.network;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.dict.HotWordUpdater;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细词库信息，包括下载等.
 */
public class DictConfigClient {

    /**
     * Created by getInstance with the first Context it is given; later calls reuse it and ignore
     * their Context.
     */
    private static DictConfigClient instance;

    private Context context;
    /**
     * Carries every POST and the GET in getDownloadUrl; cancel is forwarded to it.
     */
    private HttpClientConfigurer requester;
    private String dictServer;

    /** 是否取消 */
    private volatile boolean cancelled = false;

    /**
     * The dictionary server address is read from SettingsManager once here, so this instance keeps
     * that value even if the setting later changes.
     */
    public DictConfigClient(Context context) {
        this.context = context;
        this.requester = HttpClientConfigurer.create(this.context);
        dictServer = SettingsManager.getInstance().getDictServer();
    }

    public static DictConfigClient getInstance(Context context) {
        if (instance == null)
            instance = new DictConfigClient(context);
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkTypeName(context);
    }

    public static String getNetworkOperator(Context context) {
        return NetworkUtils.getNetworkTypeCode(context);
    }

    /**
     * The match is case-sensitive, unlike isMobileNetwork.
     */
    public static boolean isWifi(Context context) {
        return "WIFI".equals(getNetworkType(context));
    }

    /**
     * Only 3G or 4G in any case counts; any other type name, including null, gives false.
     */
    public static boolean isMobileNetwork(Context context) {
        String type = getNetworkType(context);
        return "3G".equalsIgnoreCase(type) || "4G".equalsIgnoreCase(type);
    }

    /**
     * 获取可下载词库分类
     */
    public synchronized JSONObject queryCatalog(String dictId, Handler handler, double latitude, double longitude) {
        // Cleared at the start so a cancel left over from an earlier call does not mark this
        // request as cancelled.
        cancelled = false;
        JSONObject json = new JSONObject();
        // Stays -1 when postForString returns null or an error happens before ErrorCode is read.
        int code = -1;
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("ServiceID", 2001);
            dataObj.put("Cmd", 0);
            dataObj.put("DictID", dictId);
            dataObj.put("ver", AppVersionUtil.getVersion(context));

            String data = dataObj.toString();
            StringEntity entity = new StringEntity(data, "ASCII");
            String rspData = requester.postForString("https://api.example/cata_dict_new", entity, handler, latitude, longitude);
            if (rspData != null) {
                json = new JSONObject(rspData);
                code = json.getInt("ErrorCode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // -100 takes precedence over the server's code when cancel was called while the
            // request ran.
            json.put("errno", cancelled ? "-100" : String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取词库分类的一部分: count entries of catalog dictId from page on (-1: the next part the
     * server holds), saved to dst when ErrorCode is 0. The answer's Content is the catalog
     * XML that LexiconManager.reload merges into the node.
     */
    public synchronized JSONObject queryCatalog(String dictId, int page, int count, String dst, Handler handler,
                                                double latitude, double longitude) {
        cancelled = false;
        JSONObject json = new JSONObject();
        int code = -1;
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("ServiceID", 2001);
            dataObj.put("Cmd", 0);
            dataObj.put("DictID", dictId);
            // Page and Count are sent only by this overload; the other queryCatalog sends the same
            // Cmd 0 request without them.
            dataObj.put("Page", page);
            dataObj.put("Count", count);
            dataObj.put("ver", AppVersionUtil.getVersion(context));

            StringEntity entity = new StringEntity(dataObj.toString(), "ASCII");
            String rspData = requester.postForString("https://api.example/cata_dict_new", entity, handler, latitude, longitude);
            if (rspData != null) {
                json = new JSONObject(rspData);
                code = json.getInt("ErrorCode");
                // Content is saved as UTF-8 only on ErrorCode 0; any other code returns the reply
                // and leaves dst untouched.
                if (code == 0) {
                    File file = new File(dst);
                    File pfile = file.getParentFile();
                    // Missing parent directories are created first; if mkdirs fails, opening the
                    // stream throws and the exception is only logged.
                    if (pfile != null && !pfile.exists())
                        pfile.mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        outputStream.write(json.optString("Content").getBytes("UTF-8"));
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("errno", cancelled ? "-100" : String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 下载词库.
     * 
     * @param dictId : 词库id
     * @param dictType : 词库类型
     * @param dictVer : 版本号
     * @param dst ：下载保存路径
     */
    public synchronized JSONObject downloadDict(String dictId, int dictType, int dictVer, String dst, Handler handler, double latitude, double longitude) {
        cancelled = false;
        JSONObject json = new JSONObject();
        JSONObject dataObj = new JSONObject();
        FileOutputStream outputStream = null;
        int code = -1;
        try {

            // The destination is opened, and so created or truncated, before the request is sent.
            File file = new File(dst);
            // 创建父目录
            File pfile = file.getParentFile();
            if (pfile != null && !pfile.exists())
                pfile.mkdirs();
            outputStream = new FileOutputStream(file);

            dataObj.put("ServiceID", 2001);
            dataObj.put("Cmd", 1);
            dataObj.put("DictID", dictId);
            dataObj.put("ver", AppVersionUtil.getVersion(context));

            String data = dataObj.toString();
            StringEntity entity = new StringEntity(data, "ASCII");
            String rspData = requester.postForString("https://api.example/cata_dict_new", entity, handler, latitude, longitude);
            if (rspData != null) {
                json = new JSONObject(rspData);
                code = json.getInt("ErrorCode");
                // Content holds a JSON header, a zero byte, then the dictionary data; the loop
                // finds the first zero byte.
                String result = json.getString("Content");
                String jsonStr = "";
                byte[] bytes = result.getBytes();
                int i;
                int index = -1;
                for (i = 0; i < bytes.length; i++) {
                    if (bytes[i] == 0) {
                        index = i;
                        break;
                    }
                }
                // With a zero byte found, the returned object becomes the parsed header, so errno
                // is added to the header while code still comes from the outer ErrorCode. Example:
                // a 10-byte Content with its zero at index 4 parses bytes 0 to 3 as the header.
                if (index != -1) {
                    jsonStr = new String(bytes, 0, index, "ASCII");
                    json = new JSONObject(jsonStr);
                }
                // 保存服务端返回的字节流
                if (code == 0)
                    outputStream.write(bytes, index + 1, bytes.length - index - 1);
            }
            outputStream.flush();
            outputStream.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            json.put("errno", cancelled ? "-100" : String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 检测词库更新
     * @param version 客户端本地版本号
     */
    public synchronized JSONObject checkDictUpdate(String dictId, String version, int dictType, String dictRevision, Handler handler, double latitude,
                                                   double longitude) {
        cancelled = false;
        JSONObject json = new JSONObject();
        int code = -1;
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("ServiceID", 2001);
            // Cmd 2 carries the client's local dictionary version in Version, separate from the
            // app version in ver.
            dataObj.put("Cmd", 2);
            dataObj.put("DictID", dictId);
            dataObj.put("Version", version);
            dataObj.put("ver", AppVersionUtil.getVersion(context));

            String data = dataObj.toString();
            StringEntity entity = new StringEntity(data, "ASCII");
            String rspData = requester.postForString("https://api.example/cata_dict_new", entity, handler, latitude, longitude);
        
            if (rspData != null) {
                json = new JSONObject(rspData);
                code = json.getInt("ErrorCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        try {
            json.put("errno", cancelled ? "-100" : String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 下载计数.
     * 
     * @param dictId : 词库id
     * @param dictType : 词库类型
     * @param dictVer : 版本号
     */
    public synchronized JSONObject reportDownload(String dictId, String dictVer, int dictType, String dictRevision, Handler handler, double latitude,
                                                  double longitude) {
        cancelled = false;
        JSONObject json = new JSONObject();
        int code = -1;
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("ServiceID", 2001);
            // Cmd 3 records a download of dictId at Version; unlike the other requests, no handler
            // is handed to postForString.
            dataObj.put("Cmd", 3);
            dataObj.put("DictID", dictId);
            dataObj.put("Version", dictVer);
            dataObj.put("ver", AppVersionUtil.getVersion(context));

            String data = dataObj.toString();
            StringEntity entity = new StringEntity(data, "ASCII");
            String rspData = requester.postForString("https://api.example/cata_dict_new", entity, null, latitude, longitude);
            if (rspData != null) {
                json = new JSONObject(rspData);
                code = json.getInt("ErrorCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        try {
            json.put("errno", cancelled ? "-100" : String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Unlike the other requests, the body is encoded as UTF-8, and null is returned when there is
     * no reply or parsing fails; errno is only added to a parsed reply.
     */
    public synchronized JSONObject fetchDictInfo(String dictId, Handler handler, double latitude, double longitude) {
        cancelled = false;
        JSONObject dataObj = new JSONObject();
        JSONObject json = null;
        try {
            dataObj.put("ServiceID", 2001);
            dataObj.put("Cmd", 4);
            dataObj.put("DictID", dictId);
            dataObj.put("ver", AppVersionUtil.getVersion(context));

            String data = dataObj.toString();
            StringEntity entity = new StringEntity(data, "UTF-8");
            String rspData = requester.postForString("https://api.example/cata_dict_new", entity, handler, latitude, longitude);
            if (rspData != null) {
                json = new JSONObject(rspData);
                int code = json.getInt("ErrorCode");
                json.put("errno", cancelled ? "-100" : String.valueOf(code));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取下载地址
     */
    public synchronized String getDownloadUrl(String dictId) {
        // Returns null when there is no response, the status is neither 200 nor 202, the body is
        // empty, or data or dl_url is missing.
        String dlUrl = null;
        String url = "https://files.example/download?ver=1900&dict_id=" + dictId;
        HttpResponse resp = requester.fetchResponse(url);
        if (null == resp)
            return dlUrl;

        int status = resp.getStatusLine().getStatusCode();
        if (HttpStatus.SC_OK == status || HttpStatus.SC_ACCEPTED == status) {
            try {
                InputStream input = resp.getEntity().getContent();
                resp.getFirstHeader("Content-Encoding");
                String text = HotWordUpdater.readStream(input);
                if (text != null) {
                    JSONObject json = new JSONObject(text);
                    // The value under data is read as a string and parsed again as its own object
                    // to reach dl_url.
                    JSONObject dl = new JSONObject(json.getString("data"));
                    dlUrl = dl.getString("dl_url");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dlUrl;
    }

    /**
     * Stops the requester first, then sets the flag the running request reads when it builds
     * errno; since this is not synchronized it can run while a request method holds the lock.
     */
    public void cancel() {
        requester.cancel();
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
