/*
 * Fetches the egg configuration from the server and reports a result code to the handler given to
 * the constructor. run builds a GET request carrying the app version and the stored config
 * version, parseResponse reads the JSON reply, and saveConfig writes its data string to
 * EasterEggManager.keyListFile and records the new version. After a successful save the key-easter
 * settings are reset and EasterEggManager.pauseUpdates is called. message.what ends as -5 (saved),
 * -6 (empty data), -4 (any other unusable reply) or -7 (the request threw).
 */
package com.tencent.qqpinyin.eggs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.HttpDownloader;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用于下载彩蛋配置列表的异步任务
 * */
public final class EggConfigTask extends MessageTask {
	
	/***
	 * @param context 应用context
	 * @param handler 需要接收后台信息的Handler
	 * */
	public EggConfigTask(Context context, Handler handler) {
		super(context, handler);
		this.context = context;
	}
	
	@Override
	public void run() {
		// A fresh Message for each run, since a Message handed to a Handler belongs to the message
		// queue and may not be reused.
		message = new Message();
		StringBuffer buffer = new StringBuffer().append("http://config.example/eggs/index?");
		// Name and number are joined with a dot, e.g. "5.2" and 100 give "5.2.100", which goes out
		// as py_v next to the stored config version v.
		String version = SettingsManager.getInstance().getSoftVersionName() + "."
				+ SettingsManager.getInstance().getSoftVersionNo();
		String urlRequest;
		if(version == null) {
			urlRequest = null;
		} else {
			urlRequest = buffer.append("py_v=" + version)
					.append("&v=" + SettingsManager.getInstance().getKeyEasterVersion()).toString();
		}
		if(urlRequest != null) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpDownloader.prepare();
			//设置超时连接参数
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			// 20 s allowed for connecting and 20 s of socket silence while reading the reply.
			HttpConnectionParams.setSoTimeout(params, 20000);
			try {
				HttpGet httpGet = new HttpGet(urlRequest);
				
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int result = parseResponse(httpResponse);
				message.what = result;
			} catch(Exception e) {
				// 处理错误
				message.what = -7;
				e.printStackTrace();
			}
			// Posted only when a request was made, carrying either parseResponse's code or -7 from
			// the catch above.
			postMessage(message);
		}
	}
	
	/**
	 * Only status 200 or 202 with a body is read. The body must be JSON with status 0 and msg
	 * "ok", after which its v and data fields are used. Returns -6 when data is empty, -5 when
	 * saveConfig succeeds, and -4 in every other case, including a missing field, a JSON error or
	 * a failed save.
	 */
	private static int parseResponse(HttpResponse response) {
		if(response != null) {
			int status = response.getStatusLine().getStatusCode();
			if(status == 200 || status == 202) {
				HttpEntity resEntity = response.getEntity();
				if(resEntity != null) {
					try {
						//读取并组合服务器发回的内容，可直接解析为json格式
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								resEntity.getContent()), 10240);
						StringBuilder builder = new StringBuilder();
						String line;
						while((line = reader.readLine()) != null) {
							builder.append(line + "\n");
						}
						JSONObject json = new JSONObject(builder.toString());
						
						int rootStatus = json.getInt("status");
						String rootMessage = json.getString("msg");
						// Both checks must pass; e.g. status 0 with msg "fail" falls through to
						// -4.
						if(rootStatus == 0 && "ok".equals(rootMessage)) {
							int newVersion = json.getInt("v");
							String data = json.getString("data");
							if(data == null || "".equals(data)) {
								
								return -6;
							} else if(saveConfig(newVersion, data)) {
								//设置各项参数
								SettingsManager settings = SettingsManager.getInstance();
								// Reached only after the new list is on disk, so these settings
								// are reset only when a list was actually saved.
								settings.setCloseKeyEaster(false);
								settings.setKeyEasterCycleCount(0);
								settings.setFavorAdd(0);
								settings.setKeyEasterSoundHint(true);
								settings.hasPendingWrites(1);
								
								//重新加载彩蛋列表
								EasterEggManager manager = EasterEggManager.getInstance();
								manager.pauseUpdates();
								
								return -5;
							}
						}
					} catch(JSONException e) {
						e.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			} //返回HTTP错误代码502,503等
		} //联接存在问题
		
		return -4;
	}
	
	/**
	 * Replaces the file at EasterEggManager.keyListFile with info, creating parent directories
	 * when the file is new. The stored key-easter version is set right after the write call.
	 * success is true only when every step in the try completes. Returns false without touching
	 * anything when keyListFile is null.
	 */
	private static boolean saveConfig(int version, String info) {
		boolean success = false;
		// 保存配置信息的xml文件
		if(EasterEggManager.keyListFile != null) {
			File listFile = new File(EasterEggManager.keyListFile);
			FileOutputStream output = null;
			OutputStreamWriter writer = null;
			try {
				if(!listFile.exists()) {
					listFile.getParentFile().mkdirs();
					listFile.createNewFile();
				} else {
					FileUtils.deleteFile(EasterEggManager.keyListFile);
					listFile.createNewFile();
				}
				output = new FileOutputStream(listFile);
				// With no charset given, OutputStreamWriter encodes with the platform default.
				writer = new OutputStreamWriter(output);
				writer.write(info);
				SettingsManager.getInstance().setKeyEasterVersion(version);
				SettingsManager.getInstance().hasPendingWrites(16);
				writer.flush();
				output.close();
				success = true;
			}catch(Exception e) {
				e.printStackTrace();
			} finally {
				// Flushes and closes again so the stream is released when an exception skipped the
				// close in the try.
				try {
					if(writer != null) {
						writer.flush();
					}
					if(output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	
}
