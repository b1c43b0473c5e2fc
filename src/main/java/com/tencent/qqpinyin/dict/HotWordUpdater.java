/*
 * Downloads a pack of hot words over HTTP and imports each word into the user dictionary through
 * the input-method core. checkUpdate is the automatic entry point. It needs the privacy agreement
 * and the auto-update setting, defers itself by five minutes through messageHandler in one
 * keyboard state, and otherwise requests at most once per calendar day while connected.
 * requestHotWords runs fetch, parse and import on a TaskExecutor thread, guarded by the updating
 * flag, and reports result codes to an optional callback Handler. The date the server returns is
 * stored in settings and appended to the next request URL.
 */
package com.tencent.qqpinyin.dict;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.data.WordPack;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络热词更新类
 * 
 */
public class HotWordUpdater {

	/**
	 * fetchHotWords appends the stored hot-word date to this base, so each request tells the
	 * server which pack the client already has.
	 */
	private static String hotWordsUrl = "https://config.example/hotwords?date=";

	/**
	 * Static and overwritten by every constructor call with the application context, so it does
	 * not hold on to an Activity.
	 */
	private static Context appContext;

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile HotWordUpdater instance;

	/**
	 * Result of the latest parse. parseResponse nulls it at the start of every request, so null
	 * afterwards means the request or parse failed.
	 */
	private WordPack hotWords;

	/**
	 * Set on the calling thread and cleared at the end of the background task. Any requestHotWords
	 * call made while it is set is dropped.
	 */
	private boolean updating = false;

	private WaitingDialog updateDialog;

	private Handler callbackHandler;
	/**
	 * Bound to the looper of the thread that builds the instance. Message 2 re-runs checkUpdate
	 * and is used only for the five-minute deferral.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				checkUpdate();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	public HotWordUpdater(Context context) {
		appContext = context.getApplicationContext();
	}

	public static HotWordUpdater getInstance(Context context) {
		if (instance == null) {
			synchronized (HotWordUpdater.class) {
				if (instance == null) {
					instance = new HotWordUpdater(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 检查是否需要更新热词
	 */
	public void checkUpdate() {
		if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) {
			return;
		}
		SettingsManager manager = SettingsManager.getInstance();
		// 检查更新开关是否打开
		if (!manager.isHotWordAutoUpdate()) {
			return;
		}
		// Drops any pending deferred check so that at most one message 2 is queued at a time.
		messageHandler.removeMessages(2);
		// 满足条件时延后再检查
		if (QQPYInputMethodService.keyboardShownState == 1
				&& !manager.isPendingFirstLaunch()
				&& !manager.isHotWordChecked()) {
			Message message = messageHandler
					.obtainMessage(2);
			messageHandler.sendMessageDelayed(message, 5 * 60 * 1000); // 5分钟后更新
			return;
		} else if (UpdateService.isConnected(appContext)) {
			// The last update time is written only after a 200 or 202 response, so failed requests
			// leave the next check free to try again the same day.
			if (!isSameDay(manager.getLastUpdateTime())) { // 上一次与此次不在同一天
				requestHotWords(null, true, null);
			}
		}
	}

	/**
	 * 热词请求方法
	 * 
	 * @param activity
	 * @param silent
	 *            是否后台更新
	 * @param callback
	 *            热词获取后回调，参数message的what值代表不同结果
	 */
	public void requestHotWords(final Activity activity, final boolean silent,
			Handler callback) {
		// 如果有正在进行的请求，则舍弃本次
		if (updating)
			return;
		updating = true;
		// Because later calls return before this point while updating is set, this field stays
		// fixed for the running task.
		callbackHandler = callback;
		// 非后台更新时显示更新对话框
		if (!silent && callbackHandler != null && activity != null) {
			showUpdateDialog(activity);
		}
		// Background updates record the last-update label with today's date before the request
		// runs, whatever its outcome.
		if (silent) {
			String text = buildLastUpdateText();// 显示"上次:"
			SettingsManager.getInstance().setHotWordUpdateTime(text);
		}
		TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// 读取用户本地缓存的更新日期去请求热词
				fetchHotWords(hotWordsUrl);
				// A missing pack or word list counts as failure. Only foreground requests with a
				// callback get code 2 when no network is available, or code 3 when the network is
				// up but the request failed.
				if (hotWords == null || hotWords.getWords() == null
						|| hotWords.getWords().size() < 0) {
					// 如果没有网络连接或请求失败
					if (!DictConfigClient.isNetworkAvailable(appContext)) {
						// 后台更新不提示更新失败
						if (!silent && callbackHandler != null) {
							callbackHandler.sendEmptyMessage(2);
						}
					} else {
						if (!silent && callbackHandler != null) {
							callbackHandler.sendEmptyMessage(3);
						}
					}
				} else {
					// An empty word list skips the import but still reports success: code 0 when
					// the pack carries a date, code 1 when it does not.
					if (hotWords.getWords().size() > 0) {
						// 导入词条
						importHotWords();
					}
					// 非后台更新，提示热词更新状态
					if (!silent && callbackHandler != null) {
						if (!TextUtils.isEmpty(hotWords.getDate())) {
							callbackHandler.sendEmptyMessage(0);
						} else {
							callbackHandler.sendEmptyMessage(1);
						}
					}
				}
				// 非后台更新关闭更新对话框
				if (!silent && callbackHandler != null) {
					// The dialog is shown only when an activity was also given, and dismissDialog
					// copes with a dialog that was never created.
					dismissDialog();
				}
				updating = false;
			}
		});

	}

	private void fetchHotWords(String url) {
		HttpResponse response = httpGet(url
				+ SettingsManager.getInstance().getHotWordDate());
		parseResponse(response);
	}

	/**
	 * Requires hotWords to be non-null. Apostrophe separators in each pinyin become '|', so
	 * "re'ci" is passed as "re|ci". The user dictionary is saved once, after all the entries are
	 * sent.
	 */
	public void importHotWords() {
		IMProxy inputMethod = IMProxy.GetInstance();
		List<WordEntry> entries = hotWords.getWords();
		int listSize = entries.size();
		for (int i = 0; i < listSize; i++) {
			WordEntry entry = entries.get(i);
			String pinyin = entry.getPinyin().replace('\'', '|');
			inputMethod.callCoreFromDiffThread(4, null,
					entry.getWord(), pinyin, 750, false);
		}
		inputMethod.SaveUserDict("QQ-ImportHotWords", false);
	}

	/**
	 * Builds a new client on every call, with 20-second connect and read timeouts. Any exception
	 * yields null, which parseResponse treats as failure.
	 */
	private HttpResponse httpGet(String url) {
		if (url == null) {
			return null;
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpClientConfigurer.configure(httpClient);

		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		// 设置读取超时
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Only status 200 or 202 goes on to parsing. The success time is stored before the body is
	 * read, so a body that later fails to parse still counts toward the once-a-day check.
	 */
	private void parseResponse(HttpResponse response) {
		if (hotWords != null) {
			hotWords = null;
		}
		if (response == null) {
			return;
		}
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK
				&& statusCode != HttpStatus.SC_ACCEPTED) {
			hotWords = null;
			return;
		}
		// 记录最后一次更新成功的时间
		SettingsManager.getInstance().setLastUpdateTime(
				System.currentTimeMillis());

		try {
			GZIPInputStream gin = null;
			InputStream is = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// The header match ignores case and looks for the substring, so "GZIP" or "x-gzip"
			// also triggers decompression.
			if (contentEncoding != null
					&& contentEncoding.getValue().toLowerCase()
							.indexOf("gzip") > -1) {
				gin = new GZIPInputStream(is);
			}

			String responseBody = readStream(gin != null ? gin : is);
			hotWords = new WordPack(responseBody);
			if (hotWords != null) {
				String date = hotWords.getDate();
				// An empty date leaves the stored one unchanged, so the next URL reuses the old
				// date.
				if (!TextUtils.isEmpty(date)) { // 保存返回的日期，下次请求时使用
					SettingsManager.getInstance().setHotWordDate(date);
				}
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads 2048 chars at a time using the platform default charset, because InputStreamReader is
	 * built without one. Both streams are closed in finally, and errors from closing are ignored.
	 */
	public static String readStream(InputStream inputStream) throws IOException {
		BufferedInputStream in = null;
		InputStreamReader reader = null;
		try {
			in = new BufferedInputStream(inputStream);
			reader = new InputStreamReader(in);
			StringBuilder sb = new StringBuilder();
			int charSize = 2048;
			char[] chars = new char[charSize];
			int readLen = 0;
			while ((readLen = reader.read(chars)) != -1) {
				sb.append(chars, 0, readLen);
			}
			return sb.toString();
		} finally {
			closeQuietly(in);
			closeQuietly(reader);
		}
	}

	private static void closeQuietly(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The dialog is built once and reused until dismissDialog clears it. Exceptions from show are
	 * only printed, so a failed show does not stop the request.
	 */
	private void showUpdateDialog(Activity activity) {
		if (updateDialog == null) {
			updateDialog = WaitingDialog.createDialog(activity);
			updateDialog.setMessage(appContext
					.getString(R.string.operation_update_message));
			updateDialog.hideButtonBar(true);
		}
		try {
			updateDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭更新对话框
	public void dismissDialog() {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		// Nulled even when the dialog was not showing, so the next showUpdateDialog builds a new
		// dialog for whatever activity it is given.
		updateDialog = null;
	}

	/**
	 * 判断今天和lastUpdate是否同一天
	 */
	private boolean isSameDay(long lastUpdate) {
		// Compares year, month and day in the default time zone. A timestamp from an earlier day,
		// such as 0, gives false and lets the request go ahead.
		Calendar t = Calendar.getInstance();
		t.setTimeInMillis(lastUpdate);

		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) == t.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == t.get(Calendar.MONTH)
				&& c.get(Calendar.DATE) == t.get(Calendar.DATE);
	}

	/**
	 * Calendar.MONTH counts from zero, hence the +1. There is no zero padding, so month index 0
	 * prints as 1 and day 5 prints as 5.
	 */
	private String buildLastUpdateText() {
		Calendar calendar = Calendar.getInstance();
		return "上次:" + calendar.get(Calendar.YEAR) + "."
				+ (calendar.get(Calendar.MONTH) + 1) + "."
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}
}
