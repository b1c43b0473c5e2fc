/*
 * Builds request URLs for the online exp list, ad list and package detail, turns the JSON replies
 * into Bundles or an ExpInfo, and maps remote image URLs to local file paths. ExpOnlineTask calls
 * one build method for its option, fetches that URL and passes the body to the matching parser.
 * Each parser returns null when the body is empty, its code is not 0 or the expected payload is
 * missing. The static path helpers read mContext, which only the constructor sets, so an instance
 * must exist before they run. Both helpers build paths inside a package-id folder under the
 * QSDCard image directory and reject any path that resolves outside it.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpOnlineProtocol {
    
    /**
     * The reply is JSON whose serverTime string ExpOnlineTask reads. buildProtocolServerTime
     * returns this URL unchanged, with no query string.
     */
    private final String EXP_SERVER_TIME_URL = "http://config.example/QQinput/android/exp/exp_last";

    // 广告
    private final String EXP_AD_URL = "http://config.example/files/exp_ads.json";
    
    // 列表
    private final String EXP_ONLINE_LIST_URL = "http://config.example/QQinput/android/exp/exp_list";
    
    // 详情
    private final String EXP_ONLINE_EXPINFO_URL = "http://config.example/QQinput/android/exp/exp_detail";
    
    /**
     * These are the query parameter names for buildProtocolOnlineList, which always asks for 200
     * entries starting at index 0.
     */
    private final String fromIndex  = "fromIndex";
    private final String expNum  = "expNum";
    
    // 版本
    private final String version = "version";
    
    // 广告列表中
    // 包ID
    public static final String expPkgId  =  "expPkgId";
    // 广告图片链接
    public static final String adsPicUrl =  "adsPicUrl";
    // 广告类型
    public static final String adsType   =  "adsType";
    // 广告跳转链接
    public static final String adsActUrl =  "adsActUrl";
    
    /**
     * These are optional share fields of an ad item. parseExpsAd reads them with optString, so an
     * item that lacks them is still kept.
     */
    public static final String adsActShareUrl     =  "adsActShareUrl";
    public static final String adsActSharePic     =  "adsActSharePic";
    public static final String adsActShareTitle   =  "adsActShareTitle";
    public static final String adsActShareSummary =  "adsActShareSummary";
    
    // 返回码 code
    public static final String code         =  "code";
    
    // 成功后对应此值
    public static final int ERRORCODE_SUCCESS       =   0;
    
    // 参数出错
    public static final int ERRORCODE_FAIL_PARAMETER       =     -1;
    
    // 数据出错
    public static final int ERRORCODE_FAIL_DATE       =     -2;
    
    // 其他错误
    public static final int ERRORCODE_FAIL_OTHER       =     -3;
    
    /**
     * In a list reply this key holds the item array, and in a detail reply the same key holds a
     * single object.
     */
    public static final String RESPONSE_LIST = "expList";
    
    public static final String RESPONSE_AD_LIST = "adslist";
    
    // 列表中
    // 图标链接
    public static final String  expIconUrl           =  "expIconUrl";
    // 名称
    public static final String  expName              =  "expName";
    // 是否为新
    public static final String  expIsNew             =  "expIsNew";
    // 包大小
    public static final String  expSize              =  "expSize";
    // 下载次数
    public static final String  expDownloadTime      =  "expDownloadTime";
    
    /**
     * This is an optional integer. Both parsers store it only when the key is present, so readers
     * must not assume it is set.
     */
    public static final String  qqPkgId              =  "qqPkgId";
    
    // 详情中
    public static final String  expLongDis           =  "expLongDis";
    /**
     * These are detail-only keys. parseExpsInfo requires the long description, zip URL, gif flag,
     * author and producer, and if any one is missing it returns null.
     */
    public static final String  expShortDis          =  "expShortDis";
    public static final String  expZipUrl            =  "expZipUrl";
    public static final String  expIsGif             =  "expIsGif";
    public static final String  expAuthor            =  "expAuthor";
    public static final String  expProducer          =  "expProducer";
    public static final String  expPicArrayStr       =  "expPicArrayStr";
    
    /**
     * The context is static and each constructor call overwrites it, so the static path helpers
     * use whichever context was passed in last.
     */
    private static Context mContext = null;
    
    public ExpOnlineProtocol(Context context){
        mContext = context;
    }
    
    /**
     * 获取服务器时间
     * @return 协议
     */
    public String buildProtocolServerTime() {
        return EXP_SERVER_TIME_URL;
    }
    
    /**
     * 获取广告列表信息协议
     * @return 协议
     */
    public String buildProtocolAd() {
        return EXP_AD_URL;
    }
    
    /**
     * 获取列表信息协议
     * @return 协议
     */
    public String buildProtocolOnlineList() {
        // The result is the list URL followed by ?fromIndex=0&expNum=200&version= and the software
        // version number. If reading the version throws, the method returns null, and
        // ExpOnlineTask reports that as ERRORCODE_FAIL_PARAMETER.
        String expList = null;
        try {
            String fromIndex_value = "?" + fromIndex + "=" + 0;
            String expNum_value = "&" + expNum + "=" + 200;

            // 版本
            String version_value = "&" + version + "=" + ConfigSetting.getInstance().getSoftVersionNo();
            
          expList = EXP_ONLINE_LIST_URL + fromIndex_value + expNum_value + version_value;
        } catch (Exception e) {
            e.printStackTrace();
            expList = null;
        }
        return expList;
    }

    /**
     * 获取详情信息协议
     * 
     * @return 协议
     */
    public String buildProtocolExpInfo(String expPkgId) {
        String expList = null;
        try {
            // The id is appended as given. A null id becomes the text null through string
            // concatenation, so the method still returns a URL for it.
            String expPkgId_value = "?id=" + expPkgId;
             expList = EXP_ONLINE_EXPINFO_URL + expPkgId_value;
        } catch (Exception e) {
            e.printStackTrace();
            expList = null;
        }
        return expList;
    }

    /**
     * 解析列表
     */
    public ArrayList parseExps(String sinput) {
        if (sinput == null || sinput.trim().length() == 0){
            return null;
        }
        
        ArrayList expsList = null;

        try {
            JSONObject jsonObject = new JSONObject(sinput);
            if (jsonObject != null){
                // A missing code key throws and, through the outer catch, also ends in null. Any
                // nonzero code returns null at once.
                int resultCode = jsonObject.getInt(code);
                if (resultCode != 0){
                    return null;
                }
                // getJSONArray throws when the key is absent or is not an array, which leaves
                // expsList null. An empty array also gives null, so callers cannot tell an empty
                // list from a failure.
                JSONArray expJSONObject = jsonObject.getJSONArray(RESPONSE_LIST);
                if (expJSONObject != null && expJSONObject.length() > 0) {
                    expsList = new ArrayList();
                    
                    for(int i = 0; i < expJSONObject.length(); i++){
                        // Each item has its own try, so an item missing any required field is
                        // dropped while the others are kept. Example: two items, the second
                        // lacking expName, give a list with one Bundle.
                        try {
                            Bundle bundle = new Bundle();
                            JSONObject obj = expJSONObject.getJSONObject(i);
                            bundle.putString(expPkgId, obj.getString(expPkgId));
                            bundle.putString(expIconUrl, obj.getString(expIconUrl));
                            bundle.putString(expName, obj.getString(expName));
                            bundle.putInt(expIsNew, obj.getInt(expIsNew));
                            bundle.putInt(expSize, obj.getInt(expSize));
                            bundle.putString(expDownloadTime, obj.getString(expDownloadTime));
                            
                            if (obj.has(qqPkgId)){
                                bundle.putInt(qqPkgId, obj.getInt(qqPkgId));
                            }
                            
                            expsList.add(bundle);
                        } catch (Exception e) {
                        	e.printStackTrace();
				        }
                        
                    }
                }
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        // Any failure before the loop gives null, but if every item fails, an empty non-null list
        // is returned.
        return expsList;
    }
    
    /**
     * 解析广告列表
     * @param sinput
     * @return
     */
    public ArrayList parseExpsAd(String sinput) {
        if (sinput == null || sinput.trim().length() == 0){
            return null;
        }
        
        ArrayList expsList = null;

        try {
            JSONObject jsonObject = new JSONObject(sinput);
            if (jsonObject != null){
                int resultCode = jsonObject.getInt(code);
                if (resultCode != 0){
                    return null;
                }
                JSONArray expJSONObject = jsonObject.getJSONArray(RESPONSE_AD_LIST);
                if (expJSONObject != null && expJSONObject.length() > 0) {
                    expsList = new ArrayList();
                    
                    for(int i = 0; i < expJSONObject.length(); i++){
                        try {
                            Bundle bundle = new Bundle();
                            JSONObject obj = expJSONObject.getJSONObject(i);
                            // expPkgId and adsPicUrl are required: getString throws when either is
                            // absent, and the item is skipped. The remaining keys use optString
                            // and never cause an item to be dropped.
                            bundle.putString(expPkgId, obj.getString(expPkgId));
                            bundle.putString(adsPicUrl, obj.getString(adsPicUrl));
                            bundle.putString(adsType, obj.optString(adsType));
                            bundle.putString(adsActUrl, obj.optString(adsActUrl));
                            
                            bundle.putString(adsActShareUrl, obj.optString(adsActShareUrl));
                            bundle.putString(adsActSharePic, obj.optString(adsActSharePic));
                            bundle.putString(adsActShareTitle, obj.optString(adsActShareTitle));
                            bundle.putString(adsActShareSummary, obj.optString(adsActShareSummary));
                            
                            expsList.add(bundle);
                        } catch (Exception e) {
                        	e.printStackTrace();
				        }
                        
                    }
                }
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        return expsList;
    }

    /**
     * 解析详情信息
     * @param sinput
     * @return
     */
    public ExpInfo parseExpsInfo(String sinput) {
        if (sinput == null || sinput.trim().length() == 0){
            return null;
        }
        
        ExpInfo expsInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(sinput);
            if (jsonObject != null){
                int resultCode = jsonObject.getInt(code);
                if (resultCode != 0){
                    return null;
                }
                // The detail object sits under the same expList key as the list does.
                // optJSONObject yields null when the key is absent or holds an array, and the
                // method then returns null.
                JSONObject expJSONObject = jsonObject.optJSONObject(RESPONSE_LIST);
                if (expJSONObject != null) {
                    ExpInfo info = new ExpInfo();
                    info.expPkgId = expJSONObject.getString(expPkgId);
                    info.iconUrl2 = expJSONObject.getString(expIconUrl);
                    info.expName = expJSONObject.getString(expName);
                    // Any nonzero integer counts as true. A missing or non-integer value throws,
                    // and the whole result becomes null.
                    info.isNew = (expJSONObject.getInt(expIsNew) == 0 ? false : true);
                    info.expSize = expJSONObject.getInt(expSize);
                    info.downloadTime = expJSONObject.getString(expDownloadTime);
                    
                    info.longDesc = expJSONObject.getString(expLongDis);
                    info.zipUrl = expJSONObject.getString(expZipUrl);
                    info.isGif= (expJSONObject.getInt(expIsGif) == 0 ? false : true);
                    info.author = expJSONObject.getString(expAuthor);
                    info.producer = expJSONObject.getString(expProducer);
                    // This keeps the raw JSON array text, which getItemFilePath later parses and
                    // rewrites into local paths.
                    info.picList = expJSONObject.getString("picList");
                    if (expJSONObject.has(qqPkgId)){
                        info.qqPkgId = expJSONObject.getInt(qqPkgId);
                    }
                    // 全部字段解析成功后才返回
                    expsInfo = info;
                }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        return expsInfo;
    }
    
    /**
     * The path joins the image directory, the package id and the last path segment of the icon
     * URL, keeping that segment's leading slash. Example: package id p and an icon URL ending in
     * /img/a.png give <imgDir>/p/a.png, while a URL with no slash gives just <imgDir>/p. The
     * method returns an empty string when the result resolves outside the image directory, for
     * example when the package id contains ../.
     */
    public static String getIconFilePath(ExpInfo info){
        String filePath = "";
        
                String expPkgId = info.expPkgId;
                String expIconUrl = info.iconUrl2;
                
                String imgDir = QSDCard.getPath() + mContext.getResources().getString(R.string.qqpy_exp_img_dir);
                filePath = imgDir + "/" + expPkgId;
                if (expIconUrl.lastIndexOf("/") != -1){
                    filePath += expIconUrl.substring(expIconUrl.lastIndexOf("/"));
                }
                if (!isInsideDir(imgDir, filePath)){
                    return "";
                }

        return filePath;
    }

    /**
     * Both paths are made canonical first, so .. segments and symbolic links are resolved before
     * the target is tested for the base-plus-separator prefix. Example: base /sd/img rejects
     * target /sd/img2/a, because /sd/img/ is not a prefix of it. The base directory itself is also
     * rejected, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * The method rewrites every expPicGifUrl and expPicUrl in the picList JSON to
     * <imgDir>/<package id> plus the last URL segment, then returns the array as text. Example:
     * for package p, an expPicUrl ending in /x/1.png becomes <imgDir>/p/1.png. It returns null
     * when the package folder resolves outside the image directory, when picList is null or empty,
     * or when picList does not parse as an array.
     */
    public static String getItemFilePath(ExpInfo info){
        String imgDir = QSDCard.getPath() + mContext.getResources().getString(R.string.qqpy_exp_img_dir);
        String filePath = imgDir + "/" + info.expPkgId;
        if (!isInsideDir(imgDir, filePath)){
            return null;
        }
        JSONArray expJSONArray = null;
        if (info.picList != null && info.picList.length() > 0){
            String expPicGifUrl ;
            String expPicUrl ;
            
            try {
                JSONObject obj = null;
                expJSONArray = new JSONArray(info.picList);
                // The array is already parsed, so a JSONException inside the loop stops it but
                // still returns the items rewritten so far.
                for(int i = 0; i < expJSONArray.length(); i++){
                    // gif
                    obj = expJSONArray.optJSONObject(i);
                    expPicGifUrl = obj.getString("expPicGifUrl");
                    // A value without any slash is left unchanged.
                    if (expPicGifUrl.lastIndexOf("/") != -1){
                        expPicGifUrl = filePath + expPicGifUrl.substring(expPicGifUrl.lastIndexOf("/"));
                    }
                    obj.put("expPicGifUrl", expPicGifUrl);
                    
                    // png
                    expPicUrl = obj.getString("expPicUrl");
                    if (expPicUrl.lastIndexOf("/") != -1){
                        expPicUrl = filePath + expPicUrl.substring(expPicUrl.lastIndexOf("/"));
                    }
                    obj.put("expPicUrl", expPicUrl);
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            }
        }

        if (expJSONArray != null){
            return expJSONArray.toString();
        }
        return null;
    }
}
