/*
 * Fetches the easter-egg configuration over HTTP, saves its XML payload to the key-list file and
 * reports the outcome to a Handler through a Message whose what field carries a status code. run
 * builds the request URL from the app version and the stored config version. parseResponse then
 * checks the HTTP status and the JSON envelope, saveConfig writes the file and the new version,
 * and resetEggSettings clears egg counters and flags in SettingsManager. The result is -5 after a
 * save, -6 for empty data, -7 when the request throws and -4 for any other failure.
 */
package com.tencent.qqpinyin.easter2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取配置信息的后台任务，同步执行，不能在主线程中调
 * 
 */
public class EggConfigTask extends BaseTask {
	public EggConfigTask(Context context, Handler handler) {
		super(context, handler);
		this.context = context;
	}

	@Override
	public void run() {
		// The new Message is also stored in the inherited message field before any outcome is
		// known.
		Message msg = new Message();
		message = msg;

		String url = buildConfigUrl();
		if(url == null) {
			return;
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpClientConfigurer.configure(httpClient);
		// Both timeouts are 20 seconds, applied after HttpClientConfigurer has configured the
		// client.
		int CONNECTION_TIMEOUT = 20000;
		int RESPONSE_TIMEOUT = 20000;
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, RESPONSE_TIMEOUT);

		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = httpClient.execute(get);
			int status = parseResponse(response);
			msg.what = status;
		} catch(Exception e) {
			// Any exception thrown by the request itself, such as a timeout, maps to -7.
			msg.what = -7;
			e.printStackTrace();
		}

		dispatchMessage(msg);
	}

	/**
	 * 解析获取到的响应
	 */
	private int parseResponse(HttpResponse response) {
		if(response != null) {
			StatusLine ruselt = response.getStatusLine();
			int statusCode = ruselt.getStatusCode();
			// Only 200 and 202 bodies are read; any other status, a missing entity or a JSON error
			// falls through to -4.
			if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED) {
				HttpEntity entity = response.getEntity();
				if(entity != null) {
					try {
						BufferedReader buf = new BufferedReader(new InputStreamReader(
								                   entity.getContent()), 10240);
						StringBuilder text = new StringBuilder();
						String line_temp;
						while((line_temp = buf.readLine()) != null) {
							text.append(line_temp + "\n");
						}
						JSONObject json = new JSONObject(text.toString());
						int status = json.getInt("status");
						String msg = json.getString("msg");
						// The envelope must have status 0 and msg exactly "ok"; a missing key
						// makes its getter throw, which also ends in -4.
						if(status == 0 && "ok".equals(msg)) {
							int v = json.getInt("v");
							String data = json.getString("data");
							if(data != null && !"".equals(data)) {
								// Settings are reset only after the file and version have been
								// written.
								if(saveConfig(v, data)) {
									// 成功获取配置数据
									resetEggSettings();
									EasterManager.getInstance().setForceSkip(false);
									return -5;
								} else {
									return -4;
								}
							} else {
								return -6;
							}
						} else {
							return -4;
						}
					} catch(JSONException e) {
						e.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return -4;
	}

	/**
	 * 获取成功后重置文言蛋相关的设置
	 */
	private void resetEggSettings() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.setEggConfigLoaded(false);
		settingsManager.setEggTriggerCount(0);
		settingsManager.setEggShareCount(0);
		settingsManager.setEggConfigUpdated(true);
		settingsManager.hasPendingWrites(1);
	}

	/**
	 * 保存配置数据
	 *
	 * @param v
	 *            版本号
	 * @param data
	 *            配置信息
	 */
	private boolean saveConfig(int v, String data) {
		// 保存xml文件数据
		if(EasterManager.keyListPath == null) {
			return false;
		}
		// Replaces the key-list file with data, creating parent directories when needed.
		// OutputStreamWriter with no charset uses the platform default encoding. Returns false
		// when the path is unset or any step throws.
		Writer writer = null;
		FileOutputStream fos = null;
		File file = new File(EasterManager.keyListPath);
		try {
			if(!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} else {
				FileUtils.deleteFileSafely(EasterManager.keyListPath);
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			writer = new OutputStreamWriter(fos);
			writer.write(data);
			// 最后更新版本号
			SettingsManager.getInstance().setEggConfigVersion(v);
			SettingsManager.getInstance().hasPendingWrites(16);
			writer.flush();
			fos.close();
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if(writer != null) {
					writer.flush();
				}
				if(fos != null) {
					fos.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拼URL
	 */
	private String buildConfigUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("https://config.example/input/eggs/index?");
		// For example, version name 6.2 with version number 1000 gives py_v=6.2.1000, and v
		// carries the stored config version.
		String appVersion = SettingsManager.getInstance().getSoftVersionName() + "."
		    + SettingsManager.getInstance().getSoftVersionNo();
		sb.append("py_v=" + appVersion);
		sb.append("&v=" + SettingsManager.getInstance().getEggConfigVersion());
		return sb.toString();
	}
}
