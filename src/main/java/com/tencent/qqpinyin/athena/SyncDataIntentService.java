/*
 * Runs background sync work on a JobIntentService queue. The static start helpers enqueue an
 * Intent carrying an action string, and onHandleWork passes it to dispatchAction, which picks a
 * handler by that string. The patch sync builds a device query string and POSTs a JSON array to
 * the sync endpoint; the array names one config entry and gives the locally stored version of it.
 * It parses the reply into an AthenaList and looks the entry up by name. The entry's data is
 * Base64-encoded JSON holding a download URL, which is fetched to a fixed file under external
 * storage and then handed to a tinker library call, and the stored version advances only when the
 * download returns content.
 */
package com.tencent.qqpinyin.athena;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Base64;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.athena.data.AthenaItem;
import com.tencent.qqpinyin.athena.data.AthenaList;
import com.tencent.qqpinyin.athena.data.TinkerPatchData;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataIntentService extends JobIntentService {

    static void enqueueSyncWork(Context context, Intent work) {
        // JobIntentService needs one job ID for all work enqueued to the same service class, so
        // both start helpers go through this method and share ID 1000.
        enqueueWork(context, SyncDataIntentService.class, 1000, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        dispatchAction(intent);
    }

    /**
     * Enqueues a job that runs every sync.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SyncDataIntentService.class);
        // ACTION_ALL currently leads only to the patch sync, and unlike ACTION_TINKER it does not
        // check connectivity first.
        intent.setAction(ACTION_ALL);
        enqueueSyncWork(context, intent);
    }

    /**
     * Enqueues a job that syncs the tinker patch.
     */
    public static void startSyncTinker(Context context) {
        Intent intent = new Intent(context, SyncDataIntentService.class);
        intent.setAction(ACTION_TINKER);
        enqueueSyncWork(context, intent);
    }

    protected void dispatchAction(Intent intent) {
        // A null intent or an unrecognised action does nothing. Encoding and AppException failures
        // are printed and dropped, so a failed sync just ends this job.
        if (intent != null) {
            try {
                final String action = intent.getAction();
                if (ACTION_ALL.equals(action)) {
                    handleAllAction();
                } else if (ACTION_TINKER.equals(action)) {
                    if (!ReportParamBuilder.isDisconnected(getApplicationContext())) {
                        // 上网才去下载
                        syncTinkerPatch();
                    }
                } else if (ACTION_PINGBACK.equals(action)) {
                    sendPingback();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
    }

    private static final String ACTION_ALL = "com.tencent.qqpinyin.tinker.service.action.ALL";
    private static final String ACTION_TINKER = "com.tencent.qqpinyin.tinker.service.action.TINKER";
    private static final String ACTION_PINGBACK = "com.tencent.qqpinyin.tinker.service.action.PINGBACK";

    private void handleAllAction() throws UnsupportedEncodingException, AppException {
        syncTinkerPatch();
    }

    private void syncTinkerPatch() throws UnsupportedEncodingException, AppException {
        // patchFile stays null when storage is unavailable, and the empty check below then returns
        // before any network request.
        String patchFile = null;
        if (StorageUtil.isStorageAvailable()) {
            patchFile = StorageUtil.getStorageRoot()
                    + getApplication().getString(R.string.sdcard_temp_path)
                    + File.separator + "qqpinyin.patch";
        }
        if (TextUtils.isEmpty(patchFile)) {
            return;
        }
        File file = new File(patchFile);
        // The old patch is removed before the request, so any early return below leaves no patch
        // file behind and a previous download is never reused.
        if (file.exists()) {
            file.delete();
        }
        String versionKey = "tinker_version";
        String athenaName = "QQInput_Tinker_Update";
        // The result is null only when building the request or the HTTP call fails. An empty reply
        // still yields a list with no items, and the name lookup then returns null.
        AthenaList athenaList = fetchAthenaList(versionKey, athenaName);
        if (athenaList != null) {
            AthenaItem athenaItem = athenaList.getAthenaItemByName(athenaName);
            if (athenaItem == null) {
                // 不更新，也删除原文件
                return;
            }
            String jsonData = athenaItem.getData();
            // The entry's data field is Base64 text; after decoding, its bytes are read as UTF-8
            // JSON that holds the patch URL.
            byte[] jsonBase64 = Base64.decode(jsonData, Base64.DEFAULT);
            TinkerPatchData patchData = TinkerPatchData.parseJson(new String(jsonBase64, "UTF-8"));
            if (patchData != null) {
                // A non-empty return from httpGet is taken as success, and only then is the
                // version saved. After a failed download the old version is sent again on the next
                // sync, so the same update is offered again. The library call further down runs
                // whatever this returned.
                String content = UpdateService.httpGet(patchData.getUrl(), patchFile);
                if (!TextUtils.isEmpty(content)) {
                    // 更新版本号
                    SettingsManager.getInstance().setVersionSetting(versionKey, athenaItem.getVersion());
                }
                // 日志打开
                CrashHandler.setEnabled(true);
                com.tencent.tinker.lib.d.c.a(getApplicationContext(), patchFile);
            }
        }
    }

    private void sendPingback() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Each parameter is added as "&key=value" with the value URL-encoded, and the first "&" is
     * then turned into "?", so "&h=abcde&r=x" becomes "?h=abcde&r=x". If any step throws,
     * appending stops and the pairs built so far are returned.
     */
    private String buildQueryString() {
        StringBuilder builder = new StringBuilder();

        try {
            Context context = QQPYInputMethodApplication.getApplictionContext();
            DeviceProfile info = DeviceProfile.Holder.get(context);
            builder.append("&h=");
            builder.append(URLEncoder.encode(getDeviceIdSuffix(context), "UTF-8"));
            builder.append("&r=");
            builder.append(URLEncoder.encode(ReportParamBuilder.getChannel(context), "UTF-8"));
            builder.append("&v=");
            builder.append(URLEncoder.encode(getAppVersion(context), "UTF-8"));
            builder.append("&hv=");
            builder.append(URLEncoder.encode(info.getModel(), "UTF-8"));
            builder.append("&pv=");
            builder.append(URLEncoder.encode("ANDROID" + android.os.Build.VERSION.RELEASE, "UTF-8"));
            builder.append("&wv=");
            builder.append(URLEncoder.encode(ReportParamBuilder.getInstance(context).getMemoryInfo(), "UTF-8"));
            builder.append("&simple=1");
        } catch (Exception e) {
        }

        return builder.toString().replaceFirst("&", "?");
    }

    private String getDeviceIdSuffix(Context context) {
        String deviceId = ReportParamBuilder.getInstance(context).getProductId();
        // Only the last five characters of the product id are sent; an empty or null id sends an
        // empty value.
        return TextUtils.isEmpty(deviceId) ? "" : deviceId.substring(deviceId.length() - 5);
    }

    private String getAppVersion(Context context) {
        try {
            // If the package lookup throws, the version sent is "0".
            return InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName;
        } catch (Exception ex) {

        }
        return "0";
    }

    private AthenaList fetchAthenaList(String version_key, String athenaName)
    {
        // The body sent is a one-element array such as
        // [{"name":"QQInput_Tinker_Update","version":<stored value>}], with any newline characters
        // removed.
        String url = "https://sync.example/athena" + buildQueryString();
        try {
            JSONObject params = new JSONObject();
            params.put("name", athenaName);
            params.put("version", SettingsManager.getInstance().getVersionSetting(version_key));

            JSONArray p = new JSONArray();
            p.put(params);

            return requestAthenaList(url, p.toString().replace("\n", ""));
        } catch (AppException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a single POST with retries turned off and the given string as its content. Both parser
     * hooks turn the reply text into an AthenaList the same way. parseAthenaList returns the new
     * list even when readFromData reports an empty payload, so callers get an object with no items
     * rather than null in that case.
     */
    public static AthenaList requestAthenaList(String url, String body) throws AppException {
        Request request = new Request<>(QQPYInputMethodApplication.getApplictionContext(), Request.RequestMethod.POST, url);
        request.setRetryEnabled(false);
        request.postContent = body;
        request.setCallback(new JsonDataParser() {

            @Override
            protected IEntity parseString(String dataStr) throws AppException {
                return parseAthenaList(dataStr);
            }

            @Override
            protected IEntity parseDataEntity(String dataStr) throws AppException {
                return parseAthenaList(dataStr);
            }

            protected AthenaList parseAthenaList(String dataStr) throws AppException {
                AthenaList entity = new AthenaList();
                entity.readFromData(dataStr);
                return entity;
            }
        });
        HttpURLConnection urlConnection = HttpConnector.openConnection(request, null);
        return (AthenaList) request.callback.parseResponse(urlConnection, request);
    }
}
