/*
 * Coordinates cloud pinyin lookups for the candidate bar. getCloudPinyin records the current input
 * and the top three local candidates, then either replays a result from an LRU cache keyed by the
 * pinyin string, or starts a network check plus a 400 ms CloudPinyinTimer whose finish launches
 * the fetch task. Replies come back through CloudPinyinHandler, which caches the words, sets the
 * first grid unit's tip through updateCloudPinyin and publishes the cloud words through
 * checkCandidate. cancelFlag, mOriginalTipId, the retry counters and the shared HttpConnection are
 * read or changed directly by the handler and the timer.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.HttpConnection;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView.STATE;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class CloudPinyinBase {

	/**
	 * Pinyin of the request in progress; updateCloudPinyin acts only when its py argument is this
	 * same String reference.
	 */
	private String py = "";
	/**
	 * Top three local candidates from the last getCloudPinyin call; cloud words equal to any of
	 * them are dropped from the cloud list and decide which tip is shown.
	 */
	private String firstCandidate = "";
	private String secondCandidate = "";
	private String thirdCandidate = "";

	QSCandCtrl m_pCand1;
	/**
	 * Tip id for no tip on the first grid unit; mOriginalTipId starts at it, and resetTip sets the
	 * unit to it.
	 */
	public static final int REMOVE_CLOUD_FLAG = -1;
	int mOriginalTipId = REMOVE_CLOUD_FLAG;
	private int port = 80;
	private IQSEngine m_pEngine = null;
	private Context mContext = null;
	private Thread getCloudPinyinThread = null;
	private Thread checkNetworkThread = null;
	private CloudPinyinTask getCloudPinyinTask = null;
	private CloudPinyinTask checkNetworkTask = null;
	IQSParam m_pQSParam = null;
	public CountDownTimer myTimer;
	private String proxyStr = "";
	private String proxyPort = "";
	private boolean proxyFlag;
	private HttpConnection httpConnection;
	/**
	 * Retries after network or config failures for the current request; reset by getCloudPinyin
	 * and on any success, capped by MAX_TRY_LIMIT in CloudPinyinHandler.
	 */
	int connectErrorLimit;
	/**
	 * 云拼音返回错误时的重试次数
	 */
	int cloudPinyinErrorLimit;

	/**
	 * Set by cancel and cleared by getCloudPinyin; while set, the handler and the timer do
	 * nothing, so replies for an abandoned request are dropped.
	 */
	boolean cancelFlag;

	public boolean isCloudPYOnCand;

	/**
	 * The timer's onFinish fires after 400 ms; ticks every 100 ms do no work.
	 */
	private static final int CLOUD_THREAD_TIME_LIMIT = 400; // 单位：毫秒
	private static final int CLOUD_THREAD_TIME_INTERVAL = 100; // 单位：毫秒
	private static final int MAX_SHORT_SENTENCE = 9;

	public static final int CLOUD_PINYIN_ON = 0;
	public static final int CLOUD_PINYIN_WIFI = 1;
	public static final int CLOUD_PINYIN_MOBILE = 2;
	public static final int CLOUD_PINYIN_ALL_NET = 3;
	public static final int CLOUD_PINYIN_OFF = 4;

	public static final int MAX_SIZE = 10240;

	/**
	 * Cap for both retry counters: with 2, a failing request is retried twice, three attempts in
	 * all, before the saved tip is restored.
	 */
	public static final int MAX_TRY_LIMIT = 2;
	public LruCache cloudPinyinCache;

	/**
	 * Filled by setStat and sent with each fetch as keyboard state, traditional/simplified setting
	 * and shuangpin scheme.
	 */
	private byte keyStat, traStat, spScheme;

	private Handler mHandler = new CloudPinyinHandler(this);

	/**
	 * Creates the one HttpConnection shared by every task this instance starts, and reads the
	 * proxy settings; checkNetwork is called only here.
	 */
	public CloudPinyinBase(Context pContext, IQSParam engParam) {


		mContext = pContext;
		m_pQSParam = engParam;
		cancelFlag = false;
		connectErrorLimit = 0;
		cloudPinyinErrorLimit = 0;
		isCloudPYOnCand = false;
		cloudPinyinCache = new LruCache(MAX_SIZE);
		createKeepAliveConn();
		checkNetwork();
	}

	/**
	 * The first word, prefixed by any half-committed candidate text, is stored as the first cloud
	 * result even when it equals a local candidate; the published list keeps only words unlike all
	 * three local candidates. Example: words {A, B} with A equal to firstCandidate give a
	 * one-entry list {B} and state DOWNED; if every word matches, the state becomes NONE and no
	 * list is set. strInJia must be at least as long as strWord.
	 */
	final synchronized void checkCandidate(String py, String[] strWord,
			String[] strInJia) {
		
		m_pQSParam.getCloudCandMgr().setExist(true);

		List<pinyinStruct> pinyinList = new ArrayList<pinyinStruct>();
		int length = strWord.length;
		for (int i = 0; i < length; i++)
		{
			// Concatenating with an empty string turns a null entry into the text "null", so the
			// equals calls below cannot throw.
			String word = "" + strWord[i];
			if (i == 0)
			{
				String halfChar = m_pQSParam.getCloudCandMgr().getHalfCandStr();
				String firstCloud = halfChar != null ? halfChar + word : word;
				m_pQSParam.getCloudCandMgr().setFirstCloud(firstCloud);
			}
			if (!word.equals(firstCandidate) && !word.equals(secondCandidate) && !word.equals(thirdCandidate))
			{
				pinyinList.add(new pinyinStruct(strInJia[i], word));
			}
		}
		if (pinyinList.isEmpty())
		{
			m_pQSParam.getCloudCandMgr().setState(STATE.NONE);
		} else
		{
			m_pQSParam.getCloudCandMgr().setState(STATE.DOWNED);
			m_pQSParam.getCloudCandMgr().setCloudCand(pinyinList);
		}
		m_pQSParam.getViewManager().updateCloudCandidate();
	}

	/**
	 * With a proxy, its host and the port parsed from the second element are used for every later
	 * task; a non-numeric port makes the constructor throw. Without one, port stays 80.
	 */
	private void checkNetwork()
	{
		String[] proxy = UpdateService.detectProxy();
		if (proxy != null) {
			proxyFlag = true;
			proxyStr = proxy[0];
			proxyPort = proxy[1];
			port = Integer.parseInt(proxyPort);
		}
	}

	private void closeConn() {
		httpConnection.close();
	}

	private void createKeepAliveConn() {
		httpConnection = new HttpConnection();
	}

	/**
	 * Closes the earlier check task before starting a new one; its reply reaches mHandler with
	 * option CHECK_NETWORK.
	 */
	private void doCheckNetworkThread() {
		if (checkNetworkTask != null) {

			checkNetworkTask.close();
		}
		checkNetworkTask = new CloudPinyinTask(mContext, mHandler,
				httpConnection, proxyFlag, proxyStr, port).checkNetwork();
		checkNetworkThread = new Thread(checkNetworkTask);
		checkNetworkThread.start();
	}

	/**
	 * Closes the previous fetch task, then sends the current py with the half-committed key and
	 * text and the flags from setStat. Both the timer finish and the handler's retries call this,
	 * so a retry repeats the same request.
	 */
	final void doGettingCloudPinyinThread() {
		if (getCloudPinyinTask != null) {
			getCloudPinyinTask.close();
		}
		String asciiCandStr = m_pQSParam.getCloudCandMgr().getHalfKey();
		String candStr = m_pQSParam.getCloudCandMgr().getHalfCandStr();
		getCloudPinyinTask = new CloudPinyinTask(mContext, mHandler,
				httpConnection, proxyFlag, proxyStr, port).getCloudPY(py,
				asciiCandStr, candStr, keyStat, traStat, spScheme);
		getCloudPinyinThread = new Thread(getCloudPinyinTask);
		getCloudPinyinThread.start();
	}

	/** 取前9个候选（从下标2起）判断是否命中 */
	private boolean hitCandidate(String word) {
		String strWord;
		IMCandItem candItem = new IMCandItem();
		if (null != m_pEngine) {
			int nTotal = m_pEngine.candGetCacheTotal(2);
			// With 20 cached items nNum is 9 and indices 2 to 8 are compared; with 5 items only 2
			// to 4.
			int nNum = (nTotal >= MAX_SHORT_SENTENCE) ? MAX_SHORT_SENTENCE : nTotal;
			for (int i = 2; i < nNum; i++) {
				m_pEngine.candGetCacheItem(2, i, candItem);
				// For input method 4 the candidate text plus its extension buffer is compared;
				// otherwise only the main buffer.
				strWord = (m_pEngine.getActiveInputMethod() == 4) ? candItem.mCandBuffer + candItem.mExtendBuffer : candItem.mCandBuffer;

				if (word.equals(strWord)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Caches every word, including ones equal to local candidates, so a later cache hit goes
	 * through the same filtering in checkCandidate.
	 */
	final void putIntoCache(String py, String[] strWord, String[] strInJia) {
		List<pinyinStruct> pinyinList = new ArrayList<pinyinStruct>();
		for (int i = 0; i < strWord.length; i++)
		{
			pinyinList.add(new pinyinStruct(strInJia[i], strWord[i]));
		}
		cloudPinyinCache.put(py, pinyinList);
	}

	/**
	 * Returns early when the input view is hidden or no keyboard is current, keeping the previous
	 * request's flags; spScheme is reset and traStat refreshed only once the view is shown.
	 */
	private void setStat() {
		if(m_pQSParam == null ||  m_pQSParam == null){
			return ;
		}
		if(m_pQSParam.getPlatform().isInputViewShown() == false){
			return;
		}
		spScheme = 0x0;
		// 设置繁简状态
		traStat = (byte) ConfigSetting.getInstance().getTradSimpConf();
		// 设置键盘状态

		IQSKeyboard currentKB = m_pQSParam.getKeyboardMgr().getCurrentKeyboard();
		if (null == currentKB) {
			return;
		}
		Integer id = currentKB.getMethodId();
		Integer cat = currentKB.getCategory();
		// Method 2 with category bit 0x01 gives keyStat 0, method 2 with bit 0x02 gives 1, method
		// 31 with bit 0x02 gives 3; any other keyboard leaves keyStat as it was.
		if ((cat & 0x01) != 0 && id == 2) {
			keyStat = 0;
		} else if ((cat & 0x02) != 0 && id == 2) {
			keyStat = 1;
		} else if ((cat & 0x02) != 0 && id == 31) {
			keyStat = 3;

			// 设置双拼方式
			switch (ConfigSetting.getInstance().getShuangpinMethod()) {
			case 1:
				spScheme = 0x8;
				break;
			case 2:
				spScheme = 0xa;
				break;
			case 3:
				spScheme = 0x6;
				break;
			case 4:
				spScheme = 0xe;
				break;
			case 5:
				spScheme = 0x4;
				break;
			case 6:
				spScheme = 0xc;
				break;
			default:
				spScheme = 0x0;
				break;
			}
		}
	}

	private void showDownloadPic() {
		if (cancelFlag) {
			return;
		}
		int strIdx = m_pQSParam.getPoolMgr().getStringPool().addString("\\cloud_download", 7);
		String sbuf = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(m_pCand1.getGridCtrl().getUnitTipId(0));
		// 硬键盘未隐藏时保留原有提示符
		if (sbuf != null && !sbuf.equals("\\cloud_download")
				&& m_pQSParam.getPlatform().getService().getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			mOriginalTipId = m_pCand1.getGridCtrl().getUnitTipId(0);
		} else {
			mOriginalTipId = REMOVE_CLOUD_FLAG;
		}

		m_pCand1.getGridCtrl().setUnitTipId(0, strIdx);
	}

	/**
	 * Cloud top word equal to the first local candidate shows the hit tip; equal to the second or
	 * third, or found by hitCandidate, restores mOriginalTipId; otherwise the tip is left as is.
	 * Nothing happens after cancel or when the grid is empty.
	 */
	final synchronized void updateCloudPinyin(String py, String word) {
		if (!cancelFlag && py == this.py && m_pCand1.getGridCtrl().getGridCount() > 0) {
			if (word.equals(firstCandidate)) {
				int strIdx = m_pQSParam.getPoolMgr().getStringPool().addString("\\cloud_hit", 7);
				m_pCand1.getGridCtrl().setUnitTipId(0, strIdx);
			} else if (word.equals(secondCandidate) || word.equals(thirdCandidate) || hitCandidate(word)) {
				m_pCand1.getGridCtrl().setUnitTipId(0, mOriginalTipId);
			}
		}
	}

	/**
	 * Requires an earlier getCloudPinyin, which sets m_pCand1. Only a DOWNING state drops to NONE,
	 * so cloud candidates already shown stay.
	 */
	public void cancel() {

		if (getCloudPinyinTask != null)
		{
			getCloudPinyinTask.close();
		}

		m_pCand1.getGridCtrl().setUnitTipId(0, mOriginalTipId);
		if (m_pQSParam.getCloudCandMgr().getState() == STATE.DOWNING) {
			m_pQSParam.getCloudCandMgr().setState(STATE.NONE);
			m_pQSParam.getViewManager().updateCloudCandidate();
		}
		cancelFlag = true;
	}

	/**
	 * Resets both retry counters and records the request before anything starts; cancelFlag is
	 * cleared only after setStat, and any running timer is cancelled so only the newest request
	 * can launch a fetch.
	 */
	public void getCloudPinyin(String str, QSCandCtrl mCand1,
			String firstCandidate, String secondCandidate,
			String thirdCandidate, IQSEngine engine) {

		connectErrorLimit = 0;
		cloudPinyinErrorLimit = 0;
		isCloudPYOnCand = false;
		py = str;
		this.firstCandidate = firstCandidate;
		this.secondCandidate = secondCandidate;
		this.thirdCandidate = thirdCandidate;
		m_pCand1 = mCand1;
		m_pEngine = engine;
		setStat();

		cancelFlag = false;

		if (myTimer != null) {
			myTimer.cancel();
		}

		List<pinyinStruct> cacheList = null;
		if (cloudPinyinCache!=null)
		{
			cacheList = (List<pinyinStruct>) cloudPinyinCache.get(py);
		}
		// A cache hit is replayed at once without network or timer: the first word drives the tip
		// and the whole list goes through checkCandidate.
		if (cacheList != null) {

			String[] word = new String[cacheList.size()];
			for (int i = 0; i < cacheList.size(); i++) {
				word[i] = cacheList.get(i).getWord();
			}
			String[] pinyin = new String[cacheList.size()];
			for (int i = 0; i < cacheList.size(); i++) {
				pinyin[i] = cacheList.get(i).getYinjie();
			}
			updateCloudPinyin(py, word[0]);
			checkCandidate(py, word, pinyin);

		} else {
			// On a miss the network check starts now while the fetch waits for the timer, so a new
			// request within 400 ms cancels this one's fetch.
			doCheckNetworkThread();
			myTimer = new CloudPinyinTimer(this, CLOUD_THREAD_TIME_LIMIT,
					CLOUD_THREAD_TIME_INTERVAL);
			myTimer.start();

		}

	}

	/**
	 * Clears the tip entirely rather than restoring mOriginalTipId, and hides cloud candidates.
	 */
	public void resetTip() {
		

		m_pCand1.getGridCtrl().setUnitTipId(0, REMOVE_CLOUD_FLAG);
		m_pQSParam.getCloudCandMgr().setState(STATE.NONE);
		m_pQSParam.getViewManager().updateCloudCandidate();
	}
	
	public void setTipOne() {
		int strIdx = m_pQSParam.getPoolMgr().getStringPool().addString("1", 7);
		m_pCand1.getGridCtrl().setUnitTipId(0, strIdx);
		m_pQSParam.getCloudCandMgr().setState(STATE.NONE);
		m_pQSParam.getViewManager().updateCloudCandidate();
	}

	/**
	 * 记录当前首个候选的提示符ID
	 */
	public void updateOriginalTipId() {
		if (m_pCand1 != null) {
			mOriginalTipId = m_pCand1.getGridCtrl().getUnitTipId(0);
		}
	}

	/**
	 * Pairs a cloud word with its syllable string, taken from the "o" and "s" arrays of a reply.
	 */
	public class pinyinStruct {
		private String yinJie = null;
		private String word = null;
		public pinyinStruct(String cand1, String cand2){
			
			yinJie = cand1;
			word = cand2;
			
		}
		public String getWord(){
			return word;
		}
		public String getYinjie(){
			return yinJie;
		}
	}
}
