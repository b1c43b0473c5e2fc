/*
 * Builds the GET query for the online font list and turns the JSON reply into a list of Bundles,
 * one per font. A caller builds the URL with buildProtocolFonts, fetches it elsewhere, then passes
 * the body text to parseFonts. The two methods share no state besides the Context held at
 * construction, and that Context only gates URL building. The public static key names serve twice:
 * as the JSON field names read from the reply and as the Bundle keys written, so a consumer reads
 * each Bundle with the same constants.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.os.Bundle;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontOnlineProtocol {
	private final String FONTONLINE_URL = "http://config.android.qqpy.evrovan.com/font/get_font_info.php";

    /**
     * These instance constants hold the query parameter names. The parameters of
     * buildProtocolFonts shadow them, so the URL takes its names from this.fromIndex and the like,
     * and its values from the bare names.
     */
    private final String fromIndex = "fromIndex";
    private final String orderType = "orderType";
    private final String fontNum = "fontNum";
    private final String fontType = "fontType";
    private final String version = "version";
    private final String sgid = "sgid";

    /**
     * Each key below is used twice in parseFonts: as the key looked up in a font's JSON object and
     * as the key it is stored under in the Bundle.
     */
    public final static String code = "code";
    public final static String RESPONSE_LIST = "fontInfo";

    public final static String fontUrl = "fontUrl";
	public final static String fontFileName = "fontFileName";
	public final static String fontName = "fontName";
	public final static String fontPreDownloadUrl = "fontPreDownloadUrl";
	public final static String fontSettings = "fontSettings";
	public final static String fontSize = "fontSize";
	public final static String fontParentName = "fontParentName";
	public final static String isContainCh = "isContainCh";
	public final static String isContainEn = "isContainEn";
	public final static String price = "price";
	public final static String twoCode = "twoCode";
	public final static String author = "author";
	public final static String updateTime = "updateTime";
	public final static String contact = "contact";
	public final static String dis = "dis";
	public final static String downloadNum = "downloadNum";
	public final static String type = "type";
	public final static String norSize = "norSize";
	public final static String maxSize = "maxSize";
	public final static String minSize = "minSize";
	public final static String startVersion = "startVersion";
	public final static String endVersion = "endVersion";

    public static final int ERRORCODE_FAIL_PARAMETER = -1;
    public static final int ERRORCODE_FAIL_DATE = -2;
    public static final int ERRORCODE_FAIL_OTHER = -3;
    public static final int ERRORCODE_SUCCESS = 0;

    private Context mContext = null;

    public FontOnlineProtocol(Context context) {
    	mContext = context;
    }

    /**
     * 构造获取字体列表的请求地址
     * @param fromIndex -  获取的起始位置的索引值。索引值为0开始
     * @param orderType - 排序方式
     * @param fontNum - 请求获取的内容的条数
     * @param fontType - 获取的内容类型
     * @param version - 软件版本号
     * @param sgid - 用户sgid
     * @return 请求地址，mContext为空时返回null
     */
    public String buildProtocolFonts(int fromIndex, int orderType, int fontNum, int fontType, int version, String sgid) {
		// url stays null when there is no Context or when encoding throws, and the task treats
		// null as a parameter error.
		String url = null;
		if (mContext != null) {
            try {
				// Only sgid is URL-encoded, as UTF-8, since the other values are ints; a null sgid
				// is appended as the text null. For example, fromIndex 0, orderType 1, fontNum 6
				// and fontType 1 give ?fromIndex=0&orderType=1&fontNum=6&fontType=1 followed by
				// the version and sgid pairs.
				url =  FONTONLINE_URL + "?" +  this.fromIndex + "=" + fromIndex
					 + "&" + this.orderType + "=" + orderType
					 + "&" + this.fontNum + "=" + fontNum
					 + "&" + this.fontType + "=" + fontType
					 + "&" + this.version + "=" + version
					 + "&" + this.sgid + "=" + (sgid == null ? sgid : URLEncoder.encode(sgid, "UTF-8"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return url;
	}
    /**
     * 解析字体列表
     * @param jsonStr
     * @return 字体信息的Bundle列表，解析失败时返回null
     */
    @SuppressWarnings("rawtypes")
	public ArrayList parseFonts(String jsonStr) {
        ArrayList list = null;
        try {
        	// Null or whitespace-only input returns null before any JSON parsing is attempted.
        	if(jsonStr == null || jsonStr.trim().length() == 0){
        		return null;
        	}
            JSONObject obj = new JSONObject(jsonStr);

            // Any code other than 0 leaves list null, so null is returned. A missing code or
            // fontInfo key throws JSONException, which is caught and also yields null.
            int code = obj.getInt("code");
            if (code == 0) {
            	JSONArray array = obj.getJSONArray(RESPONSE_LIST);
                // An empty font array also yields null rather than an empty list.
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    list = new ArrayList();
                    for (int i = 0; i < length; i++) {
                        // Each entry is parsed in its own try, so an entry missing any one field
                        // or holding a wrong type is skipped while the others are kept. If every
                        // entry fails, the result is an empty, non-null list.
                        try {
                        	Bundle item = new Bundle();
                            JSONObject jsonRoom = array.getJSONObject(i);
                            item.putString(fontUrl, jsonRoom.getString(fontUrl));
                            item.putString(fontFileName, jsonRoom.getString(fontFileName));
                            item.putString(fontName, jsonRoom.getString(fontName));
                            item.putString(fontPreDownloadUrl, jsonRoom.getString(fontPreDownloadUrl));
                            item.putString(fontSettings, jsonRoom.getString(fontSettings));
                            item.putInt(fontSize, jsonRoom.getInt(fontSize));
                            item.putString(fontParentName, jsonRoom.getString(fontParentName));
                            item.putInt(isContainCh, jsonRoom.getInt(isContainCh));
                            item.putInt(isContainEn, jsonRoom.getInt(isContainEn));
                            // price is the only fractional field; it is read as a double and
                            // narrowed to float for the Bundle.
                            item.putFloat(price, (float) jsonRoom.getDouble(price));
                            item.putString(twoCode, jsonRoom.getString(twoCode));
                            item.putString(author, jsonRoom.getString(author));
                            item.putString(updateTime, jsonRoom.getString(updateTime));
                            item.putString(contact, jsonRoom.getString(contact));
                            item.putString(dis, jsonRoom.getString(dis));
                            item.putInt(downloadNum, jsonRoom.getInt(downloadNum));
                            item.putInt(type, jsonRoom.getInt(type));
                            item.putInt(norSize, jsonRoom.getInt(norSize));
                            item.putInt(maxSize, jsonRoom.getInt(maxSize));
                            item.putInt(minSize, jsonRoom.getInt(minSize));
                            item.putInt(startVersion, jsonRoom.getInt(startVersion));
                            item.putInt(endVersion, jsonRoom.getInt(endVersion));
                            list.add(item);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
