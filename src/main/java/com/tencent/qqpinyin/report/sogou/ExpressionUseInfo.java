/*
 * Reports how often expressions, emoji and yan entries were used, taking the counts from three
 * logger singletons. dataReportInfo calls getPostData, which turns the three maps into one JSON
 * object, URL-encodes it and appends it to the device fields built by getParams. The resulting
 * bytes are encoded together with a fixed pingback URL and sent by post. After a 200 response, or
 * after any exception, all three loggers are cleared.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;

import com.tencent.qqpinyin.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionUseInfo {
	/**
	 * Context used by getParams to read the version-code string resource and to query device and
	 * screen values.
	 */
	private Context mContext;

	public ExpressionUseInfo(Context context) {
		mContext = context;
	}

	/**
	 * Keys run from a to u in a fixed order, and every pair after the first is preceded by '&';
	 * any exception thrown by a DeviceInfoReporter call reaches getPostData's catch.
	 */
	private String getParams()
	{
		DeviceInfoReporter setting = DeviceInfoReporter.getInstance(mContext);
		StringBuilder sbParam = new StringBuilder();
		sbParam.append("a=").append(DeviceInfoReporter.getPlatformType());
		sbParam.append("&").append("b=").append("QQInput");
		sbParam.append("&").append("c=").append(setting.getVersionName());
		sbParam.append("&").append("d=").append(mContext.getString(R.string.app_version_code));
		sbParam.append("&").append("e=").append("Android");
		sbParam.append("&").append("f=").append(DeviceInfoReporter.getSdkVersionString());
		sbParam.append("&").append("g=").append("zh_CN");
		sbParam.append("&").append("h=").append(DeviceInfoReporter.getScreenResolution(mContext));
		sbParam.append("&").append("i=").append(DeviceInfoReporter.getDeviceModel());
		sbParam.append("&").append("j=").append(setting.getChannel());
		sbParam.append("&").append("k=").append(setting.getDeviceId());
		sbParam.append("&").append("l=").append(setting.getSubscriberId());
		sbParam.append("&").append("m=").append("460");
		sbParam.append("&").append("n=").append("00");
		sbParam.append("&").append("o=").append(setting.getFirstInstallChannel());
		sbParam.append("&").append("p=").append(setting.getActiveNetworkType());
		sbParam.append("&").append("q=").append(setting.getNetworkName());
		sbParam.append("&").append("r=").append(setting.getAndroidId());
		sbParam.append("&").append("s=").append(setting.getMacAddress());
	    // Scaled down by 1024 twice, so 3221225472 is sent as 3072.
	    sbParam.append("&").append("t=").append(DeviceInfoReporter.getAvailableStorage()/1024/1024);
		sbParam.append("&").append("u=").append(DeviceInfoReporter.getScreenDensity(mContext));
		
		return sbParam.toString();
	}
	
	/**
	 * Returns null when all three maps are empty, when building the JSON fails, when getParams
	 * throws or when the encoding is unsupported; otherwise it returns the parameter string's
	 * bytes in the platform default charset.
	 */
	private byte[] getPostData()
	{
		Map map = ExpressionLogger.getInstance().getMap();
		Map mapEmoji = EmojiLogger.getInstance().getMap();
		Map mapYan = YanLogger.getInstance().getMap();
		// A total of zero means there is nothing to report; the null return makes dataReportInfo
		// stop before posting, so no logger is cleared.
		int size = (map.size() + mapEmoji.size() + mapYan.size());
		if(size == 0)
			return null;
		
		JSONObject jsonRoot = new JSONObject();
		JSONArray jsonArrexpression = new JSONArray(); 
		JSONArray jsonArremoji = new JSONArray(); 
		JSONArray jsonArryan = new JSONArray();
		try{
			Iterator itr = map.entrySet().iterator();
			// i is the next array index and the count of entries written; a key is added only when
			// i > 0. For example, 2 expressions, no emoji and 1 yan give {"exp":[two
			// items],"yan":[one item]}.
			int i = 0;
			while(itr.hasNext())
			{
				Entry entry = (Entry) itr.next();
				JSONObject json = new JSONObject();
				// All three maps are read as ExpressionLoggerItem values; any other value type
				// throws ClassCastException, which dataReportInfo's catch handles by clearing the
				// loggers.
				ExpressionLoggerItem item = (ExpressionLoggerItem) entry.getValue();
				json.put("id", item.id);
				json.put("name", item.name);
				json.put("count", item.count);
				jsonArrexpression.put(i, json);
				i++;
			}
			
			if(i > 0){
				jsonRoot.put("exp", jsonArrexpression);
			}
			// The index is reset so that each array starts at position 0.
			i = 0;
			itr = mapEmoji.entrySet().iterator();
			while(itr.hasNext())
			{
				Entry entry = (Entry) itr.next();
				JSONObject json = new JSONObject();
				ExpressionLoggerItem item = (ExpressionLoggerItem) entry.getValue();
				json.put("id", item.id);
				json.put("name", item.name);
				json.put("count", item.count);
				jsonArremoji.put(i, json);
				i++;
			}
			if(i > 0){
				jsonRoot.put("emoji", jsonArremoji);
			}
			i = 0;
			itr = mapYan.entrySet().iterator();
			while(itr.hasNext())
			{
				Entry entry = (Entry) itr.next();
				JSONObject json = new JSONObject();
				ExpressionLoggerItem item = (ExpressionLoggerItem) entry.getValue();
				json.put("id", item.id);
				json.put("name", item.name);
				json.put("count", item.count);
				jsonArryan.put(i, json);
				i++;
			}
			if(i > 0){
				jsonRoot.put("yan", jsonArryan);
			}
		}catch(JSONException e) {
			e.printStackTrace();  
			return null;
		}	

		String param = null; 
		try{
			param = getParams();
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			// Encoding the whole JSON text as UTF-8 keeps its quotes, braces and commas inside the
			// single expression value of the form.
			param = param + "&expression=" + URLEncoder.encode(jsonRoot.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return (param.getBytes());
	}
	
	/**
	 * Sends params as a form-encoded POST body and returns the response text only for status 200;
	 * any other status, or any exception, gives null.
	 */
	private String post(String url, String params)
	{
		String result = null;
		try
		{
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			StringEntity reqEntity = new StringEntity(params);
			reqEntity.setContentType("application/x-www-form-urlencoded");
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				InputStream instreams = response.getEntity().getContent();
				StringBuilder sb = new StringBuilder();
				byte[] buffer = new byte[1024];
				int len = 0;
				// read returns -1 at the end of the stream, and the loop also stops on a read of
				// 0.
				while ((len = instreams.read(buffer)) > 0)
				{
					sb.append(new String(buffer, 0, len));
				}
				result = sb.toString(); 
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	public void dataReportInfo(){
		String sUrl = "http://get.report.example/q";
		String sNonEncryptionUrl = "http://pingback.report.example/pingback.gif";
		String sKey = "";
		
		try	{
		
			byte[] sParam = null;
			sParam = getPostData();
			if(sParam == null){
				return;
			}
			// The encoded result, not the raw parameters, becomes the POST body sent to sUrl.
			String sEncryptionUrl = new SogouUrlEncrypt().encode(sNonEncryptionUrl,sKey, sParam);
			// A non-null result means status 200 was received. On a null result the counts are
			// kept, so the next call sends them again together with newer ones.
			if (post(sUrl, sEncryptionUrl) != null)
			{
				ExpressionLogger.getInstance().clear();
				// ExpressionLogger is re-initialised after clearing; the other two loggers are
				// only cleared.
				ExpressionLogger.getInstance().init();
				EmojiLogger.getInstance().clear();
				YanLogger.getInstance().clear();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			ExpressionLogger.getInstance().clear();
			ExpressionLogger.getInstance().init();
			EmojiLogger.getInstance().clear();
			YanLogger.getInstance().clear();
		}
		catch (NoClassDefFoundError e2){
			e2.printStackTrace();
			ExpressionLogger.getInstance().clear();
			ExpressionLogger.getInstance().init();
			EmojiLogger.getInstance().clear();
			YanLogger.getInstance().clear();
		}
	}
}
