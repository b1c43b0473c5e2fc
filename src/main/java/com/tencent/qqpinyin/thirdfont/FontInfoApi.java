/*
 * Builds the GET URL that asks the font server for a page of font entries, and turns the JSON
 * reply into a list of Bundles, one per font. The request side appends six query parameters in a
 * fixed order to a constant endpoint. The reply side requires a top-level "code" of 0 and a
 * non-empty "fontInfo" array. A failure of the whole request or reply comes back as null rather
 * than an exception, so callers must treat null as the error signal. FontListTask calls
 * buildFontListUrl first and then passes the downloaded body to parseFontList.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.os.Bundle;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontInfoApi 
{
	private Context context = null;
	
	public FontInfoApi(Context context) {
		this.context = context;
	}
		
	//--------------------------------------------------------------------
	//接口获取请求的地址
	private final String fontInfoUrl = "https://config.fontstore.example/font/get_font_info.php";
		
	
	//--------------------------------------------------------------------
	//服务器端允许传入的Key
	//获取字体列表的起始位置
	private final String fromIndexKey = "fromIndex";
	
	//排序类型
	private final String orderTypeKey = "orderType";
	
	//获取的字体数量
	private final String fontNumKey = "fontNum";
	
	//字体类型
	private final String fontTypeKey = "fontType";
	
	//客户端版本
	private final String versionKey = "version";
	
	//用户sgid
	private final String sgidKey = "sgid";
	
	
	//--------------------------------------------------------------------
	//获取字体列表的地址和请求参数
	/**
	 * 组织获取字体列表的请求地址
	 * @param fromIndex		开始位置
	 * @param orderType		列表排序类型
	 * @param fontNum		请求的字体数量
	 * @param fontType		字体类型
	 * @param version		客户端版本
	 * @param sgid			用户sgid
	 * @return 组织好的请求url
	 */
	public String buildFontListUrl(int fromIndex, int orderType, int fontNum, int fontType, int version, String sgid)
	{
		// The context is not otherwise used here; a null context yields a null URL, the same
		// result as an encoding failure below.
		if (context == null)
		{
			return null;   //传入的相关数据为空，返回空
		}
		else
		{
			try
			{
				String url = fontInfoUrl;
				
				// Integers are appended without escaping, e.g. fromIndex 0, orderType 1 and
				// fontNum 6 give "?fromIndex=0&orderType=1&fontNum=6" so far.
				url = url + "?" + fromIndexKey + "=" + fromIndex;
				url = url + "&" + orderTypeKey + "=" + orderType;
				url = url + "&" + fontNumKey + "=" + fontNum;
				url = url + "&" + fontTypeKey + "=" + fontType;
				url = url + "&" + versionKey + "=" + version;
				// sgid is the only string parameter, so it is the only one passed through
				// URLEncoder with UTF-8; that call declares UnsupportedEncodingException, which
				// the catch below turns into null.
				url = url + "&" + sgidKey + "=" + (sgid == null ? sgid : URLEncoder.encode(sgid, "UTF-8"));
				
				return url;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
		}
		
	}
	
	/**
	 * 解析字体列表
	 * @param fontList		--从网络上获取的字体列表字符串
	 * @return 字体列表，若出错则为空，一个Bundle代表一个字体的信息
	 */
	public ArrayList<Bundle> parseFontList(String fontList)
	{
		// Null, empty or whitespace-only input returns null, the same value as every other failure
		// of the whole reply.
		if (fontList == null || fontList.trim().length() == 0)
		{
			//传入内容为空，返回空
			return null;
		}
		else
		{
			try
			{
				JSONObject topObj = new JSONObject(fontList);
				
				// getInt throws JSONException when "code" is missing or not numeric, and the outer
				// catch then returns null.
				int code = topObj.getInt("code");
				
				// Any nonzero code means the server reported an error, so no entries are read.
				if (code != 0)
				{
					//错误内容
					return null;
				}
				
				JSONArray fontInfoList = (JSONArray) topObj.getJSONArray("fontInfo");
				
				// An empty array is reported as null, exactly like malformed JSON, so callers
				// cannot tell "no fonts" from a bad reply.
				if (fontInfoList == null || fontInfoList.length() <= 0)
				{
					return null;   //空的列表等同于内容解析出错
				}
				else
				{
					ArrayList<Bundle> temp = new ArrayList<Bundle>();
					
					// Each entry has its own try, so an entry missing any of the keys below makes
					// getString or getInt throw and only that entry is skipped; if every entry
					// fails, an empty list is returned, not null.
					for (int i = 0; i < fontInfoList.length(); i++)
					{
						try
						{
							Bundle item = new Bundle();
							
							JSONObject obj = fontInfoList.getJSONObject(i);
							item.putString("fontUrl", obj.getString("fontUrl"));
							item.putString("fontFileName", obj.getString("fontFileName"));
							item.putString("fontName", obj.getString("fontName"));
							item.putString("fontPreDownloadUrl", obj.getString("fontPreDownloadUrl"));
							item.putString("fontSettings", obj.getString("fontSettings"));
							item.putInt("fontSize", obj.getInt("fontSize"));
							item.putString("fontParentName", obj.getString("fontParentName"));
							item.putInt("isContainCh", obj.getInt("isContainCh"));
							item.putInt("isContainEn", obj.getInt("isContainEn"));
							// The price is read as a double and narrowed to float for the Bundle.
							item.putFloat("price", (float)obj.getDouble("price"));
							item.putString("twoCode", obj.getString("twoCode"));
							item.putString("author", obj.getString("author"));
							item.putString("updateTime", obj.getString("updateTime"));
							item.putString("contact", obj.getString("contact"));
							item.putString("dis", obj.getString("dis"));
							item.putInt("downloadNum", obj.getInt("downloadNum"));
							item.putInt("type", obj.getInt("type"));
							item.putInt("norSize", obj.getInt("norSize"));
							item.putInt("maxSize", obj.getInt("maxSize"));
							item.putInt("minSize", obj.getInt("minSize"));
							item.putInt("startVersion", obj.getInt("startVersion"));
							item.putInt("endVersion", obj.getInt("endVersion"));
							
							temp.add(item);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							continue;   //跳过异常的项
						}
					}
					
					// The list keeps the server's order, minus skipped entries.
					return temp;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}
}
