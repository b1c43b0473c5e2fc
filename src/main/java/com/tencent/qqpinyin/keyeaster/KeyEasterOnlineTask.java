/*
 * Background job that asks the update service for newer easter data and stores it locally. run
 * builds a GET URL from the software version and the stored easter version and executes it with
 * 20-second timeouts. parseResponse then reads the JSON reply; when status is 0 and msg is "ok",
 * downloadFile writes a non-empty data string as the local XML and saves its version. The
 * resulting code is put in message.what and passed to dispatchMessage; KeyEasterManager's handler
 * acts on LATEST_VERSION and SUCCESS_DOWNLOAD.
 */
package com.tencent.qqpinyin.keyeaster;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.util.QFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyEasterOnlineTask extends BaseTask {

	
	// 返回的状态码
	public static final int ERRORCODE_SUCCESS = 0; // 成功
	public static final int ERRORCODE_FAIL_PARAMETER = -1; // 参数错误
	public static final int ERRORCODE_FAIL_DATE = -2; // 日期错误
	public static final int ERRORCODE_FAIL_DOWNLOAD = -4; // 下载失败
	public static final int ERRORCODE_FAIL_OTHER = -7; // 其他错误
	/**
	 * Returned when the reply carries an empty data string.
	 */
	public static final int LATEST_VERSION = -6; // 已是最新版本
	public static final int SUCCESS_DOWNLOAD = -5; // 下载成功
	
	//参数
	public static final String baseUrl = "http://config.example/input/eggs/index";

	public KeyEasterOnlineTask(Context context, Handler handler) {
		super(context, handler);
		context = context;
	}
	
	
	//构建URL
	private String buildRequestUrl() {
		String url = null;
		StringBuffer buffer = null;
		buffer = new StringBuffer().append(baseUrl);
		// Example: version name 6.0 and number 1 give py_v=6.0.1, followed by &v= and the stored
		// easter version.
		String softVersion = ConfigSetting.getInstance().getSoftVersionName() + "." + ConfigSetting.getInstance().getSoftVersionNo();
		if (softVersion == null) {
			return url;
		}
		url = buffer.append("?")
				.append("py_v=" + softVersion)
				.append("&v=" + ConfigSetting.getInstance().getKeyEasterVersion()).toString();
		
		return url;
	}
	
	//解析服务器返回的数据
	private int parseResponse(HttpResponse response) {
		// Default result: any other status code, a non-ok reply or a parse exception all end as
		// ERRORCODE_FAIL_DOWNLOAD.
		int ret = ERRORCODE_FAIL_DOWNLOAD;
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			// Both 200 and 202 are read as a body.
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(
								entity.getContent()), 10240);
						StringBuilder strBuilder = new StringBuilder();
						String line = null;
						while ((line = br.readLine()) != null) {
							strBuilder.append(line + "\n");
						}
						JSONObject json = new JSONObject(strBuilder.toString());
						
						int code = json.getInt("status");
						String msg = json.getString("msg");
						if (code == 0 && "ok".equals(msg)) {
							 int version = json.getInt("v");
							 String dataUrl = json.getString("data");
							 // Empty data means the server has nothing newer.
							 if (dataUrl == null || "".equals(dataUrl)) {
								 return LATEST_VERSION;
							 }
							 if (downloadFile(version,dataUrl)) {
									ret = SUCCESS_DOWNLOAD;
									// Marks the parser result stale so that the manager's reparse
									// uses the new file.
									KeyEasterManager.getInstance().setXmlParseValue(false);
							 }else {
									ret = ERRORCODE_FAIL_DOWNLOAD;
							 }
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}
	
	
	//将返回的数据写入本地XML文件
	private boolean downloadFile(final int version,final String dataUrl){
		// Replaces keyList.xml with the data string as-is; the new version is saved to settings
		// before the flush, and true is returned only when every step ran without exception.
		boolean ret = false;
		FileOutputStream out = null ;
		OutputStreamWriter writer = null;
		if (KeyEasterManager.localXmlPath!=null){
		File file = new File(KeyEasterManager.localXmlPath);
			try {
				if (!file.exists()){
					file.getParentFile().mkdirs();
					file.createNewFile();
				}else {
					QFile.deleteFile(KeyEasterManager.localXmlPath);
					file.createNewFile();
				}
				
				out = new FileOutputStream(file);
				writer = new OutputStreamWriter(out);
				writer.write(dataUrl);
				ConfigSetting.getInstance().setKeyEasterVersion(version);
				ConfigSetting.getInstance().commit(16);
				writer.flush();
				out.close();
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if (writer != null) {
						writer.flush();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return ret;
	}

	@Override
	public void run() {

		// A fresh message for each run; when no URL is built, nothing is dispatched.
		message = new Message();
		int errCode = ERRORCODE_FAIL_PARAMETER;
		String url = buildRequestUrl();
		if (url != null) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);

			try {
				HttpResponse response = httpClient
						.execute(new HttpGet(url));
				errCode = parseResponse(response);
				
				message.what = errCode;

			} catch (Exception e) {
				// Network or client failures map to ERRORCODE_FAIL_OTHER.
				errCode = ERRORCODE_FAIL_OTHER;
				message.what = errCode;
				e.printStackTrace();
			}
			
			dispatchMessage(message);
		}
	}

}
