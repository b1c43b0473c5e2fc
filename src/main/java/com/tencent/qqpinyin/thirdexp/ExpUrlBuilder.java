/*
 * Builds the expression server URLs and turns their JSON replies into ExpInfo objects. The
 * instance methods build the latest-check, detail and list URLs, plus local pack paths, using a
 * static application context that each constructor call sets. The static parsers share
 * parseExpInfo for a single pack object. ExpFetchTask and ExpRepository request these URLs and
 * feed the bodies back to parseExpList or parseExpDetail, while requestAds sends its own request
 * through RequestManager.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情url
 */
public class ExpUrlBuilder {

    private final String keyFromIndex = "fromIndex";
    private final String keyExpNum = "expNum";
    private final String keyVersion = "version";

    /**
     * Static and set to the application context by every constructor call; only the instance
     * methods read it.
     */
    private static Context appContext = null;

    public ExpUrlBuilder(Context context) {
        appContext = context.getApplicationContext();
    }
    
    /**
     * A fixed URL with no parameters; ExpFetchTask type 1 reads serverTime from its reply.
     */
    public String getLastExpUrl(){
    	String url = null;
    	try {
    		StringBuilder builder = new StringBuilder();
			builder.append("https://config.imeapp.example/ImeApp/android/exp/exp_last");
			url = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return url;
    }
    
    /**
     * The query is built from the current user, and the given parser serves as the callback;
     * unlike requestDetail, no tag check is made before adding.
     */
    public static void requestAds(final Context context,JsonDataParser<ExpAdsData> handler){
    	User user = UserManager.getInstance().getCurrentUser();
        final String query = ConfigApiClient.getInstance().buildQuery(context, user, (List) null);
        
        Request<ExpAdsData> request = new Request<ExpAdsData>(context, "https://config.imeapp.example/ImeApp/android/exp/exp_ads?q=" + query);
        request.setCallback(handler);
        RequestManager.getInstance().addRequest(request);
    }
    
    /**
     * The id is appended without URL encoding, together with the app version name; e.g. id p1
     * gives ...exp_detail?id=p1&version=<name>.
     */
    public String getDetailUrl(String id){
    	String url = null;
    	try {
    		StringBuilder builder = new StringBuilder();
			builder.append("https://config.imeapp.example/ImeApp/android/exp/exp_detail");
			builder.append("?id=").append(id);
			builder.append("&version=").append(AppVersionUtil.getVersionName(appContext));
			url = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return url;
    }
    
    /**
     * Always asks for entries from index 0 with expNum 200, plus the app version name.
     */
    public String getListUrl(){
    	String url = null;
    	try {
    		StringBuilder builder = new StringBuilder();
			builder.append("https://config.imeapp.example/ImeApp/android/exp/exp_list_1805");
			builder.append("?").append(keyFromIndex).append("=").append(0);
			builder.append("&").append(keyExpNum).append("=").append(200);
			builder.append("&").append(keyVersion).append("=").append(AppVersionUtil.getVersionName(appContext));
			url = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return url;
    }
    
    /**
     * Returns null for blank input or when code is not 0 (a missing code reads as -1), an empty
     * list when expList is absent or empty, and otherwise the parsed entries.
     */
    public static ArrayList<ExpInfo> parseExpList(String result){
    	if(result == null || result.trim().length() == 0) {
    		return null;
    	}
    	ArrayList<ExpInfo> expInfos = new ArrayList<ExpInfo>();
    	try {
		    JSONObject reportObj = null;
            reportObj = new JSONObject(result);
            int code = reportObj.optInt("code",-1);
            if(code != 0) {
                return null;
            }     
            JSONArray array = reportObj.optJSONArray("expList");
            if(array == null || array.length() <= 0) {
                return expInfos;
            }
            JSONObject objJson = null;
            int size = array.length();
            ExpInfo info = null;
            for (int i = 0; i < size; i++) {
                objJson = array.optJSONObject(i);
                info = parseExpInfo(objJson);
                if(info != null) {
                    if (info.expType == 2 && Build.VERSION.SDK_INT < 14) {
                        // APK类型的表情只在 API 14 及以上展示
                    } else {
                        expInfos.add(info);
                    }
                }
            }
            
		} catch (JSONException e) {
			   e.printStackTrace();
		} catch (Exception e) {
			   e.printStackTrace();
		}
		// A body that is not valid JSON ends in a catch and returns the empty list created above,
		// not null.
		return expInfos;
    }
    
    /**
     * Unlike the list reply, here expList holds a single object. getInt throws when code is
     * missing, and the catch turns that into null, just as a nonzero code gives null.
     */
    public static ExpInfo parseExpDetail(String result){
    	if(TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim()) ){
    		return null;
    	}
    	try {
			JSONObject resultObj = new JSONObject(result);
			int code = resultObj.getInt("code");
			if(code != 0){
				return null;
			}
			JSONObject obj = resultObj.optJSONObject("expList");
			ExpInfo expinfo = parseExpInfo(obj);
			return expinfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * 解析单个表情数据
     * @param obj
     * @return 
     */
    private static ExpInfo parseExpInfo(JSONObject obj){
        // optString and optInt fill absent keys with empty strings and 0, so a missing flag such
        // as expIsNew reads as false; only a null obj or a caught exception yields null.
        ExpInfo info = null;
        if (obj != null) {
            try {
                info = new ExpInfo();
                info.expPkgId = obj.optString("expPkgId");
                info.iconUrl2 = obj.optString("expIconUrl");
                info.expName =  obj.optString("expName");
                info.isNew = (obj.optInt("expIsNew") == 1);
                info.expSize = obj.optInt("expSize");
                info.downloadTime =  obj.optString("expDownloadTime");
                info.longDesc =  obj.optString("expLongDis");
                info.zipUrl = obj.optString("expZipUrl");
                info.isGif = obj.optInt("expIsGif") == 1;
                info.author = obj.optString("expAuthor");
                info.producer = obj.optString("expProducer");        
                info.picList = obj.optString("picList"); 
                info.qqPkgId = obj.optInt("qqPkgId"); 
                info.expType = obj.optInt("expType"); 
                info.apkPackageVersion = obj.optString("apkPackageVersion"); 
                info.apkPackageName = obj.optString("apkPackageName"); 
                info.apkDownloadUrl = obj.optString("apkDownloadUrl"); 
                if (2 == info.expType) { // APK类型时，压缩包地址改用apk配置地址
                    info.zipUrl = obj.optString("apkConfigUrl");
                    info.apkSize = obj.optInt("expSize");
                    info.expSize = 0;
                }
                info.sendType = obj.optInt("isOneKeySend");
                info.isVip = (obj.optInt("isVIP") == 1);
                info.needLogin = (obj.optInt("isNeedLogin") == 1);
                info.extraInfo1 = obj.optString("category");
                info.extraInfo2 = obj.optString("extras");
                info.downloadType = obj.optInt("downloadType");
                // iconUrl and iconUrl2 both come from expIconUrl.
                info.iconUrl = obj.optString("expIconUrl");
                info.isShare = (obj.optInt("expIsShare") == 1);
                info.shareTitle = obj.optString("expShareTitle");
                info.shareText = obj.optString("expShareText");
                info.sharePic = obj.optString("expSharePic");
                info.shareUrl = obj.optString("expShareUrl");
            } catch (Exception e) {
               info = null;
               e.printStackTrace();
            }
        }       
        return info;
    }
    
    
    /**
     * Creates the pack folder under the external root if needed and returns the icon's path inside
     * it. Example: id p1 and icon .../x/icon.png give <root><exp path>/p1/icon.png; when the icon
     * URL has no slash, the folder path itself is returned.
     */
    public String getExpDir(ExpInfo info){
    	String path =StorageUtil.getExternalRoot() +
    	appContext.getResources().getString(R.string.sdcard_exp_path) + "/"+info.expPkgId;
    	File file = new File(path);
    	
    	if(!file.exists()){
    	    file.mkdirs();
    	}
    	if(!TextUtils.isEmpty(info.iconUrl2) && info.iconUrl2.lastIndexOf("/") != -1){
    		path = path + info.iconUrl2.substring(info.iconUrl2.lastIndexOf("/"));
    	}
    	return path;
    }
    
    /**
     * Rewrites both picture URLs of each picList entry to files in the pack folder, keeping only
     * the part from the last slash onward. Returns null when picList is null, empty or not a JSON
     * array; a missing key ends the loop in the catch, and the array is returned with the entries
     * rewritten up to that point.
     */
    public String localizePicUrls(ExpInfo expinfo) {
    	String path =StorageUtil.getExternalRoot() +
    	appContext.getResources().getString(R.string.sdcard_exp_path) + "/"+expinfo.expPkgId;
    	JSONArray jsonArray = null;
    	if( (expinfo.picList != null) && (expinfo.picList.length() > 0)){
    		try{
    			jsonArray = new JSONArray(expinfo.picList);
    			for(int i=0;i<jsonArray.length();i++) {
    				JSONObject jsonObj = jsonArray.optJSONObject(i);
    				
    				// 更改gif
    				String url = jsonObj.getString("expPicGifUrl");
    				if(url.lastIndexOf("/") != -1){
    					url = path + url.substring(url.lastIndexOf("/"));
    				}
    				jsonObj.put("expPicGifUrl", url);
    				
    				url = jsonObj.getString("expPicUrl");
    				if(url.lastIndexOf("/") != -1){
    					url = path + url.substring(url.lastIndexOf("/"));
    				}
    				jsonObj.put("expPicUrl", url);
    			}
    		}
    		catch(JSONException ex) {
    			ex.printStackTrace();
    		}
    	}
    	
    	return jsonArray != null ? jsonArray.toString() : null;
    }
   
}
