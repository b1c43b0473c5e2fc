/*
 * Gathers the counts held by the in-memory collectors and serialises them as one JSON object. It
 * prefixes a query string of device and version fields, encodes the result and posts it to a
 * server. upload drives the whole flow: buildPayload reads every collector's map, postRequest
 * sends the encoded string, and the collectors are cleared once a reply arrives. The collectors
 * are singletons shared with the recording code, so the maps read here are the same ones that
 * other classes keep adding to.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.HttpDownloader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsUploader {
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public StatsUploader(Context context) {
		// The context is needed later for string resources and device details when the payload is
		// built.
		this.context = context;
	}

	/**
	 * 上传信息
	 */
	public final void upload() {
		// Nothing is sent or cleared when every collector is empty. Data is cleared only after a
		// 200 reply. A non-200 reply or a network failure keeps it for the next call. ReportStats
		// records are not cleared here.
		try {
			// Null means either that every collector is empty or that building failed; in both
			// cases nothing is sent and nothing is cleared.
			byte[] queryBytes = buildPayload();
			if (queryBytes != null) {
				// The payload bytes go to SogouUrlEncrypt together with a second address and an
				// empty string, and only the string it returns is posted.
				String postEncoded = new SogouUrlEncrypt()
						.encode("http://qqpy.evrovan.com/pingback.gif", "", queryBytes);
				String result = postRequest("http://get.evrovan.com/q",
						postEncoded);
				// postRequest returns non-null only for HTTP 200. That includes an empty body, so
				// an empty 200 reply still clears the data.
				if (result != null) {
					TextStatsCollector.getInstance().clear();
					EmojiStatsCollector.getInstance().clear();
					CategoryStats.getInstance().clear();
					UsageRecorder.getInstance().clear();
					LandscapeStatsCollector.getInstance().clear();
					PrimaryStatsCollector.getInstance().clear();
					PairedEventReport.getInstance().clear();
					GifStatsCollector.getInstance().clear();
				}
			}
		} catch (Exception e) {
			// A failed request becomes null inside postRequest and keeps the data. An exception
			// that escapes to this point drops every collected count instead.
			e.printStackTrace();
			TextStatsCollector.getInstance().clear();
			EmojiStatsCollector.getInstance().clear();
			CategoryStats.getInstance().clear();
			UsageRecorder.getInstance().clear();
			LandscapeStatsCollector.getInstance().clear();
			PrimaryStatsCollector.getInstance().clear();
			PairedEventReport.getInstance().clear();
			GifStatsCollector.getInstance().clear();
		} catch (NoClassDefFoundError e) {
			// NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; it
			// gets the same handling.
			e.printStackTrace();
			TextStatsCollector.getInstance().clear();
			EmojiStatsCollector.getInstance().clear();
			CategoryStats.getInstance().clear();
			UsageRecorder.getInstance().clear();
			LandscapeStatsCollector.getInstance().clear();
			PrimaryStatsCollector.getInstance().clear();
			PairedEventReport.getInstance().clear();
			GifStatsCollector.getInstance().clear();
		}
	}

	/**
	 * 构造内容
	 * 
	 * @return 内容
	 */
	private byte[] buildPayload() {
		// Stays null unless both the JSON and the device header build.
		byte[] payload = null;

		// All twelve maps are fetched before any is checked. Each must be non-null here, because
		// size() is called on every one of them.
		Map<String, StatEntry> textstats = TextStatsCollector.getInstance()
				.getStats();
		Map<String, StatEntry> emojistats = EmojiStatsCollector.getInstance()
				.getStats();
		Map<String, StatEntry> yanstats = CategoryStats.getInstance()
				.getPrimaryCounts();
		Map<String, StatEntry> yancatestats = CategoryStats.getInstance()
				.getSecondaryCounts();
		Map<String, StatEntry> textmap = UsageRecorder.getInstance().getEntries();
		Map<String, StatEntry> landscapestats = LandscapeStatsCollector
				.getInstance().getStats();
		Map<String, StatEntry> primarystats = PrimaryStatsCollector
				.getInstance().getPrimaryStats();
		Map<String, StatEntry> secondPrimarystats = PrimaryStatsCollector
				.getInstance().getSecondaryStats();
		Map<String, StatEntry> pingbackstats = PairedEventReport.getInstance()
				.getEntries();
		Map<String, StatEntry> gifStats = GifStatsCollector.getInstance()
				.getStats();
		Map<String, StatEntry> skincountstats = ReportStats.getInstance()
				.getPrimaryEntries();
		Map<String, StatEntry> customcountstats = ReportStats.getInstance()
				.getSecondaryEntries();
		// 如果没有任何数据
		if (textstats.size() == 0 && emojistats.size() == 0
				&& yanstats.size() == 0 && yancatestats.size() == 0
				&& textmap.size() == 0 && landscapestats.size() == 0
				&& primarystats.size() == 0
				&& secondPrimarystats.size() == 0
				&& pingbackstats.size() == 0
				&& gifStats.size() == 0
				&& skincountstats.size() == 0 && customcountstats.size() == 0)
			return null;

		JSONObject objectJSON = new JSONObject();// 内容JSON
		JSONArray textJA = new JSONArray();// 表情──文本列表
		JSONArray emojiJA = new JSONArray();// 表情──emoji列表
		JSONArray yanJA = new JSONArray();

		// These counters give the positions for put(index, ...), so the first three arrays fill
		// from 0 with no gaps. Each counter also serves as the is-empty test for its section.
		int textindex = 0;
		int emojiindex = 0;
		int yanindex = 0;

		// Each section is added only when it has entries. The keys are: exp (text); emoji; yan and
		// yan_cate (CategoryStats primary and secondary); text (UsageRecorder); landscape; tuijian
		// and word_cloud (PrimaryStatsCollector primary and secondary); promotion; gif; and the
		// two wallpaper lists.
		try {
			// Each entry becomes {id, name, count}; the map key itself is not sent.
			for (Map.Entry<String, StatEntry> entry : textstats.entrySet()) {
				JSONObject entryJSON = new JSONObject();
				StatEntry value = entry.getValue();
				entryJSON.put("id", value.id);
				entryJSON.put("name", value.name);
				entryJSON.put("count", value.count);
				textJA.put(textindex, entryJSON);
				textindex++;
			}
			if (textindex > 0) {
				objectJSON.put("exp", textJA);
			}
			// Same shape for the emoji section.
			for (Map.Entry<String, StatEntry> entry : emojistats.entrySet()) {
				JSONObject entryJSON = new JSONObject();
				StatEntry value = entry.getValue();
				entryJSON.put("id", value.id);
				entryJSON.put("name", value.name);
				entryJSON.put("count", value.count);
				emojiJA.put(emojiindex, entryJSON);
				emojiindex++;
			}
			if (emojiindex > 0) {
				objectJSON.put("emoji", emojiJA);
			}
			// Same shape for the yan section, which comes from CategoryStats' primary map.
			for (Map.Entry<String, StatEntry> entry : yanstats.entrySet()) {
				JSONObject entryJSON = new JSONObject();
				StatEntry value = entry.getValue();
				entryJSON.put("id", value.id);
				entryJSON.put("name", value.name);
				entryJSON.put("count", value.count);
				yanJA.put(yanindex, entryJSON);
				yanindex++;
			}
			if (yanindex > 0) {
				objectJSON.put("yan", yanJA);
			}
			// From here on, sections append with put(value) and test the map for emptiness instead
			// of using a counter; the resulting array is the same.
			if (textmap != null && !textmap.isEmpty()) {
				JSONArray putJA = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : textmap.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					putJA.put(entryJSON);
				}
				objectJSON.put("text", putJA);
			}
			if (landscapestats != null && !landscapestats.isEmpty()) {
				JSONArray landscapeJA = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : landscapestats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					landscapeJA.put(entryJSON);
				}
				objectJSON.put("landscape", landscapeJA);
			}
			// tuijian takes PrimaryStatsCollector's primary map, and its secondary map goes to
			// word_cloud further down.
			if (primarystats != null && !primarystats.isEmpty()) {
				JSONArray pareFirstJA = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : primarystats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					pareFirstJA.put(entryJSON);
				}
				objectJSON.put("tuijian", pareFirstJA);
			}
			// yan_cate is CategoryStats' secondary map, paired with yan above.
			if (yancatestats != null && !yancatestats.isEmpty()) {
				JSONArray pareSecondJA = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : yancatestats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					pareSecondJA.put(entryJSON);
				}
				objectJSON.put("yan_cate", pareSecondJA);
			}
			if (secondPrimarystats != null && !secondPrimarystats.isEmpty()) {
				JSONArray pareSecondJA = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : secondPrimarystats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					pareSecondJA.put(entryJSON);
				}
				objectJSON.put("word_cloud", pareSecondJA);
			}
			// Promotion entries carry the six ad counters and the package name instead of a single
			// count.
			if (pingbackstats != null && !pingbackstats.isEmpty()) {
				JSONArray putJA = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : pingbackstats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("show_count", value.showCount);
					entryJSON.put("click_count", value.clickCount);
					entryJSON.put("download_count", value.downloadCount);
					entryJSON.put("install_count", value.installCount);
					entryJSON.put("cancel_count", value.cancelCount);
					entryJSON.put("activate_count", value.activateCount);
					entryJSON.put("package_name", value.packageName);
					putJA.put(entryJSON);
				}
				objectJSON.put("promotion", putJA);
			}
			
	        //GIF
			if (gifStats != null && !gifStats.isEmpty()) {
				// GIF entries use the same {id, name, count} shape as the first sections.
				JSONArray gifStas = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : gifStats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					gifStas.put(entryJSON);
				}
				objectJSON.put("gif", gifStas);
			}
			
			// 壁纸
			if (skincountstats != null && !skincountstats.isEmpty()) {
				// Both wallpaper sections come from ReportStats' primary and secondary maps.
				JSONArray skinJa = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : skincountstats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
										StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					skinJa.put(entryJSON);
				}
				objectJSON.put("sogou_wallpaper_from_skin", skinJa);
			}
			if (customcountstats != null && !customcountstats.isEmpty()) {
				JSONArray customJa = new JSONArray();
				for (Map.Entry<String, StatEntry> entry : customcountstats
						.entrySet()) {
					JSONObject entryJSON = new JSONObject();
					StatEntry value = entry.getValue();
					entryJSON.put("id", value.id);
					entryJSON.put("name", value.name);
					entryJSON.put("count", value.count);
					customJa.put(entryJSON);
				}
				objectJSON.put("sogou_wallpaper_from_custom", customJa);
			}
		} catch (JSONException e) {
			// Any JSON error abandons the whole payload rather than dropping one section.
			e.printStackTrace();
			return null;
		}

		try {
			// Fields a to u form the query-string header, and their values are not URL-encoded. b,
			// e, g, m and n are fixed literals; the rest come from DeviceInfoReporter and the app
			// resources.
			DeviceInfoReporter reporter = DeviceInfoReporter.getInstance(context);
			StringBuilder builder = new StringBuilder();

			// 客户端类型
			builder.append("a=");
			builder.append(DeviceInfoReporter.getPlatformType());
			builder.append("&b=QQInput");

			// 版本信息
			builder.append("&c=");
			builder.append(reporter.getVersionName());
			builder.append("&d=");
			// getString throws if the resource is missing; the outer catch turns that into a null
			// payload.
			builder.append(context.getString(R.string.build_time));
			builder.append("&e=");
			builder.append("Android");
			builder.append("&f=");
			builder.append(DeviceInfoReporter.getSdkVersionString());
			builder.append("&g=");
			builder.append("zh_CN");
			builder.append("&h=");
			builder.append(DeviceInfoReporter.getScreenResolution(context));

			// 设备信息
			builder.append("&i=");
			builder.append(DeviceInfoReporter.getDeviceModel());
			builder.append("&j=");
			builder.append(reporter.getChannel());
			builder.append("&k=");
			builder.append(reporter.getDeviceId());
			builder.append("&l=");
			builder.append(reporter.getSubscriberId());
			builder.append("&m=");
			builder.append("460");
			builder.append("&n=");
			builder.append("00");
			builder.append("&o=");
			builder.append(reporter.getFirstInstallChannel());
			builder.append("&p=");
			builder.append(reporter.getActiveNetworkType());
			builder.append("&q=");
			builder.append(reporter.getNetworkName());
			builder.append("&r=");
			builder.append(reporter.getAndroidId());
			builder.append("&s=");
			builder.append(reporter.getMacAddress());
			builder.append("&t=");
			// Integer division drops the remainder, so 1,572,864 gives 1.
			builder.append(DeviceInfoReporter.getAvailableStorage() / 1048576L);// MB
			builder.append("&u=");
			builder.append(DeviceInfoReporter.getScreenDensity(context));

			String header = builder.toString();
			String strContent;
			try {
				// Only the JSON is URL-encoded, as UTF-8, so its quotes, braces and commas cannot
				// clash with the header's & and = separators.
				strContent = header + "&expression="
						+ URLEncoder.encode(objectJSON.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			// getBytes() uses the platform default charset.
			payload = (strContent).getBytes();
		} catch (Exception e) {
			// Any failure while gathering device fields yields null, so upload sends nothing and
			// keeps the data.
			e.printStackTrace();
			payload = null;
		}
		return payload;
	}

	/**
	 * 通信请求
	 * 
	 * @param addr
	 *            通信地址
	 * @param postdata
	 *            POST参数
	 * @return 请求结果
	 */
	private static String postRequest(String addr, String postdata) {
		try {
			// A new client is created on every call.
			HttpClient httpClient = new DefaultHttpClient();
			HttpDownloader.prepare();
			HttpPost httpPost = new HttpPost(addr);
			String strContent;
			strContent = postdata;
			StringEntity entry = new StringEntity(strContent);
			// The body is posted exactly as the encoder returned it.
			entry.setContentType("application/x-www-form-urlencoded");
			httpPost.setEntity(entry);
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status, and any exception, falls through to the null return.
			if (statusCode == 200) {
				InputStream content = response.getEntity().getContent();
				StringBuilder builder = new StringBuilder();
				byte[] buffer = new byte[1024];
				int count;
				// Reads until read returns -1 (or 0); each chunk of up to 1024 bytes is decoded on
				// its own with the default charset.
				while ((count = content.read(buffer)) > 0) {
					builder.append(new String(buffer, 0, count));
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
