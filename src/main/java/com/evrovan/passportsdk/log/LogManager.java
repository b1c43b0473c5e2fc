/*
 * Collects exception, product, response and common log entries in preference-backed stores and
 * decides on each add whether to post them, with network-flow data, to the report endpoint.
 * checkLog runs one upload round at a time. Product, netflow and common logs go on Wi-Fi once the
 * L next-upload time has passed. Exception and response logs go once the M time has passed, on
 * Wi-Fi or after three deferred checks. Each of the five slots raises skipCount, either at once or
 * when its request reports back, and at five resetUploadState ends the round.
 */
package com.evrovan.passportsdk.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.service.PassportUploadService;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.LogUtil;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.passportsdk.util.SDKTimeUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;


/**
 * 处理多份记录上传的逻辑
 * <p/>
 * 日志类型: 1 exception, 2 product, 3 response, 4 common, 5 netflow
 */
public class LogManager {

    /**
     * 一天的毫秒数
     */
    public static final int ONE_DAY = 1000 * 60 * 60 * 24;

    private final static String TAG = LogManager.class.getSimpleName();
    /**
     * Kept from the first getInstance call and used for preferences, network checks, requests and
     * the alarm.
     */
    private Context context;
    private ProductLogStore productLog;
    private ExceptionLogStore exceptionLog;
    private ResponseLogStore responseLog;
    private CommonLogStore commonLog;
    private static LogManager instance;

    /**
     * Counts how many of the five upload slots (product, netflow, common, exception, response)
     * have finished in the current round; resetUploadState closes the round at 5. A skipped time
     * window closes its whole group at once: 3 for the L group, 2 for the M group.
     */
    private int skipCount = 0;
    /**
     * True while a round is open; checkLog starts a new round only when this is false, so entries
     * can still be added while earlier requests are in flight.
     */
    private boolean uploading = false;

    /**
     * 调用接口上传后回调使用的监听
     */
    private IResponseUIListener uploadListener;

    /**
     * One store per stored log type; netflow has no store here and is read from NetFlowManager at
     * upload time.
     */
    private LogManager(Context c) {
        context = c;
        exceptionLog = new ExceptionLogStore(c);
        productLog = new ProductLogStore(c);
        responseLog = new ResponseLogStore(c);
        commonLog = new CommonLogStore(c);
    }

    /**
     * 上传结果的回调
     *
     * @param type 日志类型
     * @return IResponseUIListener
     */
    private IResponseUIListener createUploadListener(int type) {
        // A new listener for each request, carrying this manager and the log type;
        // notifyUploadSuccess and onUploadFailure below are static and take the manager and type
        // explicitly.
        return new UploadResultListener(this, type);
    }

    /**
     * 日志超出指定大小的处理逻辑,超出时只保留后一半
     *
     * @param type
     * @param inputLog
     * @throws UnsupportedEncodingException
     */
    private String truncateLog(int type, String inputLog)
            throws UnsupportedEncodingException {
        // Null tells the caller to keep the stored value unchanged; an empty log needs no
        // trimming.
        if (TextUtils.isEmpty(inputLog)) {
            return null;
        }
        // Limits are in UTF-8 bytes: 1,000,000 for the common log and 500,000 for exception,
        // product and response logs. checkLog only passes types 1 to 4.
        int maxLength;
        switch (type) {
            case 4:
                maxLength = 1000000;
                break;
            case 1:
            case 2:
            case 3:
                maxLength = 500000;
                break;
            default:
                maxLength = 0;
                break;
        }
        if (inputLog.getBytes("UTF-8").length <= maxLength) {
            return null;
        }

        StringBuilder aStringBuilder = new StringBuilder();
        String[] arrLog = inputLog.split("\r\n");
        if (arrLog == null) {
            return null;
        }
        // Keeps the later half of the CRLF-separated entries, starting at index length/2; with 5
        // entries, indexes 2, 3 and 4 survive, so the newer entries stay. Trimming is by line
        // count, not bytes, and the result is not rechecked against the limit; a later checkLog of
        // the same type halves it again if it is still too large.
        for (int i = arrLog.length / 2; i < arrLog.length; i++) {
            aStringBuilder.append(arrLog[i] + "\r\n");
        }
        String tmpStr = aStringBuilder.toString();
        // Drops the CRLF appended after the last kept entry, matching the stored format where
        // entries are joined without a trailing separator.
        return tmpStr.substring(0, tmpStr.length() - 2);
    }

    /**
     * exception,response日志的上传逻辑
     */
    private void uploadExceptionAndResponseLogs() {
        // Runs only when the M window is open; each of the two blocks below closes one slot, and a
        // disabled type counts as done immediately.
        if (ConfigUtil.getBoolean(SharedPrefs.getInstance(context).preferences, "pp_uploadConfig",
                "exception_enable")) {
            String exceptionStr = exceptionLog.sharedPreferenceStore.getValue();
            if (!TextUtils.isEmpty(exceptionStr)) {
                commonLog.writer(3, 5).write(TAG, "uploadLogM().exception");
                ReportRequest reportRequest = buildReportRequest(1, exceptionStr);
                reportRequest.execute();
                // Moves the M time two minutes ahead, so a round started while this request is
                // pending finds the window closed and does not post the same log again.
                long end = System.currentTimeMillis() + 120000L;
                SharedPrefs.getInstance(context).setNextUploadTimeM("" + end);
            } else {
                // Nothing stored: handled as a success, so the M time advances, the buffer count
                // resets and the slot closes without a request.
                onUploadSuccess(1, null);
            }
        } else {
            commonLog.writer(3, 5).write(TAG, "uploadLogM().unUploadException");
            skipCount++;
        }
        if (ConfigUtil.getBoolean(SharedPrefs.getInstance(context).preferences, "pp_uploadConfig",
                "response_enable")) {
            String responseStr = responseLog.sharedPreferenceStore.getValue();
            if (!TextUtils.isEmpty(responseStr)) {
                commonLog.writer(3, 5).write(TAG, "uploadLogM().response");
                ReportRequest reportRequest = buildReportRequest(3, responseStr);
                reportRequest.execute();
                long end = System.currentTimeMillis() + 120000L;
                SharedPrefs.getInstance(context).setNextUploadTimeM("" + end);
            } else {
                onUploadSuccess(3, null);
            }
        } else {
            commonLog.writer(3, 5).write(TAG, "uploadLogM().unUploadResponse");
            skipCount++;
        }
    }

    /**
     * every type of log updates it's next upload time
     */
    private void onUploadSuccess(int type, JSONObject result) {
        // The new next-upload time is the value returned by the L or M getter plus the current
        // time; this runs both for real responses and for the empty-store cases.
        long end;
        switch (type) {
            case 4:
                end = Long.parseLong(SharedPrefs.getInstance(context).getNextUploadTimeL())
                        + System.currentTimeMillis();
                SharedPrefs.getInstance(context).setNextUploadTimeL("" + end);
                // 清除本地日志
                commonLog.setSharedPreferenceStore("");
                break;
            // Exception and response results also reset the M buffer count, so the next upload
            // over a non-Wi-Fi network again needs three deferred checks.
            case 1:
                end = Long.parseLong(SharedPrefs.getInstance(context).getNextUploadTimeM())
                        + System.currentTimeMillis();
                SharedPrefs.getInstance(context).setNextUploadTimeM("" + end);
                // 重置缓冲次数
                SharedPrefs.getInstance(context).setTimeBufferM("0");
                // 清除本地日志
                exceptionLog.setSharedPreferenceStore("");
                break;
            case 2:
                end = Long.parseLong(SharedPrefs.getInstance(context).getNextUploadTimeL())
                        + System.currentTimeMillis();
                SharedPrefs.getInstance(context).setNextUploadTimeL("" + end);
                // 清除本地日志
                productLog.setSharedPreferenceStore("");
                break;
            case 3:
                end = Long.parseLong(SharedPrefs.getInstance(context).getNextUploadTimeM())
                        + System.currentTimeMillis();
                SharedPrefs.getInstance(context).setNextUploadTimeM("" + end);
                // 重置缓冲次数
                SharedPrefs.getInstance(context).setTimeBufferM("0");
                // 清除本地日志
                responseLog.setSharedPreferenceStore("");
                break;
            // Netflow has no store here, so only the L time moves.
            case 5:
                end = Long.parseLong(SharedPrefs.getInstance(context).getNextUploadTimeL())
                        + System.currentTimeMillis();
                SharedPrefs.getInstance(context).setNextUploadTimeL("" + end);
                break;
            default:
                break;
        }
        // Each success closes one of the five slots of the round.
        skipCount++;
        resetUploadState();
        if (result != null) {
            commonLog.writer(3, 5).write(TAG, "upload-succ,result:" + result.toString());
        }
    }

    /**
     * upload-fail
     */
    public static void onUploadFailure(LogManager manager, int type, String value) {
        // A failure closes its slot like a success but leaves the stored log and next-upload time
        // untouched, so the entries are posted again in a round after the two-minute hold set at
        // send time.
        manager.skipCount++;
        manager.resetUploadState();
        manager.commonLog.writer(3, 5).write(TAG, "upload-fail:code:" + type + "  msg:" + value);
    }

    /**
     * Static entry point to the private success handler, with the manager passed explicitly.
     */
    public static void notifyUploadSuccess(LogManager manager, int type, JSONObject value) {
        manager.onUploadSuccess(type, value);
    }

    /**
     * Maps the log type to the server's type name: 4 debuglog, 1 exception, 2 product, 3
     * interface, 5 netflow. All but netflow send LogUtil.parseLog of the stored text; netflow's
     * JSON string is sent as is.
     */
    private ReportRequest buildReportRequest(int type, String message) {
        ReportRequest reportRequest = null;
        switch (type) {
            case 4:
                reportRequest = new ReportRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, createUploadListener(type));
                reportRequest.addParam("type", "debuglog");
                reportRequest.addParam("data", LogUtil.parseLog(message).toString());
                break;
            case 1:
                reportRequest = new ReportRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, createUploadListener(type));
                reportRequest.addParam("type", "exception");
                reportRequest.addParam("data", LogUtil.parseLog(message).toString());
                break;
            case 2:
                reportRequest = new ReportRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, createUploadListener(type));
                reportRequest.addParam("type", "product");
                reportRequest.addParam("data", LogUtil.parseLog(message).toString());
                break;
            case 3:
                reportRequest = new ReportRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, createUploadListener(type));
                reportRequest.addParam("type", "interface");
                reportRequest.addParam("data", LogUtil.parseLog(message).toString());
                break;
            case 5:
                reportRequest = new ReportRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, createUploadListener(type));
                reportRequest.addParam("type", "netflow");
                reportRequest.addParam("data", message);
                break;
            default:
                break;
        }

        // The same timestamp goes into ct and into the hashed code, so both values in one request
        // agree.
        long currentTime = System.currentTimeMillis();
        reportRequest.addParam("ct", "" + currentTime);
        reportRequest.addParam("client_id", "YOUR_CLIENT_ID");
        // code is CommonUtil.String2MD5 over the instance id, client id, client secret and
        // timestamp, concatenated in that order.
        reportRequest.addParam(
                "code",
                CommonUtil.String2MD5(MobileUtil.getInstanceId(context)
                        + "YOUR_CLIENT_ID"
                        + "YOUR_CLIENT_SECRET" + currentTime));
        reportRequest.isPost = true;
        return reportRequest;
    }

    /**
     * 对上传的状态进行重置
     */
    private void resetUploadState() {
        // Ends the round only after all five slots have closed; calls from slot handlers before
        // that do nothing. The listener, if any, is told once with a null result and then dropped.
        if (skipCount >= 5) {
            if (uploadListener != null) {
                uploadListener.onSuccess(null);
                uploadListener = null;
            }
            uploading = false;
            skipCount = 0;
        }
    }

    /**
     * Synchronized lazy singleton; the context of the first call is kept for the life of the
     * instance and later contexts are ignored.
     */
    public static synchronized LogManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogManager(context);
        }
        return instance;
    }

    /**
     * 外部可通过该接口添加需要输出到log的内容.
     *
     * @param key
     * @param msg
     */
    public void addCommon(String key, String msg) {
        if (PassportInternalConstant.DEBUG) {
            Log.v("TAG", "key:" + key + "   value:" + msg);
        }
        // checkLog runs before the entry is written, so the size check and any trim act on the
        // store as it was before this entry.
        checkLog(4, null);
        commonLog.writer(3, 5).write(key, msg);
    }

    /**
     * exception日志添加
     */
    public void addException(String eType, String eDetail) {
        // As in the other add methods, the upload check and size trim run before the new entry is
        // stored.
        checkLog(1, null);
        if (!TextUtils.isEmpty(eType)) {
            try {
                JSONObject exceptionObject = new JSONObject();
                exceptionObject.put("exception_msg", eType);
                exceptionObject.put("exception_detail", eDetail);
                // Exception entries are deduplicated: a stored line containing both eType and
                // eDetail as substrings gets its times count raised and last_time refreshed
                // instead of a new line being appended.
                String storedLog = exceptionLog.sharedPreferenceStore.getValue();
                if (storedLog == null) {
                    exceptionLog.add(exceptionObject);
                } else {
                    String[] arrLog = storedLog.split("\r\n");
                    if (arrLog != null && arrLog.length != 0) {
                        // 已有相同的异常时只更新次数和最后时间
                        boolean found = false;
                        for (int i = 0; i < arrLog.length; i++) {
                            if (arrLog[i].contains(eType) && arrLog[i].contains(eDetail)) {
                                JSONObject existing = new JSONObject(arrLog[i]);
                                // times is kept as a string and raised through
                                // ExceptionLogStore.increaseTimes.
                                existing.put("times", ExceptionLogStore.increaseTimes(existing.getString("times")));
                                existing.put("last_time", SDKTimeUtil.getCurrentTime());
                                arrLog[i] = existing.toString();
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            exceptionLog.add(exceptionObject);
                        } else {
                            // Only the first matching line changes; the array is rejoined with
                            // CRLF, without a trailing separator, and written back over the whole
                            // store.
                            StringBuilder aStringBuilder = new StringBuilder();
                            for (int i = 0; i < arrLog.length; i++) {
                                aStringBuilder.append(arrLog[i]);
                                aStringBuilder.append("\r\n");
                            }
                            String tmpStr = aStringBuilder.toString();
                            exceptionLog.setSharedPreferenceStore(tmpStr.substring(0, tmpStr.length() - 2));
                        }
                    } else {
                        exceptionLog.add(exceptionObject);
                    }
                }
            } catch (Exception e) {
                // A JSON or parsing failure drops this entry; the common-log write below still
                // runs.
                e.printStackTrace();
            }
        }
        // Every call, even with an empty eType, also records the pair in the common log.
        commonLog.writer(2, 1).write(eType, eDetail);
    }


    /**
     * product日志添加
     *
     * @param page
     * @param eventId
     */
    public void addProduct(String page, String eventId) {
        long start = System.currentTimeMillis();
        if (PassportInternalConstant.DEBUG) {
            Log.v("TAG", "page:" + page + "   detail:" + eventId);
        }
        // An empty page skips the product store but is still written to the common log.
        checkLog(2, null);
        if (!TextUtils.isEmpty(page)) {
            try {
                JSONObject productObject = new JSONObject();
                productObject.put("page", page);
                productObject.put("event_id", eventId);
                // client_id is added only when a user entity is present.
                if (LoginManagerFactory.userEntity != null) {
                    productObject.put("client_id", LoginManagerFactory.userEntity.getClientId());
                }
                productLog.sharedPreferenceStore.add(productObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        commonLog.writer(3, 2).write(page, eventId);
        long end = System.currentTimeMillis();
    }

    /**
     * response日志添加
     */
    public void addResponse(String end, String start, String serverInterface, String httpStatus,
            String code) {

        if (PassportInternalConstant.DEBUG) {
            Log.d("TAG", "serverInterface:" + serverInterface + "   time:" + end);
        }
        checkLog(3, null);
        // Entries without an interface name are not stored; all five values are kept as the
        // strings passed in.
        if (!TextUtils.isEmpty(serverInterface)) {
            try {
                JSONObject responseObject = new JSONObject();
                responseObject.put("uri", serverInterface);
                responseObject.put("response_time", end);
                responseObject.put("http_code", httpStatus);
                responseObject.put("passport_code", code);
                responseObject.put("start_time", start);
                if (LoginManagerFactory.userEntity != null) {
                    responseObject.put("client_id", LoginManagerFactory.userEntity.getClientId());
                }
                responseLog.sharedPreferenceStore.add(responseObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The common log records the interface name with the end time.
        commonLog.writer(2, 4).write(serverInterface, end);
    }

    /**
     * Called from every add method with a null listener, and by other callers with their own; each
     * call replaces the stored listener, so only the one set last before the round ends is
     * notified. logType only selects which store is size-checked afterwards.
     */
    public void checkLog(int logType, IResponseUIListener listener) {
        try {
            uploadListener = listener;
            if (!uploading) {
                uploading = true;
                long currentTime = System.currentTimeMillis();
                long nextUploadLTime = Long.parseLong(ConfigUtil.getString(SharedPrefs.getInstance(context).preferences,
                        "pp_uploadConfig", "nextTime_l", "0"));
                long nextUploadMTime = Long.parseLong(ConfigUtil.getString(SharedPrefs.getInstance(context).preferences,
                        "pp_uploadConfig", "nextTime_m", "0"));
                int timeBufferM;
                // 下次上传时间超出七天以上时视为无效,重置为当前时间
                if (604800000L + currentTime < nextUploadLTime) {
                    // A next time more than 604,800,000 ms (seven days) ahead is treated as
                    // invalid and pulled back to now, for the L and M times alike.
                    SharedPrefs.getInstance(context).setNextUploadTimeL("" + currentTime);
                    nextUploadLTime = currentTime;
                }
                if (604800000L + currentTime < nextUploadMTime) {
                    SharedPrefs.getInstance(context).setNextUploadTimeM("" + currentTime);
                    nextUploadMTime = currentTime;
                }
                // L group: needs the time strictly past nextUploadLTime and a Wi-Fi connection;
                // product, netflow and common each close one slot.
                if (currentTime > nextUploadLTime && NetworkUtil.isWifi(context)) {
                    if (ConfigUtil.getBoolean(SharedPrefs.getInstance(context).preferences,
                            "pp_uploadConfig", "product_enable")) {
                        /*product日志上传*/
                        String productStr = productLog.sharedPreferenceStore.getValue();
                        if (!TextUtils.isEmpty(productStr)) {
                            commonLog.writer(3, 5).write(TAG, "uploadLogL().product");
                            ReportRequest reportRequest = buildReportRequest(2, productStr);
                            reportRequest.execute();
                            // Same two-minute hold as the M group, so a pending product request is
                            // not sent twice.
                            long end = System.currentTimeMillis() + 120000L;
                            SharedPrefs.getInstance(context).setNextUploadTimeL("" + end);
                        } else {
                            onUploadSuccess(2, null);
                        }
                    } else {
                        commonLog.writer(3, 5).write(TAG, "uploadLogL().unUploadProduct");
                        skipCount++;
                    }
                    if (ConfigUtil.getBoolean(SharedPrefs.getInstance(context).preferences,
                            "pp_uploadConfig", "netflow_enable")) {
                        // Netflow data comes from NetFlowManager as JSON text, not from a store
                        // here.
                        String jObject = NetFlowManager.getInstance(context).getNetFlow().toString();
                        if (!TextUtils.isEmpty(jObject)) {
                            commonLog.writer(3, 5).write(TAG, "uploadLogL().netFlow");
                            ReportRequest reportRequest = buildReportRequest(5, jObject);
                            reportRequest.execute();
                            long end = System.currentTimeMillis() + 120000L;
                            SharedPrefs.getInstance(context).setNextUploadTimeL("" + end);
                        } else {
                            onUploadSuccess(5, null);
                        }
                    } else {
                        commonLog.writer(3, 5).write(TAG, "uploadLogL().unUploadNetFlow");
                        skipCount++;
                    }
                    if (ConfigUtil.getBoolean(SharedPrefs.getInstance(context).preferences,
                            "pp_uploadConfig", "commlog_enable")) {
                        /*common日志上传*/
                        String commonStr = commonLog.sharedPreferenceStore.getValue();
                        if (!TextUtils.isEmpty(commonStr)) {
                            commonLog.writer(3, 5).write(TAG, "uploadLogL().commonLog");
                            ReportRequest reportRequest = buildReportRequest(4, commonStr);
                            reportRequest.execute();
                            long end = System.currentTimeMillis() + 120000L;
                            SharedPrefs.getInstance(context).setNextUploadTimeL("" + end);
                        } else {
                            onUploadSuccess(4, null);
                        }
                        // Set false whenever the common log is enabled, whether or not a request
                        // was sent.
                        SharedPrefs.getInstance(context).setHasUploadCommonlog(false);
                    } else {
                        commonLog.writer(3, 5).write(TAG, "uploadLogL().unUploadCommonLog");
                        skipCount++;
                    }
                } else {
                    commonLog.writer(3, 5).write(TAG, "checkLogUpload().unUploadLogL");
                    // Whole L group skipped, so its three slots close at once.
                    skipCount += 3;
                }

                // bufferTimes_m counts how many due M checks were deferred without Wi-Fi.
                int timeBuffer = Integer.parseInt(ConfigUtil.getString(SharedPrefs.getInstance(context).preferences,
                        "pp_uploadConfig", "bufferTimes_m", "0"));
                if (currentTime < nextUploadMTime) {
                    // Still inside the M window, so both M slots close without uploading.
                    skipCount += 2;
                    commonLog.writer(3, 5).write(TAG, "checkLogUpload().unUploadLogM");
                } else if (!TextUtils.isEmpty(NetworkUtil.getNetType(context))
                        && NetworkUtil.isWifi(context)) {
                    /*exception response日志上传*/
                    uploadExceptionAndResponseLogs();
                } else if (!TextUtils.isEmpty(NetworkUtil.getNetType(context))
                        && timeBuffer >= 3) {
                    /*exception response日志上传*/
                    uploadExceptionAndResponseLogs();
                } else {
                    commonLog.writer(3, 5).write(TAG, "checkLogUpload().unUploadLogM");
                    // With no connection, or on a non-Wi-Fi network before three deferrals, the
                    // count rises by one and both M slots close. On mobile data the checks store
                    // 1, 2, then 3, and the fourth due check reads 3 and uploads.
                    timeBufferM = timeBuffer + 1;
                    SharedPrefs.getInstance(context).setTimeBufferM("" + timeBufferM);
                    skipCount += 2;
                }
                // Closes the round here when every slot ended without a pending request; otherwise
                // a later request callback closes it.
                resetUploadState();
            }
            // 检查日志大小,超出上限时截断
            String tmp, realStore;
            // The size check runs on every call, even when a round was already open and no upload
            // was attempted.
            switch (logType) {
                case 4:
                    tmp = commonLog.sharedPreferenceStore.getValue();
                    realStore = truncateLog(logType, tmp);
                    if (realStore != null) {
                        commonLog.setSharedPreferenceStore(realStore);
                    }
                    break;
                case 1:
                    tmp = exceptionLog.sharedPreferenceStore.getValue();
                    realStore = truncateLog(logType, tmp);
                    if (realStore != null) {
                        exceptionLog.setSharedPreferenceStore(realStore);
                    }
                    break;
                case 2:
                    tmp = productLog.sharedPreferenceStore.getValue();
                    realStore = truncateLog(logType, tmp);
                    if (realStore != null) {
                        productLog.setSharedPreferenceStore(realStore);
                    }
                    break;
                case 3:
                    tmp = responseLog.sharedPreferenceStore.getValue();
                    realStore = truncateLog(logType, tmp);
                    if (realStore != null) {
                        responseLog.setSharedPreferenceStore(realStore);
                    }
                    break;
                default:
                    break;
            }

            // The action name and request code 1 identify this alarm, and FLAG_CANCEL_CURRENT
            // replaces the earlier PendingIntent, so each checkLog moves the single service start
            // to two hours (7,200,000 ms) from now rather than adding alarms.
            Intent intent = new Intent(LogManager.class.getSimpleName());
            intent.setClass(context, PassportUploadService.class);
            PendingIntent pending = PendingIntent.getService(context, 1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 两小时后再次检查上传
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 7200000L, pending);
        } catch (Exception e) {
            // Any failure, such as an unparsable stored time, is printed and not rethrown to the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * These getters return the stored CRLF-separated text as is, with no trimming or upload check.
     */
    public String getCommon() {
        return commonLog.sharedPreferenceStore.getValue();
    }

    public String getException() {
        return exceptionLog.sharedPreferenceStore.getValue();
    }

    public String getProduct() {
        return productLog.sharedPreferenceStore.getValue();
    }

    public String getResponse() {
        return responseLog.sharedPreferenceStore.getValue();
    }
}
