/*
 * Builds GET URLs for an online skin catalogue and turns its JSON replies into Bundles whose keys
 * are the public RESPONSE_ constants. Each build method needs a non-null Context; it returns null
 * without one or when an exception is thrown. Every query starts with os_id=2 and appends further
 * name=value pairs with '&'. Each parse method returns null for blank input, a nonzero err_code or
 * an unreadable reply, so callers must check for null before use. The two list parsers drop
 * individual bad entries and keep the rest. The download and detail parsers return nothing unless
 * every field they read is present.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.crash.DebugLogger;

/**
 * The Context is the only instance state and is never reassigned after construction, so one
 * instance can serve any number of build and parse calls.
 */
public class SkinOnlineProtocol {
    private final String TAG = "SkinOnlineProtocol"; 
    /**
     * The base to which a CGI name, then '?' and the query are appended, giving for example base +
     * "type_list?os_id=2&resolution=...".
     */
    private final String SKINONLINE_URL = "http://skin.qq.pinyin.cn/mobile_skin/"; 
    /**
     * Written as os_id in every URL this class builds, always as the first query parameter, so it
     * is the one not preceded by '&'.
     */
    private final int OS_ID_ANDROID = 2; 
    private Context mContext = null; 
    /**
     * CGI names go directly after SKINONLINE_URL with no separator, so the base URL must keep its
     * trailing slash.
     */
    private final String CGI_ALL_SKIN = "all_skin"; 
    private final String CGI_TYPE_LIST = "type_list"; 
    private final String CGI_SKINS_IN_TYPE = "skins_in_type"; 
    private final String CGI_SKIN_DETAIL = "skin_detail"; 
    private final String CGI_SKIN_DOWNLOAD = "skin_download"; 
    /**
     * Query parameter names, each written as name=value with the value appended exactly as passed.
     */
    private final String REQUEST_OS_ID = "os_id";
    private final String REQUEST_FROM_INDEX = "from_index";
    private final String REQUEST_NUM = "num";
    private final String REQUEST_GET_NUM = "get_num";
    private final String REQUEST_ORDER_TYPE = "order_type";
    private final String REQUEST_RESOLUTION = "resolution";
    private final String REQUEST_VERSION = "version";
    private final String REQUEST_TYPE_ID = "type_id";
    private final String REQUEST_SKIN_ID = "skin_id";
    private final String REQUEST_SKIN_UIN = "uin";
    private final String REQUEST_SOGOU_ID = "sgid";
    
    /**
     * Each key is used both to read a field from the server's JSON and to store that value in the
     * returned Bundle, so callers read Bundle values under the server's field names.
     */
    public static final String RESPONSE_ERR_CODE = "err_code";
    public static final String RESPONSE_GET_NUM = "get_num";
    public static final String RESPONSE_ORDER_INDEX = "order_index";
    public static final String RESPONSE_SKIN_NUM = "skin_num";
    public static final String RESPONSE_TYPE_PIC = "type_pic";
    public static final String RESPONSE_TYPE_NAME = "type_name";
    public static final String RESPONSE_TYPE_ID = "type_id";
    public static final String RESPONSE_SKIN_LIST = "skin_list";
    public static final String RESPONSE_SKIN_ID = "skin_id";
    public static final String RESPONSE_SKIN_NAME = "skin_name";
    public static final String RESPONSE_FILE_PATH = "file_path";
    public static final String RESPONSE_DOWNLOAD_TIMES = "download_times";
    public static final String RESPONSE_DESC = "desc";
    public static final String RESPONSE_AUTHOR_ID = "author_id";
    public static final String RESPONSE_AUTHOR_NAME = "author_name";
    public static final String RESPONSE_SKIN_SIZE = "skin_size";
    public static final String RESPONSE_SKIN_TYPE = "skin_type";
    public static final String RESPONSE_POINT = "point";
    public static final String RESPONSE_INSERT_TIME = "insert_time";
    public static final String RESPONSE_TYPE_LIST = "type_list";
    public static final String RESPONSE_DOWNLOAD_URL = "download_url";
    public static final String RESPONSE_UIN = "uin";
    
    /**
     * The parsers compare err_code only against ERRCODE_SUCCESS; any other value, known or not, is
     * treated the same way as failure.
     */
    private final int ERRCODE_SUCCESS = 0; 
    private final int ERRCODE_SERVER_ERROR = 101; 
    private final int ERRCODE_INVALID_PARAMS = 102; 
    private final int ERRCODE_DB_ERROR = 103; 
    
    public SkinOnlineProtocol(Context context) {
        mContext = context;
    }
    
    /**
     * Builds the paging URL for the whole catalogue. For example, fromIndex 20, num 10 and
     * resolution "480x800" give
     * all_skin?os_id=2&from_index=20&num=10&resolution=480x800&version=<soft version>. The
     * resolution is inserted unencoded.
     */
    public String buildProtocolAllSkins(int fromIndex, int num, String resolution) {
        String output = null;
        if(mContext != null) {
            try {
                // Read first because the version parameter comes from it; if obtaining it throws,
                // the catch leaves output null.
                ConfigSetting configSetting = ConfigSetting.getInstance(mContext);

                String strOSId = REQUEST_OS_ID + "=" + OS_ID_ANDROID;
                String strFromIndex = "&" + REQUEST_FROM_INDEX + "=" + fromIndex;
                String strNum = "&" + REQUEST_NUM + "=" + num;
                String strResolution = "&" + REQUEST_RESOLUTION + "=" + resolution;
                String strVersion= "&" + REQUEST_VERSION + "=" + configSetting.getSoftVersionNo();
                
                output = SKINONLINE_URL + CGI_ALL_SKIN + "?" + strOSId + strFromIndex + strNum 
                         + strResolution + strVersion;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }
    
    /**
     * Builds skin_download?os_id=2&skin_id=<id>&sgid=<sgid>. The uin argument does not appear in
     * the URL.
     */
    public String buildProtocolSkinDownload(long skinId, long uin) {
        String output = null;
        if (mContext != null) {
            try {
                // Stays empty when there is no current user, so the URL then ends in "sgid=" with
                // no value.
                String strSgid = ""; 

                User user = ConfigSetting.getInstance().getUser();
                if (user != null) {
                    strSgid = user.getSgid();
                }

                String strOSId = REQUEST_OS_ID + "=" + OS_ID_ANDROID;
                String strSkinId = "&" + REQUEST_SKIN_ID + "=" + skinId;
                String strSgid1 = "&" + REQUEST_SOGOU_ID + "=" + strSgid;
                
                output = SKINONLINE_URL + CGI_SKIN_DOWNLOAD + "?" + strOSId + strSkinId + strSgid1;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }
    
    /**
     * Builds skin_detail?os_id=2&skin_id=<id>; for example, skinId 1234 gives
     * skin_detail?os_id=2&skin_id=1234.
     */
    public String buildProtocolSkinsDetail(long skinId) {
        String output = null;
        if(mContext != null) {
            try {
                ConfigSetting.getInstance(mContext);

                String strOSId = REQUEST_OS_ID + "=" + OS_ID_ANDROID;
                String strSkinId = "&" + REQUEST_SKIN_ID + "=" + skinId; 
                
                output = SKINONLINE_URL + CGI_SKIN_DETAIL + "?" + strOSId + strSkinId;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }
    
    /**
     * Uses the same paging parameters as buildProtocolAllSkins but with the skins_in_type CGI,
     * adding type_id last. For example, typeId 5 gives ...&version=<soft version>&type_id=5.
     */
    public String buildProtocolSkinsInType(long typeId, int fromIndex, int num, String resolution) {
        String output = null;
        if(mContext != null) {
            try {
                ConfigSetting configSetting = ConfigSetting.getInstance(mContext);

                String strOSId = REQUEST_OS_ID + "=" + OS_ID_ANDROID;
                String strFromIndex = "&" + REQUEST_FROM_INDEX + "=" + fromIndex;
                String strNum = "&" + REQUEST_NUM + "=" + num;
                String strResolution = "&" + REQUEST_RESOLUTION + "=" + resolution;
                String strVersion= "&" + REQUEST_VERSION + "=" + configSetting.getSoftVersionNo();
                String strTypeId= "&" + REQUEST_TYPE_ID + "=" + typeId;
                
                output = SKINONLINE_URL + CGI_SKINS_IN_TYPE + "?" + strOSId + strFromIndex + strNum 
                         + strResolution + strVersion + strTypeId;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }
    
    /**
     * Builds type_list?os_id=2&resolution=<resolution>&version=<soft version>, with no paging
     * parameters.
     */
    public String buildProtocolTypeList(String resolution) {
        String output = null;
        if(mContext != null) {
            try {
                ConfigSetting configSetting = ConfigSetting.getInstance(mContext);

                String strOSId = REQUEST_OS_ID + "=" + OS_ID_ANDROID;
                String strResolution = "&" + REQUEST_RESOLUTION + "=" + resolution;
                String strVersion= "&" + REQUEST_VERSION + "=" + configSetting.getSoftVersionNo();
                
                output = SKINONLINE_URL + CGI_TYPE_LIST + "?" + strOSId + strResolution + strVersion;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }
    
    /**
     * Expects {"err_code":0,"skin_list":[{...},...]} and returns an ArrayList of Bundles, each
     * holding skin_id (long), skin_name, download_times (int) and file_path.
     */
    public ArrayList parseAllSkins(String input) {
        ArrayList allSkins = null;
        if(input == null || input.trim().length() == 0) {
            return allSkins;
        }
        
        try {
            JSONObject json = new JSONObject(input);
            // A missing or non-integer err_code throws JSONException, which is caught below and
            // yields null.
            int errCode = json.getInt(RESPONSE_ERR_CODE); 
            if(errCode != ERRCODE_SUCCESS) {
                DebugLogger.debug(TAG, "error code:" + errCode + " msg:" + errCode); 
                
                return allSkins;
            }

            // A missing skin_list throws and ends in null; an empty array also returns null rather
            // than an empty list.
            JSONArray jsonArray = json.getJSONArray(RESPONSE_SKIN_LIST);
            if(jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }
            allSkins = new ArrayList();
            final int length = jsonArray.length(); 
            for(int i=0;i<length;i++){
                // Each entry has its own try block, so an entry lacking any of the four fields is
                // skipped and the loop moves on. Because add comes last, a half-filled Bundle
                // never enters the list. If every entry fails, an empty list rather than null is
                // returned.
                try {
                    Bundle item = new Bundle();

                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    
                    long skinId = jsonItem.getLong(RESPONSE_SKIN_ID);
                    item.putLong(RESPONSE_SKIN_ID, skinId);
                    String skinName = jsonItem.getString(RESPONSE_SKIN_NAME);
                    item.putString(RESPONSE_SKIN_NAME, skinName);
                    int downloadTimes = jsonItem.getInt(RESPONSE_DOWNLOAD_TIMES);
                    item.putInt(RESPONSE_DOWNLOAD_TIMES, downloadTimes);
                    String filePath = jsonItem.getString(RESPONSE_FILE_PATH);
                    item.putString(RESPONSE_FILE_PATH, filePath);
                    
                    allSkins.add(item);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return allSkins;
    }
    
    /**
     * Expects a top-level err_code of 0 plus download_url and download_times. It returns a Bundle
     * holding those two values, or null.
     */
    public Bundle parseSkinDownload(String input) {
        Bundle downloadRetBundle = null;
        if(input == null || input.trim().length() == 0) {
            return downloadRetBundle;
        }
        
        try {
            JSONObject json = new JSONObject(input);
            int errCode = json.getInt(RESPONSE_ERR_CODE); 
            if(errCode != ERRCODE_SUCCESS) {
                DebugLogger.debug(TAG, "error code:" + errCode + " msg:" + errCode); 
                
                return downloadRetBundle;
            }

            // Only handed out once every field was read
            Bundle result = new Bundle();
            
            String downloadUrl = json.getString(RESPONSE_DOWNLOAD_URL); 
            result.putString(RESPONSE_DOWNLOAD_URL, downloadUrl);
            int downloadTimes = json.getInt(RESPONSE_DOWNLOAD_TIMES);
            result.putInt(RESPONSE_DOWNLOAD_TIMES, downloadTimes);

            downloadRetBundle = result;
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return downloadRetBundle;
    }
    
    /**
     * Reads eleven top-level fields and stores each with the same type it was read as. skin_id,
     * author_id, skin_size and skin_type are longs; download_times and point are ints; the rest
     * are strings. Callers must therefore use the matching Bundle getter.
     */
    public Bundle parseSkinsDetail(String input) {
        Bundle detail = null;
        if(input == null || input.trim().length() == 0) {
            return detail;
        }
        
        try {
            JSONObject json = new JSONObject(input);
            int errCode = json.getInt(RESPONSE_ERR_CODE); 
            if(errCode != ERRCODE_SUCCESS) {
                DebugLogger.debug(TAG, "error code:" + errCode + " msg:" + errCode); 
                
                return detail;
            }

            // Only handed out once every field was read
            Bundle result = new Bundle();

            long skinId = json.getLong(RESPONSE_SKIN_ID);
            result.putLong(RESPONSE_SKIN_ID, skinId);
            String skinName = json.getString(RESPONSE_SKIN_NAME);
            result.putString(RESPONSE_SKIN_NAME, skinName);
            String desc = json.getString(RESPONSE_DESC);
            result.putString(RESPONSE_DESC, desc);
            // insert_time is kept as the server's string and is not parsed into a time value.
            String insertTime = json.getString(RESPONSE_INSERT_TIME);
            result.putString(RESPONSE_INSERT_TIME, insertTime);
            long authorId = json.getLong(RESPONSE_AUTHOR_ID);
            result.putLong(RESPONSE_AUTHOR_ID, authorId);
            String authorName = json.getString(RESPONSE_AUTHOR_NAME);
            result.putString(RESPONSE_AUTHOR_NAME, authorName);
            int downloadTimes = json.getInt(RESPONSE_DOWNLOAD_TIMES);
            result.putInt(RESPONSE_DOWNLOAD_TIMES, downloadTimes);
            int point = json.getInt(RESPONSE_POINT);
            result.putInt(RESPONSE_POINT, point);
            String filePath = json.getString(RESPONSE_FILE_PATH); 
            result.putString(RESPONSE_FILE_PATH, filePath);
            long fileSize = json.getLong(RESPONSE_SKIN_SIZE); 
            result.putLong(RESPONSE_SKIN_SIZE, fileSize);
            long skinType = json.getLong(RESPONSE_SKIN_TYPE); 
            result.putLong(RESPONSE_SKIN_TYPE, skinType);

            detail = result;
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    
    /**
     * Expects {"err_code":0,"type_list":[...]} and returns Bundles holding type_id (long),
     * type_name, skin_num and order_index (ints) and type_pic.
     */
    public ArrayList parseTypeList(String input) {
        ArrayList typeList = null;
        if(input == null || input.trim().length() == 0) {
            return typeList;
        }
        
        try {
            JSONObject json = new JSONObject(input);
            int errCode = json.getInt(RESPONSE_ERR_CODE); 
            if(errCode != ERRCODE_SUCCESS) {
                DebugLogger.debug(TAG, "error code:" + errCode + " msg:" + errCode); 
                
                return typeList;
            }

            // As in parseAllSkins, a missing type_list throws and ends in null, and an empty one
            // returns null.
            JSONArray jsonArray = json.getJSONArray(RESPONSE_TYPE_LIST);
            if(jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }
            typeList = new ArrayList();
            final int length = jsonArray.length(); 
            // Entries are kept in array order; order_index is only copied and is not used for
            // sorting. An entry missing any of the five fields is skipped by the inner catch.
            for(int i=0;i<length;i++){
                try {
                    Bundle item = new Bundle();

                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    
                    long typeId = jsonItem.getLong(RESPONSE_TYPE_ID);
                    item.putLong(RESPONSE_TYPE_ID, typeId);
                    String typeName = jsonItem.getString(RESPONSE_TYPE_NAME);
                    item.putString(RESPONSE_TYPE_NAME, typeName);
                    int skinNum = jsonItem.getInt(RESPONSE_SKIN_NUM);
                    item.putInt(RESPONSE_SKIN_NUM, skinNum);
                    int orderIndex = jsonItem.getInt(RESPONSE_ORDER_INDEX);
                    item.putInt(RESPONSE_ORDER_INDEX, orderIndex);
                    String typePic = jsonItem.getString(RESPONSE_TYPE_PIC);
                    item.putString(RESPONSE_TYPE_PIC, typePic);
                    
                    typeList.add(item);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return typeList;
    }
}
