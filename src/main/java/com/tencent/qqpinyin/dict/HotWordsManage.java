/*
 * Fetches a hot-words list over HTTP and loads it into an engine dictionary file. updateHotWords
 * checks the isRunning flag, can show a progress dialog, and then starts a worker thread. That
 * thread calls requestHotWordsFromNet, which appends the stored hot-word date to the URL, runs a
 * GET and parses the body into mHotDict. If mHotDict holds words, ImportHotWordsForEngine writes
 * them into the dictionary and settings are flagged for a restart. Manual updates report to the
 * caller's Handler with message codes 0 to 3. judgeUpdateHotWords starts an automatic update when
 * the last recorded successful response time is not today.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.qqpinyin.data.HotDict;
import com.tencent.qqpinyin.data.Word;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class responds for get hot words from server, and add them to the engine
 *
 */
public class HotWordsManage {
	static String HOT_WORDS_URL = "http://hotwords.example/input/android/hotwords?date=";
	
	/**
	 * Lazily created singleton; getInstance builds it on the first call and returns the same
	 * object afterwards.
	 */
	private static HotWordsManage mInstance = null;
	/**
	 * Static, so the constructor and the first getInstance call both overwrite it; a context
	 * passed to later getInstance calls is ignored.
	 */
	static Context mContext = null;
	
	private int mHotWordsDictHandler;
	
	private PersonalCenterProgressDialog mProgressDialog;
	HotDict mHotDict;
	
	/**
	 * Set before the worker starts and cleared as its last step; an updateHotWords call made while
	 * it is set returns at once.
	 */
	boolean isRunning = false;
	
	Handler mRefreshHandler;

	public HotWordsManage(Context context) {
		mContext = context;
	}
	
	final void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
           try {
               closeable.close();
           } catch (IOException ignored) {
           }
		}
    }

	/**
	 * Builds the dictionary only when its file is absent, so words added by earlier imports are
	 * kept.
	 */
	private void createHotWordsDict() {
		String hotWordDictFile = mContext.getString(2131165509);
		if (false == QFile.exists(hotWordDictFile))
		{
			IMDict dictToCreate = new IMDict(hotWordDictFile, false, false, android.R.style.Animation_Activity);
			dictToCreate.dictName = "hotWords";
			dictToCreate.updateTime = "now";
			DictManager.getInstance().buildDict_Determine_size(dictToCreate);
		}
	}
	
	public static HotWordsManage getInstance(Context context) {
		if (null == mInstance)
		{
			mInstance = new HotWordsManage(context);
			mContext = context;
		}
		
		return mInstance;
	}
	
	/**
	 * Compares year, month and day in the default time zone. A stored time of 0 falls in 1970, so
	 * it returns false and an update runs.
	 */
	private boolean isToday(long timeInMilliSeconds) {
		Calendar lastCal = Calendar.getInstance();
		lastCal.setTimeInMillis(timeInMilliSeconds);
		
		Calendar curCal = Calendar.getInstance();
		if (lastCal.get(Calendar.YEAR) == curCal.get(Calendar.YEAR) && 
				lastCal.get(Calendar.MONTH) == curCal.get(Calendar.MONTH) &&
				lastCal.get(Calendar.DAY_OF_MONTH) == curCal.get(Calendar.DAY_OF_MONTH))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * http get 访问
	 */
	private HttpResponse onGetHttpRequest(String url) {
		// A null URL yields a null response, which parseJsonHotWords treats as no result.
		if (url == null) {
			return null;
		}
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;

		HttpParams parameters = httpClient.getParams();
		// Both the connect and the read timeouts are 20000 ms.
		HttpConnectionParams.setConnectionTimeout(parameters, 20000); // 连接时间20S
		HttpConnectionParams.setSoTimeout(parameters, 20000); // 请求时间20S

		// Any exception here leaves httpResponse null.
		try {
			HttpGet getMethod = new HttpGet(url);
			httpResponse = httpClient.execute(getMethod);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			return httpResponse;
		}

		return httpResponse;
	}

	 /**
     * 解析服务器返回的json数据;
     * @param response
     */
    private void parseJsonHotWords(HttpResponse response) {
    	// Clears the previous result so that a failed request leaves mHotDict null, which makes
    	// the worker take its failure branch.
    	if (mHotDict != null) {
    		mHotDict = null;
    	}
		//200表示请求成功
		if (response == null) {
			return;
		} else {
			final StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();
			// Only status 200 or 202 counts as success.
			if ((statusCode != 200)&&(statusCode != 202)) {
				//请求失败
				mHotDict = null;
			} else {
				// The timestamp is recorded before the body is read, so a later parse failure
				// still counts as today's update.
				ConfigSetting.getInstance().setHotWordAutoUpdateTime(System.currentTimeMillis());
				InputStream in = null;
				String responseCont = null;
				GZIPInputStream gzin = null;
								
				try {
					in = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// Case-insensitive substring match, so a value such as "x-gzip" also selects
					// the GZIP wrapper.
					if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") >= 0) {
						gzin = new GZIPInputStream(in);
					}
					responseCont = readStreamToString(gzin != null? gzin: in);
					
					// If HotDict throws, the catch blocks leave mHotDict null.
					mHotDict = new HotDict(responseCont);
					if (mHotDict != null) {
						String date = mHotDict.getDate();
						if (! TextUtils.isEmpty(date)) {
							// The stored date becomes the query suffix of the next request.
							ConfigSetting.getInstance().setHotWordDate(date);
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
		}
    }
    
    /**
     * Reads the whole stream in 2048-char chunks, decoding with the platform default charset.
     */
    private static String readStreamToString(InputStream in) throws IOException {
        BufferedInputStream bis = null;
        InputStreamReader isr = null;
        try {
            bis = new BufferedInputStream(in);
            isr = new InputStreamReader(bis);

            StringBuilder builder = new StringBuilder();
            char[] data = new char[2048];
            int realLength;
            while ((realLength = isr.read(data)) != -1) {
                builder.append(data, 0, realLength);
            }
            return builder.toString();
        } finally {
            // Closing the buffered wrapper also closes the stream beneath it.
            closeQuietly(bis);
            closeQuietly(isr);
        }
    }
	
	final void requestHotWordsFromNet(String baseUrl) {
		// The URL ends in "date=", so the stored date is appended directly as that parameter's
		// value.
		HttpResponse response = onGetHttpRequest(baseUrl + ConfigSetting.getInstance().getHotWordDate());
		parseJsonHotWords(response);
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = PersonalCenterProgressDialog.createDialog(mContext);
			mProgressDialog.setMessage(mContext.getString(2131166278));
			mProgressDialog.hideButtonBar(true);
		}
		
		mProgressDialog.show();
	}
	
	/**
	 * Requires mHotDict to be non-null with a word list; it is called only from the worker after
	 * those checks.
	 */
	public void ImportHotWordsForEngine() {
		IMProxy inputServer = IMProxy.GetInstance();
		createHotWordsDict();
		mHotWordsDictHandler = inputServer.IMOpenDict(mContext.getString(2131165509), 1);
		inputServer.IMDictDecMinWeight(mHotWordsDictHandler);
		List<Word> items = mHotDict.getWords();
		for (int i = 0, size = items.size(); i < size; ++i) {
			Word wordItem = items.get(i);
			// Each word is added with its content and pinyin, and an apostrophe is passed as the
			// last argument.
			inputServer.IMDictAddPhraseByMinWeight(mHotWordsDictHandler, wordItem.getContent(), wordItem.getPinyin(), '\'');
		}
		// The dictionary is saved before the handle is closed so that the added phrases reach the
		// file.
		inputServer.IMSaveDict(mHotWordsDictHandler, mContext.getString(2131165509), 1);
		inputServer.IMCloseDict(mHotWordsDictHandler, 1);
	}
	
	public void judgeUpdateHotWords() {
		if (ConfigSetting.getInstance().getHotWordAutoUpdateFlag() == false) {
			return;
		}
		
		if (! UpdateService.isConnected(mContext)) {
			return;
		}
		
		long lastAutoUpdateTime = ConfigSetting.getInstance().getHotWordAutoUpdateTime();
		if (! isToday(lastAutoUpdateTime)) {
			updateHotWords(true, null);
		}
	}
	
	public void updateHotWords(boolean autoUpdate, Handler refreshHandler) {
		if (isRunning) {
			return;
		}
		
		isRunning = true;
		
		mRefreshHandler = refreshHandler;
		// The dialog appears only for manual updates that supply a handler.
		if (! autoUpdate && mRefreshHandler != null) {
			showProgressDialog();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestHotWordsFromNet(HOT_WORDS_URL);
				// The size check passes for any list, so a parsed dictionary with no words still
				// reports to the handler but skips the import.
				if (mHotDict != null && mHotDict.getWords() != null && mHotDict.getWords().size() >= 0) {
					if (mHotDict.getWords().size() > 0) {
						ImportHotWordsForEngine();
						ConfigSetting configSetting = ConfigSetting.getInstance();
						configSetting.setNeedRestart(true);
						configSetting.setIsChanged(true);
						configSetting.writeBack();
					}
					
					if (!autoUpdate && mRefreshHandler != null) {
						// Code 0 means the response carried a date, and code 1 means it did not.
						if (!TextUtils.isEmpty(mHotDict.getDate())) {
							mRefreshHandler.sendEmptyMessage(0);
						} else {
							mRefreshHandler.sendEmptyMessage(1);
						}
					}
				} else {
					// Net is unavailable or the service is unavailable.
					if (! DictConfigClient.isNetworkAvailable(mContext)) {
						if (!autoUpdate && mRefreshHandler != null) {
							mRefreshHandler.sendEmptyMessage(2);
						}
					} else {
						if (!autoUpdate && mRefreshHandler != null) {
							mRefreshHandler.sendEmptyMessage(3);
						}
					}
				}
				
				if (!autoUpdate && mRefreshHandler != null) {
					cancelProgressDialog();
				}
				
				// Cleared last so that a later call can start a new update.
				isRunning = false;
			}

		}).start();
	}
}
